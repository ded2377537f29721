/*
 * Runs the download manager screen: it starts and binds a download service through an AIDL
 * interface, passes it the job from the launching intent, and shows the service's job list.
 * Service callbacks and dialog actions post messages to a static handler, which rebinds the shared
 * `joblist` to the adapter and redraws it. The service reference is null until `svcConn` connects,
 * so every service call checks for it first. Leaving the screen goes through `showQuitAlert`,
 * which either stops all jobs or keeps them running behind an ongoing notification, then unbinds.
 */
package com.cydalia.download;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvaza.R;
import com.dalvaza.WccActivity;
import com.dalvaza.WccApplication;
import com.cydalia.datacenter.WccConfigure;
import com.cydalia.util.FileManager;
import com.cydalia.util.HardWare;
import com.cydalia.util.MessageConstant;
import com.cydalia.util.Validator;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownLoadManageActivity extends WccActivity {
	public static String TAG = "DownLoadManage";
	/**
	 * Declared but never assigned here; the callback actually registered is a new
	 * `WccDownloadCallBack`.
	 */
	DownloadCallBack downloadlistener;	
	
	private IDownload service = null;
	/**
	 * The latest list returned by the service, shared by the handler, the quit check and the
	 * adapter; it stays null until a service call fills it.
	 */
	List<DownloadJobInfo> joblist;
	Map<String,DownloadJobInfo> jobs;
	DownloadJobAdapter adapter;
	private ListView joblistview;
	/**
	 * Static so that `getHandler` can hand it out; `onDestroy` sets it back to null.
	 */
	private static Handler handler;
	Button quit;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		if (null != window ) {
			window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		setContentView(R.layout.downloadmanage);
		jobs = new HashMap<String, DownloadJobInfo>();
		
		joblistview = (ListView) findViewById(R.id.downloadjob_list);
		quit = (Button) findViewById(R.id.btn_downloadjob_back);
		quit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showQuitAlert();
			}
		});
		adapter = new DownloadJobAdapter();
		
		joblistview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				showJobOperationChoise(adapter.data.get(position));
			}
			} );
		// Only this handler touches the adapter after a service event, so redraws run on the
		// thread that created it in `onCreate`.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				try{
					switch(msg.what){
					// 刷新任务列表
					case MessageConstant.DownloadMsg.Finished:
					case MessageConstant.DownloadMsg.Progressing:
						// Progress and finish messages carry no data; they just point the adapter
						// at whatever `joblist` currently holds.
						adapter.data = joblist;
						adapter.notifyDataSetChanged();						
						break;
						
					// 初始化下载任务
					case MessageConstant.IntentData:
						Intent intent = (Intent) msg.obj;
						InitJobs(intent);

						break;	
					case MessageConstant.DownloadMsg.Failure:
						Toast.makeText(getApplicationContext(), "安装失败!", Toast.LENGTH_SHORT).show();
						break;
				
					default:
						break;
				
				}		
				// Any exception raised while handling a message is swallowed, so one bad message
				// cannot end the activity.
				super.handleMessage(msg);
				}catch(Exception e){
				}
			}
		};
		
		// `joblist` is still null at this point, so the list shows zero rows until the service
		// connects and `InitJobs` fills it.
		adapter.data = joblist;
		joblistview.setAdapter(adapter);
		
		Intent mintent = new Intent();
		mintent.setAction("com.cydalia.service.action.DownLoadSERVICE");
		mintent.setPackage(getPackageName());
		
		// Starting the service as well as binding it keeps it alive after `unbindService`, so
		// downloads can go on once this screen is closed.
		startService(mintent);
		bindService(mintent,svcConn,Context.BIND_AUTO_CREATE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears notification ids 0 and 1 whenever the screen returns; id 0 is the one
		// `showNotification` posts.
		notificationManager.cancel(0);
		notificationManager.cancel(1);

	}

	public static Handler getHandler(){
		return handler;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		
		// Unbinds before teardown; if `showQuitAlert` already unbound, the second unbind throws
		// and `unRegister` catches it.
		unRegister();
		super.onDestroy();
		handler = null;
	}
	
	
	
	/**
	 * Reads the job fields from the intent extras, adds the job only when `jobname` is present,
	 * then always calls `operateJob` with the URL and the `immediate` flag (default false). It
	 * finishes by reloading the list from the service. It returns early while `service` is null,
	 * which is why `onServiceConnected` calls it again.
	 */
	void InitJobs(Intent intent){
		if (null == intent || null == service)
			return;
		
		try {
			String jobname = intent.getStringExtra("jobname");
			String joburl = intent.getStringExtra("joburl");
			String rootdir = intent.getStringExtra("rootdir");
			String filename = intent.getStringExtra("filename");
			String md5 = intent.getStringExtra("md5");
			boolean startNow = intent.getBooleanExtra("immediate",false);
			if (null != jobname){
				service.addJob(jobname, joburl, rootdir, filename, md5);
			}
			
			service.operateJob(joburl, startNow);
			joblist = service.getJobs();
			if (null == joblist) {
			}

		  	this.adapter.data = this.joblist;  
		   	this.adapter.notifyDataSetChanged();
		}catch(Exception e){
			
		}
		
		
	}
	
	public void toastShort(String str) {
		Toast toast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
		toast.show();
	}
	
	/**
	 * Back is always consumed and routed to the same quit check as the on-screen button.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bret = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			showQuitAlert();
			bret = true;
			break;
		default:
			bret = super.onKeyDown(keyCode, event);
			break;
		}
		return bret;
	}
	

	
	/**
	 * With no list it simply unbinds and closes. Null entries in the list are skipped, so a list
	 * of only null or stopped jobs counts as all stopped. In that case it stops all jobs and exits
	 * without asking; any exception, including one from a null service, is printed and the
	 * activity still finishes.
	 */
	void showQuitAlert(){		
		
		if ( null != joblist){
		    int size = joblist.size();			
			
		    Boolean allstop = true;
		    for (int i = 0; i < size; i++ ){
		    	DownloadJobInfo info = joblist.get(i);
			    if ( null != info && !info.isDownloadStopped()){
				   allstop = false;
			    }
		    }
			
			if (!allstop){
			    AlertDialog.Builder alertdlg = new AlertDialog.Builder(this);
			    alertdlg.setTitle("停止所有下载吗？");	  			    
			  // Two different literals never compare equal, so the else branch always builds the
			  // dialog: negative button keeps downloading in the background, positive button stops
			  // everything.
			  if ("f_hisense_2012".equals("f_ZTE_2012"))  
			  {
			    alertdlg.setPositiveButton("后台下载",new DialogInterface.OnClickListener() {			
			      @Override
			    public void onClick(DialogInterface dialog, int which) {
				      showNotification();
				      unRegister();
				      finish();
			      }});					
			    alertdlg.setNegativeButton("立即停止", new  DialogInterface.OnClickListener() {
				
				    @Override
				       public void onClick(DialogInterface dialog, int whichButton) {
					      if ( null != service ){
					         try{
						         service.stopAllJobs();
					         }catch(Exception e){
						         e.printStackTrace();
					         }
				          }
					      unRegister();
					      finish();
				        }
			           });	
			    } else {
                 alertdlg.setNegativeButton("后台下载", new DialogInterface.OnClickListener() {			

				     @Override
				    public void onClick(DialogInterface dialog, int which) {
       				 // Posts the ongoing notification before unbinding, so the user can get back
       				 // to this screen while the service keeps downloading.
       				 showNotification();
       				 unRegister();
       				 finish();
				    }});					
                 alertdlg.setPositiveButton("立即停止", new  DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(DialogInterface dialog, int whichButton) {
    				    if ( null != service ){
    				              try{
    					              service.stopAllJobs();
    				             }catch(Exception e){
    					              e.printStackTrace();
    				          }
    			           } 
    				   unRegister();
    				   finish();
    			      }
			         }); 
                }
			  
				alertdlg.show();
			}else {
				try {
					service.stopAllJobs();
				} catch (Exception e) {			
					e.printStackTrace();
				}
				unRegister();
				finish();
			}	    
		}else{
			unRegister();
			finish();
		}
		
	}
	
	/**
	 * Passes null to `unregisterCallBack` rather than the registered callback object. `svcConn` is
	 * set when the field is initialised, so `unbindService` is always attempted; a repeated unbind
	 * throws, and the catch absorbs it.
	 */
	void unRegister() {
		try {
			if (service != null) {
				service.unregisterCallBack(null);
			}
			if (svcConn != null) {
				unbindService(svcConn);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Picks the first menu label by checking states in a fixed order: startable, stoppable,
	 * installable, waiting, openable; a job matching none keeps the default label. Item positions
	 * 0, 1 and 2 are the `which` values handled in `JobOperationChoiceListener`.
	 */
	void showJobOperationChoise(DownloadJobInfo job){
		String oper1;
		if ( null != job ){
			oper1 = "已完成";
			if (job.isStartAble()){
				oper1 = "开始下载";
			}else if (job.isStopAble()){
				oper1 = "停止下载";
			}else if (job.isSetupAble()){				
				oper1 = "安装";
			}else if (job.isNeedWaitOperate()){
				oper1 = "请稍等";			
			}else if(job.isOpenAble()){
				oper1 = "浏览/播放";
			}
			
			AlertDialog.Builder alertdlg = new AlertDialog.Builder(this);
            CharSequence[] items = { oper1, "删除文件", "取消" };			
		    alertdlg.setItems(items,new JobOperationChoiceListener(job));
		    alertdlg.show();
			
		}
	}

	/**
	 * Holds the job captured when the menu opened, so the action uses that snapshot even if the
	 * list refreshes in the meantime.
	 */
	class JobOperationChoiceListener implements DialogInterface.OnClickListener{	
		
		DownloadJobInfo mjob;
		JobOperationChoiceListener(DownloadJobInfo job){
			mjob = job;
		}
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case 0:
				if (null != mjob){
				    String url = mjob.getOriUrl();
				    // Re-tests the state in the same order as the label choice; every state not
				    // caught by the first three checks, including the waiting one, falls to the
				    // open attempt.
				    if (mjob.isStartAble()){
						if ( null != service ){
						    try {
							  service.operateJob(url,true);
						    } catch (RemoteException e) {
							 e.printStackTrace();
						   }
				     }
					}else if (mjob.isStopAble()){
						// Only jobs whose server supports resuming are stopped at once; the others
						// first get a warning that stopping means downloading again from the
						// start.
						if (mjob.isContentRangeAble()){
					        if ( null != service ){
				              try {
					            service.operateJob(url,false);
					          } catch (RemoteException e) {						
							     e.printStackTrace();
						      }
				           }
						}else{
							showStopAlert(url);
						}
					}else if (mjob.isSetupAble()){
						SetupFile(mjob.getFileRootDir(),mjob.getFilePath());
					}else{
						try{
					      startActivity(mjob.makeNotificationIntent());
						}catch(Exception e){
							Toast.makeText(getApplicationContext(), "无法打开该文件", Toast.LENGTH_SHORT).show();
						}
					}
				}
				break;
			case 1:
			    if (null != mjob && null != service){
			    	try {
			    		if (mjob.isSetupAble()) {
			    			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			    			// Casting the long update time to int gives the notification id this
			    			// code expects the installable job to use.
			    			notificationManager.cancel((int) mjob.getLastUpdateTime());
			    		}

			    		// `cancelJob` returns the updated list, which replaces the shared list
			    		// before the redraw message is sent.
			    		joblist = service.cancelJob(mjob.getOriUrl());
			    		adapter.data = joblist;
			    		try {
			    			// Removing a job whose name starts with the version prefix also writes
			    			// a fixed version id back to the configuration.
			    			if (mjob.getJobName().startsWith("com.cydalia_V")) {
			    				WccConfigure.setUpdateFileVersionId(getApplicationContext(), "6.1.0");
			    			}
			    		} catch (Exception e) {
			    			e.printStackTrace();
			    		}
			    		// Sending a progress message is enough to redraw, because the handler
			    		// rebinds `joblist`, which was just replaced.
			    		HardWare.sendMessage(handler, MessageConstant.DownloadMsg.Progressing);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
			    }
				break;
			case 2:
				break;
			}
		}
	
	}
	
	void showStopAlert(final String url){
		AlertDialog.Builder alertdlg = new AlertDialog.Builder(this);
		alertdlg.setTitle("该链接不支持断点续传，停止后须重新下载！");		
		// The negative button has an empty handler, so it only closes the dialog and the download
		// keeps running.
		alertdlg.setNegativeButton("继续下载", new DialogInterface.OnClickListener() {						
			@Override
			public void onClick(DialogInterface dialog, int which) {
				}});	
		alertdlg.setPositiveButton("确认停止", new  DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				if ( null != service ){
			        try {
					    service.operateJob(url,false);						
			        } catch (RemoteException e) {						
						e.printStackTrace();
			        }
		        }  
			}
		}); 
		alertdlg.show();
	}
	
	private ServiceConnection svcConn = new ServiceConnection(){
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			// `asInterface` wraps the raw binder so calls can go through `IDownload`; `service`
			// must be set before `InitJobs` is called, or that method returns at once.
			service = IDownload.Stub.asInterface(binder);
			
			try {
			    service.registerCallBack(new WccDownloadCallBack());
			    
			    // The service prepares its job list first; the intent's job is added afterwards.
			    service.InitJobs();
			
			    Intent intent = getIntent();
			
				InitJobs(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			service = null;
		}		
	};
	/**
	 * `asBinder` returns null. Each event only posts a message and reads nothing from the url, so
	 * every update redraws the whole list.
	 */
	class WccDownloadCallBack implements DownloadCallBack {
		@Override
		public IBinder asBinder() {
			return null;
		}
		@Override
		public void DownLoadUpdate(String url) {
			HardWare.sendMessage(handler, MessageConstant.DownloadMsg.Progressing);
		}
		@Override
		public void FileSizeUpdate(String url) {		
			HardWare.sendMessage(handler,MessageConstant.DownloadMsg.Progressing);
		}
		@Override
		public void DownLoadFinish(String url) throws RemoteException {
			HardWare.sendMessage(handler,MessageConstant.DownloadMsg.Finished);
		}		
	}

	/**
	 * Passes mode strings "755" for the directory and "644" for the file to `FileManager` when
	 * each path passes `Validator`. It then opens the APK through a provider URI with read
	 * permission granted, and closes this screen. Any exception, such as a null path making `new
	 * File` throw, posts Failure, and the handler shows a toast.
	 */
	private void SetupFile(String rootdir,String filepath){

		try {
			if (Validator.isEffective(rootdir)){
				FileManager.changeMod("755", rootdir);
			}
			if (Validator.isEffective(filepath)){
				FileManager.changeMod("644", filepath);
			}
			File f = new File(filepath);
			
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);

			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(DownloadFileProvider.getUri(f.getPath()),"application/vnd.android.package-archive");

			startActivity(intent);
			finish();
		} catch (Exception e){
			  HardWare.sendMessage(handler, MessageConstant.DownloadMsg.Failure);
		}
	}
    
	
