/*
 * Shows the result for one scanned barcode and lets the user act on it. The main data (type 5) is
 * either requested by posting a WccMapCache of parameters to WccApplication's handler, or read
 * from DataProvider by key and re-posted to this screen's own Handler, so both paths reach the
 * same SearchFinished branch. Every answer returns to that Handler with arg1 repeating the data
 * type. showContentOfBarcode then chooses by the error type whether to render here or to hand off
 * to a detail or QR screen. Follow-up requests cover nearby prices (22), city malls (7),
 * cyclopedia data (41), collecting (19), a horoscope (23) and a prize claim (24). Each request's
 * MapKey is str_key, plus "@" and the type for follow-ups, so releaseRequests can cancel them all.
 * beforeExit has to run before the screen closes so that those requests and the cached data are
 * freed.
 */
package com.dalvaza.compare;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvaza.BaseActivity;
import com.dalvaza.QRContentResultView;
import com.dalvaza.R;
import com.dalvaza.WccApplication;
import com.dalvaza.home.HomeActivity;
import com.dalvaza.horoscope.Horoscope;
import com.dalvaza.horoscope.HoroscopeView;
import com.dalvaza.more.ShareActivity;
import com.dalvaza.scan.BarcodeScanActivity;
import com.dalvaza.user.WccLoginActivity;
import com.cydalia.datacenter.AdvertisementManager;
import com.cydalia.datacenter.AntifakeItem;
import com.cydalia.datacenter.BarcodeInfo;
import com.cydalia.datacenter.CommodityInfo;
import com.cydalia.datacenter.DataProvider;
import com.cydalia.datacenter.ImageAble;
import com.cydalia.datacenter.ImagesNotifyer;
import com.cydalia.datacenter.LuckyEventInfo;
import com.cydalia.datacenter.MallGroupInfo;
import com.cydalia.datacenter.NearbysInfo;
import com.cydalia.datacenter.UserDetailInfo;
import com.cydalia.datacenter.UserInfo;
import com.cydalia.datacenter.WccConfigure;
import com.cydalia.datacenter.WccDictionaryAgent;
import com.cydalia.datacenter.WccReportManager;
import com.cydalia.listener.OnImageUpdateListener;
import com.cydalia.util.DataConverter;
import com.cydalia.util.FileManager;
import com.cydalia.util.HardWare;
import com.cydalia.util.ImageTextView;
import com.cydalia.util.MessageConstant;
import com.cydalia.util.Validator;
import com.cydalia.util.WccBannerBar;
import com.cydalia.util.WccImageView;
import com.cydalia.util.WccMapCache;
import com.cydalia.util.WccShakerControl;

import java.util.List;

public class WccCommodityActivity extends BaseActivity {

	/**
	 * Message code handled by this screen's Handler. It rebinds the mall list from
	 * list_mallGroupInfo and scrolls to showcityPos, and it is posted after a city row is
	 * collapsed.
	 */
	static final int	Get_Cityinfo_Refresh	= 114;

	private String		TAG					= "WccCommodityActivity";
	/**
	 * Kept as a field so anonymous listeners can reach the activity. onDestroy sets it to null.
	 */
	private Context		context				= this;

	private Button				btn_back, btn_comments, btn_cancel, btn_submit;

	private TextView			tv_commodity_title_name ,tv_noscore, tv_commodity_name;

	private EditText			et_personinfo_name, et_personinfo_ads, et_personinfo_phone;
	
	private WccImageView				img_barcode_scan;
	private WccImageView		img_commodity,img_collect,img_commodity_qualify, img_commodity_name_arrow;

	private WccBannerBar		banner;

	@SuppressWarnings("unused")
	private ImageTextView				itv_commodity_check, itv_commodity_nearby,itv_commodity_cyclopedia ,itv_commodity_comments;

	private RelativeLayout		layout, rL_commodity_name, rL_commodity_img_noinfo;

	private ListView			listView_commoditystore;

	private CommodityInfo		commodityDetailInfo;
	
	private Button				btn_commodity_addinfo ,btn_commodity_goonscan;
	
	private WccImageView scan;

	/**
	 * str_barcode and pkid first come from the intent. showContentOfBarcode overwrites both with
	 * the values held by the returned BarcodeInfo.
	 */
	private String				str_commodity_name	= "", str_barcode = "",  pkid = "";

	/**
	 * Error type copied from BarcodeInfo. showContentOfBarcode renders "0" and "4" here, sends "1"
	 * and "2" to the detail screen, "5" to the QR screen and shows a text for "99". Every other
	 * value shows the not-found view. The name-row click also reads it to pick "commodity" or
	 * "drug".
	 */
	private String				barcode_type		= "";


	private BarcodeInfo			barcodeInfo;
	/**
	 * list_mallGroupInfo is the list returned by getAllMalls. The adapter holds a toArray copy of
	 * it, so after each change to the list the adapter's data has to be reassigned before
	 * notifyDataSetChanged. list_mallGroupInfo_city holds the malls of one city returned by a type
	 * 7 request.
	 */
	private List<MallGroupInfo>	list_mallGroupInfo,list_mallGroupInfo_city;
	/**
	 * Key under which DataProvider caches the BarcodeInfo. It comes from the intent on the
	 * comparison path and is otherwise set to barcodeInfo.hashCode() in showContentOfBarcode.
	 * Child screens receive it, and beforeExit frees it.
	 */
	private String				barcodekey;

	private DataProvider		dataprovider;
	private ImagesNotifyer		imagesnotifyer;
	public Bitmap						bmp_commodity;

	private NearbysInfo			nearbyInfo;

	private UserInfo			userinfo;

	private String count_comments = "";

	private Handler handler;
	
	private ProgressDialog pDialog;

	/**
	 * Coordinates sent with the nearby request when HardWare has no current location. A real fix
	 * replaces them and stays in place for later requests.
	 */
	private double				curlat		= 32.6;
	private double				curlng		= 121.6;

	private Location			location	= null;

	private Horoscope			horoscope;
	
	private UserDetailInfo		userDetailInfo;
	private int score = 0;

	/**
	 * ShowNearby reads this value to choose between opening the nearby screen and showing one of
	 * its toasts.
	 */
	private int flag_nearbyinfo = -1;// -1 loading or unfetched, 0 no, 1 yes

	/**
	 * flag_collect mirrors the commodity's collected state as last shown by the icon.
	 * handleCollectResult reads it as the state that existed before the request. flag_login is
	 * refreshed in onResume and in getInfo.
	 */
	private boolean flag_collect = false, flag_login = false;

	private listAdapter_commoditystore	adapter_commoditystore;

	int cur_datatype;

	private LinearLayout				lL_commodity_bottom_nomanufacturer, lL_commodity_bottom_hasmanufacturer, lL_commodity_name, lL_ratingbar, lL_commodity_bannerbar;
	private RatingBar					ratingBar;

	private TextView			tv_barcode_nomanufacturer;

	private String				str_lowest_price	="", str_userpoint = "";

	private AlertDialog			dialog;

	/**
	 * Looked up in findViews and left disabled and hidden.
	 */
	private WccShakerControl				shaker;

	/**
	 * Barcode format from "result_type". When it is absent, an 8-character barcode is treated as
	 * EAN-8.
	 */
	private String				format;
	/**
	 * Action code from "RequireAction". It is sent with the main request and passed on to the
	 * detail screen unchanged.
	 */
	private int					requireAction;
	
	/**
	 * Each prize dialog has its own field because the button listeners built in
	 * setDialogLayoutByType dismiss dialogs through these fields, not through the dialog passed
	 * in. A new dialog must therefore be stored in its field before its layout is set.
	 */
	private AlertDialog		alertdialog_success, alertdialog_get, alertdialog_get_giveup, alertdialog_giveup, alertdialog_error, alertdialog_noprize;
	private Dialog			alertdialog_info;

	/**
	 * Id of the city row that is currently expanded, marked by the ID "down", or empty when none
	 * is. showcityPos is the list position to scroll to after the list is rebuilt.
	 */
	private String				str_cityId;
	int							showcityPos = 0;

	/**
	 * str_key is this activity's hashCode as text and is the base of every MapKey. For example,
	 * hashCode 12345 gives "12345" for the main request and "12345@22" for nearby prices. The
	 * other three hold the prize form input after spaces are replaced.
	 */
	private String				str_key = "", str_name = "", str_ads = "", str_phone = "";

    /**
     * Anti-fake data of the commodity. The state string is re-read in onResume, and a state of "2"
     * or "3" lets the check button open the comments screen in anti-fake mode.
     */
    private AntifakeItem antifake;
    private String str_antifake_type = "";
    /**
     * Set when the horoscope screen is opened, so that onResume posts ShowLuckyPrice once after
     * the user returns, then clears it.
     */
    private boolean showLuckyPrice = false;

