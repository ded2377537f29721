/*
 * Shows a web page inside the app and hands special links off to native screens. onCreate copies
 * the launch intent's extras into fields, configures the WebView, and then either opens the URL in
 * an outside viewer or loads or posts it in place. WccWebViewClient sorts each navigation by
 * scheme or by URL text. It also catches two OAuth callback pages, saves their tokens in
 * SharedPreferences and opens WeiboSendActivity with the share fields saved at create time. A
 * handler registered under this activity's hashCode lets other screens close it. When the map_data
 * extra is present, a JavaScript bridge gives the page location and store-marker data.
 */
package com.cydalia.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvaza.R;
import com.dalvaza.WccApplication;
import com.dalvaza.compare.WeiboSendActivity;
import com.dalvaza.map.WccStoreMap;
import com.dalvaza.scan.BarcodeScanActivity;
import com.dalvaza.user.OtherPeopleAccountActivity;
import com.dalvaza.user.WccLoginActivity;
import com.cydalia.datacenter.RemoteServer;
import com.cydalia.datacenter.StoreInfo;
import com.cydalia.datacenter.WccConfigure;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.apache.http.util.EncodingUtils;

/**
 * @Description:内嵌浏览器类(显示WebView)
 */
public class WccWebView extends Activity {
	private TextView head;
	private Button quit,close;
	private WebView web;
	/**
	 * Comes from the "webview_url" extra. When it is null, nothing is loaded and the page stays
	 * blank.
	 */
	private String url;
	private WccImageView headlogo;
	private String strTitle;
	private String TAG = "WccWebView";
	
	/**
	 * Only the value "post" switches loading to postUrl with str_postdata as the body; any other
	 * value, or no extra at all, loads with GET. getStringExtra returns null for a missing extra,
	 * which replaces these "" initial values.
	 */
	private String str_action="";
	private String str_postdata="";
	private byte[] array_byte = null;
	/**
	 * Decides whether an ordinary download also closes this screen after passing the URL to the
	 * outside viewer. It is true unless the extra says otherwise.
	 */
	private boolean shouldClose=true;
	
	private Handler mProgressHandler;
	/**
	 * Assigned later in onCreate. The page load is posted to the view, so it runs after this is
	 * set and onProgressChanged can use it.
	 */
	public ProgressBar mPb;
	
	//分享功能
	private String str_share_content="";
	/**
	 * The share text and platform are only carried forward: both OAuth callbacks copy them
	 * unchanged into WeiboSendActivity.
	 */
	private String str_weibo_platform="";
	
	/**
	 * The value "commonsoftware" makes the window invisible. Downloads then go back to the caller
	 * as a result instead of opening in a browser.
	 */
	private String comefrom="";
	
	/**
	 * The value "home" gives the quit button a home label; anything else, including null, gives a
	 * back label.
	 */
	private String str_back_name="";
	
	/**
	 * Passed on to the share screen only when true.
	 */
	private boolean flag_tongyi = false;
	
	private WccApplication app;
	private boolean isScreenShot = false;
	
	//当有商品的打卡信息需要显示
	private WccStoreMap storeInfos;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (WccApplication) getApplication();
        setContentView(R.layout.webview);
        
        Intent data = getIntent();
        url = data.getStringExtra("webview_url");
        strTitle = data.getStringExtra("webview_title");
        shouldClose = data.getBooleanExtra("shouldClose", true);
        
        str_action = data.getStringExtra("action");
        str_postdata = data.getStringExtra("postdata");
        
        str_share_content = data.getStringExtra("share_content");
        
        str_weibo_platform = data.getStringExtra("weibo_platform");
        
        comefrom = data.getStringExtra("comefrom");
        
        str_back_name = data.getStringExtra("back_name");
        
        //"同一"微博
        flag_tongyi = data.getBooleanExtra("weibo_tongyi", false);
        
        isScreenShot = data.getBooleanExtra("isScreenShot", false);
        
    	quit = (Button) findViewById(R.id.webview_quit);
    	close = (Button) findViewById(R.id.webview_close);
    	
