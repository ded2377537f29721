/*
 * Hosts four supermarket pages (commodities, posters, map, collection) inside one frame, embedding
 * each child activity's window through the local activity manager and switching between them with
 * four ImageTextView tabs. onCreate resolves the city id, stores it as the brand module's selected
 * city and decides whether that city has data. onResume then either shows a warning dialog that
 * offers city selection or calls showContent. mainWhich holds the requested page and lastWhich the
 * page actually shown, so the frame is rebuilt only when they differ. A handler registered with
 * HardWare destroys the commodity, poster and map children when the city changes, and onDestroy
 * unregisters it.
 */
package com.dalvaza.supermarket;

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

import com.dalvaza.R;
import com.dalvaza.brand.BrandConfigure;
import com.dalvaza.brand.BrandDataHelper;
import com.dalvaza.brand.WccCitySelectActivity;
import com.cydalia.datacenter.CityInfo;
import com.cydalia.datacenter.WccConfigure;
import com.cydalia.datacenter.WccReportManager;
import com.cydalia.util.HardWare;
import com.cydalia.util.ImageTextView;
import com.cydalia.util.MessageConstant;
import com.cydalia.util.Validator;

public class SupermarketMainActivity extends ActivityGroup {

	private static final String TAG = "SupermarketMainActivity";
	private Context context = this;
	/**
	 * Page identifiers compared against mainWhich and lastWhich; they must stay distinct from each
	 * other and from the -1 that lastWhich uses for no page shown.
	 */
	private static final int SupermarketCommodity = 1;
	private static final int SupermarketPoster = 2;
	private static final int SupermarketMap = 3;
	private static final int SupermarketCollent = 4;

	/**
	 * Request code used when the warning dialog opens city selection; onActivityResult matches it
	 * to decide whether to warn again.
	 */
	private static final int CityRequestCode = 2;

	private Intent intent;
	private String city_id = "";
	
	/** 当前选择的城市是否有品牌信息 */
	private boolean isSelectedCityHasInfo = false;
	/**
	 * True while the no-data dialog should be offered: set from isSelectedCityHasInfo in onCreate,
	 * cleared when the user opens city selection, and set again when that selection does not
	 * return RESULT_OK.
	 */
	private boolean needWarning = true;
	private Handler handler;

	// 控件
	private Button btn_back;
	private TextView tv_title, tv_cityname;
	private ImageTextView itv_commodity, itv_poster, itv_map, itv_collect;
	private FrameLayout fLayout; // container，显示各activity
	/**
	 * Non-null while the warning dialog is pending; onResume skips showContent whenever it is set,
	 * so the frame stays empty.
	 */
	private AlertDialog.Builder alertDialog;

