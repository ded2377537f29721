package com.dalvaza.compare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.dalvaza.Flow;
import com.dalvaza.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StandInServer;

/** From home 曝光栏: hot topics with their subjects, and the black and red lists with their details. */
@RunWith(RobolectricTestRunner.class)
public class ExposureActivityTest {

	private ExposureActivity exposure;

	@Before
	public void setUp() {
		StandInServer.start();
		exposure = Flow.home("曝光栏");
	}

	@Test
	public void hotTopicShowsItsContentAndSubjectDetail() {
		ListView topics = shownList();
		assertTrue(Flow.texts(topics).contains("夏季饮品选购指南"));
		ExposureTopicDetailActivity topic = Flow.open(clickRow(topics, "夏季饮品选购指南"));
		String page = Flow.texts(topic.getWindow().getDecorView());
		// The page text is passed as the assert message, so a failure shows what was on screen.
		assertTrue(page, page.contains("[夏季饮品选购指南]") && page.contains("[配料按含量从多到少排列。]"));

		Flow.click(topic.findViewById(R.id.topic_subjects_layout), "常见添加剂");
		ExposureSubjectDetailActivity detail = Flow.follow(topic);
		// The subject detail is the activity the topic started from its subject row; its two
		// sweeteners sit in one text separated by a newline.
		assertEquals("[甜味剂][阿斯巴甜\n安赛蜜]", Flow.texts(detail.findViewById(R.id.subject_contents_layout)));

		topic.findViewById(R.id.topic_comment).performClick();
		Intent comments = Flow.started(topic);
		assertEquals(CommentsActivity.class.getName(), comments.getComponent().getClassName());
		// The comment button passes the topic's id as the string "1" in topic_id.
		assertEquals("1", comments.getStringExtra("topic_id"));
	}

	@Test
	public void blackAndRedListsShowInspectionDetails() {
		tab("黑榜");
		ListView black = shownList();
		String rows = Flow.texts(black);
		// The black list must hold the failed product and must not hold the passed one, which
		// shows the two lists are filtered apart.
		assertTrue(rows, rows.contains("香辣豆干") && !rows.contains("清香绿茶"));
		ExposureDetailInfoActivity failed = Flow.open(clickRow(black, "香辣豆干"));
		assertEquals("[菌落总数超标]", Flow.texts(failed.findViewById(R.id.tv_exposuredetailinfo_result)));

		tab("红榜");
		ListView red = shownList();
		ExposureDetailInfoActivity passed = Flow.open(clickRow(red, "清香绿茶"));
		assertEquals("[各项指标符合标准]", Flow.texts(passed.findViewById(R.id.tv_exposuredetailinfo_result)));
		passed.findViewById(R.id.rL_exposuredetailinfo_commodity).performClick();
		Intent product = Flow.started(passed);
		assertEquals(WccCommodityActivity.class.getName(), product.getComponent().getClassName());
		// Opening the product from an inspection detail passes the barcode in scan_result, not a
		// pkid as the ranking rows do.
		assertEquals("6901234567892", product.getStringExtra("scan_result"));
	}

	private void tab(String title) {
		Flow.click(exposure.findViewById(R.id.exposure_tabbar), title);
	}

	/**
	 * The intent is read from the exposure activity, so this helper fits only rows whose click
	 * starts an activity from that screen.
	 */
	private Intent clickRow(ListView list, String text) {
		Flow.tap(list, text);
		return Flow.started(exposure);
	}

	/** The list shown in the tab's content once the server's rows are in it. */
	private ListView shownList() {
		return Flow.shownList(exposure.findViewById(R.id.firstContent));
	}
}
