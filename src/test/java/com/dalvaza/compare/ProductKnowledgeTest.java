package com.dalvaza.compare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvaza.Flow;
import com.dalvaza.R;
import com.cydalia.util.WccWebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubs.StandInServer;

/** Encyclopedia read aloud, quality-report pictures, inspection results and media reports, barcode registration. */
@RunWith(RobolectricTestRunner.class)
public class ProductKnowledgeTest {

	/**
	 * Package-visible, so other tests in this package can reuse the same barcode.
	 */
	static final String TEA = "6901234567892";

	@Before
	public void setUp() {
		StandInServer.start();
	}

	/** What the stand-in server now answers on its own host for this path and query. */
	static JSONObject answer(String pathAndQuery) {
		// The whole body is read into memory and decoded as UTF-8; try-with-resources closes the
		// stream even when parsing fails.
		try (InputStream in = new URL("http://android.shopscan.example" + pathAndQuery).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (Exception e) {
			// Any network, read or JSON error becomes an AssertionError with the cause attached,
			// so callers need no checked exception.
			throw new AssertionError(e);
		}
	}

	/** The product result's name row opens the details. */
	static WccCommodityDetailActivity detail(String barcode) {
		WccCommodityActivity result = Flow.product(barcode);
		// The name row is what opens the details, and Flow.follow takes the activity the result
		// started.
		result.findViewById(R.id.commodity_name_layout).performClick();
		return Flow.follow(result);
	}

	@Test
	public void encyclopediaReadsItsSectionAloud() {
		WccCommodityActivity result = Flow.product(TEA);
		result.findViewById(R.id.itv_commodity_cyclopedia).performClick();
		WccCyclopediaActivity wiki = Flow.follow(result);
		assertEquals("绿茶饮料", ((TextView) wiki.findViewById(R.id.tv_wcccyclopedia_name)).getText().toString());
		ViewGroup sections = wiki.findViewById(R.id.lL_wcccyclopedia_detailinfo);
		// only the section with a sound offers 语音朗读
		assertEquals("[原料][语音朗读][以绿茶为主要原料冲泡、萃取制成。]", Flow.texts(sections.getChildAt(0)));
		assertEquals("[保存][开封后请冷藏,24小时内饮用。]", Flow.texts(sections.getChildAt(1)));

		String sound = "http://img.shopscan.example/files/wiki_1001.wav";
		// Registering media info for the wav URL lets the shadow player prepare it, with a
		// duration of 1000 ms and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound), new ShadowMediaPlayer.MediaInfo(1000, 0));
		final ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
		// Captures the shadow of the player the activity creates, because the activity's own
		// MediaPlayer cannot be reached from the test.
		ShadowMediaPlayer.setCreateListener((MediaPlayer mp, ShadowMediaPlayer shadow) -> player[0] = shadow);
		Button read = sections.getChildAt(0).findViewById(R.id.btn_wcccyclopedia_item_read);
		// The first click starts playback and turns the label into 停止播放; the second click pauses
		// rather than stops, and the label goes back to 语音朗读.
		read.performClick();
		assertEquals(DataSource.toDataSource(sound), player[0].getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
		assertEquals("停止播放", read.getText().toString());
		read.performClick();
		assertEquals(ShadowMediaPlayer.State.PAUSED, player[0].getState());
		assertEquals("语音朗读", read.getText().toString());
	}

	@Test
	public void qualityReportShowsItsPictures() {
		WccCommodityDetailActivity detail = detail(TEA);
		detail.findViewById(R.id.itv_commoditydetail_quality).performClick();
		QualityReportActivity report = Flow.follow(detail);
		Gallery gallery = report.findViewById(R.id.wccgallery_qualityreport);
		TextView counter = report.findViewById(R.id.tv_qualityreport_num);
		// Two pictures in the gallery, so the counter reads (1/2) at first and (2/2) after index 1
		// is selected.
		assertEquals(2, gallery.getAdapter().getCount());
		Flow.waitFor(() -> "(1/2)".equals(counter.getText().toString()));
		// the downloaded picture replaces the spinner and gets the zoom buttons
		Flow.waitFor(() -> gallery.getChildAt(0).findViewById(R.id.lL_zoom).getVisibility() == View.VISIBLE);
		// Selecting index 1 must update the counter from (1/2) to (2/2).
		gallery.setSelection(1);
		Flow.waitFor(() -> "(2/2)".equals(counter.getText().toString()));
	}

	@Test
	public void inspectionResultsAndMediaReportsOpen() {
		WccCommodityDetailActivity detail = detail(TEA);
		detail.findViewById(R.id.commoditydetail_qualify_layout).performClick();
		ProductQualifyDetectionActivity quality = Flow.follow(detail);
		ListView results = quality.findViewById(R.id.product_qualify_list);
		// The row is built by calling getView directly, so its text is checked without the list
		// laying it out.
		assertEquals("[1.2012年饮料抽检]", Flow.texts(results.getAdapter().getView(0, null, results)));
		// The first inspection is opened with position 0 and no row view.
		results.performItemClick(null, 0, 0);
		ExposureDetailInfoActivity inspection = Flow.follow(quality);
		// The inspection details load after the activity opens, so the test waits for the issuing
		// body's name before reading the product line.
		Flow.waitFor(() -> Flow.texts(inspection.getWindow().getDecorView()).contains("示例质量监督局"));
		assertTrue(Flow.texts(inspection.getWindow().getDecorView()).contains("[清香绿茶 500ml 500ml]"));

		quality.findViewById(R.id.rL_qualify_detection_news).performClick();
		NewsReportActivity news = Flow.follow(quality);
		ListView reports = news.findViewById(R.id.list_newsreport);
		assertEquals("[夏季饮料销量上升][来源:示例日报]", Flow.texts(reports.getAdapter().getView(0, null, reports)));
		reports.performItemClick(null, 0, 0);
		Intent page = Flow.started(news);
		assertEquals(WccWebView.class.getName(), page.getComponent().getClassName());
		// A report opens in the app's web view, with the article's URL in webview_url.
		assertEquals("http://news.example.org/a/1", page.getStringExtra("webview_url"));
	}

	@Test
	public void barcodeRegistrationPagesExplainEachTopic() {
		WccCommodityDetailActivity detail = detail(TEA);
		detail.findViewById(R.id.rL_register_commoditydetail).performClick();
		GoodsBarcodeCenterActivity center = Flow.follow(detail);
		// Opens the third detail entry of the barcode centre. The whole page text is asserted,
		// including the back button's label.
		center.findViewById(R.id.rL_barcodecenter_detailinfo3).performClick();
		GoodsBarcodeCenterDetailInfoActivity page = Flow.follow(center);
		assertEquals("[返回][厂商识别代码注册和注销][企业可向编码中心申请注册厂商识别代码；不再使用时可申请注销。]",
				Flow.texts(page.getWindow().getDecorView()));
	}
}
