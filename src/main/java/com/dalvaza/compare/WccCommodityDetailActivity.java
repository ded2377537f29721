/*
 * Shows the details of one scanned or selected commodity and lets the user collect it, share it,
 * open its reports, or scan again. init reads the intent extras and takes the BarcodeInfo cached
 * under the intent key, fetching it when none is cached. It then posts a RequireData request to
 * the application handler, with this activity's handler as the callback. That handler is
 * registered with the HardWare dispatcher under hashCode(). It drives the progress dialog and
 * handles replies by data type in arg1: 9 for details, 19 for collection, 41 for encyclopedia.
 * Each refresh runs getInfos, which copies fields out of CommodityInfo, and then setInfos, which
 * rebuilds the rows from those fields. Requests use the keys str_key, str_key+"@19" and
 * str_key+"@41", and beforeExit cancels all three before the activity finishes.
 */
package com.dalvaza.compare;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvaza.BaseActivity;
import com.dalvaza.R;
import com.dalvaza.WccApplication;
import com.dalvaza.scan.BarcodeScanActivity;
import com.dalvaza.user.WccLoginActivity;
import com.cydalia.datacenter.AdvertisementManager;
import com.cydalia.datacenter.AntifakeItem;
import com.cydalia.datacenter.BarcodeInfo;
import com.cydalia.datacenter.CommodityInfo;
import com.cydalia.datacenter.DataProvider;
import com.cydalia.datacenter.ImageAble;
import com.cydalia.datacenter.ImagesNotifyer;
import com.cydalia.datacenter.InspectResultInfo;
import com.cydalia.datacenter.MediaInfo;
import com.cydalia.datacenter.UserDetailInfo;
import com.cydalia.datacenter.UserInfo;
import com.cydalia.datacenter.WccConfigure;
import com.cydalia.datacenter.WccDictionaryAgent;
import com.cydalia.datacenter.WccReportManager;
import com.cydalia.listener.OnImageUpdateListener;
import com.cydalia.util.DataConverter;
import com.cydalia.util.HardWare;
import com.cydalia.util.ImageTextView;
import com.cydalia.util.MessageConstant;
import com.cydalia.util.Validator;
import com.cydalia.util.WccAlertDialogBuilder;
import com.cydalia.util.WccBannerBar;
import com.cydalia.util.WccImageView;
import com.cydalia.util.WccMapCache;

import java.util.List;

/**
 * 商品信息列表展示类
 * */
