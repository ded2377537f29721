/*
 * Checks one full recording round against the fake microphone source. The test records for about
 * 300 ms into a file in the cache directory. It then waits for the stopped callback, checks the
 * exact order of state changes, and checks that the file opens with the microphone's byte pattern.
 */
package com.cydalia.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

/**
 * The microphone is a source that delivers a known byte pattern every 20 ms; the encoder is the
 * AudioCoreJNI stand-in, which passes the PCM through to the file.
 */
@RunWith(RobolectricTestRunner.class)
public class AACAudioRecorderTest {

	@Test
	public void recordingWritesMicrophoneDataToFile() throws Exception {
		// Each read blocks for 20 ms and then fills all size bytes with 0, 1, … 99, 0, 1 …,
		// counted from the start of this read, and always reports a full read.
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
				}
				for (int i = 0; i < size; i++) {
					data[offset + i] = (byte) (i % 100);
				}
				return size;
			}
		});
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "comment.aac");
		// The listener is called from the recorder's side while the test thread reads the list
		// afterwards, so a thread-safe list is used.
		final List<Integer> states = new CopyOnWriteArrayList<Integer>();
		// Released only by the STOPPED state, so the assertions wait until stopping has finished
		// and not just been requested.
		final CountDownLatch stopped = new CountDownLatch(1);
		AACAudioRecorder recorder = new AACAudioRecorder();
		recorder.setOnRecorderStateChangeListener(new AACAudioRecorder.OnRecorderStateChangeListener() {
			public void onStateChange(AACAudioRecorder r, int state) {
				states.add(state);
				if (state == AACAudioRecorder.RECORDER_STATE_STOPPED) {
					stopped.countDown();
				}
			}

			public void onIntensityChange(AACAudioRecorder r, int intensity) {
			}
		});

		recorder.prepare(file.getPath(), 30);
		recorder.startRecoding();
		// About 300 ms of recording, roughly fifteen 20 ms reads, which is well over the 100 bytes
		// checked below.
		Thread.sleep(300);
		recorder.stopRecording();

		// The wait is capped at 5 seconds, so a recorder that never reports STOPPED fails the test
		// instead of hanging.
		assertTrue(stopped.await(5, TimeUnit.SECONDS));
		// The states must come exactly once each and in this order: initialized, recording, data
		// ready, stopped.
		assertEquals(Arrays.asList(AACAudioRecorder.RECORDER_STATE_INITIALIZED, AACAudioRecorder.RECORDER_STATE_RECORDING,
				AACAudioRecorder.RECORDER_STATE_AAC_DATAREDAY, AACAudioRecorder.RECORDER_STATE_STOPPED), states);
		byte[] written = Files.readAllBytes(file.toPath());
		assertTrue(written.length >= 100);
		// Since each read starts its pattern at 0, written[i] is expected to be i % 100; for
		// example byte 57 must be 57.
		for (int i = 0; i < 100; i++) {
			assertEquals((byte) (i % 100), written[i]);
		}
	}
}
