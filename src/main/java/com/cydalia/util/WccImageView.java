package com.cydalia.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView the app shows its network images in; ImagesNotifyer sets the loaded bitmap on it.
 */
public class WccImageView extends ImageView {

	public WccImageView(Context context) {
		super(context);
	}

	public WccImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** ImagesNotifyer keys views by this, so it names the object only (View's also names its bounds, which layout changes). */
	@Override
	public String toString() {
		return getClass().getName() + "@" + Integer.toHexString(hashCode());
	}
}