public class WccCommodityDetailActivity extends BaseActivity 
{
	/**
	 * Loaded by getInfos through commodityInfo.LoadBitmap; setInfos shows the default_bmp drawable
	 * instead when this is null.
	 */
	public Bitmap bmp_commodity;
	/**
	 * Links the commodity's toString() tag to img_commoditydetail, so an ImageChanged message
	 * carrying that same string redraws the view; beforeExit clears it.
	 */
	private ImagesNotifyer imagesnotifyer;
	private Intent intent;
	private Button btn_back,btn_grab,btn_addinfo;
	private ImageTextView itv_commoditydetail_quality,itv_commoditydetail_share,itv_commoditydetail_check,itv_commoditydetail_cyclopedia;
	private TextView tv_commodity_name,tv_commodity_qualify,tv_commodity_barcode,tv_host,tv_register_commoditydetail;
	private RelativeLayout rl_commoditydetail_qualify,rL_register;
	private WccImageView img_commoditydetail,img_commoditydetail_collect,img_scan,img_quality;
	private LinearLayout lL_commoditydetail_barcodeinfo,lL_commoditydetail_listinfo,lL_commoditydetail_content;
	private String TAG = "WccCommodityDetailActivity";
	/**
	 * Taken from the data provider in init; setInfos and the listeners read it, and beforeExit
	 * releases it only when needRelease is set.
	 */
	private BarcodeInfo barcodeInfo;
	/**
	 * Error type of barcodeInfo; the grab button refuses types "1" to "4".
	 */
	private String barcode_type = "";
	private CommodityInfo commodityInfo;
	private String str_barcode = "";//条码
	private Handler handler;
	private String str_key = "";//存储key
	private DataProvider dataprovider;
	private String str_commodity_name;//商品名
	private List<MediaInfo> list_detailinfo;
	private LayoutInflater inflater;
	private String str_commodity_qualify = ""; //质检结果
	private InspectResultInfo inspectResultInfo;
	private String str_inspectResultInfo_type = ""; //质检结果（合格\不合格）
	public static final int Msg_CollectionResult = 101;
	private String str_weibo_content = "";
	private String str_host = "";//记录刚进入界面时的主人
	private String str_reginfo = "";
	private String str_RegisterID = "";
	private String str_business_name = "";
	/**
	 * Collected state as shown on the icon. setInfos sets it from commodityInfo.isCollected(), and
	 * handleCollectResult changes it; a click sends its negation as the "Kept" flag.
	 */
	private boolean flag_collect = false;
	private boolean flag_login = false;//是否已经登录
	/**
	 * Guard against opening the share dialog twice. It is cleared when the dialog opens and set
	 * again by the DismissWccAlertDialog message, by the dialog's back key, and in onResume.
	 */
	private boolean flag_share = true;//防止对话框出现多次
	private ProgressDialog pDialog;//进度条
	private String format;
	/**
	 * Taken from the intent, or from barcodeInfo when the intent value is not effective. When it
	 * is not effective, the collect icon is hidden.
	 */
	private String pkid;
	private boolean needRelease = false;
	/**
	 * Defaults to 11469301 when the intent has no "requireAction" extra; it is passed to
	 * getBarcodeInfo when nothing was cached.
	 */
	private int requireAction; //从上个界面过渡过来的扫码类型
	private boolean click_commodity_name = false;
	/**
	 * getInfos runs on every refresh and every resume, so this flag limits the scan-result toast
	 * and the score update to once per activity instance.
	 */
	private boolean flag_showmessaged = false; //是否已经弹出过，提示积分信息
	private List<ImageAble> list_imgAble;
	/**
	 * Set to null in onDestroy, so the listeners that use it only work while the activity is
	 * alive.
	 */
	private Context context = this;
	/**
	 * Antifake state copied by getInfos; only "2" or "3" lets the check button open the comments
	 * screen.
	 */
	private String str_antifake_type = ""; //防伪结果
	private AntifakeItem antifake;
	/**
	 * Order matters here. The views and listeners must exist before init, and the handler must
	 * exist before init puts it into the request map as "Callback". onResume then runs getInfos
	 * and setInfos, which need the inflater that init creates last.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		/**设置layout*/
		setContentView(R.layout.wcccommoditydetail);
		//findViews
		findViews();
		//setListeners
		setListeners();
		//初始化进度条
		pDialog = new ProgressDialog(context);
		pDialog.setMessage("正在获取商品详情信息...");
		pDialog.setCancelable(true);
		pDialog.setCanceledOnTouchOutside(false);
		//监听Dialog被取消事件
		pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() 
		{
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		dataprovider = DataProvider.getInstance(getApplicationContext());
		/**Handler处理*/
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg) {
				try
				{
					super.handleMessage(msg);
					switch (msg.what)
					{
						//广告更新
						case 11469105:{
							// Adverts are updated only when they are enabled in configuration and
							// msg.obj carries banner position 6; other positions are ignored.
							if(WccConfigure.getIsShowAdvert(WccCommodityDetailActivity.this)){
								int BannerPos = (Integer) msg.obj;
								if(BannerPos == 6){
									setAdverts(BannerPos);
								}
							}
							break;
						}
						//数据请求返回（9:商品信息，19:收藏，41:百科）
						case MessageConstant.SearchFinished:
						{
							// arg1 is the data type of the finished request. For 9, the detail
							// request from init, msg.obj is a Boolean success flag, and only true
							// triggers a refresh.
							if(msg.arg1 == 9)
							{
								Boolean bo = (Boolean) msg.obj;
								if(bo)
								{
									//更新数据
									getInfos();
									setInfos();
								}
							}else if(msg.arg1 == 19){
								// For 19, msg.obj is the server's result code string, which
								// handleCollectResult interprets against the current flag_collect.
								String State = (String)msg.obj;
								handleCollectResult(State);
							}else if(msg.arg1 == 41){
								// The encyclopedia data is read back from the data provider under
								// the same key that startGetCyclopediaInfo used. The encyclopedia
								// screen opens only if data arrived; otherwise a toast is shown.
								WccDictionaryAgent agent = dataprovider.getWccDictionaryAgent(str_key+"@"+41);
								if(agent.getCurData() != null){
									startWccCyclopediaActivity();
								}else{
									Toast.makeText(context,"暂无该商品的百科信息!",Toast.LENGTH_SHORT).show();
								}
							}
							break;
						}
						//开始请求
						case MessageConstant.SHOW_DIALOG:
						{
							if(pDialog != null)
							{
								// Collection requests (type 19) neither show nor dismiss the
								// progress dialog, so collecting does not block the screen.
								if(msg.arg1 != 19)
								{
									if(41 == msg.arg1 ){
										pDialog.setMessage("正在获取百科信息...");
									} 
									pDialog.show();
								}
							}
							break;
						}
						//请求结束
						case MessageConstant.CLOSE_DIALOG:
						{
							if(pDialog != null)
							{
								if(msg.arg1 != 19)
								{
									pDialog.dismiss();
								}
							}
							break;
						}
						//图片更新
						case MessageConstant.ImageChanged:
							// msg.obj is the tag string sent by ImageListener, which is the
							// commodity's toString() that getInfos registered with imagesnotifyer.
							imagesnotifyer.UpdateView((String) msg.obj);
							break;
						//返回主界面
						case MessageConstant.ACTIVITY_CLOSE:
						{
							// Cleans up and finishes, then rebroadcasts ACTIVITY_CLOSE through the
							// dispatcher so other registered handlers also close. beforeExit has
							// already unregistered this handler by then.
							beforeExit();
							finish();
							HardWare msgdispatcher = HardWare.getInstance(getApplicationContext());
							msgdispatcher.sendMessage(MessageConstant.ACTIVITY_CLOSE);
							break;
						}
						//分享结束
						case MessageConstant.MainMessage.DismissWccAlertDialog:
						{
							flag_share = true;
							break;
						}
					}
				}
				catch (Exception localException) 
				{
                }
			}
		};
		//注册handler
		HardWare msgdispatcher = HardWare.getInstance(getApplicationContext());
		// Registered under the activity's hashCode(); beforeExit and onDestroy unregister it with
		// the same key.
		msgdispatcher.RegisterHandler(handler, hashCode());
		//初始化函数
		init();
	}
	
    /*
    	(non-Javadoc)
    	@see android.app.Activity#onResume()
    */
    @Override
    protected void onResume() 
    {
    	// Login state is reread on every resume, so returning from the login screen updates the
    	// collect icon in the setInfos call below.
    	flag_login = WccConfigure.getIsUserLogin(this);
    	flag_share = true;
		//更新数据
		getInfos();
		setInfos();
		// Asks the activity registered as "ExpressInquiry" to finish through the dispatcher's
		// FinishActivity message.
		HardWare.getInstance(getApplicationContext()).sendMessage(MessageConstant.MainMessage.FinishActivity, "ExpressInquiry");
        super.onResume();
    }
	
	/**
	 * 界面初始化
	 * */
	private void init()
	{
		intent = this.getIntent();
		str_barcode = intent.getStringExtra("scan_result");
		str_key = intent.getStringExtra("barcodeInfokey");
		needRelease = intent.getBooleanExtra("needRelease", false);
		format = intent.getStringExtra("format");
		pkid = intent.getStringExtra("pkid");
		requireAction = intent.getIntExtra("requireAction", 11469301);
		click_commodity_name = intent.getBooleanExtra("click_commodity_name", false);
		imagesnotifyer = new ImagesNotifyer();
		//获取数据
		barcodeInfo = ((WccApplication)getApplication()).getDataProvider().getCurBarcodeInfo(str_key);
		((WccApplication)getApplication()).getDataProvider().freeBarcode(str_key);
		if(barcodeInfo==null)
		{
			//刷新数据
			barcodeInfo = ((WccApplication)getApplication()).getDataProvider().getBarcodeInfo(str_barcode,format,pkid,requireAction);
		}
		if (barcodeInfo != null)
        {
			barcode_type = barcodeInfo.getErrorType();
			commodityInfo = barcodeInfo.getCommodity();
			// A pkid supplied in the intent takes priority; the one from barcodeInfo is only a
			// fallback.
			if (!Validator.isEffective(pkid))
			{
				pkid = barcodeInfo.getPkid();
			}
			WccMapCache mapArgs = new WccMapCache();
            mapArgs.put("MapKey", str_key);
            mapArgs.put("Callback", handler);
            mapArgs.put("DataType", 9);
            mapArgs.put("Commodity", commodityInfo);
            // Action 11469302 marks an entry by clicking a commodity name; otherwise 11469301 is
            // used, the same value as the requireAction default.
            if(click_commodity_name)
            {
            	mapArgs.put("Action", 11469302);
            }
            else
            {
            	mapArgs.put("Action", 11469301);
            }
            // The reply for DataType 9 comes back on this activity's handler as SearchFinished
            // with arg1 9. No request is sent when barcodeInfo is still null.
            HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireData, mapArgs);
		}
		// Created last. setInfos inflates its rows with it, and setInfos first runs from onResume,
		// after onCreate has finished.
		inflater = LayoutInflater.from(this);
	}
	
	private void findViews()
	{
		btn_back = (Button) findViewById(R.id.btn_commoditydetail_back);
		btn_addinfo = (Button) findViewById(R.id.btn_commoditydetail_addinfo);
		btn_grab = (Button) findViewById(R.id.btn_commoditydetail_grab);
		itv_commoditydetail_quality = (ImageTextView) findViewById(R.id.itv_commoditydetail_quality);
		itv_commoditydetail_share = (ImageTextView) findViewById(R.id.itv_commoditydetail_share);
		itv_commoditydetail_check = (ImageTextView) findViewById(R.id.itv_commoditydetail_check);
		itv_commoditydetail_cyclopedia = (ImageTextView) findViewById(R.id.itv_commoditydetail_cyclopedia);
		img_commoditydetail = (WccImageView) findViewById(R.id.img_commoditydetail);
		img_commoditydetail_collect = (WccImageView) findViewById(R.id.img_commoditydetail_collect);
		img_scan = (WccImageView)findViewById(R.id.img_scan_detail);
		img_quality = (WccImageView)findViewById(R.id.img_commoditydetail_qualify);
		tv_commodity_name = (TextView) findViewById(R.id.tv_commoditydetail_name);
		tv_host = (TextView)findViewById(R.id.tv_commoditydetail_host);
		tv_commodity_qualify = (TextView) findViewById(R.id.tv_commodity_qualify_detail);
		tv_commodity_barcode = (TextView) findViewById(R.id.tv_commoditydetail_barcode);
		tv_register_commoditydetail = (TextView)findViewById(R.id.tv_register_commoditydetail);
		rl_commoditydetail_qualify = (RelativeLayout) findViewById(R.id.commoditydetail_qualify_layout);
		lL_commoditydetail_barcodeinfo = (LinearLayout) findViewById(R.id.lL_commoditydetail_barcodeinfo);
		rL_register = (RelativeLayout)findViewById(R.id.rL_register_commoditydetail);
		lL_commoditydetail_listinfo = (LinearLayout) findViewById(R.id.lL_commoditydetail_listinfo);
		lL_commoditydetail_content = (LinearLayout) findViewById(R.id.lL_commoditydetail_content);
		WccBannerBar banner = (WccBannerBar) findViewById(R.id.commoditydetail_bannerbar);
		// The banner bar is set up with five flags and then handed to putBanner under the
		// ProductResult advert type.
		banner.init(true, true, false, false, true);
        putBanner(AdvertisementManager.AdvType.ProductResult, banner);
	}
	private void setListeners()
	{
		btn_back.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View arg0) 
			{
				//返回
				//释放资源
				beforeExit();
				finish();
			}
		});
		btn_addinfo.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View arg0) {
				//补充信息
				Intent intent = new Intent(WccCommodityDetailActivity.this,AddMoreInfoActivity.class);
            	intent.putExtra("correcttype", "add");
            	intent.putExtra("barcode_info", str_key);
            	startActivity(intent);
			}
		});
		//抢领主
		btn_grab.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View arg0) 
			{
				//抢领主
				if("4".equals(barcode_type))
				{
					Toast.makeText(WccCommodityDetailActivity.this, "暂不支持该药品的抢领主功能！", Toast.LENGTH_SHORT).show();
				}
				else if("1".equals(barcode_type)||"2".equals(barcode_type)||"3".equals(barcode_type)||commodityInfo == null||DataConverter.parseInt(commodityInfo.getNewOwnerCost()) <= 0)
				{
					Toast.makeText(WccCommodityDetailActivity.this, "暂不支持该商品的抢领主功能！", Toast.LENGTH_SHORT).show();
				}
				else
				{
					Intent intent = new Intent(WccCommodityDetailActivity.this,GrabHostActivity.class);
					intent.putExtra("barcode_info", str_key);
					startActivity(intent);
				}
			}
		});
		//真伪鉴定
		itv_commoditydetail_check.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View arg0) 
			{
				//真伪鉴定
				if("2".equals(str_antifake_type) || "3".equals(str_antifake_type)){
					Intent intent = new Intent(context,CommentsActivity.class);
					intent.putExtra("isAntifake", true);
					// This screen receives pkid under "barcode_info", whereas the other screens
					// opened here receive str_key under that name.
					intent.putExtra("barcode_info", pkid);
					intent.putExtra("FromType", "3");
					// The name lookup is wrapped in a try, so a missing commodity still opens the
					// screen, just without "TopicName".
					try{
						intent.putExtra("TopicName", barcodeInfo.getCommodity().getName());
					}catch(Exception e){
						
					}
					startActivity(intent);
				}else{
					Toast.makeText(context, "暂无真伪鉴定的相关信息!", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		// Collecting needs a login; the request adds when not collected, else removes.
		img_commoditydetail_collect.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// flag_login is refreshed in onResume and getInfos. After login returns, the next
				// click sends the request instead of opening the login screen again.
				if(!flag_login)
				{
					Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(context, WccLoginActivity.class);
					intent.putExtra("need_back", true);
					startActivity(intent);
				}
				else
				{
					commitCollection(!flag_collect);
				}
			}
		});
		//百科
		itv_commoditydetail_cyclopedia.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// The reply comes back as SearchFinished with arg1 41, and the handler then
				// decides whether to open the encyclopedia screen.
				startGetCyclopediaInfo(pkid);
			}
		});
		//质检报告
		itv_commoditydetail_quality.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View arg0) 
			{
				//质检报告
				WccReportManager.getInstance(context).addReport(context, "Click.Report", "Barcode", pkid);
				// The click is reported before the check. A null commodity, a null picture list or
				// an empty picture list all end in the toast instead of opening the report screen.
				list_imgAble = commodityInfo != null ? commodityInfo.getInspectReportPics() : null;
				if(list_imgAble == null || list_imgAble.size() == 0){
					Toast.makeText(context, "暂无质检报告的相关信息!", Toast.LENGTH_SHORT).show();
				}else{
					Intent intent = new Intent(context,QualityReportActivity.class);
					intent.putExtra("barcode_info", str_key);
					startActivity(intent);
				}
			}
		});
		//分享
		itv_commoditydetail_share.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View arg0) 
			{
				if(flag_share)
				{
					// The str_share_3 template is filled with the commodity name. Sina sharing
					// replaces the text with the str_share_14 template below.
					str_weibo_content = String.format(getResources().getString(R.string.str_share_3), str_commodity_name);
	    			WccAlertDialogBuilder bulider = new WccAlertDialogBuilder(WccCommodityDetailActivity.this, null, "请选择分享方式", str_weibo_content, null);
	    			bulider.setHandler(new WccAlertDialogBuilder.ItemHandler()
	    			{
	    				
	    				@Override
	    				public void itemOnClick(WccAlertDialogBuilder obj, int which) {
	    					// The dialog's item index selects the channel, 0 to 3. Each channel
	    					// reports its own event with pkid, and any other index does nothing.
	    					switch(which)
	    					{
	    						case 0:
	    						{
	    							//新浪
	    							obj.setShareContent(String.format(getResources().getString(R.string.str_share_14), str_commodity_name));
	    							obj.sinaWeiboShare();
	    							WccReportManager.getInstance(WccCommodityDetailActivity.this).addReport(WccCommodityDetailActivity.this, "Share.Sina", "Barcode", pkid);
	    							break;
	    						}
	    						case 1:
	    						{
	    							//腾讯
	    							obj.qqWeiboShare();
	    							WccReportManager.getInstance(WccCommodityDetailActivity.this).addReport(WccCommodityDetailActivity.this, "Share.QQ", "Barcode", pkid);
	    							break;
	    						}
	    						case 2:
	    						{
	    							//短信
	    							obj.smsShare();
	    							WccReportManager.getInstance(WccCommodityDetailActivity.this).addReport(WccCommodityDetailActivity.this, "Share.Sms", "Barcode", pkid);
	    							break;
	    						}
	    						case 3:
	    						{
	    							//邮箱
	    							obj.mailShare();
	    							WccReportManager.getInstance(WccCommodityDetailActivity.this).addReport(WccCommodityDetailActivity.this, "Share.Mail", "Barcode", pkid);
	    							break;
	    						}
	    					}
	    				}
	    			});
	    			AlertDialog dialog = bulider.show();
	    			// The back key dismisses the dialog and resets the guard. A repeat count of 0
	    			// means a held key acts only once, and returning true consumes the key.
	    			dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
	    			{
	                    @Override
	                    public boolean onKey(DialogInterface dialog,int keyCode,KeyEvent event) {
	                            boolean flag = false;
	                            if(keyCode==KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0){
	                                    //监听到返回按钮点击事件
	                                    dialog.dismiss();
	                                    flag_share = true;
	                                    flag = true;
	                            }
	                            return flag;
	                    }
	    			});
	    			// Cleared only after the dialog has been shown, so the next click is ignored
	    			// until one of the reset paths sets the flag again.
	    			flag_share = false;
				}
				
			}
		});
		//条码扫描
		img_scan.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View arg0) 
			{
				//条码扫描
				try{
                    // After starting the scanner, ACTIVITY_CLOSE is sent to this activity's own
                    // handler, which cleans up, finishes and rebroadcasts. An OutOfMemoryError
                    // while starting shows a warning toast, and this screen stays open.
                    Intent intent = new Intent(WccCommodityDetailActivity.this, BarcodeScanActivity.class);
                    intent.putExtra("ScanType", 0);
                    startActivity(intent);
                    HardWare.sendMessage(handler, MessageConstant.ACTIVITY_CLOSE);
				}catch(java.lang.OutOfMemoryError oom){
					oom.printStackTrace();
					Toast.makeText(WccCommodityDetailActivity.this, "警告！当前系统可用内存不足...无法打开摄像头！", Toast.LENGTH_SHORT).show();
				}
			}
		});
		//商品质量检测
		rl_commoditydetail_qualify.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View arg0) 
			{
				//商品质量检测
				Intent intent = new Intent(WccCommodityDetailActivity.this,ProductQualifyDetectionActivity.class);
				intent.putExtra("product_name", str_commodity_name);
				intent.putExtra("barcode_info", str_key);
				startActivity(intent);
				WccReportManager.getInstance(WccCommodityDetailActivity.this).addReport(WccCommodityDetailActivity.this, "Show.QcInfo", "Barcode", pkid);
			}
		});
		rL_register.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				//注册商家
				Intent intent = new Intent(WccCommodityDetailActivity.this,GoodsBarcodeCenterActivity.class);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Copies the commodity data into the fields that setInfos renders. It runs after a successful
	 * detail reply and on every resume, so the listener and tag setup is repeated on each call.
	 */
	private void getInfos()
	{
		if(barcodeInfo!=null)
		{
			if(commodityInfo != null)
			{
				//开启监听
				commodityInfo.setListener(((WccApplication)getApplication()).getDataProvider().getUserDataListener());
				// The image tag is registered before the bitmap load and again after it, so the
				// view stays linked whichever listener path reports the image.
				imagesnotifyer.putTag(commodityInfo.toString(), commodityInfo, img_commoditydetail);
				commodityInfo.setImageUpdateListener(new ImageListener(commodityInfo));
				try
				{
	            	str_commodity_name = commodityInfo.getName();
	            	//如果找不到商品名，加以处理
	            	try{
	            		// When there is no usable name but there is a barcode, a masked barcode
	            		// stands in. Mask gets 3 and min(length-5, 6): 6 for a 13-digit barcode
	            		// and 3 for an 8-digit one. Any exception falls back to the raw barcode.
	            		if(!Validator.isEffective(str_commodity_name)&& Validator.isEffective(str_barcode)){
	            			str_commodity_name = DataConverter.Mask(str_barcode, "*", 3, Math.min(str_barcode.length()-5,6));
	            		}
	            	}catch(Exception e){
	            		str_commodity_name = str_barcode;
	            	}
	            	list_detailinfo = commodityInfo.getDetails();
		            inspectResultInfo = commodityInfo.getFirstInspectResultInfo();
		            if(inspectResultInfo != null){
		            	str_commodity_qualify = inspectResultInfo.getDetail();
		            	str_inspectResultInfo_type = inspectResultInfo.getResult();
		            }
		            //商品图片
					bmp_commodity = commodityInfo.LoadBitmap(new ImageListener(commodityInfo));
		            imagesnotifyer.putTag(commodityInfo.toString(), commodityInfo, img_commoditydetail);
		            //商品当前主人
		            str_host = commodityInfo.getCurOwner();
		            if(!Validator.isEffective(str_host)){
		            	// When the commodity has no effective current owner, a fixed default label
		            	// is shown as the owner.
		            	str_host = "条码助手";
		            }
		            str_reginfo = commodityInfo.getRegisterInfo();
		            str_RegisterID = commodityInfo.getRegisterID();
		            str_business_name = commodityInfo.getManufacturer();//获取商家名称
		            flag_login = WccConfigure.getIsUserLogin(getApplicationContext());
		            //防伪码
		            antifake = commodityInfo.getAntifake();
		            if(antifake != null){
		            	str_antifake_type = antifake.getState();
		            }
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				
			}
			// Only the scan path (not a name click) shows the scan message, and flag_showmessaged
			// limits it to the first refresh.
			if(!click_commodity_name)
			{
				//刷条码的处理（提示信息）
				if(!flag_showmessaged)
				{
					try
					{
				        String str_msg = barcodeInfo.getMessage();
						if(Validator.isEffective(str_msg))
						{
							//如果刷条码成功的话，则用户积分应该有所改变，此时看下有没有本地的用户数据，如果有，则将如用户数据中的积分更新
							UserInfo userinfo = ((WccApplication)getApplication()).getDataProvider().getCurUserInfo();
                            UserDetailInfo userDetailInfo = null;
                            String str_userpoint = barcodeInfo.getCommodity().getMyScores();
                            // The score string is saved to configuration whenever a message is
                            // present. The in-memory user detail is updated only when a user with
                            // details exists and the score is effective.
                            WccConfigure.setUserPoints(getApplicationContext(),str_userpoint);
                            if(userinfo!=null)
                            {
                            	userDetailInfo = userinfo.getDetailinfo();
                            }
                            if(userinfo!=null&&userDetailInfo!=null&&Validator.isEffective(str_userpoint))
                            {
                            	userDetailInfo.setCurScore(str_userpoint);
                            }
							Toast.makeText(this, str_msg, Toast.LENGTH_SHORT).show();
						}
						
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					flag_showmessaged = true;
				}
			}
		    
		}
	}
	
	/**
	 * Rebuilds the content column in a fixed order: quality row, manufacturer, detail list,
	 * register ID, then register info. Each row is followed by a 1-pixel divider of colour
	 * 0xffd8d8d8. The whole body is inside a try, so a failure stops the rebuild at that point.
	 */
	private void setInfos()
	{
		try
		{
			// This clearing must come first. rl_commoditydetail_qualify,
			// lL_commoditydetail_listinfo and rL_register are reused views, and adding a view that
			// already has a parent throws an exception.
			lL_commoditydetail_content.removeAllViews();//移除之前的view
			LinearLayout.LayoutParams lp_img_line = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,1);
			if(Validator.isEffective(str_commodity_qualify)){
				// The text colour follows the result value. Results other than the two matched
				// strings keep the current colour.
				if("合格".equals(str_inspectResultInfo_type)){
					tv_commodity_qualify.setTextColor(getResources().getColorStateList(R.color.qualifiedtowhite));
				}else if("不合格".equals(str_inspectResultInfo_type)){
					tv_commodity_qualify.setTextColor(getResources().getColorStateList(R.color.unqualifiedtowhite));
				}
				tv_commodity_qualify.setText(str_commodity_qualify);
				lL_commoditydetail_content.addView(rl_commoditydetail_qualify);
				//添加分割线
				WccImageView img_line = new WccImageView(context);
				img_line.setBackgroundColor(0xffd8d8d8);
				img_line.setLayoutParams(lp_img_line);
				lL_commoditydetail_content.addView(img_line);
			}
			if(Validator.isEffective(str_business_name)){
				RelativeLayout rlayout  = (RelativeLayout) inflater.inflate(R.layout.wcc_commoditydetail_vender_trends, null);
				TextView tv_content = (TextView) rlayout.findViewById(R.id.tv_verdertrends);
				tv_content.setText(str_business_name);
				lL_commoditydetail_content.addView(rlayout);
				//添加分割线
				WccImageView img_line = new WccImageView(context);
				img_line.setBackgroundColor(0xffd8d8d8);
				img_line.setLayoutParams(lp_img_line);
				lL_commoditydetail_content.addView(img_line);
			}
	        if(list_detailinfo != null)
	        {
	        	
	        	// Entries are indexed by position in the whole list, including entries with empty
	        	// titles. So "rows 0 to 2" means list positions 0 to 2, not the first three
	        	// visible rows.
	        	final int size = list_detailinfo.size();
	        	lL_commoditydetail_listinfo.removeAllViews();//移除之前的view
		        for(int i=0;i<size;i++)
		        {
					String string = list_detailinfo.get(i).getTitle();
					if(Validator.isEffective(string))
					{
						if(i<=2 && i>=0){
							RelativeLayout rlayout  = (RelativeLayout) inflater.inflate(R.layout.wcc_commoditydetail_vender_trends, null);
							final TextView tv_content = (TextView) rlayout.findViewById(R.id.tv_verdertrends);
							final WccImageView img_arrow = (WccImageView)rlayout.findViewById(R.id.img_arrow);
							tv_content.setText(string);
							final String url = list_detailinfo.get(i).getWebSite();
							String type = list_detailinfo.get(i).getType();
							// An effective URL always adds the arrow, the list background and the
							// touch highlight. Only types "1" and "3" also get a click handler
							// that opens the web view.
							if(Validator.isEffective(url)){
								if("1".equals(type)){
									rlayout.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											HardWare.startWebView(url, context);
										}
									});
								}else if("3".equals(type)){
									rlayout.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											HardWare.startWebView(url, context);
										}
									});
								}
								img_arrow.setVisibility(View.VISIBLE);
								rlayout.setBackgroundResource(R.drawable.bg_color_list);
								// Returning false leaves the event unconsumed, so the click
								// listener set above still fires after the highlight.
								rlayout.setOnTouchListener(new View.OnTouchListener() {
									
									@Override
									public boolean onTouch(View v, MotionEvent event){
										switch(event.getAction()) {
										
											case MotionEvent.ACTION_DOWN: {
												tv_content.setTextColor(0xffffffff);
												img_arrow.setImageResource(R.drawable.arrow_right_sel);
												break;
											}
										
											case MotionEvent.ACTION_UP: 
											case MotionEvent.ACTION_CANCEL: {
												tv_content.setTextColor(0xff4b5981);
												img_arrow.setImageResource(R.drawable.arrow_right_nor);
												break;
											}
										}
										return false;
									}
								});
							}else{
								img_arrow.setVisibility(View.GONE);
							}
							
							lL_commoditydetail_listinfo.addView(rlayout);
							//添加分割线
							WccImageView img_line = new WccImageView(context);
							img_line.setBackgroundColor(0xffd8d8d8);
							img_line.setLayoutParams(lp_img_line);
							lL_commoditydetail_listinfo.addView(img_line);
						}else{
							RelativeLayout rlayout  = (RelativeLayout) inflater.inflate(R.layout.wcc_commoditydetail_vender_trends, null);
							TextView tv_content = (TextView) rlayout.findViewById(R.id.tv_verdertrends);
							tv_content.setText(string);
							lL_commoditydetail_listinfo.addView(rlayout);
							//添加分割线
							WccImageView img_line = new WccImageView(context);
							img_line.setBackgroundColor(0xffd8d8d8);
							img_line.setLayoutParams(lp_img_line);
							lL_commoditydetail_listinfo.addView(img_line);
						}
					}
				}
		        // The list container is appended whenever the list is non-null, even if no title
		        // was effective and it stayed empty.
		        lL_commoditydetail_content.addView(lL_commoditydetail_listinfo);
	        }
	        if(Validator.isEffective(str_RegisterID)){
	        	RelativeLayout rlayout  = (RelativeLayout) inflater.inflate(R.layout.wcc_commoditydetail_vender_trends, null);
				TextView tv_content = (TextView) rlayout.findViewById(R.id.tv_verdertrends);
				tv_content.setText(str_RegisterID);
				lL_commoditydetail_content.addView(rlayout);
				//添加分割线
				WccImageView img_line = new WccImageView(context);
				img_line.setBackgroundColor(0xffd8d8d8);
				img_line.setLayoutParams(lp_img_line);
				lL_commoditydetail_content.addView(img_line);
	        }
			if(!Validator.isEffective(str_reginfo))
			{
				// This default makes the check below always true, so the register row is shown on
				// every refresh.
				str_reginfo = "暂无条码注册信息";
			}
			if(Validator.isEffective(str_reginfo))
			{
				try
				{
					// Only one trailing newline is removed; further trailing newlines stay in the
					// text.
					if(str_reginfo.endsWith("\n"))
					{
						str_reginfo = str_reginfo.substring(0,str_reginfo.length()-1);
					}
				}
				catch(Exception e)
				{
					
				}
				tv_register_commoditydetail.setText(str_reginfo);
				lL_commoditydetail_content.addView(rL_register);
				//添加分割线
				WccImageView img_line = new WccImageView(context);
				img_line.setBackgroundColor(0xffd8d8d8);
				img_line.setLayoutParams(lp_img_line);
				lL_commoditydetail_content.addView(img_line);
			}
			
			tv_host.setText(str_host);
			// The uncertificated marker is only ever made visible here; nothing in this class
			// hides it again on a later refresh.
			if(commodityInfo.isUnCertificated()){
				img_quality.setVisibility(View.VISIBLE);
			}
	        if(Validator.isEffective(str_commodity_name))
	        {
	        	tv_commodity_name.setText(str_commodity_name);
	        }
	        if(bmp_commodity != null)
	        {
	        	img_commoditydetail.setImageBitmap(bmp_commodity);
	        }
	        else
	        {
	        	img_commoditydetail.setImageResource(R.drawable.default_bmp);
	        }
	        if(Validator.isEffective(pkid))
	        {
		        // When logged out, the icon always shows the not-collected drawable, whatever the
		        // commodity's stored state.
		        if(!flag_login)
		        {
		        	img_commoditydetail_collect.setBackgroundResource(R.drawable.collect_4);
		        	flag_collect = false;
		        }else
		        {
		        	if(commodityInfo.isCollected())
		        	{
		        		img_commoditydetail_collect.setBackgroundResource(R.drawable.collect_1);
		        		flag_collect = true;
		        	}
		        	else
		        	{
		        		img_commoditydetail_collect.setBackgroundResource(R.drawable.collect_4);
		        		flag_collect = false;
		        	}
		        	
		        }
	        }
	        else
	        {
	        	img_commoditydetail_collect.setVisibility(View.GONE);
	        }
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * The branch is chosen by flag_collect at reply time, which is the state before the request.
	 * "0" applies the change with an animation, and "1" means the item was already in the
	 * requested state. "100" logs the user out and opens the login screen, and "255" reports
	 * failure. Any other code does nothing. For example, flag_collect true with "0" plays the
	 * uncollect animation and clears the flag.
	 */
	void handleCollectResult(final String Result)
	{
		if(flag_collect)
		{
			if("0".equals(Result))
	        {
	        	// 动画
	        	img_commoditydetail_collect.setBackgroundResource(R.drawable.animation_uncollect);
	            // The background set just above is read back and cast to AnimationDrawable so that
	            // its frames can be started.
	            AnimationDrawable animationDrawable  = (AnimationDrawable)img_commoditydetail_collect.getBackground();  
	            animationDrawable .start();
	            flag_collect = false;
	            commodityInfo.setCollected(false);
	            Toast.makeText(this, "取消收藏成功！", Toast.LENGTH_SHORT).show();
	        }
	        else if("1".equals(Result))
	        {
	        	img_commoditydetail_collect.setBackgroundResource(R.drawable.collect_4);
	        	flag_collect = false;
	        	commodityInfo.setCollected(false);
	        	Toast.makeText(this, "您已经取消收藏了！", Toast.LENGTH_SHORT).show();
	        }
	        else if("100".equals(Result))
	        {
	        	Toast.makeText(this,"登录异常，请重新登录！",Toast.LENGTH_SHORT).show();
        		WccConfigure.setUserLoginOut(getApplicationContext());
        		DataProvider.getInstance(getApplicationContext()).freeUserInfo();
        		Intent intent = new Intent(this,WccLoginActivity.class);
    			intent.putExtra("need_back",true);
    			startActivity(intent);
	        }
	        else if("255".equals(Result))
	        {
	        	Toast.makeText(this, "抱歉！取消收藏失败！", Toast.LENGTH_SHORT).show();
	        }
		}
		else
		{
			if("0".equals(Result))
	        {
	            img_commoditydetail_collect.setBackgroundResource(R.drawable.animation_collect);  
	            AnimationDrawable animationDrawable  = (AnimationDrawable)img_commoditydetail_collect.getBackground();  
	            animationDrawable .start();
	            flag_collect = true;
	            commodityInfo.setCollected(true);
	            Toast.makeText(this,"恭喜您！添加收藏成功",Toast.LENGTH_SHORT).show();
	        }
	        else if("1".equals(Result))
	        {
	        	img_commoditydetail_collect.setBackgroundResource(R.drawable.collect_1);
	        	flag_collect = true;
	        	commodityInfo.setCollected(true);
	        	Toast.makeText(this, "您已经收藏了该宝贝！", Toast.LENGTH_SHORT).show();
	        }
	        else if("100".equals(Result))
	        {
	        	Toast.makeText(getApplicationContext(), "登录异常，请重新登录！", Toast.LENGTH_SHORT).show();
	        	WccConfigure.setUserLoginOut(getApplicationContext());
	    		DataProvider.getInstance(getApplicationContext()).freeUserInfo();
	    		Intent intent = new Intent(this,WccLoginActivity.class);
				intent.putExtra("need_back",true);
				startActivity(intent);
	        }
	        else if("255".equals(Result))
	        {
	        	Toast.makeText(this, "抱歉！添加收藏失败！", Toast.LENGTH_SHORT).show();
	        }
		}
	}
	
	//添加或者取消收藏
	void commitCollection(boolean kept)
	{
		
		WccMapCache mapArgs = new WccMapCache();
        mapArgs.put("MapKey", str_key+"@"+19);
        mapArgs.put("Callback", handler);
        mapArgs.put("DataType", 19);
        mapArgs.put("Pkid", pkid);
        mapArgs.put("Kept", kept);
        HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireData, mapArgs);
	}

	/**
	 * Forwards an image update to the activity's handler as ImageChanged, carrying
	 * info.toString(). That string matches the tag getInfos registered with imagesnotifyer.
	 */
	class ImageListener implements OnImageUpdateListener
	{
		ImageAble info;
		ImageListener(ImageAble Image)
		{
			info = Image;
		}
		@Override
		public void OnImageUpdate()
		{
			if(info!=null)
				HardWare.sendMessage(handler,MessageConstant.ImageChanged,info.toString());
		}
	}
	private void startGetCyclopediaInfo(String pkid){
		WccMapCache mapArgs = new WccMapCache();
        mapArgs.put("Pkid", pkid);
        mapArgs.put("MapKey", str_key+"@"+41);
        mapArgs.put("Callback", handler);
        mapArgs.put("DataType", 41);
        HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireData, mapArgs);
	}
	
	private void startWccCyclopediaActivity(){
		Intent intent = new Intent(context,WccCyclopediaActivity.class);
		intent.putExtra("pkid_result", pkid);
		intent.putExtra("key", str_key+"@"+41);
		intent.putExtra("commodity_name", str_commodity_name);
		startActivity(intent);
	}
	
	/**
	 * Called before finish() from the back button, the back key and ACTIVITY_CLOSE. It cancels the
	 * three pending requests by key and unregisters the handler. It then clears the images,
	 * releases barcodeInfo only when needRelease is set, and unbinds the layout's drawables.
	 */
	private void beforeExit()
	{
		HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireCancel, str_key+"@"+19);
		HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireCancel, str_key);
		HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireCancel, str_key+"@"+41);
		HardWare.getInstance(getApplicationContext()).UnRegisterHandler(hashCode());
		try
		{
			// The exit transition is set here, before the caller's finish(), and applies to that
			// finish.
			overridePendingTransition(R.anim.left_in, R.anim.left_out);
			if(imagesnotifyer != null)
			{
				imagesnotifyer.Clear();
			}
	        img_commoditydetail.setImageBitmap(null);
	        if(needRelease)
	    	{
	    		if(barcodeInfo != null)
				{
					barcodeInfo.Release();
					barcodeInfo = null;
				}
	    		((WccApplication)getApplication()).getDataProvider().freeBarcode(str_key);
	    	}
	        HardWare.unbindDrawables(findViewById(R.id.WccCommodityDetailLayout));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/* 
	(non-Javadoc)
	@see android.app.Activity#onDestroy()
	*/
	@Override
	protected void onDestroy()
	{
		// Dismisses the dialog and unregisters again, which covers destruction paths that never
		// went through beforeExit.
		if(pDialog != null) pDialog.dismiss();
		HardWare.getInstance(getApplicationContext()).UnRegisterHandler(hashCode());
		context = null;
		super.onDestroy();
	}
	
	/*
	(non-Javadoc)
	@see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	*/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back runs the same cleanup as the back button and returns false. Every other key returns
		// true without calling super, so this method consumes it.
		boolean back = true;
		if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            beforeExit();
            finish();
            back = false;
        }
		return back;
	}
}
