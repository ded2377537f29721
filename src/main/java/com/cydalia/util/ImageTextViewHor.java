/*
 * Horizontal image-and-caption view that inflates its own layout and reads the same styled
 * attributes as ImageTextView, but holds no extra label. The attribute constructor finds the image
 * and caption and installs a touch listener that mirrors press state onto both. The setters
 * forward to these two views.
 */
package com.cydalia.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvaza.R;

public class ImageTextViewHor extends LinearLayout
{
	private WccImageView mImage;
	private TextView mText;
	
	/**
	 * Creates no child views; mImage and mText are only assigned by the attribute constructor, and
	 * the setters and getText rely on them.
	 */
	public ImageTextViewHor(Context context)
	{
		super(context);
	}
	
	public ImageTextViewHor(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		// The layout must contain img_hor as a WccImageView and tv_hor as a TextView, or the casts
		// fail.
		View compoundButtonLayout = LayoutInflater.from(context).inflate(R.layout.imagetextviewhor, this, true);
        mImage = (WccImageView) compoundButtonLayout.findViewById(R.id.img_hor);
        mText = (TextView) compoundButtonLayout.findViewById(R.id.tv_hor);
		
        if (attrs != null) 
        {
            // Read with the ImageTextView attribute set, so this view accepts the same text,
            // textColor, imSrc and imBackground attributes.
            TypedArray a =
                    context.obtainStyledAttributes(
                    		attrs, R.styleable.ImageTextView
                    );
            		
            CharSequence text = a.getText(R.styleable.ImageTextView_text);

            if (text != null) 
            {
            	mText.setText(text);
            }

            ColorStateList textColor = a.getColorStateList(R.styleable.ImageTextView_textColor);
            if (textColor != null)
            	mText.setTextColor(textColor);
            else
            	mText.setTextColor(a.getColor(R.styleable.ImageTextView_textColor, Color.BLACK));
            
            // setTextSize(float) uses scaled pixels, so the caption is fixed at 14sp regardless of
            // the layout.
            mText.setTextSize(14);
            
            Drawable d = a.getDrawable(R.styleable.ImageTextView_imSrc);  
            if (d != null) 
                mImage.setImageDrawable(d);
            
            d = a.getDrawable(R.styleable.ImageTextView_imBackground);  
            if (d != null) 
            	mImage.setBackgroundDrawable(d);
            
            a.recycle();  
      }
      
        setOnTouchListener( new OnTouchListener()
        {
			public boolean onTouch(View v, MotionEvent event) 
			{
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					mImage.setPressed(true);
					mText.setPressed(true);
				}
				else if(event.getAction() == MotionEvent.ACTION_CANCEL 
						|| event.getAction() == MotionEvent.ACTION_UP)
				{
					mImage.setPressed(false);
					mText.setPressed(false);
				}
					
				// Returning false lets the view's own click handling still receive the event.
				return false;
			}
        });
		
	}
	
	public void setImageDrawable(Drawable drawable)
	{
		mImage.setImageDrawable(drawable);
	}
	
	public void setImageResource(int resid)
	{
		mImage.setImageResource(resid);
	}
	
	/**
	 * Sets the image's background, not this layout's.
	 */
	public void setBackgroundResource(int resid)
	{
		mImage.setBackgroundResource(resid);
	}
	
	public void setImageBitmap(Bitmap bitmap)
	{
		mImage.setImageBitmap(bitmap);
	}
	
	public void setExtraText(String extra)
	{
		if(extra != null && !"".equals(extra))
			"0".equals(extra);
	}
	
	public void setExtraTextColor(int color)
	{
	}
	
	public void setText(String text)
	{
		mText.setText(text);
	}
	
	public void setTextColor(int color)
	{
		mText.setTextColor(color);
	}
	
	public CharSequence getText()
	{
		return mText.getText();
	}
}
