package com.dalvaza.supermarket;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.dalvaza.R;
import com.cydalia.datacenter.ImageAble;
import com.cydalia.datacenter.ImagesNotifyer;
import com.cydalia.listener.OnImageUpdateListener;
import com.cydalia.util.HardWare;
import com.cydalia.util.MessageConstant;
import com.cydalia.util.WccImageView;

import java.util.List;

/**
 * Thumbnail strip under the poster viewer. The thumbnail of the poster shown on top (pos_top) is
 * framed; while there are more posters than fit, the strip keeps itself filled at both ends.
 */
public class WccPosterGallery extends Gallery {

	private int imgWidth, imgHeight;
	private int showNum;
	private int posterSize;
	private int pos_top;

	private List<ImageAble> contents;
	private ImagesNotifyer notifyer;
	private Handler notifyHandler;
	private ImageAdapter adapter;

	public WccPosterGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * width and height of a thumbnail, space between two, num thumbnails across the strip, size
	 * posters in all.
	 */
	public void init(int width, int height, int space, int num, int size, AdapterView.OnItemClickListener listener) {
		imgWidth = width;
		imgHeight = height;
		showNum = num;
		posterSize = size;
		setSpacing(space);
		setFadingEdgeLength(0);
		// The frame, not the gallery's own selection, marks the poster shown on top.
		setUnselectedAlpha(1f);
		setOnItemClickListener(listener);
	}

	public void setContents(List<ImageAble> contents) {
		this.contents = contents;
		if (adapter == null) {
			adapter = new ImageAdapter();
			setAdapter(adapter);
		}
		adapter.notifyDataSetChanged();
		setPos_top(pos_top);
	}

	public void setImagesNotifyer(ImagesNotifyer notifyer) {
		this.notifyer = notifyer;
	}

	public void setNotifyHandler(Handler handler) {
		notifyHandler = handler;
	}

	/**
	 * Frames thumbnail pos and centres it, e.g. with 4 across and 10 posters pos 0 and 1 centre
	 * thumbnail 2, pos 9 centres 7; with no more posters than fit, the middle one stays centred.
	 */
	public void setPos_top(int pos) {
		pos_top = pos;
		int center;
		if (posterSize > showNum)
			center = Math.max(showNum / 2, Math.min(pos, posterSize - 1 - showNum / 2));
		else
			center = (posterSize - 1) / 2;
		if (center >= 0 && center < getCount())
			setSelection(center);
		notifyDataSetChanged();
	}

	public void notifyDataSetChanged() {
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	private class ImageAdapter extends BaseAdapter {

		public int getCount() {
			return contents == null ? 0 : contents.size();
		}

		public Object getItem(int position) {
			return contents.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			WccImageView view = (WccImageView) convertView;
			if (view == null) {
				view = new WccImageView(getContext());
				view.setLayoutParams(new Gallery.LayoutParams(imgWidth, imgHeight));
				view.setScaleType(ImageView.ScaleType.FIT_XY);
				view.setPadding(3, 3, 3, 3);
			}
			// Frame: orange around the poster shown on top, grey around the others.
			view.setBackgroundColor(position == pos_top ? 0xFFFF8800 : 0xFFCCCCCC);

			ImageAble item = contents.get(position);
			Bitmap bmp = item.getBitmap();
			if (bmp == null && notifyer != null && notifyHandler != null) {
				// Tagged with the item's toString, the key ImageListener sends back.
				notifyer.putTag(item.toString(), item, view);
				bmp = item.LoadBitmap(new ImageListener(item));
			}
			if (bmp != null && !bmp.isRecycled())
				view.setImageBitmap(bmp);
			else
				view.setImageResource(R.drawable.default_bmp);
			return view;
		}
	}

	class ImageListener implements OnImageUpdateListener {
		ImageAble info;

		ImageListener(ImageAble Image) {
			info = Image;
		}

		public void OnImageUpdate() {
			if (info != null)
				HardWare.sendMessage(notifyHandler, MessageConstant.ImageChanged, info.toString());
		}
	}
}
