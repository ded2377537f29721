/*
 * Robolectric tests of following other users, logged in as 10004, who starts out following 10002.
 * One test opens the follow list from the user center (through AccountActivityTest.userCenter) and
 * opens the followed profile. It flips the follow button off and back on, then unfollows from the
 * list row through a confirm dialog. The others open a profile from a comment author in
 * CommentsActivity and from a profile link handled by WccWebView's WebViewClient.
 */
package com.dalvaza.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;

import com.cydalia.datacenter.WccConfigure;
import com.cydalia.util.WccWebView;
import com.dalvaza.Flow;
import com.dalvaza.MainActivity;
import com.dalvaza.R;
import com.dalvaza.compare.CommentsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.StandInServer;

/**
 * The users I follow, another user's profile with follow/unfollow, and a comment author's
 * profile. Logged in as the login leaves it, as 10004 (小周), who follows 10002 (小李).
 */
@RunWith(RobolectricTestRunner.class)
public class OtherPeopleAccountActivityTest {

	private Application app;

	@Before
	public void setUp() {
		StandInServer.start();
		Flow.freshDataProvider();
		app = RuntimeEnvironment.getApplication();
		// Sets the user id before any activity opens, so the user tab shows 10004's center.
		WccConfigure.setUserId(app, "10004");
	}

	@Test
	public void followedUserProfileTogglesFollowAndListUnfollows() {
		MainActivity main = AccountActivityTest.userCenter("小周");
		AccountActivity.getInstance().findViewById(R.id.lLAttentions).performClick();
		UserInfoAttentionActivity attention = Flow.follow(main);
		ListView list = attention.findViewById(R.id.userdetailinfoattention_list);
		// Exactly one followed user: the row shows the name and its unfollow button.
		assertEquals("[小李][取消关注]\n", Flow.rows(list));

		// Flow.tap returns the tapped row, which is kept so its unfollow button can be pressed
		// after the profile round trip.
		View row = Flow.tap(list, "[小李]");
		OtherPeopleAccountActivity other = Flow.follow(attention);
		Flow.waitFor(() -> Flow.texts(other.getWindow().getDecorView()).contains("[小李]"));
		assertTrue(Flow.texts(other.getWindow().getDecorView()).contains("[北京市]"));
		Button follow = other.findViewById(R.id.btn_otheraccount_attention);
		// The button label follows the server's follow state, and each click flips it once the
		// toast confirms.
		assertEquals("取消关注", follow.getText().toString());
		follow.performClick();
		Flow.waitForToast("取消关注成功");
		assertEquals("添加关注", follow.getText().toString());
		follow.performClick();
		Flow.waitForToast("添加关注成功");
		assertEquals("取消关注", follow.getText().toString());

		row.findViewById(R.id.btn_userinfoattentions_item).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Flow.waitForToast("暂无您的关注信息");
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void commentAuthorOpensTheirProfile() {
		// The extras tell CommentsActivity which product's comments to load and what title to
		// show.
		Intent comments = new Intent().putExtra("barcode_info", "1001").putExtra("FromType", "2")
				.putExtra("TopicName", "清香绿茶 500ml");
		CommentsActivity activity = Flow.open(CommentsActivity.class, comments);
		// The comment list follows the retry view in its frame.
		ListView list = (ListView) ((ViewGroup) activity.findViewById(R.id.lL_commoditycomment_list)).getChildAt(1);
		Flow.waitFor(() -> Flow.rows(list).contains("[小李]"));
		// The click target is the username text inside the row, not the row itself.
		Flow.tap(list, "[小李]").findViewById(R.id.tv_behavior_item_username).performClick();
		OtherPeopleAccountActivity other = Flow.follow(activity);
		// The profile gets the comment author's user id as otheraccount_urid.
		assertEquals("10002", other.getIntent().getStringExtra("otheraccount_urid"));
		Flow.waitFor(() -> Flow.texts(other.getWindow().getDecorView()).contains("[小李]"));
	}

	@Test
	public void webPageProfileLinkWithOneParameterOpensTheirProfile() {
		WccWebView page = Flow.open(WccWebView.class, new Intent().putExtra("webview_url", "about:blank"));
		WebView web = page.findViewById(R.id.webview);
		// The WebViewClient is called directly with a link carrying only urid; it starts the
		// profile screen with that id instead of loading the page.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.cydalia.com/his?urid=10002");
		assertEquals("10002", Flow.started(page).getStringExtra("otheraccount_urid"));
	}
}
