package com.cydalia.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.StrictMode;

import com.cydalia.util.FileManager;
import com.cydalia.util.WccConstant;
import com.dalvaza.Flow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.StandInServer;

/**
 * The download service fetches a job's file from the server, tells the bound screen when it is
 * done, and keeps the finished job for the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
	
	/**
	 * The same path is the URL's suffix and, under stubs/data, the local file the server sends, so
	 * the expected bytes are read from SERVED.
	 */
	private static final String PATH = "/files/soft_3.apk";
	private static final File SERVED = new File("stubs/data" + PATH);
	
	@Before
	public void setUp() {
		StandInServer.start();
	}
	
	@Test
	public void jobDownloadsWholeFileAndReportsFinish() throws Exception {
		String url = WccConstant.IMG_URL + PATH;
		// A one-slot array and a latch hand the finished URL back from the callback, which may run
		// on another thread. Only DownLoadFinish counts down.
		final String[] finished = new String[1];
		final CountDownLatch done = new CountDownLatch(1);
		IDownload service = bind();
		service.registerCallBack(new DownloadCallBack() {
			// The callback lives in the same process, so it needs no binder of its own.
			public IBinder asBinder() {
				return null;
			}
			public void DownLoadUpdate(String url) {
			}
			public void FileSizeUpdate(String url) {
			}
			public void DownLoadFinish(String url) {
				finished[0] = url;
				done.countDown();
			}
		});
		service.InitJobs();
		service.addJob("test", url, FileManager.getExDownLoadPath(), "soft_3.apk", null);
		service.operateJob(url, true);
		
		// The latch gives the download up to 20 s; a timeout fails here rather than hanging the
		// test.
		assertTrue(done.await(20, TimeUnit.SECONDS));
		assertEquals(url, finished[0]);
		byte[] expected = Files.readAllBytes(SERVED.toPath());
		assertArrayEquals(expected, Files.readAllBytes(new File(FileManager.getExDownLoadPath(), "soft_3.apk").toPath()));
		// the finish notification's viewer may take the address out of the app (as a platform that
		// refuses plain file addresses lets it) and reads the file through it
		Context app = RuntimeEnvironment.getApplication();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is posted after the finish call, so the test waits until exactly one is
		// there.
		Flow.waitFor(() -> shadowOf(nm).size() == 1);
		Intent open = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
		// With this set, prepareToLeaveProcess throws for a file: address, so the read below runs
		// only when the intent carries an address that may leave the process.
		StrictMode.enableDeathOnFileUriExposure();
		open.prepareToLeaveProcess(app);
		try (InputStream in = app.getContentResolver().openInputStream(open.getData())) {
			assertArrayEquals(expected, in.readAllBytes());
		}
		
		// A second, freshly created service must still list the job after InitJobs, so the result
		// cannot come from the first instance's job list.
		IDownload restarted = bind();
		restarted.InitJobs();
		for (DownloadJobInfo job : restarted.getJobs()) {
			if (url.equals(job.getOriUrl())) {
				assertTrue(job.isFinished());
				assertEquals(expected.length, job.getTotalSize());
				// The first job with this URL ends the test; fail below is reached only when no
				// job matches.
				return;
			}
		}
		fail("finished job not kept");
	}
	
	private static IDownload bind() {
		// create() runs the service's onCreate, and asInterface on a binder from the same process
		// returns the local object, so calls are direct.
		DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
		return IDownload.Stub.asInterface(service.onBind(new Intent("com.cydalia.service.action.DownLoadSERVICE")));
	}
}
