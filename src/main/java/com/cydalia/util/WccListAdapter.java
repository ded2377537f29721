/*
 * Binds a list of items to ListView rows, with each row's views held in a holder that
 * ViewHolderFactory builds for the adapter's type. setData replaces the items and addData appends
 * to one list, which is created on the first non-null input. getView inflates a row only when it
 * gets no recycled view, and keeps the holder as the view's tag. It then passes the check-box
 * flag, the current location and the item (cast to ImageAble) to the holder. When showDefaultImage
 * is set, the holder gets no handler or notifier.
 */
package com.cydalia.util;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.cydalia.datacenter.ImageAble;
import com.cydalia.datacenter.ImagesNotifyer;

import java.util.ArrayList;
import java.util.List;

public class WccListAdapter extends BaseAdapter {
    protected List<Object> data;
    protected LayoutInflater inflater;
    
    int type;
    boolean showImage;
    ImagesNotifyer notifyer;
    ViewHolderFactory factory;
    Handler invoker;
    /**
     * Passed to every holder on each bind, so a change here shows up only after rows are rebound.
     */
    String CurLat, CurLng;
    /**
     * Set only by the constructor that takes a Context; the other constructors leave it null, and
     * null is then what createHolder receives.
     */
    private Context context;
    boolean showDefaultImage = false;
    /**
     * Set only by the ListView constructor; without it, getView never syncs row check boxes with
     * the list's checked state.
     */
    ListView listview;
    
    
    public void setIsShowImage(boolean show){
        showImage = show;
    }
    
    public void setShowDefaultImage(boolean show){
    	showDefaultImage = show;
    	
    }
    
    boolean hasCheckview = false;
    public void sethasCheckView(boolean hasCheckview){
    	this.hasCheckview = hasCheckview;
    }
    
    public WccListAdapter(LayoutInflater Inflater, Handler Invoker, ImagesNotifyer Notifyer, int Type, boolean isShowImage){
        this.inflater = Inflater;
        this.invoker = Invoker;
        this.notifyer = Notifyer;
        this.type = Type;
        this.showImage = isShowImage;
        factory = new ViewHolderFactory();
    }
    
    public WccListAdapter(LayoutInflater Inflater, Handler Invoker, ImagesNotifyer Notifyer, int Type, boolean isShowImage,Context con){
        this.inflater = Inflater;
        this.invoker = Invoker;
        this.notifyer = Notifyer;
        this.type = Type;
        this.showImage = isShowImage;
        factory = new ViewHolderFactory();
        context = con;
    }
    
    public WccListAdapter(ListView listview,LayoutInflater Inflater, Handler Invoker, ImagesNotifyer Notifyer, int Type, boolean isShowImage){
        this.inflater = Inflater;
        this.invoker = Invoker;
        this.notifyer = Notifyer;
        this.type = Type;
        this.showImage = isShowImage;
        factory = new ViewHolderFactory();
        this.listview = listview;
    }
    
    /**
     * Clears the old items and then copies the array in order; a null array just leaves the list
     * empty. It does not call notifyDataSetChanged, so the caller must refresh the list.
     */
    public void setData(Object[] Data){
        clearData();
        if(Data != null){
            if(data==null)
                data = new ArrayList<Object>();
            int size = Data.length;
            for(int i=0;i<size;i++)
                data.add(Data[i]);
        }
    }
    
    public void clearData(){
        if(data!=null) 
            data.clear();
    }
    
    /**
     * Appends after any existing items and ignores null; like setData, it does not notify the
     * list.
     */
    public void addData(List<Object> Data){
        if(Data!=null){
            if(data==null)
                data = new ArrayList<Object>();
            data.addAll(Data);
        }
    }
    
    public List<Object> getData(){
        return data;
    }
    
    public void setCurLocation(String lat, String lng){
        CurLat = lat;
        CurLng = lng;
    }
    
    public int getCount() {
        // Returns 0 until data exists, because the list is only created by setData or addData.
        return data==null?0:data.size();
    }
    
    public Object getItem(int position) {
        return (data!=null && position>=0 && position<data.size())?data.get(position):null;
    }

    public long getItemId(int position) {
        return 0;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
        WccViewHolder holder = null;
        // A position outside the data gets a null view rather than an exception.
        if((data==null) || (position<0) || (position>=data.size())){
            convertView = null;
        }else {
            // Only a missing convertView is inflated; a recycled view reuses the holder stored in
            // its tag. When the factory returns a null view, a holder is still made but is never
            // stored.
            if(convertView == null && factory!=null){
                convertView = factory.createConvertView(inflater,type);
                holder = factory.createHolder(convertView,type,showImage,context);
                if(convertView != null)
                	convertView.setTag(holder);
            }else
                holder = (WccViewHolder)convertView.getTag();
            if(holder != null){
            	holder.sethasCheckView(hasCheckview);
                holder.setCurLocation(CurLat,CurLng);
                // Any exception from the ImageAble cast or from setInfo is swallowed, and the row
                // is returned with whatever the holder already showed.
                try{
                	// With showDefaultImage set, null is passed for the handler and the notifier,
                	// so the holder receives neither.
                	if(showDefaultImage){
                		holder.setInfo((ImageAble)data.get(position), position, null,null,showImage);
                	}else{
                		holder.setInfo((ImageAble)data.get(position), position, invoker,notifyer,showImage);
                	}
                }catch (Exception e) {
				}
            }
            // The list's checked state is read one position ahead: row 0 shows isItemChecked(1).
            if(hasCheckview && holder.checkBox != null && listview != null)
            	holder.checkBox.setChecked(listview.isItemChecked(position+1));
        }
        return convertView;
    }
    
    
    
    
}
