// Stand-in for the aacdecoder library's MultiPlayer: plays no sound; a file "plays" for as long as its bytes last as 8 kHz 16-bit mono PCM, or until stop().
package com.spoledge.aacdecoder;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * playAsync returns at once; a thread of its own then calls playerStarted() and, when the time is
 * up or stop() is called, playerStopped(0). A missing file gives playerException and then
 * playerStopped(0). The length rule fits the files the AudioCoreJNI stand-in writes (raw PCM,
 * 16000 bytes a second).
 */
public class MultiPlayer {

	private static final int BYTES_PER_SECOND = 16000;

	private final PlayerCallback callback;
	private boolean stopped;

	public MultiPlayer(PlayerCallback callback, int audioBufferCapacityMs, int decodeBufferCapacityMs) {
		this.callback = callback;
	}

	public void playAsync(final String url) {
		new Thread(new Runnable() {
			public void run() {
				play(url);
			}
		}).start();
	}

	private void play(String url) {
		File file = new File(url);
		if (!file.isFile()) {
			callback.playerException(new FileNotFoundException(url));
			callback.playerStopped(0);
			return;
		}
		callback.playerStarted();
		long end = System.currentTimeMillis() + file.length() * 1000 / BYTES_PER_SECOND;
		synchronized (this) {
			long left;
			while (!stopped && (left = end - System.currentTimeMillis()) > 0) {
				try {
					wait(left);
				} catch (InterruptedException e) {
					break;
				}
			}
		}
		callback.playerStopped(0);
	}

	public synchronized void stop() {
		stopped = true;
		notifyAll();
	}
}
