/*
 * Shows whether a newer app version exists and drives downloading and installing it. onCreate
 * builds a UI-thread Handler and then either reads an already checked VersionInfo from the
 * application's data provider or starts CheckVersionRunnable on a worker thread. That thread
 * reports back to the Handler with message codes. The static isDownloading flag is shared by every
 * instance in the process and switches the main button between starting a download and reopening
 * the download manager. A package already on disk is reused only when its stored version id, size
 * and MD5 all match; otherwise the user picks a source, the download manager activity takes over,
 * and a Finished message leads to ShowSetupAlert and SetupFile.
 */
package com.dalvaza;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cydalia.datacenter.VersionInfo;
import com.cydalia.datacenter.WccConfigure;
import com.cydalia.download.DownLoadManageActivity;
import com.cydalia.download.DownloadFileProvider;
import com.cydalia.util.FileManager;
import com.cydalia.util.HardWare;
import com.cydalia.util.MessageConstant;
import com.cydalia.util.Validator;

import java.io.File;
import java.util.List;

public class UpdateVersionActivity extends WccActivity{

	public static String TAG = "UpdateVersionActivity";
	
    private Button UpdateNowButton;
    private Button UpdateLaterButton;
    private Button UpdateCloseButton;
    
    private TextView  VersionStatusView;
    private TextView  DescriptionView;
    
    private boolean HasNewVersion = false;
    
    public SharedPreferences sharepre=null;
    
    private ProgressDialog DownLoadprogressDlg;
    private Handler handler;
    
