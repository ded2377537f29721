package com.cydalia.download;

import static com.dalvaza.UpdateVersionActivityTest.URL;
import static com.dalvaza.UpdateVersionActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.cydalia.datacenter.DataBaseHelper;
import com.cydalia.util.FileManager;
import com.dalvaza.Flow;
import com.dalvaza.R;
import com.dalvaza.UpdateVersionActivity;
import com.dalvaza.UpdateVersionActivityTest;
import com.dalvaza.more.MoreActivity;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.StandInServer;

/**
 * Manage downloads: the update's job is listed, paused while the network stalls,
 * resumed to the end and removed with its file.
 */
@RunWith(RobolectricTestRunner.class)
public class DownLoadManageActivityTest {

	/**
	 * choose matches only rows whose texts begin with "[" + JOB + "]", so this must equal the
	 * label the app shows for the update job.
	 */
	private static final String JOB = "com.cydalia_V6.2.0";

	/**
	 * Where the update is saved: setUp deletes it, and the test compares its length with the
	 * served apk and finally checks that it is gone.
	 */
	private final File file = new File(FileManager.getUpdateDir() + FileManager.getUpdateFile());
	private StandInServer server;
	private ActivityController<DownLoadManageActivity> manager;

	@Before
	public void setUp() {
		server = StandInServer.start().publish("6.2.0", false);
		UpdateVersionActivityTest.bindDownloadService();
		// Removing the job record and the file a previous run left keeps the row from starting out
		// paused or finished.
		DataBaseHelper.getInstance(RuntimeEnvironment.getApplication()).deleteJob(URL);
		file.delete();
	}

	@After
	public void tearDown() {
		// Releasing held files before destroying the screen means no request stays blocked on the
		// server after the test.
		server.releaseFiles();
		if (manager != null) {
			manager.destroy();
		}
	}

	@Test
	public void jobIsListedPausedResumedAndRemoved() {
		MoreActivity more = Flow.open(MoreActivity.class, new Intent());
		more.findViewById(R.id.moreinfo_update).performClick();
		UpdateVersionActivity update = Flow.follow(more);
		Flow.waitFor(() -> update.findViewById(R.id.UpdateNow).isShown());
		// Holding the body before the click keeps the job downloading long enough for the row to
		// show that state and for the pause to reach it.
		server.holdFiles();
		update.findViewById(R.id.UpdateNow).performClick();
		// The manager is built from the intent the update screen itself started, so it gets the
		// same extras the app passes.
		manager = Robolectric.buildActivity(DownLoadManageActivity.class, Flow.started(update)).setup();
		ListView jobs = manager.get().findViewById(R.id.downloadjob_list);
		// row reads the job's row text afresh on each poll until the downloading label appears.
		Flow.waitFor(() -> row(jobs, JOB).contains("[正在下载]"));

		// pause: the server takes no ranges, so the app warns that the download restarts
		choose(jobs, "停止下载");
		assertEquals("该链接不支持断点续传，停止后须重新下载！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Flow.waitFor(() -> row(jobs, JOB).contains("[已暂停]"));
		// Releasing the held body lets the saved file reach the full length of the served apk
		// before the job is started again.
		server.releaseFiles();
		Flow.waitFor(() -> file.length() == new File("stubs/data/files/wcc_6.2.0.apk").length());

		choose(jobs, "开始下载");
		Flow.waitFor(() -> row(jobs, JOB).contains("[下载完成]"));

		choose(jobs, "删除文件");
		// row gives an empty text once the job is no longer listed.
		Flow.waitFor(() -> row(jobs, JOB).isEmpty());
		assertFalse(file.exists());
	}

	/** Taps the job's row and picks option in the dialog it opens. */
	private static void choose(ListView jobs, String option) {
		// Rows are built from the adapter on each pass, so the test does not depend on which rows
		// are laid out on screen.
		for (int i = 0; i < jobs.getAdapter().getCount(); i++) {
			if (Flow.texts(jobs.getAdapter().getView(i, null, jobs)).startsWith("[" + JOB + "]")) {
				jobs.performItemClick(null, i, 0);
				CharSequence[] items = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
				// The option is found by its index in the dialog's items, so the order of the
				// options does not matter to the test.
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(Arrays.asList(items).indexOf(option));
				return;
			}
		}
		// Reached only when no row begins with the job label.
		throw new AssertionError("no job " + JOB);
	}
}
