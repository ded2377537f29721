/*
 * Opens the QR result screen with raw scanned strings and checks how each content format is split
 * into labelled fields, and which action button and copy and share targets it offers. Most cases
 * go through show, which opens the screen with the errorTypeIs5 extra and waits until fields or
 * the map appear. Some also go through act, which checks the button's label, clicks it and returns
 * the started intent. The business-card case instead starts from the product lookup screen, so the
 * result screen is reached through the server's answer.
 */
package com.dalvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cydalia.util.WccWebView;
import com.dalvaza.compare.WccCommodityActivity;
import com.dalvaza.map.WccItemizedOverlay;
import com.dalvaza.vendor.CouponDetailActivity;
import com.mapbar.android.maps.GeoPoint;
import com.mapbar.android.maps.MapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.StandInServer;

/** A QR code's content read and acted on. */
@RunWith(RobolectricTestRunner.class)
public class QRContentResultViewTest {

	@Before
	public void setUp() {
		StandInServer.start();
	}

	@Test
	public void businessCardFromTheServerIsShownAddedCopiedAndShared() throws Exception {
		// a scan-history row holding a business card QR; the server answers errorType 5
		WccCommodityActivity lookup = Flow.open(WccCommodityActivity.class, new Intent()
				.putExtra("scan_result", "MECARD:N:王小明;ORG:示例科技;TEL:13800000003;EMAIL:wang@example.org;;")
				.putExtra("RequireAction", 11469302));
		// The lookup hands over to the result screen; the card fields fill asynchronously, so the
		// add button turning visible is the signal that parsing is done.
		final QRContentResultView card = Flow.follow(lookup);
		final Button add = card.findViewById(R.id.btn_content_operate);
		Flow.waitFor(() -> add.getVisibility() == View.VISIBLE);
		assertEquals("[姓名:][王小明][手机:][13800000003][邮箱:][wang@example.org][公司:][示例科技]",
				Flow.texts(card.findViewById(R.id.lL_qrcode_resultinfo)));

		// Adding the card builds an insert intent whose contact extras carry the MECARD fields: N
		// becomes the name, TEL the phone, EMAIL the email and ORG the company.
		add.performClick();
		Intent contact = Flow.started(card);
		assertEquals(Intent.ACTION_INSERT, contact.getAction());
		assertEquals("王小明", contact.getStringExtra(ContactsContract.Intents.Insert.NAME));
		assertEquals("13800000003", contact.getStringExtra(ContactsContract.Intents.Insert.PHONE));
		assertEquals("wang@example.org", contact.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
		assertEquals("示例科技", contact.getStringExtra(ContactsContract.Intents.Insert.COMPANY));

		card.findViewById(R.id.itv_qrcode_copy).performClick();
		assertEquals("成功复制到剪贴板", ShadowToast.getTextOfLatestToast());
		ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().contains("N:王小明"));

		card.findViewById(R.id.itv_qrcode_message).performClick();
		Intent sms = Flow.started(card);
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertTrue(sms.getStringExtra("sms_body").contains("TEL:13800000003"));
	}

	/** What each content format is recognised as, and the action it offers. */
	@Test
	public void contentFormatsGetTheirOwnAction() throws Exception {
		Intent sms = act("SMSTO:13800000001:明天见", "发短信");
		assertEquals("smsto:13800000001", sms.getDataString());
		assertEquals("明天见", sms.getStringExtra("sms_body"));

		Intent mail = act("MATMSG:TO:shop@example.org;SUB:咨询;BODY:你好;;", "发邮件");
		assertEquals("mailto:shop@example.org", mail.getDataString());
		assertEquals("咨询", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("你好", mail.getStringExtra(Intent.EXTRA_TEXT));

		// A 144-character string that starts with 30 and is padded with ones is recognised as a
		// ticket and opens the web view.
		StringBuilder ticket = new StringBuilder("30");
		while (ticket.length() < 144) {
			ticket.append('1');
		}
		assertEquals(WccWebView.class.getName(), act(ticket.toString(), "防伪小帖示").getComponent().getClassName());

		Intent coupon = act("[DD1000100001]家乐福满100减20", "打开优惠券");
		assertEquals(CouponDetailActivity.class.getName(), coupon.getComponent().getClassName());
		assertEquals("[DD1000100001]", coupon.getStringExtra("DingDindCouponId"));

		// longitude first: the point is put back in latitude, longitude order
		QRContentResultView geo = show("geo:121.4737,31.2304");
		MapView map = geo.findViewById(R.id.result_mapview);
		assertEquals(View.VISIBLE, map.getVisibility());
		// Coordinates are held as degrees times one million: 31.2304 becomes 31230400 and 121.4737
		// becomes 121473700.
		GeoPoint point = ((WccItemizedOverlay) map.getOverlays().get(0)).getItem(0).getPoint();
		assertEquals(31230400, point.getLatitudeE6());
		assertEquals(121473700, point.getLongitudeE6());

		QRContentResultView url = show("http://www.example.org/promo");
		assertTrue(Flow.texts(url.findViewById(R.id.lL_qrcode_resultinfo)).contains("[http://www.example.org/promo]"));
		// A plain web address gets no action button; the address is only listed as a field.
		assertEquals(View.GONE, url.findViewById(R.id.btn_content_operate).getVisibility());
	}

	@Test
	public void trainTicketNumberIsItsLetterAndSixDigits() {
		// The same padded string as above; the screen lists the ticket number E111111 among its
		// fields.
		StringBuilder ticket = new StringBuilder("30");
		while (ticket.length() < 144) {
			ticket.append('1');
		}
		QRContentResultView screen = show(ticket.toString());
		assertTrue(Flow.texts(screen.findViewById(R.id.lL_qrcode_resultinfo)).contains("[E111111]"));
	}

	/** Shows the content, checks the action button's word, clicks it and returns what it starts. */
	private static Intent act(String content, String word) {
		// Checking the label first makes a wrong format detection fail here rather than at the
		// started intent.
		QRContentResultView screen = show(content);
		Button operate = screen.findViewById(R.id.btn_content_operate);
		assertEquals(word, operate.getText().toString());
		operate.performClick();
		return Flow.started(screen);
	}

	private static QRContentResultView show(String content) {
		final QRContentResultView screen = Flow.open(QRContentResultView.class,
				new Intent().putExtra("errorTypeIs5", true).putExtra("scan_result", content));
		final LinearLayout fields = screen.findViewById(R.id.lL_qrcode_resultinfo);
		// Either signal ends the wait, since geo content is shown on the map view.
		Flow.waitFor(() -> fields.getChildCount() > 0 || screen.findViewById(R.id.result_mapview).getVisibility() == View.VISIBLE);
		return screen;
	}
}
