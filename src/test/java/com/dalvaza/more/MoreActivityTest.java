/*
 * Opens a fresh MoreActivity for each test and clicks its rows. Each test then checks either the
 * screen that Flow.follow lands on or the Intent that Flow.started reports. The about, cooperation
 * and disclaimer rows all lead to AboutWccActivity and differ only in the texts it shows. The
 * about and texts helpers click a row and gather the whole page's text. Feedback is sent to the
 * server, so the test waits for the success toast instead of reading it at once.
 */
package com.dalvaza.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.cydalia.util.WccWebView;
import com.dalvaza.Flow;
import com.dalvaza.R;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.StandInServer;

/** On the More screen: help, about / cooperation / disclaimer, customer service, feedback. */
@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {

	private MoreActivity more;

	@Before
	public void setUp() {
		StandInServer.start();
		more = Flow.open(MoreActivity.class, new Intent());
	}

	@Test
	public void helpShowsTheLocalHelpPage() throws Exception {
		more.findViewById(R.id.moreinfo_help).performClick();
		WccWebView help = Flow.follow(more);
		WebView web = help.findViewById(R.id.webview);
		// Help is a bundled asset loaded into the WebView. The test waits until its URL is the
		// last one loaded, then reads the same asset to confirm it holds the help heading.
		Flow.waitFor(() -> "file:///android_asset/wcc_help.html".equals(shadowOf(web).getLastLoadedUrl()));
		try (InputStream page = help.getAssets().open("wcc_help.html")) {
			assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("<h3>使用帮助</h3>"));
		}
	}

	@Test
	public void aboutCooperationAndDisclaimerShowTheirPages() {
		// Every text on the page is gathered in order, so the back button, the title and the body
		// all appear in one string.
		assertEquals("[返回][关于我们][本软件提供条码扫描、商品比价、商家与品牌信息、优惠券等服务。]", texts(about(R.id.moreinfo_about)));
		assertEquals("[返回][免责声明][本软件所示价格与商品信息仅供参考，以商家实际为准。]", texts(about(R.id.moreinfo_statement)));
		AboutWccActivity cooperation = about(R.id.moreinfo_cooperate);
		assertEquals("[返回][商务合作][欢迎商家与我们洽谈合作。][邮箱：][cooperate@shopscan.example]", texts(cooperation));
		// Clicking the email line starts an ACTION_SENDTO intent whose mailto data carries the
		// address shown on the page.
		cooperation.findViewById(R.id.lL_cooperation_email).performClick();
		Intent mail = Flow.started(cooperation);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:cooperate@shopscan.example", mail.getDataString());
	}

	@Test
	public void serviceRowDialsTheHotline() {
		more.findViewById(R.id.moreinfo_service).performClick();
		Intent dial = Flow.started(more);
		// ACTION_DIAL only fills in the dialer with the hotline number; it places no call.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:400 555 0100", dial.getData().toString());
	}

	@Test
	public void feedbackIsSentToTheServer() {
		more.findViewById(R.id.moreinfo_feedback).performClick();
		FeedbackActivity feedback = Flow.follow(more);
		View send = feedback.findViewById(R.id.send_fb);
		// An empty send is refused with a toast and the screen stays open; only the second send,
		// with text, reaches the server.
		send.performClick();
		assertEquals("请输入反馈内容!", ShadowToast.getTextOfLatestToast());
		((EditText) feedback.findViewById(R.id.feedbackText)).setText("扫描很快，希望增加更多超市");
		send.performClick();
		Flow.waitForToast("提交成功，感谢您的反馈!");
		// A successful submit finishes the feedback screen.
		assertTrue(feedback.isFinishing());
	}

	/**
	 * Clicks the given row on More and returns the AboutWccActivity it opens.
	 */
	private AboutWccActivity about(int row) {
		more.findViewById(row).performClick();
		return Flow.follow(more);
	}

	private static String texts(AboutWccActivity page) {
		// android.R.id.content is the root of the activity's layout, so every text on the page is
		// collected.
		return Flow.texts(page.findViewById(android.R.id.content));
	}
}
