// Stand-in for the native audio core's encoder settings (AudioCoreJNI's stand-in passes PCM through whatever the type).
package com.cydalia.audio;

public class AudioCoreConfiguration {

	public enum EncoderType {
		AAC
	}

	public AudioCoreConfiguration(EncoderType encoderType) {
	}
}
