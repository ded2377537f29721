/*
 * Tracks one audio file that is downloaded through the DownloadJobInfo base class and then played
 * with a MultiPlayer, reporting each step to a Handler through HardWare.sendMessage. init picks
 * the storage directory and decides whether a download is still needed. When the download
 * finishes, its listener starts playback. setInvoker must supply the Context and Handler before
 * play(), because play() does nothing while context is null. play(Context, listener) saves the
 * music-stream volume and raises it, and playerStopped or Release puts it back.
 */
package com.cydalia.datacenter;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;

import com.spoledge.aacdecoder.MultiPlayer;
import com.spoledge.aacdecoder.PlayerCallback;
import com.cydalia.download.DownloadJobInfo;
import com.cydalia.download.DownloadListener;
import com.cydalia.listener.OnPlayCompletionListener;
import com.cydalia.util.FileManager;
import com.cydalia.util.HardWare;
import com.cydalia.util.MessageConstant;

public class AudioInfo extends DownloadJobInfo implements PlayerCallback
{
	String TAG = "AudioInfo";

	int Duration;
	int Count_play;
	
	OnPlayCompletionListener callbacklistener;
	/**
	 * Set to true just before playAsync. It is cleared by playerStopped, or by start when creating
	 * or starting the player throws.
	 */
	boolean isPlaying;
	MultiPlayer mediaPlayer;
	
	AudioManager mAudioManager;
	/**
	 * Music-stream volume captured by play(Context, listener) before it raises the volume.
	 * playerStopped and Release restore it.
	 */
	int lastVolume;
	
	Context context;
	/**
	 * Receives the MessageConstant messages. It is null until setInvoker is called.
	 */
	Handler invoker;

	public AudioInfo(String filename,String downloadUrl) {
		init(filename,FileManager.getExTmpAudioDirPath(),downloadUrl);
	}
	
	public AudioInfo(String filename,String FilePath,String downloadUrl) {
		init(filename,FilePath,downloadUrl);
	}
	
	private void init(String filename,String FilePath,String downloadUrl){
		needRequestFilesize = false;
		this.setFileName(filename);
		this.setFileRootDir(FilePath);
		// If the SD card has less than 100 * 1024 = 102400 bytes free, the internal directory is
		// used instead. This must run before getFilePath below so the size check looks in the
		// chosen directory.
		if (!HardWare.isSDCardEnoughSpace(100 * 1024)) {// SD卡空间小于100K
			this.setFileRootDir(FileManager.getInTmpAudioDirPath());
		}
		
		long filesize = FileManager.getFileSize(getFilePath());
		// A non-empty existing file needs no download, so status becomes 4. With no file and a
		// null URL, neither branch runs and the status stays as the base class left it.
		if (filesize > 0) {
			// 文件已存在
			this.setTotalSize(filesize);
			this.setStatus(4);
		} else if (downloadUrl != null) {
			this.setOriUrl(downloadUrl);
			this.setTotalSize(0L);
			this.setStatus(1);
		}
		this.setCurSize(filesize);
		Duration = 0;
		
		DownloadListener listener = new DownloadListener() {
			public void FileSizeUpdate(String SourceKey) {
			}
			public void DownLoadUpdate(String SourceKey) {
			}
			// Playback uses the context saved by setInvoker. AudioPlayKeeper passes this object to
			// the handler along with the message.
			public void DownLoadFinish(String SourceKey) {
				play(context, new OnPlayCompletionListener() {
					public void onCompletion() {
						HardWare.sendMessage(invoker, MessageConstant.AudioPlayCompleted);
					}
				});
				HardWare.sendMessage(invoker, MessageConstant.AudioPlayKeeper, AudioInfo.this);
				HardWare.sendMessage(invoker, MessageConstant.AudioLoadFinished);
			}
			public void DownLoadException(String SourceKey) {
				HardWare.sendMessage(invoker, MessageConstant.AudioLoadFailure);
			}
		};
		setDownloadListener(listener);
	}
	
	
	public int getDuration() {
		return Duration;
	}

	public void setDuration(int duration) {
		Duration = duration;
	}
	
	public void setInvoker(Context context,Handler myHandler) {
		this.context = context;
		this.invoker = myHandler;
	}
	
