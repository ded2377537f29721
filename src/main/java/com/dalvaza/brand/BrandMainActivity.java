/*
 * Hosts the brand section as a tab container: four embedded activities (boutique, search, focus,
 * nearby) are started through the local activity manager, and the view of whichever is current is
 * placed in one frame. The selected tab is held in mainWhich (1, 2, 3 or 100) and kept across
 * recreation via saved state; showContent compares it with lastWhich to skip switches to the tab
 * already shown. On creation the city id from the intent is checked for brand data, and when it
 * has none a city-selection dialog is shown on resume instead of loading content. Requests go to
 * the application handler under MapKeys built from this activity's hash code, so onDestroy can
 * cancel them by the same keys.
 */
package com.dalvaza.brand;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvaza.R;
import com.dalvaza.WccApplication;
import com.dalvaza.home.HomeActivity;
import com.cydalia.datacenter.CityInfo;
import com.cydalia.datacenter.WccReportManager;
import com.cydalia.util.HardWare;
import com.cydalia.util.ImageTextView;
import com.cydalia.util.MessageConstant;
import com.cydalia.util.Validator;
import com.cydalia.util.WccMapCache;

public class BrandMainActivity extends ActivityGroup {
	// 最后一次显示的内容栏
	private int lastWhich;

	// 当前的内容栏
	private int mainWhich;
	private final String TAG = BrandMainActivity.class.getSimpleName();
	// 主内容区域
	private FrameLayout mainFrame;
	// 增长的关注数
	private int num = 0;

	/**
	 * Non-null while the no-data dialog built by showAlertDlg is pending; onResume loads no
	 * content as long as it is set.
	 */
	AlertDialog.Builder alertDialog;
	// 标题
	private TextView title;
	// 返回
	private Button back;
	// 精品
	private ImageTextView btn_boutique;
	// 搜索
	private ImageTextView btn_search;
	// 我的关注
	private ImageTextView btn_focus;
	// 我的周边
	private ImageTextView btn_nearby;
	// 城市名字的textview
	private TextView tv_cityname;
	/**
	 * Request code used when the dialog opens the city picker; onActivityResult matches results
	 * against it.
	 */
	static final private int CityRequestCode = 1;
	protected BrandDataProvider dataprovider;
	private WccApplication app;
	// 根据所选城市是否有商家信息
	private boolean isSelectedCityHasInfo = false;
	private Intent intent;
	private String city_id = "";
	private Context context = this;
	// 是否需要显示对话框
	private boolean needWarning = true;
	private String key;
	private Handler handler;