/**
 * `getItem` and `getItemId` return fixed values; click handling reads `data` by position directly
 * instead.
 */
public class DownloadJobAdapter extends BaseAdapter {
		
		public List<DownloadJobInfo> data;
		private LayoutInflater mInflater;
		
		public DownloadJobAdapter(){
			this.data = null;
			
			mInflater = LayoutInflater.from(((WccApplication)getApplication()).getContext());
		}
		
		@Override
		public int getCount() {
			return data == null?0:data.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * A single holder field is reused across `getView` calls and is reassigned on every bound
		 * row before use.
		 */
		ViewHolder viewHolder;
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			if( data!=null && position>=0 &&position<data.size() ){
				DownloadJobInfo info = data.get(position);
				if( info != null ){
					if ( convertView == null ) {
						convertView = mInflater.inflate(R.layout.downloadjob_item, null);
						viewHolder = new ViewHolder();
						viewHolder.JobName		= (TextView) convertView.findViewById(R.id.downloadjob_name);
						viewHolder.Status	 	= (TextView) convertView.findViewById(R.id.downloadjob_status);
						viewHolder.Speed 		= (TextView) convertView.findViewById(R.id.downloadjob_speed);
						viewHolder.Percent 		= (TextView) convertView.findViewById(R.id.downloadjob_percent);
						viewHolder.Size 		= (TextView) convertView.findViewById(R.id.downloadjob_size);
						viewHolder.bar			= (ProgressBar) convertView.findViewById(R.id.downloadjob_probar);
						convertView.setTag(viewHolder);
					}else {
						viewHolder = (ViewHolder) convertView.getTag();
					}	
					
					viewHolder.JobName.setText(info.getJobName());		
					// Sizes are cast to int for the progress bar, with the total as max and the
					// current size as progress.
					viewHolder.bar.setMax((int) info.getTotalSize());
					viewHolder.bar.setProgress((int) info.getCurSize());
					viewHolder.Status.setText(info.getStatusCN());
					viewHolder.Percent.setText(info.getDownloadPercent());
					viewHolder.Size.setText(info.getDownloadProcess());
					viewHolder.Speed.setText(info.getSpeed());
					// Speed is shown only while a job is running and is removed from the layout
					// once it has stopped.
					if ( !info.isDownloadStopped() ) {
						viewHolder.Speed.setVisibility(View.VISIBLE);
					} else {
						viewHolder.Speed.setVisibility(View.GONE);
					}
					
					if(info.isSetupAble()){
						try {
							// Takes the text after the first "V" as the version id, for example
							// "com.cydalia_V6.2" splits into "com.cydalia_" and "6.2", and "6.2"
							// is saved. A name with no text after the V throws, and the catch
							// absorbs it.
							if (info.getJobName().startsWith("com.cydalia_V")) {
								String[] tmpjobname = info.getJobName().split("V");
								String versionId = tmpjobname[1];
								WccConfigure.setUpdateFileVersionId(getApplicationContext(),versionId);
							}
						}catch (Exception e){
							e.printStackTrace();
						}
					}
					
					view = convertView;
				}
			}
		
			return view;
		}
		
