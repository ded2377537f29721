/*
 * Opens a product page from a barcode and a product id, follows it to HoroscopeView, then takes
 * one sign's reading through commenting and Weibo sharing. The sign grid fills asynchronously, so
 * the test waits for all twelve signs before reading titles or the day's log file. A Sina token is
 * written to shared preferences just before the share click, so that the compose screen opens with
 * the screenshot attached.
 */
package com.dalvaza.horoscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.RatingBar;

import com.dalvaza.Flow;
import com.dalvaza.R;
import com.dalvaza.compare.MyCommentActivity;
import com.dalvaza.compare.WccCommodityActivity;
import com.dalvaza.compare.WeiboSendActivity;
import com.cydalia.util.FileManager;
import com.cydalia.util.VeDate;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.StandInServer;

/**
 * A product whose maker runs a horoscope event opens today's readings; a sign shows its stars, and its
 * screenshot is posted to Weibo.
 */
@RunWith(RobolectricTestRunner.class)
public class HoroscopeViewTest {

	@Before
	public void setUp() {
		StandInServer.start();
	}

	@Test
	public void productWithTheEventShowsTodaysReadingForASign() throws Exception {
		// the product result, as a list row opens it
		WccCommodityActivity product = Flow.open(WccCommodityActivity.class, new Intent()
				.putExtra("scan_result", "6923456789012").putExtra("pkid_result", "1002").putExtra("RequireAction", 11469302));
		HoroscopeView horoscope = Flow.follow(product);
		GridView signs = (GridView) horoscope.findViewById(R.id.horoscope_grid);
		// Twelve entries, one per sign; a lower count means the day's readings have not loaded
		// yet.
		Flow.waitFor(() -> signs.getAdapter().getCount() == 12);
		assertEquals("[星语面包 今日运势]", Flow.texts(horoscope.findViewById(R.id.horoscope_title)));
		// the day's answer is kept for the day
		assertTrue(FileManager.r(FileManager.getHoroscopeLogPath() + "星语面包").contains(VeDate.getDay(VeDate.getNow())));

		// Position 1 is expected to be 金牛座, the second sign in the grid's order.
		signs.performItemClick(signs.getAdapter().getView(1, null, signs), 1, 1);
		// Idling the main looper for two seconds lets delayed work that fills the detail view run
		// before its texts are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("[金牛座]", Flow.texts(horoscope.findViewById(R.id.tv_constellation_name)));
		assertEquals("[金牛座今日运势]", Flow.texts(horoscope.findViewById(R.id.horoscope_detail_title)));
		assertEquals("[综合]", Flow.texts(horoscope.findViewById(R.id.tv_type1_name)));
		assertTrue(((RatingBar) horoscope.findViewById(R.id.ratingbar_type1_level)).getRating() >= 1);

		// The comment screen is expected to receive the product id 1002 from the opening intent as
		// barcode_info, not the scanned barcode.
		horoscope.findViewById(R.id.horoscope_detail_comment).performClick();
		Intent comment = Flow.started(horoscope);
		assertEquals(MyCommentActivity.class.getName(), comment.getComponent().getClassName());
		assertEquals("1002", comment.getStringExtra("barcode_info"));

		// share to Sina (signed in as the sign-in leaves it): the reading's screenshot goes with the post
		horoscope.getSharedPreferences("sina_token_info", Context.MODE_PRIVATE).edit().putString("sina_access_token", "h0k")
				.putString("sina_expires_in", "3600").putLong("sina_time_old", System.currentTimeMillis()).commit();
		// Because the token was saved just now with a 3600 lifetime, the share goes straight to
		// WeiboSendActivity.
		horoscope.findViewById(R.id.horoscope_detail_share_sina).performClick();
		WeiboSendActivity send = Flow.follow(horoscope);
		// The delete-image label shows that an image, the reading's screenshot, came with the
		// compose screen.
		assertEquals("[删除图片]", Flow.texts(send.findViewById(R.id.btn_editimage)));
		send.findViewById(R.id.btn_start).performClick();
		// A successful send finishes the compose screen; the toast is checked only after that.
		Flow.waitFor(() -> send.isFinishing());
		assertEquals("微博分享成功!", ShadowToast.getTextOfLatestToast());
	}
}
