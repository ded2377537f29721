/*
 * Draws the activity's decor view into an RGB_565 bitmap and writes it as a JPEG at quality 90,
 * creating the folder first.
 */
package com.cydalia.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Saves what an activity shows as a JPEG at detailPath, the file the share screens attach.
 */
public class WccScreenShots {

	public static String filePath = FileManager.getExTmpDirPath();
	public static String detailPath = filePath + "screenshot.jpg";

	public static void takeScreenShotAndSave(Activity activity) {
		try {
			View view = activity.getWindow().getDecorView();
			Bitmap bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
			// The view must already be laid out; a width or height of 0 makes createBitmap throw,
			// and the catch below handles that.
			view.draw(new Canvas(bmp));
			new File(filePath).mkdirs();
			FileOutputStream out = new FileOutputStream(detailPath);
			try {
				bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				// The finally block closes the stream and recycles the bitmap even when compress
				// throws.
				out.close();
				bmp.recycle();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Deletes a half-written file so no broken image is left at detailPath.
			new File(detailPath).delete();
		}
	}
}
