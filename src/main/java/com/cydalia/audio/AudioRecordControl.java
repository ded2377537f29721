/*
 * Implements a press-and-hold recording widget. Pressing the operate area creates a new
 * AACAudioRecorder, starts it and shows an animated indicator; releasing or cancelling the touch
 * signals it to stop. Recorder callbacks from its worker thread and Timer tasks send message codes
 * through HardWare.sendMessage to the handler, which updates the seconds counter and playback bar
 * and restores the idle UI. A finished recording can be played back through AudioInfo, with
 * progress advancing every 100 ms, and a checkbox marks whether it should be uploaded.
 */
package com.cydalia.audio;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvaza.R;
import com.cydalia.datacenter.AudioInfo;
import com.cydalia.listener.OnPlayCompletionListener;
import com.cydalia.util.DataConverter;
import com.cydalia.util.FileManager;
import com.cydalia.util.HardWare;
import com.cydalia.util.WccImageView;

import java.util.Timer;
import java.util.TimerTask;

/**
* AAC 录音控件
*/
public class AudioRecordControl extends LinearLayout{
	String TAG="AudioRecordControl";
	LinearLayout  lL_operate;
	Button  play;
	CheckBox  done;
	TextView  tv_text;
	Button reset;
	TextView tv_duration;/**录音时长显示**/
	
	AudioInfo mAudioInfo; 
	AACAudioRecorder mRecorder;
	/**
	 * Set on press and cleared only by a failed start or by the handler's PLAYABLE/ERROR reset, so
	 * new presses are ignored until the previous recording has reported back.
	 */
	boolean isRecording;
	AudioManager mAudioManager;
	
	ProgressBar playingPro;/**播放器进度**/
	WccImageView indicator;/**录音时环境音量指示器**/
	
	final int UPDATE_INITTIME=1;
	final int UPDATE_TIME=2;
	final int UPDATE_PLAYABLE=3;
	final int UPDATE_INTENSITY=4;
	final int UPDATE_PLAY_TIME=5;
	final int UPDATE_ERROR=10;
	int maxSeconds=30;
	/**
	 * Whole seconds recorded, incremented once per UPDATE_TIME tick, and used to set the playback
	 * bar's maximum.
	 */
	int duration;
	/**
	 * Milliseconds of playback, advanced by 100 per tick to match PlayProgressTask's period.
	 */
	int curplayingtime;
	Timer mtimer;
	Timer mtimer2;
	/**
	 * Written from the recorder's worker thread through onStateChange and read on the handler's
	 * thread. It keeps UPDATE_INITTIME from starting the seconds timer once a stop has already
	 * been seen.
	 */
	volatile boolean countStopped;

