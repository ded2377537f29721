/*
 * Hosts a set of advertising banner bars, one per advert type, for the activities that extend it,
 * and turns taps on banner items into click reports and navigation. Subclasses register banners
 * with putBanner after onCreate and choose the visible one with setAdverts, which records its type
 * in advType. onResume, onPause and the tap callback act on the banner stored under that type,
 * while onDestroy tears down every registered banner. A banner is filled from AdvertisementManager
 * and marked ready, after which later selections only toggle its visibility. The static helpers
 * map numeric action codes to intents or tab switches and need no instance.
 */
package com.dalvaza;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.dalvaza.award.ExchangeMainActivity;
import com.dalvaza.brand.BrandMainActivity;
import com.dalvaza.compare.CategoryActivity;
import com.dalvaza.compare.CompareActivity;
import com.dalvaza.compare.ExposureActivity;
import com.dalvaza.compare.ExpressInquiryActivity;
import com.dalvaza.more.CommonSoftwareActivity;
import com.dalvaza.pay.PayRechargeActivity;
import com.dalvaza.scan.BarcodeScanActivity;
import com.dalvaza.supermarket.SupermarketMainActivity;
import com.dalvaza.user.WccLoginActivity;
import com.cydalia.datacenter.AdvertisementManager;
import com.cydalia.datacenter.ImageAble;
import com.cydalia.datacenter.MediaInfo;
import com.cydalia.datacenter.MediaSheetInfo;
import com.cydalia.datacenter.WccConfigure;
import com.cydalia.datacenter.WccReportManager;
import com.cydalia.util.DataConverter;
import com.cydalia.util.HardWare;
import com.cydalia.util.MessageConstant;
import com.cydalia.util.Validator;
import com.cydalia.util.WccBannerBar;
import com.cydalia.util.WccConstant;
import com.cydalia.util.WccWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BaseActivity extends WccActivity{
	
	/**
	 * Advert type of the currently selected banner; -1 means none, which is also what setAdverts
	 * stores when a type has no adverts.
	 */
	private int advType = -1;
	/**
	 * Banners keyed by their advert type written as a decimal string, so onDestroy can turn each
	 * key back into an int with Integer.parseInt. Created in onCreate and set to null in
	 * onDestroy, so putBanner and setAdverts work only between the two.
	 */
	private HashMap<String, WccBannerBar> bannerMap ;
	protected Handler handler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bannerMap = new HashMap<String, WccBannerBar>();
	}
	
	
	/**
	 * Registers the banner for a type; a second call with the same type overwrites the first under
	 * the same key.
	 */
	public void putBanner(int type, WccBannerBar banner){
		bannerMap.put(type+"", banner);
	}
	
	private WccBannerBar getBanner(int type){
		return bannerMap.get(type+"");
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Only a banner that setAdverts has already filled (ready) is shown or hidden here; the
		// Home type follows the notice setting, every other type the advert setting.
		WccBannerBar mBanner = getBanner(advType);
		if(mBanner!=null && mBanner.ready){
			boolean showAdv = false;
			if(advType == AdvertisementManager.AdvType.Home){
				showAdv = WccConfigure.getIsShowNotice(this);
			}else{
				showAdv = WccConfigure.getIsShowAdvert(this);
			}
			
			if(showAdv){
				mBanner.show();
			}else{
				mBanner.hide();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		WccBannerBar mBanner = getBanner(advType);
		if(mBanner!=null && mBanner.ready){
			mBanner.stopFlip();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
	
		// Hides every registered banner, not just the selected one, and asks AdvertisementManager
		// to drop the adverts of each banner's type before the map is released.
		Iterator<Map.Entry<String, WccBannerBar>> iterator = bannerMap.entrySet().iterator();
		while(iterator.hasNext()){
			Map.Entry<String, WccBannerBar> kv= iterator.next();
			WccBannerBar mBanner = kv.getValue();
			mBanner.hide();
			removeAdvert(Integer.parseInt(kv.getKey()));
		}
		bannerMap.clear();
		bannerMap = null;
		super.onDestroy();
	}

	public void setAdverts(int type){
		// First hides the previously selected banner, if it was ready, so switching types does not
		// leave the old banner showing.
		WccBannerBar mBanner = getBanner(advType);
		
		if(mBanner!=null){
			if(mBanner.ready){
				mBanner.setVisibility(View.GONE);
			}
		}
		
		// If no banner was registered for type, nothing else happens: the old banner stays hidden
		// and advType keeps its old value.
		mBanner = getBanner(type);
		
		if(mBanner!=null){
			if(mBanner.ready){
				
				mBanner.setVisibility(View.VISIBLE);
				advType = type;
	
			}else{
				// First selection of this type: load its adverts and build the banner; an empty or
				// missing sheet hides the banner and resets advType to -1.
				MediaSheetInfo advert = AdvertisementManager.getInstance(this).getAdverts(type);
				if((advert!=null) && (advert.getSize()>0)){
					if(mBanner!=null){
						mBanner.clear();
						List<ImageAble> list = new ArrayList<ImageAble>(advert.getMeidas());
						mBanner.setImageList(list);
						// Banner height is 9/80 of the screen height with integer division, e.g. a
						// 1280-pixel-high screen gives 1280*9/80 = 144.
						mBanner.setHeight(HardWare.getScreenHeight(this)*9 / 80);
						mBanner.setCallback(callback);
						mBanner.loadBanner();
						// Marked ready after loading so later calls to setAdverts skip the
						// rebuild, and onResume and onPause start acting on this banner.
						mBanner.ready = true;
						mBanner.setVisibility(View.VISIBLE);		
					}
					advType = type;

				}else{
					if(mBanner!=null){
						mBanner.hide();
					}
					advType = -1;
				}
			}
		}
	}
	
	
	public void removeAdvert(int type){
		AdvertisementManager.getInstance(this).removeAdverts(type);
	}
	
	/**
	 * Hides and clears the selected banner and frees its adverts; freeAdverts is called with
	 * advType even when no banner is found for it.
	 */
	public void hideAndFree(){
		WccBannerBar mBanner = getBanner(advType);
		if(mBanner!=null){
			mBanner.hide();
			mBanner.clear();
		}
		AdvertisementManager.getInstance(this).freeAdverts(advType);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}
	
	/**
	 * Shared tap and timing callback handed to each banner in setAdverts; every method looks up
	 * the banner by advType at call time, so it acts on whichever type is selected then.
	 */
	protected WccBannerBar.BannerBarCallback callback = new WccBannerBar.BannerBarCallback() {
		@Override
		public void onSingleTapUp(int index) {
			try{
				WccBannerBar mBanner = getBanner(advType);
				if(mBanner!=null){
					MediaInfo info = (MediaInfo) mBanner.getImgByIndex(index);
					if(info!=null){
						String openurl = info.getWebSite();
						String type=info.getType();
						String msg = info.getDescription();
						
						String action = info.getActionId();
						String bnid = info.getBnid();
						// report the click by banner position
						switch(advType){
							case 1:
								WccReportManager.getInstance(BaseActivity.this).addReport(BaseActivity.this, "Click.Banner", "Banner", bnid);
								break;
							case 2:
								WccReportManager.getInstance(BaseActivity.this).addReport(BaseActivity.this, "Click.Banner", "Others", bnid);
								break;
							case 3:
								WccReportManager.getInstance(BaseActivity.this).addReport(BaseActivity.this, "Click.Banner", "Point", bnid);
								break;
							case 4:
								WccReportManager.getInstance(BaseActivity.this).addReport(BaseActivity.this, "Click.Banner", "Top", bnid);
								break;
							case 6:
								WccReportManager.getInstance(BaseActivity.this).addReport(BaseActivity.this, "Click.Banner", "Price", bnid);
								break;
							case 12:
								WccReportManager.getInstance(BaseActivity.this).addReport(BaseActivity.this, "Click.Banner", "Express", bnid);
								break;
							case 15:
								WccReportManager.getInstance(BaseActivity.this).addReport(BaseActivity.this, "Click.BrandBanner", "NewPromotion", bnid);
								break;
							case 19:
								WccReportManager.getInstance(BaseActivity.this).addReport(BaseActivity.this, "Click.Banner", "Quality", bnid);
								break;
							case 20:
								WccReportManager.getInstance(BaseActivity.this).addReport(BaseActivity.this, "Click.Banner", "Supermarket", bnid);
								break;
							default:
								break;
						}
						
						// A missing or non-numeric action id leaves actionId at 0, which falls
						// through to the website branch below.
						int actionId = 0;
						try {
							actionId = Integer.parseInt(action);
						} catch (Exception ee) {
							ee.printStackTrace();
						}

						// A positive action id opens the screen from MakeAdvActionIntent; codes
						// that yield null (tab switches, unlisted codes, no network) start nothing
						// here.
						if (actionId > 0) {
							Intent intent = MakeAdvActionIntent(BaseActivity.this, actionId);
							if (intent != null) {
								startActivity(intent);
							}
							
						} else {
							if(Validator.isEffective(openurl)){
								try {
									// Type "2" shows a confirmation dialog before opening the URL,
									// and the return skips the direct startWeb call.
									if (type != null && "2".equals(type)) {
										downloadConfirm(msg, openurl);
										return;
									}
								} catch (Exception e) {
							
								}
								startWeb(openurl);
							}
						}
					}
				}	
			}catch (Exception ee) {
				ee.printStackTrace();
			}
		}

		@Override
		public int getFlipTime(int index) {
			// Defaults to 5 when the item's hold time is missing or not an integer, and becomes 0
			// when no banner is selected.
			int flipTime = 5;
			WccBannerBar mBanner = getBanner(advType);
			if (mBanner != null) {
				MediaInfo info = (MediaInfo)mBanner.getImgByIndex(index);
				if (info != null) {
					try {
						flipTime = Integer.parseInt(info.getHoldTime());
					} catch (Exception e) {
						
					}
	
				}
			}else{
				flipTime = 0;
			}
			return flipTime;
		}

		@Override
		public void onFlipEnd() {
			
		}
		
	};
	
	/**
	 * Maps a numeric banner action code to the intent for its screen, returning null for unlisted
	 * codes. Codes 5, 6 and 7 all open CompareActivity after storing 0, 2 and 1 respectively as
	 * the compare choice; codes 10 and 11 may switch the main tab instead and then return null.
	 */
	public static Intent MakeAdvActionIntent(Context context, int action) {	
		Intent intent = null;
		switch (action) {
		case 1:
			intent = new Intent(context, BarcodeScanActivity.class);
			intent.putExtra("ScanType",1);
			break;
		case 2:
			intent = new Intent(context, BarcodeScanActivity.class);
			intent.putExtra("ScanType",2);
			break;
		case 3:
			intent = new Intent(context, ExpressInquiryActivity.class);
			break;
		case 5:
			WccConfigure.setCompareWhich(context, 0);
			intent = new Intent(context, CompareActivity.class);
			break;
		case 6:
			WccConfigure.setCompareWhich(context, 2);
			intent = new Intent(context, CompareActivity.class);
			break;
		case 7:
			WccConfigure.setCompareWhich(context, 1);
			intent = new Intent(context, CompareActivity.class);
			break;
	    case 8:
			intent = new Intent(context, ExposureActivity.class);
			break;
		case 9:
			intent = new Intent(context, CategoryActivity.class);
			break;
		case 10:
			// Logged-in users are sent to main tab 1 with null returned; others get the login
			// screen.
			if(WccConfigure.getIsUserLogin(context)){
				callMainMenu(context, 1, true);
			}else{
				intent = new Intent(context, WccLoginActivity.class);
			}
			break;
		case 11:
			callMainMenu(context, 2, true);
			break;
		case 13:
			intent = new Intent(context, CommonSoftwareActivity.class);
			break;
		case 15:
			intent = new Intent(context, PayRechargeActivity.class);
			break;
		case 17:
			intent = new Intent(context, BrandMainActivity.class);
			intent.putExtra("city_id", WccConfigure.getSelectedCityId(context));
			break;
		// Null when the network is unavailable, as getExchangeWeb shows a toast and returns
		// nothing.
		case 18:
			intent = getExchangeWeb(context);
			break;
		case 20:
			intent = new Intent(context, SupermarketMainActivity.class);
			break;
		case 40:
			intent = new Intent(context, ExchangeMainActivity.class);
			break;
		default:
			break;
		}
		return intent;
	}

	/**
	 * Switches the main screen to tab menuId by messaging MainActivity's handler, first sending
	 * ACTIVITY_CLOSE when close is true; does nothing at all if MainActivity has no handler.
	 */
	public static void callMainMenu(Context app, int menuId, boolean close){

		Handler handler = MainActivity.getHandler();
		if (handler != null) {
			if(close){
				HardWare.getInstance(app).sendMessage(MessageConstant.ACTIVITY_CLOSE);
			}

			HardWare.sendMessage(handler, MessageConstant.TabChanged, menuId, 0, null);
		}
	}

	
	//获取兑换web页面  若网络没连接，返回Null,若未登录，提示用户登录并跳转到登录页面
	public static Intent getExchangeWeb(Context context){
		Intent intent =null;
		if(HardWare.isNetworkAvailable(context)){
			if (WccConfigure.getIsUserLogin(context)) {

				intent = new Intent(context, WccWebView.class);
				intent.putExtra("webview_url",
						WccConstant.WCC_URL + "/point/newpointindex?");
				// Form body for the points page: user id, device id and a URL-encoded fixed dist
				// value joined as key=value pairs with &.
				String postData = "urid=" + WccConfigure.getUserId(context)
						+ "&udid=" + HardWare.getDeviceId(context)
						+ "&dist="+DataConverter.urlEncode("f_hisense_2012");
				intent.putExtra("postdata", postData);
				intent.putExtra("action", "post");
			} else {

				intent = new Intent(context, WccLoginActivity.class);
				intent.putExtra("flag_exchange","exchange");
				Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(context, "网络服务异常，操作失败！", Toast.LENGTH_SHORT).show();
		}

		return intent;
	}
	
	//获取话费充值
	public static Intent getPayRecharge(Context context) {
		Intent intent = new Intent(context,PayRechargeActivity.class);
		return intent;
	}
	
	private void startWeb(String url){
		HardWare.startWebView(url, this);
	}
	
	/**
	 * Shows msg with Cancel and Confirm; only Confirm opens the URL, and setCancelable(false)
	 * keeps back or outside taps from closing the dialog without a choice.
	 */
	private void downloadConfirm(String msg, final String url){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);

		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
					}
				});

		builder.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						startWeb(url);
					}
				});
		builder.setCancelable(false);
		builder.show();
	}

}