	/**
	 * Reads barcode, format, key, pkid and action from the intent, finds the views and sets
	 * listeners. It then builds the progress dialog and the Handler and registers that Handler
	 * with HardWare under this.hashCode(). Finally it either requests the barcode data or takes
	 * the cached BarcodeInfo and posts it to itself.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wcc_commodityresult);

		imagesnotifyer = new ImagesNotifyer();
		Intent intent = this.getIntent();

		str_barcode = intent.getStringExtra("scan_result");
		format = intent.getStringExtra("result_type");
		// Example: scan_result "12345678" with no result_type gets "EAN-8". A 13-character code
		// with no type keeps format null.
		if(format == null)
			if(str_barcode != null && str_barcode.length() == 8)
				format = "EAN-8";

		barcodekey = intent.getStringExtra("barcodeInfokey");
		pkid = intent.getStringExtra("pkid_result");

		// The default is used when the caller passes no action. The value is only forwarded, never
		// interpreted here.
		requireAction = intent.getIntExtra("RequireAction", 11469301);


		findViews();
		setListeners();

		pDialog = new ProgressDialog(context);
		// Default text. SHOW_DIALOG replaces it for types 41, 10, 7 and 5.
		pDialog.setMessage("正在获取信息...");
		pDialog.setCancelable(true);
		pDialog.setCanceledOnTouchOutside(false);

		// Fixed for the activity's lifetime, so every request started here and every cancel in
		// releaseRequests use the same base key.
		str_key = this.hashCode() + "";

		dataprovider = DataProvider.getInstance(getApplicationContext());

		// Created on the main thread in onCreate, so every answer is handled on the UI thread. The
		// whole body sits in a try that drops exceptions, so a failing case only leaves the screen
		// unchanged.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					super.handleMessage(msg);

					switch (msg.what) {						

						case MessageConstant.SHOW_DIALOG :
						{
							// arg1 carries the data type of the request that wants the dialog. The
							// cancel listener is cleared first so that cancelling a later dialog
							// does not close the screen, which only the type 5 dialog does.
							if (pDialog != null) {

								pDialog.setOnCancelListener(null);
								if (msg.arg1 == 41) {
									pDialog.setMessage("正在获取百科信息...");
								}
								else if (msg.arg1 == 10) {
									pDialog.setMessage("正在获取商品比质信息...");
								}
								else if (msg.arg1 == 7) {
									pDialog.setMessage("正在获取城市商店信息...");
								}
								else if (msg.arg1 == 5) {
									pDialog.setMessage("正在获取商品信息...");
									// Only the main barcode request closes the screen on cancel.
									// Other requests clear the listener before the dialog is
									// shown again.
									pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
										public void onCancel(DialogInterface dialogInterface) {
											beforeExit();
											finish();
										}
									});
								}
								
								// Collect (19) and nearby (22) requests run without a visible
								// progress dialog.
								if (pDialog != null && (msg.arg1 != 22 && msg.arg1 != 19)) {
									pDialog.show();
								}
							}
							break;
						}
	
						case MessageConstant.CLOSE_DIALOG : {
							if (pDialog != null) {											
								// Mirrors SHOW_DIALOG, so answers to types 22 and 19 do not
								// dismiss a dialog that another request is still showing.
								if (msg.arg1 != 22 && msg.arg1 != 19) {
									pDialog.dismiss();
								}
							}
							break;
						}
						case MessageConstant.CloseActivitySpecial :
						{
							finish();
							beforeExit();
							break;
						}
						// Shows the prize-taking dialog while the event's lucky time applies.
						// Otherwise it builds the no-prize dialog, which reads the event message
						// from barcodeInfo.
						case MessageConstant.ShowLuckyPrice:
						{
							if(barcodeInfo != null && barcodeInfo.isLuckyTime()){
								ShowLuckyPrice(barcodeInfo.getLuckyEvent());
								
							}
							else{
								alertdialog_noprize = new AlertDialog.Builder(context).create();
								alertdialog_noprize.setCancelable(true);
								setDialogLayoutByType(alertdialog_noprize, TypeNoPrize, null, null);
								
							}

							break;
						}
						// results of data requests, arg1 tells the data type
						case MessageConstant.SearchFinished :
						{
							// Type 5 answer. When the barcode has a lucky event name and an extra
							// event can be shown, content waits for the horoscope answer (type
							// 23). With a name but no extra event, only ShowLuckyPrice is posted.
							// Without a name, content is shown at once.
							if (msg.arg1 == 5) {
								barcodeInfo = (BarcodeInfo) msg.obj;
								if (barcodeInfo != null && barcodeInfo.getLuckyEventName() != null) {
									if (barcodeInfo.isExtraEventShowable()) {
										startGetHoroscope(barcodeInfo.getLuckyEventName(), str_barcode);
									} else {
										HardWare.sendMessage(handler, MessageConstant.ShowLuckyPrice);
									}
								} else {
									showContentOfBarcode();
								}
							}
							else if (msg.arg1 == 24) {
								// A type 24 answer is a String array of an error code followed by
								// a prize message.
								showGetPrizeByResult((String [])msg.obj);
							}
							else if (msg.arg1 == 23) {
								// Content is shown whatever the horoscope answer is. The horoscope
								// screen opens only when a horoscope exists and is for today, and
								// showLuckyPrice makes onResume show the prize dialog after the
								// user returns.
								horoscope = (Horoscope) msg.obj;
								showContentOfBarcode();
								if (horoscope != null && barcodeInfo != null && horoscope.isToday()) {
									Intent intent = new Intent(context, HoroscopeView.class);
									intent.putExtra("horoscope_companyname", barcodeInfo.getLuckyEventName());
									intent.putExtra("horoscope_barcode", barcodeInfo.getBarcode());
									intent.putExtra("pkid", barcodeInfo.getPkid());
									startActivity(intent);
									showLuckyPrice = true;
								}
							}
							else if (msg.arg1 == 19) {
								handleCollectResult((String)msg.obj);
							}
							else if (msg.arg1 == 22) {
								// Null or an empty result gives 0. At least one entry gives 1.
								// Until this answer arrives the flag stays -1.
								nearbyInfo = (NearbysInfo) msg.obj;

								if (nearbyInfo != null && nearbyInfo.getSize() > 0) {
									flag_nearbyinfo = 1;
								} else {
									flag_nearbyinfo = 0;
								}
							}
							else if (msg.arg1 == 7) {
								// The city's malls are added into barcodeInfo, and then the
								// adapter is rebound from list_mallGroupInfo and scrolled to the
								// clicked row. A null answer only shows a failure toast, and the
								// row keeps its "down" marker.
								list_mallGroupInfo_city = (List<MallGroupInfo>) msg.obj;
								if (list_mallGroupInfo_city != null) {
									barcodeInfo.addMalls(list_mallGroupInfo_city);
									adapter_commoditystore.data = list_mallGroupInfo.toArray();
									listView_commoditystore.setSelection(showcityPos);
									adapter_commoditystore.setShowDefaultImage(false);
									adapter_commoditystore.notifyDataSetChanged();
								} else {
									Toast.makeText(context, "获取信息失败！", Toast.LENGTH_SHORT).show();
								}
							}
							else if (msg.arg1 == 41) {
								// The type 41 answer is read from the dictionary agent stored
								// under the cyclopedia MapKey, not from msg.obj. The cyclopedia
								// screen is given that key so it can read the same data.
								DataProvider dataprovider = WccCommodityActivity.this.dataprovider;
								WccDictionaryAgent imagesAgent = dataprovider.getWccDictionaryAgent(str_key + "@" + 41);
								if (imagesAgent.getCurData() != null) {
									startWccCyclopediaActivity();
								} else {
									Toast.makeText(context, "暂无该商品的百科信息!", Toast.LENGTH_SHORT).show();
								}
							}
							break;
						}

						case Get_Cityinfo_Refresh :
						{
							adapter_commoditystore.data = list_mallGroupInfo.toArray();
							listView_commoditystore.setSelection(showcityPos);
							adapter_commoditystore.setShowDefaultImage(false);
							adapter_commoditystore.notifyDataSetChanged();
							break;
						}

						// Opens comments in anti-fake autoplay mode. An exception here, for
						// instance with no barcodeInfo, is ignored, but the click report is still
						// added.
						case MessageConstant.SensorChanged :
						{
							try {
								Intent intent = new Intent(context, CommentsActivity.class);
								intent.putExtra("isAntifake", true);
								intent.putExtra("isAutoPlaying", true);
								intent.putExtra("barcode_info", barcodeInfo.getPkid());
								intent.putExtra("FromType", "3");
								intent.putExtra("TopicName", barcodeInfo.getCommodity().getName());
								startActivity(intent);
							} catch (Exception e) {
							}
							WccReportManager.getInstance(context).addReport(context, "Click.Antifake", "Commodity", pkid);
							break;
						}

						// Adverts are set only when the configuration allows them and the
						// message's Integer obj equals 6.
						case 11469105 : {
							if(WccConfigure.getIsShowAdvert(context)){
								int dataType = (Integer)msg.obj;								
								if(dataType == 6)
									setAdverts(dataType);
							}
							break;
						}
						case MessageConstant.ImageChanged :
						{
							// obj is the toString of the ImageAble whose image arrived, the same
							// tag given to imagesnotifyer.putTag, so the view registered under
							// that tag is updated.
							imagesnotifyer.UpdateView((String) msg.obj);
							break;
						}
						case MessageConstant.ACTIVITY_CLOSE :
						{
							// Closes this screen, releases its data, and then passes
							// ACTIVITY_CLOSE on through the application's HardWare.
							finish();
							beforeExit();
							HardWare h = ((WccApplication)getApplication()).getHardware();
							h.sendMessage(MessageConstant.ACTIVITY_CLOSE);
							break;
						}
						case MessageConstant.MainMessage.DismissWccAlertDialog:
							try {
								String data = (String) msg.obj;
								"DismissWccAlertDialog".equals(data);
							} catch (Exception e) {
							}
							break;

					}

				} catch (Exception e) {
				}
			}

		};
		// The banner is set up and then registered for the product-result advert type before any
		// data arrives.
		banner.init(true, true, false, false, true);
		this.putBanner(AdvertisementManager.AdvType.ProductResult, banner);
		// Registered under this.hashCode(), the same key that releaseRequests uses to unregister.
		HardWare.getInstance(getApplicationContext()).RegisterHandler(handler, this.hashCode());
		// No cached key means a fresh scan, so the barcode data is requested with the plain
		// str_key as MapKey.
		if (barcodekey == null) {

			WccMapCache params = new WccMapCache();
			params.put("MapKey", this.str_key);
			params.put("Callback", handler);
			params.put("DataType", 5);
			params.put("Barcode", str_barcode);
			params.put("Format", format);
			params.put("Pkid", this.pkid);
			params.put("Action", requireAction);
			this.cur_datatype = 5;
			HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireData, params);

		}//做比较时
		else 
		{			
			// Comparison path: the BarcodeInfo is already cached under the passed key. It is kept
			// in the field, and its cache entry is freed right away; showContentOfBarcode later
			// sets barcodekey from the object's hashCode.
			this.barcodeInfo = DataProvider
					.getInstance(getApplicationContext())
					.getCurBarcodeInfo(barcodekey);			
			DataProvider.getInstance(getApplicationContext()).freeBarcode(barcodekey);
			
			// Posting the cached object as a type 5 result runs it through the same lucky-event
			// and routing code as a fresh answer.
			HardWare.sendMessage(handler, MessageConstant.SearchFinished, 5, 0, barcodeInfo);
			
		}
		showLuckyPrice = false;

	}

	/**
	 * Runs again on every return to the screen, for example after the login screen, so the collect
	 * icon follows the current login state. The try covers the time before the main answer sets
	 * barcodeInfo. A pending lucky prize is posted only after super.onResume.
	 */
	protected void onResume() {
		flag_login = WccConfigure.getIsUserLogin(getApplicationContext());
		try {
			commodityDetailInfo = barcodeInfo.getCommodity();			
			setImgCollect();
		} catch (Exception e) {
			
		}
		HardWare hw = ((WccApplication)getApplication()).getHardware();
		// Sends FinishActivity with "ExpressInquiry" through the application's HardWare each time
		// this screen resumes.
		hw.sendMessage(MessageConstant.MainMessage.FinishActivity, "ExpressInquiry");
		
		if (antifake != null) {
			str_antifake_type = antifake.getState();
		}
		
		super.onResume();
		
		if (showLuckyPrice) {
			showLuckyPrice = false;
			HardWare.sendMessage(handler, MessageConstant.ShowLuckyPrice);
		}
	}