	Handler handler=new Handler()
	{
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			switch(msg.what)
			{
			// Reached when the recorder reports RECORDING, and starts a one-second repeating
			// counter after an initial one-second delay.
			case UPDATE_INITTIME:
				if(!countStopped){
					mtimer=new Timer();
					mtimer.schedule(new ProgressReportTask(), 1000,1000);
				}
				tv_duration.setText(DataConverter.ConvertTime(duration));
				break;
			case UPDATE_TIME:
				duration=duration+1;
				tv_duration.setText(DataConverter.ConvertTime(duration));
				break;
			case UPDATE_PLAY_TIME:
				// Progress is set before adding 100, so the first tick shows 0.
				playingPro.setProgress(curplayingtime);
				curplayingtime+=100;
				break;
			// Recording end, recording error and playback completion all share this reset.
			case UPDATE_PLAYABLE:
			case UPDATE_ERROR:
				isRecording=false;
				play.setEnabled(true);
            	tv_text.setText("按住开始录音");
            	
            	play.setBackgroundResource(R.drawable.btn_play_round);
            	playingPro.setVisibility(View.GONE);
				try {
					if(mtimer2!=null)mtimer2.cancel();
				} catch (Exception e) {
				}
				lL_operate.setEnabled(true);
            	
				// The cast and stop are wrapped because an earlier reset may already have cleared
				// the indicator's drawable.
				try {
					AnimationDrawable ad=(AnimationDrawable) indicator.getDrawable();
					ad.stop();
				} catch (Exception e) {
				}
				indicator.setImageBitmap(null);
				indicator.setVisibility(View.GONE);
				break;
			case UPDATE_INTENSITY:
				break;
			}
		}	
	};
	
	OnPlayCompletionListener completionListener=new OnPlayCompletionListener() {
		
		@Override
		public void onCompletion() {
			// Playback completion reuses the same reset as the end of a recording.
			HardWare.sendMessage(handler, UPDATE_PLAYABLE);
		}
	};
	
	
	public AudioRecordControl(final Context context, AttributeSet attr) {
		super(context, attr);
		View View = LayoutInflater.from(context).inflate(R.layout.audiorecordcontrol, this,true);
		lL_operate=(LinearLayout)View.findViewById(R.id.lL_audiorecord_operate);
		tv_text=(TextView) View.findViewById(R.id.tv_audiorecord_operate);
		play=(Button)View.findViewById(R.id.audiorecord_play);
		done=(CheckBox)View.findViewById(R.id.audiorecord_checkbox);
		tv_duration=(TextView)View.findViewById(R.id.tv_audiorecord_duration);
		indicator=(WccImageView)View.findViewById(R.id.audio_intensity_indicator);
		// Every recording uses this one AudioInfo path, so each new recording replaces the last.
		mAudioInfo=new AudioInfo("r.aac",null);
		playingPro=(ProgressBar)View.findViewById(R.id.audiorecord_playing_pro);
		lL_operate.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				int eventAction=event.getAction();
				switch(eventAction)
				{
				case MotionEvent.ACTION_DOWN:
					if(!isRecording)
					{
						isRecording=true;
						play.setEnabled(false);
						tv_text.setText("松开结束录音");	
						lL_operate.setBackgroundResource(R.drawable.bg_audiorecord_sel);
						// On failure, the UI changes made just above are undone and any existing
						// recorder is told to stop.
						if(startRecording() == false){
							stopRecording();
							isRecording=false;
							play.setEnabled(true);
							tv_text.setText("按住开始录音");
							break;
						}
						
						indicator.setVisibility(View.VISIBLE);
						indicator.setImageResource(R.anim.audio_recording);       
						AnimationDrawable ad=(AnimationDrawable) indicator.getDrawable();
						
						// Stopping first makes start replay the animation from its first frame.
						ad.stop();
						ad.start();
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					lL_operate.setBackgroundResource(R.drawable.bg_audiorecord_nor);
					try {
						// Set before cancelling so that a pending UPDATE_INITTIME cannot start a
						// new timer.
						countStopped=true;
						if(mtimer!=null)mtimer.cancel();
					} catch (Exception e) {
					}	
					stopRecording();
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				default:
					break;
				}
				// Consuming every event keeps the UP and CANCEL events coming to this listener
				// after DOWN.
				return true;
			}
		});
		play.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!isPlaying())
				{
					lL_operate.setEnabled(false);
					play();
					play.setBackgroundResource(R.drawable.btn_pause_round);
					playingPro.setVisibility(View.VISIBLE);
					// The maximum is in milliseconds, the same unit as curplayingtime; for
					// example, 5 seconds gives 5000.
					playingPro.setMax(duration*1000);
					curplayingtime=0;
					mtimer2=new Timer();
					mtimer2.schedule(new PlayProgressTask(), 0, 100);
				}
				else
				{
					lL_operate.setEnabled(true);
					stopPlay();
					play.setBackgroundResource(R.drawable.btn_play_round);
					playingPro.setVisibility(View.GONE);
					try {
						if(mtimer2!=null)mtimer2.cancel();
					} catch (Exception e) {
					}
				}
			}
		});
		done.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)done.setText("上传");
				else done.setText("暂不上传");
			}
		});
		isRecording=false;
		
	}
	/**
	 * Creates a fresh recorder for each recording and maps its states to handler messages. It
	 * returns false only if prepare throws. An UNINITIALIZED report still leads to startRecoding
	 * being attempted.
	 */
	boolean InitRecorder()
	{
		play.setEnabled(false);
		mRecorder = new AACAudioRecorder();
		mRecorder.setOnRecorderStateChangeListener(new AACAudioRecorder.OnRecorderStateChangeListener() {
			
			@Override
			public void onStateChange(AACAudioRecorder recorder, int state) {
				switch(state)
				{
				case AACAudioRecorder.RECORDER_STATE_AAC_DATAREDAY:
					HardWare.sendMessage(handler, UPDATE_PLAYABLE);
					break;
				case AACAudioRecorder.RECORDER_STATE_AAC_FAILURE:
				case AACAudioRecorder.RECORDER_STATE_UNINITIALIZED:
				case AACAudioRecorder.RECORDER_STATE_UNKOWNERROR:
					HardWare.sendMessage(handler, UPDATE_ERROR);
					break;
				// STOPPED stops the seconds counter from the recorder's thread before the UI
				// reset.
				case AACAudioRecorder.RECORDER_STATE_STOPPED:
					try {
						countStopped=true;
						if(mtimer!=null)mtimer.cancel();
					} catch (Exception e) {
					}
					HardWare.sendMessage(handler, UPDATE_PLAYABLE);
					break;
				case AACAudioRecorder.RECORDER_STATE_RECORDING:
					HardWare.sendMessage(handler, UPDATE_INITTIME);
					break;
				}
			}
			
			@Override
			public void onIntensityChange(AACAudioRecorder recorder, int state) {
			}
		});
		try {
			mRecorder.prepare(mAudioInfo.getFilePath(),maxSeconds);			
		} catch (Exception e) {
			e.printStackTrace();
			
			play.setEnabled(true);
			return false;
		}
		return true;
	}
	private class ProgressReportTask extends TimerTask
	{ 
		public void run() 
		{ 
			HardWare.sendMessage(handler, UPDATE_TIME);
		} 
	}
	/**
	 * True when the upload box is unchecked.
	 */
	public boolean isAbort()
	{
		return !done.isChecked();
	}
	public boolean isPlaying()
	{
		return mAudioInfo.isPlaying();		
	}
	
	/**
	 * Requires both a positive recorded duration and a non-empty file.
	 */
	public boolean hasAudio()
	{
		if(duration<=0){
			return false;
		}
		String path=getAudioFilePath();
		long size=FileManager.getFileSize(path);
		if(size>0){
			return true;
		}
		else{
			return false;
		}
	}
	public int getDuration()
	{
		return duration;
	}
	public boolean play()
	{
		return mAudioInfo.play(getContext(), completionListener);
	}
	public void stopPlay()
	{
		mAudioInfo.stopPlay();
	}
	boolean startRecording()
	{
		// Cleared before starting so the coming RECORDING state starts the seconds counter.
		countStopped=false;
		try {
			if(InitRecorder()){
				mRecorder.startRecoding();
				duration=0;
				tv_duration.setText("初始化...");
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	public boolean isRecording()
	{
		return isRecording;
	}
	public String getAudioFilePath(){
		return mAudioInfo.getFilePath();
	}
	/**
	 * Only signals the recorder; the UI reset follows later through the STOPPED or AAC_DATAREDAY
	 * callbacks.
	 */
	public void stopRecording()
	{
		try {
			if (mRecorder != null) {
				mRecorder.stopRecording();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private class PlayProgressTask extends TimerTask
	{ 
		public void run() 
		{ 
			HardWare.sendMessage(handler, UPDATE_PLAY_TIME);
		} 
	}
}