	private int mainWhich = SupermarketPoster; // 当前显示页面
	/**
	 * Starts at -1 so the first showContent always builds a page; resetting it to -1 forces a
	 * rebuild even when mainWhich is unchanged.
	 */
	private int lastWhich = -1; // 上一次的显示页面

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.supermarket_main);

		// 获取地区ID
		intent = this.getIntent();
		// When the caller supplies no usable city_id, the city currently selected in WccConfigure
		// is used instead, and the result becomes the brand module's selected city.
		city_id = intent.getStringExtra("city_id");
		// 未传入地区ID时使用当前选择的城市
		if (!Validator.isEffective(city_id)) {
			city_id = WccConfigure.getSelectedCityId(context);
		}
		BrandConfigure.setSelectedCityId(context, city_id);
		isSelectedCityHasInfo = isSelectedCityHasInfo();
		// The warning is wanted exactly when the city lacks brand info.
		needWarning = !isSelectedCityHasInfo;

		findViews();
		setListeners();
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					super.handleMessage(msg);
				    // 接收硬件返回
					switch (msg.what) {

					// 城市已切换: 各页面在onResume中按新城市重新打开
					case MessageConstant.CityChanged:
						// The collection child is left running; resetting lastWhich to -1 lets the
						// next showContent rebuild even the page that is currently selected.
						getLocalActivityManager().destroyActivity("supermarket_commodity", true);
						getLocalActivityManager().destroyActivity("supermarket_poster", true);
						getLocalActivityManager().destroyActivity("supermarket_map", true);
						lastWhich = -1;
						break;
					default:
						break;
					}
				} catch (Exception ex) {

				}
			}
		};
		// Registered under this.hashCode(), the same key onDestroy uses to unregister.
		HardWare.getInstance(getApplicationContext()).RegisterHandler(handler,
				this.hashCode());
	}

	/**
	 * 初始化控件
	 */
	private void findViews() {
		btn_back = (Button) findViewById(R.id.btn_supermarket_back);
		tv_title = (TextView) findViewById(R.id.tv_supermarket_title);
		tv_cityname = (TextView) findViewById(R.id.tv_supermarket_cityname);
		itv_commodity = (ImageTextView) findViewById(R.id.itv_supermarket_commodity);
		itv_poster = (ImageTextView) findViewById(R.id.itv_supermarket_poster);
		itv_map = (ImageTextView) findViewById(R.id.itv_supermarket_find);
		itv_collect = (ImageTextView) findViewById(R.id.itv_supermarket_collect);
		fLayout = (FrameLayout) findViewById(R.id.fL_supermarket_content);
	}

	/**
	 * 按钮监听
	 */
	private void setListeners() {
		// 商品信息
		itv_commodity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicking the tab already shown does nothing, so the child page is not re-added.
				if (SupermarketCommodity != mainWhich) {
					mainWhich = SupermarketCommodity;
					showContent();
				}
			}
		});
		// 促销海报
		itv_poster.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (SupermarketPoster != mainWhich) {
					mainWhich = SupermarketPoster;
					showContent();
				}
			}
		});
		// 找超市
		itv_map.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (SupermarketMap != mainWhich) {
					mainWhich = SupermarketMap;
					showContent();
				}
			}
		});
		// 我的收藏
		itv_collect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (SupermarketCollent != mainWhich) {
					mainWhich = SupermarketCollent;
					showContent();
				}
			}
		});
		// 城市
		tv_cityname.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker is opened without a request code here, so returning from it never
				// reaches onActivityResult's re-warning check.
				startActivity(new Intent(context, WccCitySelectActivity.class).putExtra("CityType", 2));
			}
		});
		// 返回按钮
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 加载无信息城市框
		if (alertDialog == null && needWarning) {
			// alertDialog stays set until the Select button clears it, so repeated onResume calls
			// while it is pending never build a second dialog.
			alertDialog = new AlertDialog.Builder(context);
			alertDialog.setCancelable(true);
			alertDialog.setTitle("选择城市");
			alertDialog.setMessage("我们正在努力收集"
					+ BrandConfigure.getSelectedCityName(context)
					+ "的促销信息!" + "您可以浏览其他城市的促销信息~");

			alertDialog.setPositiveButton("选择",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent myintent = new Intent();
							myintent.setClass(context,
									WccCitySelectActivity.class);
							myintent.putExtra("CityType", 2);
							// Clearing needWarning and alertDialog lets the onResume that follows
							// the picker show content; if the picker returns without RESULT_OK,
							// onActivityResult runs first and re-arms the dialog.
							startActivityForResult(myintent, CityRequestCode);
							needWarning = false;
							WccReportManager.getInstance(
									SupermarketMainActivity.this).addReport(
									SupermarketMainActivity.this, "Click.Switch", "Supermarket", null);
							alertDialog = null;
						}
					});
			// Declining or cancelling the dialog closes the whole screen, and both paths log a
			// Click.Cancel report.
			alertDialog.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
							WccReportManager.getInstance(
									SupermarketMainActivity.this).addReport(
									SupermarketMainActivity.this, "Click.Cancel", "Supermarket", null);
						}
					});
			alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
					WccReportManager.getInstance(SupermarketMainActivity.this)
							.addReport(SupermarketMainActivity.this,"Click.Cancel", "Supermarket",
									null);
				}
			});
			alertDialog.show();
		}

		// Content is shown only when no warning dialog is pending.
		if (alertDialog == null) {
			showContent();
		}
	}

	private void showContent() {
		// Example: on first resume, mainWhich 2 and lastWhich -1 clear the frame, refresh the
		// header, set lastWhich to 2 and embed the poster activity; a later resume with both at 2
		// does nothing.
		if (lastWhich != mainWhich) {
			fLayout.removeAllViews();
			showTitle(mainWhich);
			lastWhich = mainWhich;
			switch (mainWhich) {
			case SupermarketCommodity:
				// With FLAG_ACTIVITY_SINGLE_TOP, a child already running under the same id is kept
				// rather than recreated; the decor view of the returned window is what goes into
				// the frame.
				fLayout.addView(getLocalActivityManager().startActivity(
						"supermarket_commodity",
						new Intent(this, SupermarketCommodityActivity.class)
								.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
						.getDecorView());
				break;
			case SupermarketPoster:
				fLayout.addView(getLocalActivityManager().startActivity(
						"supermarket_poster",
						new Intent(this, SupermarketPosterActivity.class)
								.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
						.getDecorView());
				break;
			case SupermarketMap:
				fLayout.addView(getLocalActivityManager().startActivity(
						"supermarket_map",
						new Intent(this, SupermarketMapActivity.class)
								.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
						.getDecorView());
				break;
			case SupermarketCollent:
				fLayout.addView(getLocalActivityManager().startActivity(
						"supermarket_collect",
						new Intent(this, SupermarketCollectionActivity.class)
								.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
						.getDecorView());
				break;
			}
		}
	}

	/** 显示上方标题 */
	private void showTitle(int which) {
		// All four tab states are refreshed from mainWhich before the header is set, so only the
		// tab of the page being shown stays selected.
		updateCommodityItv();
		updatePosterItv();
		updateMapItv();
		updateCollectItv();

		switch (which) {
		// 商品信息
		case SupermarketCommodity:
			tv_title.setText("促销商品");
			tv_cityname.setText(BrandConfigure
					.getSelectedCityName(getApplicationContext()));
			tv_cityname.setVisibility(View.VISIBLE);
			break;
		// 促销海报
		case SupermarketPoster:
			tv_title.setText("促销海报");
			tv_cityname.setText(BrandConfigure
					.getSelectedCityName(getApplicationContext()));
			tv_cityname.setVisibility(View.VISIBLE);
			break;
		// 找超市
		case SupermarketMap:
			tv_title.setText("找超市");
			tv_cityname.setText(BrandConfigure
					.getSelectedCityName(getApplicationContext()));
			tv_cityname.setVisibility(View.VISIBLE);
			break;
		// 我的收藏
		case SupermarketCollent:
			tv_title.setText("我的收藏");
			// Hiding the city name also removes the city-picker entry point while the collection
			// page is shown.
			tv_cityname.setVisibility(View.GONE);
			break;
		}
	}

	/** 更新商品信息项状态 */
	private void updateCommodityItv() {
		if (mainWhich == SupermarketCommodity) {
			itv_commodity.setSelected(true);
		} else {
			itv_commodity.setSelected(false);
		}
	}

	/** 更新促销海报项状态 */
	private void updatePosterItv() {
		if (mainWhich == SupermarketPoster) {
			itv_poster.setSelected(true);
		} else {
			itv_poster.setSelected(false);
		}
	}

	/** 更新找超市项状态 */
	private void updateMapItv() {
		if (mainWhich == SupermarketMap) {
			itv_map.setSelected(true);
		} else {
			itv_map.setSelected(false);
		}
	}

	/** 更新我的收藏项状态 */
	private void updateCollectItv() {
		if (mainWhich == SupermarketCollent) {
			itv_collect.setSelected(true);
		} else {
			itv_collect.setSelected(false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The steps share one try block, so an exception in any of them skips the rest but does
		// not escape onDestroy.
		try {
			HardWare.getInstance(getApplicationContext()).UnRegisterHandler(
					hashCode());
			// Closes the BrandDataHelper instance that isSelectedCityHasInfo also obtained through
			// getInstance.
			BrandDataHelper.getInstance(this).close();

			fLayout.removeAllViews();
			getLocalActivityManager().destroyActivity("supermarket_commodity",
					true);
			getLocalActivityManager().destroyActivity("supermarket_poster",
					true);
			getLocalActivityManager().destroyActivity("supermarket_map", true);
			// Unlike the CityChanged handler, teardown destroys the collection child too.
			getLocalActivityManager().destroyActivity("supermarket_collect",
					true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/** 判断当前选择的城市是否有品牌信息 */
	private boolean isSelectedCityHasInfo() {
		boolean changeCity = false;

		BrandDataHelper dataHelper = BrandDataHelper.getInstance(this);
		// The city counts as having info only when a record is found and both its name and id pass
		// Validator.isEffective; a null record yields false.
		CityInfo cf = dataHelper.getCityInfoById(city_id, 2);
		if (cf != null) {
			String name = cf.getName();
			String id = cf.getId();
			if (Validator.isEffective(name) && Validator.isEffective(id)) {
				changeCity = true;
			}
		}
		return changeCity;
	}

	/** 未成功选择城市时再次提示 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result other than RESULT_OK for this request re-arms the warning, and because
		// onActivityResult runs before onResume, the dialog is built again at once.
		if (requestCode == CityRequestCode && resultCode != RESULT_OK) {
			needWarning = true;
		}
	}
}
