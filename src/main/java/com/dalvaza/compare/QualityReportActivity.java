/*
 * Shows the inspection report pictures of the commodity linked to a scanned barcode in a
 * fullscreen, swipeable gallery with zoom buttons. onCreate builds a message handler, looks up the
 * barcode by the intent extra, binds views and listeners, and hands the picture list to
 * ImageAdapter as an array. ImageAdapter renders each picture. When a bitmap is not yet in memory,
 * it registers the image view with ImagesNotifyer and starts a load. The load reports back through
 * ImageListener, which posts an ImageChanged message carrying the picture's key to the handler.
 * The handler then refreshes that view and redraws the gallery.
 */
package com.dalvaza.compare;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvaza.BaseActivity;
import com.dalvaza.R;
import com.dalvaza.WccApplication;
import com.cydalia.datacenter.BarcodeInfo;
import com.cydalia.datacenter.CommodityInfo;
import com.cydalia.datacenter.ImageAble;
import com.cydalia.datacenter.ImagesNotifyer;
import com.cydalia.datacenter.WccReportManager;
import com.cydalia.listener.OnImageUpdateListener;
import com.cydalia.util.HardWare;
import com.cydalia.util.MessageConstant;
import com.cydalia.util.WccGallery;
import com.cydalia.util.WccGalleryImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * 质量检测报告
 *
 */

public class QualityReportActivity extends BaseActivity
{
	private static final String TAG = "QualityReportActivity";

	private RelativeLayout rL_title;
	private WccGallery gallery;
	private TextView tv_num;
	private Button btn_back;
	private ImageAdapter adapter;

