/*
 * Shows one download job from a bound download service as a dialog-style screen with progress,
 * status, speed and a network hint, and opens the package installer when the job completes.
 * onCreate starts and binds the service, and onServiceConnected registers a callback and picks or
 * adds the job from the launching intent's extras. Service callbacks post messages to a
 * main-thread handler, which refreshes the views or, on completion, removes the job, launches
 * installation and closes the screen. The stop, pause/continue and back actions all funnel into
 * unRegister followed by finish, so the callback and service binding are released on every exit
 * path.
 */
package com.dalvaza.more;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvaza.R;
import com.dalvaza.WccActivity;
import com.cydalia.datacenter.WccReportManager;
import com.cydalia.download.DownloadCallBack;
import com.cydalia.download.DownloadFileProvider;
import com.cydalia.download.DownloadJobInfo;
import com.cydalia.download.IDownload;
import com.cydalia.util.DataConverter;
import com.cydalia.util.FileManager;
import com.cydalia.util.HardWare;
import com.cydalia.util.Validator;

import java.io.File;
import java.util.List;

public class SoftDownloadDialogActivity extends WccActivity{

	public static String TAG = "SoftDownloadDialog";

	/**
	 * Message codes for the handler; the callback only posts these, and the handler decides what
	 * each does.
	 */
	private static final int MSG_DOWNLOAD_FINISH = 16712281;
	private static final int MSG_DOWNLOAD_UPDATE = 16712282;

	private Handler handler;
	/**
	 * Set once the binding connects and cleared on disconnect, so click handlers must null-check
	 * it before calling into the service.
	 */
	private IDownload service;

	private Button stop, pauseAndContinue;
	private RelativeLayout TotalLayout;
	private ProgressBar downLoadprogress;
	private TextView downloadName;
	private TextView downloadStatus;
	private TextView downloadSize;
	private TextView downloadPercent;
	private TextView downloadSpeed;
	private TextView downloadNote;

	/**
	 * The job this screen shows, shared by the handler, the buttons and the quit dialog; it stays
	 * null until InitJobs finds or adds one.
	 */
	private DownloadJobInfo job;
	/**
	 * Last job list read from the service; showQuitAlert treats null here as "service not set up
	 * yet" and simply closes.
	 */
	List<DownloadJobInfo> joblist;
	public SharedPreferences sharepre = null;

	boolean invokeDownloadManager = false;
	boolean startBrowserActivity = false;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		if (window != null) {
			window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		setContentView(R.layout.soft_download_dialog); 
		initialize();
		findViews();
		setListeners();
		
		downloadStatus = (TextView) findViewById(R.id.DownloadStatus);
		// Created on the main thread in onCreate, so messages posted from service callbacks are
		// handled there and may touch views.
		handler = new Handler()
		{
			public void handleMessage(Message msg) {
				try {
					switch (msg.what) {
					case MSG_DOWNLOAD_FINISH:
						try {
							service.removeJob(job.getOriUrl());
						} catch (RemoteException e) {
							e.printStackTrace();
						}
						// Installation starts before unbinding and closing, so the installer is
						// launched while this activity is still alive.
						SetupFile(job.getFileRootDir(), job.getFilePath());
						unRegister();
						finish();
						break;
					case MSG_DOWNLOAD_UPDATE:
						boolean show = true ;
						// status 0: job not started yet
						if(job.getStatus() != 0){
							// Progress is scaled in bytes: max is the total size and progress the
							// bytes done, both cast to int.
							downLoadprogress.setMax((int) job.getTotalSize());
							downLoadprogress.setProgress((int) job.getCurSize());	
							downloadStatus.setText(job.getStatusCN());
							downloadPercent.setText(job.getDownloadPercent());
							downloadSize.setText(job.getDownloadProcess());
							downloadSpeed.setText(job.getSpeed());
							// A stopped job hides the speed line; otherwise it is shown again, so
							// it reappears when the job resumes.
							if(job.isDownloadStopped()){
								show = false ;
								downloadSpeed.setVisibility(View.GONE);
							}
							
							if(show){
								downloadSpeed.setVisibility(View.VISIBLE);
							}
							
							// Only statuses 1 and 11 change the button label here; for other
							// statuses it keeps whatever the click handlers last set.
							if(job.getStatus() == 1){
								pauseAndContinue.setText(R.string.continue1);
							}else if(job.getStatus() == 11){
								pauseAndContinue.setText("重连");
							}
						}
						
						break;
					// Posted by SetupFile when preparing or launching the installer throws.
					case 13:
						Toast.makeText(getApplicationContext(), "安装失败!", Toast.LENGTH_SHORT).show();
						break;
					}

					super.handleMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					// A failure while handling completion still closes the screen after a toast,
					// so the user is not left on a dead progress view.
					if (msg.what == MSG_DOWNLOAD_FINISH) {
						Toast.makeText(getApplicationContext(), "安装失败!", Toast.LENGTH_SHORT).show();
						unRegister();
						finish();
					}
				}
			}
		};

		// startService before bindService keeps the service running after this activity unbinds,
		// which backgrounded downloads depend on.
		Intent mintent = new Intent();
		mintent.setAction("com.cydalia.service.action.DownLoadSERVICE");
		mintent.setPackage(getPackageName());
		startService(mintent);
		bindService(mintent, svcConn, BIND_AUTO_CREATE);
		
		updateNetStatus() ;
	}

