/*
 * Shows a horizontal strip of brand tiles from a ShowcaseInfo, moving the selection off the first
 * entry and, with three or more items, off the last one. setContents builds one pooled
 * WccBrandItemView per entry, installs the inner DataAdapter once and restores the saved position;
 * the adapter fills tiles through setViewData. Each selection is clamped, reported through
 * OnLeftRightListener and stored back in the ShowcaseInfo. Fling and scroll are slowed and blocked
 * at those edges, and taps become item clicks using the position each tile's touch listener
 * recorded.
 */
package com.dalvaza.brand;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.dalvaza.R;
import com.cydalia.datacenter.ImageAble;
import com.cydalia.datacenter.ImagesNotifyer;
import com.cydalia.listener.OnImageUpdateListener;
import com.cydalia.util.HardWare;
import com.cydalia.util.MessageConstant;

import java.util.ArrayList;
import java.util.List;

public class WccBrandGallery extends Gallery 
{
	
	private List<PearlBaseInfo> dataList;
	/**
	 * Tile pool indexed by data position; it only grows, so tiles are reused across setContents
	 * calls.
	 */
	private List<WccBrandItemView> viewList;
	private int imgWidth = 150, imgHeight = 150;
	
	private Handler notifyHandler;
	private ImagesNotifyer notifyer;
	
	private boolean hasBrandCoupon = false;
	
	private DataAdapter dataAdapter;
	private int newPosition;
	private ShowcaseInfo dataInfo;
	
	private Context viewContext;
	
	public WccBrandGallery(Context con)
	{
		super(con);
		viewContext = con;
		viewList = new ArrayList<WccBrandItemView>();
	} 
	public WccBrandGallery(Context con,AttributeSet attrs)
	{
		super(con,attrs);
		viewContext = con;
		viewList = new ArrayList<WccBrandItemView>();
	}
	private OnLeftRightListener leftRightListener = null;
	public void setOnLeftRightListener(OnLeftRightListener listener)
	{
		leftRightListener = listener;
	}
	/**
	 * onOther always fires first, then onLeft and/or onRight. With 5 items, position 1 gives
	 * onOther then onLeft and position 3 gives onOther then onRight; with 3 items position 1 fires
	 * both.
	 */
	private void updateArrow(int pos)
	{
		if(leftRightListener != null)
			leftRightListener.onOther();
		
		if(pos <= 1 && leftRightListener != null)
			leftRightListener.onLeft();
		
		if(pos >= (getCount() - 2) && leftRightListener != null)
			leftRightListener.onRight();
	}
	
	public interface OnLeftRightListener
	{
		public void onLeft();
		public void onRight();
		public void onOther();
	}
	
	public void init(int width,int height,OnLeftRightListener onLeftRightListener,OnItemClickListener onItemClickListener )
	{
		imgWidth = width;
		imgHeight = height;
		setFadingEdgeLength(0);
		setSpacing(4);
		setOnLeftRightListener(onLeftRightListener);
		setOnItemClickListener(onItemClickListener);
		setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
				newPosition = position;
				int count = getCount();
				try
				{	
					// Position 0 is padding: its tile is filled, then the selection moves to 1.
					// With 6 items, selecting 5 likewise moves the selection to 4 below.
					if(position == 0&&count>1)
					{
						setViewData( (WccBrandItemView)selectedView, getItem(0), 0);
						setSelection(1);
						newPosition = 1;
					}
					if(position == count-1&&count>2)
					{
						setSelection(position - 1);
						newPosition = position - 1;
					}
					updateArrow(newPosition);
					
				}catch(Exception e) {e.printStackTrace();}
				// Reads the ShowcaseInfo given to setContents and stores the clamped position
				// there for the next setContents to restore.
				dataInfo.setPos(newPosition);
				updateGallery(newPosition);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
	}
	
	public void setContents(ShowcaseInfo info)
	{
		dataInfo = info;
		
		dataList = info.getPearls();
		// A missing or empty list has no coupon. The coupon rule for the whole gallery comes
		// from the first item only.
		hasBrandCoupon = getDataListSize() > 0 && dataList.get(0).hasCoupon();
		
		int MinSize = viewList.size();
		int MaxSize = getDataListSize();
		for(int i = MinSize; i < MaxSize; i ++)
		{
			WccBrandItemView view = new WccBrandItemView(viewContext);
			view.setLayoutParams(new LayoutParams(imgWidth, imgHeight));
			viewList.add(view);
		}	
		
		try
		{
			if(dataAdapter==null)
			{
				dataAdapter = new DataAdapter();
				setAdapter(dataAdapter);
			}
			if(dataList==null)
				dataAdapter.data = null;
			else
				dataAdapter.data = dataList.toArray();
			dataAdapter.notifyDataSetChanged();
			updateArrow(getSelectedItemPosition());
		}catch(Exception e) {e.printStackTrace();}
		setSelection(info.getPos(), false);
	}
	
	public void setNotifyHandler(Handler handler)
	{
		notifyHandler = handler;
	}
	
	public void setImagesNotifyer(ImagesNotifyer notifyer)
	{
		this.notifyer = notifyer;
	}
	
	public int getDataListSize()
	{
		return dataList == null ? 0 : dataList.size();
	}
	
	public WccBrandItem getItem(int pos)
	{
		int MaxSize = getDataListSize();
		return pos >= 0 && pos < MaxSize ? dataList.get(pos) : null;
	}
	
