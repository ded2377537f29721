/*
 * Hosts the main screen as an ActivityGroup with a bottom bar of four tabs (home, user center,
 * history, more) and a scan button. Each tab's child activity is started through the local
 * activity manager, and its decor view is placed into one frame. The field mainWhich picks the
 * tab. showContent rebuilds the frame only when mainWhich differs from lastWhich, and showTitle
 * refreshes the tab highlights and the title bar. A static Handler created in onCreate takes city,
 * tab, update, download and location messages and stays registered with the hardware helper until
 * onDestroy. processUpdate reads the server version info and posts update messages back to that
 * handler.
 */
package com.dalvaza;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvaza.home.HomeActivity;
import com.dalvaza.more.AboutWccActivity;
import com.dalvaza.more.FeedbackActivity;
import com.dalvaza.more.MoreActivity;
import com.dalvaza.scan.BarcodeScanActivity;
import com.dalvaza.user.AccountActivity;
import com.dalvaza.user.UserHistoryRecordActivity;
import com.dalvaza.user.WccLoginActivity;
import com.cydalia.datacenter.VersionInfo;
import com.cydalia.datacenter.WccConfigure;
import com.cydalia.datacenter.WccReportManager;
import com.cydalia.download.DownloadFileProvider;
import com.cydalia.util.FileManager;
import com.cydalia.util.HardWare;
import com.cydalia.util.ImageTextView;
import com.cydalia.util.MessageConstant;
import com.cydalia.util.WccConstant;
import com.cydalia.util.WccImageView;
import com.cydalia.util.WccWebView;

import java.io.File;

/**
 * Other classes reach the live screen through the static instance and mainHandler, which onDestroy
 * clears.
 */
public class MainActivity extends ActivityGroup  {

    String TAG = "MainActivity";
    private FrameLayout mainFrame;
    private Button SelectedCity; 
    private WccImageView logo;
    private TextView title;
    private RelativeLayout mainTitle;

    private ImageTextView btn_home;
    private ImageTextView btn_usercenter;
    private ImageTextView btn_history;
    private ImageTextView btn_more;
    private WccImageView btn_scan;
    /**
     * The tab ids double as the type argument of showTitle, which tests 0 to 3, so these values
     * must stay in step with it.
     */
    public static final int ID_HOME = 0;
    public static final int ID_USERCENTER = 1;
    public static final int ID_HISTORY = 2;
    public static final int ID_MORE = 3;
    public static final int kScanRequestCode = 0;
    public static final int kTabRequestCode = 1;
 
    /**
     * mainWhich is the requested tab; lastWhich is the tab whose view is in the frame, and -1
     * means no view yet, which forces a rebuild.
     */
    private int mainWhich;
    private int lastWhich;

    /**
     * Taken from the launching intent; when it is non-null, processUpdate skips the whole version
     * check.
     */
    private String scan_result;
    private WccApplication app;
    private VersionInfo versioninfo;
    
    //advertisement loading flags
    public static boolean isHomeAdvLoaded;
    /**
     * These flags are reset to false by initAdvFlag on every onCreate, so a new main screen starts
     * with no advertisement marked loaded.
     */
    public static boolean isLookAdvLoaded;
    public static boolean isCurveAdvLoaded;
    public static boolean isExposureAdvLoaded;
    public static boolean isRankAdvLoaded;
    public static boolean isExpressAdvLoaded;
    public static boolean isCommodityAdvLoaded;
    
    /**
     * Set to true by processUpdate when a patch or a new version exists, and read by
     * showBtnMoreTabview to choose the More icon and store the flag; volatile makes the write
     * visible to the thread that reads it.
     */
    private volatile boolean hasNew = false; 
    /**
     * True when the activity is rebuilt from saved state; the BugFix and VersionUpdate cases then
     * skip the More badge refresh and the toasts, so a restore does not repeat them.
     */
    private boolean isRestore = false;
    