	/**
	 * The invoker and listener are cleared first, so stopping the download and player below posts
	 * no messages and calls no completion callback.
	 */
	public void Release() {
		invoker = null;
		callbacklistener = null;
		
		setDownloadListener(null);
		stopDownload();
		stopPlay();
		
		context = null;
		mediaPlayer = null;
		AudioManager audioManager = mAudioManager;
		if(audioManager!=null) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, lastVolume, 0);
		}
		mAudioManager = null;
	}

	@Override
	public void setOriUrl(String Url) {
		oriUrl = Url;
		DownloadUrl = Url;
	}
	
	public int getCount_play() {
		return Count_play;
	}

	public void setCount_play(int count_play) {
		Count_play = count_play;
	}

	public boolean isPlaying() {
		return isPlaying;
	}

	/**
	 * A new MultiPlayer is built on each start. If construction or playAsync throws, the listener
	 * is told playback completed and isPlaying is reset, so play(Context, listener) returns false.
	 */
	private void start() {
		if(!isPlaying) {
			try {
				mediaPlayer = new MultiPlayer(this, 200, 1000);
				isPlaying = true;
				mediaPlayer.playAsync(getFilePath());
			} catch (Exception e) {
				e.printStackTrace();
				//错误回调
				if(callbacklistener != null) callbacklistener.onCompletion();
				isPlaying = false;
			}
		}
	}
	
	/**
	 * Exceptions from stop are swallowed. isPlaying is left for the playerStopped callback to
	 * clear.
	 */
	private void stop() {
		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
			} catch (Exception e) {
			}
			mediaPlayer = null;
		}
	}
	
    /**
     * For example, with a maximum stream volume of 15, the volume is set to (int)(0.8*15) = 12.
     * The return value only says playAsync was started without throwing, because playback itself
     * runs asynchronously.
     */
    public boolean play(Context context,OnPlayCompletionListener listener) {
    	callbacklistener = listener;
    	mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
    	if(mAudioManager!=null) {
    		lastVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);  
    		int value = (int) (0.8*mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
    		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, value, 0);
    	}
    	start();
        return isPlaying;
    }

    /**
     * Acts as a toggle. AudioStop is always posted first. If the file is downloaded and idle,
     * playback starts and AudioPlaying or AudioPlayCompleted is posted. If it is already playing,
     * playback stops. If it is not downloaded and no download is running, a download starts and
     * DownLoadFinish begins playback. If a download is already running, nothing further happens.
     */
    public void play() {
    	if(context!=null) {
    		HardWare.sendMessage(invoker, MessageConstant.AudioStop, this);
	        callbacklistener = new OnPlayCompletionListener() {
				public void onCompletion() {
					HardWare.sendMessage(invoker, MessageConstant.AudioPlayCompleted);
				}
			};
			if(isFinished()) {
				boolean isPlaying = isPlaying();
				if(!isPlaying) { 
					HardWare.sendMessage(invoker, MessageConstant.AudioPlayKeeper, this);
					if(!play(context,callbacklistener)) {
						HardWare.sendMessage(invoker, MessageConstant.AudioPlayCompleted);
					}else {
						HardWare.sendMessage(invoker, MessageConstant.AudioPlaying);
					}
				}else {
					stopPlay();
					HardWare.sendMessage(invoker, MessageConstant.AudioPlayCompleted);
				}
			}else {
				boolean isDownloading = isDownloadRunning();
				if(!isDownloading) {
					HardWare.sendMessage(invoker, MessageConstant.AudioPlayKeeper, this);
					HardWare.sendMessage(invoker, MessageConstant.AudioLoading);
					startDownload();
				}
			}
		}
    }
    
    public void stopPlay() {
    	if(isPlaying && (mediaPlayer!=null)) {
    		try{
    			stop();
    		}catch (Exception e) {
			}
    	}
    }
    
    public String toString() {
    	StringBuilder sBuilder = new StringBuilder();
    	sBuilder.append("AudioInfo, ");
    	sBuilder.append("duration = ");
    	sBuilder.append(this.Duration);
    	sBuilder.append(", ");
    	sBuilder.append(super.toString());
    	return sBuilder.toString();
    }

	/**
	 * The listener is notified before stopping the player.
	 */
	public void playerException(Throwable arg0) {
		//播放出错回调
		if(callbacklistener != null) callbacklistener.onCompletion();
		stopPlay();
	}

	public void playerMetadata(String arg0, String arg1) {
		
	}

	public void playerPCMFeedBuffer(boolean arg0, int arg1, int arg2) {
		
	}

	public void playerStarted() {
		
	}

	/**
	 * mAudioManager is dropped after the volume is restored, so a later Release does not restore
	 * it a second time.
	 */
	public void playerStopped(int arg0) {
		isPlaying = false;  	//播放结束回调
		if(callbacklistener != null) callbacklistener.onCompletion();
		if(mAudioManager!=null) {
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, lastVolume, 0);  
		}
		mAudioManager = null;
	}
}
