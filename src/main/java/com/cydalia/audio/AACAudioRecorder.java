/*
 * Records microphone audio as 16-bit mono PCM at 8000 Hz, encodes it to AAC with the AudioCoreJNI
 * encoder, and writes the result to a file, reporting progress through a listener. prepare builds
 * the AudioRecord and must be called before startRecoding. startRecoding starts capture, arms a
 * timeout Timer and launches a worker thread. The worker reads, encodes and writes until the
 * shared volatile isRecording flag is cleared, either by stopRecording or by the timeout task. The
 * worker then flushes the encoder, closes the file, stops and releases the AudioRecord, and
 * reports the resulting states.
 */
package com.cydalia.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 使用AudioRecord录音，调用编码库编码成aac
 */
public class AACAudioRecorder {
	String TAG="AACAudioRecorder";
	public final static int RECORDER_STATE_STOPPED=1;
	public final static int RECORDER_STATE_RECORDING=2;
	public final static int RECORDER_STATE_UNINITIALIZED=3;
	public final static int RECORDER_STATE_INITIALIZED=4;
	public final static int RECORDER_STATE_UNKOWNERROR=5;
	public final static int RECORDER_STATE_AAC_DATAREDAY=6;
	public final static int RECORDER_STATE_AAC_FAILURE=7;
	
	private OnRecorderStateChangeListener listener;
	public  void setOnRecorderStateChangeListener(OnRecorderStateChangeListener Listener)
	{
		this.listener=Listener;
	}
	/**
	 * Callbacks fired from startRecoding's worker thread, including RECORDING, AAC_DATAREDAY,
	 * STOPPED and every intensity update, run off the caller's thread.
	 */
	public interface OnRecorderStateChangeListener
	{
		public void onStateChange(AACAudioRecorder recorder,int state);
		public void onIntensityChange(AACAudioRecorder recorder,int state);
	}
	
    AudioRecord audioRecord;
    // 缓冲区字节大小
    int bufferSize;
    // 采样率
    int frequency;
    // 音频通道
    int channelConfiguration;
    // 音频格式
    int audioEncoding;
    /**
     * Volatile because it is cleared from the caller's thread and the Timer thread while the
     * worker loop polls it.
     */
    volatile boolean isRecording;
    boolean isaacReady;
    String OutPutFilePath;
    Timer mtimer;//录音最长时限定时器
    /**
     * In seconds; it is multiplied by 1000 for the Timer delay in milliseconds.
     */
    int MaxSeconds;
    
