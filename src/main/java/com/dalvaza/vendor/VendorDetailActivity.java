/*
 * Shows one merchant's details. onCreate reads the scanned code or vsid from the intent, binds
 * views and listeners, then starts MerchantDetailRunnable on a worker thread to fetch a VendorInfo
 * from the application's data provider. The worker reports progress, success and failure as
 * messages to a Handler built on the main thread, and the handler fills the views through setInfo.
 * The fields storeinfo, commendinfo, couponinfo and vendorinfo are written by the worker before it
 * posts GetInfoSuccess, and the UI reads them afterwards. Tab clicks call showContentView to
 * switch among the recommendation gallery, the coupon list and the store panel, and onDestroy
 * releases the gallery, the image notifier and the provider's vendor data.
 */
package com.dalvaza.vendor;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvaza.R;
import com.dalvaza.WccActivity;
import com.dalvaza.WccApplication;
import com.dalvaza.map.WccMapActivity;
import com.cydalia.datacenter.CouponInfo;
import com.cydalia.datacenter.CouponItemInfo;
import com.cydalia.datacenter.ImageAble;
import com.cydalia.datacenter.ImagesNotifyer;
import com.cydalia.datacenter.StoreInfo;
import com.cydalia.datacenter.VendorCommendInfo;
import com.cydalia.datacenter.VendorInfo;
import com.cydalia.listener.OnImageUpdateListener;
import com.cydalia.util.DataConverter;
import com.cydalia.util.HardWare;
import com.cydalia.util.IndicatorBar;
import com.cydalia.util.MessageConstant;
import com.cydalia.util.Validator;
import com.cydalia.util.WccConstant;
import com.cydalia.util.WccImageView;
import com.cydalia.util.WccWebView;

import java.util.ArrayList;

public class VendorDetailActivity extends WccActivity {
    String TAG = "VendorDetail";
    /**
     * Index of the gallery item last selected or clicked, kept within the recommendation count by
     * the click listener.
     */
    int curpos = 0;
    int RecycleDistance = 15;
    int LoadDistance = 8;
    int DetNum = 5; 
    int ImgWidth = 300;
    int ImgHeight = 400;

	WccImageView VendorLogo;
    TextView VendorName,Landmark,Category;
	StoreInfo storeinfo;
	VendorCommendInfo commendinfo;
	CouponInfo couponinfo;
	VendorInfo vendorinfo;
	TextView StoreAddr,StoreOpenTime,StoreTraffic,StoreWebSite,StorePhone;


	/**
	 * Values of msg.what handled by the handler below; they must stay distinct from
	 * MessageConstant.ImageChanged, which the same switch also handles.
	 */
	public final static int ShowDlg = 111;
	public final static int HideDlg = 112;
	public final static int GetInfoFailure = 113;
	public final static int GetInfoSuccess = 114;
	public final static int ChangeFollowRunning = 115;
	public final static int ChangeFollowSuccess = 116;
	public final static int ChangeFollowFailure = 117;
	public final static int CHANGE_IMAGE = 118;

    CouponGallery mGallery;
    IndicatorBar mIndicatorBar;
    private ListView listview_coupon;
    private RelativeLayout layout_bg;

    private LinearLayout lL_commend,lL_coupon,lL_storeinfo;
    private TextView tv_commend,tv_coupon,tv_welfare,tv_storeinfo;
    private Button btn_back;
    private Button btn_map;
    private RatingBar level;
    private RelativeLayout rLayout_tel;
	
	private ProgressDialog pd;
	
	ImagesNotifyer imagesnotifyer;
	LogoListener logolistener;

	private Handler handler;

    
	String Vsid;
	String WEPC;
	int requireAction;
	