    private static MainActivity instance;
  
    
    /**
     * Returns the most recently created main screen, or null once onDestroy has run.
     */
    public static MainActivity getInstance() {
    	return instance;
    }
    
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.main);
        
        app = (WccApplication) getApplication();
        instance = this;
        
        if (icicle != null){
        	isRestore = true;
        }else{
        	isRestore = false;
        }
        
        initAdvFlag();
        
        Intent intent = getIntent();
        scan_result = intent.getStringExtra("scan_result");
        hasNew = false;
        // Clears the stopped flag that OnCloseAllActivity sets, so a relaunch counts as running.
        app.setAppStop(false);
        
       
        mainFrame = (FrameLayout) findViewById(R.id.main_content);
        mainTitle = (RelativeLayout) findViewById(R.id.wccMainTitle);
        SelectedCity = (Button) findViewById(R.id.SelectedCity);
        logo = (WccImageView) findViewById(R.id.imgLogo);
        title = (TextView) findViewById(R.id.MainTitle);
              
                
        btn_home = (ImageTextView) findViewById(R.id.main_home);
        btn_usercenter = (ImageTextView) findViewById(R.id.main_usercenter);
        btn_scan = (WccImageView) findViewById(R.id.btn_scan);
        btn_history = (ImageTextView) findViewById(R.id.main_history);
        btn_more = (ImageTextView) findViewById(R.id.main_more);
        
        btn_home.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A tap on the tab that is already current does nothing, so the child view is not
				// rebuilt.
				if(mainWhich!=ID_HOME){
					mainWhich = ID_HOME;
					showContent(true);				
				}
			}
		});
        
        btn_usercenter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				/**
				 * suggest a garbage collection before switching tabs
				 */
				try
				{
					System.gc();
				}
				catch(Exception ex)
				{
				}
				// The user center opens only for a logged-in user; otherwise the login screen is
				// started and mainWhich stays on the current tab.
				if(WccConfigure.getIsUserLogin(MainActivity.this)){
					if(mainWhich!=ID_USERCENTER){
						mainWhich = ID_USERCENTER;
						showContent(true);					
					}
				}else{
					Intent intent = new Intent(MainActivity.this, WccLoginActivity.class);
					startActivity(intent);
				}
			}
		});
 
        btn_history.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				/**
				 * suggest a garbage collection before switching tabs
				 */
				try
				{
					System.gc();
				}
				catch(Exception ex)
				{
				}
				if(mainWhich!=ID_HISTORY){
					mainWhich = ID_HISTORY;
					showContent(true);					
				}
			}
		});
        
        btn_more.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(mainWhich!=ID_MORE){
					mainWhich = ID_MORE;
					showContent(true);
					// The report is sent only on a real switch to More, not on repeated taps.
					WccReportManager.getInstance(MainActivity.this).addReport(MainActivity.this, "Show", "More", null);
				}
			}
		});
        
        btn_scan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				try
				{
					// The scanner runs as a separate activity, not as a tab. An OutOfMemoryError
					// during launch shows a short low-memory warning instead, and the access
					// report is still sent either way.
					Intent intent = new Intent(MainActivity.this, BarcodeScanActivity.class);
					intent.putExtra("ScanType", 0);
					startActivity(intent);
				}
				catch(OutOfMemoryError ex)
				{
					ex.printStackTrace();
					Toast.makeText(MainActivity.this, "警告！当前系统可用内存不足...无法打开摄像头！", Toast.LENGTH_SHORT).show();
				}				
				WccReportManager.getInstance(MainActivity.this).addReport(MainActivity.this, "Access", "Scan", null);
			}
		});
        
        // showTitle attaches a fresh listener each time the home title is shown and removes it for
        // the More title.
        SelectedCity.setOnClickListener(new CitySelectListener()); 
        
        mainWhich = ID_HOME;
        // With lastWhich at -1, the first showContent call from onResume builds the home view.
        lastWhich = -1;
        
        // mainHandler is static, so the most recently created MainActivity's handler is the one
        // getHandler returns, until that activity is destroyed. It is created after the views are
        // bound because its messages touch them.
        mainHandler = new Handler(){
        	@Override
        	public void handleMessage(Message msg) {
        		try{
		        	switch (msg.what) {
					// msg.obj is an optional Boolean, and null counts as false. The city button
					// text is refreshed only for a non-brand city while the home tab (0) is shown.
					case MessageConstant.CityChanged:
						boolean isBrandCity = false;
						if (msg.obj !=null)
							isBrandCity = (Boolean)(msg.obj);
						if(!isBrandCity){
							if (mainWhich == 0){
								SelectedCity.setText(WccConfigure.getSelectedCityName(getApplicationContext()));
							}
						}
						break;
					case MessageConstant.TabChanged:
						// Switches to the tab in arg1. Resetting lastWhich to -1 when arg1 is the
						// current tab forces showContent to rebuild the view.
						mainWhich = msg.arg1;
						if (lastWhich == mainWhich){
							lastWhich = -1;
						}
						// arg2 chooses the flag passed to showContent; finishFromChild and the
						// back key send 0 with arg1 0 to return to home.
						if(msg.arg2 ==0){
							showContent(false);
						}else{
							showContent(true);
						}
						break;
					case MessageConstant.BugFix:
						//提示服务器端有新补丁包
						if (!isRestore){
							showBtnMoreTabview();
	        	        	Toast.makeText(getApplicationContext(), "我查查发布了最新补丁包, 可手动更新", Toast.LENGTH_LONG).show();
						}
    	        		break;
					case MessageConstant.VersionUpdate_Manual:
						//自动提示升级
						if (!isRestore){
							showBtnMoreTabview();
	        	        	Toast.makeText(getApplicationContext(), "我查查发布了最新升级包, 欢迎体验新功能, 可手动更新", Toast.LENGTH_LONG).show();
						}
						break;
					case MessageConstant.VersionUpdate_Force:
						//强制升级
						if (!isRestore){
							showBtnMoreTabview();
						}
						break;
					case MessageConstant.NetReady:
						// Network ready: the version check runs on the app handler's worker thread.
						HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.UpdateInfo);
						break;
					// A finished download leads to the install prompt in ShowSetupAlert.
					case MessageConstant.DownloadMsg.Finished:
						ShowSetupAlert();
						break;
					case MessageConstant.DownloadMsg.Failure:
						Toast.makeText(MainActivity.this, getString(R.string.DownLoadFailure), Toast.LENGTH_SHORT).show();
						break;
					// Each periodic location tick restarts the location runnable on the HardWare
					// singleton.
					case MessageConstant.LocationMsg.LocationPeriodOnTime:
						HardWare hardware = HardWare.getInstance(getApplicationContext()) ;
						hardware.startLocationRunnable(getApplicationContext());
						break;
					default:
						break;
					}
		        	// The surrounding catch swallows any exception from a case, such as a cast
		        	// failure on msg.obj, so the handler keeps running.
		        	super.handleMessage(msg);
        		}catch(Exception ex){
        			
        		}

			}
        };     
        
        // It is registered under this activity's hash code, the same key onDestroy and
        // OnCloseAllActivity use to unregister it.
        app.getHardware().RegisterHandler(mainHandler, hashCode());
        if (app.isNetReady()) // 网络连接正常
        {        	
        	// Message NetReady is sent only when the network is reported ready.
        	HardWare.sendMessage(mainHandler, MessageConstant.NetReady);
        }
        
        
		//统计首次进入
		WccReportManager.getInstance(this).addReport(this,
				"Access", "Index", null);
    }
    
   
    
    @Override
	public void finishFromChild(Activity child) {
		// When a tab's child activity finishes, the group is not closed. A TabChanged message with
		// arg1 0 and arg2 0 sends the user back to the home tab.
		HardWare.sendMessage(mainHandler, MessageConstant.TabChanged, 0, 0, null);
	}

	private static Handler mainHandler;

    
    /**
     * 版本检查
     *
     */
    public void processUpdate() {
        try {
            // 查询到服务器端的版本信息，直接进行版本比较并进行更新
            if (scan_result == null)// 扫码时不提示
            {
                // Message GotExtFunc is posted before the version info is read.
                app.getHardware().sendMessage(MessageConstant.GotExtFunc);
                // The version info is acted on only when it is non-null and marked checked. A
                // result of 1 posts BugFix, and 0 posts a forced or manual update. Any other value
                // deletes the downloaded update package.
                versioninfo = app.getDataProvider().getVersionInfo();
                if ((versioninfo != null) && (versioninfo.getIsChecked())) {
                    int ret = versioninfo.getIsNewest();
                    if("f_hisense_2012".equals("s_samsung_2012")){
                    	ret = 2;
                    }
                    if (ret == 1){
                        hasNew = true;
                        HardWare.sendMessage(mainHandler, MessageConstant.BugFix);
                    }else if (ret == 0) {
                    	hasNew = true;
                        if (!"f_hisense_2012".equals("f_gionee_2012")) {
                            // A server-side force flag or the user's auto-update setting both lead
                            // to the update screen, started here right after the Force message is
                            // posted.
                            if (versioninfo.getIsNeedForceDown()||WccConfigure.getAutoUpdate(getApplicationContext())) {
                            	//系统强制升级　
                                HardWare.sendMessage(mainHandler, MessageConstant.VersionUpdate_Force);
                                Intent intent = new Intent();
                                intent.setClass(this, UpdateVersionActivity.class);
                                startActivity(intent);
                            }else{
                            	//发送可升级消息
                            	HardWare.sendMessage(mainHandler, MessageConstant.VersionUpdate_Manual);
                            }
                        }else{
                        	//发送可升级消息
                        	HardWare.sendMessage(mainHandler, MessageConstant.VersionUpdate_Manual);
                        }
                    } else{
                    	//删除已下载的更新包
                        FileManager.deleteFile(FileManager.getUpdateDir() + FileManager.getUpdateFile());
                    }
                }     
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }
    
    private void initAdvFlag(){
    	isHomeAdvLoaded = false;
        isLookAdvLoaded = false;
        isCurveAdvLoaded = false;
        isExposureAdvLoaded = false;
        isRankAdvLoaded = false;
        isExpressAdvLoaded = false;   
        isCommodityAdvLoaded = false;
    }
    
    /**
     * Example: from history (lastWhich 2) to home (mainWhich 0), the frame is cleared and the
     * title is refreshed. The history activity's free is called, lastWhich becomes 0, and the
     * "home" child is started and its view added. When the two values are equal, nothing happens.
     */
    private void showContent(boolean flag){
    	
  		if(lastWhich!=mainWhich){
  			mainFrame.removeAllViews();
    		showTitle(mainWhich);
    		// Only the history and user center children are told to free, and only when they are
    		// the tab being left.
    		if(lastWhich==ID_HISTORY){
    			UserHistoryRecordActivity historyActivity = UserHistoryRecordActivity.getInstance();
    			if (historyActivity != null){
    				historyActivity.free();
    			}
    		}else if (lastWhich==ID_USERCENTER){
    			AccountActivity userCenterActivity = AccountActivity.getInstance();
    			if (userCenterActivity != null){
    				userCenterActivity.free();
    			}
    		}
    		lastWhich = mainWhich;
    		switch (mainWhich) {
	    		case ID_HOME:
	    			// The string id keys each child in the local activity manager; the single-top
	    			// flag goes with each start intent.
	    			mainFrame.addView(getLocalActivityManager().startActivity("home", new Intent(MainActivity.this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)).getDecorView());
	    			break;
	    		case ID_USERCENTER:
	    			mainFrame.addView(getLocalActivityManager().startActivity("usercenter", new Intent(MainActivity.this, AccountActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)).getDecorView());
	    			break;
	    		case ID_HISTORY:
	    			mainFrame.addView(getLocalActivityManager().startActivity("history", new Intent(MainActivity.this, UserHistoryRecordActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)).getDecorView());
	    			break;
	    		case ID_MORE:
	    			mainFrame.addView(getLocalActivityManager().startActivity("more", new Intent(MainActivity.this, MoreActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)).getDecorView());
	    			break;
    		}  		
  		} 
    }
    
    private void showBtnMoreTabview()
    {
    	
		// The flag is saved to WccConfigure first, then the More button gets the badged or plain
		// icon and is selected only while More is the current tab.
		WccConfigure.setHasNew(getApplicationContext(), hasNew);
		if (hasNew) {
			btn_more.setImageResource(R.drawable.home_more_new);
		} else {
			btn_more.setImageResource(R.drawable.home_more);
		}
		if (mainWhich == ID_MORE) {
			btn_more.setSelected(true);
		} else {
			btn_more.setSelected(false);
		}
    }
    
    private void showHomeTabview()
    {
    	if (mainWhich == ID_HOME) {
			btn_home.setSelected(true);
		} else {
			btn_home.setSelected(false);
		}
    }
    
    private void showUsercenterTabview()
    {
    	if (mainWhich == ID_USERCENTER) {
    		btn_usercenter.setSelected(true);
		} else {
			btn_usercenter.setSelected(false);
		}
    }
    
    private void showHistoryTabview()
    {
    	if (mainWhich == ID_HISTORY) {
    		btn_history.setSelected(true);
		} else {
			btn_history.setSelected(false);
		}
    }
    
    
    
    /**
     * type is a tab index. Home (0) shows the logo and city button and refreshes the city name and
     * listener. Tabs 1 and 2 hide the title bar. More (3) shows a text title reading "More", hides
     * the city button and removes its listener.
     */
    private void showTitle(int type){
    	showHomeTabview();
    	showUsercenterTabview();
    	showHistoryTabview();
    	showBtnMoreTabview();
    	if(type==0){
    		mainTitle.setVisibility(View.VISIBLE);
    		logo.setVisibility(View.VISIBLE);
    		title.setVisibility(View.GONE);
    		SelectedCity.setVisibility(View.VISIBLE);
    		SelectedCity.setText(WccConfigure.getSelectedCityName(getApplicationContext()));
    		SelectedCity.setOnClickListener(new CitySelectListener());    		
    	}else if(type==1){
    		mainTitle.setVisibility(View.GONE);
    	}else if(type==2){
    		mainTitle.setVisibility(View.GONE);
    	}else if(type==3){
    		mainTitle.setVisibility(View.VISIBLE);
    		logo.setVisibility(View.GONE);
    		title.setVisibility(View.VISIBLE);
    		title.setText("更多");
    		SelectedCity.setVisibility(View.GONE);
    		SelectedCity.setOnClickListener(null);    		
    	}
    }
   

    /**
     * Returns the handler of the current main screen, or null after it is destroyed.
     */
    public static Handler getHandler() {
        return mainHandler;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // This call does nothing unless the tab differs from the one shown, so after the first
        // build a resume keeps the current child view.
        showContent(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
   
    @Override
    protected void onDestroy() {
        super.onDestroy();
        app.getHardware().UnRegisterHandler(hashCode());
        // mainHandler is cleared only while this activity is still the current instance.
        if (instance == this) {
        	mainHandler = null;
        }
        instance = null;
    }
    
    
    /**
     * Tears the app down from the exit dialog. It clears the frame, marks the app stopped and
     * unregisters the handler. It then stops the download service through an intent bound to this
     * package, and asks the app handler to delete temporary audio and stop the data service.
     * finish runs even when a step throws.
     */
    private void OnCloseAllActivity(){
    	if (mainFrame!=null){
    		mainFrame.removeAllViews();
    	}
    	try {
			app.setAppStop(true);
			app.getHardware().UnRegisterHandler(hashCode());
			
			Intent mintent = new Intent();
	        mintent.setAction("com.cydalia.service.action.DownLoadSERVICE");
	        mintent.setPackage(getPackageName());
	        stopService(mintent);
	        HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.DeleteTmpAudios);
	        HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.StopDataService);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	finish();
    }

    /**
     * Asks for confirmation before exit; only the confirm button calls OnCloseAllActivity, and
     * cancel or a back press leaves the screen as it is.
     */
    private void exit() {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(R.string.quit_title);
        b.setMessage(R.string.quit_desc);
        
        if("f_hisense_2012".equals("f_ZTE_2012")){
	        b.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {}
	        });
	        b.setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	                OnCloseAllActivity();
	            }
	         });
        }else{
	        // Cancel is the negative button and does nothing; confirm is the positive button.
	        b.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {}
	        });
	        b.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	                OnCloseAllActivity();
	            }
	         });
        }
        
        b.setCancelable(true);
        b.show();
    }
    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // On history, the history child decides through onBackKeyPressed, and a true result
        // switches to home. Any other non-home tab goes to home. Home opens the exit dialog. The
        // back key then returns false, and only other keys reach the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	if(mainWhich==ID_HISTORY){
        		UserHistoryRecordActivity historyActivity = UserHistoryRecordActivity.getInstance();
        		boolean handled = historyActivity.onBackKeyPressed();
        		if(handled){
        			HardWare.sendMessage(mainHandler, MessageConstant.TabChanged, 0, 0, null);
        		}
        	}else{
        		if (mainWhich != ID_HOME){
            		HardWare.sendMessage(mainHandler, MessageConstant.TabChanged, 0, 0, null);
        		}else{
        			exit();
        		}
        	}          
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
        
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 创建菜单时调用此方法
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        AddMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem) {
        applyMenuChoice(menuitem);
        return super.onOptionsItemSelected(menuitem);
    }

    private void AddMenu(Menu menu) {
        // Item ids Menu.FIRST + 0 to 5 must match the cases in applyMenuChoice. All items have
        // order 0, so they appear in the order added.
        MenuItem item0 = menu.add(Menu.NONE, Menu.FIRST + 0, 0, getString(R.string.MenuHelp)); // 帮助
        MenuItem item1 = menu.add(Menu.NONE, Menu.FIRST + 2, 0, getString(R.string.MenuFeedBack)); // 意见反馈
        // The update item is left out when WccConstant.checkSpecialDistNoUpdate returns true.
        if(!WccConstant.checkSpecialDistNoUpdate()){
        	MenuItem item2 = menu.add(Menu.NONE, Menu.FIRST + 3, 0, getString(R.string.MenuUpdate)); // 版本更新
        	item2.setIcon(R.drawable.black_pull_to_refresh_arrow);
        }
        MenuItem item3 = menu.add(Menu.NONE, Menu.FIRST + 1, 0, getString(R.string.MenuSetting)); // 设置
        MenuItem item4 = menu.add(Menu.NONE, Menu.FIRST + 4, 0, getString(R.string.MenuAbout)); // 关于
        MenuItem item5 = menu.add(Menu.NONE, Menu.FIRST + 5, 0, getString(R.string.MenuExit)); // 退出
        item0.setIcon(R.drawable.menu_help);
        item1.setIcon(R.drawable.menu_feedback);
        item3.setIcon(R.drawable.menu_setting);
        item4.setIcon(R.drawable.menu_about);
        item5.setIcon(R.drawable.menu_exit);
    }

    /**
     * 对菜单点击事件的处理
     * 
     * @param menuitem
     */
    private void applyMenuChoice(MenuItem menuitem) {
        switch (menuitem.getItemId()) {
        case Menu.FIRST + 0:
            // Help opens a bundled HTML page from the app's assets in WccWebView.
            Intent hintent = new Intent(this, WccWebView.class);
            hintent.putExtra("webview_url", "file:///android_asset/wcc_help.html");
            startActivity(hintent);
            break;
        case Menu.FIRST + 1:
            Intent intent = new Intent(this, PreferencesActivity.class);
            startActivity(intent);
            break;
        
        case Menu.FIRST + 2:
            Intent fb = new Intent(this, FeedbackActivity.class);
            startActivity(fb);
            break;
        // The manual update item opens the same screen that a forced update starts from
        // processUpdate.
        case Menu.FIRST + 3:
            Intent up = new Intent(this, UpdateVersionActivity.class);
            startActivity(up);
            break;
        case Menu.FIRST + 4:
            Intent ai = new Intent(this, AboutWccActivity.class);
            ai.putExtra("action", "about");
            startActivity(ai);
            break;
        case Menu.FIRST + 5:
            exit();
            break;

        }

    }
    
    /** 
     * 弹出 安装消息框
     */
    void ShowSetupAlert(){
    	// Shown when DownloadMsg.Finished arrives. The title and message say that the new version
    	// has downloaded and is ready to install.
    	android.app.AlertDialog.Builder alertdlg =new android.app.AlertDialog.Builder(this);
    	alertdlg.setTitle("新版本安装");
    	alertdlg.setMessage("新版本已下载成功，准备安装...");
    	if("f_hisense_2012".equals("f_ZTE_2012")){
	    	alertdlg.setPositiveButton("取消", new DialogInterface.OnClickListener()
	    	{
	    		@Override
	    		public void onClick(DialogInterface dialog, int which)
	    		{			
				}
	    	});
	    	alertdlg.setNegativeButton("安装", new DialogInterface.OnClickListener()
	    	{
	    		public void onClick(DialogInterface dialog, int whichButton)
	    		{
	    			SetupFile();
	    		}
	    	 });
    	}else{
    		// Cancel does nothing; install calls SetupFile.
    		alertdlg.setNegativeButton("取消", new DialogInterface.OnClickListener()
        	{
        		@Override
        		public void onClick(DialogInterface dialog, int which)
        		{			
    			}
        	});
        	alertdlg.setPositiveButton("安装", new DialogInterface.OnClickListener()
        	{
        		public void onClick(DialogInterface dialog, int whichButton)
        		{
        			SetupFile();
        		}
        	 });
    	}
    	alertdlg.show();
    }
    
    private void SetupFile(){
    	try{
            // The path is the update directory joined with the update file name, the same file
            // processUpdate deletes when no update applies.
            String path = FileManager.getUpdateDir();
            String file = path + FileManager.getUpdateFile();
            // Makes the update directory and file readable by other processes. The package
            // installer gets the file's content address from DownloadFileProvider.
            FileManager.changeMod("755", path);
            FileManager.changeMod("644", file);// 授予权限
            File f = new File(file);

            Intent intent = new Intent();
            // The read-permission grant lets the installer open the content URI from
            // DownloadFileProvider, and the type marks the file as an Android package.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);        
            intent.setAction("android.intent.action.VIEW");
            intent.setDataAndType(DownloadFileProvider.getUri(f.getPath()),"application/vnd.android.package-archive");
            startActivity(intent);    
    	}catch(Exception ex){
    		// Any failure shows the download-failure toast through message DownloadMsg.Failure.
    		HardWare.sendMessage(mainHandler, MessageConstant.DownloadMsg.Failure);
    	}
    }
    
    /**
     * Opens the city picker as a separate activity; the new city comes back through a CityChanged
     * message.
     */
    class CitySelectListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			Intent myintent = new Intent();
			myintent.setClass(MainActivity.this, CitySelectedActivity.class);
			MainActivity.this.startActivity(myintent);		
		}    	
    }
  
}
