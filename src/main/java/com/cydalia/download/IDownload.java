package com.cydalia.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * Interface of the download service. Jobs are keyed by their url.
 */
public interface IDownload extends IInterface {
	
	public void addJob(String jobName, String url, String rootDir, String fileName, String md5) throws RemoteException;
	
	/** true starts or resumes the job, false stops it. */
	public void operateJob(String url, boolean start) throws RemoteException;
	
	/** Drops the job and its file; returns the remaining jobs. */
	public List<DownloadJobInfo> cancelJob(String url) throws RemoteException;
	
	/** Drops the job from the list and keeps its file. */
	public void removeJob(String url) throws RemoteException;
	
	public List<DownloadJobInfo> getJobs() throws RemoteException;
	
	public void InitJobs() throws RemoteException;
	
	public void stopAllJobs() throws RemoteException;
	
	public void registerCallBack(DownloadCallBack callback) throws RemoteException;
	
	public void unregisterCallBack(DownloadCallBack callback) throws RemoteException;
	
	/**
	 * The service's binder. The service runs in the app's own process, so a bound binder is always
	 * this local object and asInterface hands it back as it is.
	 */
	public static abstract class Stub extends Binder implements IDownload {
		private static final String DESCRIPTOR = "com.cydalia.download.IDownload";
		
		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}
		
		public static IDownload asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			return (IDownload) obj.queryLocalInterface(DESCRIPTOR);
		}
		
		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
