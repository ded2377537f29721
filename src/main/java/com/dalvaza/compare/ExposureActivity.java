/*
 * Shows three paged lists (a topic list and two commodity lists) in one frame, switched by a tab
 * bar, with a dialog for filtering each list by category. Fetches go out through startGetData as
 * an argument map to the application handler, keyed by hashCode + "@" + tab index. When the local
 * handler gets SearchFinished, showExposureContent reads the DataProvider agent stored under that
 * same key and renders the current tab. Each tab keeps its own page number, category choice,
 * loaded flag and category arrays. onDestroy frees the agents under all three keys and cancels
 * their pending requests.
 */
package com.dalvaza.compare;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalvaza.PullRefreshListView;
import com.dalvaza.R;
import com.dalvaza.WccActivity;
import com.dalvaza.WccApplication;
import com.cydalia.datacenter.CommodityInfo;
import com.cydalia.datacenter.CommoditysSheet;
import com.cydalia.datacenter.DataProvider;
import com.cydalia.datacenter.ExposureAgent;
import com.cydalia.datacenter.ImagesNotifyer;
import com.cydalia.datacenter.TopicInfo;
import com.cydalia.datacenter.TopicSheetAgent;
import com.cydalia.datacenter.TopicSheetInfo;
import com.cydalia.datacenter.WccReportManager;
import com.cydalia.util.DataConverter;
import com.cydalia.util.HardWare;
import com.cydalia.util.MessageConstant;
import com.cydalia.util.WccListAdapter;
import com.cydalia.util.WccMapCache;
import com.cydalia.util.WccTabBar;
import com.cydalia.util.WccViewHolder;

public class ExposureActivity extends WccActivity {

	/**
	 * The tab indices are used as the key suffix in requests and as tab tags, which showContent
	 * parses back. onDestroy and the topic item click hardcode 0, 1 and 2, so these values must
	 * stay in step with them.
	 */
	public static final int BLACK_INDEX = 0;
	public static final int RED_INDEX = 1;
	public static final int TOPIC_INDEX = 2;

	private String TAG = "ExposureActivity";
	private FrameLayout content;
	private Button back;
	private Button sift;
	private TextView title;
	private TextView exposure_info;
	/**
	 * Each loaded flag is false until startGetData first runs for its tab. While it is false,
	 * showExposureContent starts a fetch instead of reading the agent, which would not have been
	 * filled yet.
	 */
	private boolean loadExposure_topic;
	private boolean loadExposure_black;
	private boolean loadExposure_red;

	private PullRefreshListView exposureView_topic;
	private PullRefreshListView exposureView_black;
	private PullRefreshListView exposureView_red;
	private WccListAdapter exposureAdapter_topic;
	private WccListAdapter exposureAdapter_black;
	private WccListAdapter exposureAdapter_red;
	/**
	 * Page numbers start at 1 and are reset to 1 when the category changes. They advance to
	 * getNextRemotePageNum only when addData accepts a page. Page 1 also decides whether the
	 * progress dialog shows and whether an agent error hides the whole list.
	 */
	private int exposurePageNum_topic;
	private int exposurePageNum_black;
	private int exposurePageNum_red;

	/**
	 * These hold the last first-visible row seen by each list's onScroll, so asyncFree runs only
	 * when that row actually changes.
	 */
	private int topic_last;
	private int black_last;
	private int red_last;

	/**
	 * Category ids start as "0" until a choice is made in the sift dialog. The CurClassPos fields
	 * index into the parallel classNames and classIds arrays and default to position 0.
	 */
	private String classId_topic;
	private String classId_black;
	private String classId_red;
	private int CurClassPos_topic;
	private int CurClassPos_black;
	private int CurClassPos_red;

	/**
	 * Each array is copied once, from the first non-empty sheet its tab shows. While an array is
	 * null, the sift button stays hidden for that tab.
	 */
	private String[] classIds_topic;
	private String[] classIds_black;
	private String[] classIds_red;

	private String[] classNames_topic;
	private String[] classNames_black;
	private String[] classNames_red;

	private ProgressDialog pd;
	private Handler handler;
	/**
	 * The hash is captured once so that every request key, cancel and agent lookup made by this
	 * activity uses the same prefix.
	 */
	private int hashCode;
	private ImagesNotifyer imagesnotifyer;
	private WccTabBar exposureTab;
	private String msg_topic;
	private String msg_black;
	private String msg_red;

