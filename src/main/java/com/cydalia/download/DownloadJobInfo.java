/*
 * Tracks one HTTP download and runs it on its own thread, keeping the target file, byte counts,
 * speed and status that other threads read. startDownload sets status 2 and starts a worker
 * running download(), which may first send a HEAD request for the size and range support, then
 * fetches the file, resuming with a Range request when it can, and reports progress to the
 * listener. stopDownload and the worker meet through the worker field under the object's lock:
 * stopping clears it, and setWorkerStatus lets a worker change the status only while it is still
 * the current one, so a stopped worker's late result is dropped. The worker fetches DownloadUrl,
 * which setOriUrl sets.
 */
package com.cydalia.download;

import android.content.Intent;
import android.webkit.MimeTypeMap;

import com.cydalia.datacenter.ContentBaseInfo;
import com.cydalia.util.DataConverter;
import com.cydalia.util.FileManager;
import com.cydalia.util.HardWare;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * One HTTP download job: the file it goes to, how far it got, and the worker thread that fetches
 * it. Status: 0 added, 1 stopped, 2 connecting, 3 downloading, 4 finished, 11 failed.
 */
public class DownloadJobInfo {
	static String TAG = "DownloadJobInfo";
	
	protected String oriUrl;
	protected String DownloadUrl;
	/**
	 * When set, the worker asks for the size and resume support (a HEAD request) before the
	 * download itself.
	 */
	protected boolean needRequestFilesize = true;
	
	String JobName;
	String FileRootDir;
	String FileName;
	String MD5;
	/**
	 * Written by the worker thread and read by others, hence volatile; TotalSize stays 0 while the
	 * size is unknown.
	 */
	volatile long CurSize;
	volatile long TotalSize;
	volatile int Status;
	long LastUpdateTime;
	/**
	 * Set from the HEAD response's Accept-Ranges header, or to true once the server answers a
	 * Range request with 206.
	 */
	boolean ContentRangeAble;
	/** bytes per second over the last second */
	volatile long Speed;
	
	DownloadListener listener;
	/** The running worker; stopDownload clears it, which tells that worker to quit. */
	volatile Thread worker;
	
	public String getOriUrl() {
		return oriUrl;
	}
	
	/**
	 * DownloadUrl is the address fetched, while oriUrl is the key passed to every listener call.
	 */
	public void setOriUrl(String Url) {
		oriUrl = Url;
		DownloadUrl = Url;
	}
	
	public String getJobName() {
		return JobName;
	}
	
	public void setJobName(String jobName) {
		JobName = jobName;
	}
	
	public String getFileRootDir() {
		return FileRootDir;
	}
	
	public void setFileRootDir(String fileRootDir) {
		FileRootDir = fileRootDir;
	}
	
	public String getFileName() {
		return FileName;
	}
	
	public void setFileName(String fileName) {
		FileName = fileName;
	}
	
	public String getFilePath() {
		return new File(FileRootDir, FileName).getPath();
	}
	
	public String getMD5() {
		return MD5;
	}
	
	public void setMD5(String md5) {
		MD5 = md5;
	}
	
	public long getCurSize() {
		return CurSize;
	}
	
	public void setCurSize(long curSize) {
		CurSize = curSize;
	}
	
	/**
	 * Takes the size of what is on disk, e.g. after the job was read back from the database.
	 */
	public void checkCurSize() {
		CurSize = FileManager.getFileSize(getFilePath());
	}
	
	public long getTotalSize() {
		return TotalSize;
	}
	
	public void setTotalSize(long totalSize) {
		TotalSize = totalSize;
	}
	
	public int getStatus() {
		return Status;
	}
	
	public void setStatus(int status) {
		Status = status;
	}
	
	public String getStatusCN() {
		switch (Status) {
		case 0:
			return "等待下载";
		case 1:
			return "已暂停";
		case 2:
			return "正在连接";
		case 3:
			return "正在下载";
		case 4:
			return "下载完成";
		default:
			return "下载失败";
		}
	}
	
