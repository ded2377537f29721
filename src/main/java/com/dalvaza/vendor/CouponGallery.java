/*
 * Shows a horizontal strip of coupon pictures: every coupon gets a prebuilt image view, and its
 * bitmap is loaded later. setContents keeps the list, builds those views with a placeholder,
 * starts loading the first DetNum pictures and gives the adapter an array of the coupons. The
 * adapter hands out the prebuilt view for a position, and updateGalleryViews loads pictures near a
 * center position. Each finished load posts ImageChanged, through ImageListener, to the handler
 * set by setNotifyHandler.
 */
package com.dalvaza.vendor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.dalvaza.R;
import com.dalvaza.WccApplication;
import com.cydalia.datacenter.CouponItemInfo;
import com.cydalia.datacenter.ImageAble;
import com.cydalia.datacenter.ImageInfo;
import com.cydalia.datacenter.ImagesManager;
import com.cydalia.datacenter.ImagesNotifyer;
import com.cydalia.listener.OnImageUpdateListener;
import com.cydalia.util.HardWare;
import com.cydalia.util.MessageConstant;
import com.cydalia.util.WccImageView;

import java.util.ArrayList;
import java.util.List;

public class CouponGallery extends Gallery {
	String TAG = "CouponGallery";
	
	int RecycleDistance = 7;
	int LoadDistance = 3;//Views within this distance of the center position are loaded
	/**
	 * Only positions 0 to DetNum-1 start loading in LoadFirstImgs; with 5 coupons and the default
	 * 3 that is 0, 1 and 2, and the rest wait for getView or updateGalleryViews.
	 */
	int DetNum = 3;// The number tells how many coupon pics will be loaded immediately  
	//when the contents are set
	int ImgWidth = 300;
	int ImgHeight = 400;
	boolean TopRightClickable = false;
	
	private Context context;
	List<CouponItemInfo> Coupons;
	List<WccImageView> mWccImageViews;
	ImagesNotifyer mNotifyer;
	Drawable TopRightbm;
	Handler notifyhandler;
	private ImageAdapter mImageAdapter;

	public CouponGallery(Context con) {
		super(con);
		context = con;
		mWccImageViews = new ArrayList<WccImageView>();
	}

	public CouponGallery(Context con, AttributeSet attrs) {
		super(con, attrs);
		context = con;
		// Both constructors create the view list that LoadFirstImgs fills.
		mWccImageViews = new ArrayList<WccImageView>();
	}

	/**
	 * Takes width from index 0 and height from index 1 of the photo scale. It must run before
	 * setContents, because the views get their size when they are built.
	 */
	public void setApplication(WccApplication wccApp){
		int[] PhotoScale = ImagesManager.getPhotoScale();
		ImgWidth = PhotoScale[0];
		ImgHeight = PhotoScale[1];
	}
	
	public void enableTopRightClick(){
		TopRightClickable = true;
		TopRightbm = getResources().getDrawable(R.drawable.goods_detail);
	}
	