	/**
	 * Tracks whether the title bar is visible; each tap on a gallery item flips it together with
	 * the bar's visibility.
	 */
	private boolean showTitle = true;
	private BarcodeInfo barcodeInfo;
	private CommodityInfo commodityInfo;
	private List<ImageAble> list_pics;
	private ImagesNotifyer imagesnotifyer;
	private Handler handler;
	private Intent intent;
	private String key = "";
	/**
	 * Number of report pictures; it stays 0 when the barcode, commodity or picture list lookup
	 * returns null, and it is the denominator of the "(n/size)" counter.
	 */
	private int size = 0;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN); //set in fullscreen mode
		setContentView(R.layout.qualityreport);

		imagesnotifyer = new ImagesNotifyer();
		// Receives ImageChanged messages whose obj is the picture key built in getView, lets
		// imagesnotifyer update the view registered under that key, then re-runs getView so the
		// loaded bitmap is drawn.
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				try
				{
					super.handleMessage(msg);

					switch (msg.what)
					{
					case MessageConstant.ImageChanged:
						imagesnotifyer.UpdateView((String) msg.obj);
						adapter.notifyDataSetChanged();
						break;
					}
				}
				catch (Exception e)
				{

				}
			}
		};

		// getInfo must run before the adapter is filled so list_pics and size are set, and
		// findViews must run before setListeners and the gallery calls below, which dereference
		// the views.
		getInfo();
		findViews();
		setListeners();

		gallery.setVerticalFadingEdgeEnabled(false);
		gallery.setHorizontalFadingEdgeEnabled(false);
		adapter = new ImageAdapter(this);
		// The adapter works on an array copy of the list; a missing list gives a null array and a
		// count of 0.
		adapter.data = list_pics == null ? null : list_pics.toArray();
		gallery.setAdapter(adapter);
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> arg0, View arg1, int CenterPos, long arg3)
			{
				curPos = CenterPos;
				// Positions are zero-based, so selecting the first of 3 pictures shows "(1/3)".
				int n = CenterPos + 1;
				tv_num.setText("(" + n + "/" + size + ")");
				GalleryWhetherStop();
				updateGalleryViews(curPos);
			}

			public void onNothingSelected(AdapterView<?> arg0)
			{

			}
		});
		adapter.notifyDataSetChanged();

		// Logs a report access only when the barcode lookup succeeded, using its pkid.
		if (barcodeInfo != null)
		{
			WccReportManager.getInstance(this).addReport(this, "Access.Report", "Barcode", barcodeInfo.getPkid());
		}
	}

	int curPos = 0;

	private void updateGalleryViews(int centerPos)
	{
	}

	/**
	 * Resolves barcode, then commodity, then report pictures; each null result stops the chain and
	 * leaves the field defaults in place.
	 */
	private void getInfo()
	{
		intent = getIntent();
		key = intent.getStringExtra("barcode_info");
		barcodeInfo = ((WccApplication) getApplication()).getDataProvider().getCurBarcodeInfo(key);
		if (barcodeInfo != null)
		{
			commodityInfo = barcodeInfo.getCommodity();
			if (commodityInfo != null)
			{
				list_pics = commodityInfo.getInspectReportPics();
				if (list_pics != null)
				{
					size = list_pics.size();
				}
			}
		}
	}

	private void findViews()
	{
		btn_back = (Button) findViewById(R.id.btn_qualityreport_back);
		tv_num = (TextView) findViewById(R.id.tv_qualityreport_num);
		rL_title = (RelativeLayout) findViewById(R.id.rL_qualityreport_title);
		gallery = (WccGallery) findViewById(R.id.wccgallery_qualityreport);
	}

	private void setListeners()
	{
		btn_back.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View arg0)
			{
				finish();
			}
		});

		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				// Tapping a picture hides the title bar if shown and shows it if hidden.
				if (showTitle)
				{
					rL_title.setVisibility(View.GONE);
					showTitle = false;
				}
				else
				{
					rL_title.setVisibility(View.VISIBLE);
					showTitle = true;
				}
			}

		});
	}

	private void GalleryWhetherStop()
	{
		Runnable Move = new Runnable()
		{
			public void run()
			{
			}
		};
		new Thread(Move).start();
	}

	protected void onResume()
	{
		super.onResume();

	}

	protected void onDestroy()
	{
		super.onDestroy();

	}

	/**
	 * Serves the picture array to the gallery, reusing item views through ViewHolder tags.
	 */
	private class ImageAdapter extends BaseAdapter
	{
		private ViewHolder holder = null;
		private Context context;
		/**
		 * Screen centre, used as the pivot for the zoom buttons.
		 */
		private float cx, cy;
		public Object[] data;

		public ImageAdapter(Context context)
		{
			this.context = context;
			data = null;
			// On a 1080x1920 screen this gives cx 540 and cy 960.
			cx = HardWare.getScreenWidth(context) / 2f;
			cy = HardWare.getScreenHeight(context) / 2f;
		}

		public int getCount()
		{
			return (data == null ? 0 : data.length);
		}

		public Object getItem(int position)
		{
			// Out-of-range positions and a null array both yield null rather than an exception.
			return (data == null || position < 0 || position >= getCount() ? null : data[position]);
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			WccGalleryImageView img = null;
			// Nothing is rendered for an invalid position.
			if (data == null || position < 0 || position >= getCount())
				return null;

			// A new item layout is inflated only when the gallery has no view to recycle;
			// otherwise the holder stored in the tag is reused.
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.wccgallery_zoom_item, null);
				holder.image = (WccGalleryImageView) convertView.findViewById(R.id.img_zoom);
				holder.progressBar = (ProgressBar) convertView.findViewById(R.id.pbar_zoom);
				holder.btn_zoomin = (Button) convertView.findViewById(R.id.btn_zoomin);
				holder.btn_zoomout = (Button) convertView.findViewById(R.id.btn_zoomout);
				holder.lLayout = (LinearLayout) convertView.findViewById(R.id.lL_zoom);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			img = holder.image;
			ImageAble param = (ImageAble) data[position];
			Bitmap bitmap = param.getBitmap();
			// Loading starts only when the bitmap is missing. The view is registered under
			// param.toString() first, so the later ImageChanged message for that key can find it.
			if (imagesnotifyer != null && handler != null && bitmap == null)
			{
				String key = param.toString();
				imagesnotifyer.putTag(key, param, img);
				bitmap = param.LoadBitmap(new ImageListener(handler, key));
			}

			// Three states are possible: a photo that exists but is not loaded shows the spinner,
			// a loaded bitmap fills the screen with zoom controls, and no photo at all falls back
			// to the default gallery image.
			if (param.isPhotoExist() && (bitmap == null || bitmap.isRecycled()))
			{
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.lLayout.setVisibility(View.GONE);
			}
			else if (bitmap != null)
			{
				holder.progressBar.setVisibility(View.GONE);
				holder.lLayout.setVisibility(View.VISIBLE);
				img.initWidthAndHeight(bitmap.getWidth(), bitmap.getHeight());
				img.setImageBitmap(bitmap);
				img.setLayoutParams(new RelativeLayout.LayoutParams(HardWare.getScreenWidth(context), HardWare.getScreenHeight(context)));
			}
			else
			{
				holder.progressBar.setVisibility(View.GONE);
				holder.lLayout.setVisibility(View.GONE);
				InputStream is = getResources().openRawResource(R.drawable.img_default_gallery);
				BitmapDrawable mapDraw = new BitmapDrawable(is);
				try
				{
					is.close();
				}
				catch (IOException e)
				{
				}
				bitmap = mapDraw.getBitmap();
				img.initWidthAndHeight(bitmap.getWidth(), bitmap.getHeight());
				img.setImageBitmap(bitmap);
			}

			// The listeners are reattached on every bind. The image is stored in the button tag so
			// a recycled button zooms the image it is currently bound to.
			holder.btn_zoomin.setTag(holder.image);
			holder.btn_zoomin.setOnClickListener(new View.OnClickListener()
			{

				public void onClick(View v)
				{
					WccGalleryImageView img = (WccGalleryImageView) v.getTag();
					float curScale = img.getScale();
					// Each press multiplies the scale by 1.2 around the screen centre, for example
					// from 1.0 to 1.2.
					img.zoomTo(curScale * 1.2f, cx, cy);
				}
			});
			holder.btn_zoomout.setTag(holder.image);
			holder.btn_zoomout.setOnClickListener(new View.OnClickListener()
			{

				public void onClick(View v)
				{
					WccGalleryImageView img = (WccGalleryImageView) v.getTag();
					float curScale = img.getScale();
					// Each press multiplies the scale by 0.8, so 1.2 becomes 0.96.
					img.zoomTo(curScale * 0.8f, cx, cy);
				}
			});
			// An alpha of 0x00 makes the item background fully transparent.
			convertView.setBackgroundColor(0x00FFFFFF);
			return convertView;
		}
	}

	/**
	 * Bridges the picture loader's callback to the UI thread by posting the picture key to the
	 * given handler.
	 */
	class ImageListener implements OnImageUpdateListener
	{
		String key;
		Handler invoker;

		ImageListener(Handler Invoker, String mapKey)
		{
			key = mapKey;
			invoker = Invoker;
		}

		public void OnImageUpdate()
		{
			// A null key is skipped because the handler needs the key to find the view to refresh.
			if (key != null)
			{
				HardWare.sendMessage(invoker, MessageConstant.ImageChanged, key);
			}
		}
	}

	/**
	 * Caches the child views of one gallery item so getView does not search for them again on
	 * reuse.
	 */
	private final class ViewHolder
	{
		public WccGalleryImageView image;
		public ProgressBar progressBar;
		public Button btn_zoomin, btn_zoomout;
		public LinearLayout lLayout;
	}
}
