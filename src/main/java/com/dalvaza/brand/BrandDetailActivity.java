/*
 * Shows one brand's detail screen: a title bar with follow and coupon icons, and three paged
 * product grids for promotions, hot items and new items, of which at most one is visible at a
 * time. Requests go to the application handler through startGetData, tagged with a key built from
 * this instance's hash code and the tab constant. Replies and image notices come back to the
 * handler built in onCreate, which reads the matching BrandInfoAgent and binds its list to the
 * current tab's adapter. int_flag holds the selected tab and is shared by the tab listener,
 * onResume and that handler; per-tab loaded flags make a tab fetch only on its first show.
 * onDestroy cancels and frees the three keyed requests and unregisters the handler.
 */
package com.dalvaza.brand;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvaza.BaseActivity;
import com.dalvaza.PullToRefreshView;
import com.dalvaza.R;
import com.dalvaza.WccApplication;
import com.dalvaza.compare.CommentsActivity;
import com.cydalia.datacenter.AdvertisementManager;
import com.cydalia.datacenter.ImagesNotifyer;
import com.cydalia.datacenter.ListPageAble;
import com.cydalia.datacenter.WccConfigure;
import com.cydalia.datacenter.WccReportManager;
import com.cydalia.util.DataConverter;
import com.cydalia.util.HardWare;
import com.cydalia.util.MessageConstant;
import com.cydalia.util.Validator;
import com.cydalia.util.WccBannerBar;
import com.cydalia.util.WccImageView;
import com.cydalia.util.WccListAdapter;
import com.cydalia.util.WccMapCache;
import com.cydalia.util.WccTabBar;
import com.cydalia.util.WccViewHolder;

import java.util.List;

/**
 * Expects the brand id under "goods_brandid"; with "from_supermarket" true the tab strip and
 * follow icon are hidden and requests switch to the all-items show type.
 */
public class BrandDetailActivity extends BaseActivity {
	private static final String TAG = "BrandDetailActivity";

	private TextView tv_title;
	private Button btn_back;
	Button btn_comments;
	private WccImageView img_attention_new;
	private WccImageView img_brand_coupon;
	private ImagesNotifyer imagesnotifyer;
	private WccTabBar wccTabBar;
	private WccListAdapter adapter_promotion;
	private WccListAdapter adapter_hot;
	private WccListAdapter adapter_new;
	/**
	 * Item count of each tab after its last bind; the next bind scrolls to this count plus 2, and
	 * a refresh resets it to 0 so a reloaded first page is not scrolled.
	 */
	private int last_promotion_index = 0;
	private int last_hot_index = 0;
	private int last_new_index = 0;
	private WccApplication app;
	/**
	 * Tab constants; they also serve as the tab tags in the tab bar (as strings) and as the suffix
	 * in getKey, so each tab has its own request key.
	 */
	private final static int PROMOTION = 100;
	private final static int HOT = 101;
	private final static int NEW = 102;
	private final Context context = this;
	/**
	 * Selected tab; starts on promotions, is changed only by MyTabClickListener, and is read by
	 * the handler to decide which list a reply fills.
	 */
	private int int_flag = PROMOTION;
	private boolean showImage = true; // 是否加载图片
	/**
	 * Set once a tab's list has been bound with items; while false, showing that tab starts a
	 * fetch, afterwards it only redraws the adapter.
	 */
	private boolean getPromotioned = false;
	private boolean getHoted = false;
	private boolean getNewed = false;
	private boolean isAttentioned = false;
	private GridView gridview_hot;
	private GridView gridview_new;
	private GridView gridview_promotion; 
	private PullToRefreshView pullview_promotion;
	private PullToRefreshView pullview_hot;
	private PullToRefreshView pullview_new;
	private Handler handler;
	// 页号从1开始，每次请求时随请求传给服务器
	private int pageNum_promotion = 1;
	private int pageNum_hot = 1;
	private int pageNum_new = 1;
	private Intent intent;
	private ProgressDialog pDialog;
	private String brand_id = "";
	private String brand_title = "";
	private BrandDataHelper helper;
	private LinearLayout lL_img;
	/**
	 * Last first-visible position per grid, so the scroll callback calls PullToRefreshView.free
	 * only when the first visible item changes.
	 */
	private int last_promotion = 0;
	private int last_hot = 0; // 与last_promotion相同，少去了反复滑动从查全部adapter全部的listdata
	private int last_new = 0;
	/**
	 * toString of the first item in each tab's list; the handler redraws the whole grid only when
	 * the image with this key finishes.
	 */
	private String firstProImage;
	private String firstHotImage;
	private String firstNewImage;
	private BrandInfoAgent agent;
	private ListPageAble<PearlBaseInfo> list_promotion;
	private ListPageAble<PearlBaseInfo> list_hot;
	private ListPageAble<PearlBaseInfo> list_new;
	private RelativeLayout layout;
	private WccImageView nodata_img;
	private boolean from_supermarket = false;
	protected BrandDataProvider dataprovider;
	/**
	 * This activity's hash code as text, the base of every request key from getKey.
	 */
	private String key;
	private BrandInfo brandInfo;
	/**
	 * Handler message code sent by sleepThread to start the icon slide; it is compared with
	 * msg.what, while the equal PROMOTION value is compared with int_flag.
	 */
	private static final int RecedeImage = 100;
	/**
	 * Static, so it keeps the coupon flag of the latest brand reply handled by any instance.
	 */
	public static boolean isCoupon = false;
	/**
	 * Cleared on the first brand reply so the slide thread starts only once per activity.
	 */
	private boolean isRecede = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (WccApplication) BrandDetailActivity.this.getApplication();
		setContentView(R.layout.brand_detail);

