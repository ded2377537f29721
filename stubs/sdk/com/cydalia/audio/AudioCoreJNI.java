// Stand-in for the native AAC encoder AudioCoreJNI: it does not encode, it passes the PCM through, so a recorded ".aac" file holds raw 16-bit PCM.
package com.cydalia.audio;

public class AudioCoreJNI {

	private static AudioCoreJNI instance;

	private boolean initialized;

	public static synchronized AudioCoreJNI getInstance() {
		if (instance == null) {
			instance = new AudioCoreJNI();
		}
		return instance;
	}

	public void initialize(AudioCoreConfiguration config) {
		initialized = true;
	}

	public boolean isInitialized() {
		return initialized;
	}

	/**
	 * Room for the output of one encode call of the given number of 16-bit samples.
	 */
	public int getOutputBufferSize(int samples) {
		return samples * 2;
	}

	/**
	 * Copies length bytes of PCM from in (as many as out holds) and returns how many it wrote.
	 */
	public int encode(byte[] in, int offset, int length, byte[] out) {
		if (length <= 0) {
			return 0;
		}
		int count = Math.min(length, out.length);
		System.arraycopy(in, offset, out, 0, count);
		return count;
	}

	/**
	 * Nothing is held back between calls, so there is nothing left to write.
	 */
	public byte[] flush() {
		return null;
	}

	public void close() {
		initialized = false;
	}
}