	protected void onPause() {
		super.onPause();
	}

	/**
	 * Looks up every view used later. It must run before setListeners and before the Handler
	 * touches any view.
	 */
	private void findViews() {

		btn_back = (Button) findViewById(R.id.btn_commodity_back);
		tv_commodity_title_name = (TextView) findViewById(R.id.tv_commodity_titlename);
		
		tv_commodity_name = (TextView) findViewById(R.id.tv_commodity_name);
		rL_commodity_name = (RelativeLayout) findViewById(R.id.commodity_name_layout);

		listView_commoditystore = (ListView) findViewById(R.id.commodityprice_list);

		img_collect = (WccImageView) findViewById(R.id.img_commodity_name_collect);

		lL_commodity_bottom_hasmanufacturer = (LinearLayout) findViewById(R.id.commodity_bottom_layout_hasmanufacturer);
		lL_commodity_bottom_nomanufacturer = (LinearLayout) findViewById(R.id.commodity_bottom_layout_nomanufacturer);
		rL_commodity_img_noinfo = (RelativeLayout) findViewById(R.id.commodity_image_noinfo_layout);
		lL_commodity_name = (LinearLayout) findViewById(R.id.lL_commodity_name);
		img_barcode_scan = (WccImageView) findViewById(R.id.img_barcode_scan);
		
		img_commodity_name_arrow = (WccImageView) findViewById(R.id.img_commodity_name_arrow);
		tv_barcode_nomanufacturer = (TextView) findViewById(R.id.tv_commodity_barcode_nomanufacturer);
		btn_commodity_addinfo = (Button) findViewById(R.id.btn_commodity_addinfo);
		btn_commodity_goonscan = (Button) findViewById(R.id.btn_commodity_goonscan);
		scan = (WccImageView) findViewById(R.id.btn_scan);// 按钮：扫描二维码


		btn_comments = (Button) findViewById(R.id.btn_commodity_comments);
		
		itv_commodity_check = (ImageTextView) findViewById(R.id.itv_commodity_check);
		itv_commodity_nearby = (ImageTextView) findViewById(R.id.itv_commodity_nearby);
		itv_commodity_cyclopedia = (ImageTextView) findViewById(R.id.itv_commodity_cyclopedia);
		itv_commodity_comments = (ImageTextView) findViewById(R.id.itv_commodity_comment);
		
		layout = (RelativeLayout) findViewById(R.id.WccCommodityLayout);

		lL_commodity_bannerbar = (LinearLayout) findViewById(R.id.lL_commodity_bannerbar);
		banner = (WccBannerBar) findViewById(R.id.commodity_bannerbar);
		
		img_commodity = (WccImageView) findViewById(R.id.img_commodity);
		img_commodity_qualify = (WccImageView) findViewById(R.id.img_commodity_qualify);
		ratingBar = (RatingBar) findViewById(R.id.ratingbar_commodity_level);
		tv_noscore = (TextView) findViewById(R.id.tv_noscore);
		lL_ratingbar = (LinearLayout) findViewById(R.id.lL_ratingbar_commodity_level);
		
		shaker = (WccShakerControl) findViewById(R.id.commodityresult_shakercontrol);
		// The shaker control is never enabled on this screen.
		shaker.setEnabled(false);
		shaker.setVisibility(View.GONE);
	}

