package com.dalvaza.compare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.dalvaza.Flow;
import com.dalvaza.R;
import com.cydalia.audio.AudioRecordControl;
import com.cydalia.datacenter.AudioInfo;
import com.cydalia.datacenter.BehaviorInfo;

import java.io.File;
import java.util.concurrent.locks.LockSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import stubs.StandInServer;

/** From a product result: read the comments and play a voice comment; write a rated comment with a voice recording. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

	@Before
	public void setUp() {
		StandInServer.start();
	}

	@Test
	public void commentsListAndAVoiceCommentPlays() {
		CommentsActivity comments = openComments("6901234567892", "1001");
		ListView list = shownList(comments);
		String rows = Flow.texts(list);
		assertTrue(rows, rows.contains("味道清爽，价格也实惠。") && rows.contains("语音点评：夏天必备。"));
		// a list with voice comments shows the help on them the first time
		assertEquals(View.VISIBLE, comments.findViewById(R.id.rL_shaker_help).getVisibility());

		View row = list.getAdapter().getView(1, null, list);
		AudioInfo voice = ((BehaviorInfo) list.getAdapter().getItem(1)).getAudio();
		assertEquals(View.VISIBLE, row.findViewById(R.id.lL_behavior_item_voice).getVisibility());
		row.findViewById(R.id.lL_behavior_item_play).performClick();
		// downloaded from the server, then played to its end
		Flow.waitFor(() -> voice.isPlaying());
		assertEquals(16000, new File(voice.getFilePath()).length());
		Flow.waitFor(() -> !voice.isPlaying());
	}

	@Test
	public void ratedCommentWithAVoiceRecording() throws Exception {
		CommentsActivity comments = openComments("6950001112223", "1005");
		comments.findViewById(R.id.btn_commoditydis_comment).performClick();
		MyCommentActivity write = Flow.follow(comments);

		// nothing written: a rating is asked for first, then more than a few words
		write.findViewById(R.id.btn_mycomment_submit).performClick();
		assertEquals("请给商品打个分吧!", ShadowToast.getTextOfLatestToast());
		((RatingBar) write.findViewById(R.id.ratingBar_mycomment)).setRating(4);
		((EditText) write.findViewById(R.id.edit_mycomment)).setText("好 用");
		write.findViewById(R.id.btn_mycomment_submit).performClick();
		assertEquals("您的评论过于简单,多写点吧(5个字符以上)", ShadowToast.getTextOfLatestToast());

		// press and hold the recorder for a second; the microphone delivers a tone at the pace of real time
		// (8000 16-bit samples a second: size bytes take size / 16 ms; SystemClock would not wait here)
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
				LockSupport.parkNanos(size * 62500L);
				for (int i = 0; i < size; i++) {
					data[offset + i] = (byte) (i % 64);
				}
				return size;
			}
		});
		final AudioRecordControl recorder = (AudioRecordControl) write.findViewById(R.id.audiorecordconrol_bar);
		View hold = recorder.findViewById(R.id.lL_audiorecord_operate);
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Flow.waitFor(() -> recorder.getDuration() >= 1);
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		Flow.waitFor(() -> recorder.findViewById(R.id.audiorecord_play).isEnabled() && recorder.hasAudio());

		// with the voice the short text goes
		write.findViewById(R.id.btn_mycomment_submit).performClick();
		Flow.waitFor(() -> write.isFinishing());
		assertEquals("评论成功，积分+5", ShadowToast.getTextOfLatestToast());

		CommentsActivity again = openComments("6950001112223", "1005");
		ListView list = shownList(again);
		BehaviorInfo mine = (BehaviorInfo) list.getAdapter().getItem(1);
		assertEquals("好用", mine.getContent());
		assertEquals("4", mine.getGrade());
		assertTrue(mine.getAudio() != null && mine.getAudio().getDuration() >= 1);
	}

	@Test
	public void aShortTapOnTheRecorderCountsNoSeconds() throws Exception {
		CommentsActivity comments = openComments("6950001112223", "1005");
		comments.findViewById(R.id.btn_commoditydis_comment).performClick();
		MyCommentActivity write = Flow.follow(comments);
		final AudioRecordControl recorder = (AudioRecordControl) write.findViewById(R.id.audiorecordconrol_bar);
		View hold = recorder.findViewById(R.id.lL_audiorecord_operate);
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		Flow.waitFor(() -> recorder.findViewById(R.id.audiorecord_play).isEnabled());
		long end = System.currentTimeMillis() + 2500;
		Flow.waitFor(() -> System.currentTimeMillis() > end);
		assertEquals(0, recorder.getDuration());
	}

	/** The product result as a list row opens it, then its comments button. */
	private static CommentsActivity openComments(String barcode, String pkid) {
		final WccCommodityActivity product = Flow.open(WccCommodityActivity.class, new Intent()
				.putExtra("scan_result", barcode).putExtra("pkid_result", pkid).putExtra("RequireAction", 11469302));
		Flow.waitFor(() -> Flow.texts(product.findViewById(R.id.tv_commodity_name)).length() > 0);
		product.findViewById(R.id.btn_commodity_comments).performClick();
		return Flow.follow(product);
	}

	private static ListView shownList(CommentsActivity comments) {
		return Flow.shownList(comments.findViewById(R.id.lL_commoditycomment_list));
	}
}