    	head = (TextView) findViewById(R.id.webviewTitle);
    	headlogo = (WccImageView) findViewById(R.id.imgLogo);
    	web = (WebView) findViewById(R.id.webview);
    	web.requestFocus();
//################################软件导入icon截图背景透明###################################
    	if("commonsoftware".equals(comefrom))
    	{
    		Window window = getWindow();
        	WindowManager.LayoutParams wl = window.getAttributes();
        	wl.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        	wl.alpha = 0.0f;
        	window.setAttributes(wl);
    	}
//################################软件导入icon截图背景透明###################################
    	quit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (web.canGoBack())
					web.goBack();
				else
					finish();
			}
		});
    	
    	close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
    	
    	// Closes only on a FinishActivity message whose obj is "wccwebview_finish". Other payloads
    	// are ignored, and a non-String obj throws inside the try and is swallowed. The handler is
    	// registered under hashCode(), the same key onDestroy uses to unregister it.
    	mProgressHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				try {
					super.handleMessage(msg);
					switch (msg.what) {
					case MessageConstant.MainMessage.FinishActivity:
						String str = (String) msg.obj;
						if ("wccwebview_finish".equals(str)) {
							finish();
						}
						break;
					}
				} catch (Exception e) {
				}
			}
    	  
    	};
    	
    	((WccApplication)getApplication()).getHardware().RegisterHandler(mProgressHandler, hashCode());
    	
    	web.getSettings().setDefaultTextEncodingName("utf-8");
    	//支持js脚本
    	web.getSettings().setJavaScriptEnabled(true);
    	//支持放大
		web.getSettings().setSupportZoom(true);
		//设置出现放大缩小按钮
		web.getSettings().setBuiltInZoomControls(true);
		
        web.setWebViewClient(new WccWebViewClient());
        
        web.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        web.setHorizontalScrollBarEnabled(true);
        web.setVerticalScrollBarEnabled(true);
        
        web.getSettings().setUseWideViewPort(true);
        // The initial scale that follows depends on screen width. Widths up to 320 get 50, widths
        // from 321 to 480 get 100, and wider screens get 200; for example, a width of 480 gets
        // 100.
        web.getSettings().setLoadWithOverviewMode(true);
        //默认缩放值按手机宽度来设置
        if (320 >= HardWare.getScreenWidth(app))
        	web.setInitialScale(50);
		else if (480 >= HardWare.getScreenWidth(app))
			web.setInitialScale(100);
		else
			web.setInitialScale(200);
        
        // In the invisible mode, the download URL goes back through setResult with code 10 under
        // "url_download", and the screen closes. Otherwise the URL opens in the outside viewer,
        // and the screen closes and shows a toast only when shouldClose is set.
        web.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent,
                    String contentDisposition, String mimetype,
                    long contentLength) {
            	//########################软件更新icon################################
            	if("commonsoftware".equals(comefrom))
            	{
            		Intent intent = new Intent();
                	intent.putExtra("url_download", url);
                	WccWebView.this.setResult(10, intent);
                	finish();
            	}
            	//########################软件更新icon################################
            	else
            	{
                   startBrowser(url);
                   if (shouldClose) {
                   		finish();
                   		Toast.makeText(WccWebView.this, "启动第三方浏览器进行下载, 请稍候!", Toast.LENGTH_SHORT).show();
                   }
            	}   	
            }
        });
        
        web.setWebChromeClient(new WebChromeClient() {
            // Returning true stops the WebView from showing its own alert. The dialog cannot be
            // cancelled, so OK, which calls result.confirm(), is the only way to release the
            // script that is waiting on the alert.
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
            {
            	AlertDialog.Builder builder = new AlertDialog.Builder(WccWebView.this);
                builder.setTitle("提示对话框");
                builder.setMessage(message);
                builder.setPositiveButton(android.R.string.ok,new AlertDialog.OnClickListener() {
                       public void onClick(DialogInterface dialog, int which) {
                           result.confirm();
                       }
                       });
                builder.setCancelable(false);
                builder.create();
                builder.show();
            	return true;
            }
            
            // At 100 the bar is hidden. Any lower value shows it again, so a new load makes it
            // reappear.
            public void onProgressChanged(WebView view, int newProgress) {
            	 if (newProgress == 100) {
            		 mPb.setVisibility(View.GONE);
                 } else {
                     mPb.setVisibility(View.VISIBLE);
                     mPb.setProgress(newProgress);
                 }
                 super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

           
        });
        mPb = (ProgressBar) findViewById(R.id.ProgressBar);
        mPb.setProgress(0);
        
        //添加JavaScript接口，用于数据传递
        final ArrayList<Parcelable> tmp = data.getParcelableArrayListExtra("map_data");
        // The bridge object is named "android" in page scripts. It is added only when marker data
        // came with the intent.
        if (tmp != null) {
        	web.addJavascriptInterface(new JavaScriptInterface(), "android");
        	storeInfos = new WccStoreMap((WccApplication)getApplication());
        	// Each parcelable is cast to StoreInfo, so an element of another type throws a
        	// ClassCastException here.
        	for (int i = 0, size = tmp.size(); i < size; i++)
        	{
        		storeInfos.addStore((StoreInfo)tmp.get(i));
        	}
        }
        
        if (url != null )
        {
        	if (url.contains("https://") && !url.contains("api.weibo.com/oauth2/authorize?client_id") && !url.contains("open.t.qq.com/cgi-bin/oauth2/"))
        	{
        		startBrowser(url);
        		finish();
        	}
        	else
        	{
        		// Posting defers the load until the view's message queue runs, after onCreate has
        		// finished.
        		web.post(new Runnable() {
    				public void run() {
    					try {
    						if ("post".equals(str_action))
    						{
    							// The post data string is turned into bytes and sent as the
    							// request body to the same URL.
    							array_byte =EncodingUtils.getBytes(str_postdata, "BASE64");
    							web.postUrl(url, array_byte);  
    						}
    						else{
    							if(url.contains("://"))
    							{
    								web.loadUrl(url);
    							}
    							else
    							{
    								web.loadUrl("http://"+url);
    							}
    						}
    						
    					} catch (Exception e) {}
    				}
    			});
        	}
        }
        // A supplied title replaces the logo in the header.
        if (strTitle != null ) {
        	head.setText(strTitle);
			headlogo.setVisibility(View.GONE);
		}
        if ("home".equals(str_back_name)){
        	quit.setText("首页");
    	}else{
    		quit.setText("返回");
    	}
    }
    
    /**
     * Opens the URL with ACTION_VIEW. A null URL is ignored, and a failure such as having no app
     * to handle the URL is printed and swallowed.
     */
    private void startBrowser(String url) {
    	if (url == null) {
			return ;
		}
		try {
			Uri uri = Uri.parse(url);  
	        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	        startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
        
    }
    
    @Override
    protected void onResume(){
    	super.onResume();
    }
    
    protected void onStop(){
    	super.onStop();
    }
    
	@Override
    protected void onDestroy() {
		// Errors are swallowed so that super.onDestroy() always runs. Unregistering uses the same
		// hashCode key as the registration in onCreate.
		try {
			web.stopLoading();
			((WccApplication) getApplication()).getHardware().UnRegisterHandler(hashCode());
		} catch (Exception e) {}
        super.onDestroy();
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed: it moves back in history, or closes the screen at the
		// first page.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (web.canGoBack())
				web.goBack();
			else
				finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	//供网页JavaScript调用的数据接口
	private class JavaScriptInterface {
		/**
		 * 获得地图中心点位置纬度
		 */
		public double getCenterLatitude() {
			// Returns 0 when there is no current location. A page cannot tell that apart from a
			// real position at 0 degrees.
			Location location = ((WccApplication)getApplication()).getHardware().getCurLocation();
			return location != null ? location.getLatitude() : 0;
		}
		
		/**
		 * 获得地图中心点位置经度
		 */
		public double getCenterLongitude() {
			Location location = ((WccApplication)getApplication()).getHardware().getCurLocation();
			return location != null ? location.getLongitude() : 0;
		}
		
		/**
		 * 获得地图中Marker点数量
		 */
		public int getMarkerCount() {
			// Gives the page the upper bound for the index taken by the marker methods below. The
			// valid range is 0 to count minus 1.
			return storeInfos != null ? storeInfos.getSize() : 0;
		}
		
		/**
		 * 获得地图中第index个Marker点的纬度
		 */
		public double getMarkerLatitude(int index) {
			// Returns 0 only when there is no marker data. Otherwise the store at the given index
			// is used directly, with no range check here.
			double lat = 0;
			if (storeInfos != null) {
				StoreInfo store = storeInfos.getStore(index);
				lat = store.getDoubleLat();
		    }
			return lat;
		}
		
		/**
		 * 获得地图中第index个Marker点的经度
		 */
		public double getMarkerLongitude(int index) {
			double lng = 0;
			if (storeInfos != null) {
				StoreInfo store = storeInfos.getStore(index);
				lng = store.getDoubleLng();
		    }
			return lng;
		}
		
		/**
		 * Builds an HTML fragment with the store title in a bold paragraph, followed by its
		 * htmlDetails as they are. Returns "" when there is no marker data.
		 */
		public String getMarkerContent(int index) {
			StringBuilder ret = new StringBuilder();
			if (storeInfos != null) {
				WccStoreMap.WccStoreInfo store = storeInfos.getWccStoreInfo(index);
				ret.append("<p><b>" + store.title + "</b></p>");
				ret.append(store.htmlDetails);
			}
			return ret.toString();
		}
		
		
	}

	//重写WebViewClient类，在不同网页下拦截页面跳转事件
	private class WccWebViewClient extends WebViewClient {
		
		/**
		 * Returning true tells the WebView not to load the URL itself. Only the two final branches
		 * pass a URL back to the base client.
		 */
		@Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.contains("wtai://wp/mc;")) {
				url = url.replace("wtai://wp/mc;", "tel:");
			}
			// ref is the lowercased text before the first colon, so "Tel:123" gives "tel". A URL
			// with no colon gives "". Ordinary http links get "http", skip the scheme branches,
			// and fall through to the text checks further down.
			int end = url.indexOf(":");
			String ref = "";
			if (end != -1) {
				ref = url.substring(0, end).toLowerCase();
			}
			if(ref.equals("geke")){
				try {
					// ScanType 0 opens the scanner in one mode; "escan" below uses ScanType 3 and
					// marks the request as coming from the web.
					Intent intent = new Intent(WccWebView.this, BarcodeScanActivity.class);
					intent.putExtra("ScanType", 0);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if(ref.equals("escan")){
				try {
					Intent intent = new Intent(WccWebView.this, BarcodeScanActivity.class);
					intent.putExtra("ScanType", 3);
					intent.putExtra("scan_actionSrc", "web");
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if(ref.equals("tel")){ //拨打电话
				try {
					// The whole URL is lowercased before it is handed to the dialer.
					Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse(url.toLowerCase()));  
			        startActivity(i);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if(ref.equals("mailto")){ //发送邮件
				try {
					Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));  
			        startActivity(i);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if(ref.equals("sms")||ref.equals("smsto")){ //发送短信
				try {
					String putsms="";
					// The body is the second piece after splitting on "=".
					// "sms:123?body=hi%20there" gives "hi%20there", which decodes to "hi there".
					// Any text after a second "=" is dropped. If anything fails, a generic
					// messaging screen opens instead.
					String[] strSMS = url.split("\\=");
					Intent i;
					if(url.contains("body"))
					{
						putsms=URLDecoder.decode(strSMS[1].toString());
						i = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
						i.putExtra("sms_body", putsms);
					}
					else
					{
						i = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
						i.putExtra("sms_body", "");
					}
					 startActivity(i);
				} catch (Exception e) {
					e.printStackTrace();
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setType("vnd.android-dir/mms-sms");
					startActivity(intent);
				}	
			}
			else if (ref.contains("wsns")){
				//发送微博
				if(url.contains("target") && url.contains("body") )
				{
					// The body is the text after the last "=", and the target is the text between
					// the first "=" and the first "&". So "wsns:x?target=2&body=hi" gives target
					// "2" and body "hi". When target or body is missing, nothing opens but the
					// link is still consumed.
					int t1 = url.lastIndexOf("=");
					int t2 = url.length();
					String body=url.substring(t1+1, t2);
					t1 = url.indexOf("=");
					t2 = url.indexOf("&");
					String target=url.substring(t1+1, t2);
					Intent i = new Intent(WccWebView.this, WeiboSendActivity.class);
					Bundle b = new Bundle();
					b.putString("context", target);
					b.putString("weibo_content", URLDecoder.decode(body));
					i.putExtras(b);
					startActivity(i);
				}	
			}
			else if (url.contains("/his?")){
				// Takes the value between the first "=" and the first "&", or the end of the URL,
				// so ".../his?urid=42&a=1" gives "42". The other user's page opens only when
				// someone is logged in and the id differs from their own; otherwise the link is
				// silently consumed.
				int index_start=url.indexOf("=");
				int index_end=url.indexOf("&");
				if (index_end == -1)
					index_end = url.length();
				String str_new_urid=url.substring(index_start+1, index_end);
				if(WccConfigure.getIsUserLogin(getApplicationContext()))
				{
					//获取登陆者id
					String str_cur_userid = WccConfigure.getUserId(getApplicationContext());
					if(Validator.isEffective(str_cur_userid) && !str_cur_userid.equals(str_new_urid))
					{
						//自己的不让进
						Intent intent = new Intent(WccWebView.this, OtherPeopleAccountActivity.class);
						intent.putExtra("otheraccount_urid", str_new_urid);
						startActivity(intent);
					}
				}
			}
			else if (url.contains("index/login")){
				// Logs out and clears the cached user info. It tells other screens to close
				// through the two FinishActivity messages, then opens login with the "exchange"
				// flag. This screen itself stays open.
				try {
					WccConfigure.setUserLoginOut(getApplicationContext());	
					((WccApplication)getApplication()).getDataProvider().freeUserInfo();
					Intent intent_login = new Intent(WccWebView.this,WccLoginActivity.class);
					intent_login.putExtra("flag_exchange", "exchange");
					((WccApplication)getApplication()).getHardware().sendMessage(MessageConstant.MainMessage.FinishActivity,"AccountLoginOut");
					((WccApplication)getApplication()).getHardware().sendMessage(MessageConstant.MainMessage.FinishActivity,"UserInfoPointFinish");
					startActivity(intent_login);
				} catch (Exception e) {}
			}
			//积分发生错误,需重新登陆
			else if (url.contains("point/error")){
				// Same logout sequence as above, but it shows a toast, asks login to fetch user
				// info again, and closes this screen too.
				try {
					Toast.makeText(WccWebView.this, "登录异常,请重新登录!", Toast.LENGTH_SHORT).show();
					//当前用户退出，清空账户信息
					WccConfigure.setUserLoginOut(getApplicationContext());
					//清空用户信息
					((WccApplication)getApplication()).getDataProvider().freeUserInfo();
					Intent intent_login = new Intent(WccWebView.this, WccLoginActivity.class);
					((WccApplication)getApplication()).getHardware().sendMessage(MessageConstant.MainMessage.FinishActivity,"AccountLoginOut");
					((WccApplication)getApplication()).getHardware().sendMessage(MessageConstant.MainMessage.FinishActivity,"UserInfoPointFinish");
					intent_login.putExtra("need_getuserinfo", true);
					startActivity(intent_login);
					finish();
				} catch (Exception e) {}
			}
			else if(ref.equals("")){
				// No colon was found. This case, like any other unmatched scheme, is passed to the
				// base WebViewClient.
				return super.shouldOverrideUrlLoading(view, "http://"+url);
			}
			else {
				return super.shouldOverrideUrlLoading(view, url);
			}
            // Reached by every intercepting branch, including those that did nothing, so those
            // URLs never load in the WebView.
            return true;
        }
		
        @Override
        public void onPageFinished(WebView  view,  String  url) {
            // 微博授权回调页面不做处理
            if (url.startsWith("http://www.cydalia.com/weibo/callback#access_token="))
			{
			}
            else if (url.startsWith("http://www.cydalia.com/tencent/callback?code="))
			{
			}
            else super.onPageFinished(view,  url);
        }
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Fragment-style callback: "#" becomes "&" and piece 0, the page address, is skipped.
			// "...#access_token=abc&expires_in=3600&uid=7" stores abc, 3600 and 7 under their
			// keys. A piece with no "=" throws at temp[1], which stops the loop, so later keys are
			// lost. The timestamp is written either way.
			if (url.startsWith("http://www.cydalia.com/weibo/callback#access_token="))
			{
				view.stopLoading();
				
				String str_tokeninfo = url;
				SharedPreferences sp = getSharedPreferences("sina_token_info", MODE_PRIVATE);
				String str = str_tokeninfo.replace("#", "&");
				String[] newstr = str.split("&");
				try {
					for (int i = 1; i < newstr.length; i++)
					{
						String[] temp = newstr[i].split("=");
						if ("access_token".equals(temp[0]))
							sp.edit().putString("sina_access_token", temp[1]).commit();
						else if ("expires_in".equals(temp[0]))
							sp.edit().putString("sina_expires_in", temp[1]).commit();
						else if ("uid".equals(temp[0]))
							sp.edit().putString("sina_uid", temp[1]).commit();
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
				sp.edit().putLong("sina_time_old", System.currentTimeMillis()).commit();  
				
				// The share fields captured in onCreate go to the send screen. The two flags are
				// added only when true.
				Intent intent = new Intent(WccWebView.this, WeiboSendActivity.class);
				intent.putExtra("weibo_content", str_share_content);
				intent.putExtra("weibo_platform", str_weibo_platform);
				if (flag_tongyi)
					intent.putExtra("weibo_tongyi", flag_tongyi);
				if(isScreenShot)
					intent.putExtra("isScreenShot", true);
				startActivity(intent);
				WccWebView.this.finish();
			}
			else if (url.startsWith("http://www.cydalia.com/tencent/callback?code="))
			{
				// Query-style callback: "?" becomes "&", the code is held in memory, and openid
				// and openkey are stored right away. The code is then exchanged through
				// RemoteServer for a "&"-separated key=value response.
				view.stopLoading();
				
				String str_codeinfo = url;
				String str_code = "";
				SharedPreferences sp = getSharedPreferences("tencent_token_info", MODE_PRIVATE);
				String str = str_codeinfo.replace("?", "&");
				String[] newstr = str.split("&");
				try {
					for (int i = 1; i < newstr.length; i++)
					{
						String[] temp = newstr[i].split("=");
						if ("code".equals(temp[0]))
							str_code = temp[1];
						else if ("openid".equals(temp[0]))
							sp.edit().putString("tencent_openid", temp[1]).commit();
						else if ("openkey".equals(temp[0]))
							sp.edit().putString("tencent_openkey", temp[1]).commit();
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
				String s = RemoteServer.commitTencentWeiboGetToken((WccApplication) getApplication(), str_code);
				// Becomes true only if the response contains access_token. A null response throws
				// at split, is caught, and leaves this false, so the screen closes without
				// sharing.
				boolean hasToken = false;
				try {
					String[] strs = s.split("&");
					for (int i = 0; i < strs.length; i++)
					{
						String[] temp = strs[i].split("=");
						if ("access_token".equals(temp[0])) {
							sp.edit().putString("tencent_access_token", temp[1]).commit();
							hasToken = true;
						}
						else if ("expires_in".equals(temp[0]))
							sp.edit().putString("tencent_expires_in", temp[1]).commit();
						else if ("refresh_token".equals(temp[0]))
							sp.edit().putString("tencent_refresh_token", temp[1]).commit();
						else if ("name".equals(temp[0]))
							sp.edit().putString("tencent_name", temp[1]).commit();
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
				if (!hasToken) {
					finish();
					return;
				}
				sp.edit().putLong("tencent_time_old", System.currentTimeMillis()).commit(); 
				
				Intent intent = new Intent(WccWebView.this, WeiboSendActivity.class);
				intent.putExtra("weibo_content", str_share_content);
				intent.putExtra("weibo_platform", str_weibo_platform);
				if (flag_tongyi)
					intent.putExtra("weibo_tongyi", flag_tongyi);
				if(isScreenShot)
					intent.putExtra("isScreenShot", true);
				startActivity(intent);
				WccWebView.this.finish();
			}
			else if (url.startsWith("http://www.cydalia.com/weibo/callback#error_uri="))
			{
				// An authorization error on the fragment-style callback simply closes the screen.
				finish();
			}
			else super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Every certificate error cancels the load; it is never allowed to proceed.
			handler.cancel();
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
		
	}
	
	
}