	public void setContents(List<CouponItemInfo> coupons) {
		Coupons = coupons;
		// The try also has to cover the ImageAdapter constructor, which declares checked
		// exceptions. Any failure is printed and not rethrown.
		try{
			LoadFirstImgs();
		
			if(mImageAdapter == null)
			{
				mImageAdapter = new ImageAdapter();
				setAdapter(mImageAdapter);
			}
			
			// toArray takes a snapshot, so later edits to the list are not seen until setContents
			// runs again. A null list gives the adapter a count of zero.
			if(coupons == null)
				mImageAdapter.data = null;
			else
				mImageAdapter.data = Coupons.toArray();
			
			mImageAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setNotifyHandler(Handler handler){
		notifyhandler = handler;
	}
	
	public void setImagesNotifyer(ImagesNotifyer notifyer){
		mNotifyer = notifyer;
	}
	
	public void notifyDataSetChanged(){
		if(mImageAdapter != null)
			mImageAdapter.notifyDataSetChanged();
	}
	
	public void setEmpty(){
		try{
			int len = getSizeOfCoupons();
			for(int i=0; i<len; i++){
				CouponItemInfo item = getItem(i);
				if(item != null)
					item.Release();
			}
			
			if(mImageAdapter != null){
				mImageAdapter.data = null;
				mImageAdapter.notifyDataSetChanged();
			}
	
			mWccImageViews.clear();
			mWccImageViews = new ArrayList<WccImageView>();
			if(Coupons != null)
				Coupons.clear();
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		Coupons = null;
	}
	
	public int getSizeOfCoupons(){
		return Coupons == null ? 0 : Coupons.size();
	}

	private CouponItemInfo getItem(int pos){
		int MaxSize = getSizeOfCoupons();
		return pos < 0 || pos >= MaxSize ? null : Coupons.get(pos);
	}

	private void LoadFirstImgs(){
		if(getSizeOfCoupons() <= 0)
			return;
		
		int MaxSize = getSizeOfCoupons();
		if(mWccImageViews != null){
			mWccImageViews.clear();
			for(int i=0; i<MaxSize; i++){
				WccImageView tImgView = new WccImageView(context);
				tImgView.setLayoutParams(new Gallery.LayoutParams(ImgWidth, ImgHeight));
				tImgView.setPadding(12, 12, 12, 12);
				tImgView.setScaleType(ImageView.ScaleType.FIT_XY);
				tImgView.setBackgroundResource(R.drawable.coupon_bg);
				tImgView.setImageDrawable(getLayerDrawable(R.drawable.coupon_default_bmp));
				mWccImageViews.add(tImgView);
			}
		}
		for(int i=0; i<MaxSize && i<DetNum; i++){
			if(mNotifyer != null)
				mNotifyer.putTag(Coupons.get(i).toString(), Coupons.get(i), mWccImageViews.get(i));
			Coupons.get(i).LoadBitmap(new ImageListener(Coupons.get(i)));
		}
	}
	/**
	 * Tied to one coupon; on update it posts ImageChanged to notifyhandler with that coupon's
	 * string, the same key used for the notifier tag.
	 */
	class ImageListener implements OnImageUpdateListener {
		ImageAble info;

		ImageListener(ImageAble Image) {
			this.info = Image;
		}

		@Override
		public void OnImageUpdate() {
			if (info != null)
				HardWare.sendMessage(notifyhandler, MessageConstant.ImageChanged,
						this.info.toString());
		}
	}
	/**
	 * Picks the placeholder when the coupon has no image info and the bitmap when it is loaded.
	 * Otherwise it shows the placeholder and starts a load. When isPhotoExisted is false, the view
	 * keeps what it already shows.
	 */
	private View UpdateWccImageView(CouponItemInfo item, int position){
		int MaxSize = getSizeOfCoupons();
		if(position <0 || position >= MaxSize)
			return null;
		
		ImageInfo imginfo = item.getImg();
		if(imginfo == null)
			mWccImageViews.get(position).setImageDrawable(getLayerDrawable(R.drawable.coupon_default_bmp));
		else{
			if(imginfo.isPhotoExisted){
				Bitmap bmp = item.getBitmap();
				if(bmp != null){
					mWccImageViews.get(position).setImageDrawable(getLayerDrawable(bmp));
				}
				else{
					mWccImageViews.get(position).setImageDrawable(getLayerDrawable(R.drawable.coupon_default_bmp));
					if(mNotifyer != null)
						mNotifyer.putTag(item.toString(), item, mWccImageViews.get(position));
					item.LoadBitmap(new ImageListener(item));
				}
			}
		}
		
		return mWccImageViews.get(position);
	}

	/**
	 * Covers CenterPos-LoadDistance to CenterPos+LoadDistance, clipped to the list. For center 5,
	 * distance 3 and 7 coupons that is 2 to 6, and for center 1 it is 0 to 4. Coupons already
	 * holding a bitmap are skipped.
	 */
	public void updateGalleryViews(int CenterPos){
		int MaxSize = getSizeOfCoupons();
		if(MaxSize <= 0)
			return;
		
		for (int i = Math.max(0, CenterPos - LoadDistance); i >= 0 && i < MaxSize && i <= (LoadDistance + CenterPos); i++) {
			CouponItemInfo item = getItem(i);
			if( item == null || item.getBitmap() != null)
				continue;
			
			if(mNotifyer != null)
				mNotifyer.putTag(item.toString(), item, mWccImageViews.get(i));
			item.LoadBitmap(new ImageListener(item));
		}
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		// Only horizontal speed is cut to a third, so a fling of 900 acts like 300.
		return super.onFling(e1, e2, velocityX/3, velocityY);
	}

	LayerDrawable getLayerDrawable(Bitmap bmp) {
		Drawable d = new BitmapDrawable(bmp); 
		return getLayerDrawable(d);
	}
	
	LayerDrawable getLayerDrawable(int resId) {
		Drawable d = getResources().getDrawable(R.drawable.coupon_default_bmp);
		return getLayerDrawable(d);
	}
	
	/**
	 * Layer 0 is inset 1 on every side. With the overlay on, layer 1 is inset 3/5 of ImgWidth on
	 * the left and 7/9 of ImgHeight at the bottom, which is 180 and 311 for 300x400, so it sits in
	 * the top-right corner.
	 */
	LayerDrawable getLayerDrawable(Drawable bmp) {
		LayerDrawable ld = null;
		
		if(TopRightClickable){
	        Drawable[] array = new Drawable[2];
	        array[0] = bmp;
	        array[1] = TopRightbm;
	        ld = new LayerDrawable(array);
	        
	        ld.setLayerInset(0, 1, 1, 1, 1);
	        ld.setLayerInset(1, ImgWidth*3/5, 1, 1, ImgHeight*7/9);
		}
		else{
			Drawable[] array = new Drawable[1];
			array[0] = bmp;
			ld = new LayerDrawable(array);
			
			ld.setLayerInset(0, 1, 1, 1, 1);
		}
				
		return ld;
	}

	private class ImageAdapter extends BaseAdapter {

		public Object[] data = null;
		
		public ImageAdapter() throws IllegalArgumentException, IllegalAccessException {
			
		}

		public int getCount() {
			return data == null ? 0 : data.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (data == null || position < 0 || position >= getCount())
				return null;

			// A non-null convertView comes back unchanged, so only fresh requests fetch a prebuilt
			// view and refresh its picture.
			if (convertView == null) {
				CouponItemInfo item = (CouponItemInfo) data[position];
				if (item == null)
					return null;
				
				convertView = UpdateWccImageView(item, position);
			}

			return convertView;
		}

	}
}
