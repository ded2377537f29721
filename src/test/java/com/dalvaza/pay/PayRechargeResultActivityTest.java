package com.dalvaza.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dalvaza.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The UnionPay plug-in is the UPOMP stand-in, which never takes money: after the plug-in screen
 * the order must still show as unpaid, with the pay button.
 */
@RunWith(RobolectricTestRunner.class)
public class PayRechargeResultActivityTest {

	@Test
	public void payingThroughPlugInLeavesOrderUnpaid() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayRechargeResultActivity.class)
				.putExtra("carrier", "中国移动").putExtra("orderid", "201201010001")
				.putExtra("date", "2012-01-01 10:00").putExtra("amount", "50").putExtra("result", "未支付")
				.putExtra("xml", "<upomp/>").putExtra("phone", "13800000000");
		ActivityController<PayRechargeResultActivity> controller =
				Robolectric.buildActivity(PayRechargeResultActivity.class, intent).setup();
		PayRechargeResultActivity activity = controller.get();
		View pay = activity.findViewById(R.id.btn_payrechargeresult_pay);

		pay.performClick();
		Intent plugIn = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.unionpay.upomp.bypay.paymainwcc", plugIn.getAction());
		assertEquals("<upomp/>", plugIn.getStringExtra("xml"));
		controller.pause().stop().restart().resume();

		assertEquals(View.VISIBLE, pay.getVisibility());
		TextView title = activity.findViewById(R.id.btn_payrechargeresult_title);
		assertNotEquals("充值结果", title.getText().toString());
	}
}
