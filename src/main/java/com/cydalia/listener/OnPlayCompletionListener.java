/*
 * Single parameterless callback for the end-of-playback event; implementers receive no player
 * state.
 */
package com.cydalia.listener;

/***
 * 视频播放到结尾的处理接口
 *
 */
public interface OnPlayCompletionListener {
	public void onCompletion();
}