    VersionInfo versioninfo;
    /**
     * Set in onResume and cleared in onPause, so a failed version check toasts only while this
     * screen is in front.
     */
    public boolean IsActivityShow = false;
    /**
     * Static, so a download started from one instance still shows the progress labels when the
     * activity is reopened; set by downloadFromCydaLia and cleared on Failure or by
     * UpdateCancelButtonListener.
     */
    private static boolean isDownloading = false;
    private Intent googlePlayIntent;
    /**
     * When false, downloadFromCydaLia only marks a download as running and opens nothing.
     */
    boolean invokeDownloadManager = true;
	@Override
	public void onCreate(Bundle savedInstanceState) {	        
		super.onCreate(savedInstanceState);
		
        Window window = getWindow();
        if (window != null) 
        {
            // Keeps the display awake while this screen is up.
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        
        setContentView(R.layout.updateversion);
        //获取控件
        UpdateNowButton = (Button)findViewById(R.id.UpdateNow);
        UpdateLaterButton = (Button)findViewById(R.id.UpdateLater);
        UpdateCloseButton = (Button)findViewById(R.id.UpdateClose);
        
        // With a download already running, UpdateNow reopens the download manager instead of
        // starting a new job, so the labels change to match.
        if ( isDownloading ) {
	        UpdateNowButton.setText("查看进度");
	        UpdateLaterButton.setText("关闭");
        }
        
        UpdateNowButton.setOnClickListener(new UpdateNowButtonListener());
        UpdateLaterButton.setOnClickListener(new UpdateLaterButtonListener()); 
        UpdateCloseButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();				
			}
        });
        
        VersionStatusView = (TextView)findViewById(R.id.UpdateVersionStatus);
        DescriptionView = (TextView)findViewById(R.id.Description);
        
        // Created without a Looper argument on the UI thread, so messages posted from
        // CheckVersionRunnable run here and may touch views; it must exist before that thread
        // starts.
        handler = new Handler()
        {
         	public void handleMessage(Message msg)
        	{
         		try
         		{
         			switch(msg.what)
         			{
    				case MessageConstant.DownloadMsg.HasNewVersion: //有新版本，显示版本信息
    					VersionStatusView.setText(getString(R.string.HasNewVersion));
    					DescriptionView.setText(versioninfo.getDescription());	
    					if ( isDownloading ) {
    				        UpdateNowButton.setText("查看进度");
    				        UpdateLaterButton.setText("关闭");
    				    }
    					UpdateNowButton.setVisibility(View.VISIBLE);
    					UpdateLaterButton.setVisibility(View.VISIBLE);
    					VersionStatusView.postInvalidate();
    					UpdateNowButton.postInvalidate();
    					UpdateLaterButton.postInvalidate();
    					DescriptionView.postInvalidate();
    					break;	
    				case MessageConstant.DownloadMsg.CheckVersionSuccessed: //版本检测完成
    					// Only a getIsNewest() value of 2 takes the no-update branch; any other
    					// value posts HasNewVersion instead of filling the views inline.
    					if(versioninfo.getIsNewest()!=2)
    					{
							Message message = Message.obtain(handler, MessageConstant.DownloadMsg.HasNewVersion);
							message.sendToTarget();
    					}else{
    						VersionStatusView.setText(getString(R.string.NoNewVersion));
    						DescriptionView.setText(versioninfo.getDescription());
    						UpdateNowButton.setVisibility(View.INVISIBLE);
    						UpdateLaterButton.setVisibility(View.INVISIBLE);
    						
    					}
    					break;	
    				case MessageConstant.DownloadMsg.CheckVersionFailure: //版本检测失败
    					VersionStatusView.setText(getString(R.string.CheckVersionFailure));
    					VersionStatusView.postInvalidate();
    					if ( IsActivityShow )
    						toastShort(getString(R.string.CheckVersionFailure));
    					break;	
    				case MessageConstant.DownloadMsg.Finished: //更新文件已就绪，提示安装
    					// Any exception from dismiss is ignored so the setup alert is still shown.
    					if ( DownLoadprogressDlg != null ) {
    						try {
    							DownLoadprogressDlg.dismiss();
    						}
    						catch(Exception e) {}
    					}
    					ShowSetupAlert();
    					break;
    				case MessageConstant.DownloadMsg.Failure: //更新文件安装失败
    					if ( DownLoadprogressDlg != null )
    						DownLoadprogressDlg.dismiss();
    					// Clearing the static flag lets the next tap start a fresh download, and
    					// deleting the package keeps it from passing the ready-package check.
    					isDownloading = false;
    					toastShort(getString(R.string.DownLoadFailure));
    					DeleteSetupFile();
    					break;
         			}
         			super.handleMessage(msg);  
         		}
         		catch(Exception e){}

        	}
        };
        
        // A check already made by the data provider is shown at once; otherwise the check runs on
        // a background thread.
        if ( ((WccApplication)getApplication()).getDataProvider().isVersionChecked() ) {
			/* 已检测版本信息时直接显示
			 * 否则显示检测信息进度 */
        	versioninfo = ((WccApplication)getApplication()).getDataProvider().getVersionInfo();
        	DescriptionView.setText(versioninfo.getDescription().replace('\r', ' '));
			if(versioninfo.getIsNewest()!=2)
			{
				//如果已经下载了新版本的更新包，则直接安装
				//如果没有下载新版本更新包，则显示新版本信息
				String updateFileVersion = WccConfigure.getUpdateFileVersionId(this.getApplicationContext());
				String calculateFileVersion = FileManager.getMD5(FileManager.getUpdateDir()+FileManager.getUpdateFile());
				// All four tests must pass to reuse the package: with stored id and server id both
				// 6.2.0, a 3 MB file and matching MD5, the download is skipped and Finished is
				// posted; a file of 10 bytes or less or a null server MD5 falls to the else
				// branch.
				if ( updateFileVersion.equals(versioninfo.getVersionID()) 
						&& FileManager.getFileSize(FileManager.getUpdateDir()+FileManager.getUpdateFile()) > 10
						&& versioninfo.getMD5()!=null
						&& versioninfo.getMD5().equals( calculateFileVersion ) ) {
					VersionStatusView.setText(getString(R.string.HasNewVersion));
					UpdateNowButton.setVisibility(View.INVISIBLE);
					UpdateLaterButton.setVisibility(View.INVISIBLE);
					HardWare.sendMessage(handler, MessageConstant.DownloadMsg.Finished);
				} else {
					VersionStatusView.setText(getString(R.string.HasNewVersion) + ": " + versioninfo.getVersionID());
				}
			} else {
				VersionStatusView.setText(getString(R.string.NoNewVersion));
				UpdateNowButton.setVisibility(View.INVISIBLE);
				UpdateLaterButton.setVisibility(View.INVISIBLE);
				UpdateCloseButton.setVisibility(View.VISIBLE);
				DescriptionView.setText("谢谢！当前程序已经是最新版本！");
			}

		} else {
	        // The buttons stay hidden until the handler receives the check result.
	        Thread t = new Thread(CheckVersionRunnable);
	        t.start();	
	        UpdateNowButton.setVisibility(View.INVISIBLE);
			UpdateLaterButton.setVisibility(View.INVISIBLE);
		}
        
		
	}
	
	@Override
    public void onResume() {
        super.onResume();
        IsActivityShow = true;
    }
    
    @Override
    public void onPause() {
        super.onPause();
        IsActivityShow = false;
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }

    public boolean HasNewVersion()
    {
    	HasNewVersion = false;
    	return HasNewVersion;
    }
    
	/**
	 * The update directory is opened to 755 and the file to 644 before the file's content address
	 * (DownloadFileProvider) goes to the package installer. Any exception posts 16712284, which clears isDownloading and deletes the
	 * package.
	 */
	private void SetupFile()
	{
		try{
			//update sdcard file rights
			String rootPath = FileManager.getUpdateDir();
			String filePath = rootPath + FileManager.getUpdateFile();
			FileManager.changeMod("755",rootPath);
			FileManager.changeMod("644",filePath);   
			File file = new File(filePath);
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setAction(Intent.ACTION_VIEW);
	        intent.setDataAndType(DownloadFileProvider.getUri(file.getPath()), "application/vnd.android.package-archive");
	        startActivity(intent);  
		}	
		catch(Exception e)
		{
			HardWare.sendMessage(handler, MessageConstant.DownloadMsg.Failure);
		}	
	}
	
	/**
	 * Any failure while deleting is ignored.
	 */
	public void DeleteSetupFile()
	{
		try{
			FileManager.deleteFile(FileManager.getUpdateDir() + "/" + FileManager.getUpdateFile());
		}	catch(Exception e){}

	}
	
	/**
	 * Returns true when at least one activity resolves the intent under MATCH_DEFAULT_ONLY.
	 */
	public boolean isIntentAvailable(Intent googlePlayIntent) {
	    final PackageManager packageManager = getPackageManager();
	    List<ResolveInfo> list =
	            packageManager.queryIntentActivities(googlePlayIntent,
	                    PackageManager.MATCH_DEFAULT_ONLY);
	    return list.size() > 0;
	}
	
	/**
	 * The choice dialog appears only when the store component resolves on this device; without it
	 * the download starts directly.
	 */
	private void UpdateWayChoice(){	
		googlePlayIntent = new Intent();
		ComponentName comp = new ComponentName("com.android.vending", "com.google.android.finsky.activities.MainActivity");
		googlePlayIntent.setComponent(comp);
		if ( isIntentAvailable(googlePlayIntent) ) {
			AlertDialog.Builder alertdlg = new AlertDialog.Builder(this);
			alertdlg.setTitle("版本下载方式选择");  
			CharSequence[] items = {"从我查查官网下载安装", "从Google Play下载安装"};
			alertdlg.setItems(items, new UpdateWayChoiceListener());
			alertdlg.show();
		} else {
			downloadFromCydaLia();
		}
		
	}
	
	/**
	 * The same intent is first sent to the download manager's static handler as an add-task
	 * message and then used to start that activity, after which this screen finishes.
	 */
	private void startDownloadManager(){
		Intent intent = new Intent(UpdateVersionActivity.this, DownLoadManageActivity.class);	    
	    // For version id "6.2.0" the job name is "com.cydalia_V6.2.0".
	    intent.putExtra("jobname", "com.cydalia" + "_V" + versioninfo.getVersionID());
	    intent.putExtra("joburl", versioninfo.getDownloadUrl());
	    intent.putExtra("md5", versioninfo.getMD5());
	    intent.putExtra("rootdir", FileManager.getUpdateDir());
	    intent.putExtra("filename", FileManager.getUpdateFile());	    
	    intent.putExtra("immediate", true);	   
	    intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);	    
	    //通知下载管理添加下载任务
	    HardWare.sendMessage(DownLoadManageActivity.getHandler(), MessageConstant.IntentData, intent);	    
	    startActivity(intent);
	    finish();
	}
	
	/**
	 * The flag is set before the manager opens so a reopened instance shows the progress labels.
	 */
	private void downloadFromCydaLia(){
		isDownloading = true;

		if ( invokeDownloadManager ) {
			startDownloadManager();
		}
	}
	
	/* 显示创建更新文件成功的交互对话框 */
	void ShowSetupAlert()
	{
		// Every path out of this alert finishes the activity; only Install calls SetupFile first.
		AlertDialog.Builder alertdlg = new AlertDialog.Builder(this);
		alertdlg.setTitle("新版本安装");  
		alertdlg.setMessage("新版本已下载成功，准备安装...");
		
		if ( "f_ZTE_2012".equals("f_hisense_2012")) {
			alertdlg.setPositiveButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});	
			alertdlg.setNegativeButton("安装", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					SetupFile();
					finish();
				}
			});
		} else {
			alertdlg.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});	
			alertdlg.setPositiveButton("安装", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					SetupFile();
					finish();
				}
			});
		}

		// Back or an outside tap also finishes, so the activity never stays behind a dismissed
		// alert.
		alertdlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		alertdlg.show();
	}
	
    /* 版本检测线程处理 */
    private final Runnable CheckVersionRunnable = new Runnable()  
    {    	
  	  public void run()
	  {
  		try
  		{
  			// versioninfo is written before the message is sent, so the handler reads this result;
  			// a null result and any exception both report CheckVersionFailure.
  			versioninfo = ((WccApplication)getApplication()).getDataProvider().getVersionInfo();
  			if ( versioninfo != null )
  				HardWare.sendMessage(handler, MessageConstant.DownloadMsg.CheckVersionSuccessed);
  			else 
  				HardWare.sendMessage(handler, MessageConstant.DownloadMsg.CheckVersionFailure);
  		}
  		catch(Exception e){
  			HardWare.sendMessage(handler, MessageConstant.DownloadMsg.CheckVersionFailure);
  		}
	  }       
}; 
	
	public void toastShort(String str)
	{
		Toast.makeText(this , str , Toast.LENGTH_SHORT).show();
	}
	
	class UpdateNowButtonListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {			
		    if ( !isDownloading ) {
		    	String updateFileVersion = WccConfigure.getUpdateFileVersionId(UpdateVersionActivity.this.getApplicationContext()); 
		    	String calculateFileVersion = FileManager.getMD5(FileManager.getUpdateDir()+FileManager.getUpdateFile());
		    	// Same ready-package test as in onCreate, with Validator.isEffective in place of
		    	// the null check on the server MD5.
		    	if(  updateFileVersion.equals(versioninfo.getVersionID()) 
						&& FileManager.getFileSize(FileManager.getUpdateDir()+FileManager.getUpdateFile()) > 10
						&& Validator.isEffective(versioninfo.getMD5()) 
						&& versioninfo.getMD5().equals(calculateFileVersion) ) {
					HardWare.sendMessage(handler, MessageConstant.DownloadMsg.Finished);
				} else {
					// The stored version id is overwritten before a new download, so the old
					// record no longer vouches for the package on disk.
					WccConfigure.setUpdateFileVersionId(UpdateVersionActivity.this.getApplicationContext(), "6.1.0");
					UpdateWayChoice();
				}	    		
	        } else {
	        	// While a download runs, the tap only reopens the download manager.
	        	startDownloadManager();
	        }		
		}	
	}
	
	class UpdateLaterButtonListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Turns off automatic updates before closing.
			WccConfigure.setAutoUpdate(UpdateVersionActivity.this.getApplicationContext(), false);			
			finish();	
		}	
	}
	
	/**
	 * Dismisses the progress dialog, clears the download flag and deletes the package file.
	 */
	class UpdateCancelButtonListener implements DialogInterface.OnClickListener{
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if ( DownLoadprogressDlg != null )
				DownLoadprogressDlg.dismiss();
			
			DownLoadprogressDlg = null;
			isDownloading = false;
			DeleteSetupFile();
		}
	}

	class UpdateWayChoiceListener implements android.content.DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Indices follow the item order built in UpdateWayChoice: 0 downloads directly, 1
			// opens the store page.
			switch(which) {
			case 0 :
				downloadFromCydaLia();
				break;
			case 1 :
				UpdateVersionActivity.this.googlePlayIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.cydalia"));
				UpdateVersionActivity.this.googlePlayIntent.setAction(Intent.ACTION_VIEW);
				startActivity(UpdateVersionActivity.this.googlePlayIntent);
				break;
			default:
				break;
			}
		}	
	}

}
