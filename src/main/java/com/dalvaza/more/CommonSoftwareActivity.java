/*
 * Shows a two-pane catalogue of software: a rotating strip of featured topics on top and a tabbed
 * list of channel items below, with each item or topic leading to a download. onCreate asks the
 * application handler for data type 55, and the reply arrives on the activity's Handler as
 * SearchFinished; this fills Channels and Tops and then builds the tabs (showTitleView) and the
 * topic pages (showTopicView). Tapping an item or a topic stores downloadURL, fileName and
 * softwareId in fields and opens ShowDownloadAlert, whose download button calls download(). A
 * one-shot Timer posts MSG_TopicNext to rotate the topics; the flipper callbacks, onPause and
 * onResume each cancel or re-arm it. beforeExit cancels the pending request by key and frees the
 * shared data.
 */
package com.dalvaza.more;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.cydalia.datacenter.WccReportManager;
import com.cydalia.download.DownLoadManageActivity;
import com.cydalia.listener.OnImageUpdateListener;
import com.cydalia.util.DataConverter;
import com.cydalia.util.FileManager;
import com.cydalia.util.HardWare;
import com.cydalia.util.IndicatorBar;
import com.cydalia.util.MessageConstant;
import com.cydalia.util.Validator;
import com.cydalia.util.WccImageView;
import com.cydalia.util.WccListAdapter;
import com.cydalia.util.WccMapCache;
import com.cydalia.util.WccTabBar;
import com.cydalia.util.WccViewFlipper;
import com.cydalia.util.WccViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 常用软件 
 */
public class CommonSoftwareActivity extends WccActivity implements WccViewFlipper.OnViewFlipperListener {

	// 调用下载管理
	public static boolean invokeDownloadManager = false;

	private static final String TAG = "CommonSoftwareActivity";

	public static final int MSG_Setup = 11;
	public static final int MSG_Download = 12;
	public static final int MSG_SetupFailure = 13;

	public static final int MSG_TopicNext = 14;

	private Timer timer;
	private Handler handler;

	private ProgressDialog pDialog;
	private WccViewFlipper myViewFlipper;
	private IndicatorBar selector;

	int screenWidth;
	int screenHeight;
	WccTabBar historyTab;
	private Button btn_back;
	private Button btn_mng; //下载管理按钮
	private ListView listview_soft;
	private WccListAdapter listAdapter_soft;

	private ImagesNotifyer imagesnotifyer;
	private SoftWareCenter softWareCenter;
	private List<SoftWareTopic> Tops;
	private List<SoftWareTopic> Channels;
	private List<SoftWareItemInfo> list_software;

	/**
	 * The number of entries in Tops; each carousel page shows two of them.
	 */
	private int totalNumber = 0; // 推荐专题总数
	private int totalTopicPage = 0;// 轮播图片总页数
	private int currentTopicPage = 0;// 当前显示的轮播图片是第几幅图片

	private String downloadURL = "";
	private String fileName = "";
	private String softwareId = "";
	AlertDialog alertDialog;
	/**
	 * Starts at -1, so the first tab shown always differs from it and loads its channel.
	 */
	private int TabId = -1; // 当前选中Tab标签
	private int TabSize = 0; // Tab标签个数
	/**
	 * Last first-visible row seen in onScroll, kept so that syncFree runs only when the scroll
	 * position actually changes.
	 */
	private int first_last = 0;
	/**
	 * Delay in seconds; it is multiplied by 1000 when passed to Timer.schedule.
	 */
	private int timers = 4; // 专题轮播定时时间4秒
	
	String key;
	
