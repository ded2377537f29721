/*
 * Runs a four-tab comparison screen (scan feed, antifake ranking, price curve, scan ranking) in
 * which every tab shares one FrameLayout and has its own data type code. A tab click sets
 * cur_dataType and calls showContentView. That either sends a request through startGetData or
 * renders data already cached in the Datasource or DataProvider. Requests go to the application
 * handler tagged "key@type", and results come back to this activity's handler as SearchFinished.
 * showResult drops any result whose type is no longer current, then clears that tab's load flag
 * and renders it again. onDestroy cancels all four request tags, unregisters the handler and calls
 * free.
 */
package com.dalvaza.compare;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalvaza.BaseActivity;
import com.dalvaza.PullRefreshListView;
import com.dalvaza.R;
import com.dalvaza.WccApplication;
import com.cydalia.datacenter.AdvertisementManager;
import com.cydalia.datacenter.AntifakeItem;
import com.cydalia.datacenter.AntifakeSheet;
import com.cydalia.datacenter.AntifakeSheetAgent;
import com.cydalia.datacenter.CommodityInfo;
import com.cydalia.datacenter.DataProvider;
import com.cydalia.datacenter.Datasource;
import com.cydalia.datacenter.ImagesNotifyer;
import com.cydalia.datacenter.RanksInfo;
import com.cydalia.datacenter.ScansInfo;
import com.cydalia.datacenter.TrendItemInfo;
import com.cydalia.datacenter.TrendsInfo;
import com.cydalia.datacenter.WccConfigure;
import com.cydalia.datacenter.WccReportManager;
import com.cydalia.util.DataConverter;
import com.cydalia.util.HardWare;
import com.cydalia.util.MessageConstant;
import com.cydalia.util.WccBannerBar;
import com.cydalia.util.WccImageView;
import com.cydalia.util.WccListAdapter;
import com.cydalia.util.WccMapCache;
import com.cydalia.util.WccTabBar;
import com.cydalia.util.WccViewHolder;

import java.util.List;

public class CompareActivity extends BaseActivity {

	private String TAG = "CompareActivity";

	/**
	 * Data type codes serve three roles: tab tags (as strings), the suffix of request keys, and
	 * the switch values in showResult and the cancel listener.
	 */
	public static final int ScanData = 0;

	public static final int RankData = 1;

	public static final int TrendData = 2;

	public static final int AntifakeData = 13;
	

	private WccTabBar compareTab;

	private FrameLayout content;

	private Datasource datasource;

	private TextView title;

	private Button back;

	/**
	 * Holds the type of the tab now shown; it starts at -1, so the first tab click is never
	 * treated as a repeat.
	 */
	private int cur_dataType;

	/**
	 * Per-instance prefix for request keys; if hashCode() returned 12345, rank requests would use
	 * "12345@1" and antifake data "12345@13".
	 */
	private String key;

	private ImagesNotifyer imagesnotifyer;

	/**
	 * The needLoad flags start true and are cleared only in showResult, so each tab fetches until
	 * its first result arrives and renders from cache after that. Only needLoadLook is set back to
	 * true, on every tab switch.
	 */
	private boolean needLoadLook = true;

	private boolean needLoadAntifake = true;

	private boolean needLoadCurve = true;

	private boolean needLoadRank = true;

	private ProgressDialog pd;


	private PullRefreshListView lookView;

	private WccListAdapter lookAdapter;


	private PullRefreshListView antifakeView;

	private WccListAdapter antifakeAdapter;

	/**
	 * Sent as the "PageNum" string with antifake requests; nothing in this class moves it past 1.
	 */
	private int comparePageNum_antifake = 1;


	private RelativeLayout curveView;

	private Spinner btn_select_goods;

	private WccImageView img_curve_bg;

	private Paint curvePaint;

	private Bitmap curveBmp;

	/**
	 * Bitmap size for the price curve, cached after the first nonzero value; a width of 0 means
	 * the image view was not yet laid out.
	 */
	private int curve_bg_width;

	private int curve_bg_height;

	private ArrayAdapter<CharSequence> curveAdapter;

	/**
	 * Trend items backing the spinner; the position of a spinner entry is the index into this
	 * list.
	 */
	private List<TrendItemInfo> curveDataList;


	private PullRefreshListView rankView;

	private WccListAdapter rankAdapter;

	/**
	 * Sent as "isLoadLocal" with rank or scan requests. It becomes true once cached data has been
	 * rendered and goes back to false on a tab switch (scan) or a pull refresh (scan).
	 */
	private boolean loadRankLocalFlag = false;