	/**
	 * Wires every button, row and list click. All listeners read fields such as barcodeInfo and
	 * pkid at click time, so they see values set after setup.
	 */
	private void setListeners() {
		// 返回按钮
		btn_back.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Cleanup runs before finish so requests, caches and bitmaps are released first.
				beforeExit();
				finish();
			}
		});

		// Opens comments with FromType "2". When the commodity or its name cannot be read,
		// TopicName is left out and the screen still opens.
		btn_comments.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {

				Intent intent = new Intent(context, CommentsActivity.class);
				intent.putExtra("barcode_info", barcodeInfo.getPkid());
				intent.putExtra("FromType", "2");
				try {
					intent.putExtra("TopicName", barcodeInfo.getCommodity().getName());
				} catch (Exception e) {
										
				}

				startActivity(intent);
			}
		});
		
		// Same action as the comments button, reached from the image-text item.
		itv_commodity_comments.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {

				Intent intent = new Intent(context, CommentsActivity.class);
				intent.putExtra("barcode_info", barcodeInfo.getPkid());
				intent.putExtra("FromType", "2");
				try {
					intent.putExtra("TopicName", barcodeInfo.getCommodity().getName());
				} catch (Exception e) {
										
				}

				startActivity(intent);
			}
		});

		// When the selected city differs from the location's city, a switch prompt is shown. The
		// prompt is built once and reused on later taps, and only a successful switch sends
		// CityChanged and opens nearby prices. With no location city, the tap does nothing.
		itv_commodity_nearby.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				WccApplication app = (WccApplication) getApplication();
				if(!app.getDataProvider().isCitySyned()){
					if(app.getDataProvider().getCityByLocation() != null){
						
						if(dialog == null){
							
							dialog = HomeActivity.ShowCityAsynedAlert(context, "您选择的是"+WccConfigure.getSelectedCityName(getApplicationContext()), "如需查看周边价格，请切换到"+app.getHardware().getLocationCity(), 
									new DialogInterface.OnClickListener() {  
								        public void onClick(  
								            DialogInterface dialog, int whichButton) {  
								        	if(app.getDataProvider().setSelectedCityByLocationCity()){
								        		app.getHardware().sendMessage(MessageConstant.CityChanged); 
								        		ShowNearby();
								        	}
								        	else{
								        		Toast.makeText(context, "抱歉！自动切换失败，请您手工选择城市！", Toast.LENGTH_SHORT).show();
								        	}
								        }  
									}); 
						}
						if(dialog != null)
							dialog.show();
					}
				}
				else{
					ShowNearby();
				}
			}
		});
		
		// The click is always reported. Comments open in anti-fake mode only for anti-fake states
		// "2" and "3"; otherwise a toast is shown.
		itv_commodity_check.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				
				WccReportManager.getInstance(context).addReport(context, "Click.Antifake", "Commodity", pkid);
				
				if("2".equals(str_antifake_type) || "3".equals(str_antifake_type)){
					Intent intent = new Intent(context, CommentsActivity.class);
					intent.putExtra("isAntifake", true);
					intent.putExtra("barcode_info", barcodeInfo.getPkid());
					intent.putExtra("FromType", "3");
					try {
						intent.putExtra("TopicName", barcodeInfo.getCommodity().getName());
					} catch (Exception e) {
											
					}
					startActivity(intent);
				}
				else{
					Toast.makeText(context, "暂无真伪鉴定的相关信息!", Toast.LENGTH_SHORT).show();
				}
			}
		});

		itv_commodity_cyclopedia.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Requests cyclopedia data for the current pkid. The type 41 answer decides
				// whether the cyclopedia screen opens.
				startGetCyclopediaInfo(pkid);
			}
		});

		// Collecting needs a login; the request adds when not collected, else removes.
		img_collect.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				if (!flag_login) {
					invokeLogin();
				} else {
					commitCollection(!flag_collect);
				}
			}
		});


		// Rows behave by type: "3" is a city row that expands or collapses, "255" collapses the
		// expanded city, and "0", "1" or "2" is a store group. The item is read from
		// list_mallGroupInfo at the adapter position, so the adapter's array and that list must be
		// kept in the same order.
		listView_commoditystore.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			String	str_type	= "";
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				MallGroupInfo mallgroupinfo = list_mallGroupInfo.get(position);
				showcityPos = position;
				if (mallgroupinfo != null) {
					str_type = mallgroupinfo.getType();
					if ("3".equals(str_type)) { // 城市

						// A city row with ID "down" is expanded, so this click collapses it.
						// removeMallsByCityId returns a position, and only a value before the
						// clicked row moves the scroll target. Example: clicked 5, returned 2, so
						// the view scrolls to 2. Returned -1 or 7 keeps 5.
						if ("down".equals(mallgroupinfo.getID())) {
							mallgroupinfo.setID(null);
							str_cityId = mallgroupinfo.getCityId();

							int tmpPos = barcodeInfo.removeMallsByCityId(str_cityId, position);									
							if(tmpPos != -1 && tmpPos < position)
								showcityPos = tmpPos;
							else
								showcityPos = position;
							// Data is emptied now and refilled by the posted refresh message,
							// which rebuilds the array from the changed list.
							adapter_commoditystore.data = null;
							adapter_commoditystore.notifyDataSetChanged();

							HardWare.sendMessage(handler, Get_Cityinfo_Refresh);

						}
						else 
						{
							// Only one city is expanded at a time. An earlier one is collapsed
							// first, which can shift rows above the click, so the scroll target is
							// adjusted the same way as in the collapse branch.
							if(Validator.isEffective(str_cityId)){
								MallGroupInfo mallgroupinfo_down = barcodeInfo.getCityMallByCityId(str_cityId);
								mallgroupinfo_down.setID(null);									
								int tmpPos = barcodeInfo.removeMallsByCityId(str_cityId, position);								
							
								if(tmpPos != -1 && tmpPos < position)
									showcityPos = tmpPos;
								else
									showcityPos = position;
							}

							str_cityId = mallgroupinfo.getCityId();
							// The row is marked "down" before the fetch so the adapter draws the
							// down arrow and a second click on it collapses it.
							mallgroupinfo.setID("down");							
							adapter_commoditystore.data = null;
							adapter_commoditystore.notifyDataSetChanged();

							// The city fetch starts only with a network available. Otherwise only
							// a toast is shown.
							if (HardWare.isNetworkAvailable(getApplicationContext())) {
								startGetCityMallsInfo(str_cityId, pkid);
							} else {
								Toast.makeText(context, "网络服务异常，获取信息失败！", Toast.LENGTH_SHORT).show();
							}
						}

					}
					else if ("255".equals(str_type)) {

						// Collapses whichever city is expanded and refreshes the list. With no
						// expanded city, the click does nothing.
						if (Validator.isEffective(str_cityId)) {

							MallGroupInfo mallgroupinfo_down = barcodeInfo.getCityMallByCityId(str_cityId);

							mallgroupinfo_down.setID(null);

							barcodeInfo.removeMallsByCityId(str_cityId, position);
							HardWare.sendMessage(handler, Get_Cityinfo_Refresh);
						}
					}
					else if ("0".equals(str_type) || "1".equals(str_type)
							|| "2".equals(str_type)) {
						// Store groups open the price screen only when they hold stores. The
						// position and barcodekey let StorePriceActivity find the same group in
						// the cached BarcodeInfo.
						if(mallgroupinfo.getSizeOfStores() > 0){
							Intent intent = new Intent(context, StorePriceActivity.class);
							intent.putExtra("mall_position", position);
							intent.putExtra("mall_name", mallgroupinfo.getName());
							intent.putExtra("barcode_info", barcodekey);
							startActivity(intent);
							WccReportManager.getInstance(context).addReport(context, "Show.StorePrice", "Barcode", mallgroupinfo.getID());
						}
					}
				}
			}
		});

		// 按钮 扫描二维码
		scan.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// 开启摄像头    			    			
				try {
					Intent intent;
						// Starts the scanner and then posts ACTIVITY_CLOSE so this screen closes
						// behind it. Running out of memory while starting only shows a toast.
						intent = new Intent(context, BarcodeScanActivity.class);
						intent.putExtra("camera", WccConfigure.getHisenseCamera(getApplicationContext()));
						intent.putExtra("ScanType", 0);
						startActivity(intent);
						HardWare.sendMessage(handler, MessageConstant.ACTIVITY_CLOSE);						
				}
				catch(java.lang.OutOfMemoryError oom){
					oom.printStackTrace();
					Toast.makeText(context, "警告！当前系统可用内存不足...无法打开摄像头！", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// The detail screen opens only for types "0" (commodity) and "4" (drug), but the report is
		// added for every click.
		rL_commodity_name.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(context, WccCommodityDetailActivity.class);
				intent.putExtra("scan_result", str_barcode);
				intent.putExtra("barcodeInfokey", barcodekey);
				intent.putExtra("format", format);
				intent.putExtra("pkid", pkid);
				intent.putExtra("requireAction", requireAction);
				intent.putExtra("click_commodity_name", true);
				if ("0".equals(barcode_type)) { 
					intent.putExtra("goodsType", "commodity");
					startActivity(intent);
				} else if ("4".equals(barcode_type)) {
					intent.putExtra("goodsType", "drug");
					startActivity(intent);
				}
				WccReportManager.getInstance(context).addReport(context, "Show.Detail", "Barcode", pkid);
			}
		});
		
		btn_commodity_addinfo.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				// Opens the add-info screen in "add" mode for the cached barcode.
				Intent intent = new Intent(context, AddMoreInfoActivity.class);
				intent.putExtra("correcttype", "add");
				intent.putExtra("barcode_info", barcodekey);
				startActivity(intent);
			}
		});
		
		// Same flow as the scan button: start the scanner, then close this screen.
		btn_commodity_goonscan.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				// 继续扫描
				// 开启摄像头    			    				
				try {
					Intent intent;
						intent = new Intent(context, BarcodeScanActivity.class);
						intent.putExtra("camera", WccConfigure.getHisenseCamera(getApplicationContext()));
						intent.putExtra("ScanType", 0);
						startActivity(intent);
						HardWare.sendMessage(handler, MessageConstant.ACTIVITY_CLOSE);						
				}
				catch(java.lang.OutOfMemoryError oom){
					oom.printStackTrace();
					Toast.makeText(context, "警告！当前系统可用内存不足...无法打开摄像头！", Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	private void setBarcodeBitmap() {
	}

	/**
	 * Renders the BarcodeInfo held in the field and branches on its error type. The commodity
	 * types fill the header and mall list and start the nearby request. Types "1", "2" and "5"
	 * hand the cached data to another screen and finish this one. The rest show a barcode-only or
	 * not-found view. A null barcodeInfo shows the not-found view with a toast.
	 */
	private void showContentOfBarcode() {
		if (barcodeInfo != null) {
			// The key is rebuilt from the object's hashCode so child screens and beforeExit use
			// the key this object is known by.
			barcodekey = barcodeInfo.hashCode() + "";
			this.str_barcode = barcodeInfo.getBarcode();
			commodityDetailInfo = barcodeInfo.getCommodity();
			if (commodityDetailInfo != null) {
				commodityDetailInfo.setListener(((WccApplication) getApplication()).getDataProvider().getUserDataListener());
				// The image listener posts ImageChanged once the commodity image finishes loading.
				commodityDetailInfo.setImageUpdateListener(new ImageListener(commodityDetailInfo));
			}
			list_mallGroupInfo = barcodeInfo.getAllMalls();
			barcode_type = barcodeInfo.getErrorType();
			pkid = barcodeInfo.getPkid();
			// The temporary shared directory is emptied each time a result is shown.
			FileManager.deleteDir(FileManager.getTmpDirPath());//删除临时shared文件夹中的文件
			if (!Validator.isEffective(barcode_type)) {
				Toast.makeText(context, "网络服务异常,获取信息失败!", Toast.LENGTH_SHORT).show();
				beforeExit();
				finish();
			}
			// getInfo must run before setInfo, because setInfo draws the fields and the adapter
			// that getInfo fills in.
			if ("0".equals(barcode_type) || "4".equals(barcode_type)) {
				if (commodityDetailInfo != null) {

					getInfo();
					setInfo();

					String str_msg = barcodeInfo.getMessage();

					// With a message present, the user's points from the commodity are stored in
					// the configuration and copied into the current user's details when all parts
					// exist.
					if (Validator.isEffective(str_msg)) {
						userinfo = ((WccApplication) getApplication()).getDataProvider().getCurUserInfo();
						str_userpoint = barcodeInfo.getCommodity().getMyScores();
						WccConfigure.setUserPoints(getApplicationContext(), str_userpoint);
						if (userinfo != null) {
							userDetailInfo = userinfo.getDetailinfo();
						}
						if (userinfo != null && userDetailInfo != null && Validator.isEffective(str_userpoint)) {
							userDetailInfo.setCurScore(str_userpoint);
						}
					}
					// Nearby prices are fetched right after the content is drawn, so
					// flag_nearbyinfo is usually set by the time the user taps nearby.
					startGetNearbyInfo(barcodeInfo.getBarcode(), barcodeInfo.getPkid());
				}
			}
			else if ("1".equals(barcode_type) || "2".equals(barcode_type)){
				Intent intent = new Intent(context, WccCommodityDetailActivity.class);
				intent.putExtra("goodsType", "commodity");
				intent.putExtra("scan_result", str_barcode);
				intent.putExtra("barcodeInfokey", barcodekey);
				intent.putExtra("format", format);
				intent.putExtra("pkid", pkid);
				intent.putExtra("requireAction", requireAction);
				intent.putExtra("needRelease", true);
				releaseRequests();
				startActivity(intent);
				finish();
				WccReportManager.getInstance(context).addReport(context, "Show.Detail", "Barcode", pkid);
			}
			else if ("5".equals(barcode_type)) {
				
				// Type "5" is passed to the QR result screen with the same key and raw content,
				// and this screen closes.
				Intent intent = new Intent(this, QRContentResultView.class);
				intent.putExtra("errorTypeIs5", true);
				releaseRequests();
				intent.putExtra("barcodeInfokey", barcodekey);
				intent.putExtra("scan_result", str_barcode); //QR_content 
				startActivity(intent);
				finish();				
			}
			else if("99".equals(barcode_type)){
				String str_msg = barcodeInfo.getMessage();
				if(Validator.isEffective(str_msg))
					tv_barcode_nomanufacturer.setText(str_msg);
				else
					tv_barcode_nomanufacturer.setText("该条码为店内码,不具有可比性!");
				
				tv_commodity_title_name.setText("我查查");
				img_barcode_scan.setVisibility(View.VISIBLE);
				setBarcodeBitmap();
				rL_commodity_img_noinfo.setVisibility(View.VISIBLE);
				lL_commodity_bottom_nomanufacturer.setVisibility(View.VISIBLE);
				scan.setVisibility(View.GONE);
			}
			else {
				if (Validator.isEffective(str_barcode)){
					// The fourth argument is min(length - 5, 6). For a 13-character code that is
					// min(8, 6) = 6; for an 8-character code it is 3.
					tv_barcode_nomanufacturer.setText(DataConverter.Mask(str_barcode, "*", 3, Math.min(str_barcode.length() - 5, 6)) + "未找到相关数据");
				}
				else{
					tv_barcode_nomanufacturer.setText("未找到相关数据");
				}
				tv_commodity_title_name.setText("我查查");
				img_barcode_scan.setVisibility(View.VISIBLE);
				setBarcodeBitmap();
				rL_commodity_img_noinfo.setVisibility(View.VISIBLE);
				lL_commodity_bottom_nomanufacturer.setVisibility(View.VISIBLE);
				scan.setVisibility(View.GONE);
			}

			// Only type "0" shows the name row, manufacturer bottom bar, scan button, arrow and
			// banner bar. Type "4" keeps the layout's defaults for them.
			if ("0".equals(barcode_type)) {
				tv_commodity_title_name.setText("商品结果");
				lL_commodity_name.setVisibility(View.VISIBLE);
				lL_commodity_bottom_hasmanufacturer.setVisibility(View.VISIBLE);
				scan.setVisibility(View.VISIBLE);
				img_commodity_name_arrow.setVisibility(View.VISIBLE);			
				lL_commodity_bannerbar.setVisibility(View.VISIBLE);
			}
		} else {
			Toast.makeText(context, "暂时无法获取该商品的信息！", Toast.LENGTH_SHORT).show();

			if (Validator.isEffective(str_barcode)){
				tv_barcode_nomanufacturer.setText(DataConverter.Mask(str_barcode, "*", 3, Math.min(str_barcode.length() - 5, 6)) + "未找到相关数据");
			}
			else{
				tv_barcode_nomanufacturer.setText("未找到相关数据");
			}
			tv_commodity_title_name.setText("我查查");	
			setBarcodeBitmap();
			rL_commodity_img_noinfo.setVisibility(View.VISIBLE);
			lL_commodity_bottom_nomanufacturer.setVisibility(View.VISIBLE);
			scan.setVisibility(View.GONE);			
		}
	}

	/**
	 * Result codes are read against the state held before the request. "0" flips the state with an
	 * animation, "1" sets the target state without animation, "100" logs the user out and opens
	 * login, and "255" shows a failure toast. Other codes change nothing.
	 */
	void handleCollectResult(String Result) {
		if (flag_collect) {

			if ("0".equals(Result)) {
				img_collect.setBackgroundResource(R.drawable.animation_uncollect);
				AnimationDrawable animationDrawable = (AnimationDrawable) img_collect.getBackground();
				animationDrawable.start();
				flag_collect = false;
				// The commodity object is updated too, so setImgCollect in onResume shows the same
				// state.
				commodityDetailInfo.setCollected(false);
				Toast.makeText(this, "取消收藏成功！", Toast.LENGTH_SHORT).show();
			}
			else if ("1".equals(Result)) {
				img_collect.setBackgroundResource(R.drawable.collect_4);
				flag_collect = false;
				commodityDetailInfo.setCollected(false);
				Toast.makeText(this, "您已经取消收藏了！", Toast.LENGTH_SHORT).show();

			}
			else if ("100".equals(Result)) {
				Toast.makeText(this, "登录异常，请重新登录！", Toast.LENGTH_SHORT).show();
				WccConfigure.setUserLoginOut(getApplicationContext());
				DataProvider.getInstance(getApplicationContext()).freeUserInfo();
				Intent intent = new Intent(context, WccLoginActivity.class);
				intent.putExtra("need_back", true);
				startActivity(intent);
			}
			else if ("255".equals(Result)){
				Toast.makeText(this, "抱歉！取消收藏失败！", Toast.LENGTH_SHORT).show();
			}
			
		} else {

			if ("0".equals(Result)) {
				img_collect.setBackgroundResource(R.drawable.animation_collect);
				AnimationDrawable animationDrawable = (AnimationDrawable) img_collect.getBackground();
				animationDrawable.start();
				flag_collect = true;
				commodityDetailInfo.setCollected(true);
				Toast.makeText(this, "恭喜您！添加收藏成功", Toast.LENGTH_SHORT).show();
			}
			else if ("1".equals(Result)) {
				img_collect.setBackgroundResource(R.drawable.collect_1);
				flag_collect = true;
				commodityDetailInfo.setCollected(true);
				Toast.makeText(this, "您已经收藏了该宝贝！", Toast.LENGTH_SHORT).show();
			}
			else if ("100".equals(Result)) {
				Toast.makeText(getApplicationContext(), "登录异常，请重新登录！", Toast.LENGTH_SHORT).show();
				WccConfigure.setUserLoginOut(getApplicationContext());
				DataProvider.getInstance(getApplicationContext()).freeUserInfo();
				Intent intent = new Intent(context, WccLoginActivity.class);
				intent.putExtra("need_back", true);
				startActivity(intent);
			}
			else if ("255".equals(Result)) {
				Toast.makeText(this, "抱歉！取消收藏失败！", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Copies display values from the commodity into fields and creates the adapter. Any exception
	 * is only printed, which leaves the fields as they were.
	 */
	private void getInfo() {
		try {

			str_commodity_name = commodityDetailInfo.getName();

			try {
				// An empty name falls back to the masked barcode. If masking throws, the raw
				// barcode is used.
				if (!Validator.isEffective(str_commodity_name) && Validator.isEffective(str_barcode)) {
					str_commodity_name = DataConverter.Mask(str_barcode, "*", 3, Math.min(str_barcode.length() - 5, 6));
				}
			} catch (Exception e) {
				str_commodity_name = str_barcode;
			}

			// LoadBitmap may return null while the image is still loading. putTag links the
			// commodity's tag to img_commodity so the later ImageChanged message fills it in.
			bmp_commodity = commodityDetailInfo.LoadBitmap(new ImageListener(commodityDetailInfo));
			imagesnotifyer.putTag(commodityDetailInfo.toString(),commodityDetailInfo, img_commodity);

			// The adapter exists only after a type "0" or "4" result that has a commodity. The
			// type 7 and refresh handlers depend on it.
			adapter_commoditystore = new listAdapter_commoditystore();

			// Score index parsed to an int. setInfo treats 0 as no score.
			score = DataConverter.parseInt(commodityDetailInfo.getScoreIndex());
			count_comments = commodityDetailInfo.getCommentsCount();
			
			flag_login = WccConfigure.getIsUserLogin(getApplicationContext());

			str_lowest_price = commodityDetailInfo.getLowerPrice();
			// Without a lowest price, the first mall group's price is used when there is one.
			if(!Validator.isEffective(str_lowest_price) && list_mallGroupInfo != null && !list_mallGroupInfo.isEmpty()){
				str_lowest_price = list_mallGroupInfo.get(0).getDecimalPrice();
			}
			
			// The anti-fake state is read here for the first display and again in onResume.
			antifake = commodityDetailInfo.getAntifake();
            if (antifake != null) {
                str_antifake_type = antifake.getState();
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Draws the values gathered by getInfo. The image falls back to the default, the comments
	 * button falls back to a count of 0, and the collect icon is set last.
	 */
	private void setInfo() {
		try {
			
			if (bmp_commodity != null) {
				img_commodity.setImageBitmap(bmp_commodity);
			}
			else{
				img_commodity.setImageResource(R.drawable.default_bmp);
			}
			
			if(commodityDetailInfo.isUnCertificated()){
				img_commodity_qualify.setVisibility(View.VISIBLE);
			}

			// 设置价格星级
			if (score == 0) {
				tv_noscore.setVisibility(View.VISIBLE);
				lL_ratingbar.setVisibility(View.GONE);
			} else {
				tv_noscore.setVisibility(View.GONE);
				ratingBar.setRating((float) score);
				lL_ratingbar.setVisibility(View.VISIBLE);
			}			
			
			if (Validator.isEffective(count_comments))
				btn_comments.setText(count_comments + "评论");
			else
				btn_comments.setText("0评论");

			listView_commoditystore.setAdapter(adapter_commoditystore);
			listView_commoditystore.setDividerHeight(1);
			// The adapter must be attached before data is assigned so notifyDataSetChanged redraws
			// the list.
			adapter_commoditystore.data = list_mallGroupInfo.toArray();

			adapter_commoditystore.setShowDefaultImage(false);
			adapter_commoditystore.notifyDataSetChanged();

			if (Validator.isEffective(str_commodity_name)) {
				tv_commodity_name.setText(str_commodity_name);
			}
			setImgCollect();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * With no pkid the icon is hidden. Logged out, it always shows the uncollected state. Logged
	 * in, it follows the commodity's collected flag, and flag_collect is set to match in every
	 * visible case.
	 */
	private void setImgCollect() {
		try {
			if (Validator.isEffective(barcodeInfo.getPkid())) {
				if (!flag_login) {					
					img_collect.setBackgroundResource(R.drawable.collect_4);
					flag_collect = false;
				} else {
					if (commodityDetailInfo.isCollected()) {
						img_collect.setBackgroundResource(R.drawable.collect_1);
						flag_collect = true;
					} else {
						img_collect.setBackgroundResource(R.drawable.collect_4);
						flag_collect = false;
					}
				}
			} else {
				img_collect.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			
		}
	}

	/**
	 * kept true asks to add the collection, false asks to remove it. The type 19 answer goes to
	 * handleCollectResult, which still sees the old flag_collect.
	 */
	void commitCollection(boolean kept) {
		WccMapCache params = new WccMapCache();
		params.put("MapKey", this.str_key + "@" + 19);
		params.put("Callback", handler);
		params.put("DataType", 19);
		params.put("Pkid", this.pkid);
		params.put("Kept", kept);

		HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireData, params);
	}

	/**
	 * Uses the current location when HardWare has one; otherwise the last coordinates, which start
	 * at the defaults. Coordinates are sent as strings.
	 */
	void startGetNearbyInfo(String barcode, String pkid) {

		location = HardWare.getInstance(getApplicationContext()).getCurLocation();
		if (location != null) {
			curlat = location.getLatitude();
			curlng = location.getLongitude();
		}

		WccMapCache params = new WccMapCache();
		params.put("MapKey", this.str_key + "@" + 22);
		params.put("Callback", handler);
		params.put("DataType", 22);
		params.put("Pkid", pkid);
		params.put("Barcode", barcode);
		params.put("Lat", "" + curlat);
		params.put("Lng", "" + curlng);
		HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireData, params);

	}

	/**
	 * Requests the malls of one city. The answer arrives as type 7 and is merged into barcodeInfo.
	 */
	void startGetCityMallsInfo(String cityid, String pkid) {

		WccMapCache params = new WccMapCache();
		params.put("MapKey", this.str_key + "@" + 7);
		params.put("Callback", handler);
		params.put("DataType", 7);
		params.put("Pkid", pkid);
		params.put("CityId", cityid);
		HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireData, params);
	}
	
	private void startGetCyclopediaInfo(String pkid) 
	{
		WccMapCache params = new WccMapCache();
		params.put("Pkid", pkid);
		params.put("MapKey", this.str_key + "@" + 41);
		params.put("Callback", handler);
		params.put("DataType", 41);		
		HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireData, params);
	}

	/**
	 * The original barcode goes with the event name. The type 23 answer shows the content and may
	 * open the horoscope screen.
	 */
	private void startGetHoroscope(String str_com_name, String str_barcode_old )
	{
		
				WccMapCache params = new WccMapCache();
				params.put("MapKey", str_key + "@" + 23);
				params.put("Callback", handler);
				params.put("DataType", 23);
				params.put("EventName", str_com_name);
				params.put("Barcode",  str_barcode_old);
				HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireData, params);
	}
	
	private void startWccCyclopediaActivity() {

		Intent intent = new Intent(context, WccCyclopediaActivity.class);
		intent.putExtra("pkid_result", this.pkid);
		intent.putExtra("key", this.str_key + "@" + 41);
		intent.putExtra("commodity_name", str_commodity_name);

		startActivity(intent);
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Unregisters the handler and drops the request keys, leaving the barcode data for the next
	 * screen.
	 */
	private void releaseRequests() {
		// The Handler is unregistered under the same hashCode key used in onCreate.
		HardWare.getInstance(getApplicationContext()).UnRegisterHandler(this.hashCode());
		// Cancels the main request, keyed by str_key alone, then each typed key built as str_key,
		// "@" and the type.
		HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireCancel, str_key);
		HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireCancel, str_key + "@" + 7);
		HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireCancel, str_key + "@" + 41);
		HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireCancel, str_key + "@" + 22);
		HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireCancel, str_key + "@" + 10);
		HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireCancel, str_key + "@" + 19);
		HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireCancel, str_key + "@" + 23);
		HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireCancel, str_key + "@" + 24);
	}

	/**
	 * Releases everything this screen holds, and must run before finish. Requests are cancelled
	 * first, then the adapter is emptied, cached horoscope, nearby and barcode data are freed,
	 * image tags are cleared, and objects are released and nulled. Any exception during cleanup is
	 * printed and the rest is skipped.
	 */
	private void beforeExit() {
		releaseRequests();
		
		try {
			overridePendingTransition(R.anim.left_in, R.anim.left_out);

			if (adapter_commoditystore != null) {
				adapter_commoditystore.data = null;
				adapter_commoditystore.notifyDataSetChanged();
			}

			if (dataprovider != null) {
				if (barcodeInfo != null)
					dataprovider.freeHoroscope(barcodeInfo.getLuckyEventName());
				dataprovider.freeNearbys();				
				dataprovider.freeBarcode(barcodekey);
			}
			if (imagesnotifyer != null) {
				imagesnotifyer.Clear();
			}
			img_commodity.setImageBitmap(null);
			
			if (barcodeInfo != null) {
				barcodeInfo.Release();
				barcodeInfo = null;
			}

			if (horoscope != null) {
				horoscope.Release();
				horoscope = null;
			}

			// Drawables under the root layout are unbound last, after all views have stopped being
			// updated.
			HardWare.unbindDrawables(layout);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void onDestroy() {
		// Dismisses the progress dialog so it is not left attached to a closing window.
		if(pDialog != null) pDialog.dismiss();
		
		nearbyInfo = null;
		context = null;

		super.onDestroy();
		
	}

	/**
	 * Opens login asking to come back and to fetch user info, so onResume then sees the new login
	 * state.
	 */
	private void invokeLogin() {
		Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
		Intent intent = new Intent(context, WccLoginActivity.class);
		intent.putExtra("need_back", true);
		intent.putExtra("need_getuserinfo", true);
		startActivity(intent);
	}
	
	/**
	 * Type codes for setDialogLayoutByType. Each selects which section of the shared prize layout
	 * is shown and how its buttons behave.
	 */
	private final static int TypeNoPrize = 110;
	private final static int TypeError = 111;
	private final static int TypeSuccess = 112;
	private final static int TypeGiveup = 113;
	private final static int TypeGetGiveup = 114;
	private final static int TypeGetPrize = 115;
	
	/**
	 * The prize-taking dialog is created once and reused. It cannot be cancelled, so the user has
	 * to take or give up the prize. A null event does nothing.
	 */
	void ShowLuckyPrice(LuckyEventInfo lucky){
		if(lucky != null){			
			if (alertdialog_get == null) 
				alertdialog_get = new AlertDialog.Builder(context).create();
			
			alertdialog_get.setCancelable(false);
			setDialogLayoutByType(alertdialog_get, TypeGetPrize, lucky, null);
		}
	}
	
	/**
	 * Reads the form fields, replaces spaces and writes the values back so the user sees what will
	 * be sent. The checks run in order (name, address, phone present, phone length of at least
	 * 10), so only the first failure is shown. Example: "12345" gives the invalid-phone toast.
	 * Only a passing form with an event sends the type 24 request.
	 */
	private void startGetPrize(LuckyEventInfo lucky){
		str_name = et_personinfo_name.getText().toString();
		str_ads = et_personinfo_ads.getText().toString();
		str_phone = et_personinfo_phone.getText().toString();
		str_name = DataConverter.ReplaceSpace(str_name);
		str_ads = DataConverter.ReplaceSpace(str_ads);
		str_phone = DataConverter.ReplaceSpace(str_phone);
		et_personinfo_name.setText(str_name);
		et_personinfo_ads.setText(str_ads);
		et_personinfo_phone.setText(str_phone);
		
		if(!Validator.isEffective(str_name))
			Toast.makeText(context, "姓名不能为空!", Toast.LENGTH_SHORT).show();
		else if(!Validator.isEffective(str_ads))
			Toast.makeText(context, "地址不能为空!", Toast.LENGTH_SHORT).show();
		else if(!Validator.isEffective(str_phone))
			Toast.makeText(context, "手机号不能为空!", Toast.LENGTH_SHORT).show();
		else if(str_phone.length() < 10)
			Toast.makeText(context, "手机号输入不合法!", Toast.LENGTH_SHORT).show();
		else{
			if(lucky != null){
				WccMapCache params = new WccMapCache();
				params.put("MapKey", str_key + "@" + 24);
				params.put("Callback", handler);
				params.put("DataType", 24);
				params.put("LuckyEventName", lucky.getEventName());
				params.put("LuckyKey", lucky.getLuckyKey());
				params.put("Consignee", str_name);
				params.put("Addr", str_ads);
				params.put("Phone", str_phone);
				
				HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireData, params);
			}
		}
	}
	
	/**
	 * A null or short array shows a network error. Code "0" shows success with the prize message,
	 * "254" shows the error dialog, "100" forces a fresh login, and any other code shows the error
	 * dialog. Every branch except "100" first dismisses the info form.
	 */
	private void showGetPrizeByResult(String [] result){
		if(result == null || result.length < 2)
			Toast.makeText(context, "网络服务异常,操作失败!", Toast.LENGTH_SHORT).show();
		else{
			String str_errno = result[0];
			String str_prize_msg = result[1];
			
			if("0".equals(str_errno)){
				if(alertdialog_info != null)
					alertdialog_info.dismiss();
				alertdialog_success = new AlertDialog.Builder(context).create();
				alertdialog_success.setCancelable(false);
				
				
				setDialogLayoutByType(alertdialog_success, TypeSuccess, null, str_prize_msg);
			}
			else if("254".equals(str_errno)){
				if(alertdialog_info != null)
					alertdialog_info.dismiss();
				alertdialog_error = new AlertDialog.Builder(context).create();
				alertdialog_error.setCancelable(false);
				setDialogLayoutByType(alertdialog_error, TypeError, null, null);
			}
			else if("100".equals(str_errno)){
				Toast.makeText(context, "登录异常,请重新登录!", Toast.LENGTH_SHORT).show();
				WccConfigure.setUserLoginOut(getApplicationContext());
				((WccApplication)getApplication()).getDataProvider().freeUserInfo();
				Intent intent = new Intent(context, WccLoginActivity.class);
				intent.putExtra("need_back", true);
				startActivity(intent);
			}			
			else{
				if(alertdialog_info != null)
					alertdialog_info.dismiss();
				alertdialog_error = new AlertDialog.Builder(context).create();
				alertdialog_error.setCancelable(false);
				
				setDialogLayoutByType(alertdialog_error, TypeError, null, str_prize_msg);
			}
			
		}
	}
	
	/**
	 * Shows the dialog and then replaces its window content with the shared prize layout, because
	 * an AlertDialog builds its own content when first shown. Each type then reveals its section
	 * and wires buttons that dismiss through the dialog fields.
	 */
	private void setDialogLayoutByType(final AlertDialog dialog, int Type, final LuckyEventInfo lucky, String prize_msg){
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.wccprizedialog);
		switch(Type){
			case TypeNoPrize:
			{
				// Reads the lucky message from barcodeInfo's event, so this type needs barcodeInfo
				// and its event to be present.
				String str_intro_msg = DataConverter.StringFilter(barcodeInfo.getLuckyEvent().getLuckyMessage());
								
				TextView tv_prizedialog_msg = (TextView)window.findViewById(R.id.tv_prizedialog_msg);
				Button btn_prizedialog_close = (Button)window.findViewById(R.id.btn_prizedialog_close);
				btn_prizedialog_close.setVisibility(View.VISIBLE);
				
				tv_prizedialog_msg.setText(str_intro_msg);

				btn_prizedialog_close.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(alertdialog_noprize != null)
							alertdialog_noprize.dismiss();
					}
				});
				
				break;
			}
			
			case TypeError:
			{
				LinearLayout lL_prizedialog_error = (LinearLayout)window.findViewById(R.id.lL_prizedialog_error);
				Button btn_prizedialog_error_quit = (Button)window.findViewById(R.id.btn_prizedialog_error_quit);
				Button btn_prizedialog_error_phone = (Button)window.findViewById(R.id.btn_prizedialog_error_phone);
				TextView tv_prizedialog_msg = (TextView)window.findViewById(R.id.tv_prizedialog_msg);
				Button btn_prizedialog_close = (Button)window.findViewById(R.id.btn_prizedialog_close);
				btn_prizedialog_close.setVisibility(View.VISIBLE);
				
				// The event's lucky key is appended to the failure text so the user still has it
				// after the dialog closes.
				String str_intro_msg = "网络服务异常,操作失败!请记住您的中奖凭证:"+barcodeInfo.getLuckyEvent().getLuckyKey();
				tv_prizedialog_msg.setText(str_intro_msg);
				lL_prizedialog_error.setVisibility(View.VISIBLE);
				
				btn_prizedialog_error_quit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(alertdialog_error != null)
							alertdialog_error.dismiss();
					}
				});
				btn_prizedialog_error_phone.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try {
							// ACTION_DIAL only opens the dialer with the number filled in; the
							// user still places the call.
							Intent startCall = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:400 000 0000")); 
							startActivity(startCall);
						       
						} catch (Exception e) {
						}
					}
				});
				btn_prizedialog_close.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(alertdialog_error != null)
							alertdialog_error.dismiss();
					}
				});
							
				break;
			}
			
			case TypeSuccess:
			{
				LinearLayout lL_prizedialog_weibo = (LinearLayout)window.findViewById(R.id.lL_prizedialog_weibo);
				Button btn_prizedialog_sina = (Button)window.findViewById(R.id.btn_prizedialog_sina);
				Button btn_prizedialog_tencent = (Button)window.findViewById(R.id.btn_prizedialog_tencent);				
				TextView tv_prizedialog_msg = (TextView)window.findViewById(R.id.tv_prizedialog_msg);
				Button btn_prizedialog_close = (Button)window.findViewById(R.id.btn_prizedialog_close);
				
				
				tv_prizedialog_msg.setText(DataConverter.StringFilter(prize_msg));
				btn_prizedialog_close.setVisibility(View.VISIBLE);
				lL_prizedialog_weibo.setVisibility(View.VISIBLE);
				
				btn_prizedialog_close.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(alertdialog_success != null)
							alertdialog_success.dismiss();							
					}
				});
				
				
				btn_prizedialog_sina.setOnClickListener(new View.OnClickListener() {
					
					
					@Override
					public void onClick(View v) {												
						// The token counts as valid while now < saved time + expires_in × 1000,
						// since expiry is in seconds. Example: "7200" saved at time T is valid
						// until T + 7,200,000 ms. An unparsable value leaves the flag false. A
						// valid, non-empty token opens the send screen; otherwise authorization
						// starts. The share is reported only when an event exists.
						SharedPreferences sina_sharedPre = context.getSharedPreferences("sina_token_info", 0);
                        String sina_access_token = sina_sharedPre.getString("sina_access_token", "");
                        String sina_expires_in = sina_sharedPre.getString("sina_expires_in", "0");
                        long sina_time_old = sina_sharedPre.getLong("sina_time_old", 0);
                        long sina_time_now = System.currentTimeMillis();
                        boolean sina_flag = false;
                        try{
                        	// expiry is given in seconds, compare in milliseconds
                        	if(sina_time_now < Integer.parseInt(sina_expires_in)*1000L+sina_time_old){
                        		sina_flag = true;
                        	}
                        	else{
                        		sina_flag = false;
                        	}
                        }catch(Exception e){
                        	e.printStackTrace();
                        }
                        
                        if(Validator.isEffective(sina_access_token) && sina_flag){                        	
                        	ShareActivity.startWeiboSendActivity(context, "sina", WccConfigure.getShareLuckyContentSina(context), true, true);
                        	                        	
                        }
                        else{
                        	ShareActivity.sina_authroized(context, WccConfigure.getShareLuckyContentSina(context), true, true);
                        }
                        
                        LuckyEventInfo lucky = barcodeInfo.getLuckyEvent();
						if(lucky != null){							
							WccReportManager.getInstance(WccCommodityActivity.this).addReport(WccCommodityActivity.this, "Share.Sina", "Award", str_barcode);
						}
					}
				});
				
				
				btn_prizedialog_tencent.setOnClickListener(new View.OnClickListener() {
					
									
					@Override
					public void onClick(View v) {												
						// Same token check and reporting as the other share button, using that
						// service's own preference keys.
						SharedPreferences tencent_sharedPre = getSharedPreferences("tencent_token_info", 0);
                        String tencent_access_token = tencent_sharedPre.getString("tencent_access_token", "");
                        String tencent_expires_in = tencent_sharedPre.getString("tencent_expires_in", "0");
                        long tencent_time_old = tencent_sharedPre.getLong("tencent_time_old", 0);
                        long tencent_time_now = System.currentTimeMillis();
                        boolean tencent_flag = false;
                        try{
                        	// expiry is given in seconds, compare in milliseconds
                        	if(tencent_time_now < Integer.parseInt(tencent_expires_in)*1000L+tencent_time_old){
                        		tencent_flag = true;
                        	}
                        	else{
                        		tencent_flag = false;
                        	}
                        }catch(Exception e){
                        	e.printStackTrace();
                        }
                        
                        if(Validator.isEffective(tencent_access_token) && tencent_flag){
                        	ShareActivity.startWeiboSendActivity(context, "tencent", WccConfigure.getShareLuckyContentQQ(getApplicationContext()), true, true);
                        	
                        }
                        else{
                        	ShareActivity.tencent_authroized(context, WccConfigure.getShareLuckyContentQQ(getApplicationContext()), true, true);
                        }
                        
                        LuckyEventInfo lucky = barcodeInfo.getLuckyEvent();
						if(lucky != null){							
							WccReportManager.getInstance(WccCommodityActivity.this).addReport(WccCommodityActivity.this, "Share.QQ", "Award", str_barcode);
						}
					}
				});
				
				
				break;
				
			}
			
			// Both give-up types use the same confirmation. Yes dismisses each give-up dialog that
			// exists along with the dialog behind it (the info form or the take dialog) and then
			// reports the cancel with the event's lucky key. No dismisses only the confirmation.
			case TypeGiveup:
			case TypeGetGiveup:
			{
				LinearLayout lL_prizedialog_giveup = (LinearLayout)window.findViewById(R.id.lL_prizedialog_giveup);
				Button btn_prizedialog_giveup_yes = (Button)window.findViewById(R.id.btn_prizedialog_giveup_yes);
				Button btn_prizedialog_giveup_no = (Button)window.findViewById(R.id.btn_prizedialog_giveup_no);
				TextView tv_prizedialog_msg = (TextView)window.findViewById(R.id.tv_prizedialog_msg);
				
				lL_prizedialog_giveup.setVisibility(View.VISIBLE);
				tv_prizedialog_msg.setText("确定放弃领取奖品?");
				
				
				btn_prizedialog_giveup_yes.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if(alertdialog_giveup != null){
							alertdialog_giveup.dismiss();
							if(alertdialog_info != null)
								alertdialog_info.dismiss();
						}
						if(alertdialog_get_giveup != null){
							alertdialog_get_giveup.dismiss();
							if(alertdialog_get != null)
								alertdialog_get.dismiss();
						}
						WccReportManager.getInstance(context).addReport(context, "Client.Cancel", "Event", barcodeInfo.getLuckyEvent().getLuckyKey());
					}
				});
				
				btn_prizedialog_giveup_no.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if(alertdialog_giveup != null){
							alertdialog_giveup.dismiss();
						}
						if(alertdialog_get_giveup != null){
							alertdialog_get_giveup.dismiss();
						}
					}
				});
				break;
			}
			
			// Taking the prize needs a login. When logged in, the take dialog closes and a
			// personal-info form opens, and its EditText fields are stored in fields so
			// startGetPrize can read them. The form's cancel opens the give-up confirmation.
			case TypeGetPrize:
			{

				LinearLayout lL_prizedialog_get = (LinearLayout)window.findViewById(R.id.lL_prizedialog_get);
				TextView tv_prizedialog_msg = (TextView)window.findViewById(R.id.tv_prizedialog_msg);
				Button btn_prizedialog_get = (Button)window.findViewById(R.id.btn_prizedialog_get);
				Button btn_prizedialog_get_giveup = (Button)window.findViewById(R.id.btn_prizedialog_get_giveup);
				
				lL_prizedialog_get.setVisibility(View.VISIBLE);
				// The event message replaces the layout's text only when it is not empty.
				if(Validator.isEffective(lucky.getLuckyMessage()))
					tv_prizedialog_msg.setText(DataConverter.StringFilter(lucky.getLuckyMessage()));
				
				
				btn_prizedialog_get.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						
						if (!WccConfigure.getIsUserLogin(context)){//未登录									
							invokeLogin();
						} else{
							try {
								if(alertdialog_get != null)
									alertdialog_get.dismiss();
								alertdialog_info = new Dialog(context);
								alertdialog_info.setCancelable(false);
								alertdialog_info.show();
								Window window = alertdialog_info.getWindow();
								window.setContentView(R.layout.personinfodialog);
								// Color 0 is fully transparent, so only the form layout itself is
								// visible.
								window.setBackgroundDrawable(new ColorDrawable(0));

								btn_submit = (Button) window.findViewById(R.id.btn_personinfo_submit);// 确定
								btn_cancel = (Button) window.findViewById(R.id.btn_personinfo_cancel);// 取消
								btn_cancel.setText("放弃");
								et_personinfo_name = (EditText) window.findViewById(R.id.et_personinfo_username);// 用户真实姓名
								et_personinfo_ads = (EditText) window.findViewById(R.id.et_personinfo_address);// 邮递地址
								et_personinfo_phone = (EditText) window.findViewById(R.id.et_personinfo_phone);// 手机号
								
								
								btn_submit.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										startGetPrize(lucky);			
									}
								});
								

								btn_cancel.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										alertdialog_giveup = new AlertDialog.Builder(context).create();
										alertdialog_giveup.setCancelable(false);
										
										setDialogLayoutByType(alertdialog_giveup, TypeGiveup, null, null);				
									}
								});
								
							} catch (Exception e) {
								e.printStackTrace();
				            }
			        	}
					}
				});
				// Giving up from the take dialog opens a confirmation whose yes button also closes
				// the take dialog.
				btn_prizedialog_get_giveup.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						alertdialog_get_giveup = new AlertDialog.Builder(context).create();
						alertdialog_get_giveup.setCancelable(false);
						setDialogLayoutByType(alertdialog_get_giveup, TypeGetGiveup, null, null);
					}
				});
				break;
			}
			default:
			{
				break;
			}
		}
		
	}
	
	/**
	 * Opens nearby prices only with a location, a nearby result that has entries, and a synced
	 * city. Otherwise a toast explains the first missing condition: no location, no nearby stores,
	 * or a fetch still running. When the city is not synced but the other two conditions hold,
	 * nothing happens.
	 */
	void ShowNearby() {
		WccApplication app = (WccApplication) getApplication();
		location = app.getHardware().getCurLocation();
		if (location != null && flag_nearbyinfo == 1
				&& app.getDataProvider().isCitySyned()) {
			Intent intent = new Intent(context, NearbyPriceActivity.class);
			intent.putExtra("barcode", barcodeInfo.getBarcode());
			intent.putExtra("barcode_info", barcodekey);

			startActivity(intent);
			
			WccReportManager.getInstance(context).addReport(context, "Show.Nearby", "Barcode", pkid);
		} else if(location == null){
				Toast.makeText(context, "无法定位, 不能获取周边价格信息！", Toast.LENGTH_SHORT).show();
		} else if (flag_nearbyinfo == 0) {
			Toast.makeText(context, "您的附近没有符合条件的超市, 我查查正在努力收集相关超市信息, 请您继续关注！", Toast.LENGTH_SHORT).show();
		} else if (flag_nearbyinfo == -1) {
			Toast.makeText(context, "周边价格信息正在获取中, 请稍候再试！", Toast.LENGTH_SHORT).show();
		}
	}

	public void toastShort(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();

	}

	/**
	 * Back runs beforeExit and finish here. Every key returns without calling super, so other keys
	 * are consumed by this screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = true;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			beforeExit();
			finish();
			b = false;
		}
		return b;
	}
	
	/**
	 * Turns an image-load callback into an ImageChanged message carrying the item's toString,
	 * which matches the tag given to imagesnotifyer.putTag.
	 */
	class ImageListener implements OnImageUpdateListener {
		ImageAble	info;

		ImageListener(ImageAble Image) {
			info = Image;
		}

		public void OnImageUpdate() {
			if (info != null) {
				HardWare.sendMessage(handler, MessageConstant.ImageChanged, info.toString());
			}
		}
	}
	

	/**
	 * 商品各售卖地间价格信息适配器
	 */
	public class listAdapter_commoditystore extends BaseAdapter {

		/**
		 * Built from the application's context, so inflated rows do not hold the activity.
		 */
		private LayoutInflater			mInflater;
		/**
		 * Snapshot of the mall list taken with toArray. null means an empty list, and beforeExit
		 * sets it to null.
		 */
		private Object[]				data;
		/**
		 * When true, rows skip loading store images and use only the default or a hidden frame.
		 */
		private boolean					showDefaultImage	= false;

		/**
		 * The holder for the row being drawn. It is replaced on every getView call.
		 */
		ViewHolder_commoditystore viewHolder;

		public listAdapter_commoditystore() {
			mInflater = LayoutInflater.from(((WccApplication) getApplication()).getContext());
		}

		/**
		 * A null data array reports zero rows.
		 */
		public int getCount() {
			return data == null ? 0 : data.length;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public Object[] getData() {
			return data;
		}

		public void setShowDefaultImage(boolean show) {
			showDefaultImage = show;
		}

		/**
		 * Builds one mall row. Out-of-range positions return null. The price gets an online-shop
		 * suffix when the group is online. The image, arrow and arrow drawable depend on the row
		 * type and on whether the group has stores.
		 */
		public View getView(int position, View convertView, ViewGroup arg2) {

			if (data == null || position < 0 || position >= data.length) {
				return null;
			}
			
			MallGroupInfo info = (MallGroupInfo) data[position];
			
			String str_mark = "";
			String str_buy = "";
			
			if(info.isOnline())
				str_buy = "购";
			
			String str_price = info.getDecimalPrice();
			// Long names are trimmed by DataConverter to a length of 14.
			String str_name = DataConverter.TrimLongerString(info.getName(), 14);
			


			// Recycled rows reuse the holder stored in their tag; new rows are inflated and tagged
			// once.
			if (null == convertView) {

				convertView = mInflater.inflate(R.layout.commoditystore_item, null);
				viewHolder = new ViewHolder_commoditystore();

				viewHolder.layout = (LinearLayout) convertView.findViewById(R.id.commoditystore_layout);
				viewHolder.imageView = (WccImageView) convertView.findViewById(R.id.img_commoditystore);
				viewHolder.frame = (FrameLayout)convertView.findViewById(R.id.img_commoditystore_frame);
				
				viewHolder.textView_name = (TextView) convertView.findViewById(R.id.tv_commoditystore_name);
				viewHolder.textView_price = (TextView) convertView.findViewById(R.id.tv_commoditystore_price);				
				viewHolder.img_arrow = (WccImageView)convertView.findViewById(R.id.img_commoditystore_arrows);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder_commoditystore) convertView.getTag();
			}
			
			Bitmap bmp = null;
			
			if (!showDefaultImage) {
				// Each drawn row registers its image view under the item's tag, so a later
				// ImageChanged message updates the row now showing that item.
				imagesnotifyer.putTag(info.toString(), info, viewHolder.imageView);
				bmp = info.LoadBitmap(new ImageListener(info));				
			}
			
			// A loaded bitmap is shown. Store groups (types "0" to "2") without one get the
			// default image. Every other row hides the image frame.
			if (bmp != null) {
				viewHolder.frame.setVisibility(View.VISIBLE);
				viewHolder.imageView.setImageBitmap(bmp);
			} 
			else if("0".equals(info.getType()) || "1".equals(info.getType()) || "2".equals(info.getType())){
				viewHolder.imageView.setImageResource(R.drawable.default_bmp);
				
				viewHolder.frame.setVisibility(View.VISIBLE);
			}
			else{
				viewHolder.frame.setVisibility(View.GONE);
			}
			viewHolder.layout.setBackgroundResource(R.drawable.bg_color_list);			
			viewHolder.textView_name.setText(str_name);
			
			if(Validator.isEffective(str_mark) && Validator.isEffective(str_buy)){				
				viewHolder.textView_price.setText(str_price+"("+str_mark+")"+"("+str_buy+")");
			}
			else if(Validator.isEffective(str_mark)){
				viewHolder.textView_price.setText(str_price+"("+str_mark+")");
			}
			else if(Validator.isEffective(str_buy)){
				viewHolder.textView_price.setText(str_price+"("+str_buy+")");
			}
			else{
				viewHolder.textView_price.setText(str_price);
			}	
			
			// Types "0" to "3" show the arrow only when they hold stores, and other types hide it.
			// City rows are then forced visible with a down arrow when expanded and a right arrow
			// otherwise.
			if ("0".equals(info.getType()) || "1".equals(info.getType()) || "2".equals(info.getType()) || "3".equals(info.getType())) {
				if(info.getSizeOfStores() > 0){
					viewHolder.img_arrow.setVisibility(View.VISIBLE);
				}
				else{
					viewHolder.img_arrow.setVisibility(View.INVISIBLE);					
				}
			}
			else{
				viewHolder.img_arrow.setVisibility(View.INVISIBLE);
			}
			
			viewHolder.img_arrow.setBackgroundResource(R.drawable.arrow_right_nor);
			if ("3".equals(info.getType())) {
				viewHolder.img_arrow.setVisibility(View.VISIBLE);
				if ("down".equals(info.getID())) {
					viewHolder.img_arrow.setBackgroundResource(R.drawable.arrow_down);
				}
				else{
					viewHolder.img_arrow.setBackgroundResource(R.drawable.arrow_right_nor);
				}				
			}
			
			return convertView;
		}
	}

	/**
	 * Holds a row's child views so recycled rows skip findViewById. It is stored as the row view's
	 * tag.
	 */
	public final class ViewHolder_commoditystore {
		public WccImageView	imageView;
		private FrameLayout frame;
		public TextView		textView_name;
		public TextView		textView_price;
		public WccImageView   img_arrow;
		private LinearLayout	layout;
	}
}