    private WccImageView iv_topic_selectors;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commonsoftware);
		
		// Identifies this activity's data request, so beforeExit can cancel the same request with
		// RequireCancel.
		key = Integer.toString(hashCode());
		
		initialize();
		
		findViews();

		setListeners();

		// Must exist before the SearchFinished reply arrives, because the handler appends channels
		// to it without a null check.
		if (Channels == null) {
			Channels = new ArrayList<SoftWareTopic>();
		}

		// 初始化列表适配器
		if (listAdapter_soft == null) {
			listAdapter_soft = new WccListAdapter(LayoutInflater.from(getApplicationContext()), handler, imagesnotifyer, WccViewHolder.HolderType.CommonSoft, true, this);
		}
		listview_soft.setAdapter(listAdapter_soft);
		listview_soft.setDividerHeight(1);

		// Data type 55 must match the arg1 test in the SearchFinished case, or the reply is
		// ignored.
		if (softWareCenter == null) {
			WccMapCache mapArgs = new WccMapCache();
			mapArgs.put("MapKey", key);
			mapArgs.put("Callback", handler);
			mapArgs.put("DataType", 55);

			HardWare.sendMessage(WccApplication.getHandler(),
					MessageConstant.RequireData, mapArgs);
		}
	}

	// 初始化状态
	private void initialize() {

		screenHeight = HardWare.getScreenHeight(this);
		screenWidth = HardWare.getScreenWidth(this);

		imagesnotifyer = new ImagesNotifyer();
		pDialog = new ProgressDialog(this);
		pDialog.setMessage("正在获取常用软件信息...");
		pDialog.setCancelable(true);
        pDialog.setCanceledOnTouchOutside(false);
		// Cancelling the loading dialog closes the whole screen instead of leaving it empty.
		pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});

		// Created during onCreate, so it runs messages on the UI thread. Timer tasks and image
		// callbacks can therefore post to it from other threads. Any exception inside a case is
		// swallowed.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				try {
					super.handleMessage(msg);
					switch (msg.what) {
					case MessageConstant.SearchFinished:
						if (msg.arg1 == 55) {
							softWareCenter = (SoftWareCenter) msg.obj;
							if (softWareCenter != null
									&& softWareCenter.getChannelsize() > 0) {
								Tops = softWareCenter.getTops();
								TabSize = softWareCenter.getChannelsize();
								for (int i = 0; i < TabSize; i++) {
									SoftWareTopic channel = softWareCenter
											.getChannel(i);
									Channels.add(channel);
								}
								showTitleView();
								showTopicView();
							} else {
								Toast.makeText(CommonSoftwareActivity.this,
										R.string.CommonSoftwareNoData,
										Toast.LENGTH_SHORT).show();
								finish();
							}
						}
						break;
					case MSG_TopicNext:
						myViewFlipper.flingToNext();
						break;
					case MSG_Download:
						SoftWareItemInfo softwareItemInfo = (SoftWareItemInfo) msg.obj;
						// Same field setup as a list click, but this path downloads at once
						// without the confirmation alert.
						downloadURL = softwareItemInfo.getWebSite();
						fileName = softwareItemInfo.getName();
						softwareId = softwareItemInfo.getSoftID();

						if (HardWare.isSDCardAvailable()) {
							download();
						}else{
							HardWare.sendMessage(handler, 
							          MessageConstant.DownloadMsg.CreateFileFail); // 检查SD卡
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
					case MessageConstant.ImageChanged:
						// 用于更新子项的图像接口
						imagesnotifyer.UpdateView((String) msg.obj);
						listAdapter_soft.notifyDataSetChanged();
						break;
					case MessageConstant.DownloadMsg.CreateFileFail:
						Toast.makeText(CommonSoftwareActivity.this,
								"创建文件失败,请检查SD卡!", Toast.LENGTH_SHORT).show();
				        break;
					}
				} catch (Exception e) {
				}
			}
		};
	}

	// 界面初始化
	private void findViews() {
		btn_back = (Button) findViewById(R.id.btn_commonsoftware_back);
		btn_mng = (Button) findViewById(R.id.btn_commonsoftware_mng);
		historyTab = (WccTabBar) findViewById(R.id.tabbar_commonsoftware);
		listview_soft = (ListView) findViewById(R.id.list_commonsoftware);

		selector = (IndicatorBar) findViewById(R.id.topic_selectors);
		selector.setBackgroundResource(R.color.bg_commonsoft_indicatorbar);
		selector.setDrawableResource(R.drawable.selected1,
				R.drawable.unselected1);
		selector.setSpace(5);
		
		iv_topic_selectors = (WccImageView) findViewById(R.id.iv_topic_selectors);

		myViewFlipper = (WccViewFlipper) findViewById(R.id.topic_viewflispper);
		myViewFlipper.setOnViewFlipperListener(this);
	}

	private void setListeners() {

		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Hiding happens only at creation; setting the static flag later does not show the button
		// again.
		if (!invokeDownloadManager) {
			btn_mng.setVisibility(View.GONE);
		}
		btn_mng.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent downloadIntent = new Intent(
						CommonSoftwareActivity.this,
						DownLoadManageActivity.class);
				downloadIntent
						.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				startActivity(downloadIntent);
			}
		});
		
		listview_soft.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// list_software is the list last handed to the adapter in setContentInfo, so
					// position indexes the row that was tapped. Errors such as a stale position
					// are swallowed.
					SoftWareItemInfo softwareItemInfo = list_software
							.get(position);
					if (softwareItemInfo != null) {
						downloadURL = softwareItemInfo.getWebSite();
						fileName = softwareItemInfo.getName();
						softwareId = softwareItemInfo.getSoftID();

						String description = "";
						description = softwareItemInfo.getDescription() + "\n";

						ShowDownloadAlert(DataConverter.StringFilter(description));
					}
				} catch (Exception e) {
				}
			}
		});

		// 列表滚动事件
		listview_soft.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				try {
					if (first_last != firstVisibleItem) {
						first_last = firstVisibleItem;
						// 释放不可见项的资源
						PullRefreshListView.syncFree(firstVisibleItem,
								visibleItemCount, totalItemCount, listAdapter_soft.getData());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 顶部分类的标签
	 */
	private void showTitleView() {
		historyTab.setBackgroundResource(R.drawable.bg_tab,
				R.drawable.bg_tab, R.drawable.bg_tab);
		// Tags are 1-based strings ("1", "2", ...). Channels with no software get no tab but keep
		// their number, so tag "3" always means Channels.get(2). list_software is left pointing at
		// the last channel's list until a tab is clicked.
		for (int i = 0; i < TabSize; i++) {
			String title = Channels.get(i).getTitle();
			list_software = Channels.get(i).getSoftWares();
			if (list_software.size() > 0) {
				historyTab.addTab(title, 0xFF6E7788,
						"" + (i + 1), new CommonSoftTabClickListener(
								historyTab, "" + (i + 1)));
			}
		}
		historyTab.setFillTabDone();

		// Two or more tabs make the bar visible and no tabs closes the screen. With exactly one
		// tab the bar keeps its layout visibility.
		if (historyTab.getChildCount() > 1) {
			historyTab.setVisibility(View.VISIBLE);

		} else if (historyTab.getChildCount() == 0) {
			Toast.makeText(CommonSoftwareActivity.this,
					R.string.CommonSoftwareNoData, Toast.LENGTH_SHORT)
					.show();
			finish();
		}
	}

	/**
	 * 分类标签点击监听
	 */
	class CommonSoftTabClickListener extends WccTabBar.TabClickListener {
		protected CommonSoftTabClickListener(WccTabBar tabGroup, String Tag) {
			tabGroup.super(Tag);
		}

		// 显示所选分类的内容
		@Override
		public void showContent(String Tag) {
			// For example, Tag "2" gives id 2, which setContentInfo turns into Channels.get(1).
			// Clicking the current tab again neither reloads the list nor sends a second report.
			int id = DataConverter.parseInt(Tag);
			if (TabId != id) {
				TabId = id;
				setContentInfo(TabId);
				WccReportManager.getInstance(CommonSoftwareActivity.this)
						.addReport(CommonSoftwareActivity.this,
								"Show",
								"Software", "" + TabId);
			}
		}
	}

	@Override
	public View getNextView() {

		// The timer fires only once per schedule, so the rotation continues only because every
		// flip cancels and re-arms it here.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		if (timer == null) {
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					try {
						if (handler != null) {
							handler.sendEmptyMessage(MSG_TopicNext);
						}			
					} catch (Exception e) {
					}
				}

			}, timers * 1000);
		}

		// Wraps forward: with 3 pages, page 2 goes to 0. Page p shows Tops[2p] and Tops[2p+1].
		currentTopicPage = currentTopicPage == (totalTopicPage - 1) ? 0
				: currentTopicPage + 1;
		selector.updateViews(currentTopicPage);

		// With 5 topics on page 2, 5 > 5 is false, so the second slot is empty (null).
		if (totalNumber > 2 * currentTopicPage + 1) {
			return creatView(Tops.get(2 * currentTopicPage),
					2 * currentTopicPage,
					Tops.get(2 * currentTopicPage + 1), 2 * currentTopicPage + 1);
		} else {
			return creatView(Tops.get(2 * currentTopicPage),
					2 * currentTopicPage, null, 2 * currentTopicPage + 1);
		}
	}

	@Override
	public View getPreviousView() {

		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		if (timer == null) {
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					try {
						if (handler != null) {
							handler.sendEmptyMessage(MSG_TopicNext);
						}			
					} catch (Exception e) {
					}
				}

			}, timers * 1000);
		}

		// Wraps backward: from page 0 it goes to the last page, totalTopicPage - 1.
		currentTopicPage = currentTopicPage == 0 ? (totalTopicPage - 1)
				: currentTopicPage - 1;
		selector.updateViews(currentTopicPage);

		if (totalNumber > 2 * currentTopicPage + 1) {
			return creatView(Tops.get(2 * currentTopicPage),
					2 * currentTopicPage,
					Tops.get(2 * currentTopicPage + 1), 2 * currentTopicPage + 1);
		} else {
			return creatView(Tops.get(2 * currentTopicPage),
					2 * currentTopicPage, null, 2 * currentTopicPage + 1);
		}
	}

	/**
	 * Builds one carousel page. Each image carries its index in Tops as its tag, which
	 * topicOnClickListener uses to look the topic back up.
	 */
	private View creatView(SoftWareTopic topic_1, int position1,
			SoftWareTopic topic_2, int position2) {

		ScrollView scrollView = (ScrollView) LayoutInflater.from(this).inflate(
				R.layout.common_software_topic_items, null);

		// 设置第一个图片
		WccImageView iv_topic_1 = (WccImageView) scrollView
				.findViewById(R.id.iv_topic_1);
		RelativeLayout relativeLayout_1 = (RelativeLayout) scrollView
				.findViewById(R.id.RelativeLayout_1);
		iv_topic_1.setOnClickListener(topicOnClickListener);

		ViewGroup.LayoutParams lp = relativeLayout_1.getLayoutParams();
		// Each pane is a quarter of the screen width high; for example, 720 px wide gives 180 px.
		lp.height = (screenWidth) / 4;

		// Registered under toString() so that the ImageChanged message sent later by ImageListener
		// can find this view once the bitmap arrives.
		imagesnotifyer.putTag(topic_1.toString(), topic_1, iv_topic_1);
		// LoadBitmap returns null while the image is not yet available. The default image is shown
		// until the listener reports an update.
		Bitmap bitmap = topic_1.LoadBitmap(new ImageListener(topic_1));
		if (bitmap != null) {
			iv_topic_1.setImageBitmap(bitmap);
		} else {
			iv_topic_1.setImageResource(R.drawable.default_bmp);
		}
		iv_topic_1.setTag(Integer.valueOf(position1));

		// 设置第二个图片
		WccImageView iv_topic_2 = (WccImageView) scrollView
				.findViewById(R.id.iv_topic_2);
		RelativeLayout relativeLayout_2 = (RelativeLayout) scrollView
				.findViewById(R.id.RelativeLayout_2);
		ViewGroup.LayoutParams lp1 = relativeLayout_2.getLayoutParams();
		lp1.height = (screenWidth) / 4;

		if (topic_2 != null) {
			iv_topic_2.setOnClickListener(topicOnClickListener);
			imagesnotifyer.putTag(topic_2.toString(), topic_2, iv_topic_2);
			bitmap = topic_2.LoadBitmap(new ImageListener(topic_2));

			if (bitmap != null) {
				iv_topic_2.setImageBitmap(bitmap);
			} else {
				iv_topic_2.setImageResource(R.drawable.default_bmp);
			}
			iv_topic_2.setTag(Integer.valueOf(position2));
		}else{
			iv_topic_2.setImageResource(R.drawable.bg_default_award);
		}
		return scrollView;
	}

	private void setContentInfo(int item) {

		// item is the 1-based tab number. list_software is replaced as well, so item clicks index
		// the same list the adapter shows.
		list_software = Channels.get(item - 1).getSoftWares();
		listAdapter_soft.setData(list_software.toArray());
		listAdapter_soft.notifyDataSetChanged();
		// Always ends with stackFromBottom false; the temporary true is set only when it was false
		// before.
		if (!listview_soft.isStackFromBottom()) {
			listview_soft.setStackFromBottom(true);
		}
		listview_soft.setStackFromBottom(false);
	}

	private void showTopicView() {
		totalNumber = Tops.size();
		// Rounds up: 5 topics give 3 pages, 4 give 2, and 0 gives 0 pages with nothing added.
		totalTopicPage = (totalNumber + 1) / 2;

		for (int i = 0; i < totalTopicPage; i++) {
			SoftWareTopic topic_1 = Tops.get(i * 2);

			if (totalNumber > 2 * i + 1) {
				SoftWareTopic topic_2 = Tops.get(i * 2 + 1);
				myViewFlipper.addView(creatView(topic_1, i * 2, topic_2,
						i * 2 + 1));
			} else {
				myViewFlipper.addView(creatView(topic_1, i * 2, null, i * 2 + 1));
			}
		}
		selector.setSize(totalTopicPage);
		selector.updateViews(currentTopicPage);
		
		// A single page shows the fixed indicator image and gets no timer. Rotation is only armed
		// for two or more pages, the same test onResume uses.
		if(totalTopicPage == 1){
			iv_topic_selectors.setVisibility(View.VISIBLE);
		}else if (totalTopicPage > 1) {
			if (timer == null) {
				timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						try {
							if (handler != null) {
								handler.sendEmptyMessage(MSG_TopicNext);
							}
						} catch (Exception e) {
						}
					}

				}, timers * 1000);
			}
		}		
	}

	/***
	 * 下载 根据是否启用下载管理选择下载方式
	 */
	public void download() {
		// Both paths read the fields set by the last item or topic selection.
		if (invokeDownloadManager) {
			startDownloadManager();
		} else {
			startSoftDownloadDialogActivity();
		}
	}

	/***
	 * 调用下载管理下载
	 */
	private void startDownloadManager() {
		// 调用我查查app下载器下载管理
		Intent downloadIntent = new Intent(CommonSoftwareActivity.this,
				DownLoadManageActivity.class);
		// 激活下载
		downloadIntent.putExtra("jobname", fileName);
		downloadIntent.putExtra("joburl", downloadURL);
		// Unlike the simple download path, the file name here gets no ".apk" suffix and the URL no
		// network parameter.
		downloadIntent.putExtra("rootdir", FileManager.getExDownLoadPath());
		downloadIntent.putExtra("filename", fileName);
		downloadIntent.putExtra("immediate", true);

		downloadIntent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		// The intent is also posted to the download manager's static handler before the activity
		// is started.
		HardWare.sendMessage(
				com.cydalia.download.DownLoadManageActivity.getHandler(),
				MessageConstant.IntentData,
				downloadIntent);

		startActivity(downloadIntent);
	}

	/***
	 * 无下载管理时 启动下载
	 */
	private void startSoftDownloadDialogActivity() {
		// 调用我查查app普通下载器下载
		Intent downloadIntent = new Intent(CommonSoftwareActivity.this,
				SoftDownloadDialogActivity.class);
		// Changes the downloadURL field itself, so the suffix stays in the field until the next
		// selection overwrites it.
		if (HardWare.isWiFi) {
			downloadURL = downloadURL + "&connectnet=wifi";
		} else {			
			downloadURL = downloadURL + "&connectnet=mobile";
		}
		// 激活下载
		downloadIntent.putExtra("joburl", downloadURL);
		downloadIntent.putExtra("jobname", fileName);
		downloadIntent.putExtra("rootdir", FileManager.getExDownLoadPath());
		// The file is named from the software name with ".apk" appended.
		downloadIntent.putExtra("filename", fileName + ".apk");
		downloadIntent.putExtra("immediate", true);
		downloadIntent.putExtra("sfid", softwareId);

		startActivity(downloadIntent);
	}

	/**
	 * 退出前释放资源
	 */

	private void beforeExit() {
		// Uses the same key as the request in onCreate, so only this activity's pending request is
		// cancelled.
		HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireCancel, key);

		if (listAdapter_soft != null) {
			listAdapter_soft.clearData();
			listAdapter_soft.notifyDataSetChanged();
		}

		if (imagesnotifyer != null) {
			imagesnotifyer.Clear();
		}

		WccApplication app = (WccApplication) this.getApplication();
		// Releases the shared SoftWareCenter that the SearchFinished reply delivered.
		app.getDataProvider().freeSoftWareCenter();
	}

	protected void onDestroy() {
		// Dismissed before the window goes away; a dialog still showing after the activity is
		// destroyed leaks its window.
		if(pDialog != null) pDialog.dismiss();
		beforeExit();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops rotation while the screen is hidden; onResume schedules a new timer.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	protected void onResume() {
		super.onResume();
		// Same page test as showTopicView; before any data has arrived totalTopicPage is 0, so no
		// timer starts.
		if (totalTopicPage > 1) {
			if (timer == null) {
				timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						try {
							if (handler != null) {
								handler.sendEmptyMessage(MSG_TopicNext);
							}
						} catch (Exception e) {
						}
					}

				}, timers * 1000);
			}
		}
	}

	View.OnClickListener topicOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the Tops index set in creatView; empty slots have no listener, so the tag
			// is always present here.
			int position = (Integer) v.getTag();
			SoftWareTopic topic = Tops.get(position);

			// A topic with a usable action URL is treated as a single downloadable app. Otherwise
			// it is a collection opened in TopicSoftwareActivity by its position.
			if (Validator.isEffective(topic.getActionUrl())) {
				// 直接下载
				downloadURL = topic.getActionUrl();
				fileName = topic.getTitle();
				softwareId = topic.getSfid();

				String description = "";
				description = DataConverter.StringFilter(topic
						.getDescription())
						+ "\n";
				ShowDownloadAlert(description);

				WccReportManager.getInstance(CommonSoftwareActivity.this)
						.addReport(CommonSoftwareActivity.this,
								"Click.Topic",
								"Software",
								topic.getScid());
			} else {
				if (topic.getSoftWares().size() == 0) {
					Toast.makeText(CommonSoftwareActivity.this,
							"暂时无法获取该专题的相关信息!", Toast.LENGTH_SHORT).show();
				} else {

					WccReportManager.getInstance(CommonSoftwareActivity.this)
							.addReport(CommonSoftwareActivity.this,
									"Click.Topic",
									"Software",
									topic.getScid());

					Intent intent = new Intent(CommonSoftwareActivity.this,
							TopicSoftwareActivity.class);
					intent.putExtra("position", position);
					startActivity(intent);
				}
			}
		}
	};

	/**
	 * Carries the topic so the image update can be routed back to the right view by its toString()
	 * key.
	 */
	class ImageListener implements OnImageUpdateListener {
		ImageAble info;

		ImageListener(ImageAble imageinfo) {
			info = imageinfo;
		}

		@Override
		public void OnImageUpdate() {
			if (info != null) {
				// Posting through the handler moves the view update onto the UI thread, whatever
				// thread the load finished on.
				HardWare.sendMessage(handler,
						MessageConstant.ImageChanged, info.toString());
			}
		}
	}

	/**
	 * 显示alert
	 * 
	 * @param description
	 */
	public void ShowDownloadAlert(String description) {

		// show() comes before setContentView, because showing the dialog installs its default
		// content, which would otherwise replace the custom layout.
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();

		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.download_alert_layout);
		LinearLayout mRealtime_detail_layout = (LinearLayout) window
				.findViewById(R.id.download_alert_layout);
		ViewGroup.LayoutParams layout_params = mRealtime_detail_layout.getLayoutParams();
		// For example, a 720 px wide screen gives a 600 px dialog; the buttons below are a
		// sixteenth of the screen height, so 80 px on a 1280 px screen.
		layout_params.width = screenWidth * 5 / 6;

		TextView tv_softwaredescription = (TextView) window
				.findViewById(R.id.tv_softwareDescription);
		tv_softwaredescription.setText(description);

		Button btn_download = (Button) window.findViewById(R.id.bt_download);
		layout_params = btn_download.getLayoutParams();
		layout_params.height = screenHeight / 16;

		Button btn_cancel = (Button) window.findViewById(R.id.bt_cancel);
		layout_params = btn_cancel.getLayoutParams();
		layout_params.height = screenHeight / 16;

		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		btn_download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The dialog closes whether the download started or the SD card message was posted
				// instead.
				if (HardWare.isSDCardAvailable()) {
					download();
				}else{
					HardWare.sendMessage(handler, 
					          MessageConstant.DownloadMsg.CreateFileFail); // 检查SD卡
				}
				alertDialog.dismiss();
			}
		});
	}
}
