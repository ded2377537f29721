/*
 * Compound view showing an image, an optional small extra label at the image's top right and a
 * caption, either built in code or inflated from a layout with styled attributes. Both
 * constructors end by installing the same touch listener, which mirrors press state onto the image
 * and caption. The public setters forward to the three child views. setBackgroundResource is
 * redirected to the image rather than to this layout.
 */
package com.cydalia.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvaza.R;

public class ImageTextView extends LinearLayout
{
	private WccImageView mImage;
	private TextView mText;
    private TextView mExtraText;
	
	/** Copies the pressed state onto the image and the caption, and lets click handling go on. */
	private final OnTouchListener pressListener = new OnTouchListener()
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
					
				// Returning false leaves the event unconsumed, so the view's own click and
				// long-press handling still run.
				return false;
			}
        };
	
	public ImageTextView(Context context, boolean vertical)
	{
		super(context);
		if(vertical)
			setOrientation(VERTICAL);
		else
			setOrientation(HORIZONTAL);
		RelativeLayout relativelayout = new RelativeLayout(context);
		addView(relativelayout);
		
		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rp.addRule(RelativeLayout.CENTER_IN_PARENT);
        mImage = new WccImageView(context);
        mImage.setLayoutParams(rp);
        // The fixed id 1 is what the extra label's RIGHT_OF rule points at, so the two must change
        // together.
        mImage.setId(1);
		relativelayout.addView(mImage);
		
		// 额外文字显示在图片右上方
		RelativeLayout.LayoutParams rpp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rpp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rpp.addRule(RelativeLayout.RIGHT_OF, 1);
        mExtraText = new TextView(context);
        mExtraText.setGravity(Gravity.CENTER);
        mExtraText.setLayoutParams(rpp);
        relativelayout.addView(mExtraText);
        
        mText = new TextView(context);
        // Added after the RelativeLayout, so the caption comes below the image when vertical and
        // to its right when horizontal.
        addView(mText);
        
        setOnTouchListener(pressListener);
		
	}
	
	/**
	 * Used for XML inflation: the layout is inflated into this view, and the three children are
	 * found by id, so the layout must hold them with exactly these types or the casts fail.
	 */
	public ImageTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		View compoundButtonLayout = LayoutInflater.from(context).inflate(R.layout.imagetextview, this, true);
        mImage = (WccImageView) compoundButtonLayout.findViewById(R.id.imagetextview_image);
        mText = (TextView) compoundButtonLayout.findViewById(R.id.imagetextview_text);
        mExtraText = (TextView) compoundButtonLayout.findViewById(R.id.imagetextview_extra);
		
        if (attrs != null) 
        {
            TypedArray a =
                    context.obtainStyledAttributes(
                    		attrs, R.styleable.ImageTextView
                    );
            		
            CharSequence text = a.getText(R.styleable.ImageTextView_text);

            if (text != null) 
            {
            	mText.setText(text);
            }

            // A color-state list keeps per-state colors such as pressed; when none is given, a
            // plain color is read with black as the default.
            ColorStateList textColor = a.getColorStateList(R.styleable.ImageTextView_textColor);
            if (textColor != null)
            	mText.setTextColor(textColor);
            else
            	mText.setTextColor(a.getColor(R.styleable.ImageTextView_textColor, Color.BLACK));
            
            // TextView.setTextSize(float) takes scaled pixels, so the caption is fixed at 14sp and
            // overrides any size set in the layout.
            mText.setTextSize(14);
            
            Drawable d = a.getDrawable(R.styleable.ImageTextView_imSrc);  
            if (d != null) 
                mImage.setImageDrawable(d);
            
            d = a.getDrawable(R.styleable.ImageTextView_imBackground);  
            if (d != null) 
            	mImage.setBackgroundDrawable(d);
            
            // The TypedArray must be recycled once read and is not touched afterwards.
            a.recycle();  
      }
      
        setOnTouchListener(pressListener);
		
	}
	
	public void setImageDrawable(Drawable drawable)
	{
		mImage.setImageDrawable(drawable);
	}
	
	public void setImageResource(int resid)
	{
		mImage.setImageResource(resid);
	}
	
	public void setBackgroundResource(int resid)
	{
		mImage.setBackgroundResource(resid);
	}
	
	public void setImageBitmap(Bitmap bitmap)
	{
		mImage.setImageBitmap(bitmap);
	}
	
	/**
	 * Hides the label for null, empty or "0", so a zero count shows nothing; any other string is
	 * shown as given, e.g. "3" makes the label visible with text 3.
	 */
	public void setExtraText(String extra)
	{
		if(extra == null || "".equals(extra) || "0".equals(extra))
			mExtraText.setVisibility(View.GONE);
		else
		{
			mExtraText.setVisibility(View.VISIBLE);
			mExtraText.setText(extra);
		}
	}
	
	public void setExtraTextColor(int color)
	{
		mExtraText.setTextColor(color);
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