	private boolean loadLookLocalFlag = false;

	/**
	 * Re-read from DataProvider in onResume and pushed into each adapter whenever its tab is
	 * shown.
	 */
	private boolean showImage = true;

	/**
	 * Makes free run its cleanup only once per resume cycle; onResume clears it.
	 */
	private boolean freed = false;

	/**
	 * First visible row last seen by each list's onScroll, so asyncFree runs only when the top row
	 * changes.
	 */
	private int look_last = 0;

	private int antifake_last = 0;

	private int rank_last = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.compare);
		// The key has to be set before any tab click, because startGetData and the cancel listener
		// both build request tags from it.
		key = "" + hashCode();
		imagesnotifyer = new ImagesNotifyer();
		datasource = new Datasource((WccApplication) getApplication());

		loadRankLocalFlag = false;
		loadLookLocalFlag = false;

		title = (TextView) findViewById(R.id.compare_title);

		back = (Button) findViewById(R.id.compare_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		pd = new ProgressDialog(this);
		pd.setMessage("正在获取信息...请稍候！");
		// The dialog can be dismissed by the back button but not by touching outside it;
		// cancelling sends the request cancel below.
		pd.setCancelable(true);
		pd.setCanceledOnTouchOutside(false);
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancel the pending request and offer a retry view when nothing was loaded
				switch (cur_dataType) {
                case ScanData:
                    HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireCancel, key + "@" + ScanData);
                    if(lookAdapter!=null&&lookAdapter.getCount()==0)
                    {
                        content.removeAllViews();
                        content.addView(makeFailView(true,new View.OnClickListener(){
                            public void onClick(View v) {
                                startGetData();
                            }            
                        }));
                        showFailView(true);
                    }
                    break;
                case RankData:
                    HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireCancel, key + "@"
                            + RankData);
                    if(rankAdapter!=null&&rankAdapter.getCount()==0)
                    {
                        content.removeAllViews();
                        content.addView(makeFailView(true,new View.OnClickListener(){
                            public void onClick(View v) {
                                startGetData();
                            }            
                        }));
                        showFailView(true);
                    }
                    break;
                case TrendData:
                    HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireCancel, key + "@"
                            + TrendData);
                    // The trend tab's adapter is created only after trend data has arrived, so a
                    // null adapter counts as "nothing loaded" here, while the other tabs require
                    // an existing empty adapter.
                    if(curveAdapter==null||curveAdapter.getCount()==0)
                    {
                        content.removeAllViews();
                        content.addView(makeFailView(true,new View.OnClickListener(){
                            public void onClick(View v) {
                                startGetData();
                            }            
                        }));
                        showFailView(true);
                    }
                    break;
                case AntifakeData:
                    HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireCancel, key + "@"
                            + (AntifakeData));
                    if(antifakeAdapter!=null&&antifakeAdapter.getCount()==0)
                    {
                        content.removeAllViews();
                        content.addView(makeFailView(true,new View.OnClickListener(){
                            public void onClick(View v) {
                                startGetData();
                            }            
                        }));
                        showFailView(true);
                    }
                    break;
                }
			}
		});

		// Every exception raised while handling a message is caught and printed, so a bad message
		// leaves the screen running.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				try {
					switch (msg.what) {
					// arg1 carries the data type and obj carries the data; showResult checks the
					// type against the current tab.
					case MessageConstant.SearchFinished:
						showResult(msg.arg1, msg.obj);
						break;
					case MessageConstant.SHOW_DIALOG:
						if (pd != null) {
                            pd.show();
                        }
						break;
					case MessageConstant.CLOSE_DIALOG:
						if ((pd != null)&&(pd.isShowing())) {
                            pd.dismiss();
                        }
						break;
					case MessageConstant.ImageChanged:
						imagesnotifyer.UpdateView((String) msg.obj);
						break;
					// Posted by startGetNextData to render the cached scan or rank data again.
					case MessageConstant.FirstMsg.GotLookData:
						showLookContent();
						break;
					case MessageConstant.FirstMsg.GotRankData:
						showRankContent();
						break;
					case MessageConstant.FirstMsg.GotCurveData:
						showAntifakeContent();
						break;
						
					// For this message, obj must be an Integer; only the values 2, 3 and 4 refresh
					// the adverts for the current tab.
					case 11469105:
						int index=(Integer) msg.obj;
						if (index==2||index==3||index==4) 
						{
	                          showAdvert();
						}
						break;
					}

					super.handleMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		};
		// The handler is registered under hashCode(), the same id onDestroy unregisters. It must
		// exist before the tab click below, because the adapters and request arguments take it.
		HardWare.getInstance(getApplicationContext()).RegisterHandler(handler,
				hashCode());

		content = (FrameLayout) findViewById(R.id.firstContent);

		compareTab = (WccTabBar) findViewById(R.id.compare_tabbar);

		compareTab.addTab("看热闹", -1, String.valueOf(ScanData),
				new CompareTabClickListener(compareTab, String
						.valueOf(ScanData)));

		compareTab.addTab("防伪排行", -1, String.valueOf(AntifakeData),
				new CompareTabClickListener(compareTab, String
						.valueOf(AntifakeData)));

		compareTab.addTab("价格指数", -1, String.valueOf(TrendData),
				new CompareTabClickListener(compareTab, String
						.valueOf(TrendData)));

		compareTab.addTab("扫描排行", -1, String.valueOf(RankData),
				new CompareTabClickListener(compareTab, String
						.valueOf(RankData)));

		// Setting -1 just before the click makes showContent see a change whatever tab is chosen,
		// so content is always built on first display.
		cur_dataType = -1;
		// The tabs must all be added before setFillTabDone and before the click that selects the
		// starting tab.
		compareTab.setFillTabDone();
		// banner actions 5, 6 and 7 ask for a tab (MakeAdvActionIntent stores it)
		compareTab.findViewWithTag(String.valueOf(WccConfigure.getCompareWhich(this))).performClick();
		
		// Each of the three banners gets the same init flags and is keyed to an advert type; the
		// antifake tab has no banner.
		WccBannerBar banner= (WccBannerBar)findViewById(R.id.compare_bannerbar_look);
		banner.init(true, true, false, false, true);
		putBanner(AdvertisementManager.AdvType.Compare_Look, banner);
		
		
		WccBannerBar banner2= (WccBannerBar)findViewById(R.id.compare_bannerbar_curve);
		banner2.init(true, true, false, false, true);
		putBanner(AdvertisementManager.AdvType.Compare_Curve, banner2);
		
		
		WccBannerBar banner3= (WccBannerBar)findViewById(R.id.compare_bannerbar_rank);
		banner3.init(true, true, false, false, true);
		putBanner(AdvertisementManager.AdvType.Compare_Rank, banner3);

	}

	@Override
	protected void onResume() {
		// Clearing freed lets a later onDestroy run free again, and showImage is refreshed before
		// the tab views are rebuilt.
		freed = false;
		showImage = DataProvider.getInstance(getApplicationContext())
				.checkShowImage();
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}


	/**
	 * Sets the title, renders the tab, then logs a "Show" report whose last field is the tab's
	 * code, "1" to "4", in scan, trend, rank, antifake order.
	 */
	private void showContentView(int which) {

		if (which == ScanData) {
			title.setText("看热闹");
			showLookContent();
			WccReportManager.getInstance(CompareActivity.this).addReport(
					CompareActivity.this, "Show", "Others", "1");
		} else if (which == AntifakeData) {
			title.setText("防伪排行");
			showAntifakeContent();
			WccReportManager.getInstance(CompareActivity.this).addReport(
					CompareActivity.this, "Show", "Others", "4");
		} else if (which == TrendData) {
			title.setText("价格指数");
			showCurveContent();
			WccReportManager.getInstance(CompareActivity.this).addReport(
					CompareActivity.this, "Show", "Others", "2");
		} else if (which == RankData) {
			title.setText("扫描排行");
			showRankContent();
			WccReportManager.getInstance(CompareActivity.this).addReport(
					CompareActivity.this, "Show", "Others", "3");
		}
		
		showAdvert();
	}
	/**
	 * Does nothing when adverts are turned off; scan, trend and rank map to their banner types,
	 * and every other type, antifake included, passes -1.
	 */
	private void showAdvert()
	{
		if(WccConfigure.getIsShowAdvert(CompareActivity.this))
		{
			if (cur_dataType==ScanData)
			{
				setAdverts(AdvertisementManager.AdvType.Compare_Look);
			}
			else if (cur_dataType==TrendData)
			{
				setAdverts(AdvertisementManager.AdvType.Compare_Curve);
			}
			else if (cur_dataType==RankData)
			{
				setAdverts(AdvertisementManager.AdvType.Compare_Rank);
			}
			else
			{
				setAdverts(-1);
			}
		}
	}

	/**
	 * Each call builds a new argument map for the application handler. MapKey matches the tag used
	 * by RequireCancel, and Callback is the handler that later gets SearchFinished.
	 */
	private void startGetData() {
		WccMapCache mapArgs = new WccMapCache();
		mapArgs.put("MapKey", key + "@" + cur_dataType);
		mapArgs.put("Callback", handler);
		mapArgs.put("DataType", cur_dataType);
		// Only scan and rank send isLoadLocal, and only antifake sends PageNum; trend requests
		// carry just the common three entries.
		if (cur_dataType == ScanData) {
			mapArgs.put("isLoadLocal", loadLookLocalFlag);
		}
		else if (cur_dataType == RankData) {
			mapArgs.put("isLoadLocal", loadRankLocalFlag);
		}
		else if (cur_dataType == AntifakeData) {
			mapArgs.put("PageNum", String.valueOf(comparePageNum_antifake));
		}
		// Ask the application handler to fetch data for the current type
		HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireData, mapArgs);
	}

	/**
	 * Results for a type other than the current tab are ignored; say the user switches from rank
	 * to trend while rank is loading: needLoadRank stays true, so rank refetches when shown again.
	 */
	void showResult(int dataType, Object data) {
		if (cur_dataType == dataType) {
			try {
				switch (dataType) {
				case ScanData:
					needLoadLook = false;
					datasource.setLookData((ScansInfo) data);
					showLookContent();
					break;
				case AntifakeData:
					// Antifake data is not stored here; showAntifakeContent reads it from the
					// DataProvider's AntifakeSheetAgent under "key@13".
					needLoadAntifake = false;
					showAntifakeContent();
					break;
				case TrendData:
					needLoadCurve = false;
					datasource.setCurveData((TrendsInfo) data);
					showCurveContent();
					break;
				case RankData:
					needLoadRank = false;
					datasource.setRankData((RanksInfo) data);
					showRankContent();
					break;
				}
			} catch (Exception e) {
				// A failed cast or render for any type closes the whole activity.
				finish();
			}
		}
	}

	/**
	 * Loads no new page here: it only posts a message to this activity's handler, which re-runs
	 * the scan or rank renderer on cached data. Other types do nothing.
	 */
	private void startGetNextData() {
		if (cur_dataType == ScanData) {
			HardWare.sendMessage(handler, MessageConstant.FirstMsg.GotLookData);
		}
		else if (cur_dataType == RankData) {
			HardWare.sendMessage(handler, MessageConstant.FirstMsg.GotRankData);
		}
	}

	/**
	 * Opens the commodity screen with the barcode and pkid of the row that was tapped.
	 */
	private void showGoodsDetail(String barcode, String pkid) {
		Intent intent = new Intent();
		intent.setClass(CompareActivity.this, WccCommodityActivity.class);
		intent.putExtra("scan_result", barcode);
		intent.putExtra("pkid_result", pkid);
		intent.putExtra("RequireAction", 11469302);
		startActivity(intent);
	}

	/**
	 * The list and adapter are built once and reused, and each call re-attaches the list to the
	 * shared FrameLayout. It then either fetches or renders the cached ScansInfo.
	 */
	private void showLookContent() {
		if (lookView == null) {
			lookView = new PullRefreshListView(this, 30, true,false);
			if (lookAdapter == null) {
				lookAdapter = new WccListAdapter(LayoutInflater
						.from(getApplicationContext()), handler,
						imagesnotifyer, WccViewHolder.HolderType.Commodity, showImage);
			}

			lookView.setAdapter(lookAdapter);
			lookView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Position 0 is not an adapter item, so the adapter index is position - 1;
					// tapping position 3 opens adapter item 2.
					if (position != 0) {
						CommodityInfo current_Item = (CommodityInfo) lookAdapter
								.getItem(position - 1);
						if (current_Item != null) {
							showGoodsDetail(current_Item.getBarcode(),
									current_Item.getPkid());
						}
					}
				}
			});

			lookView
					.setOnRefreshListener(new PullRefreshListView.OnRefreshListener() {

						public void onRefresh() {
							// A pull refresh forces a server load by clearing the local flag
							// before requesting.
							loadLookLocalFlag = false;
							startGetData();
						}
						
						@Override
						public void onMore() {
							
						}

						public void onGetPageData() {
							startGetNextData();
						}

						@Override
						public void onScroll(int firstVisibleItem,
								int visibleItemCount, int totalItemCount) {
							try {
								// Runs asyncFree only when the first visible row changes, not on
								// every scroll callback.
								if (look_last != firstVisibleItem) {
									look_last = firstVisibleItem;
									lookView
											.asyncFree(
													firstVisibleItem,
													visibleItemCount,
													totalItemCount - 2,
													lookAdapter
															.getData());
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					});

		}
		// The adapter gets the latest image setting, since onResume may have changed it since the
		// list was built.
		lookAdapter.setIsShowImage(showImage);
		content.removeAllViews();
		content.addView(lookView);
		lookView.setVisibility(View.VISIBLE);
		if (imagesnotifyer != null) {
            imagesnotifyer.Clear();
        }
		// removeAllViews above drops any earlier fail view, so only the current tab's views stay
		// in the FrameLayout.
		if (needLoadLook) {
			startGetData();
		} else {
			// The retry view is added after the list, so it stacks above it in the FrameLayout;
			// its click starts a fresh request.
			content.addView(makeFailView(true,new View.OnClickListener(){
				public void onClick(View v) {
					startGetData();
				}            
			}));
			ScansInfo obj = datasource.getAllLookData();
			// Cached data with items is appended at the list's current page number, and onComplete
			// gets its error state; otherwise the fail view is shown and the list hidden.
			if ((obj != null) && (obj.getSize() != 0)) {
				loadLookLocalFlag = true;
				lookView.addData(obj, lookView.getPageNum(), obj.getPageSize());
				lookView.onComplete(obj.hasError());
			} else {
				showFailView(true);
				lookView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Follows the same lazy build and fetch-or-render path as the scan list. Differences: pull
	 * refresh does nothing, and cached data comes from the AntifakeSheetAgent.
	 */
	private void showAntifakeContent() {
		if (antifakeView == null) {
			antifakeView = new PullRefreshListView(this, 30, false,false);
			if (antifakeAdapter == null) {
				antifakeAdapter = new WccListAdapter(LayoutInflater
						.from(getApplicationContext()), handler,
						imagesnotifyer, WccViewHolder.HolderType.Antifake, showImage);
			}

			antifakeView.setAdapter(antifakeAdapter);
			antifakeView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							if (position != 0) {
								AntifakeItem current_Item = (AntifakeItem) antifakeAdapter
										.getItem(position - 1);
								Intent topicIntent = new Intent(
										CompareActivity.this,
										CommentsActivity.class);
								topicIntent.putExtra("antifakeId", current_Item
										.getId());
								topicIntent.putExtra("FromType", "5");
								topicIntent.putExtra("TopicName", current_Item
										.getName());
								topicIntent.putExtra("isAntifake", true);
								startActivity(topicIntent);


								WccReportManager.getInstance(
										CompareActivity.this).addReport(
										CompareActivity.this,
										"Click.Antifake", "Classify",
										current_Item.getId());
							}
						}
					});

			antifakeView
					.setOnRefreshListener(new PullRefreshListView.OnRefreshListener() {

						@Override
						public void onRefresh() {
						}

						@Override
						public void onGetPageData() {
							startGetNextData();
						}
						
						@Override
						public void onMore() {
							
						}

						@Override
						public void onScroll(int firstVisibleItem,
								int visibleItemCount, int totalItemCount) {
							try {
								if (antifake_last != firstVisibleItem) {
									antifake_last = firstVisibleItem;
									antifakeView
											.asyncFree(
													firstVisibleItem,
													visibleItemCount,
													totalItemCount - 2,
													antifakeAdapter
															.getData());
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					});

		}
		antifakeAdapter.setIsShowImage(showImage);
		content.removeAllViews();
		content.addView(antifakeView);
		antifakeView.setVisibility(View.VISIBLE);
		if (imagesnotifyer != null) {
            imagesnotifyer.Clear();
        }
		if (needLoadAntifake) {
			startGetData();
		} else {
			content.addView(makeFailView(true,new View.OnClickListener(){
				public void onClick(View v) {
					startGetData();
				}            
			}));
			AntifakeSheetAgent agent=DataProvider.getInstance(this).getAntifakeSheetAgent(key + "@"+ AntifakeData);
			AntifakeSheet obj=agent.getCurData();
			if ((obj != null) && (obj.getSize() != 0)) {
				// setData replaces the list contents, while the scan and rank lists append through
				// addData; the error flag comes from the agent, not the sheet.
				antifakeView.setPageSize(obj.getPageSize());
				antifakeView.setData(obj);
				antifakeView.onComplete(agent.hasError());
			} else {
				showFailView(true);
				antifakeView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The curve layout is inflated once. Its spinner chooses which trend item drawCurve paints,
	 * and each selection also logs that item's barcode.
	 */
	private void showCurveContent() {
		if (curveView == null) {
			curveView = (RelativeLayout) LayoutInflater.from(this).inflate(
					R.layout.curve, null);
			btn_select_goods = (Spinner) curveView
					.findViewById(R.id.btn_select_goods);
			img_curve_bg = (WccImageView) curveView
					.findViewById(R.id.img_curve_bg);
			// The view stays hidden until it is attached below, so an empty layout never flashes
			// while the listener is wired.
			curveView.setVisibility(View.GONE);

			btn_select_goods
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							drawCurve(position);

							WccReportManager.getInstance(CompareActivity.this)
									.addReport(
											CompareActivity.this,
											"Click",
											"PriceIndex",
											curveDataList
													.get(position)
													.getBarcode());
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {

						}

					});
		}
		// The same fetch-or-render choice as the lists. Here, rendering means filling the spinner;
		// the curve itself is drawn through the spinner's selection callback.
		content.removeAllViews();
		content.addView(curveView);
		curveView.setVisibility(View.VISIBLE);
		if (needLoadCurve) {
			startGetData();
		} else {
			content.addView(makeFailView(true,new View.OnClickListener(){
				public void onClick(View v) {
					startGetData();
				}            
			}));
			TrendsInfo obj = datasource.getAllTrendData();

			if ((obj != null) && (obj.getSize() != 0)) {
				// The list is replaced on every render, but setCurveAdapter builds spinner entries
				// only once, so the names keep the first list's contents.
				curveDataList = obj.getDatas();
				setCurveAdapter();
			} else {
				showFailView(true);
				curveView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Same lazy build and fetch-or-render path as the scan list, but pull refresh does nothing and
	 * the local flag is reset only by a new activity.
	 */
	private void showRankContent() {
		if (rankView == null) {
			rankView = new PullRefreshListView(this, 30, false,false);

			if (rankAdapter == null) {
				rankAdapter = new WccListAdapter(LayoutInflater
						.from(getApplicationContext()), handler,
						imagesnotifyer, WccViewHolder.HolderType.Commodity, showImage);
			}

			rankView.setAdapter(rankAdapter);
			rankView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (position != 0) {
						CommodityInfo current_Item = (CommodityInfo) rankAdapter
								.getItem(position - 1);
						if (current_Item != null) {
							showGoodsDetail(current_Item.getBarcode(),
									current_Item.getPkid());
						}
					}
				}
			});

			rankView
					.setOnRefreshListener(new PullRefreshListView.OnRefreshListener() {

						public void onRefresh() {
						}

						public void onGetPageData() {
							startGetNextData();
						}
						
						@Override
						public void onMore() {
							
						}

						public void onScroll(int firstVisibleItem,
								int visibleItemCount, int totalItemCount) {
							try {
								if (rank_last != firstVisibleItem) {
									rank_last = firstVisibleItem;
									rankView
											.asyncFree(
													firstVisibleItem,
													visibleItemCount,
													totalItemCount - 2,
													rankAdapter
															.getData());
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					});
		}

		rankAdapter.setIsShowImage(showImage);
		content.removeAllViews();
		content.addView(rankView);
		rankView.setVisibility(View.VISIBLE);
		if (imagesnotifyer != null) {
            imagesnotifyer.Clear();
        }
		if (needLoadRank) {
			startGetData();
		} else {
			content.addView(makeFailView(true,new View.OnClickListener(){
				public void onClick(View v) {
					startGetData();
				}            
			}));
			// Cached rank data sets isLoadLocal for later requests and is appended at the current
			// page number.
			RanksInfo obj = datasource.getAllRankData();
			if ((obj != null) && (obj.getSize() != 0)) {
				loadRankLocalFlag = true;
				rankView.addData(obj, rankView.getPageNum(), obj.getPageSize());
				rankView.onComplete(obj.hasError());
			} else {
				showFailView(true);
				rankView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Has no effect once an adapter exists or before any trend data has arrived.
	 */
	private void setCurveAdapter() {
		if ((curveAdapter == null) && (curveDataList != null)) {
			int size = curveDataList.size();
			CharSequence[] cs = new CharSequence[size];
			for (int i = 0; i < size; i++) {
                cs[i] = DataConverter.TrimLongerString(curveDataList
                        .get(i).getName(), 22);
            }
			// Each name goes through TrimLongerString with a limit of 22, then into a
			// gallery-style item with a standard dropdown layout.
			curveAdapter = new ArrayAdapter<CharSequence>(this,
					android.R.layout.simple_gallery_item, cs);
			curveAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// Attaching the adapter lets the spinner report its first selection, which leads to
			// drawCurve for item 0.
			btn_select_goods.setAdapter(curveAdapter);
		}
	}

	/**
	 * Paints the chosen trend item's prices as a red line chart into a new bitmap set on
	 * img_curve_bg. It returns without drawing when the data, size or selection is missing, or
	 * when there are fewer than two prices.
	 */
	private void drawCurve(int curveSelected) {
		if ((curveDataList == null) || (curveDataList.size() == 0)) {
            return;
        }
		int screen_height = HardWare.getScreenHeight(this);
		// getWidth is 0 before layout, so this retries on each call until the view has been
		// measured.
		if (curve_bg_width == 0) {
            curve_bg_width = img_curve_bg.getWidth();
        }
		if (curve_bg_height == 0) {
            curve_bg_height = (int) (screen_height / 2.5f);
        }
		// The height is applied even when drawing stops at the zero-size check below, so layout
		// still reserves the chart area.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) img_curve_bg
				.getLayoutParams();
		lp.height = curve_bg_height;
		img_curve_bg.setLayoutParams(lp);

		if ((curve_bg_width == 0) || (curve_bg_height == 0)) {
            return;
        }
		// A selection out of range, negative or too large, falls back to the first item.
		if (curveSelected < 0) {
            curveSelected = 0;
        }
		if (curveSelected >= curveDataList.size()) {
            curveSelected = 0;
        }
		TrendItemInfo tempObj = curveDataList.get(curveSelected);
		if (tempObj == null) {
            return;
        }
		int[] values = tempObj.getIntPrices();
		if (values == null) {
            return;
        }
		int num = values.length;
		// At least two prices are needed, because gap_x divides by num - 1.
		if (num <= 1) {
            return;
        }
		String months[] = tempObj.getMonths();
		if (months == null) {
            return;
        }
		// Finds the price range by one scan; yMax - yMin scales the y axis below.
		int yMax = values[0];
		int yMin = values[0];
		int index = 0;
		int va = 0;
		while (index < num) {
			va = values[index];
			if (va > yMax) {
                yMax = va;
            }
			if (va < yMin) {
                yMin = va;
            }
			index++;
		}
		// For a 480-pixel width and 7 prices, gap_x = 480 * 0.77 / 6 = 61.6.
		float gap_x = curve_bg_width * 0.77f / (num - 1);
		// The previous bitmap is recycled before a new one is made, so repeated selections do not
		// keep old chart bitmaps alive.
		if ((curveBmp != null) && (!curveBmp.isRecycled())) {
			curveBmp.recycle();
			curveBmp = null;
		}
		curveBmp = Bitmap.createBitmap(curve_bg_width, curve_bg_height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(curveBmp);
		if (curvePaint == null) {
            curvePaint = new Paint();
        }

		// Label offsets above/below the curve, scaled to screen size
		int delta_offset_up = 15;
		// Tiers are checked in order: height 800 or more, then 320 or less, then 400 or less, then
		// the default; the 320 test must come before the 400 one to be reached.
		int delta_offset_down = 10;
		if (screen_height >= 800) {
			curvePaint.setTextSize(18);
		} else if (screen_height <= 320) {
			curvePaint.setTextSize(9);
			delta_offset_up = 9;
			delta_offset_down = 6;
		} else if (screen_height <= 400) {
			curvePaint.setTextSize(12);
			delta_offset_up = 9;
			delta_offset_down = 6;
		} else {
			curvePaint.setTextSize(14);
			delta_offset_up = 12;
			delta_offset_down = 8;
		}

		float last_x = 0;
		float last_y = 0;
		float cur_x = 0;
		float cur_y = 0;
		// Toggles after each labelled price, so labels alternate sides of the line.
		boolean isOdd = true;
		for (index = 0; index < num; index++) {
			last_x = cur_x;
			last_y = cur_y;
			va = values[index];
			// With width 480 and 7 prices, x runs from 60.48 (12.6%) to 430.08, so points span
			// 12.6% to 89.6% of the width.
			cur_x = gap_x * index + 0.126f * curve_bg_width;
			// A flat price series cannot be scaled, so every point sits at mid-height.
			if (yMax == yMin) {
				cur_y = curve_bg_height / 2.0f;
			} else {
				// Higher prices map higher up: with height 320, yMax gives temp 0 and y = 32,
				// while yMin gives temp 1 and y = 176.
				float temp = 1 - (float) (va - yMin) / (float) (yMax - yMin);
				cur_y = (0.10f + 0.45f * temp) * curve_bg_height;
			}

			curvePaint.setStrokeWidth(5);
			curvePaint.setColor(android.graphics.Color.RED);
			canvas.drawPoint(cur_x, cur_y, curvePaint);

			if (index >= 1) {
				curvePaint.setStrokeWidth(2);
				canvas.drawLine(last_x, last_y, cur_x, cur_y, curvePaint);
			}

			curvePaint.setStrokeWidth(2);
			curvePaint.setColor(android.graphics.Color.BLACK);
			curvePaint.setTextAlign(Paint.Align.CENTER);
			// Only odd indices get a price label. Index 1 is drawn below its point (y +
			// delta_offset_up), index 3 above it (y - delta_offset_down), index 5 below again.
			if (index % 2 == 1) {
				String strValue = DataConverter.IntegerToDecimal("" + va);
				if (isOdd) {
					canvas.drawText(strValue, cur_x, cur_y + delta_offset_up,
							curvePaint);
				} else {
					canvas.drawText(strValue, cur_x, cur_y - delta_offset_down,
							curvePaint);
				}
				if (isOdd) {
					isOdd = false;
				} else {
					isOdd = true;
				}
			}
			curvePaint.setColor(android.graphics.Color.WHITE);
			// A short white tick between 63% and 65% of the height marks every x position.
			canvas.drawLine(cur_x, curve_bg_height * 0.63f, cur_x,
					curve_bg_height * 0.65f, curvePaint);
			// Month labels appear only under the first and last points; months must have at least
			// num entries.
			if ((index == 0) || (index == num - 1)) {
				canvas.drawText(months[index], cur_x,
						curve_bg_height * 0.735f, curvePaint);
			}
		}
		img_curve_bg.setImageBitmap(curveBmp);
	}
	
	/**
	 * Drops every view, adapter and list so each tab is rebuilt on next use. It also recycles the
	 * curve bitmap and asks the DataProvider to release the rank, trend, scan and antifake data
	 * for this key. Errors are swallowed.
	 */
	public void free() {
        if (!freed) {
            try {
                lookView = null;
                lookAdapter = null;
                
                antifakeView = null;
                antifakeAdapter = null;
                
                curveView = null;
                rankView = null;
                rankAdapter = null;
                curveAdapter = null;
                curveDataList = null;
                if ((curveBmp != null) && (!curveBmp.isRecycled()))
                {
                    curveBmp.recycle();
                    curveBmp = null;
                }
                
                if (imagesnotifyer != null)
                {
                    imagesnotifyer.Clear();
                }
                curvePaint = null;
                
                ((WccApplication) this.getApplication()).getDataProvider().freeRanks();
                ((WccApplication) this.getApplication()).getDataProvider().freeTrends();
                ((WccApplication) this.getApplication()).getDataProvider().freeNewScans();
                ((WccApplication) this.getApplication()).getDataProvider().getAntifakeSheetAgent(key + "@"+AntifakeData).ReleaseData();
            } catch (Exception e) {
            }
            // Set even when cleanup threw, so a failed free is not retried.
            freed = true;
        }
    }

	/**
	 * Cancellation has to come before unregistering, so pending requests for all four tags stop
	 * before their callbacks could reach a torn-down screen.
	 */
	@Override
	protected void onDestroy() {
		if(pd != null) pd.dismiss();
		HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireCancel, key + "@"
				+ ScanData);
		HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireCancel, key + "@"
				+ RankData);
		HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireCancel, key + "@"
				+ TrendData);
        HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireCancel, key + "@"
                + AntifakeData);
		try {
			// Uses the same hashCode() id passed to RegisterHandler in onCreate.
			HardWare.getInstance(getApplicationContext())
					.UnRegisterHandler(hashCode());
			free();
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	/**
	 * Maps each tab's string tag back to a data type code and switches the screen to it.
	 */
	class CompareTabClickListener extends WccTabBar.TabClickListener {
		
		protected CompareTabClickListener(WccTabBar wccTabBar, String TAG)
		{
			// TabClickListener is an inner class of WccTabBar, so its constructor must be called
			// on a WccTabBar instance.
			wccTabBar.super(TAG);
		}

		@Override
		public void showContent(String Tag) {
			int index = DataConverter.parseInt(Tag);
			// Clicking the tab already shown does nothing, so no repeated request is made.
			if (cur_dataType == index) {
                return;
            }
			cur_dataType = index;
			// Switching to any tab resets the scan tab's flags, so the scan feed is always fetched
			// from the server the next time it is shown.
			loadLookLocalFlag = false;
			needLoadLook = true;
			showContentView(cur_dataType);
		}
	}
}
