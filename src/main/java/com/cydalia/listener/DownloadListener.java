/*
 * Callback for download progress, completion and file size changes, each identified by a download
 * id string.
 */
package com.cydalia.listener;

public interface DownloadListener {
     
    //文件下载更新
    public void DownLoadUpdate(String id);
     
    //文件下载完成
    public void DownLoadFinish(String id); 
     
    //文件大小更新
    public void FileSizeUpdate(String id); 
     
}
