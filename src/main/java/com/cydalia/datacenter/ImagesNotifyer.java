/*
 * Binds an image source and a view under a tag. UpdateView shows the source's bitmap only if the
 * view is still bound to that tag, because cache3 maps each view's toString() to its latest tag.
 */
package com.cydalia.datacenter;

import android.graphics.Bitmap;

import com.cydalia.util.WccImageView;

import java.util.HashMap;
import java.util.Map;

public class ImagesNotifyer {

	Map<String, ImageAble> cache1 = new HashMap<String, ImageAble>();
	Map<String, WccImageView> cache2 = new HashMap<String, WccImageView>();
	Map<String, String> cache3 = new HashMap<String, String>();

	public void putTag(String Tag, ImageAble info, WccImageView imgview) {
		cache1.put(Tag, info);
		cache2.put(Tag, imgview);
		cache3.put(imgview.toString(), Tag);
	}

	public void UpdateView(String Tag) {
		ImageAble info = cache1.get(Tag);
		WccImageView imgview = cache2.get(Tag);
		if (info == null || imgview == null)
			return;
		String newTag = cache3.get(imgview.toString());
		if (Tag.equals(newTag)) {
			Bitmap bmp = info.getBitmap();
			if (bmp != null && !bmp.isRecycled()) {
				imgview.setImageBitmap(bmp);
				imgview.invalidate();
			}
			// Entries are removed only by a matching update; entries for a stale tag stay until
			// Clear.
			cache1.remove(Tag);
			cache2.remove(Tag);
			cache3.remove(imgview.toString());
		}
	}

	public void Clear() {
		if (cache1 != null)
			cache1.clear();
		if (cache2 != null)
			cache2.clear();
		if (cache3 != null)
			cache3.clear();
	}

}
