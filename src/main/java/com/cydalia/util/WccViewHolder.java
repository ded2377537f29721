/*
 * Base holder for list rows: it fills an image view from an ImageAble item and shows either a
 * check box or an arrow. setInfo delegates to setInfoNoBg. When download is set, setInfoNoBg uses
 * the item's drawable resource if it has one; otherwise it asks the item for a bitmap and
 * registers the view with the notifier under the item's toString key. When a bitmap is later
 * loaded, ImageListener sends an ImageChanged message carrying that key to the given Handler. Call
 * sethasCheckView before setInfo, because setInfo reads the flag on every call.
 */
package com.cydalia.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvaza.R;
import com.cydalia.datacenter.ImageAble;
import com.cydalia.datacenter.ImagesNotifyer;
import com.cydalia.listener.OnImageUpdateListener;

public abstract class WccViewHolder {
	
	
	public WccImageView imageview;
	CheckBox checkBox;
	WccImageView img_arrow;
	TextView nameview;
	FrameLayout frame;
	LinearLayout layout;
	boolean hasCheckview = false;
	String CurLat, CurLng;
	
	/**
	 * Uses R.drawable.default_bmp as the placeholder when no bitmap is ready.
	 */
	public void setInfo(final ImageAble info, final int position, final Handler invoker, final ImagesNotifyer notifyer, final boolean download) {
		setInfo(info, position, invoker, notifyer, download, R.drawable.default_bmp);
	}

	public void setInfoNoBg(final ImageAble info, final int position, final Handler invoker, final ImagesNotifyer notifyer, final boolean download, int defaultImage)
	{
		try {
			if (imageview != null && info != null) {
				if (download) {
					// A value of -1 means the item has no bundled drawable, so its image must be
					// loaded as a bitmap.
					if (info.getDrawableResid() == -1) {
						Bitmap bmp = null;
						// Without both a notifier and a handler, no load is started, bmp stays
						// null and the placeholder is shown.
						if (notifyer != null && invoker != null) {
							String key = info.toString();
							notifyer.putTag(key, info, imageview);
							bmp = info.LoadBitmap(new ImageListener(invoker, key));
						}
						if (frame != null)
							frame.setVisibility(View.VISIBLE);
						// A recycled bitmap cannot be drawn, so that case falls back to the
						// placeholder as well.
						if (bmp != null && !bmp.isRecycled())
							imageview.setImageBitmap(bmp);
						else
							imageview.setImageResource(defaultImage);
					} else {
						if (frame != null)
							frame.setVisibility(View.VISIBLE);
						imageview.setImageResource(info.getDrawableResid());
					}
				} else {
					// With download false, the whole frame is hidden rather than just the image
					// being cleared.
					if (frame != null)
						frame.setVisibility(View.GONE);
				}
			}

			// The check box and the arrow are shown alternately, so when both views exist exactly
			// one of them is visible.
			if (hasCheckview) {
				if (img_arrow != null)
					img_arrow.setVisibility(View.GONE);
				if (checkBox != null)
					checkBox.setVisibility(View.VISIBLE);
			} else {
				if (img_arrow != null)
					img_arrow.setVisibility(View.VISIBLE);
				if (checkBox != null)
					checkBox.setVisibility(View.GONE);
			}
			
		} catch (Exception ex) {}
	}
	
	
	public void setInfo(final ImageAble info, final int position, final Handler invoker, final ImagesNotifyer notifyer, final boolean download, int defaultImage)
	{
		try {
			setInfoNoBg(info, position, invoker, notifyer, download, defaultImage);
		} catch (Exception ex) {
		}
	}

	public void sethasCheckView(boolean hasCheckview) {
		this.hasCheckview = hasCheckview;
	}
	
	public void setCurLocation(String lat, String lng) {
		CurLat = lat;
		CurLng = lng;
	}
	
	class ImageListener implements OnImageUpdateListener {

		String key;
		Handler invoker;

		ImageListener(Handler invoker, String key) {
			this.key = key;
			this.invoker = invoker;
		}

		@Override
		public void OnImageUpdate() {
			// Tell the invoker that the image for this key has been loaded
			if (key != null)
				HardWare.sendMessage(invoker, MessageConstant.ImageChanged, key);
		}
	}

	
	/**
	 * Numeric holder kinds; the values skip numbers and are not declared in ascending order.
	 */
	public interface HolderType{
		int Commodity = 1;
		int Horoscope = 2;
		int AgriProduct = 3;
		int Behavior = 4;
		int BlackExposure = 6;
		int Category = 5;
		int PayRecord = 8;
		int RedExposure = 7;
		int Topic = 10;
		int CheckableBehavior = 11;
		int Antifake = 12;
		int CommodityQuality = 13;
		int RMBRank = 14;
		int RMBHist = 15;
		int BehaviorAntifake = 16;
		int BrandBoutique = 20;
		int BrandFocus_Goods = 21;
		int BrandFocus_Brand = 22;
		int BrandSupply = 23;
		int BrandDetail_Promotion = 24;
		int BrandDetail_Hot = 25;
		int BrandDetail_New = 26;
		int Hisense = 27;
		int CommonSoft = 40;
		int ContactAddr = 30;
		int ShoppingOrder = 31;
		int TradeRecord = 32;
		
		int SupermarketCommodity = 50;
		int SupermarketPoster = 51;
		int SupermarketCollection = 52;
		
		int CommentsTopic = 61;
		int CommentsBrand = 62;
		int CommentsMall = 63;
	}

}