		imagesnotifyer = new ImagesNotifyer();
		dataprovider = BrandDataProvider.getInstance(app);
		key = hashCode() + "";
		intent = getIntent();
		brand_id = intent.getStringExtra("goods_brandid");
		from_supermarket = intent.getBooleanExtra("from_supermarket", false);
		helper = BrandDataHelper.getInstance(this);
		findViews();
		setListeners();
		initializeTabBar();

		pDialog = new ProgressDialog(context);
		pDialog.setMessage("正在获取品牌信息...");
		pDialog.setCancelable(true);
		pDialog.setCanceledOnTouchOutside(false);
		// Cancelling the dialog with the back key finishes the activity instead of leaving an
		// empty screen.
		pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});

		// Built in onCreate, so it runs on the main thread and all view updates below happen
		// there; any exception in a branch is only printed.
		handler = new Handler() {

			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try {
					switch (msg.what) {
					case MessageConstant.ImageChanged: {// 图片下载完成响应
						// This local key is the image key from msg.obj and shadows the key field.
						String key = (String) msg.obj;
						// Each downloaded image is handed to the notifier; the full grid redraw
						// happens only for the first item's image of the tab shown.
						imagesnotifyer.UpdateView(key);
						if (PROMOTION == int_flag) {
							if (key.equals(firstProImage)) { // 是第一张图片下载完成
								adapter_promotion.notifyDataSetChanged();
							}
						} else if (HOT == int_flag) {
							if (key.equals(firstHotImage)) { // 是第一张图片下载完成
								adapter_hot.notifyDataSetChanged();
							}
						} else if (NEW == int_flag) {
							if (key.equals(firstNewImage)) { // 是第一张图片下载完成
								adapter_new.notifyDataSetChanged();
							}
						}
						break;
					}
					case MessageConstant.SHOW_DIALOG:// 打开进度条
						// Follow-type requests run without the progress dialog, so both show and
						// close skip them.
						if (pDialog != null && msg.arg1 != WccBrandAgent.DataType.BrandFollow) {
							pDialog.show();
						}
						break;
					case MessageConstant.CLOSE_DIALOG:
						if (pDialog != null && msg.arg1 != WccBrandAgent.DataType.BrandFollow) {
							pDialog.dismiss();
						}
						break;
					// Only replies with data type 11002 are handled. A reply does not name its tab,
					// so it is read under the tab shown. A missing BrandInfo or an empty list for
					// the current tab shows the no-data view, with the error image if the agent
					// reports an error; the tab's own data, when it comes, shows its list again.
					case MessageConstant.SearchFinished: {
						if (WccBrandAgent.DataType.Brand == msg.arg1) {
							agent = dataprovider.getBrandInfoAgent(getKey(int_flag));
							brandInfo = agent.getCurData();
							if (brandInfo == null) {
								showNoData(agent.hasError());
							} else {
								// With brand data present, the title bar is filled first and then
								// the list of the current tab.
								brand_title = brandInfo.getName();
								btn_comments.setText("评论");
								if (Validator.isEffective(brand_title)) {
									tv_title.setText(DataConverter.TrimLongerString(brand_title, 10));
								}
								// Follow state is read from the local BrandDataHelper store with
								// type 2 and the brand's ID.
								isAttentioned = BrandDataHelper.getInstance(context).isFollowed(2, brandInfo.getID());

								// In supermarket mode this branch only hides the follow icon.
								if (from_supermarket) {
									img_attention_new.setVisibility(View.GONE);
								} else {
									if (isAttentioned) {
										img_attention_new.setImageResource(R.drawable.img_iscollected);
									} else {
										img_attention_new.setImageResource(R.drawable.img_uncollected);
									}
									img_attention_new.setVisibility(View.VISIBLE);
								}

								isCoupon = brandInfo.hasCoupon();
								if (isCoupon) {
									img_brand_coupon.setVisibility(View.VISIBLE);
								} else {
									img_brand_coupon.setVisibility(View.GONE);
								}

								// The first brand reply starts the 3-second thread that slides the
								// icon strip; isRecede keeps it to once.
								if (isRecede) {
									isRecede = false;
									new Thread(new sleepThread()).start();
								}

								if (PROMOTION == int_flag) {
									list_promotion = brandInfo.getPromos();
									// A null or empty list goes to showNoData, which hides every
									// tab's grid.
									if (list_promotion != null && list_promotion.size() > 0) {
										layout.setVisibility(View.GONE);
										pullview_promotion.setVisibility(View.VISIBLE);
										if (imagesnotifyer != null) {
											imagesnotifyer.Clear();
										}
										int num = list_promotion.size();
										pullview_promotion.setNoMoreData(list_promotion.isNoMoreDatas());
										// Page size 6 and the current item count are passed to the
										// pull view; load-more is switched on and new-data off.
										pullview_promotion.setPageSize(6);
										pullview_promotion.setNeedGetMoreData(true);
										pullview_promotion.setNeedGetNewData(false);
										pullview_promotion.setDataSize(num);
										pullview_promotion.setGridView(gridview_promotion);
										pullview_promotion.setOnScrollListener();
										if (num > 0)
											getPromotioned = true;
										// The size check above guarantees get(0) has an item.
										List<PearlBaseInfo> data = list_promotion.getDatas();
										firstProImage = data.get(0).toString();
										adapter_promotion.setData(data.toArray());
										// Worked case: after the first page of 6
										// last_promotion_index is still 0, so no scroll; when more
										// loads and the list reaches 12 the grid scrolls to 8
										// (previous count 6 plus 2) and the index becomes 12.
										if (last_promotion_index > 0) {
											// smoothScrollToPosition exists from FROYO on; older
											// systems jump with setSelection and drop focus.
											if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
												gridview_promotion.smoothScrollToPosition(last_promotion_index + 2);
											} else {
												gridview_promotion.setSelection(last_promotion_index + 2);
												gridview_promotion.clearFocus();
											}
										}
										adapter_promotion.notifyDataSetChanged();
										last_promotion_index = num;
									} else {
										showNoData(agent.hasError());
									}
								} else if (HOT == int_flag) {
									// Same steps as the promotion branch on the hot list, grid and
									// index, with the adapter redrawn before the scroll.
									list_hot = brandInfo.getHots();
									if (list_hot != null && list_hot.size() > 0) {
										layout.setVisibility(View.GONE);
										pullview_hot.setVisibility(View.VISIBLE);
										if (imagesnotifyer != null) {
											imagesnotifyer.Clear();
										}
										int num = list_hot.size();
										pullview_hot.setNoMoreData(list_hot.isNoMoreDatas());
										pullview_hot.setPageSize(6);
										pullview_hot.setNeedGetMoreData(true);
										pullview_hot.setNeedGetNewData(false);
										pullview_hot.setDataSize(num);
										pullview_hot.setGridView(gridview_hot);
										pullview_hot.setOnScrollListener();
										if (num > 0)
											getHoted = true;
										List<PearlBaseInfo> data = list_hot.getDatas();
										firstHotImage = data.get(0).toString();
										adapter_hot.setData(data.toArray());
										adapter_hot.notifyDataSetChanged();
										if (last_hot_index > 0) {
											if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
												gridview_hot.smoothScrollToPosition(last_hot_index + 2);
											} else {
												gridview_hot.setSelection(last_hot_index + 2);
												gridview_hot.clearFocus();
											}
										}
										last_hot_index = num;
									} else {
										showNoData(agent.hasError());
									}
								} else if (NEW == int_flag) {
									// Same steps for the new-items list, which comes from
									// getFashions.
									list_new = brandInfo.getFashions();
									if (list_new != null && list_new.size() > 0) {
										layout.setVisibility(View.GONE);
										pullview_new.setVisibility(View.VISIBLE);
										if (imagesnotifyer != null) {
											imagesnotifyer.Clear();
										}
										int num = list_new.size();
										pullview_new.setNoMoreData(list_new.isNoMoreDatas());
										pullview_new.setPageSize(6);
										pullview_new.setNeedGetMoreData(true);
										pullview_new.setNeedGetNewData(false);
										pullview_new.setDataSize(num);
										pullview_new.setGridView(gridview_new);
										pullview_new.setOnScrollListener();
										if (num > 0)
											getNewed = true;
										List<PearlBaseInfo> data = list_new.getDatas();
										firstNewImage = data.get(0).toString();
										adapter_new.setData(data.toArray());
										adapter_new.notifyDataSetChanged();
										if (last_new_index > 0) {
											if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
												gridview_new.smoothScrollToPosition(last_new_index + 2);
											} else {
												gridview_new.setSelection(last_new_index + 2);
												gridview_new.clearFocus();
											}
										}
										last_new_index = num;
									} else {
										showNoData(agent.hasError());
									}
								}
							}
						}
						break;
					}
					case RecedeImage: {
						// Worked case: an icon 100 px wide gives (int)56.8 = 56, so distance is
						// -56 and the strip slides from 0 to 56 px.
						int distance = -(int) (img_attention_new.getWidth() * 0.568);
						slideview(0, -distance);
						break;
					}
					// Advert notice: acted on only when adverts are enabled in WccConfigure, and
					// only for types 15 and 20, which go to setAdverts.
					case 11469105: {
						if (WccConfigure.getIsShowAdvert(BrandDetailActivity.this)) {
							int adtype = (Integer) msg.obj;
							switch (adtype) {
							case 15:
							case 20:
								setAdverts(adtype);
								break;
							}
						}
						break;
					}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		// Marks a brand detail screen as open in BrandConfigure and registers the handler under
		// this hash code so application messages reach it; both are undone in onDestroy.
		BrandConfigure.setBrandActivity(this, true);
		app.getHardware().RegisterHandler(handler, hashCode());
	}

	/**
	 * Builds the per-tab request key, e.g. key "12345" with HOT gives "12345_101"; the same key is
	 * used to send, read, cancel and free that tab's request.
	 */
	private String getKey(int which) {
		return new StringBuilder(key).append("_").append(which).toString();
	}

	/**
	 * Must run after the intent extras are read, since the banner type and the tab strip
	 * visibility follow from_supermarket.
	 */
	private void findViews() {
		tv_title = (TextView) findViewById(R.id.tv_branddetail_title);
		btn_back = (Button) findViewById(R.id.btn_branddetail_back);
		btn_comments = (Button) findViewById(R.id.tv_branddetail_comments);
		img_attention_new = (WccImageView) findViewById(R.id.img_attention);
		img_brand_coupon = (WccImageView) findViewById(R.id.img_coupon);
		wccTabBar = (WccTabBar) findViewById(R.id.tabbar_brand);
		lL_img = (LinearLayout) findViewById(R.id.lL_img);
		pullview_promotion = (PullToRefreshView) findViewById(R.id.pull_refresh_view_promotion);
		pullview_hot = (PullToRefreshView) findViewById(R.id.pull_refresh_view_hot);
		pullview_new = (PullToRefreshView) findViewById(R.id.pull_refresh_view_new);
		gridview_promotion = (GridView) findViewById(R.id.branddetail_gridview_promotion);
		gridview_hot = (GridView) findViewById(R.id.branddetail_gridview_hot);
		gridview_new = (GridView) findViewById(R.id.branddetail_gridview_new);
		layout = (RelativeLayout) findViewById(R.id.nodata_layout);
		nodata_img = (WccImageView) findViewById(R.id.nodata_img);

		WccBannerBar banner = (WccBannerBar)findViewById(R.id.branddetail_bannerbar);
		banner.init(true, true, false, false, true);
		if(from_supermarket){
			((LinearLayout)findViewById(R.id.lL_branddetail_tabs)).setVisibility(View.GONE);
			putBanner(AdvertisementManager.AdvType.SuperMarket, banner); // 超市品牌广告
		}else{
			putBanner(AdvertisementManager.AdvType.Brand, banner); // 品牌详细广告
		}
	}

	private void setListeners() {
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_comments.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Does nothing until brand data has arrived; supermarket mode sends the ID as
				// mallId with FromType 7, otherwise as brandId with FromType 6.
				if (brandInfo != null) {
					Intent intent = new Intent(BrandDetailActivity.this, CommentsActivity.class);
					intent.putExtra("TopicName", brandInfo.getName());
					if (from_supermarket) {
						intent.putExtra("FromType", "7");
						intent.putExtra("mallId", brandInfo.getID());
					} else {
						intent.putExtra("brandId", brandInfo.getID());
						intent.putExtra("FromType", "6");
					}
					startActivity(intent);
				}
			}
		});

		img_attention_new.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Acts only while the icon is visible; unfollow deletes by brand_id from the
					// intent, while follow stores the whole brandInfo with the selected city and
					// logs a report.
					if (v.getVisibility() == View.VISIBLE) {
						img_attention_new.setEnabled(false);
						if (isAttentioned) {
							helper.deleteFollow(2, brand_id);
							img_attention_new.setImageResource(R.drawable.img_uncollected);
							Toast.makeText(context, "取消关注成功!", Toast.LENGTH_SHORT).show();
							brandInfo.setIsFollowed(false);
							isAttentioned = false;
						} else {
							helper.putFollow(2, brandInfo, BrandConfigure.getSelectedCityId(BrandDetailActivity.this.getApplicationContext()));
							img_attention_new.setImageResource(R.drawable.img_iscollected);
							Toast.makeText(context, "添加关注成功!", Toast.LENGTH_SHORT).show();
							brandInfo.setIsFollowed(true);
							isAttentioned = true;
							WccReportManager.getInstance(BrandDetailActivity.this).addReport(BrandDetailActivity.this, "Click.AddBrand", "NewPromotion", brand_id, BrandConfigure.getSelectedCityId(BrandDetailActivity.this));
						}
						img_attention_new.setEnabled(true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// Puts all three pull views into their completed header and footer state before any data
		// loads.
		pullview_promotion.onHeaderRefreshComplete();
		pullview_hot.onHeaderRefreshComplete();
		pullview_new.onHeaderRefreshComplete();
		pullview_promotion.onFooterRefreshComplete();
		pullview_hot.onFooterRefreshComplete();
		pullview_new.onFooterRefreshComplete();
		
		img_brand_coupon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the coupon screen with brandInfo's coupon id and logs the click with the
				// selected city.
				Intent intent = new Intent(context, BrandCouponActivity.class);
				intent.putExtra("goods_couponid", brandInfo.getCouponId());
				BrandDetailActivity.this.startActivity(intent);
				WccReportManager.getInstance(BrandDetailActivity.this).addReport(BrandDetailActivity.this, "Click.BCoupon", "NewPromotion", brandInfo.getCouponId(), BrandConfigure.getSelectedCityId(BrandDetailActivity.this));
			}
		});
		
	}

	/**
	 * Tab tags are the tab constants as strings ("100", "101", "102"); MyTabClickListener parses
	 * them back to compare with int_flag.
	 */
	private void initializeTabBar() {
		wccTabBar.addTab("促销", -1, PROMOTION + "", new MyTabClickListener(wccTabBar, PROMOTION + ""));
		wccTabBar.addTab("热卖", -1, HOT + "", new MyTabClickListener(wccTabBar, HOT + ""));
		wccTabBar.addTab("新品", -1, NEW + "", new MyTabClickListener(wccTabBar, NEW + ""));
		wccTabBar.setFillTabDone();
	}

	/**
	 * Slides the strip with an overshoot over one second, then moves it for real: a view animation
	 * only shifts drawing, so on end the strip is laid out at the shifted position and given a
	 * negative right margin of the same 56.8% of icon width so later layouts keep it there.
	 */
	public void slideview(float fromX, float toX) {
		TranslateAnimation animation = new TranslateAnimation(fromX, toX, 0, 0);
		animation.setInterpolator(new OvershootInterpolator());
		animation.setDuration(1000);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				int left = lL_img.getLeft() + (int) (toX - fromX);
				int top = lL_img.getTop();
				int width = lL_img.getWidth();
				int height = lL_img.getHeight();

				// The animation is cleared before relayout so its translation is not drawn on top
				// of the new position.
				lL_img.clearAnimation();
				lL_img.layout(left, top, left + width, top + height);

				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				int width_img = -(int) (img_attention_new.getWidth() * 0.568);
				lp.setMargins(0, 0, width_img, 0);
				lL_img.setLayoutParams(lp);
			}
		});
		lL_img.startAnimation(animation);
	}

	/**
	 * When BrandConfigure reports an open goods screen, a close message is broadcast before the
	 * next one starts.
	 */
	private void startGoodsDetailActivity(PearlBaseInfo info) {
		boolean val = BrandConfigure.hasGoodsActivity(this);
		if (val)
			((WccApplication) getApplication()).getHardware().sendMessage(MessageConstant.ACTIVITY_CLOSE);

		Intent intent = new Intent(this, PearlBaseActivity.class);
		intent.putExtra("pearlbase_info", info);
		intent.putExtra("from_supermarket", from_supermarket);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();

		showContentView(int_flag);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 显示（隐藏）来显示（隐藏）PullToRefreshView
	 */
	private void showLinearLayout(int which) {
		if (PROMOTION == which) {
			pullview_promotion.setVisibility(View.VISIBLE);
			pullview_hot.setVisibility(View.GONE);
			pullview_new.setVisibility(View.GONE);
		} else if (HOT == which) {
			pullview_promotion.setVisibility(View.GONE);
			pullview_hot.setVisibility(View.VISIBLE);
			pullview_new.setVisibility(View.GONE);
		} else if (NEW == which) {
			pullview_promotion.setVisibility(View.GONE);
			pullview_hot.setVisibility(View.GONE);
			pullview_new.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Creates a tab's adapter, item click and refresh listeners only on its first show, then
	 * either fetches or redraws and logs a tab report; the promotion report is skipped in
	 * supermarket mode.
	 */
	private void showContentView(int which) {
		showLinearLayout(which);
		if (PROMOTION == which) {
			if (adapter_promotion == null) {
				adapter_promotion = new WccListAdapter(LayoutInflater.from(context), handler, imagesnotifyer, WccViewHolder.HolderType.BrandDetail_Promotion, showImage, BrandDetailActivity.this);
				gridview_promotion.setAdapter(adapter_promotion);
				gridview_promotion.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						// The clicked position is looked up in list_promotion, whose data array
						// the adapter was given.
						PearlBaseInfo info = list_promotion.getItem(arg2);
						startGoodsDetailActivity(info);
					}
				});
				pullview_promotion.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {

					@Override
					public void onScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
						try {
							// Worked case: scrolling from first item 0 to 3 calls free once with
							// the total less two; further callbacks still at 3 do nothing.
							if (last_promotion != firstVisibleItem) {
								last_promotion = firstVisibleItem;
								PullToRefreshView.free(firstVisibleItem, visibleItemCount, totalItemCount - 2, adapter_promotion.getData());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onRefresh() {
						// Refresh starts over at page 1 and zeroes the index so the reloaded list
						// is not scrolled.
						last_promotion_index = 0;
						pageNum_promotion = 1;
						startGetData(PROMOTION);
					}

					@Override
					public void onMore() {
						// The list itself supplies the next server page number.
						pageNum_promotion = list_promotion.getNextRemotePageNum();
						startGetData(PROMOTION);
					}

					@Override
					public void onGetPageData() {

					}
				});
			}

			// Image settings are reapplied on every show, not only when the adapter is created.
			adapter_promotion.setIsShowImage(showImage);
			adapter_promotion.setShowDefaultImage(false);
			if (imagesnotifyer != null) {
				imagesnotifyer.Clear();
			}
			if (!getPromotioned) {
				startGetData(PROMOTION);
			} else {
				adapter_promotion.notifyDataSetChanged();
			}
			if(!from_supermarket)
			WccReportManager.getInstance(this).addReport(this, "Click.PBrand", "NewPromotion", brand_id, BrandConfigure.getSelectedCityId(this));
		} else if (HOT == which) {
			if (adapter_hot == null) {
				// Same setup as the promotion tab, using the hot list, grid and counters.
				adapter_hot = new WccListAdapter(LayoutInflater.from(context), handler, imagesnotifyer, WccViewHolder.HolderType.BrandDetail_Hot, showImage, BrandDetailActivity.this);
				gridview_hot.setAdapter(adapter_hot);
				gridview_hot.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						PearlBaseInfo info = list_hot.getItem(arg2);
						startGoodsDetailActivity(info);
					}
				});
				pullview_hot.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {

					@Override
					public void onScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
						try {
							if (last_hot != firstVisibleItem) {
								last_hot = firstVisibleItem;
								PullToRefreshView.free(firstVisibleItem, visibleItemCount, totalItemCount - 2, adapter_hot.getData());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onRefresh() {
						last_hot_index = 0;
						pageNum_hot = 1;
						startGetData(HOT);
					}

					@Override
					public void onMore() {
						pageNum_hot = list_hot.getNextRemotePageNum();
						startGetData(HOT);
					}

					@Override
					public void onGetPageData() {

					}
				});
			}

			adapter_hot.setIsShowImage(showImage);
			adapter_hot.setShowDefaultImage(false);
			if (imagesnotifyer != null) {
				imagesnotifyer.Clear();
			}
			if (!getHoted) {
				startGetData(HOT);
			} else {
				adapter_hot.notifyDataSetChanged();
			}
			WccReportManager.getInstance(this).addReport(this, "Click.HBrand", "NewPromotion", brand_id, BrandConfigure.getSelectedCityId(this));
		} else if (NEW == which) {
			if (adapter_new == null) {
				// Same setup as the promotion tab, using the new-items list, grid and counters.
				adapter_new = new WccListAdapter(LayoutInflater.from(context), handler, imagesnotifyer, WccViewHolder.HolderType.BrandDetail_New, showImage, BrandDetailActivity.this);
				gridview_new.setAdapter(adapter_new);
				gridview_new.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						PearlBaseInfo info = list_new.getItem(arg2);
						startGoodsDetailActivity(info);
					}
				});
				pullview_new.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {

					@Override
					public void onScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
						try {
							if (last_new != firstVisibleItem) {
								last_new = firstVisibleItem;
								PullToRefreshView.free(firstVisibleItem, visibleItemCount, totalItemCount - 2, adapter_new.getData());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onRefresh() {
						last_new_index = 0;
						pageNum_new = 1;
						startGetData(NEW);
					}

					@Override
					public void onMore() {
						pageNum_new = list_new.getNextRemotePageNum();
						startGetData(NEW);
					}

					@Override
					public void onGetPageData() {

					}
				});
			}

			adapter_new.setIsShowImage(showImage);
			adapter_new.setShowDefaultImage(false);
			if (imagesnotifyer != null) {
				imagesnotifyer.Clear();
			}
			if (!getNewed) {
				startGetData(NEW);
			} else {
				adapter_new.notifyDataSetChanged();
			}
			WccReportManager.getInstance(this).addReport(this, "Click.NBrand", "NewPromotion", brand_id, BrandConfigure.getSelectedCityId(this));
		}
	}

	/**
	 * 开始从获取页数据
	 */
	private void startGetData(int which) {
		// Builds the request map and posts it to the application handler, passing this activity's
		// handler as the callback for the reply.
		WccMapCache mapArgs = new WccMapCache();
		// The key comes from the requested tab, so each tab's reply is stored under its own key.
		mapArgs.put("MapKey", getKey(which));
		mapArgs.put("Callback", handler);
		mapArgs.put("DataType", WccBrandAgent.DataType.Brand);
		mapArgs.put("BrandStoreId", brand_id);

		// Supermarket mode ignores the tab: it always asks for show type 5 with the promotion page
		// number.
		if (from_supermarket) {
			mapArgs.put("ShowType", 5); // 全部
			mapArgs.put("PageNum", pageNum_promotion + "");
		} else if (PROMOTION == which) {
			mapArgs.put("ShowType", 1); // 促销
			mapArgs.put("PageNum", pageNum_promotion + "");
		} else if (HOT == which) {
			mapArgs.put("ShowType", 2); // 热卖
			mapArgs.put("PageNum", pageNum_hot + "");
		} else if (NEW == which) {
			mapArgs.put("ShowType", 3); // 新品
			mapArgs.put("PageNum", pageNum_new + "");
		}

		HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireBrandData, mapArgs);
	}

	/**
	 * Hides all three grids, not only the current one, and shows the error or empty image.
	 */
	private void showNoData(boolean hasError) {
		pullview_promotion.setVisibility(View.GONE);
		pullview_hot.setVisibility(View.GONE);
		pullview_new.setVisibility(View.GONE);
		layout.setVisibility(View.VISIBLE);
		if (hasError) {
			nodata_img.setImageResource(R.drawable.haserror);
		} else {
			nodata_img.setImageResource(R.drawable.nodata);
		}
	}

	/**
	 * Releases one tab's agent and drops it from the provider; a missing agent is skipped, but
	 * freeAgent is still called with the key.
	 */
	private void free(int which) {
		agent = dataprovider.getBrandInfoAgent(getKey(which));
		if (agent != null) {
			agent.setAction(0);
			agent.ReleaseData();
		}
		dataprovider.freeAgent(getKey(which));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireCancel, getKey(PROMOTION));
		HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireCancel, getKey(HOT));
		HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireCancel, getKey(NEW));

		app.getHardware().UnRegisterHandler(hashCode());
		if (pDialog != null) {
			pDialog.dismiss();
		}
		list_promotion = null;
		list_hot = null;
		list_new = null;
		if (imagesnotifyer != null) {
			imagesnotifyer.Clear();
		}
		BrandConfigure.setBrandActivity(this, false);
		free(PROMOTION);
		free(HOT);
		free(NEW);
	}

	/**
	 * Switches content only when the tapped tag differs from int_flag, so tapping the tab already
	 * shown does nothing.
	 */
	private class MyTabClickListener extends WccTabBar.TabClickListener {

		protected MyTabClickListener(WccTabBar wccTabBar, String TAG) {
			wccTabBar.super(TAG);
		}

		@Override
		public void showContent(String Tag) {
			int index = DataConverter.parseInt(Tag);
			if (int_flag != index) { // 如果是不同的
				int_flag = index;
				showContentView(index);
			}
		}
	}
	
	/**
	 * Sleeps 3 seconds off the main thread, then sends RecedeImage to the activity handler so the
	 * slide runs on the main thread.
	 */
	public class sleepThread implements Runnable {

		@Override
		public void run() {
			try {
				Thread.sleep(3000);
				HardWare.sendMessage(handler, RecedeImage);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