	/**
	 * Selected tab: 0 recommendations, 1 coupons, 2 welfare (no view change), 3 store info. The
	 * tab listeners compare against it so that re-clicking the current tab does nothing.
	 */
	private int which_btn_ispressed = 0;
	/**
	 * Titles for special-type vendors, indexed by the vendor's vsid parsed as an int; an index
	 * outside 0 to 5 throws, and the runnable catches that and opens the web view untitled.
	 */
	final String[] specTypes = {"查查抽奖","查查娱乐","查查动态","查查服务","查查优惠","查查健康"};


	/** Called when the activity is first created. */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merchantdetail);

		Intent intent = getIntent();
		String Wepc_result = intent.getStringExtra("scan_result");
		Vsid = intent.getStringExtra("vsid_result");
		// When the extra is absent, the default 11469301 makes the runnable look the vendor up by
		// WEPC rather than by Vsid.
		requireAction = intent.getIntExtra("RequireAction", 11469301);
		if(Wepc_result!=null){
			// Traced examples: a 12-character code gives start 3, so substring(3) is stored; a
			// 6-character code gives start -3, which fails start > 0, so the whole string is kept.
			int len=Wepc_result.length();
			int start = 0;
			if (len == 9)
				start = 0;
			else
				start = len - 9;
			// keep only the last 9 characters of the scanned code
			if(start > 0)
				WEPC = Wepc_result.substring(start);
			else WEPC = Wepc_result;
		}
		findViews();
		setListeners();

		// Shared with the gallery in showCommend; ImageChanged messages carry an image URL that is
		// forwarded to it so that it can refresh the matching views.
		imagesnotifyer = new ImagesNotifyer();
		pd = new ProgressDialog(this);
		pd.setMessage("正在获取商户信息...");
        pd.setCancelable(true);
        pd.setCanceledOnTouchOutside(false);
        // Cancelling the dialog while data is loading closes the whole screen, because there is
        // nothing to show without the vendor data.
        pd.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				finish();
			}
        });
        // vendorinfo is still null here, so showCommend returns at once; this call only sets the
        // tab backgrounds and panel visibility, and setInfo fills the gallery later.
        showContentView(0);
		// A Handler created in onCreate is bound to the main thread's looper, so the worker thread
		// touches views only through these messages. Any exception while handling a message is
		// swallowed so a bad message cannot crash the screen.
		handler = new Handler(){
	   		 public void handleMessage(Message msg) {

		     	try{
		     		    super.handleMessage(msg);
		     		    switch(msg.what){
		     		    case ShowDlg:
		     		    	if(pd!=null) pd.show();
		     				break;
		     		    case HideDlg:
		     		    	if(pd!=null) pd.dismiss();
		     				break;
		     		    case GetInfoFailure:
		     		    	Toast.makeText(getApplicationContext(),"无法获取该商户信息",Toast.LENGTH_SHORT).show();
		     		    	finish();
							break;
		     		    case GetInfoSuccess:
		     		    	setInfo();
		     				layout_bg.setVisibility(View.VISIBLE);
		     		    	break;
		     		    case CHANGE_IMAGE:
							// Posted by LogoListener once the store logo has finished loading
							// after setInfo's first LoadBitmap attempt.
							Bitmap bmp = storeinfo.getBitmap();
							if(bmp!=null) VendorLogo.setImageBitmap(bmp);
							VendorLogo.invalidate();
		     		    	break;
		     		    case MessageConstant.ImageChanged:
		     				imagesnotifyer.UpdateView((String)msg.obj);
		     				break;
		     		    default:
		     		    	break;
		     		    }
		     		}catch(Exception e){
		     			
		     		}
	   		 }
		   };
		   logolistener = new LogoListener();
		   mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					// size stays 0 while commendinfo is null, so clicks before the data arrives
					// never change curpos.
					int size = 0;
					if(commendinfo!=null) size = commendinfo.getSizeOfCommends();
					if((position>=0)&&(position<size))
					{
						curpos = position;
					}	
					
				}
		   });
		   mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() { 

				@Override 
				public void onItemSelected(AdapterView<?> arg0, View arg1, int position, 
						long arg3) { 
					curpos = position;  
					// Gallery and indicator bar are both told the new position so that the
					// highlighted dot follows the centred item.
					mGallery.updateGalleryViews(position);
					 mIndicatorBar.updateViews(position);

				} 

				@Override 
				public void onNothingSelected(AdapterView<?> arg0) { 

				} 

		    }); 
		   
		  	listview_coupon.setOnItemClickListener(new AdapterView.OnItemClickListener(){
		  		@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {

					// Only the list position and the invoker tag are passed; the coupon itself is
					// not put in the intent.
					Intent intent=new Intent(VendorDetailActivity.this,CouponDetailActivity.class);
			        intent.putExtra("position", position);
			        intent.putExtra("invoker", "VendorDetail");
			        startActivity(intent); 
				}
			});
		   
		   // Started last, because the runnable posts to handler and relies on logolistener, and
		   // both must already be assigned.
		   new Thread(MerchantDetailRunnable).start();

	}
	
	@Override
	protected void onDestroy(){
		 // Dismissed first so the dialog's window is not left attached to a destroyed activity.
		 if(pd != null) pd.dismiss();
		 // Errors during cleanup are only printed, so super.onDestroy is always reached.
		 try{			 
			 if (null != mGallery) {
				 // Emptied before the reference is dropped so the gallery lets go of its contents.
				 mGallery.setEmpty();
				 mGallery = null;
			 }
			 if(imagesnotifyer !=null) imagesnotifyer.Clear();
			 if(vendorinfo!=null) vendorinfo = null;
			 ((WccApplication)getApplication()).getDataProvider().freeVendorInfo();
		 }catch(Exception e){
				e.printStackTrace();
		 }
		 super.onDestroy();
		}

	private void findViews(){
		btn_back = (Button)findViewById(R.id.btn_merchant_back);
		btn_map = (Button)findViewById(R.id.btn_merchant_map);
		level = (RatingBar)findViewById(R.id.ratingbar_merchant_level);
		VendorLogo = (WccImageView)findViewById(R.id.img_merchant);
		VendorName = (TextView)findViewById(R.id.merchant_name);
		Landmark = (TextView)findViewById(R.id.merchant_landmark);
		Category = (TextView)findViewById(R.id.merchant_category);
		StoreAddr = (TextView)findViewById(R.id.tv_merchantdetaile_store_address);
        StoreOpenTime = (TextView)findViewById(R.id.tv_merchantdetaile_store_opentime);
        StoreTraffic = (TextView)findViewById(R.id.tv_merchantdetaile_store_traffic);
        StoreWebSite = (TextView)findViewById(R.id.tv_merchantdetaile_store_website);
        StorePhone = (TextView)findViewById(R.id.tv_merchantdetaile_store_phone);
        
        mGallery = (CouponGallery)findViewById(R.id.CommendGallery);
        mGallery.setApplication((WccApplication)getApplication());
        mIndicatorBar = (IndicatorBar)findViewById(R.id.vendordetail_indicatorbar);
        listview_coupon = (ListView)findViewById(R.id.merchant_favorable_list);
        listview_coupon.setDividerHeight(1);
        
        tv_commend = (TextView)findViewById(R.id.tv_wccmerchant_commend);
        tv_coupon = (TextView)findViewById(R.id.tv_wccmerchant_favorable);
        tv_welfare = (TextView)findViewById(R.id.tv_wccmerchant_welfare);
        tv_storeinfo = (TextView)findViewById(R.id.tv_wccmerchant_storeinfo);
        
        lL_commend = (LinearLayout) findViewById(R.id.layout_vendordetail_commend);
        lL_coupon = (LinearLayout) findViewById(R.id.widget_layout_merchant_favorable);
        lL_storeinfo = (LinearLayout) findViewById(R.id.widget_layout_merchant_store);
        
        layout_bg = (RelativeLayout) findViewById(R.id.MerchantLayout_bg);
        // Kept hidden until the handler receives GetInfoSuccess, so no empty fields are seen
        // during loading.
        layout_bg.setVisibility(View.GONE);
		rLayout_tel = (RelativeLayout)findViewById(R.id.rL_merchantdetaile_store_phone);

	}
	
	private void setListeners(){
		btn_back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_map.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// If the map button is pressed before loading completes, storeinfo is null and the
				// exception is caught, so nothing happens.
				try {
					Intent intent = new Intent(VendorDetailActivity.this, WccMapActivity.class);
					String mallName = storeinfo.getMyMallName();
					String name = storeinfo.getName();
					// Title precedence is mall name, then store name, then a fixed fallback.
					if(mallName!=null){
						intent.putExtra("map_title", mallName);
					}else if(name!=null){
						intent.putExtra("map_title", name);
					}else {
						intent.putExtra("map_title", "地图");
					}
					// The store is sent as a one-element list of Parcelables, which works because
					// StoreInfo is accepted by data.add as a Parcelable.
					ArrayList<Parcelable> data = new ArrayList<Parcelable>();
					data.add(storeinfo);
					intent.putParcelableArrayListExtra("map_data", data);
					intent.putExtra("showtitle", true);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		tv_commend.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(which_btn_ispressed !=0){
					which_btn_ispressed = 0;
					showContentView(which_btn_ispressed);
				}
			}
		});
		
		tv_coupon.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(which_btn_ispressed !=1){
					which_btn_ispressed = 1;
					showContentView(which_btn_ispressed);
				}
			}
		});
		
		tv_welfare.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(which_btn_ispressed !=2){
					which_btn_ispressed = 2;
					showContentView(which_btn_ispressed);
				}
			}
		});
		
		tv_storeinfo.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(which_btn_ispressed !=3){
					which_btn_ispressed = 3;
					showContentView(which_btn_ispressed);
				}
			}
		});
		
		rLayout_tel.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// startActivity throws when no installed app handles ACTION_DIAL.
				try {
					// The dial URI is built from the displayed text, so the processed form from
					// setInfo is used, possibly two numbers joined by ';'.
					startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + StorePhone.getText())));
				} catch (Exception e) {
				}
			}
		});
		
		StoreWebSite.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String str_website = StoreWebSite.getText().toString();
				// Bare host text becomes valid once the scheme is prefixed. If the prefixed form
				// fails validation, the raw text is tested instead, and when neither passes, for
				// example the placeholder text, the click does nothing.
				if(Validator.IsUrl("http://" + str_website)){
					str_website = "http://" + str_website;
				}
				
				if(Validator.IsUrl(str_website))
					HardWare.startWebView(str_website, VendorDetailActivity.this);
			}
		});
	}
	
	/**
	 * Only tabs 0, 1 and 3 have views; 2 and unknown values change nothing.
	 */
	private void showContentView(int which){
		switch(which){
		case 0:
			tv_commend.setBackgroundResource(R.drawable.bg_hor_left_sel);
			tv_coupon.setBackgroundResource(R.drawable.bg_hor_mid_nor);
			tv_storeinfo.setBackgroundResource(R.drawable.bg_hor_right_nor);
			
			lL_commend.setVisibility(View.VISIBLE);
			lL_coupon.setVisibility(View.GONE);
			lL_storeinfo.setVisibility(View.GONE);
			// Rebuilds the gallery from vendorinfo each time this tab is shown.
			showCommend();
			break;
		// lL_coupon visibility is not set here; showCoupon makes it visible because
		// which_btn_ispressed is already 1 when this case runs.
		case 1:
			tv_commend.setBackgroundResource(R.drawable.bg_hor_left_nor);
			tv_coupon.setBackgroundResource(R.drawable.bg_hor_mid_sel);
			tv_storeinfo.setBackgroundResource(R.drawable.bg_hor_right_nor);
			
			lL_commend.setVisibility(View.GONE);
			lL_storeinfo.setVisibility(View.GONE);
			showCoupon();
			break;
		case 2:
			break;
		case 3:
			tv_commend.setBackgroundResource(R.drawable.bg_hor_left_nor);
			tv_coupon.setBackgroundResource(R.drawable.bg_hor_mid_nor);
			tv_storeinfo.setBackgroundResource(R.drawable.bg_hor_right_sel);
			
			lL_commend.setVisibility(View.GONE);
			lL_coupon.setVisibility(View.GONE);
			lL_storeinfo.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	private void setInfo(){
	    // Defaults stay in place when storeinfo is null, so the labels are then cleared and the
	    // rating becomes 0.
	    String str_name = "";
        String str_address = "";
        String str_opentime = "";
        String str_traffic = "";
        String str_website = "";
        String str_phone = "";
        String str_landmark = "";
        String str_category = "";
        float float_level = 0;
		
		if(storeinfo!=null){
		    str_name = storeinfo.getName();
		    str_address = storeinfo.getAddr();
		    str_opentime = storeinfo.getOpenTime();
		    str_traffic = storeinfo.getTraffic();
		    str_website = storeinfo.getWebSite();
		    str_phone = storeinfo.getPhone();
		    str_landmark = storeinfo.getLandMark();
		    str_category = storeinfo.getCategory();
		    // The level text is parsed to a double and narrowed to float for the RatingBar.
		    float_level = (float) DataConverter.parseDouble(storeinfo.getLevel());
			// LoadBitmap may return null while the logo is still downloading; the CHANGE_IMAGE
			// message fills it in later.
			Bitmap bmp = storeinfo.LoadBitmap();
			if(bmp!=null) VendorLogo.setImageBitmap(bmp);
			if(!Validator.isEffective(str_opentime)) str_opentime = "暂无";
			try{
				// Phone cleanup, traced: "123;456" keeps both numbers; "123;" splits to ["123"]
				// because String.split drops trailing empty parts, so length 1 gives "123"; ";"
				// splits to an empty array, so the placeholder is shown and the tel row stops
				// reacting to clicks.
				if(str_phone.contains(";")){
					// Assigned to the items field declared further down, which serves only as
					// scratch space here.
					items = str_phone.split(";");
				
					if(items!=null){
						if(items.length >= 2){
							if(Validator.isEffective(items[0]) && Validator.isEffective(items[1]))
								str_phone = items[0] + ";" + items[1];
							else if(Validator.isEffective(items[0]) && !Validator.isEffective(items[1]))
								str_phone = items[0];
							else if(!Validator.isEffective(items[0]) && !Validator.isEffective(items[1]))
							{
								str_phone = "暂无";
								rLayout_tel.setClickable(false);
							}
						}else if(items.length == 1){
							str_phone = items[0];
						}else if(items.length == 0){
							str_phone = "暂无";
							rLayout_tel.setClickable(false);
						}
					}
				}else if(str_phone.equals("暂无")){
					rLayout_tel.setClickable(false);
				}
				
			}catch(Exception e){
				str_phone = "暂无";
				rLayout_tel.setClickable(false);
			}
			
			
			if(!Validator.isEffective(str_address)) str_address = "暂无";
			if(!Validator.isEffective(str_website))
			{
				// The website label turns black when it shows the placeholder, so it does not look
				// like a link.
				StoreWebSite.setTextColor(Color.BLACK);
				str_website = "暂无";
			}
			if(!Validator.isEffective(str_traffic)) str_traffic = "暂无";


		}
		
		// The name is cut to 20 characters by DataConverter.TrimLongerString before display.
		VendorName.setText(DataConverter.TrimLongerString(str_name, 20));
		StoreAddr.setText(str_address);
		StoreOpenTime.setText(str_opentime);
		StoreTraffic.setText(str_traffic);
		StoreWebSite.setText(str_website);
		StorePhone.setText(str_phone);
		level.setRating(float_level);
		Landmark.setText(str_landmark);
		Category.setText(str_category);
		
		// Filled regardless of the selected tab, so the gallery has data when the user returns to
		// the recommendation tab.
		showCommend();
	}
	
	private void showCommend(){
		
		if(vendorinfo!=null){
			// Clearing first lets the same indicator bar and gallery be re-added on every call
			// without their already being children.
			lL_commend.removeAllViews();
			if(vendorinfo.getCommendinfoSize()>0){
				lL_commend.addView(mIndicatorBar);
		        lL_commend.addView(mGallery);
				mGallery.setNotifyHandler(handler);
				mGallery.setImagesNotifyer(imagesnotifyer);
				// The handler and notifier are set before the contents so that image loads
				// triggered by setContents can report back.
				mGallery.setContents(vendorinfo.getCommendinfo().getCommends());
				mGallery.setVisibility(View.VISIBLE);
				mIndicatorBar.setVisibility(View.VISIBLE);
		        mIndicatorBar.setSize(vendorinfo.getCommendinfoSize());
			}else{
				showCommendFailInfo();
			}
		}
	}
	
	void showCommendFailInfo()
	{
		Toast.makeText(this, "暂无该商户的推荐信息!", Toast.LENGTH_SHORT).show();
	}
	
	
	void hideCoupon(){
		tv_coupon.setVisibility(View.GONE);
		lL_coupon.setVisibility(View.GONE);
	}

	/**
	 * Only acts while the coupon tab is selected; the list gets a fresh adapter on each call,
	 * reading couponinfo.
	 */
	void showCoupon(){
		Log.e(TAG, "showCoupon");
		if(which_btn_ispressed == 1){
			tv_coupon.setVisibility(View.VISIBLE);
	        lL_coupon.setVisibility(View.VISIBLE);
	        lL_coupon.removeAllViews();
	        if(vendorinfo!=null){
	        	if(vendorinfo.getCouponinfoSize()>0)
	        	{
	        		lL_coupon.addView(listview_coupon);
	        		listview_coupon.setAdapter(new listAdapter_favorable()); 
	        	}
	        	else{
	        		showCouponFailInfo();
	        	}
			}else{
				showCouponFailInfo();
			}
		}
        
	}
	
	void showCouponFailInfo()
	{
		Toast.makeText(this, "暂无该商户的优惠信息!", Toast.LENGTH_SHORT).show();
	}

	public Runnable MerchantDetailRunnable = new Runnable() {
		@Override
		public void run() {
			try{
				// Posted, not called directly, because this runs on the worker thread and the
				// dialog belongs to the main thread.
				HardWare.sendMessage(handler, ShowDlg);
				// Any other requireAction leaves vendorinfo null, so isSepcType throws below and
				// the catch posts HideDlg and GetInfoFailure.
				if(requireAction == 11469301)
					vendorinfo = ((WccApplication)getApplication()).getDataProvider().getVendorInfo(WEPC, null);
				else if(requireAction == 11469302)
					vendorinfo = ((WccApplication)getApplication()).getDataProvider().getVendorInfo(null, Vsid);
				HardWare.sendMessage(handler, HideDlg);
				
				// Special-type vendors are not shown here; a web view opens on WCC_URL plus the
				// vendor's website and this screen closes. Both calls are made from the worker
				// thread.
				if(vendorinfo.isSepcType()){
					Intent intent = new Intent(VendorDetailActivity.this,WccWebView.class);
					intent.putExtra("webview_url", WccConstant.WCC_URL + vendorinfo.getWebSite());
					try{
						intent.putExtra("webview_title", specTypes[DataConverter.parseInt(vendorinfo.getVsid())]);
					}catch(Exception e){
					}
					startActivity(intent);
					finish();
				}else if("2".equals(vendorinfo.getErrorType()) || "1".equals(vendorinfo.getErrorType())){
					HardWare.sendMessage(handler, GetInfoFailure);
				}else{
					storeinfo = vendorinfo.getStoreinfo();
					if(storeinfo!=null){
						// Registered before GetInfoSuccess is posted, so a logo finishing after
						// setInfo's LoadBitmap still reaches the handler as CHANGE_IMAGE.
						storeinfo.setImageUpdateListener(logolistener);
						commendinfo = vendorinfo.getCommendinfo();
						couponinfo = vendorinfo.getCouponinfo();
						HardWare.sendMessage(handler, GetInfoSuccess);
					}else{
						HardWare.sendMessage(handler, GetInfoFailure);
					}
				}
			}catch(Exception e){
				HardWare.sendMessage(handler, HideDlg);
				HardWare.sendMessage(handler, GetInfoFailure);
			}
		}
	};
	
	
	/**
	 * Relays an image-load event as an ImageChanged message carrying that image's URL; a null
	 * ImageAble sends nothing.
	 */
	class ImageListener implements OnImageUpdateListener {
		ImageAble info;

		ImageListener(ImageAble Image) {
			info = Image;
		}

		@Override
		public void OnImageUpdate() {
			if (info != null) {
				HardWare.sendMessage(handler,MessageConstant.ImageChanged,
						info.getImageUrl());
			}
		}
	}
	
	/**
	 * Relays the store logo's load event to the handler, which redraws VendorLogo from storeinfo.
	 */
	class LogoListener implements OnImageUpdateListener {
		LogoListener() {
		}

		@Override
		public void OnImageUpdate() {
				HardWare.sendMessage(handler,CHANGE_IMAGE);
		}
	}
	
	String[] items= {"",""};
	String str_tel = "";
	
	 /**
	  * Only delegates to the superclass.
	  */
	 @Override
	public void onConfigurationChanged(Configuration newConfig)
	 {
	  super.onConfigurationChanged(newConfig);
	 }
	
	   public final class ViewHolder_favorable {	    	
        	public TextView tv_product_name;
            public TextView tv_product_price;
        }
	
	/**
	 * Builds the coupon rows from couponinfo, one name per row.
	 */
	public class listAdapter_favorable extends BaseAdapter {

		private LayoutInflater mInflater;

		ViewHolder_favorable viewHolder;

		public listAdapter_favorable() {
			// Inflates with the application's context rather than this activity's.
			mInflater = LayoutInflater.from(((WccApplication)getApplication()).getContext());
		}

		@Override
		public int getCount() {
			// Zero rows while couponinfo is null, so getView is not asked for rows until the data
			// has arrived.
			return couponinfo != null ? couponinfo.getSize() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			if (couponinfo == null) {
				 Log.d(TAG, "nearbyInfo is null");
				} else {
					// A null item gives an empty product name instead of failing.
					CouponItemInfo item = couponinfo.getItem(position);
					String product_name = "";
					if(item!=null)
					 product_name = item.getName();
         
					// Recycled rows reuse the ViewHolder stored in their tag, so findViewById runs
					// only once per inflated row.
					if (convertView == null) {
						convertView = mInflater.inflate(R.layout.merchant_favorable_item,null);
						viewHolder = new ViewHolder_favorable();

						viewHolder.tv_product_name = (TextView) convertView.findViewById(R.id.tv_merchantfavorable_item_productname);

						convertView.setTag(viewHolder);
					} else {
						viewHolder = (ViewHolder_favorable) convertView.getTag();
					}

					String str_name_product = product_name;
					viewHolder.tv_product_name.setText("" + str_name_product);

					view = convertView;
				}
				return view;
		}

	}
	 
	
	
	 /**
	  * Back finishes the activity and the event is still passed to the superclass.
	  */
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event){
	  switch(keyCode){
	  case KeyEvent.KEYCODE_BACK:
	   finish();
	   break;
	  }
	  return super.onKeyDown(keyCode, event);
	 }
	
}
