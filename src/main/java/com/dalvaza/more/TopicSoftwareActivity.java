/*
 * Shows the software list of one topic, picked by the "position" intent extra, and lets the user
 * download an entry. onCreate builds the handler, the views and the list adapter, then asks the
 * application handler for data type 55 under this screen's key. The reply comes back to the same
 * handler as SearchFinished, which fills the title and the adapter from the topic at that index,
 * or else closes the screen. A row click stores the URL, name and id in fields and opens a
 * description dialog, whose download button calls download(). onDestroy cancels the request by the
 * same key and clears the adapter and image data.
 */
package com.dalvaza.more;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvaza.PullRefreshListView;
import com.dalvaza.R;
import com.dalvaza.WccActivity;
import com.dalvaza.WccApplication;
import com.cydalia.datacenter.ImageAble;
import com.cydalia.datacenter.ImagesNotifyer;
import com.cydalia.datacenter.SoftWareCenter;
import com.cydalia.datacenter.SoftWareItemInfo;
import com.cydalia.datacenter.SoftWareTopic;
import com.cydalia.download.DownLoadManageActivity;
import com.cydalia.listener.OnImageUpdateListener;
import com.cydalia.util.DataConverter;
import com.cydalia.util.FileManager;
import com.cydalia.util.HardWare;
import com.cydalia.util.MessageConstant;
import com.cydalia.util.WccListAdapter;
import com.cydalia.util.WccMapCache;
import com.cydalia.util.WccViewHolder;

import java.util.List;

public class TopicSoftwareActivity extends WccActivity
{
	private static final String TAG = "TopicSoftwareActivity";
	/**
	 * Per-instance key built from hashCode; it tags the data request and is sent again with
	 * RequireCancel so the request can be matched and dropped.
	 */
	String key;
	/**
	 * Index into the topic list; -1 when the extra is absent, which fails the range check in the
	 * handler and ends the activity.
	 */
	private int position = -1;
	private Handler handler;
	private TextView tv_title;
	private Button btn_back;
	private ListView listview_software;
	
	private SoftWareCenter softWareCenter;
	private List<SoftWareTopic> Tops;
	private SoftWareTopic softWareTopic;
	private List<SoftWareItemInfo> list_softwares;
	private WccListAdapter listAdapter_soft;
	
	AlertDialog alertDialog;
	private ImagesNotifyer imagesnotifyer;
	
	private ProgressDialog pDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		key = "" + hashCode();
		setContentView(R.layout.topicsoftware);
		position = getIntent().getIntExtra("position", -1);
		initialize();
		findViews();
		setListeners();
		if (listAdapter_soft == null) {
			listAdapter_soft = new WccListAdapter(LayoutInflater.from(getApplicationContext()), handler, imagesnotifyer, WccViewHolder.HolderType.CommonSoft, true, this);
		}
		listview_software.setAdapter(listAdapter_soft);
		
