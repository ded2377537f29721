package com.cydalia.util;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * Gallery image that can be zoomed and panned through its image matrix. At scale 1 the drawable
 * is drawn at the size given to initWidthAndHeight, centred in the view; getScale() times that
 * size is the size on screen.
 */
public class WccGalleryImageView extends WccImageView {

	private float imageWidth;
	private float imageHeight;
	private float scale = 1f;
	private Matrix matrix = new Matrix();

	public WccGalleryImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	public void initWidthAndHeight(int width, int height) {
		imageWidth = width;
		imageHeight = height;
		resetMatrix();
	}

	public float getImageWidth() {
		return imageWidth;
	}

	public float getImageHeight() {
		return imageHeight;
	}

	public float getScale() {
		return scale;
	}

	/**
	 * Scales to the given zoom, keeping the point (centerX, centerY) of the view where it is.
	 */
	public void zoomTo(float scale, float centerX, float centerY) {
		float delta = scale / this.scale;
		this.scale = scale;
		matrix.postScale(delta, delta, centerX, centerY);
		setImageMatrix(matrix);
	}

	public void postTranslate(float dx, float dy) {
		matrix.postTranslate(dx, dy);
		setImageMatrix(matrix);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		resetMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resetMatrix();
	}

	// Back to scale 1: the drawable stretched to imageWidth x imageHeight, centred in the view.
	private void resetMatrix() {
		// The super constructor sets a drawable before the fields exist.
		if (matrix == null)
			return;
		scale = 1f;
		matrix.reset();
		Drawable d = getDrawable();
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			matrix.setScale(imageWidth / d.getIntrinsicWidth(), imageHeight / d.getIntrinsicHeight());
			matrix.postTranslate((getWidth() - imageWidth) / 2f, (getHeight() - imageHeight) / 2f);
		}
		setImageMatrix(matrix);
	}
}
