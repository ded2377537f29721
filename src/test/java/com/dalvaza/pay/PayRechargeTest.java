/*
 * Drives a mobile top-up from MoreActivity through number entry, amount choice, order creation and
 * the UnionPay plug-in, then the result screen, the record search and the saved receipt. The
 * recharge row is checked only after the app's extended-function config reports payPhone as 1, so
 * the test waits for that before opening More. PayRechargeResultActivity is built with its own
 * ActivityController. Each pause, stop, restart and resume cycle acts as the return from the
 * plug-in, and the screen reads the plug-in's answer then. The order id from the result screen
 * links the plug-in XML, the server notify call, the receipt file name and the record list.
 */
package com.dalvaza.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvaza.Flow;
import com.dalvaza.R;
import com.dalvaza.WccApplication;
import com.dalvaza.more.MoreActivity;
import com.unionpay.upomp.bypay.util.UPOMP;

import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.StandInServer;

/**
 * Mobile recharge: More (row on by the server's config) → number → amount → order →
 * UnionPay plug-in (quit, then paid by the test) → result → records → saved receipt.
 */
@RunWith(RobolectricTestRunner.class)
public class PayRechargeTest {

	@Before
	public void setUp() {
		StandInServer.start();
	}

	@Test
	public void rechargeIsOrderedPaidRecordedAndItsReceiptShown() throws Exception {
		final WccApplication app = (WccApplication) RuntimeEnvironment.getApplication();
		// The config comes from the server asynchronously; the row's visibility is checked only
		// after payPhone reads 1.
		Flow.waitFor(() -> app.getDataProvider().getExtFuncConfig().getPayPhone() == 1);
		MoreActivity more = Flow.open(MoreActivity.class, new Intent());
		View row = more.findViewById(R.id.moreinfo_recharge);
		assertEquals(View.VISIBLE, row.getVisibility());
		row.performClick();

		PayRechargeActivity number = Flow.follow(more);
		((EditText) number.findViewById(R.id.payrecharge_inputphonenum)).setText("13812345678");
		// Sending the number moves on to the fee screen, which names the number's carrier.
		number.findViewById(R.id.btn_payrecharge_send).performClick();
		PayRechargeFeeActivity fee = Flow.follow(number);
		assertEquals("[中国移动]", Flow.texts(fee.findViewById(R.id.payrecharge_carrier)));
		ListView fees = fee.findViewById(R.id.parecharge_fee_list);
		// Position 2 is the 100 yuan entry offered at 99.00, the amount the result screen later
		// shows.
		assertEquals("[100元][ (优惠价99.00元)]", Flow.texts(fees.getAdapter().getView(2, null, fees)));
		fees.performItemClick(null, 2, 0);
		fee.findViewById(R.id.btn_payrecharge_send).performClick();

		// The result screen is built from the intent the fee screen started, so the test can drive
		// its lifecycle by hand.
		ActivityController<PayRechargeResultActivity> c =
				Robolectric.buildActivity(PayRechargeResultActivity.class, Flow.started(fee)).setup();
		PayRechargeResultActivity result = c.get();
		TextView state = result.findViewById(R.id.payrechargeresult_order_result);
		String order = ((TextView) result.findViewById(R.id.payrechargeresult_order_id)).getText().toString();
		assertEquals("99.00元", ((TextView) result.findViewById(R.id.payrechargeresult_order_amount)).getText().toString());
		assertEquals("等待支付", state.getText().toString());
		TextView title = result.findViewById(R.id.btn_payrechargeresult_title);
		assertEquals("充值订单", title.getText().toString());

		// the plug-in answers unpaid: the order stays payable
		View pay = result.findViewById(R.id.btn_payrechargeresult_pay);
		pay.performClick();
		Intent plugIn = shadowOf(result).getNextStartedActivity();
		assertEquals("com.unionpay.upomp.bypay.paymainwcc", plugIn.getAction());
		// The plug-in request is XML that carries this order's id as merchantOrderId.
		assertTrue(plugIn.getStringExtra("xml").contains("<merchantOrderId>" + order + "<"));
		// Returning without payment sets the state to cancelled and leaves the pay button visible,
		// so the order can still be paid.
		c.pause().stop().restart().resume();
		assertEquals("支付已取消", state.getText().toString());
		assertEquals(View.VISIBLE, pay.getVisibility());

		// paid in the plug-in: the server has no bank notice yet, so the order waits and can be refreshed
		pay.performClick();
		// UPOMP.setPaid makes the next return from the plug-in report a payment.
		UPOMP.setPaid();
		c.pause().stop().restart().resume();
		assertEquals("支付成功", state.getText().toString());
		assertEquals("充值结果", title.getText().toString());
		assertEquals(View.GONE, pay.getVisibility());
		// The screen first shows the plug-in's success. After checking with the server, which has
		// no bank notice yet, the state falls back to waiting.
		Flow.waitFor(() -> "等待支付".equals(state.getText().toString()));
		// Opening the server's notify address for this order records the bank's confirmation, so
		// the refresh that follows can report 充值成功.
		new URL("http://android.shopscan.example/pay/notify?orderid=" + order).openStream().close();
		result.findViewById(R.id.btn_payrechargeresult_refresh).performClick();
		Flow.waitFor(() -> "充值成功".equals(state.getText().toString()));
		assertEquals(View.GONE, result.findViewById(R.id.btn_payrechargeresult_refresh).getVisibility());

		result.findViewById(R.id.btn_payrechargeresult_save).performClick();
		// The receipt is saved as a PNG named after the order id.
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith(order + ".png保存成功！"));
		result.findViewById(R.id.btn_payrechargeresult_tips1).performClick();
		PayRechargeRecordActivity records = Flow.follow(result);
		((EditText) records.findViewById(R.id.payrechargerecord_inputphonenumber)).setText("13812345678");
		records.findViewById(R.id.payrechargerecord_btn_search).performClick();
		// Search results load asynchronously, so the test waits until a row's order-id view
		// exists.
		Flow.waitFor(() -> records.findViewById(R.id.payrecordlist_orderid) != null);
		View first = records.findViewById(R.id.payrecordlist_listview);
		// The row's text is passed as the assertion message, so a failure shows what was listed.
		assertTrue(Flow.texts(first), Flow.texts(first).startsWith("[" + order + "]"));
		assertTrue(Flow.texts(first), Flow.texts(first).contains("[￥99.00][充值成功]"));
		first.findViewById(R.id.payrecordlist_detail).performClick();
		PayRechargeDetailActivity receipt = Flow.follow(records);
		// A non-null drawable shows the receipt image was loaded into the detail screen.
		assertNotNull(((ImageView) receipt.findViewById(R.id.payrecharge_detail)).getDrawable());
	}
}
