/*
 * Shows one supermarket poster's pages as a large swipeable, zoomable gallery on top and a strip
 * of thumbnails below. onCreate sizes everything from the screen width, finds views, sets
 * listeners and then sends a data request to the application handler, keyed by this activity's
 * hash code and carrying its own Handler as callback. When a SearchFinished message for poster
 * details arrives, the handler reads the big and thumbnail image lists from the shared detail
 * object and builds both galleries, or shows a failure toast and closes. Missing bitmaps load
 * lazily: each is registered with the ImagesNotifyer, and an ImageListener posts ImageChanged back
 * to the same handler, which refreshes both galleries. onDestroy cancels the request by the same
 * key and releases the image lists.
 */
package com.dalvaza.supermarket;

import android.app.ActivityGroup;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvaza.R;
import com.dalvaza.WccApplication;
import com.dalvaza.brand.BrandConfigure;
import com.dalvaza.brand.PosterDetailInfo;
import com.dalvaza.brand.WccBrandAgent;
import com.cydalia.datacenter.ImageAble;
import com.cydalia.datacenter.ImagesNotifyer;
import com.cydalia.datacenter.WccReportManager;
import com.cydalia.listener.OnImageUpdateListener;
import com.cydalia.util.HardWare;
import com.cydalia.util.MessageConstant;
import com.cydalia.util.Validator;
import com.cydalia.util.WccGallery;
import com.cydalia.util.WccGalleryImageView;
import com.cydalia.util.WccMapCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * 超市海报显示
 */
public class SupermarketPosterDisplayActivity extends ActivityGroup
{
	private String TAG = "SupermarketPosterDisplay";
	private ProgressDialog pDialog;
	
	private int screenWidth;
	private int posterSize;
	/**
	 * Index of the big poster currently selected, passed on to the thumbnail gallery.
	 */
	private int pos_top;
	
	/**
	 * Thumbnails per screen width (3, 4 or 5), chosen in initialize.
	 */
	private int bottomImgNum;
	private int bottomImgWidth;
	private int bottomImgHeight;
	private int bottomImgSpace;
	
	/**
	 * The top image is square; width is the screen width minus topImgSpace on each side.
	 */
	private int topImgWidth;
	private int topImgHeight;
	private int topImgSpace;
	
	/**
	 * Hash-code string used as MapKey for the data request and again to cancel it in onDestroy.
	 */
	private String key;
	private String post_id;
	/**
	 * Toggled by tapping the big image; getView reads it to pick the sizing rule.
	 */
	private boolean fullScreen = false;
	private Handler handler;
	private ImagesNotifyer imagesnotifyer;
	private GalleryTopAdapter adapter_top;
	
	private RelativeLayout rL_poster_top;
	private Button btn_back;
	private Button btn_detail;
	private TextView tv_title;
	private RelativeLayout rL_poster_num;
	private TextView poster_num;
	private WccGallery gallery_top;
	private WccPosterGallery gallery_bottom;
	
	private LinearLayout rL_content;
	private RelativeLayout rL_full_screen_num;
	private TextView full_screen_num;
	
	/**
	 * Created only when the intent carries DetailId; passed as the "Poster" request argument, and
	 * the handler later reads its image lists, mall name and note from it.
	 */
	PosterDetailInfo detail;
	
