package com.dalvaza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.StrictMode;
import android.widget.ListView;
import android.widget.TextView;

import com.cydalia.datacenter.DataBaseHelper;
import com.cydalia.datacenter.WccConfigure;
import com.cydalia.download.DownLoadManageActivity;
import com.cydalia.download.DownloadService;
import com.cydalia.util.FileManager;
import com.dalvaza.more.MoreActivity;

import java.io.File;
import java.nio.file.Files;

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
 * Update the app: a start opens the update screen for the stand-in's forced 6.2.0; the check
 * finds it, the download manager fetches it through the download service, and the update screen then
 * offers to install the package.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateVersionActivityTest {

	public static final String URL = "http://img.shopscan.example/files/wcc_6.2.0.apk";

	private final WccApplication app = (WccApplication) RuntimeEnvironment.getApplication();
	private ActivityController<DownLoadManageActivity> manager;

	@Before
	public void setUp() {
		StandInServer.start().publish("6.2.0", true);
		bindDownloadService();
		// no package from an earlier run
		DataBaseHelper.getInstance(app).deleteJob(URL);
		new File(FileManager.getUpdateDir() + FileManager.getUpdateFile()).delete();
	}

	/** Robolectric binds nothing by itself: bindService gets the app's own service. */
	public static void bindDownloadService() {
		Intent action = new Intent("com.cydalia.service.action.DownLoadSERVICE")
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		DownloadService service = Robolectric.buildService(DownloadService.class, action).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(action,
				new ComponentName(RuntimeEnvironment.getApplication(), DownloadService.class), service.onBind(action));
	}

	@After
	public void tearDown() {
		if (manager != null) {
			manager.destroy();
		}
	}

	@Test
	public void newVersionIsDownloadedAndOfferedForInstall() throws Exception {
		MoreActivity more = Flow.open(MoreActivity.class, new Intent());
		more.findViewById(R.id.moreinfo_update).performClick();
		UpdateVersionActivity update = Flow.follow(more);
		TextView status = update.findViewById(R.id.UpdateVersionStatus);
		Flow.waitFor(() -> status.getText().toString().startsWith("发现新版本"));
		assertEquals("1. 新增海报促销\n2. 修复已知问题", ((TextView) update.findViewById(R.id.Description)).getText().toString());
		update.findViewById(R.id.UpdateNow).performClick();

		manager = Robolectric.buildActivity(DownLoadManageActivity.class, Flow.started(update)).setup();
		ListView jobs = manager.get().findViewById(R.id.downloadjob_list);
		Flow.waitFor(() -> row(jobs, "com.cydalia_V6.2.0").contains("[下载完成]"));
		assertArrayEquals(Files.readAllBytes(new File("stubs/data/files/wcc_6.2.0.apk").toPath()),
				Files.readAllBytes(new File(FileManager.getUpdateDir() + FileManager.getUpdateFile()).toPath()));

		// back on the update screen the package (same version and MD5 as the server's) is ready to install
		UpdateVersionActivity again = Flow.open(UpdateVersionActivity.class, new Intent());
		Flow.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent install = Flow.started(again);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(FileManager.getUpdateDir() + FileManager.getUpdateFile(), install.getData().getPath());
		// the address may leave the app on a platform that refuses plain file addresses
		StrictMode.enableDeathOnFileUriExposure();
		install.prepareToLeaveProcess(again);
	}

	@Test
	public void startOpensTheForcedUpdateEvenWithRemindersOff() {
		WccConfigure.setAutoUpdate(app, false);
		MainActivity main = Flow.open(MainActivity.class, new Intent());
		assertEquals(UpdateVersionActivity.class.getName(), Flow.started(main).getComponent().getClassName());
	}

	/** The texts of the job row named name, "" when there is none. */
	public static String row(ListView jobs, String name) {
		for (int i = 0; i < jobs.getAdapter().getCount(); i++) {
			String texts = Flow.texts(jobs.getAdapter().getView(i, null, jobs));
			if (texts.startsWith("[" + name + "]")) {
				return texts;
			}
		}
		return "";
	}
}
