package com.dalvaza.compare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.dalvaza.Flow;
import com.dalvaza.R;
import com.dalvaza.WccApplication;
import com.dalvaza.scan.ScanJobsTest;
import com.google.zxing.BarcodeFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.StandInServer;

/** A UPC code whose prefix the server lists as anti-counterfeit is checked, and a fake can be reported. */
@RunWith(RobolectricTestRunner.class)
public class AntifakeInquireTest {

	@Before
	public void setUp() {
		StandInServer.start();
	}

	@Test
	public void scannedAntifakeCodeIsVerifiedAndAFakeReported() throws Exception {
		final WccApplication app = (WccApplication) RuntimeEnvironment.getApplication();
		// the prefixes come with the server's configuration, read when the app starts
		Flow.waitFor(() -> app.getDataProvider().getExtFuncConfig().isAntifakeCode("990"));
		// "990000000011" begins with the listed prefix "990". ScanJobsTest.scan returns the intent
		// the scan leads to.
		Intent next = ScanJobsTest.scan(BarcodeFormat.UPC_A, "990000000011");
		assertEquals(AntifakeInquireActivity.class.getName(), next.getComponent().getClassName());

		final AntifakeInquireActivity inquiry = Flow.open(next);
		// The result layout is shown only after the server has answered the query.
		Flow.waitFor(() -> inquiry.findViewById(R.id.WccAntifakeInquireLayout).getVisibility() == View.VISIBLE);
		String shown = Flow.texts(inquiry.getWindow().getDecorView());
		assertTrue(shown, shown.contains("该防伪码首次查询，为正品"));
		assertTrue(shown, shown.contains("清香绿茶 500ml"));
		assertTrue(shown, shown.contains("示例饮料有限公司"));
		// the product's picture, downloaded on this first query, replaces the empty image
		Flow.waitFor(() -> ((ImageView) inquiry.findViewById(R.id.img_antifakeinquire)).getDrawable() instanceof BitmapDrawable);

		inquiry.findViewById(R.id.itv_antifakeinquire_report).performClick();
		final MyReportActivity report = Flow.follow(inquiry);
		((EditText) report.findViewById(R.id.et_myreport_name)).setText("清香绿茶 500ml");
		((EditText) report.findViewById(R.id.et_myreport_content)).setText("瓶盖防伪码已被刮开");
		report.findViewById(R.id.btn_myreport_submit).performClick();
		// The report is sent asynchronously, and the toast is checked only after the report screen
		// finishes.
		Flow.waitFor(() -> report.isFinishing());
		assertEquals("举报成功，感谢您的参与!", ShadowToast.getTextOfLatestToast());
	}
}