	List<ImageAble> PealPicBigs;
	List<ImageAble> PealPicThumbs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.supermarket_poster_display);
		
		// Each instance gets its own key, so cancelling in onDestroy targets only this activity's
		// request.
		key = hashCode() + "";
		// Without DetailId, detail stays null and the SearchFinished branch ends in showNoData.
		post_id = getIntent().getStringExtra("DetailId");
		if(post_id != null){
			detail = new PosterDetailInfo();
			detail.setID(post_id);
		}
		
		// startGetData must run last: it hands out the handler, which touches the views found by
		// findViews.
		initialize();
		findViews();
		setListeners();
		startGetData();
		
		// Logs a poster click with the poster id and the selected city.
		WccReportManager.getInstance(this).addReport(this, "Click.Poster","Supermarket",
				post_id,BrandConfigure.getSelectedCityId(this));
	}
	
	private void initialize(){
		screenWidth = HardWare.getScreenWidth(this);
		// Example: width 480 gives 4 thumbnails and topImgSpace 15, so bottomImgWidth = 480/4*5/6
		// = 100, height 130, spacing 20, topImgWidth = 450.
		if(screenWidth <= 320){
			bottomImgNum = 3;
			topImgSpace = 10;
		}
		else if(screenWidth <= 480){
			bottomImgNum = 4;
			topImgSpace = 15;
		}
		else{
			bottomImgNum = 5;
			topImgSpace = 20;
		}
		
		// Division runs left to right in ints, so screenWidth/bottomImgNum is truncated before
		// scaling by 5/6.
		bottomImgWidth = screenWidth/bottomImgNum*5/6;
		bottomImgHeight = (int) (bottomImgWidth*1.3);
		bottomImgSpace = screenWidth/bottomImgNum*1/6;
		
		topImgWidth = screenWidth - topImgSpace*2; //左右各减去 topImgSpace
		topImgHeight = topImgWidth;
		
		imagesnotifyer = new ImagesNotifyer();
		pDialog = new ProgressDialog(this);
		pDialog.setMessage("正在获取信息...");
		// Cancelling the dialog (e.g. with back) also closes the activity, since there is nothing
		// to show without data.
		pDialog.setCancelable(true);
		pDialog.setCanceledOnTouchOutside(false);
		pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				finish();
			}
		});
		
		// Created on the UI thread, so network and image callbacks are applied on it; any
		// exception while handling a message is printed rather than crashing the activity.
		handler = new Handler()
		{
			public void handleMessage(Message msg){
				super.handleMessage(msg);
				try{
					switch (msg.what) {
					case MessageConstant.SearchFinished:
						// arg1 filters the finished search to the poster-detail data type; other
						// types are ignored.
						if (msg.arg1 == WccBrandAgent.DataType.PosterDetail) {
							if (detail != null) {
								PealPicBigs = detail.getPealPicBigs();
								PealPicThumbs = detail.getPealPicThumbs();
								if(Validator.isEffective(detail.getMallName())) {
									tv_title.setText(detail.getMallName());
								}
								showContent();
							} 
							else
								showNoData();
						}
						break;
					case MessageConstant.SHOW_DIALOG:
						if (pDialog != null) {
							pDialog.show();
						}
						break;

					case MessageConstant.CLOSE_DIALOG:
						if (pDialog != null) {
							pDialog.dismiss();
						}
						break;
					// obj is the tag key sent by ImageListener; after the notifier updates the
					// matching view, both galleries re-bind so new bitmaps appear.
					case MessageConstant.ImageChanged: {
						String imageTag = (String) msg.obj;
						imagesnotifyer.UpdateView(imageTag);	
						
						adapter_top.notifyDataSetChanged();
						gallery_bottom.notifyDataSetChanged();
					}
						break;
					}
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
		};
	}
	
	private void findViews(){
		rL_poster_top = (RelativeLayout)findViewById(R.id.rL_poster_top);
		rL_content = (LinearLayout)findViewById(R.id.rL_content);
		btn_back = (Button)findViewById(R.id.btn_poster_back);
		btn_detail = (Button)findViewById(R.id.btn_poster_detail);
		tv_title = (TextView)findViewById(R.id.tv_poster_title);
		
		rL_poster_num = (RelativeLayout)findViewById(R.id.rL_poster_num);
		poster_num = (TextView)findViewById(R.id.tv_poster_num);
		
		gallery_top = (WccGallery)findViewById(R.id.gallery_top);
		gallery_bottom = (WccPosterGallery)findViewById(R.id.gallery_bottom);
		
		rL_full_screen_num = (RelativeLayout)findViewById(R.id.rL_full_screen_num);
		// Alpha 100 of 255 makes the full-screen counter background semi-transparent.
		rL_full_screen_num.getBackground().setAlpha(100);
		full_screen_num = (TextView)findViewById(R.id.tv_full_screen_num);
	}
	
	private void setListeners(){
		btn_back.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {
				finish();
			}
		});
		// The note is forwarded only when Validator accepts it; showContent shows this button only
		// in that case.
		btn_detail.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {
				Intent intent = new Intent(SupermarketPosterDisplayActivity.this,PosterPromotionDetailActivity.class);
				if(Validator.isEffective(detail.getNote()))
					intent.putExtra("promotion_detail", detail.getNote());
				intent.putExtra("promotion_title", detail.getMallName());
				intent.putExtra("DetailId", post_id);
				startActivity(intent);
			}
		});
		
		// Each tap flips between full screen and normal: header, content, counter and thumbnails
		// are hidden or shown together, and notifyDataSetChanged makes getView resize the images
		// for the new mode.
		gallery_top.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int pos, long arg3) {
				if(fullScreen){//全屏,退出全屏
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					rL_poster_top.setVisibility(View.VISIBLE);
					rL_content.setVisibility(View.VISIBLE);
					rL_poster_num.setVisibility(View.VISIBLE);
					rL_full_screen_num.setVisibility(View.GONE);
					gallery_bottom.setVisibility(View.VISIBLE);
					fullScreen = false;
					gallery_top.setResizable(fullScreen);
					adapter_top.notifyDataSetChanged();	
				}else{//正常，进入全屏
					getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
					rL_poster_top.setVisibility(View.GONE);
					rL_content.setVisibility(View.GONE);
					rL_poster_num.setVisibility(View.GONE);
					rL_full_screen_num.setVisibility(View.VISIBLE);
					gallery_bottom.setVisibility(View.GONE);
					fullScreen = true;
					gallery_top.setResizable(fullScreen);
					adapter_top.notifyDataSetChanged();					
				}
			}
		});
	}
	
	private void showContent(){
		// Both lists must be non-empty; otherwise the user sees the failure toast and the activity
		// closes.
		if (PealPicBigs != null && PealPicBigs.size() != 0 
				&& PealPicThumbs != null && PealPicThumbs.size() != 0) {
			// The counter total is taken from the thumbnail count, while the top gallery shows the
			// big images.
			posterSize = PealPicThumbs.size();
			
			gallery_top.setVerticalFadingEdgeEnabled(false);
			gallery_top.setHorizontalFadingEdgeEnabled(false);
			adapter_top = new GalleryTopAdapter(this);
			adapter_top.data = PealPicBigs.toArray();
			gallery_top.setAdapter(adapter_top);	
			gallery_top.setResizable(fullScreen);
			
			// Selection drives the counters (1-based: position 0 of 6 shows "1/6") and tells the
			// thumbnail strip which poster is current.
			gallery_top.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int pos, long arg3) {
					pos_top = pos;
					int num = pos + 1;
					poster_num.setText(num + "/" + posterSize);
					full_screen_num.setText(num + "/" + posterSize);
					gallery_bottom.setPos_top(pos_top);
					gallery_top.setSelection(pos);
					updateGalleryViews(pos_top);
				}
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
			adapter_top.notifyDataSetChanged();
			
			// Tapping a thumbnail selects the same position in the top gallery, which in turn
			// fires onItemSelected and updates the counters.
			AdapterView.OnItemClickListener onItemClickListener = 
					new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
							gallery_top.setSelection(position);
						}
					};
			
			gallery_bottom.init(bottomImgWidth, bottomImgHeight, bottomImgSpace, bottomImgNum, posterSize, onItemClickListener);
			gallery_bottom.setImagesNotifyer(imagesnotifyer);
			gallery_bottom.setNotifyHandler(handler);
			gallery_bottom.setContents(PealPicThumbs);
			// Half the thumbnail spacing above and below, e.g. 10 pixels each at width 480.
			gallery_bottom.setPadding(0, bottomImgSpace/2, 0, bottomImgSpace/2);
			
			if(Validator.isEffective(detail.getNote()))
				btn_detail.setVisibility(View.VISIBLE);
		} 
		else 
			showNoData();
	}
	
	private void updateGalleryViews(final int CenterPos){				
	}
	
	private void startGetData(){
		// 开始获取海报图片信息
		WccMapCache mapArgs = new WccMapCache();
		mapArgs.put("MapKey", key);
		mapArgs.put("Callback", handler);
		mapArgs.put("DataType", WccBrandAgent.DataType.PosterDetail);
		mapArgs.put("Poster", detail);
		if (detail != null) {	
		}
		// Results come back on this activity's handler as a SearchFinished message.
		HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireBrandData,
				mapArgs);
	}
	
	// 无海报信息
	private void showNoData() {
		// Used both for a missing poster id and for empty image lists.
		Toast.makeText(SupermarketPosterDisplayActivity.this, "网络或服务器异常, 获取信息失败! ", Toast.LENGTH_SHORT).show();
		finish();
	};	
	
	@Override
	protected void onDestroy() {
		// Dismissing before the activity goes away keeps the dialog window from outliving it.
		if(pDialog != null) pDialog.dismiss();
		super.onDestroy();
		try {
			if (imagesnotifyer != null) {
				imagesnotifyer.Clear();
			}
			// Cancels any pending request under this activity's key, then unregisters the handler
			// by the same hash code.
			HardWare.sendMessage(WccApplication.getHandler(),
					MessageConstant.RequireCancel, key);
			HardWare.getInstance(getApplicationContext()).UnRegisterHandler(
					hashCode());
			
			// Releases the poster's image lists before dropping the reference.
			if(detail != null){
				detail.tempRealsePealPicBigs();
				detail.tempRealsePealPicThumbs();
				detail = null;
			}
			// getView checks handler and imagesnotifyer for null, so any later binding skips lazy
			// loading.
			handler = null;
			pDialog = null;
			imagesnotifyer = null;
			pDialog = null;
			adapter_top = null;
		} catch (Exception e) {
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * Adapter for the top gallery; data holds the big ImageAble items, and cx, cy (screen centre)
	 * are the zoom pivot.
	 */
	private class GalleryTopAdapter extends BaseAdapter {
		private Context context;
		public Object[] data;
		private float cx , cy;

		public GalleryTopAdapter(Context context) {
			this.context = context;
			this.data = null;
			cx = HardWare.getScreenWidth(context)/2f;
			cy = HardWare.getScreenHeight(context)/2f;
		}

		public int getCount() {
			return data == null ? 0 : data.length;
		}

		public Object getItem(int position) {
			if (data != null && position >= 0 && position < getCount())
				return data[position];
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Uses a ViewHolder cached in the view tag so recycled rows skip the inflate and lookups.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (data == null)
				return null;
			if (position >= 0 && position < getCount()) {
				ViewHolder holder = null;
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = LayoutInflater.from(
							SupermarketPosterDisplayActivity.this).inflate(
							R.layout.wccgallery_zoom_item, null);
					holder.img_poster_top = (WccGalleryImageView) convertView
							.findViewById(R.id.img_zoom);
					holder.proBar_poster_top = (ProgressBar) convertView
							.findViewById(R.id.pbar_zoom);
					holder.btn_zoomin = (Button) convertView
							.findViewById(R.id.btn_zoomin);
					holder.btn_zoomout = (Button) convertView
							.findViewById(R.id.btn_zoomout);
					holder.lLayout = (LinearLayout)convertView.findViewById(R.id.lL_zoom);
					convertView.setTag(holder);
				} 
				else {
					holder = (ViewHolder)convertView.getTag();
				}
				
				// A missing bitmap is registered with the notifier under item.toString(), then
				// LoadBitmap is asked for it; if it only arrives later, ImageListener posts
				// ImageChanged with that key.
				ImageAble item = (ImageAble) data[position];
				String key = null;
				Bitmap bmp = item.getBitmap();
				if(imagesnotifyer != null && handler != null){
					if (bmp == null) {
						key = item.toString();
						imagesnotifyer.putTag(key, item, holder.img_poster_top);
						bmp = item.LoadBitmap(new ImageListener(handler, key));
					}
				}
				// Full screen uses the bitmap's own size; normal mode scales width to a square,
				// e.g. screen 480, topImgWidth 450, bitmap 900 gives 480*900/450 = 960.
				if (bmp != null && bmp.isRecycled() == false) {
					if(fullScreen){//全屏
						holder.img_poster_top.initWidthAndHeight(bmp.getWidth(),bmp.getHeight());
						holder.img_poster_top.setImageBitmap(bmp);
					}else{//普通
						int initWith = screenWidth * bmp.getWidth()/  topImgWidth;
						holder.img_poster_top.initWidthAndHeight(initWith,initWith);
						holder.img_poster_top.setImageBitmap(bmp);
					}					
					holder.proBar_poster_top.setVisibility(View.GONE);
					
					holder.img_poster_top.setVisibility(View.VISIBLE);
					holder.lLayout.setVisibility(View.VISIBLE);
					// The image view is laid out at full screen size in both modes.
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(HardWare.getScreenWidth(context),HardWare.getScreenHeight(context));
					holder.img_poster_top.setLayoutParams(layoutParams);
				} 
				else {
					// No usable bitmap: the packaged default gallery image is decoded and sized
					// with the same rules.
					InputStream is = getResources().openRawResource(R.drawable.img_default_gallery);
					BitmapDrawable bmpDraw = new BitmapDrawable(is);
					try {
						is.close();
					} catch (IOException e) {
					}
					Bitmap defaultBmp = bmpDraw.getBitmap();
					
					int initWidth = 0;
					int initHeight = 0;
					if(fullScreen){//全屏
						initWidth = defaultBmp.getWidth();
						initHeight = defaultBmp.getHeight();
					}else{//普通
						initWidth = screenWidth * defaultBmp.getWidth()/  topImgWidth;
						initHeight = initWidth;
					}
					holder.img_poster_top.initWidthAndHeight(initWidth,initHeight);
					
					// If a real photo exists but is not loaded yet, a progress bar is shown
					// instead of the placeholder.
					if (item.isPhotoExist() && (bmp == null || bmp.isRecycled())) {// 有图
						holder.img_poster_top.setVisibility(View.INVISIBLE);
						holder.proBar_poster_top.setVisibility(View.VISIBLE);
					} else {
						holder.img_poster_top.setImageBitmap(defaultBmp);
						holder.proBar_poster_top.setVisibility(View.GONE);
					}
					
					// The lL_zoom layout is shown only while a real bitmap is displayed.
					holder.lLayout.setVisibility(View.GONE);
				}
				
				// 给按钮设置点击事件
				holder.btn_zoomin.setTag(holder.img_poster_top);
				holder.btn_zoomin.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						WccGalleryImageView giv = (WccGalleryImageView)v.getTag();
						float scale = giv.getScale();
						// Each press scales by 1.2 around the screen centre; zoom-out below uses
						// 0.8.
						giv.zoomTo(scale*1.2f, cx, cy);
					}
				});
				holder.btn_zoomout.setTag(holder.img_poster_top);
				holder.btn_zoomout.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						WccGalleryImageView giv = (WccGalleryImageView)v.getTag();
						float scale = giv.getScale();
						giv.zoomTo(scale*0.8f, cx, cy);
					}
				});
				
				// Alpha 0, so the item background is fully transparent.
				convertView.setBackgroundColor(0x00FFFFFF);
				return convertView;
			}
			return null;
		}
	}
	/**
	 * Cached child views of one top-gallery item, stored in its tag.
	 */
	public final class ViewHolder {
		public WccGalleryImageView img_poster_top;
		public Button btn_zoomin;
		public Button btn_zoomout;
		public ProgressBar proBar_poster_top;	
		public LinearLayout lLayout;
	}
	/**
	 * Bridges image-load completion to the UI thread by posting ImageChanged with the notifier
	 * key; a null key posts nothing.
	 */
	class ImageListener implements OnImageUpdateListener {
		Handler invoker;
		String key;

		ImageListener(Handler Invoker, String mapKey) {
			this.key = mapKey;
			this.invoker = Invoker;
		}

		public void OnImageUpdate() {
			if (this.key != null) {
				HardWare.sendMessage(invoker, MessageConstant.ImageChanged, key);
			}
		}
	}
}