	public int getItemWidth()
	{
		return imgWidth;
	}
	
	private void setViewData(WccBrandItemView view, WccBrandItem item, int position)
	{
		if(!item.isEmpty())
		{
			view.show();
			Bitmap bmp = null;
			// Loading needs both notifyer and handler, else the default drawable shows; the putTag
			// key item.toString() is the one ImageListener posts.
			if(notifyer != null && notifyHandler != null)
			{
				notifyer.putTag(item.toString(), item, view.getBrandImage());
				bmp = item.LoadBitmap(new ImageListener(item));
			}
			if(bmp != null && !bmp.isRecycled())
			{
				view.setBrandImage(bmp, -1);
			}
			else
			{
				view.setBrandImage(null, R.drawable.default_bmp);
			}
			if(item.isTop())
			{
				// Rank is the 1-based position: position 2 shows "3".
				view.setRank((position + 1) + "");
			}
			else
				view.setRank(null);
			view.setTopText(item.getTopText());
			// If the first item has a coupon, only position 0 sets its badge; other tiles keep
			// whatever badge they last had.
			if(hasBrandCoupon)
			{
				if(position == 0)
					view.setCoupon(item.hasCoupon());
			}else{
				view.setCoupon(item.hasCoupon());
			}
			if(item.getBrandType()!=WccBrandItem.BrandType.BRAND)
				view.setBottomText(item.getBottomText());
			else
				view.setBottomText(null);
		}
		else
			view.hide();
	}
	
	public void updateGallery(int centerPos)
	{
		
	}
	
	private class  DataAdapter extends BaseAdapter
	{
		
		private int  touchPositon   = -1;
		private View touchView      = null;
		public Object[] data = null;
		public DataAdapter() throws IllegalArgumentException,IllegalAccessException
		{
			
		}
		
		public int getCount() 
		{
			return data==null?0:data.length;
		}

		public Object getItem(int position) 
		{
			return data!=null&&position>=0&&position<getCount() ? data[position]:null;
		}

		public long getItemId(int position)
		{
			return position;
		}

		/**
		 * Returns null for a null entry or a position out of range; break exits the
		 * do-while(false). With no recycled view it takes viewList.get(position), which needs the
		 * pool to be as long as data, as setContents ensures.
		 */
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = null;
			do{
				if(data!=null&&position>=0&&position<getCount())
				{
					WccBrandItem item = (WccBrandItem)data[position];
					if(item == null) break;
					if(convertView == null) convertView = viewList.get(position);
					setViewData((WccBrandItemView)convertView, item, position);
					final int selectPostion = position;
					// Returns false so the gallery still handles the touch itself.
					convertView.setOnTouchListener(new View.OnTouchListener(){

						public boolean onTouch(View v, MotionEvent event)
						{
							touchPositon = selectPostion;
							touchView = v;
							return false;
						}
						
					});
					
					view = convertView;
				}
			}while(false);
			
			return view;
		}
		
		public int getTouchPositon()
		{
			return touchPositon;
		}
		public View getTouchView()
		{
			return touchView;
		}

	}
	
	/**
	 * isLeft means the finger moved right to left. At the inner edges the fling is swallowed; near
	 * them velocity is cut to a third, elsewhere halved. With 10 items: at 8 going left it is
	 * swallowed, at 7 cut to a third, at 5 halved.
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY)
	{
		
		boolean isLeft = false;
		if( e1.getX() - e2.getX() > 0) isLeft = true;
	
		return (getSelectedItemPosition() == (getCount() - 2) && isLeft) || (getSelectedItemPosition() == 1  && !isLeft) ? true :
			(getSelectedItemPosition() <= 2 && !isLeft) ? super.onFling(e1, e2, velocityX/3, velocityY/6) : (getSelectedItemPosition() >=(getCount() - 3) && isLeft)  ? super.onFling(e1, e2, velocityX/3, velocityY/6) :  super.onFling(e1, e2, velocityX/2, velocityY/6);
	}
	
	/**
	 * Only ACTION_MOVE events can count as leftward. Scrolling is swallowed at position 1 going
	 * right and at count-2 going left; other distances are halved.
	 */
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) 
	{
		
		boolean isLeft = false;
		if(e2.getAction() == MotionEvent.ACTION_MOVE && e1.getX() - e2.getX() > 0) isLeft = true;
		return (getSelectedItemPosition() == (getCount() - 2) && isLeft) || (getSelectedItemPosition() == 1  && !isLeft) ? true :super.onScroll(e1, e2, distanceX/2, distanceY/6);
	}
	
	/**
	 * Clicks the position the last touched tile recorded; before any touch that is -1 with a null
	 * view.
	 */
	public boolean onSingleTapUp(MotionEvent event)
	{
		
		try
		{
			if(dataAdapter != null)
			{
				int pos = dataAdapter.getTouchPositon();
				this.performItemClick(dataAdapter.getTouchView(), pos, 0);
			}
		}catch(Exception e) {e.printStackTrace();}
		
		return false;
	}
	
	class ImageListener implements OnImageUpdateListener  
	{
		ImageAble info;
		
		ImageListener(ImageAble Image)
		{
			info = Image;
		}
		
		public void OnImageUpdate() 
		{
			if(info!=null)
			{
				HardWare.sendMessage(notifyHandler, MessageConstant.ImageChanged, info.toString());
			}
		}

	}

}