		class ViewHolder{
			public TextView JobName;
			public TextView Status;
			public TextView Size;
			public TextView Speed;
			public TextView Percent;
			public ProgressBar bar;
		}

	}
	
	private void showNotification(){
try{
		
		//1一个框架通知管理器
		NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		//2确定状态栏图标
		int icon = R.drawable.icon;
		//3状态栏显示内容
		CharSequence tickerText = "下载管理";
		//4设定设置的通知时间
		long when = System.currentTimeMillis();
		//5一个存在通知中的信息实体
		Notification notification = new Notification(icon, tickerText, when);
		//6加入相关的属性
		//表明通知正在运行
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		// Ongoing and no-clear flags keep the notification from being swiped away; `onResume`
		// cancels it by its id.
		notification.flags |= Notification.FLAG_NO_CLEAR;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;		
		//添加灯光默认值
		notification.defaults = Notification.DEFAULT_LIGHTS;		
		notification.ledARGB = 0xff0000ff;
		notification.ledOnMS = 5000; 
		

		//7打开新页面
		//标题
		CharSequence contentTitle = "我查查下载管理";
		//展开状态栏中的内容
		CharSequence contentText = "正在下载...";
		//设定通知信息的内容
		Intent notificationIntent = new Intent(this, DownLoadManageActivity.class);
		// Tapping the notification reopens this activity, which binds again and reloads the jobs
		// from the running service.
		PendingIntent contentItent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
		notification.setLatestEventInfo(this, contentTitle, contentText, contentItent);
		// Id 0 is the same id that `onResume` cancels, so returning to the screen removes this
		// notification.
		notificationManager.notify(0, notification);
}catch(Exception e){
}
		
	}
}