	public long getLastUpdateTime() {
		return LastUpdateTime;
	}
	
	public void setLastUpdateTime(long lastUpdateTime) {
		LastUpdateTime = lastUpdateTime;
	}
	
	public String getSpeed() {
		return DataConverter.RenameByteSize(Speed) + "/s";
	}
	
	public String getDownloadPercent() {
		// Integer division: 512 of 2048 bytes gives "25%"; an unknown total shows "0%".
		return (TotalSize > 0 ? CurSize * 100 / TotalSize : 0) + "%";
	}
	
	public String getDownloadProcess() {
		return DataConverter.RenameByteSize(CurSize) + "/" + DataConverter.RenameByteSize(TotalSize);
	}
	
	public boolean isContentRangeAble() {
		return ContentRangeAble;
	}
	
	public boolean isImage() {
		return FileManager.isImage(FileName);
	}
	
	public boolean isMedia() {
		return ContentBaseInfo.isMedia(FileName);
	}
	
	public boolean isTxt() {
		return FileManager.isTxt(FileName);
	}
	
	public boolean isZip() {
		return FileManager.isZip(FileName);
	}
	
	public boolean isDocument() {
		return FileManager.isDocument(FileName);
	}
	
	public boolean isFinished() {
		return Status == 4;
	}
	
	public boolean isSetupAble() {
		return isFinished() && FileManager.isApk(FileName);
	}
	
	public boolean isOpenAble() {
		return isFinished() && ContentBaseInfo.isOpenAble(FileName);
	}
	
	public boolean isStartAble() {
		// Only added, stopped or failed jobs start; running and finished ones do not.
		return Status == 0 || Status == 1 || Status == 11;
	}
	
	public boolean isStopAble() {
		return Status == 3;
	}
	
	public boolean isNeedWaitOperate() {
		return Status == 2;
	}
	
	public boolean isDownloadRunning() {
		return Status == 2 || Status == 3;
	}
	
	public boolean isDownloadStopped() {
		return !isDownloadRunning();
	}
	
	/**
	 * Opens the downloaded file with the viewer for its type, which reads it through
	 * DownloadFileProvider.
	 */
	public Intent makeNotificationIntent() {
		// The extension after the last dot, lower-cased ("a.PDF" gives "pdf"); a name without a
		// dot is used whole, since lastIndexOf gives -1.
		String ext = FileName.substring(FileName.lastIndexOf('.') + 1).toLowerCase();
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The read grant lets the viewer open the content address through DownloadFileProvider;
		// NEW_TASK lets the intent start from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setDataAndType(DownloadFileProvider.getUri(getFilePath()), type != null ? type : "*/*");
		return intent;
	}
	
	public void setDownloadListener(DownloadListener downloadListener) {
		listener = downloadListener;
	}
	
	public synchronized void startDownload() {
		// The check and the status change run under the lock, so two quick calls start only one
		// worker.
		if (isDownloadRunning()) {
			return;
		}
		Status = 2;
		worker = new Thread(new Runnable() {
			public void run() {
				download();
			}
		});
		worker.start();
	}
	
	public synchronized void stopDownload() {
		if (isDownloadRunning()) {
			// Clearing worker is what ends the read loop and makes setWorkerStatus refuse this
			// worker; status 1 is set here because that worker can no longer set it.
			worker.interrupt();
			worker = null;
			Status = 1;
			Speed = 0;
		}
	}
	
	/**
	 * Moves the worker me to the given status, unless it has been stopped meanwhile.
	 */
	private synchronized boolean setWorkerStatus(Thread me, int status) {
		if (worker != me) {
			return false;
		}
		Status = status;
		// Only status 3 keeps the worker; a final status (4 or 11) releases it and zeroes the
		// speed.
		if (status != 3) {
			worker = null;
			Speed = 0;
		}
		return true;
	}
	
