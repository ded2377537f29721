package com.cydalia.download;

/**
 * The listener a DownloadJobInfo reports to: the events of com.cydalia.listener.DownloadListener
 * and a failed download.
 */
public interface DownloadListener extends com.cydalia.listener.DownloadListener {
	
	//文件下载失败
	public void DownLoadException(String id);
	
}
