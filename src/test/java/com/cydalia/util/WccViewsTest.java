/*
 * Exercises the app's custom views under Robolectric. It covers tab bar selection, the gallery
 * image matrix under zoom and pan, a drag on an empty gallery, the view flipper fed by its
 * listener, and saving a screen shot. Views are built directly with the application or a set-up
 * activity as context. They are driven by direct calls or synthetic events and then checked
 * through their public state.
 */
package com.cydalia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WccViewsTest {

	private Context context() {
		return RuntimeEnvironment.getApplication();
	}

	@Test
	public void tabBarShowsFirstTabThenTheClickedOne() {
		WccTabBar bar = new WccTabBar(context(), null);
		final List<String> shown = new ArrayList<String>();
		for (String tag : new String[] { "1", "2", "3" }) {
			// TabClickListener is an inner class, so bar.new binds each listener to this bar; each
			// one records the tag it is asked to show.
			bar.addTab("tab" + tag, -1, tag, bar.new TabClickListener(tag) {
				@Override
				public void showContent(String tag) {
					shown.add(tag);
				}
			});
		}
		// Finishing the fill shows the first tab at once, so shown starts as "1" before any click.
		bar.setFillTabDone();
		assertEquals("[1]", shown.toString());
		assertTrue(bar.getChildAt(0).isSelected());

		bar.getChildAt(2).performClick();
		assertEquals("[1, 3]", shown.toString());
		assertTrue(bar.getChildAt(2).isSelected());
		assertFalse(bar.getChildAt(0).isSelected());
	}

	@Test
	public void galleryImageZoomsAroundThePointAndPans() {
		WccGalleryImageView view = new WccGalleryImageView(context(), null);
		view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 300, 300);
		// The image's size is set to 100x50 while the bitmap is 200x100, so it is drawn at half
		// scale. Centred in 300x300, it lands at left (300-100)/2 = 100 and top (300-50)/2 = 125.
		view.initWidthAndHeight(100, 50);
		view.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));

		// Centred: left 100, top 125.
		float[] v = values(view);
		assertEquals(100f, v[Matrix.MTRANS_X], 0.01f);
		assertEquals(125f, v[Matrix.MTRANS_Y], 0.01f);

		// Zooming by 2 about (150,150) moves the corner to 150 - (150-100)*2 = 50 and 150 -
		// (150-125)*2 = 100. The matrix scale becomes 1, so the 200-pixel bitmap is 2 * 100 wide.
		view.zoomTo(2f, 150f, 150f);
		v = values(view);
		assertEquals(2f, view.getScale(), 0.001f);
		// WccGallery takes getScale() * getImageWidth() as the width on screen.
		assertEquals(view.getScale() * view.getImageWidth(),
				v[Matrix.MSCALE_X] * view.getDrawable().getIntrinsicWidth(), 0.01f);
		assertEquals(50f, v[Matrix.MTRANS_X], 0.01f);
		assertEquals(100f, v[Matrix.MTRANS_Y], 0.01f);

		// Panning adds to the translation: 50 - 10 = 40 and 100 + 5 = 105.
		view.postTranslate(-10f, 5f);
		v = values(view);
		assertEquals(40f, v[Matrix.MTRANS_X], 0.01f);
		assertEquals(105f, v[Matrix.MTRANS_Y], 0.01f);
	}

	@Test
	public void emptyGalleryTakesADrag() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		WccGallery gallery = new WccGallery(activity, Robolectric.buildAttributeSet().build());
		activity.setContentView(gallery);
		// A drag from x 200 to 20 on a gallery with no adapter must pass without throwing and
		// leaves nothing selected.
		gallery.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200f, 10f, 0));
		gallery.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 20f, 10f, 0));
		gallery.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 20f, 10f, 0));
		assertEquals(null, gallery.getSelectedView());
	}

	private float[] values(WccGalleryImageView view) {
		float[] v = new float[9];
		view.getImageMatrix().getValues(v);
		return v;
	}

	@Test
	public void flipperShowsThePagesItsListenerGives() {
		WccViewFlipper flipper = new WccViewFlipper(context(), null);
		flipper.addView(new TextView(context()));
		flipper.addView(new TextView(context()));
		final List<View> given = new ArrayList<View>();
		flipper.setOnViewFlipperListener(new WccViewFlipper.OnViewFlipperListener() {
			// Each call makes a new page and records it, so given holds the pages in the order the
			// flipper asked for them.
			public View getNextView() {
				given.add(new TextView(context()));
				return given.get(given.size() - 1);
			}

			public View getPreviousView() {
				return null;
			}
		});

		flipper.flingToNext();
		flipper.flingToNext();
		assertSame(given.get(1), flipper.getCurrentView());
		assertEquals(View.VISIBLE, given.get(1).getVisibility());
		// After two flings the flipper still has two children, while the current one is the second
		// page given.
		assertEquals(2, flipper.getChildCount());
	}

	@Test
	public void screenShotIsSavedWhereTheShareScreensReadIt() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Deleting first ensures that the length check sees a file written by this call.
		new File(WccScreenShots.detailPath).delete();

		WccScreenShots.takeScreenShotAndSave(activity);

		assertTrue(new File(WccScreenShots.detailPath).length() > 0);
		assertNotNull(BitmapFactory.decodeFile(WccScreenShots.detailPath));
		// The detail image lies directly in the directory filePath names.
		assertEquals(new File(WccScreenShots.filePath), new File(WccScreenShots.detailPath).getParentFile());
	}
}