		// The handler goes in as the callback, so the reply returns here as SearchFinished with
		// arg1 55.
		WccMapCache findargs = new WccMapCache();
		findargs.put("MapKey", key);
		findargs.put("Callback", handler);
		findargs.put("DataType", 55);
		HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireData, findargs);
	}
	
	private void initialize()
	{
		imagesnotifyer = new ImagesNotifyer();
		pDialog = new ProgressDialog(this);
		pDialog.setMessage("正在获取信息...");
		pDialog.setCancelable(true);
		pDialog.setCanceledOnTouchOutside(false);
		// Cancelling the progress dialog, for example with back, closes the whole screen.
		pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		
		handler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				// Exceptions thrown while handling a message are caught and dropped, so a failed
				// step leaves the screen as it is.
				try {
					super.handleMessage(msg);
					switch (msg.what) {
					case MessageConstant.SearchFinished:
						if(msg.arg1 == 55)
						{
							softWareCenter = (SoftWareCenter) msg.obj;
							// Stays false unless the center, the topic list, the index and a
							// non-empty software list all pass; with 3 topics, position 3 fails 3
							// < 3, so a toast is shown and the activity finishes.
							boolean isTopic = false;
							if(softWareCenter != null)
							{
								Tops = softWareCenter.getTops();
								if(Tops != null)
								{
									if(position >= 0 && position < Tops.size())
									{
										softWareTopic = Tops.get(position);
										list_softwares = softWareTopic.getSoftWares();
										String topTitle = softWareTopic.getTitle();
										// Title is cut by DataConverter to length 16 before
										// display.
										topTitle = DataConverter.TrimLongerString(topTitle, 16);
										tv_title.setText(topTitle);
										if(list_softwares.size() > 0) {
											isTopic = true;
											listAdapter_soft.setData(list_softwares.toArray());
											listAdapter_soft.notifyDataSetChanged();
										}
									}
								}
							}
							if(!isTopic)
							{
								Toast.makeText(TopicSoftwareActivity.this, "暂时无法获取该专题的相关信息!", Toast.LENGTH_SHORT).show();
								finish();
							}
						}
						break;
					case MessageConstant.ImageChanged:
						// obj is the string form of an ImageAble posted by ImageListener; matching
						// views are updated and the list is redrawn.
						imagesnotifyer.UpdateView((String)msg.obj);
						listAdapter_soft.notifyDataSetChanged();
						break;
					case MessageConstant.SHOW_DIALOG:
						if(pDialog != null)
							pDialog.show();
						break;
					case MessageConstant.CLOSE_DIALOG:
						if(pDialog != null)
						{
							if(pDialog.isShowing())
								pDialog.dismiss();
						}
						break;
					case MessageConstant.DownloadMsg.CreateFileFail:
						Toast.makeText(TopicSoftwareActivity.this, "创建文件失败,请检查SD卡!", Toast.LENGTH_SHORT).show();
						break;
					// Carries a SoftWareItemInfo, fills the same download fields a row click sets,
					// and starts the download without the description dialog.
					case 12:
						{
							SoftWareItemInfo info = (SoftWareItemInfo) msg.obj;
							TopicSoftwareActivity.this.downloadURL = info.getWebSite();
							TopicSoftwareActivity.this.fileName = info.getName();
							TopicSoftwareActivity.this.softwareId = info.getSoftID();
							if (HardWare.isSDCardAvailable()) {
								download();
							} else {
								HardWare.sendMessage(handler, MessageConstant.DownloadMsg.CreateFileFail);
							}
						}
						break;
					default:
						break;
					}
				} catch (Exception e) {
				}
			}
		};
	}
	
	private void findViews()
	{
		tv_title = (TextView) findViewById(R.id.tv_topicsoftware_titlename);
		btn_back = (Button) findViewById(R.id.btn_topicsoftware_back);
		listview_software = (ListView) findViewById(R.id.list_topicsoftware);
	}

	private void setListeners()
	{
		btn_back.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				finish();
			}
		});
		
		listview_software.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position here is the clicked row, not the field, and indexes list_softwares,
				// which is the same array given to the adapter.
				SoftWareItemInfo info = list_softwares.get(position);
				if(info != null)
				{
					downloadURL = info.getWebSite();
					fileName = info.getName();
					softwareId = info.getSoftID();
					// The description gets a trailing newline and is passed through StringFilter
					// before it is shown.
					String Content = info.getDescription() + "\n";
					ShowDownloadAlert(DataConverter.StringFilter(Content));
				}
			}
		});
		
		listview_software.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				try {
					// first_last holds the last top row seen, so syncFree runs only when the first
					// visible row changes, not on every scroll callback.
					if (first_last != firstVisibleItem) {
						first_last = firstVisibleItem;
						PullRefreshListView.syncFree(firstVisibleItem, visibleItemCount, totalItemCount, listAdapter_soft.getData());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Relays image updates through the handler, so the view refresh runs on the looper the handler
	 * was created on in onCreate.
	 */
	class ImageListener implements OnImageUpdateListener
	{
		ImageAble info;
		ImageListener(ImageAble Image)
		{
			info = Image;
		}
		public void OnImageUpdate() {
			if(info != null)
			{
				HardWare.sendMessage(handler, MessageConstant.ImageChanged, info.toString());
			}
		}
	}
	
	/**
	 * The file name is passed without an extension, and the intent is posted to
	 * DownLoadManageActivity's static handler before the activity starts.
	 */
	private void startDownloadManager() {
		Intent intent = new Intent(this, DownLoadManageActivity.class);
		intent.putExtra("jobname", fileName);
		intent.putExtra("joburl", downloadURL);
		intent.putExtra("rootdir", FileManager.getExDownLoadPath());
		intent.putExtra("filename", fileName);
		intent.putExtra("immediate", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		HardWare.sendMessage(DownLoadManageActivity.getHandler(), MessageConstant.IntentData, intent);
		startActivity(intent);
	}
	
	private void startSoftDownloadDialogActivity() {
		Intent i = new Intent(this, SoftDownloadDialogActivity.class);
		if (HardWare.isWiFi) {
			// Begins with "&", so it extends a query string already in the URL; the suffix is
			// written into the field itself.
			this.downloadURL += "&connectnet=wifi";
		} else {
			this.downloadURL += "&connectnet=mobile";
		}
		i.putExtra("joburl", downloadURL);
		i.putExtra("jobname", fileName);
		i.putExtra("rootdir", FileManager.getExDownLoadPath());
		// Only the file name gets ".apk"; jobname keeps the bare name.
		i.putExtra("filename", fileName + ".apk");
		i.putExtra("immediate", true);
		i.putExtra("sfid", softwareId);
		startActivity(i);
	}
	
	private void beforeExit()
	{
		// Same key as the request in onCreate, so only this screen's pending request is cancelled.
		HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireCancel, key);
		if(listAdapter_soft != null) {
			listAdapter_soft.clearData();
			listAdapter_soft.notifyDataSetChanged();
		}
		if(imagesnotifyer != null)
			imagesnotifyer.Clear();
	}
	
	protected void onDestroy() {
		// Dismisses the progress dialog before the window goes away.
		if(pDialog != null) pDialog.dismiss();
		beforeExit();
		super.onDestroy();
	}
	
	/**
	 * Download fields, set by a row click or by message 12 and read by both start methods.
	 */
	private String downloadURL = "";
	private String softwareId = "";
	private String fileName = "";
	/**
	 * Last first visible row passed to syncFree; starts at 0, so scrolling at the top does not
	 * trigger it.
	 */
	private int first_last = 0;
	public void ShowDownloadAlert(String Content) {
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setCanceledOnTouchOutside(false);
		// show() comes before window.setContentView because AlertDialog installs its own layout
		// when first shown and would replace an earlier one.
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.download_alert_layout);
		TextView textview = (TextView) window.findViewById(R.id.tv_softwareDescription);
		textview.setText(Content);
		Button bt_download = (Button) window.findViewById(R.id.bt_download);
		Button bt_cancel = (Button) window.findViewById(R.id.bt_cancel);

		bt_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		bt_download.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// SD card availability is checked at click time; on failure the handler shows the
				// create-file toast instead.
				if(HardWare.isSDCardAvailable()) {
					download();
				} else {
					HardWare.sendMessage(handler, MessageConstant.DownloadMsg.CreateFileFail);
				}
				alertDialog.dismiss();
			}
		});
	}
	
	public void download() {
		// Static flag read from CommonSoftwareActivity chooses between the download manager and
		// the dialog-activity path.
		if (CommonSoftwareActivity.invokeDownloadManager) {
			startDownloadManager();
		} else {
			startSoftDownloadDialogActivity();
		}
	}
}