	/**
	 * The worker: resumes with a Range request when part of the file is there and the server
	 * takes ranges, otherwise fetches the whole file.
	 */
	private void download() {
		Thread me = Thread.currentThread();
		HttpURLConnection con = null;
		try {
			if (needRequestFilesize) {
				con = HardWare.getNetworkConnection(DownloadUrl, false);
				con.setRequestMethod("HEAD");
				if (con.getResponseCode() < 400) {
					// A length of -1 means the server did not say, so the earlier TotalSize stays.
					if (con.getContentLength() > 0) {
						TotalSize = con.getContentLength();
					}
					ContentRangeAble = "bytes".equals(con.getHeaderField("Accept-Ranges"));
				}
				con.disconnect();
			}
			
			File file = new File(getFilePath());
			// The folder must exist before FileOutputStream can create the file.
			file.getParentFile().mkdirs();
			// Only a job that has got somewhere resumes; a new one rewrites the file.
			boolean resume = CurSize > 0 && ContentRangeAble && file.exists();
			// E.g. 300000 bytes on disk gives the header "bytes=300000-".
			long start = resume ? file.length() : 0;
			
			con = HardWare.getNetworkConnection(DownloadUrl, false);
			if (resume) {
				con.setRequestProperty("Range", "bytes=" + start + "-");
			}
			int code = con.getResponseCode();
			if (code >= 400) {
				throw new IOException("HTTP " + code);
			}
			// Only 206 means the range was honoured; a 200 carries the whole file, so it is
			// rewritten from byte 0.
			boolean append = code == HttpURLConnection.HTTP_PARTIAL;
			long length = con.getContentLength();
			// A stop during connecting makes this fail, and the worker quits without touching the
			// file.
			if (!setWorkerStatus(me, 3)) {
				return;
			}
			CurSize = append ? start : 0;
			if (length > 0) {
				// The length counts only the bytes still to come: resuming at 300000 with 700000
				// left gives 1000000.
				TotalSize = CurSize + length;
			}
			if (append) {
				ContentRangeAble = true;
			}
			if (listener != null) {
				listener.FileSizeUpdate(oriUrl);
			}
			
			InputStream in = con.getInputStream();
			FileOutputStream out = new FileOutputStream(file, append);
			byte[] buf = new byte[8192];
			long lastTime = System.currentTimeMillis();
			long lastSize = CurSize;
			int n;
			try {
				// Checking worker before each read lets a stop end the loop within one buffer.
				while (worker == me && (n = in.read(buf)) >= 0) {
					out.write(buf, 0, n);
					CurSize += n;
					long now = System.currentTimeMillis();
					if (now - lastTime >= 1000) {
						// Bytes per second since the last update: 262144 bytes in 1024 ms gives
						// 256000.
						Speed = (CurSize - lastSize) * 1000 / (now - lastTime);
						lastTime = now;
						lastSize = CurSize;
						if (listener != null) {
							listener.DownLoadUpdate(oriUrl);
						}
					}
				}
			} finally {
				out.close();
				in.close();
			}
			if (worker != me) {
				// Stopped meanwhile: stopDownload already set status 1, so nothing more is
				// reported.
				return;
			}
			if (TotalSize > 0 && CurSize < TotalSize) {
				// A short transfer counts as a failure, so the job goes to 11 and can resume from
				// what is on disk.
				throw new IOException("connection closed at " + CurSize + " of " + TotalSize);
			}
			// Fixes the total when the server gave no length.
			TotalSize = CurSize;
			if (setWorkerStatus(me, 4) && listener != null) {
				listener.DownLoadUpdate(oriUrl);
				listener.DownLoadFinish(oriUrl);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Only a worker that is still current reports the failure; a stopped one stays silent.
			if (setWorkerStatus(me, 11) && listener != null) {
				listener.DownLoadException(oriUrl);
			}
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}
}
