/*
 * Opens the recommended-software screen from its home entry, goes on to a topic list, then
 * downloads one program, checking each screen's texts along the way. setUp starts StandInServer
 * and binds the download service through UpdateVersionActivityTest before any screen opens. Both
 * lists fill asynchronously, so the test waits for two rows before reading them. The run ends by
 * comparing the saved apk byte for byte with stubs/data/files/soft_2.apk.
 */
package com.dalvaza.more;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.os.StrictMode;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cydalia.util.FileManager;
import com.dalvaza.Flow;
import com.dalvaza.R;
import com.dalvaza.UpdateVersionActivityTest;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.StandInServer;

/**
 * Recommended software: the home entry lists the programs by category; a topic of several
 * programs opens its own list, and a program picked there is downloaded and offered for install.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonSoftwareActivityTest {

	@Before
	public void setUp() {
		StandInServer.start();
		// The test ends on a file that the download dialog saves, so the download service is bound
		// before anything opens.
		UpdateVersionActivityTest.bindDownloadService();
	}

	@Test
	public void topicProgramIsDownloadedAndOfferedForInstall() throws Exception {
		CommonSoftwareActivity soft = Flow.home("常用软件");
		ListView list = soft.findViewById(R.id.list_commonsoftware);
		Flow.waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("[生活服务][购物]", Flow.texts(soft.findViewById(R.id.tabbar_commonsoftware)));
		// Row texts come out in view order: name, then description, then the download button
		// label.
		assertEquals("[示例记账][随手记录日常开支][下载]", Flow.texts(list.getAdapter().getView(0, null, list)));

		ViewGroup topics = soft.findViewById(R.id.topic_viewflispper);
		// The first topic image on the flipper's first page opens that topic's own program list.
		topics.getChildAt(0).findViewById(R.id.iv_topic_1).performClick();
		TopicSoftwareActivity topic = Flow.follow(soft);
		ListView programs = topic.findViewById(R.id.list_topicsoftware);
		Flow.waitFor(() -> programs.getAdapter().getCount() == 2);
		assertEquals("生活服务", ((TextView) topic.findViewById(R.id.tv_topicsoftware_titlename)).getText().toString());

		// A null view with position 1 selects the second program, which shows a confirmation
		// dialog.
		programs.performItemClick(null, 1, 0);
		Dialog confirm = ShadowDialog.getLatestDialog();
		// The trailing newline is part of the expected description.
		assertEquals("查询城市公交线路。\n", ((TextView) confirm.findViewById(R.id.tv_softwareDescription)).getText().toString());
		confirm.findViewById(R.id.bt_download).performClick();
		SoftDownloadDialogActivity download = Flow.follow(topic);
		assertEquals("示例公交", ((TextView) download.findViewById(R.id.Framename)).getText().toString());

		// The next intent from the download dialog is the install request for the apk, saved under
		// the external download path with the program's name.
		Intent install = Flow.started(download);
		File apk = new File(FileManager.getExDownLoadPath(), "示例公交.apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(apk.getPath(), install.getData().getPath());
		// the address may leave the app on a platform that refuses plain file addresses
		StrictMode.enableDeathOnFileUriExposure();
		install.prepareToLeaveProcess(download);
		// Byte equality with the source apk shows the download was written in full.
		assertArrayEquals(Files.readAllBytes(new File("stubs/data/files/soft_2.apk").toPath()), Files.readAllBytes(apk.toPath()));
	}
}