	/**
	 * 设置输出路径并初始化录音
	* @param outputFile
	*/
	public void prepare(String outputFile,int maxSeconds)throws IllegalStateException, IOException
	{
		MaxSeconds=maxSeconds;
		OutPutFilePath=outputFile;
		isaacReady=false;
		// Removes any previous file at the output path so that an earlier recording does not
		// survive if this one fails before the file is reopened.
		File dir=new File(outputFile);
		if(dir.exists())dir.delete();
		frequency = 8000;
		channelConfiguration = AudioFormat.CHANNEL_IN_MONO;
		audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
		//设置录音参数
		bufferSize= AudioRecord.getMinBufferSize(frequency,
				channelConfiguration, audioEncoding);
		// The buffer is raised to at least 4096 bytes, which is 2048 16-bit samples, or 256 ms at
		// 8000 Hz.
		if(bufferSize<4*1024)bufferSize=4*1024;
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
				frequency, channelConfiguration,
				audioEncoding, bufferSize);
		// The listener must already be set to receive the initialization result, and nothing is
		// reported for any other state.
		if(listener!=null)
		{
			if(audioRecord.getState()==AudioRecord.STATE_UNINITIALIZED)
					listener.onStateChange(this, RECORDER_STATE_UNINITIALIZED);
			else if(audioRecord.getState()==AudioRecord.STATE_INITIALIZED)
				listener.onStateChange(this, RECORDER_STATE_INITIALIZED);
		}
	}
	/**
	* 开始录音
	* @throws Exception
	*/
	public void startRecoding() throws java.lang.Exception {
		// audioRecord is nulled by the worker after release, so starting again without a fresh
		// prepare does nothing.
		if(audioRecord!=null&&audioRecord.getRecordingState()!=AudioRecord.RECORDSTATE_RECORDING&&!isRecording)
		{
			try{
				audioRecord.startRecording();
				// If capture did not actually start, the worker still runs, but its loop body is
				// skipped and it goes straight to flush and cleanup.
				if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING)
					isRecording = true;
				mtimer=new Timer();
				// The timeout only clears the flag, so the worker stops after its current read
				// returns.
				mtimer.schedule(new RecodingTimeoutTask(), MaxSeconds*1000);
					new Thread(new Runnable() {
					public void run() {
								try{
									AudioCoreJNI aacEncoder=AudioCoreJNI.getInstance();
									AudioCoreConfiguration config=new AudioCoreConfiguration(AudioCoreConfiguration.EncoderType.AAC);
									aacEncoder.initialize(config);
									if(aacEncoder.isInitialized())
									{
										if(listener!=null) listener.onStateChange(AACAudioRecorder.this, RECORDER_STATE_RECORDING);
										OutputStream ost=null;
										try{
										ost=new FileOutputStream(new File(OutPutFilePath));
										// bufferSize/2 converts bytes to 16-bit samples, for
										// example 4096 bytes becomes 2048 samples.
										int outputbuffsize=aacEncoder.getOutputBufferSize(bufferSize/2);
										byte[] readbytes = new byte[bufferSize];//每次读取的buffersize
										byte[] outputbytes = new byte[outputbuffsize];//编码后的出输出
										while (isRecording) {
											int bufferReadResult = audioRecord.read(readbytes, 0, bufferSize);
											if(bufferReadResult>0){
												if(listener!=null){
													int intensity=0;
													for (int j = 0; j < bufferReadResult; j++) {
														// Squares each byte value and takes the mean and
														// square root as the loudness. For example, bytes
														// all of magnitude 10 give a mean of 100 and a
														// result of 10.
														intensity=intensity+readbytes[j] * readbytes[j];
													}
													double x = intensity / bufferReadResult;
													x = (int) Math.sqrt(x);//音量
													listener.onIntensityChange(AACAudioRecorder.this,(int)x);
												}
											}
											int encodelength=aacEncoder.encode(readbytes, 0, bufferReadResult, outputbytes);
											// Only the encodelength bytes the encoder produced are
											// written, not the whole output buffer.
											ost.write(outputbytes, 0, encodelength);
										}
										// flush returns whatever the encoder still holds after the
										// last read.
										byte[] enddata=aacEncoder.flush();
							    		 if(enddata!=null)ost.write(enddata);
										}finally{
							    		 aacEncoder.close();
							    		 if(ost!=null)ost.close();
										}
										if(listener!=null) listener.onStateChange(AACAudioRecorder.this, RECORDER_STATE_AAC_DATAREDAY);
										isaacReady=true;
									}
								}
								catch(Exception ex)
								{
									ex.printStackTrace();
								}
								// Runs after both success and failure. STOPPED is reported only
								// when the AudioRecord confirms it has stopped.
								if(mtimer!=null)mtimer.cancel();
								if (audioRecord != null) {
									audioRecord.stop();
									if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
										if (listener != null)
											listener.onStateChange(AACAudioRecorder.this, RECORDER_STATE_STOPPED);
								      }
									audioRecord.release();
									audioRecord = null;
								}
					}
					}).start();
				 
			}catch (Exception ex) {
				if(audioRecord!=null){audioRecord.release();audioRecord=null;}
				throw ex;
			}
		}
		}
	
	public void stopRecording()
	{
		// Only signals the worker; the stop itself and the callbacks happen asynchronously.
		isRecording = false;
	}
	private class RecodingTimeoutTask extends TimerTask
	{
	public void run() 
	{
	  isRecording = false;//到达规定的时间就停止录音
	 }
	}
}
