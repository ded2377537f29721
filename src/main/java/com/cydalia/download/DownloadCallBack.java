package com.cydalia.download;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callback from the download service to the screen bound to it. The argument is the job's url.
 */
public interface DownloadCallBack extends IInterface {
	
	public void DownLoadUpdate(String url) throws RemoteException;
	
	public void FileSizeUpdate(String url) throws RemoteException;
	
	public void DownLoadFinish(String url) throws RemoteException;
	
}