	/**
	 * Its initial value equals BLACK_INDEX, so a showContent call with the black tag is ignored
	 * until some other tab has been shown.
	 */
	private int exposure_which_btn_pressed = 0;// 用于纪录哪一种展示方式被选中（黑、红、热点）

	/**
	 * The same cache goes into every request as "ResultCache" and is freed in onDestroy.
	 */
	WccMapCache resultCache = new WccMapCache();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.exposure);

		hashCode = this.hashCode();

		classId_topic = String.valueOf(0);
		classId_black = String.valueOf(0);
		classId_red = String.valueOf(0);

		imagesnotifyer = new ImagesNotifyer();

		loadExposure_topic = false;
		loadExposure_red = false;
		loadExposure_black = false;

		topic_last = 0;
		black_last = 0;
		red_last = 0;
		exposurePageNum_topic = 1;
		exposurePageNum_black = 1;
		exposurePageNum_red = 1;

		content = (FrameLayout) findViewById(R.id.firstContent);
		back = (Button) this.findViewById(R.id.exposure_back);
		sift = (Button) this.findViewById(R.id.exposure_sift);
		title = (TextView) this.findViewById(R.id.exposure_titlename);
		exposure_info = (TextView) findViewById(R.id.exposure_info);

		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ExposureActivity.this.finish();
			}
		});
		sift.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The dialog offered depends on the current tab. Picking the already selected row
				// only dismisses the dialog. A new row stores the matching id, restarts paging at
				// 1, fetches, and then reports the choice.
				if (exposure_which_btn_pressed == TOPIC_INDEX) {// 热点
					new AlertDialog.Builder(ExposureActivity.this)
							.setTitle("影响范围选择")
							.setSingleChoiceItems(classNames_topic,
									CurClassPos_topic,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int position) {
											if (CurClassPos_topic != position) {
								                CurClassPos_topic = position;
												// This assumes classIds_topic lines up index for
												// index with classNames_topic, because the position
												// comes from the names list.
												classId_topic = classIds_topic[CurClassPos_topic];
												exposurePageNum_topic = 1;
												startGetData();
												WccReportManager.getInstance(ExposureActivity.this).addReport(ExposureActivity.this, "Sort.City", "Exposure", classId_topic);
											}
											dialog.dismiss();
										}
									}).create().show();
				} else if (exposure_which_btn_pressed == BLACK_INDEX) {// 黑榜
					new AlertDialog.Builder(ExposureActivity.this)
							.setTitle("曝光分类选择")
							.setSingleChoiceItems(classNames_black,
									CurClassPos_black,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int position) {

											if (CurClassPos_black != position) {
								                CurClassPos_black = position;
												classId_black = classIds_black[CurClassPos_black];
												exposurePageNum_black = 1;
												startGetData();
												// The report label drops everything from the first "
												// (" onward. For example, "Shoes (12)" is reported
												// as "Shoes", and a name without " (" is sent
												// unchanged.
												String _reportMsg = classNames_black[CurClassPos_black];
												if (_reportMsg.contains(" (")) {
													int end = _reportMsg.indexOf(" (");
													_reportMsg = _reportMsg.substring(0, end);
												}
												WccReportManager.getInstance(ExposureActivity.this).addReport(ExposureActivity.this, "Sort.Classify", "Exposure", _reportMsg);
											}
											dialog.dismiss();
										}
									}).create().show();
				} else if (exposure_which_btn_pressed == RED_INDEX) {// 红榜
					new AlertDialog.Builder(ExposureActivity.this)
							.setTitle("曝光分类选择")
							.setSingleChoiceItems(classNames_red,
									CurClassPos_red,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int position) {

											if (CurClassPos_red != position) {
								                CurClassPos_red = position;
												classId_red = classIds_red[CurClassPos_red];
												exposurePageNum_red = 1;
												startGetData();
												String _reportMsg = classNames_red[CurClassPos_red];
												if (_reportMsg.contains(" (")) {
													int end = _reportMsg.indexOf(" (");
													_reportMsg = _reportMsg.substring(0, end);
												}
												WccReportManager.getInstance(ExposureActivity.this).addReport(ExposureActivity.this, "Sort.Classify", "Exposure", _reportMsg);
											}
											dialog.dismiss();
										}
									}).create().show();
				}
			}
		});

		pd = new ProgressDialog(this);
		pd.setMessage("正在获取信息...请稍候！");
		pd.setCancelable(true);
		pd.setCanceledOnTouchOutside(false);
		// Cancelling sends RequireCancel for the current tab's key. It then re-renders from
		// whatever the agent already holds, which shows the retry view if nothing arrived.
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				HardWare.sendMessage(WccApplication.getHandler(),
						MessageConstant.RequireCancel, hashCode + "@"
								+ exposure_which_btn_pressed);

				showExposureContent(exposure_which_btn_pressed);
			}
		});

		handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				try {
					// Results render whichever tab is current when the message arrives. The
					// image-change message passes its String payload to imagesnotifyer.
					switch (msg.what) {
					case MessageConstant.SearchFinished:
						showExposureContent(exposure_which_btn_pressed);
						break;
					case MessageConstant.ImageChanged:
						imagesnotifyer.UpdateView((String) msg.obj);
						break;
					case MessageConstant.SHOW_DIALOG:
						// The dialog shows only while the current tab is fetching its first page,
						// so loading more rows from the list footer does not block the screen.
						if ((pd != null)
								&& (((exposure_which_btn_pressed == TOPIC_INDEX) && (exposurePageNum_topic == 1))
										|| ((exposure_which_btn_pressed == RED_INDEX) && (exposurePageNum_red == 1)) 
										|| ((exposure_which_btn_pressed == BLACK_INDEX) && (exposurePageNum_black == 1)))) {
							pd.show();
						}
						break;
					case MessageConstant.CLOSE_DIALOG:
						if (pd != null) {
							pd.dismiss();
						}
						break;
					default:
						break;
					}
					super.handleMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		exposureTab = (WccTabBar) findViewById(R.id.exposure_tabbar);
		// The tag is the index as a string. ExposureTabClickListener.showContent turns it back
		// into an int with DataConverter.parseInt.
		exposureTab.addTab("热点", -1, String.valueOf(TOPIC_INDEX),
				new ExposureTabClickListener(exposureTab, String.valueOf(TOPIC_INDEX)));// 热点
		exposureTab.addTab("黑榜", -1, String.valueOf(BLACK_INDEX),
				new ExposureTabClickListener(exposureTab, String.valueOf(BLACK_INDEX)));// 黑榜
		exposureTab.addTab("红榜", -1, String.valueOf(RED_INDEX),
				new ExposureTabClickListener(exposureTab, String.valueOf(RED_INDEX)));// 红榜
		exposureTab.setFillTabDone();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * TabClickListener is an inner class of WccTabBar. The constructor therefore binds it to the
	 * given tab bar with the qualified super call.
	 */
	class ExposureTabClickListener extends WccTabBar.TabClickListener {

		protected ExposureTabClickListener(WccTabBar wccTabBar, String TAG) {
			wccTabBar.super(TAG);
		}

		@Override
		public void showContent(String Tag) {
			int i = DataConverter.parseInt(Tag);
			// Selecting the tab that is already current does nothing, which avoids rebuilding the
			// frame twice.
			if (exposure_which_btn_pressed != i) {
				exposure_which_btn_pressed = i;
				showExposureContent(exposure_which_btn_pressed);
			}
		}
	}

	/**
	 * The MapKey ties the result to the agent that showExposureContent later looks up under the
	 * same key. The two commodity tabs send the same DataType and differ only by Type "0" or "1".
	 * The topic tab sends another DataType and no Type. The loaded flag is set before sending, so
	 * the next render reads the agent.
	 */
	private void startGetData() {
		WccMapCache mapArgs = new WccMapCache();
		mapArgs.put("MapKey", hashCode + "@" + exposure_which_btn_pressed);
		mapArgs.put("Callback", handler);
		mapArgs.put("ResultCache", resultCache);

		if (exposure_which_btn_pressed == BLACK_INDEX) {
			loadExposure_black = true;
			mapArgs.put("DataType", 52);
			mapArgs.put("PageNum", String.valueOf(exposurePageNum_black));
			mapArgs.put("ClassId", classId_black);
			mapArgs.put("Type", String.valueOf(0));
		} else if (exposure_which_btn_pressed == RED_INDEX) {
			loadExposure_red = true;
			mapArgs.put("DataType", 52);
			mapArgs.put("PageNum", String.valueOf(exposurePageNum_red));
			mapArgs.put("ClassId", classId_red);
			mapArgs.put("Type", String.valueOf(1));
		} else if (exposure_which_btn_pressed == TOPIC_INDEX) {
			loadExposure_topic = true;
			mapArgs.put("DataType", 42);
			mapArgs.put("PageNum", String.valueOf(exposurePageNum_topic));
			mapArgs.put("ClassId", classId_topic);
		}
		HardWare.sendMessage(WccApplication.getHandler(),
				MessageConstant.RequireData, mapArgs);
	}

	/**
	 * The message is hidden for null, an empty string or the literal text "null". Otherwise it is
	 * red-tinted except on the red tab, which uses blue.
	 */
	private void showExposureMsg(String msg) {
		if (msg == null || msg.equals("") || msg.equals("null")) {
			exposure_info.setVisibility(View.GONE);
		} else {
			if (exposure_which_btn_pressed == RED_INDEX)
				exposure_info.setTextColor(getResources().getColor(
						R.color.wcc_blue));
			else
				exposure_info.setTextColor(getResources().getColor(
						R.color.wcc_red));
			exposure_info.setVisibility(View.VISIBLE);
			exposure_info.setText(msg);
			exposure_info.requestFocus();
		}
	}

	/**
	 * This method only ever makes sift visible, never hides it. showExposureContent hides sift
	 * first, so a tab whose categories are unknown ends up without the button.
	 */
	private void showTitle(int flag) {
		if (flag == BLACK_INDEX) {
			if (classNames_black != null) {
				sift.setVisibility(View.VISIBLE);
			}
			title.setText("黑榜");
		} else if (flag == RED_INDEX) {
			if (classNames_red != null) {
				sift.setVisibility(View.VISIBLE);
			}
			title.setText("红榜");
		} else if (flag == TOPIC_INDEX) {
			if (classNames_topic != null) {
				sift.setVisibility(View.VISIBLE);
			}
			title.setText("热点");
		}
	}

	/**
	 * Each list and adapter is built once, so repeated calls from showExposureContent return
	 * without change. The page sizes passed at construction, 10 and 30, are later replaced by
	 * setPageSize from each sheet.
	 */
	private void initListViews() {
		if (exposureView_topic == null) {
			exposureView_topic = new PullRefreshListView(this,
					10, false, true);
			exposureView_topic.setFootMode(PullRefreshListView.FootViewMode.ClickAble);
			if (exposureAdapter_topic == null) {
				exposureAdapter_topic = new WccListAdapter(LayoutInflater
						.from(getApplicationContext()), handler,
						imagesnotifyer, WccViewHolder.HolderType.Topic,
						true, this);
			}
			exposureView_topic.setAdapter(exposureAdapter_topic);
			exposureView_topic
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Row 0 is not a data row, so data item n sits at list position n + 1.
							// The adapter is therefore read at position - 1.
							if (position != 0) {
								Intent intent = new Intent(
										ExposureActivity.this,
										ExposureTopicDetailActivity.class);
								intent.putExtra("topicindex", position - 1);
								// The key matches the one the topic agent is stored under
								// (TOPIC_INDEX is 2), and topicindex is the adapter index of the
								// tapped row.
								intent.putExtra("topickey", hashCode + "@" + 2);
								startActivity(intent);
								TopicInfo topicinfo = (TopicInfo) exposureAdapter_topic.getItem(position - 1);
								WccReportManager.getInstance(getApplicationContext()).addReport(getApplicationContext(), "Click.Expo", "ExposureTopic", topicinfo.getTopicId());
							}
						}
					});
			exposureView_topic
					.setOnRefreshListener(new PullRefreshListView.OnRefreshListener() {
						public void onRefresh() {
						}

						public void onGetPageData() {
						}

						// A footer click fetches exposurePageNum_topic, which already holds the
						// next remote page from the previous render.
						public void onMore() {
							startGetData();
						}

						public void onScroll(int firstVisibleItem,
								int visibleItemCount, int totalItemCount) {
							try {
								// asyncFree gets the visible window, the total count less two, and
								// the adapter's data. It runs only when the first visible row has
								// moved.
								if (topic_last != firstVisibleItem) {
									topic_last = firstVisibleItem;
									exposureView_topic
											.asyncFree(firstVisibleItem,
													visibleItemCount,
													totalItemCount - 2,
													exposureAdapter_topic
															.getData());
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					});
		}
		if (exposureView_black == null) {
			exposureView_black = new PullRefreshListView(this,
					30, false, true);
			exposureView_black.setFootMode(PullRefreshListView.FootViewMode.ClickAble);
			if (exposureAdapter_black == null) {
				exposureAdapter_black = new WccListAdapter(LayoutInflater
						.from(getApplicationContext()), handler,
						imagesnotifyer, WccViewHolder.HolderType.BlackExposure, true,
						this);
			}
			exposureView_black.setAdapter(exposureAdapter_black);
			exposureView_black
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							if (position != 0) {
								CommodityInfo commodityinfo = (CommodityInfo) exposureAdapter_black.getItem(position - 1);
								Intent intent = new Intent(
										ExposureActivity.this,
										ExposureDetailInfoActivity.class);
								intent.putExtra("exposureid", commodityinfo
										.getInspectID());
								intent.putExtra("exposure_data", commodityinfo);
								// The black and red click handlers differ only in their adapter
								// and in isPassed, which is false here and true for the red list.
								intent.putExtra("isPassed", false);
								startActivity(intent);
								WccReportManager
										.getInstance(getApplicationContext())
										.addReport(getApplicationContext(),
												"Click.Expo", "Exposure",
												commodityinfo.getInspectID());
							}
						}
					});
			exposureView_black
					.setOnRefreshListener(new PullRefreshListView.OnRefreshListener() {
						public void onRefresh() {
						}

						public void onGetPageData() {
						}

						// The current tab decides what startGetData fetches, so this relies on the
						// black list being the one on screen.
						public void onMore() {
							startGetData();
						}

						public void onScroll(int firstVisibleItem,
								int visibleItemCount, int totalItemCount) {
							try {
								if (black_last != firstVisibleItem) {
									black_last = firstVisibleItem;
									exposureView_black.asyncFree(
											firstVisibleItem, visibleItemCount,
											totalItemCount - 2,
											exposureAdapter_black.getData());
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					});
		}
		if (exposureView_red == null) {
			exposureView_red = new PullRefreshListView(this,
					30, false, true);
			exposureView_red.setFootMode(PullRefreshListView.FootViewMode.ClickAble);
			if (exposureAdapter_red == null) {
				exposureAdapter_red = new WccListAdapter(LayoutInflater
						.from(getApplicationContext()), handler,
						imagesnotifyer, WccViewHolder.HolderType.RedExposure, true,
						this);
			}
			exposureView_red.setAdapter(exposureAdapter_red);
			exposureView_red
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							if (position != 0) {
								CommodityInfo comparecommodityinfo = (CommodityInfo) exposureAdapter_red.getItem(position - 1);
								Intent intent = new Intent(
										ExposureActivity.this,
										ExposureDetailInfoActivity.class);
								intent.putExtra("exposureid",
										comparecommodityinfo.getInspectID());
								intent.putExtra("exposure_data",
										comparecommodityinfo);
								// For the red list isPassed is true; everything else matches the
								// black handler.
								intent.putExtra("isPassed", true);
								startActivity(intent);
								WccReportManager
										.getInstance(getApplicationContext())
										.addReport(getApplicationContext(),
												"Click.Expo", "Exposure",
												comparecommodityinfo
														.getInspectID());
							}
						}
					});
			exposureView_red
					.setOnRefreshListener(new PullRefreshListView.OnRefreshListener() {
						public void onRefresh() {
						}

						public void onGetPageData() {
						}

						public void onMore() {
							startGetData();
						}

						public void onScroll(int firstVisibleItem,
								int visibleItemCount, int totalItemCount) {
							try {
								if (red_last != firstVisibleItem) {
									red_last = firstVisibleItem;
									exposureView_red.asyncFree(
											firstVisibleItem, visibleItemCount,
											totalItemCount - 2,
											exposureAdapter_red.getData());
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					});
		}
	}

	/**
	 * A failure in getting or releasing the agent is ignored, so freeAgent still runs for the key.
	 */
	private void free(String classKey) {
		try {
			((WccApplication) getApplication()).getDataProvider().getExposureAgent(classKey).ReleaseData();
		} catch (Exception e) {
		}
		((WccApplication) getApplication()).getDataProvider().freeAgent(classKey);
	}
	
	/**
	 * This mirrors free but releases a TopicSheetAgent, because the topic key holds that type of
	 * agent.
	 */
	private void freeTopic(String classKey) {
		try {
			((WccApplication) getApplication()).getDataProvider().getTopicSheetAgent(classKey).ReleaseData();
		} catch (Exception e) {
		}
		((WccApplication) getApplication()).getDataProvider().freeAgent(classKey);
	}
	
	/**
	 * Each render hides sift, resets the title, clears image tracking and empties the frame. It
	 * then puts a fail view with a retry button in first. A tab that has never loaded only starts
	 * its fetch here, and the handler calls back on SearchFinished. A loaded tab reads its agent's
	 * current sheet.
	 */
	private void showExposureContent(int flag) {
		sift.setVisibility(View.GONE);
		showTitle(flag);
		initListViews();
		if (imagesnotifyer != null) {
			imagesnotifyer.Clear();
		}
		// Removing all views also detaches the list added by the previous render, which is why the
		// list is added again below.
		content.removeAllViews();

		content.addView(makeFailView(true, new View.OnClickListener() {
			public void onClick(View v) {
				startGetData();
			}
		}));

		showExposureMsg("");

		if (flag == TOPIC_INDEX) {
			if (!loadExposure_topic) {
				startGetData();
			} else {
				String key = hashCode + "@" + TOPIC_INDEX;
				TopicSheetAgent topicsheetAgent = DataProvider.getInstance(this)
						.getTopicSheetAgent(key);
				TopicSheetInfo topicSheetInfo = topicsheetAgent.getCurData();
				// The list is hidden when the sheet is null or empty, or when the first page came
				// back with an error. For example, an error on page 2 keeps the rows already shown
				// and only reaches onComplete(true).
				if ((topicSheetInfo == null) || (topicSheetInfo.size() == 0)
						|| ((exposurePageNum_topic == 1) && (topicsheetAgent.hasError()))) {
					if (exposureView_topic != null) {
						exposureView_topic.setVisibility(View.GONE);
					}
					showFailView(topicsheetAgent.hasError());
				} else {
					hideFailView();
					if (exposureView_topic != null) {
						exposureView_topic.setVisibility(View.VISIBLE);
					}
					exposureAdapter_topic.setIsShowImage(DataProvider.getInstance(this).checkShowImage());
					content.addView(exposureView_topic);
					msg_topic = topicSheetInfo.getStatement();
					showExposureMsg(msg_topic);
					// This runs again because sift was hidden at the start of the render. If the
					// categories were already known, it shows the button again.
					showTitle(exposure_which_btn_pressed);
					if (classNames_topic == null) {
						classNames_topic = topicSheetInfo.getCategorysName();
						classIds_topic = topicSheetInfo.getCategorysId();
						if (classNames_topic != null) {
							sift.setVisibility(View.VISIBLE);
						}
					}
					exposureView_topic.setPageSize(topicSheetInfo.getPageSize());
					// The page number advances only when addData returns true. For example, page 1
					// accepted with a next remote page of 2 sets the field to 2, and the next
					// footer click requests page 2.
					if (exposureView_topic.addData(topicSheetInfo,
							exposurePageNum_topic,
							topicSheetInfo.getPageSize())) {
						exposurePageNum_topic = topicSheetInfo.getNextRemotePageNum();
					}
					exposureView_topic.onComplete(topicsheetAgent.hasError());
				}
			}
		} else if (flag == BLACK_INDEX) {
			if (!loadExposure_black) {
				startGetData();
			} else {
				String key = hashCode + "@" + BLACK_INDEX;
				ExposureAgent exposureAgent = DataProvider.getInstance(this)
						.getExposureAgent(key);
				CommoditysSheet exposureDataSheet = exposureAgent.getCurData();
				// The black branch follows the same rules as the topic branch, but it reads an
				// ExposureAgent and takes the text from getMessage.
				if ((exposureDataSheet == null) || (exposureDataSheet.size() == 0)
						|| ((exposurePageNum_black == 1) && (exposureAgent.hasError()))) {
					if (exposureView_black != null) {
						exposureView_black.setVisibility(View.GONE);
					}
					showFailView(exposureAgent.hasError());
				} else {
					hideFailView();
					if (exposureView_black != null) {
						exposureView_black.setVisibility(View.VISIBLE);
					}
					exposureAdapter_black.setIsShowImage(DataProvider.getInstance(this).checkShowImage());
					content.addView(exposureView_black);
					msg_black = exposureDataSheet.getMessage();
					showExposureMsg(msg_black);
					showTitle(exposure_which_btn_pressed);
					if (classNames_black == null) {
						classNames_black = exposureDataSheet.getCategorysName();
						classIds_black = exposureDataSheet.getCategorysId();
						if (classNames_black != null) {
							sift.setVisibility(View.VISIBLE);
						}
					}
					exposureView_black.setPageSize(exposureDataSheet.getPageSize());
					if (exposureView_black.addData(exposureDataSheet,
							exposurePageNum_black, exposureDataSheet.getPageSize())) {
						exposurePageNum_black = exposureDataSheet.getNextRemotePageNum();
					}
					exposureView_black.onComplete(exposureAgent.hasError());
				}
			}
		} else if (flag == RED_INDEX) {
			if (!loadExposure_red) {
				startGetData();
			} else {
				String key = hashCode + "@" + RED_INDEX;
				ExposureAgent exposureAgent = DataProvider.getInstance(this)
						.getExposureAgent(key);
				CommoditysSheet exposureDataSheet = exposureAgent.getCurData();
				// The red branch repeats the black branch with its own key, page number, list and
				// category arrays.
				if ((exposureDataSheet == null) || (exposureDataSheet.size() == 0)
						|| ((exposurePageNum_red == 1) && (exposureAgent.hasError()))) {
					if (exposureView_red != null) {
						exposureView_red.setVisibility(View.GONE);
					}
					showFailView(exposureAgent.hasError());
				} else {
					hideFailView();
					if (exposureView_red != null) {
						exposureView_red.setVisibility(View.VISIBLE);
					}
					exposureAdapter_red.setIsShowImage(DataProvider.getInstance(this).checkShowImage());
					content.addView(exposureView_red);
					msg_red = exposureDataSheet.getMessage();
					showExposureMsg(msg_red);
					showTitle(exposure_which_btn_pressed);
					if (classNames_red == null) {
						classNames_red = exposureDataSheet.getCategorysName();
						classIds_red = exposureDataSheet.getCategorysId();
						if (classNames_red != null) {
							sift.setVisibility(View.VISIBLE);
						}
					}
					exposureView_red.setPageSize(exposureDataSheet.getPageSize());
					if (exposureView_red.addData(exposureDataSheet,
							exposurePageNum_red, exposureDataSheet.getPageSize())) {
						exposurePageNum_red = exposureDataSheet.getNextRemotePageNum();
					}
					exposureView_red.onComplete(exposureAgent.hasError());
				}
			}
		}
	}

	/**
	 * Cleanup runs in this order: free the result cache, dismiss the dialog, drop the lists and
	 * adapters, release the three agents, then cancel any pending requests. The keys use the
	 * literal indices 0, 1 and 2, matching BLACK_INDEX, RED_INDEX and TOPIC_INDEX.
	 */
	@Override
	protected void onDestroy() {
		if (resultCache != null) {
			resultCache.freeAll();
		}

		if (pd != null) {
			pd.dismiss();
			pd = null;
		}
		exposureView_topic = null;
		exposureView_black = null;
		exposureView_red = null;
		exposureAdapter_topic = null;
		exposureAdapter_black = null;
		exposureAdapter_red = null;
		try {
			if (imagesnotifyer != null) {
				imagesnotifyer.Clear();
			}
			free(hashCode + "@" + 0);
			free(hashCode + "@" + 1);
			// The topic key holds a TopicSheetAgent, so it goes through freeTopic rather than
			// free.
			freeTopic(hashCode + "@" + 2);
		} catch (Exception e) {
			e.printStackTrace();
		}
		HardWare.sendMessage(WccApplication.getHandler(),
				MessageConstant.RequireCancel, hashCode + "@" + 0);
		HardWare.sendMessage(WccApplication.getHandler(),
				MessageConstant.RequireCancel, hashCode + "@" + 1);
		HardWare.sendMessage(WccApplication.getHandler(),
				MessageConstant.RequireCancel, hashCode + "@" + 2);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK with data is handled. It scrolls the topic list to "SelectedPosition",
		// defaulting to 0, whichever tab is current.
		switch (resultCode) {
		case Activity.RESULT_OK:
			if (data != null)
				exposureView_topic.setSelection(data.getIntExtra(
						"SelectedPosition", 0));
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
