package com.dalvaza.compare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvaza.Flow;
import com.dalvaza.R;
import com.dalvaza.horoscope.HoroscopeView;
import com.cydalia.datacenter.WccConfigure;
import com.cydalia.util.WccWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StandInServer;

/**
 * The bread's maker runs a scan lottery with a daily horoscope. Re-opening a scan from history
 * (RequireAction 11469301, as the history row of a scan without a name opens it) counts as the scan: the
 * horoscope opens, and back on the result the prize dialogs let 小李 (logged in with the state the login
 * leaves) claim the prize and share it.
 */
@RunWith(RobolectricTestRunner.class)
public class LuckyPrizeTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		StandInServer.start();
		Flow.freshDataProvider();
		WccConfigure.setUserId(app, "10002");
		WccConfigure.setUserPoints(app, "300");
	}

	@Test
	public void winnerClaimsThePrizeAndSharesIt() throws Exception {
		ActivityController<WccCommodityActivity> controller = Robolectric.buildActivity(WccCommodityActivity.class,
				new Intent(app, WccCommodityActivity.class).putExtra("scan_result", "6923456789012")
						.putExtra("RequireAction", 11469301)).setup();
		WccCommodityActivity result = controller.get();
		assertEquals(HoroscopeView.class.getName(), Flow.started(result).getComponent().getClassName());
		assertEquals("全麦面包 400g", ((TextView) result.findViewById(R.id.tv_commodity_name)).getText().toString());
		controller.pause().stop().restart().start().resume();

		AlertDialog win = (AlertDialog) shown(R.id.tv_prizedialog_msg, "恭喜您获得");
		assertEquals("恭喜您获得星语面包礼盒!", text(win, R.id.tv_prizedialog_msg));
		win.findViewById(R.id.btn_prizedialog_get).performClick();

		Dialog form = shown(R.id.btn_personinfo_submit, "提交");
		((EditText) form.findViewById(R.id.et_personinfo_username)).setText("李 明");
		((EditText) form.findViewById(R.id.et_personinfo_address)).setText("北京市东城区示例街9号");
		form.findViewById(R.id.btn_personinfo_submit).performClick();
		assertEquals("李明", text(form, R.id.et_personinfo_username));
		assertEquals("手机号不能为空!", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.et_personinfo_phone)).setText("13900000002");
		form.findViewById(R.id.btn_personinfo_submit).performClick();

		AlertDialog claimed = (AlertDialog) shown(R.id.tv_prizedialog_msg, "领奖信息已提交");
		assertEquals(View.VISIBLE, claimed.findViewById(R.id.lL_prizedialog_weibo).getVisibility());
		assertTrue(ProductKnowledgeTest.answer("/NewPoint/awards?fid=10002&urid=10002&type=2").toString()
				.contains("星语面包礼盒"));

		// no Sina token yet: sharing starts with the Weibo sign-in page
		claimed.findViewById(R.id.btn_prizedialog_sina).performClick();
		Intent share = Flow.started(result);
		assertEquals(WccWebView.class.getName(), share.getComponent().getClassName());
		assertEquals("sina", share.getStringExtra("weibo_platform"));
		// the text the claim's answer gave for the prize
		assertTrue(share.getStringExtra("share_content"), share.getStringExtra("share_content").contains("星语面包礼盒"));
	}

	/** The shown dialog whose text view id starts with prefix, once it is there. */
	private static Dialog shown(int id, String prefix) {
		Dialog[] found = new Dialog[1];
		Flow.waitFor(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				TextView text = d.findViewById(id);
				if (d.isShowing() && text != null && text.getText().toString().startsWith(prefix)) {
					found[0] = d;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