	private void initialize() {
		
		
	}

	private void findViews() {
		TotalLayout = (RelativeLayout) findViewById(R.id.layout_soft_download_dialog);
		TotalLayout.setVisibility(View.VISIBLE);
		
		stop = (Button) findViewById(R.id.Stop);
		pauseAndContinue = (Button) findViewById(R.id.PauseAndContinue);
		downLoadprogress = (ProgressBar) findViewById(R.id.DownloadProbar);
		downloadName = (TextView) findViewById(R.id.Framename);
		downloadStatus = (TextView) findViewById(R.id.DownloadStatus);
		downloadPercent = (TextView) findViewById(R.id.DownloadPercent);
		downloadSize = (TextView) findViewById(R.id.DownloadSize);
		downloadSpeed = (TextView) findViewById(R.id.DownloadSpeed);
		downloadNote = (TextView) findViewById(R.id.note) ;
	}

	/**
	 * The stop button has three outcomes. With no job or service it just closes. With nothing
	 * downloaded yet, or no range support, it cancels and closes. Otherwise it pauses the job and
	 * asks whether to keep the partial data.
	 */
	private void setListeners() {

		stop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (job == null || service == null) {
					unRegister();
					finish();
					return ;
				}

				long fileSize = job.getCurSize() ;
				// Without range support a partial file cannot be resumed, and with zero bytes
				// there is nothing to keep, so both cases cancel without asking. Example: 0 bytes
				// done on a range-capable link still cancels directly.
				if (!job.isContentRangeAble() || fileSize == 0) {
					try {
						service.cancelJob(job.getOriUrl());
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					unRegister();
					finish();
					return;
				}

				if(job.isStopAble()){
					try {
						service.operateJob(job.getOriUrl(), false);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				
				AlertDialog.Builder alertdlg = new AlertDialog.Builder(SoftDownloadDialogActivity.this);
				alertdlg.setTitle("是否删除？");
				alertdlg.setMessage("检测到已下载文件残余大小"
						+ DataConverter.RenameByteSize(fileSize)
						+ "，是否删除？不删除下次可接着下载哦！");
				// "No" calls removeJob and "yes" calls cancelJob. The dialog text offers "yes" as
				// deleting the partial file and "no" as keeping it to resume later.
				alertdlg.setNegativeButton(R.string.no,
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int which) {
								try {
									service.removeJob(job.getOriUrl());
								} catch (RemoteException e) {
									e.printStackTrace();
								}
								unRegister();
								finish();
							}
						});
				alertdlg.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								try {
									service.cancelJob(job.getOriUrl());
								} catch (RemoteException e) {
									e.printStackTrace();
								}

								unRegister();
								finish();
							}
						});
				alertdlg.show();
			}
		});

		pauseAndContinue.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				// Toggles by job state: a startable job is started and the label becomes pause; a
				// stoppable one is paused only when it can resume later, otherwise the user is
				// asked before cancelling.
				if (job != null) {
					String url = job.getOriUrl() ;
					if(job.isStartAble()){
						if (service != null) {
							try {
								service.operateJob(url, true);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}
						pauseAndContinue.setText(R.string.pause);
					}else if(job.isStopAble()){
						if( job.isContentRangeAble() ){
							if (service != null) {
								try {
									service.operateJob(url, false);
								} catch (RemoteException e) {
									e.printStackTrace();
								}
							}
							pauseAndContinue.setText(R.string.continue1);
						}else{
							showStopAlert(url);
						}
					}
				}
				
			}
		});

	}
	
	/**
	 * Maps the network type from HardWare to a hint line. Types 3, 0 or 1, and 2 each set their
	 * own text; any other value leaves the note unchanged. Only type 3 also recolours the text.
	 */
	void updateNetStatus(){
		int netStatus = HardWare.getInstance(this).getCurNetworkType(this);
		if(netStatus == 3){
			downloadNote.setText("正在使用WLAN网络!");
			downloadNote.setTextColor(0xFFADFF2F);
		}else if(netStatus == 0 || netStatus == 1){
			downloadNote.setText("强烈建议您使用WLAN网络进行下载!");
		}else if(netStatus == 2){
			downloadNote.setText("当前未检测到网络!");
		}
	}
	
	/**
	 * Used when a running job cannot be resumed. The negative button does nothing, so the download
	 * keeps going; the positive one cancels the job and closes.
	 */
	void showStopAlert(final String url){
		AlertDialog.Builder alertdlg = new AlertDialog.Builder(SoftDownloadDialogActivity.this);
		alertdlg.setTitle("该链接不支持断点续传，停止后须重新下载！");
		alertdlg.setNegativeButton("继续下载",
				new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog,
							int which) {
					}
				});
		alertdlg.setPositiveButton("确认停止",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						if (service != null) {
							try {
								service.cancelJob(url);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}
							
						unRegister();
						finish();
					}
				});
		alertdlg.show();
	}
	
	public void onResume() {
		super.onResume();

		NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		// Clears notification id 0, the same id showNotification posts, so returning to this
		// screen removes the background-download notice.
		nm.cancel(0);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// May run after unRegister was already called on a close path; unRegister's catch absorbs
		// the exception a second unbindService raises.
		unRegister();
		super.onDestroy();

	}

	private ServiceConnection svcConn = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName className) {
			service = null;
		}

		// Job setup waits until here because InitJobs(Intent) needs a connected service; the
		// callback is registered first so no update posted after the job starts is missed.
		public void onServiceConnected(ComponentName className, IBinder binder) {
			service = IDownload.Stub.asInterface(binder);
			try {
				service.registerCallBack(new SoftDownloadCallBack());
				service.InitJobs();
				Intent intent = getIntent();
				InitJobs(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Bridges service events to the handler. Only completion is filtered by URL; every update or
	 * size change refreshes the view for the current job.
	 */
	class SoftDownloadCallBack implements DownloadCallBack {
		public IBinder asBinder() {
			return null;
		}

		public void DownLoadFinish(String url) throws RemoteException {
			// Reads the field once so the null check and the URL comparison see the same job.
			DownloadJobInfo current = job;
			if (current == null || !current.getOriUrl().equals(url)) {
				return;
			}
			HardWare.sendMessage(handler,
					MSG_DOWNLOAD_FINISH);

		}

		public void DownLoadUpdate(String url) {
			HardWare.sendMessage(handler,
					MSG_DOWNLOAD_UPDATE);
		}

		public void FileSizeUpdate(String url) {
			HardWare.sendMessage(handler,
					MSG_DOWNLOAD_UPDATE);
		}

	};

	/**
	 * Example: if the service's last job is stoppable and the intent names a different jobname, a
	 * toast reports the running job and the intent's job is not added; with no jobname extra no
	 * toast is shown.
	 */
	void InitJobs(Intent intent)
	{ // if another job is still running, only show it; otherwise add the job from the intent
		if (intent == null || service == null) {
			return ;
		}
		try {
			joblist = service.getJobs();
			if (joblist.size() > 0) {
				job = service.getJobs().get(
						joblist.size() - 1);
				if (job.isStopAble() ) {
					if( !job.getJobName().equals(intent.getStringExtra("jobname"))
							&& intent.getStringExtra("jobname") != null ){
						Toast.makeText(getApplicationContext(), job.getJobName()+"还在下载中!", Toast.LENGTH_SHORT).show();
					}
					downloadName.setText(job.getJobName());
					return;
				}
			}
			String jobname = intent.getStringExtra("jobname");
			String joburl = intent.getStringExtra("joburl");
			String rootdir = intent.getStringExtra("rootdir");
			String filename = intent.getStringExtra("filename");
			String softwareId = intent.getStringExtra("sfid") ;
			downloadName.setText(jobname);

			String md5 = intent.getStringExtra("md5");
			boolean startNow = intent.getBooleanExtra("immediate", false);

			// Without a jobname nothing is added, but operateJob still runs on the intent's URL.
			if (jobname != null)
				service.addJob(jobname, joburl, rootdir, filename, md5);
			service.operateJob(joburl, startNow);
			joblist = service.getJobs();
			if (joblist != null) {
				// Picks the job whose file name matches the intent; with several matches the last
				// one wins, and with none job keeps its earlier value.
				for (int i = 0; i < joblist.size(); i++) {
					if (joblist.get(i).getFileName().equals(filename)) {
						job = joblist.get(i);
					}
				}
			}
			
			if(softwareId != null){
				WccReportManager.getInstance(SoftDownloadDialogActivity.this).addReport(SoftDownloadDialogActivity.this, "Click.Download", "Software", softwareId+"");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Returns true when at least one activity matches the intent with the default category.
	 */
	public boolean isIntentAvailable(Intent intent )
    {
        PackageManager packageManager = getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0 ;
    }
	/**
	 * Sets permissions (755 on the directory, 644 on the file) only for values Validator accepts,
	 * then opens the file through DownloadFileProvider with read permission granted so the
	 * installer can read it.
	 */
	private void SetupFile(String rootdir ,String filepath){
		try
		{
			if(Validator.isEffective(rootdir))
				FileManager.changeMod("755",rootdir);
			if(Validator.isEffective(filepath))
				FileManager.changeMod("644",filepath);
			
			File f = new File(filepath);
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setAction(android.content.Intent.ACTION_VIEW);
			intent.setDataAndType(DownloadFileProvider.getUri(f.getPath()),"application/vnd.android.package-archive");
			startActivity(intent);
			
		}catch(Exception e)
		{
			// The handler turns this code into a failure toast; the screen is not closed here.
			HardWare.sendMessage(handler, 13);
		}
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back never closes directly; it always goes through showQuitAlert so a running job is
		// handled first.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showQuitAlert() ;
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	void showQuitAlert(){
		if(joblist == null || job == null){
			unRegister();
			finish();	
			return ;
		}
		
		// Any status other than 3 is handled exactly like the stop button; only status 3 offers
		// the choice between background download and stopping.
		if(job.getStatus() != 3){
			stop.performClick();
		}else{
			AlertDialog.Builder alertdlg = new AlertDialog.Builder(SoftDownloadDialogActivity.this);
			alertdlg.setTitle("停止下载吗？");
			if( "f_vendor_a_2012".equals("f_vendor_b_2012")){
				alertdlg.setPositiveButton("后台下载", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
								showNotification() ;
								unRegister();
								finish();
						}
					});
				alertdlg.setNegativeButton("立即停止",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int whichButton) {
									stop.performClick();
								}
							});
			}else{
				// Background download starts the job if it is startable, posts the ongoing
				// notification and closes, leaving the started service to continue.
				alertdlg.setNegativeButton("后台下载", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						String url = job.getOriUrl() ;
						if(job.isStartAble()){
							if (service != null) {
								try {
									service.operateJob(url, true);
								} catch (RemoteException e) {
									e.printStackTrace();
								}
							}
							pauseAndContinue.setText(R.string.pause);
						}
						showNotification() ;
						unRegister();
						finish();
					}
				});
				
				alertdlg.setPositiveButton("立即停止",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int whichButton) {
									stop.performClick();
								}
							});
			}
			alertdlg.show();
		}
	}
	
	/**
	 * Releases the callback and the binding before the activity goes away; every close path calls
	 * it before finish.
	 */
	void unRegister(){
		try {
			if (service != null)
				service.unregisterCallBack(null);
			if (svcConn != null)
				unbindService(svcConn);
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * Posts an ongoing, non-clearable notification with id 0 whose tap reopens this activity; any
	 * failure is silently ignored, so closing still proceeds.
	 */
	private void showNotification(){
		try{
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE) ;
			Notification notification = new Notification(R.drawable.icon, "下载管理", System.currentTimeMillis());
	      	notification.flags |= Notification.FLAG_ONGOING_EVENT;
			notification.flags |= Notification.FLAG_NO_CLEAR;
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			notification.defaults=Notification.DEFAULT_LIGHTS;
			notification.ledARGB = Color.BLUE;
			notification.ledOnMS =5000; 
	      	
			CharSequence contentTitle = "示例应用下载管理"; 
			CharSequence contentText = "正在下载..."; 
			Intent notificationIntent = new Intent(this,SoftDownloadDialogActivity.class); 
			PendingIntent contentItent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
			notification.setLatestEventInfo(this, contentTitle, contentText, contentItent);
			notificationManager.notify(0, notification);
		}catch (Exception e) {
			
		}		
	}	
	
	 public void toastShort(String str) {
		 Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}

}