	/**
	 * Built on the first nearby click that needs it and reused on later clicks.
	 */
	private AlertDialog alertDialogForNearBy;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Restores the tab after recreation; a fresh start opens tab 1 (boutique).
			mainWhich = savedInstanceState.getInt("mainWhich");
		} else {
			mainWhich = 1;
		}

		key = String.valueOf(this.hashCode());

		app = (WccApplication) getApplication();
		// -1 means no tab has been shown yet; showContent uses it to trigger the first-time loads.
		lastWhich = -1;
		setContentView(R.layout.brand_main);
		intent = getIntent();
		city_id = intent.getStringExtra("city_id");
		BrandConfigure.setSelectedCityId(context, city_id);
		// The warning is needed exactly when the passed-in city has no usable record.
		isSelectedCityHasInfo = isCityExist(city_id);
		needWarning = !isSelectedCityHasInfo;

		findViews();
		setListeners();
		dataprovider = BrandDataProvider.getInstance(app);

		// 消息处理器
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					switch (msg.what) {
					case MessageConstant.BrandFollowNew: {
						// 更新关注新品消息数
						num = dataprovider.getFollowNewCount();
						updateUpdateNewTabView(num);
					}
						break;
					case MessageConstant.CityChanged: {
						// msg.obj must be a Boolean; a failed cast is swallowed by the empty catch
						// below.
						boolean isBrandCity = (Boolean) msg.obj;

						if (isBrandCity) {
							LoadLandMark();
							// Only tabs 1 and 2 get their city label refreshed here.
							if (mainWhich == 1 || mainWhich == 2) {
								tv_cityname
										.setText(BrandConfigure
												.getSelectedCityName(app));
							}
						}
					}
						break;
					}
					super.handleMessage(msg);
				} catch (Exception e) {
				}
			}

		};
		// Registered under this activity's hash code; onDestroy unregisters with the same value.
		HardWare.getInstance(getApplicationContext()).RegisterHandler(handler,
				hashCode());
		BrandConfigure.setGoodsActivity(this, false);
		BrandConfigure.setBrandActivity(this, false);
		WccReportManager.getInstance(this).addReport(this, "Show",
				"NewPromotion", null,BrandConfigure.getSelectedCityId(this));

	}

	private void findViews() {
		mainFrame = (FrameLayout) findViewById(R.id.brand_main_content);
		title = (TextView) findViewById(R.id.brand_title);
		back = (Button) findViewById(R.id.brand_back);
		btn_boutique = (ImageTextView) findViewById(R.id.brand_boutique);
		btn_search = (ImageTextView) findViewById(R.id.brand_search);
		btn_nearby = (ImageTextView) findViewById(R.id.brand_nearby);
		btn_focus = (ImageTextView) findViewById(R.id.brand_focus);
		tv_cityname = (TextView) findViewById(R.id.tv_cityname);
	}

	private void setListeners() {
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		tv_cityname.setOnClickListener(new CitySelectListener());
		btn_boutique.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A click on the tab already selected is ignored.
				if (mainWhich != 1) {
					mainWhich = 1;
					showContent(true);
				}
			}

		});

		// 搜索
		btn_search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mainWhich != 2) {
					mainWhich = 2;
					showContent(true);
				}
			}
		});

		// 我的关注
		btn_focus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mainWhich != 100) {
					mainWhich = 100;
					showContent(true);
				}
			}
		});

		// 我的周边
		btn_nearby.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mainWhich != 3) {
					// 如果城市尚未同步
					if (!BrandDataProvider.getInstance(app)
							.isCitySyned()) {

						// 附近的城市是否有商家信息
						boolean isNearbyCityHasInfo = BrandDataProvider.getInstance(
								app).getCityInfoByLocation(1) != null;

						// When the location city has brand data the user is offered a switch
						// through a dialog; otherwise only a toast is shown.
						if (isNearbyCityHasInfo) {
							if (alertDialogForNearBy == null) {
								alertDialogForNearBy = HomeActivity.ShowCityAsynedAlert(
										BrandMainActivity.this,
										"您选择的是"
												+ BrandConfigure
														.getSelectedCityName(app),
										"如需查看附近优惠, 请切换到"
												+ HardWare.getInstance(app)
														.getLocationCity(),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												// 把地理位置中的城市当做选择
												// 中的城市
												// 地理位置中的城市有商家信息
												if (BrandDataProvider
														.getInstance(app)
														.setSelectedCityByLocationCity(1)) {
													// 导航头的城市要更新
													// 并且请求相应的数据
													HardWare.getInstance(app)
															.sendMessage(
																	MessageConstant.CityChanged,
																	true);
													mainWhich = 3;
													showContent(true);

												} else {
													Toast.makeText(
															BrandMainActivity.this,
															"抱歉！自动切换失败，请您手工选择城市！",
															Toast.LENGTH_SHORT)
															.show();
												}
											}
										});
							}
							if (alertDialogForNearBy != null) {
								alertDialogForNearBy.show();
							}
						} else {
							Toast.makeText(
									BrandMainActivity.this,
									"我们正在努力收集"
											+ HardWare
													.getInstance(app)
													.getLocationCity()
											+ "的促销信息! 您的周边暂无促销信息~",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						// Once the city has been synced, the nearby tab opens directly without
						// asking.
						mainWhich = 3;
						showContent(true);
					}
				}
			}
		});
	}

	protected void onResume() {
		super.onResume();
		// The dialog is built only when a warning is needed and none is pending. Content is loaded
		// only when no dialog is pending, so tabs stay empty until the user picks a city.
		showAlertDlg(needWarning, BrandConfigure.getSelectedCityName(context));
		if (alertDialog == null) {
			showContent(true);
		}
	}

	private void showAlertDlg(boolean show, String cityname) {
		if (alertDialog == null && show) {
			alertDialog = new AlertDialog.Builder(context);
			alertDialog.setTitle("选择城市");
			alertDialog.setCancelable(true);
			alertDialog.setMessage("我们正在努力收集" + cityname
					+ "的促销信息! 您可以浏览其他城市的促销信息~");
			alertDialog.setPositiveButton("选择",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							Intent myintent = new Intent();
							myintent.setClass(BrandMainActivity.this,
									WccCitySelectActivity.class);
							myintent.putExtra("CityType", 1);
							startActivityForResult(myintent,
									BrandMainActivity.CityRequestCode);
							// Clearing needWarning and alertDialog lets the next onResume, on
							// return from the picker, load content instead of warning again.
							needWarning = false;
							WccReportManager.getInstance(BrandMainActivity.this).addReport(BrandMainActivity.this, "Click.Switch",
									"NewPromotion", null);
							alertDialog = null;
						}
					});
			alertDialog.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							// Both the cancel button and dismissing the dialog close this screen,
							// because without a city there is nothing to show.
							BrandMainActivity.this.finish();
							WccReportManager.getInstance(BrandMainActivity.this).addReport(BrandMainActivity.this, "Click.Cancel",
									"NewPromotion", null);
						}
					});
			alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					BrandMainActivity.this.finish();
					WccReportManager.getInstance(BrandMainActivity.this).addReport(BrandMainActivity.this, "Click.Cancel",
							"NewPromotion", null);
				}
			});
			alertDialog.show();
		}
	}

	private boolean isCityExist(String city_id) {
		boolean exist = false;

		// A record counts only if both its name and id pass Validator.isEffective; the second
		// argument 1 is the same city type used for the picker.
		CityInfo cityinfo = BrandDataHelper.getInstance(this)
				.getCityInfoById(city_id, 1);

		if (cityinfo != null) {
			String cityname = cityinfo.getName();
			String cityid = cityinfo.getId();

			if (Validator.isEffective(cityname)
					&& Validator.isEffective(cityid)) {
				exist = true;
			}
		}

		return exist;
	}

	class CitySelectListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// Unlike the dialog path, this opens the picker without a request code or CityType
			// extra, so onActivityResult is not reached from here.
			Intent myintent = new Intent();
			myintent.setClass(BrandMainActivity.this,
					WccCitySelectActivity.class);
			BrandMainActivity.this.startActivity(myintent);
		}

	}

	// 请求关注的新品数量
	void updateFollowNews() {

		// 获取关注的新品数量
		{
			// The Callback entry gives the receiver this activity's handler; the MapKey is what
			// onDestroy uses to cancel the request.
			WccMapCache mapArgs = new WccMapCache();
			mapArgs.put("MapKey", key + "@follownew");
			mapArgs.put("Callback", handler);
			mapArgs.put("DataType", WccBrandAgent.DataType.BrandFollowNews);
			HardWare.sendMessage(WccApplication.getHandler(),
					MessageConstant.RequireBrandData, mapArgs);
		}

	}

	// 获取地标名称
	void LoadLandMark() {

		// 获取地标
		{
			WccMapCache mapArgs = new WccMapCache();
			mapArgs.put("MapKey", key + "@landmark");
			mapArgs.put("Callback", handler);
			mapArgs.put("DataType", WccBrandAgent.DataType.BrandLandMark);
			// The city id is read at call time, so a call after a city change asks for the new
			// city's landmark.
			mapArgs.put("CityId",
					BrandConfigure.getSelectedCityId(app)); // 站点ID
			HardWare.sendMessage(WccApplication.getHandler(),
					MessageConstant.RequireBrandData, mapArgs);
		}
	}

	/**
	 * 按照需要更新tab，并按照状态更新title
	 * 
	 * @param shouldFree
	 *            是否需要释放对象
	 */
	private void showContent(boolean shouldFree) {
		// 如果当前显示的则不变
		if (lastWhich != mainWhich) {
			// The previous tab's view is removed before the new one is added, so the frame holds
			// one tab view at a time.
			mainFrame.removeAllViews();
			showTitle(mainWhich);
			Intent intent;

			switch (mainWhich) {

			case 1:
				// The ids passed to startActivity ("brand_boutique" and so on) identify each
				// embedded activity and are reused in onDestroy to destroy them.
				intent = new Intent(this, BrandBoutiqueActivity.class).addFlags(
						Intent.FLAG_ACTIVITY_SINGLE_TOP);
				mainFrame.addView(getLocalActivityManager()
						.startActivity("brand_boutique", intent).getDecorView());
				WccReportManager.getInstance(this).addReport(this,"Switch.Refine",
						"NewPromotion",null,BrandConfigure.getSelectedCityId(this));
				break;
			case 2:
				intent = new Intent(this, BrandSearchActivity.class).addFlags(
						Intent.FLAG_ACTIVITY_SINGLE_TOP);
				mainFrame.addView(getLocalActivityManager()
						.startActivity("brand_search", intent).getDecorView());
				WccReportManager.getInstance(this).addReport(this,"Switch.Search",
						"NewPromotion",null,BrandConfigure.getSelectedCityId(this));
				break;
			case 100:
				intent = new Intent(this, BrandFocusActivity.class).addFlags(
						Intent.FLAG_ACTIVITY_SINGLE_TOP);
				mainFrame.addView(getLocalActivityManager()
						.startActivity("brand_focus", intent).getDecorView());
				WccReportManager.getInstance(this).addReport(this,"Switch.Fav",
						"NewPromotion",null,BrandConfigure.getSelectedCityId(this));
				break;
			case 3:
				intent = new Intent(this, BrandNearbyActivity.class).addFlags(
						Intent.FLAG_ACTIVITY_SINGLE_TOP);
				mainFrame.addView(getLocalActivityManager()
						.startActivity("brand_nearby", intent).getDecorView());
				WccReportManager.getInstance(this).addReport(this,"Switch.Near",
						"NewPromotion",null,BrandConfigure.getSelectedCityId(this));
			}

			// Follow count and landmark are requested only on the first tab shown, not on every
			// switch.
			if (lastWhich == -1) {
				// 首次显示时加载数据
				updateFollowNews();
				LoadLandMark();
			}
			lastWhich = mainWhich;
		}
	}

	private void updateUpdateNewTabView(int num) {
		// 更新选中状态
		if (mainWhich == 100) {
			btn_focus.setSelected(true);
		} else {
			btn_focus.setSelected(false);
		}
		// The focus tab's badge shows the follow-new count as text, e.g. "3".
		btn_focus.setExtraText(num + ""); // 设置关注新品数字
	}

	private void updateBoutiqueTabView() {
		// 更新选中状态
		if (mainWhich == 1) {
			btn_boutique.setSelected(true);
		} else {
			btn_boutique.setSelected(false);
		}
	}

	private void updateSearchTabView() {
		// 更新选中状态
		if (mainWhich == 2) {
			btn_search.setSelected(true);
		} else {
			btn_search.setSelected(false);
		}
	}

	private void updateNearbyTabView() {
		// 更新选中状态
		if (mainWhich == 3) {
			btn_nearby.setSelected(true);
		} else {
			btn_nearby.setSelected(false);
		}
	}

	private void showTitle(int tabtype) {
		// Every tab's selected state is refreshed so that exactly the tab matching mainWhich
		// appears selected.
		updateUpdateNewTabView(num);
		updateBoutiqueTabView();
		updateSearchTabView();
		updateNearbyTabView();

		if (tabtype == 1) {
			title.setText("城市精品");
			tv_cityname.setText(BrandConfigure
					.getSelectedCityName(getApplicationContext()));
			tv_cityname.setVisibility(View.VISIBLE);
		} else if (tabtype == 2) {
			title.setText("城市品牌");
			tv_cityname.setText(BrandConfigure
					.getSelectedCityName(getApplicationContext()));
			tv_cityname.setVisibility(View.VISIBLE);
		} else if (tabtype == 3) {
			title.setText("我的周边");
			tv_cityname.setText(BrandConfigure
					.getSelectedCityName(getApplicationContext()));
			tv_cityname.setVisibility(View.VISIBLE);
		} else if (tabtype == 100) {
			title.setText("我的关注");
			// The focus tab does not depend on a city, so the city label is hidden.
			tv_cityname.setVisibility(View.GONE);
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("mainWhich", mainWhich);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// If the picker started from the dialog returns without RESULT_OK, the warning is shown
		// again on the next resume.
		if (requestCode == BrandMainActivity.CityRequestCode
				&& resultCode != Activity.RESULT_OK) {
			needWarning = true;
		}
	}

	@Override
	protected void onDestroy() {
		try {
			// Pending requests are cancelled by their MapKeys before the handler is unregistered.
			HardWare.sendMessage(WccApplication.getHandler(),
					MessageConstant.RequireCancel, key + "@landmark");
			// 销毁关注的新品数量
			HardWare.sendMessage(WccApplication.getHandler(),
					MessageConstant.RequireCancel, key + "@follownew");
			HardWare.getInstance(getApplicationContext()).UnRegisterHandler(
					hashCode());
			BrandDataHelper.getInstance(this).close();
			mainFrame.removeAllViews();
			getLocalActivityManager().destroyActivity("brand_boutique", true);
			getLocalActivityManager().destroyActivity("brand_search", true);
			getLocalActivityManager().destroyActivity("brand_nearby", true);
			getLocalActivityManager().destroyActivity("brand_focus", true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
