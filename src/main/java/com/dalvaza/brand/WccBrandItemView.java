/*
 * One gallery tile: it inflates its layout into itself once and exposes setters that show or hide
 * the image, rank, top text, coupon badge and bottom text. Each setter hides its part for missing
 * values, so a reused tile is fully reset by calling every setter.
 */
package com.dalvaza.brand;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvaza.R;
import com.cydalia.util.WccImageView;

public class WccBrandItemView extends RelativeLayout 
{
	
	private RelativeLayout frame;
	private RelativeLayout layout;
	
	private WccImageView brandImg;

	private TextView rankText;
	
	private TextView topText;
	private RelativeLayout topTextLayout;
	
	private WccImageView coupon;

	private TextView bottomText;
	private RelativeLayout bottomTextLayout;
	
	private void getView(Context context)
	{
		// With attachToRoot true, inflate returns this view, so frame is the tile itself; both
		// constructors call this before any setter can run.
		frame = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.wcc_brand_item,this,true);
		
		layout = (RelativeLayout)frame.findViewById(R.id.brand_item_layout);
		
		brandImg = (WccImageView)frame.findViewById(R.id.brand_item_image);
		
		rankText = (TextView)frame.findViewById(R.id.brand_item_rank);
		
		topText = (TextView)frame.findViewById(R.id.brand_item_top_text);
		topTextLayout = (RelativeLayout)frame.findViewById(R.id.brand_item_top_layout);
		
		coupon =  (WccImageView)frame.findViewById(R.id.brand_item_coupon);
		

		bottomText = (TextView)frame.findViewById(R.id.brand_item_bottom_text);
		bottomTextLayout =  (RelativeLayout)frame.findViewById(R.id.brand_item_bottom_layout);
		
	}
	
	public WccBrandItemView(Context context)
	{
		super(context);
		getView(context);
	}
	
	public WccBrandItemView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		getView(context);
	}
	
	/**
	 * Hides the inner layout, not the tile, so the tile itself stays in the gallery.
	 */
	public void hide()
	{
		layout.setVisibility(GONE);
	}
	
	public void show()
	{
		layout.setVisibility(VISIBLE);
	}
	
	/**
	 * defaultImgId -1 means no fallback: a null bitmap then hides the image; otherwise the
	 * resource is shown.
	 */
	public void setBrandImage(Bitmap bmp, int defaultImgId)
	{
		if(bmp == null) {
			if(defaultImgId == -1) {
				brandImg.setVisibility(GONE);
			} else {
				brandImg.setVisibility(VISIBLE);
				brandImg.setImageResource(defaultImgId);
			}
		} else {
			brandImg.setVisibility(VISIBLE);
			brandImg.setImageBitmap(bmp);
		}
	}
	public WccImageView getBrandImage()
	{
		return  brandImg;
	}
	
	public void setRank(String rank)
	{
		if(rank != null && !"".equals(rank))
		{
			rankText.setVisibility(VISIBLE);
			rankText.setText(rank.trim());
		}
		else
		{
			rankText.setVisibility(GONE);
		}
	}
	
	/**
	 * Null or empty text hides the text and its background layout together.
	 */
	public void setTopText(String text)
	{
		if(text != null && !"".equals(text))
		{
			topText.setVisibility(VISIBLE);
			topTextLayout.setVisibility(VISIBLE);
			topText.setText(text.trim());
		}
		else
		{
			topText.setVisibility(GONE);
			topTextLayout.setVisibility(GONE);
		}
	}
	
	public void setCoupon(boolean showCoupon)
	{
		if(showCoupon)
			coupon.setVisibility(VISIBLE);
		else
			coupon.setVisibility(GONE);
	}
	
	/**
	 * Unlike setTopText, only null hides; an empty string still shows the bottom layout with no
	 * text.
	 */
	public void setBottomText(String text)
	{
		if(text == null)
		{
			bottomText.setVisibility(GONE);
			bottomTextLayout.setVisibility(GONE);
		}
		else
		{
			bottomText.setVisibility(VISIBLE);
			bottomTextLayout.setVisibility(VISIBLE);
			bottomText.setText(text.trim());
		}
	}
	
}
