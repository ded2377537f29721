package com.dalvaza.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.dalvaza.Flow;
import com.dalvaza.R;
import com.dalvaza.compare.WeiboSendActivity;
import com.cydalia.util.WccWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.StandInServer;

/** From More → 分享: Weibo posts (sign-in first, then the post) and the SMS and mail recommendations. */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

	private ShareActivity share;

	@Before
	public void setUp() {
		StandInServer.start();
		MoreActivity more = Flow.open(MoreActivity.class, new Intent());
		more.findViewById(R.id.moreinfo_share).performClick();
		share = Flow.follow(more);
	}

	@Test
	public void weiboPostNeedsTheSignInThenReachesWeibo() {
		// without a token the Weibo sign-in page opens first (a service that is not rebuilt)
		Intent signIn = click(0);
		assertEquals(WccWebView.class.getName(), signIn.getComponent().getClassName());
		assertTrue(signIn.getStringExtra("webview_url").startsWith("https://api.weibo.com/oauth2/authorize"));

		// the token as the Sina sign-in's callback stores it
		share.getSharedPreferences("sina_token_info", Context.MODE_PRIVATE).edit().putString("sina_access_token", "s0k")
				.putString("sina_expires_in", "3600").putLong("sina_time_old", System.currentTimeMillis()).commit();
		Intent sina = click(0);
		assertEquals(share.getString(R.string.str_share_13), sina.getStringExtra("weibo_content"));
		assertEquals("微博分享成功!", send(sina, "扫条码比价，真方便"));
		// Weibo refuses the same text twice
		assertEquals("微博分享失败,请不要重复发送!", send(sina, "扫条码比价，真方便"));

		// Tencent's sign-in page hands back a code; the app trades it for a token, then posts
		WccWebView tencent = Flow.open(click(1));
		WebView page = tencent.findViewById(R.id.webview);
		shadowOf(page).getWebViewClient().onPageStarted(page, "http://www.cydalia.com/tencent/callback?code=c1&openid=o1&openkey=k1", null);
		assertEquals("微博分享成功!", send(Flow.started(tencent), "扫条码比价，真方便"));
	}

	@Test
	public void aPostMayFillAll140Characters() {
		WeiboSendActivity weibo = Flow.open(new Intent(share, WeiboSendActivity.class).putExtra("weibo_platform", "sina"));
		EditText edit = weibo.findViewById(R.id.Edit);
		edit.setText("扫".repeat(139));
		edit.setSelection(139);
		// the 140th character typed stays
		edit.getText().append("码");
		assertEquals("扫".repeat(139) + "码", edit.getText().toString());
	}

	@Test
	public void recommendBySmsAndMail() {
		Intent sms = click(2);
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals(share.getString(R.string.str_share_7), sms.getStringExtra("sms_body"));

		Intent mail = click(3);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:", mail.getDataString());
		assertEquals(share.getString(R.string.str_share_7), mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	private Intent click(int row) {
		ListView list = (ListView) share.findViewById(R.id.ListShared);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		return Flow.started(share);
	}

	/** Sends text from the compose screen; the toast the answer gives. */
	private static String send(Intent compose, String text) {
		ShadowToast.reset();
		WeiboSendActivity weibo = Flow.open(compose);
		((EditText) weibo.findViewById(R.id.Edit)).setText(text);
		weibo.findViewById(R.id.btn_start).performClick();
		Flow.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}
}
