/*
 * Builds the app's settings screen from R.xml.preferences and keeps each preference's summary text
 * in step with its stored value. onCreate looks up every preference by key and removes, disables
 * or blanks some of them depending on distribution checks, device maker or model, and SDK level;
 * it also creates the progress dialog and UI handler. onResume registers for shared-preference
 * changes and refreshes all summaries; onPause unregisters. Checkbox clicks rewrite their own
 * summary, and the clear-cache entry asks for confirmation and then runs ClearCacheRunnable on a
 * new thread. That thread reports back only through handler messages, which show or dismiss
 * progressDialog and show a toast.
 */
package com.dalvaza;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import com.dalvaza.scan.DecodeThread;
import com.cydalia.util.FileManager;
import com.cydalia.util.HardWare;
import com.cydalia.util.MessageConstant;
import com.cydalia.util.WccConstant;

public class PreferencesActivity extends PreferenceActivity 
	implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener{

	// Control Preference
    private CheckBoxPreference noticeItem;
    private CheckBoxPreference advertItem;
    private CheckBoxPreference google;
    private CheckBoxPreference vibrate;
    private CheckBoxPreference voice;
    private CheckBoxPreference infoSound;
    private CheckBoxPreference update;
    private CheckBoxPreference showImage_wifi;
    private CheckBoxPreference showImage_gprs;

    // Clear Cache Preference and Progress-Dialog
    private Preference clearCache;
    /**
     * Created in onCreate and shared with ClearCacheRunnable, whose background thread never
     * touches it directly; showing and dismissing go through handler messages.
     */
    private ProgressDialog progressDialog;
    
    /**
     * Created in onCreate on the UI thread, so handleMessage runs there and may touch the dialog
     * and toast that ClearCacheRunnable cannot.
     */
    private Handler handler;
    
    private ListPreference mCamFocusPreference;
    private ListPreference mCamSelectPreference;
    private ListPreference mCamFlashPreference;
    private ListPreference mCamRotatePreference;
    private ListPreference mCamFormatPreference;
    /**
     * mOtherSetting and mAdvertiseSetting are assigned only inside the distribution checks below,
     * so they stay null otherwise.
     */
    private PreferenceCategory mOtherSetting;
    private PreferenceCategory mScanSetting;
    private PreferenceCategory mAdvertiseSetting;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		addPreferencesFromResource(R.xml.preferences);
		
		PreferenceScreen preferences = this.getPreferenceScreen();
		
		
		// Each lookup below assumes the key exists in R.xml.preferences; a renamed key gives null
		// and the next line throws.
		clearCache = preferences.findPreference("PrefClearCache");
		clearCache.setOnPreferenceClickListener(this);
		
        noticeItem = (CheckBoxPreference) preferences.findPreference("PrefNoticeItem");
        noticeItem.setOnPreferenceClickListener(this);
        
        advertItem = (CheckBoxPreference) preferences.findPreference("PrefAdvertItem");
        advertItem.setOnPreferenceClickListener(this);

        // Unchecking stores false for both keys, and disabling stops the user from turning them
        // back on; the advertise category is also emptied further down.
        if(WccConstant.checkSpecialDistNoAdvertise()) {
        	noticeItem.setChecked(false);
        	advertItem.setChecked(false);
        	noticeItem.setEnabled(false); // 禁用
        	advertItem.setEnabled(false); // 禁用
        }
        
		showImage_wifi = (CheckBoxPreference)preferences.findPreference("Wifi_PrefShowImage");
		showImage_wifi.setOnPreferenceClickListener(this);
		
		showImage_gprs = (CheckBoxPreference)preferences.findPreference("Gprs_PrefShowImage");
		showImage_gprs.setOnPreferenceClickListener(this);
		
		infoSound = (CheckBoxPreference)preferences.findPreference("PrefInfoSound");
		infoSound.setOnPreferenceClickListener(this);
		
		vibrate = (CheckBoxPreference)preferences.findPreference("PrefVibrate");
		vibrate.setOnPreferenceClickListener(this);

        google =  (CheckBoxPreference)preferences.findPreference("PrefGoogle");
        google.setOnPreferenceClickListener(this);
        
        voice =  (CheckBoxPreference)preferences.findPreference("PrefAutoVoice");
        voice.setOnPreferenceClickListener(this);

        update = (CheckBoxPreference)preferences.findPreference("PrefAutoUpdate");
        update.setOnPreferenceClickListener(this);
        
        if(WccConstant.checkSpecialDistNoUpdate()) {
        	mOtherSetting = (PreferenceCategory) getPreferenceScreen().findPreference("other_setting");
        	// The update field keeps the removed object, so onResume can still set its summary
        	// without a null check.
        	mOtherSetting.removePreference(update);
        }
        
        mCamFocusPreference = (ListPreference) getPreferenceScreen().findPreference("PrefAutoFocus");
        mCamSelectPreference = (ListPreference) getPreferenceScreen().findPreference("PrefCameraSelect");
        mCamFlashPreference = (ListPreference) getPreferenceScreen().findPreference("PrefFlash");
        mCamFormatPreference = (ListPreference) getPreferenceScreen().findPreference("PrefCamFormat");
        mCamRotatePreference = (ListPreference) getPreferenceScreen().findPreference("PrefCameraRotate");
        
        //advertise
        if(WccConstant.checkSpecialDistNoAdvertise()) {
	        mAdvertiseSetting = (PreferenceCategory) getPreferenceScreen().findPreference("advertise_setting");
	        mAdvertiseSetting.setTitle("广告已屏蔽");
	        mAdvertiseSetting.removeAll();
        }
        
        // 闪光灯未设置时 按机型给出默认值
        if(android.os.Build.MANUFACTURER.equals("motorola") || android.os.Build.MANUFACTURER.equals("Motorola")) {        	
        	// getValue() is null only when nothing is stored yet, so a flash mode the user already
        	// chose is never overwritten. setValue runs before onResume registers the listener, so
        	// onSharedPreferenceChanged does not fire here; onResume sets the summary instead.
        	if(mCamFlashPreference.getValue() == null) {
        		mCamFlashPreference.setValue("5");
        	}
        }
        else if(android.os.Build.MODEL.equals("MT620")) {
        	if(mCamFlashPreference.getValue() == null) {
	        	mCamFlashPreference.setValue("2");
        	}
        }
        else {
	        if(mCamFlashPreference.getValue() == null) {
	        	mCamFlashPreference.setValue("1");
	        }
        }
        
        // 隐藏条码格式
        mScanSetting = (PreferenceCategory) getPreferenceScreen().findPreference("scan_setting");
        // 特定机型才能设置条码格式
        if(DecodeThread.isSpecialModel()) {
        	// 用户可选择
        	mCamFormatPreference.setEnabled(true);
        }
        else {
        	// The isEnabled() checks in onResume and onSharedPreferenceChanged depend on
        	// setEnabled(true) on the other branch; a removed preference keeps whatever enabled
        	// state the XML gave it.
        	mScanSetting.removePreference(mCamFormatPreference);
        }
        // SDK 9 及以上可选择前置后置摄像头
        if(Build.VERSION.SDK_INT >= 9) {
        	// 用户可选择
        	mCamSelectPreference.setEnabled(true);
        }
        else {
        	mScanSetting.removePreference(mCamSelectPreference);
        }
        // 没闪光灯的机型去掉 不让用户调节
        if(WccConstant.checkSpecialModelNoFlash()) {
        	mScanSetting.removePreference(mCamFlashPreference);
        }
        else {
        	// 启用闪光灯选项
        	mCamFlashPreference.setEnabled(true);
        }

        progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在清除缓存...");
		// Back can cancel the dialog but a tap outside cannot. Because the cancel listener is
		// empty, cancelling only hides the dialog and the clearing thread keeps running.
		progressDialog.setCancelable(true);	
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				}				
			});
		
		// 16711686: 开始清除缓存, 16711687: 清除结束, 16711700: 清除成功
		handler = new Handler(){
			 @Override
			    public void handleMessage(Message msg) {
		        try 
		        {
		            // Every exception in message handling is swallowed, so a failed show or toast
		            // leaves no trace.
		            super.handleMessage(msg);
		            switch (msg.what) 
		            {	
		            	case MessageConstant.SHOW_DIALOG:
		            	{
		            		if(progressDialog!=null){
		            			progressDialog.show();
		            		}
		            	} 
		            	break;
		            	case MessageConstant.CLOSE_DIALOG:	       
		            		if(progressDialog!=null){
		            			progressDialog.dismiss();
		            		}
		            	break;
		            	case MessageConstant.ClearCacheSuccess:
		            		Toast.makeText(PreferencesActivity.this, "清除缓存成功!", Toast.LENGTH_SHORT).show();
		            	break;
		            	default:
		            }
		        } 
		        catch (Exception e) 
		        {        	
		        }
			 }			    
			};

	}

	/**
	 * Called only between onResume and onPause, while this listener is registered. For each list
	 * key it copies the label of the selected entry into the summary. The two list preferences
	 * checked with isEnabled() are skipped when that state is false.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		// 设置自动对焦的第二行 提示文字
	    if("PrefAutoFocus".equals(key))
	    {
	        mCamFocusPreference.setSummary(mCamFocusPreference.getEntry().toString());
	    }
	    // 设置摄像头
	    if("PrefCameraSelect".equals(key) && mCamSelectPreference.isEnabled())
	    {
	    	mCamSelectPreference.setSummary(mCamSelectPreference.getEntry().toString());
	    }
	    // 设置闪光灯
	    if("PrefFlash".equals(key))
	    {
	    	mCamFlashPreference.setSummary(mCamFlashPreference.getEntry().toString());
	    }
	    if("PrefCamFormat".equals(key) && mCamFormatPreference.isEnabled())
	    {	
	        mCamFormatPreference.setSummary(mCamFormatPreference.getEntry().toString());
	    }
	    // PrefCameraRotate
	    if("PrefCameraRotate".equals(key))
	    {
	    	String tip = mCamRotatePreference.getEntry().toString();
	    	
	    	// Example: if the selected label is "不旋转" (no rotation), the summary warns not to pick
	    	// any other option; any other label gets a warning not to pick that option. The same
	    	// text is built in onResume, so change both together.
	    	if("不旋转".equals(tip)) {
	    		tip += " - " +"预览图像正常的手机请勿选择其他项";
	    	}
	    	else {
	    		tip += " - " +"预览图像正常的手机请勿选择此项";
	    	}
	    	
	    	mCamRotatePreference.setSummary(tip);
	    }
	    
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		// This branch does not return. After showing the dialog, the key matches none of the
		// checkbox branches below, so the method returns false for the clear-cache entry.
		if(preference.getKey().equals("PrefClearCache")){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("警告");
			builder.setMessage("你确定要清除缓存吗?");
			// 中兴这个渠道不用默认的 颠倒过来写
			final String ZTE_2012 = "f_ZTE_2012";
			final String HISENSE_2012 = "f_hisense_2012";
			if(ZTE_2012.equals(HISENSE_2012)) {
				builder.setNegativeButton("确定", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {						
						Thread clearthread = new Thread(ClearCacheRunnable);
						clearthread.start();
					}	
				});
				builder.setPositiveButton("取消", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {

					}	
				});	
			}
			else {
				// Each confirmation starts a new thread running the same ClearCacheRunnable;
				// nothing stops a second run while one is still going.
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {						
						Thread clearthread = new Thread(ClearCacheRunnable);
						clearthread.start();
					}	
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {

					}	
				});					
			}

			builder.show();
		}
		

		// These summaries must match the ones onResume sets, because onResume shows the summary
		// for the stored value and this branch shows it after a click.
		if(preference.getKey().equals("PrefNoticeItem")){
			if(noticeItem.isChecked()){				
				noticeItem.setSummary("显示公告栏");
			}else{
				noticeItem.setSummary("不显示公告栏");
			}
		}else if(preference.getKey().equals("PrefAdvertItem")){
			if(advertItem.isChecked()){				
				advertItem.setSummary("显示广告栏");
			}else{
				advertItem.setSummary("不显示广告栏");
			}
		}else if(preference.getKey().equals("Wifi_PrefShowImage")){
			if(showImage_wifi.isChecked()){				
				showImage_wifi.setSummary("显示图片列表");
			}else{
				showImage_wifi.setSummary("不显示图片列表");
			}
		}else if(preference.getKey().equals("Gprs_PrefShowImage")){
			if(showImage_gprs.isChecked()){				
				showImage_gprs.setSummary("显示图片列表");
			}else{
				showImage_gprs.setSummary("不显示图片列表");
			}
		}else if(preference.getKey().equals("PrefInfoSound")){
			if(infoSound.isChecked()){				
				infoSound.setSummary("识别成功后响声");
			}else{
				infoSound.setSummary("识别成功后不响声");
			}
		}else if(preference.getKey().equals("PrefVibrate")){
			if(vibrate.isChecked()){				
				vibrate.setSummary("识别成功后振动");
			}else{
				vibrate.setSummary("识别成功后不振动");
			}
		}else if(preference.getKey().equals("PrefGoogle")){
			if(google.isChecked()){				
				google.setSummary("启用谷歌定位, 更精准但需更多流量");
			}else{
				google.setSummary("只启用图吧定位");
			}
		}else if(preference.getKey().equals("PrefAutoVoice")){
			if(voice.isChecked()){				
				voice.setSummary("自动播放语音");
			}else{
				voice.setSummary("关闭摇一摇听语音");
			}
		}else if(preference.getKey().equals("PrefAutoUpdate")){
			if(update.isChecked()){				
				update.setSummary("对话框提醒版本更新");
			}else{
				update.setSummary("文字提醒版本更新");
			}
		}else
			return false;
		return true;
	}
	


	/**
	 * Registers the listener before refreshing, so changes made while the screen is visible reach
	 * onSharedPreferenceChanged. The list summaries are set only when getEntry() is non-null,
	 * which is the case when the stored value matches one of the entries. The camera-select and
	 * format summaries also need the preference to be enabled.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

		// 设置自动对焦的第二行 提示文字
		if(mCamFocusPreference.getEntry() != null) {
			mCamFocusPreference.setSummary(mCamFocusPreference.getEntry().toString());
		}
	    // 设置摄像头
		if(mCamSelectPreference.isEnabled() && mCamSelectPreference.getEntry() != null) {
			mCamSelectPreference.setSummary(mCamSelectPreference.getEntry().toString());
		}
	    // 设置闪光灯
		if(mCamFlashPreference.getEntry() != null) {
			mCamFlashPreference.setSummary(mCamFlashPreference.getEntry().toString());
		}
		if(mCamFormatPreference.isEnabled() && mCamFormatPreference.getEntry() != null) {
			mCamFormatPreference.setSummary(mCamFormatPreference.getEntry().toString());
		}
	    // PrefCameraRotate
		if(mCamRotatePreference.getEntry() != null) {
	    	String tip = mCamRotatePreference.getEntry().toString();
	    	
	    	if("不旋转".equals(tip)) {
	    		tip += " - " +"预览图像正常的手机请勿选择其他项";
	    	}
	    	else {
	    		tip += " - " +"预览图像正常的手机请勿选择此项";
	    	}
	    	
			mCamRotatePreference.setSummary(tip);
		}
		
		// The checkbox summaries here repeat the texts in onPreferenceClick, so the screen shows
		// the right state after a restart or after values change elsewhere.
		if(noticeItem.isChecked()){				
			noticeItem.setSummary("显示公告栏");
		}else{
			noticeItem.setSummary("不显示公告栏");
		}
		
		if(advertItem.isChecked()){				
			advertItem.setSummary("显示广告栏");
		}else{
			advertItem.setSummary("不显示广告栏");
		}
		
		if(showImage_wifi.isChecked()){				
			showImage_wifi.setSummary("显示图片列表");
		}else{
			showImage_wifi.setSummary("不显示图片列表");
		}
		
		if(showImage_gprs.isChecked()){				
			showImage_gprs.setSummary("显示图片列表");
		}else{
			showImage_gprs.setSummary("不显示图片列表");
		}

		if(infoSound.isChecked()){				
			infoSound.setSummary("识别成功后响声");
		}else{
			infoSound.setSummary("识别成功后不响声");
		}
		
		if(vibrate.isChecked()){				
			vibrate.setSummary("识别成功后振动");
		}else{
			vibrate.setSummary("识别成功后不振动");
		}
		
		if(google.isChecked()){				
			google.setSummary("启用谷歌定位, 更精准但需更多流量");
		}else{
			google.setSummary("只启用图吧定位");
		}
		
		if(voice.isChecked()){				
			voice.setSummary("自动播放语音");
		}else{
			voice.setSummary("关闭摇一摇听语音");
		}
		
		if(update.isChecked()){				
			update.setSummary("对话框提醒版本更新");
		}else{
			update.setSummary("文字提醒版本更新");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unregistering pairs with the registration in onResume, so no change callbacks arrive
		// while the screen is not in the foreground.
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}
	
	
	/**
	 * Runs on a background thread started from the clear-cache dialog. It never touches the dialog
	 * directly; it passes handler and a MessageConstant code to HardWare.sendMessage, and the
	 * handler's switch in onCreate acts on those codes.
	 */
	public Runnable ClearCacheRunnable = new Runnable() {
		public void run() {
			try{
				// progressDialog is assigned in onCreate before any click can start this thread,
				// so these null checks only matter if that order changes.
				if(progressDialog!=null){
					HardWare.sendMessage(handler, MessageConstant.SHOW_DIALOG);
				}
				
		    	//删除缓存和清空临时文件
				FileManager.deleteWebCache();
				// The deletions run one after another, so an exception in one skips all later ones
				// and jumps to the catch.
				FileManager.deleteInnerImageFiles(0);
				FileManager.deleteUserProfiles();
				FileManager.deleteOldImageFiles(0);
				FileManager.deleteOldBrandImageFiles(0); // 清除品牌图片文件
				FileManager.deleteOldPosterImageFiles(1); // 清除海报图片文件
				if(progressDialog!=null){
					HardWare.sendMessage(handler, MessageConstant.CLOSE_DIALOG);
				}
				
				// The success toast is sent only when every deletion finished without throwing. On
				// failure the catch closes the dialog and shows no message.
				HardWare.sendMessage(handler, MessageConstant.ClearCacheSuccess);					
												
			}catch(Exception ex){
				if(progressDialog!=null){
					HardWare.sendMessage(handler, MessageConstant.CLOSE_DIALOG);

				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		// A dialog still showing from an unfinished clear is dismissed here, before the activity's
		// window goes away.
		if(progressDialog != null) progressDialog.dismiss();
		super.onDestroy();
	}
}
