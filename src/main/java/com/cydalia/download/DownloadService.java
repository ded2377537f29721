package com.cydalia.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.dalvaza.R;
import com.cydalia.datacenter.DataBaseHelper;
import com.cydalia.util.FileManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the download jobs (action com.cydalia.service.action.DownLoadSERVICE). Jobs are kept in the
 * downloadjob table, so stopped ones can be resumed after a restart. The one registered
 * DownloadCallBack hears about every job.
 */
public class DownloadService extends Service {
	public static String TAG = "DownloadService";
	
	private static final int EVENT_UPDATE = 0;
	private static final int EVENT_FILESIZE = 1;
	private static final int EVENT_FINISH = 2;
	
	/** Read from the database by the first InitJobs (or any other call). */
	private List<DownloadJobInfo> jobs;
	private DownloadCallBack callBack;
	
	private final IDownload.Stub binder = new IDownload.Stub() {
		
		public void addJob(String jobName, String url, String rootDir, String fileName, String md5) {
			if (findJob(url) != null) {
				return;
			}
			DownloadJobInfo job = new DownloadJobInfo();
			job.setJobName(jobName);
			job.setOriUrl(url);
			job.setFileRootDir(rootDir);
			job.setFileName(fileName);
			job.setMD5(md5);
			job.setLastUpdateTime(System.currentTimeMillis());
			job.setDownloadListener(new JobListener(job));
			getJobList().add(job);
			DataBaseHelper.getInstance(DownloadService.this).putJob(job);
		}
		
		public void operateJob(String url, boolean start) {
			DownloadJobInfo job = findJob(url);
			if (job == null) {
				return;
			}
			if (start && job.isStartAble()) {
				job.startDownload();
			} else if (!start && job.isDownloadRunning()) {
				job.stopDownload();
				DataBaseHelper.getInstance(DownloadService.this).updateJob(job, false, false);
				notifyCallBack(EVENT_UPDATE, url);
			}
		}
		
		public List<DownloadJobInfo> cancelJob(String url) {
			DownloadJobInfo job = dropJob(url);
			if (job != null) {
				FileManager.deleteFile(job.getFilePath());
				DataBaseHelper.getInstance(DownloadService.this).deleteJob(url);
			}
			return getJobs();
		}
		
		public void removeJob(String url) {
			DownloadJobInfo job = dropJob(url);
			if (job != null) {
				DataBaseHelper.getInstance(DownloadService.this).updateJob(job, true, true);
			}
		}
		
		public List<DownloadJobInfo> getJobs() {
			return new ArrayList<DownloadJobInfo>(getJobList());
		}
		
		public void InitJobs() {
			getJobList();
		}
		
		public void stopAllJobs() {
			stopAll();
		}
		
		public void registerCallBack(DownloadCallBack cb) {
			callBack = cb;
		}
		
		/** null, as the screens pass it, drops whichever callback is registered. */
		public void unregisterCallBack(DownloadCallBack cb) {
			if (cb == null || cb == callBack) {
				callBack = null;
			}
		}
	};
	
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	@Override
	public void onDestroy() {
		stopAll();
		super.onDestroy();
	}
	
	private List<DownloadJobInfo> getJobList() {
		if (jobs == null) {
			jobs = DataBaseHelper.getInstance(this).getJobs(0);
			for (DownloadJobInfo job : jobs) {
				job.setDownloadListener(new JobListener(job));
				// The table keeps no status; a job whose file is all there is finished.
				if (job.getTotalSize() > 0 && job.getCurSize() == job.getTotalSize()) {
					job.setStatus(4);
				}
			}
		}
		return jobs;
	}
	
	private DownloadJobInfo findJob(String url) {
		for (DownloadJobInfo job : getJobList()) {
			if (job.getOriUrl().equals(url)) {
				return job;
			}
		}
		return null;
	}
	
	/**
	 * Stops the job and takes it off the list.
	 */
	private DownloadJobInfo dropJob(String url) {
		DownloadJobInfo job = findJob(url);
		if (job != null) {
			job.setDownloadListener(null);
			job.stopDownload();
			jobs.remove(job);
		}
		return job;
	}
	
	private void stopAll() {
		if (jobs != null) {
			for (DownloadJobInfo job : jobs) {
				job.stopDownload();
			}
			DataBaseHelper.getInstance(this).updateJobs(jobs);
		}
	}
	
	private void notifyCallBack(int event, String url) {
		DownloadCallBack cb = callBack;
		if (cb == null) {
			return;
		}
		try {
			if (event == EVENT_UPDATE) {
				cb.DownLoadUpdate(url);
			} else if (event == EVENT_FILESIZE) {
				cb.FileSizeUpdate(url);
			} else {
				cb.DownLoadFinish(url);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Tells the user a file is ready; tapping opens it. The id is the job's creation time, the one
	 * DownLoadManageActivity cancels when the file is deleted.
	 */
	private void showFinishNotification(DownloadJobInfo job) {
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		nm.createNotificationChannel(new NotificationChannel(TAG, "下载管理", NotificationManager.IMPORTANCE_DEFAULT));
		PendingIntent pi = PendingIntent.getActivity(this, 0, job.makeNotificationIntent(), PendingIntent.FLAG_IMMUTABLE);
		Notification notification = new Notification.Builder(this, TAG)
				.setSmallIcon(R.drawable.icon)
				.setContentTitle(job.getJobName())
				.setContentText("下载完成")
				.setContentIntent(pi)
				.setAutoCancel(true)
				.build();
		nm.notify((int) job.getLastUpdateTime(), notification);
	}
	
	/**
	 * Runs on the job's worker thread.
	 */
	class JobListener implements DownloadListener {
		DownloadJobInfo job;
		
		JobListener(DownloadJobInfo job) {
			this.job = job;
		}
		
		public void FileSizeUpdate(String url) {
			notifyCallBack(EVENT_FILESIZE, url);
		}
		
		public void DownLoadUpdate(String url) {
			notifyCallBack(EVENT_UPDATE, url);
		}
		
		public void DownLoadFinish(String url) {
			DataBaseHelper.getInstance(DownloadService.this).updateJob(job, true, false);
			notifyCallBack(EVENT_FINISH, url);
			showFinishNotification(job);
		}
		
		public void DownLoadException(String url) {
			DataBaseHelper.getInstance(DownloadService.this).updateJob(job, false, false);
			notifyCallBack(EVENT_UPDATE, url);
		}
	}
}
