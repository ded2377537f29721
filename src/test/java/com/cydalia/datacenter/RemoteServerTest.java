/*
 * Runs the app's server calls against StandInServer and the data in its store, in the same way the
 * screens make them. Each test starts the server and clears the DataProvider singleton by
 * reflection, so getInstance builds a new one on the current test application. Some calls go
 * through DataProvider or an agent directly. Others go through runJob, which runs a
 * DataRequireRunnable on the test thread and then drains the main looper so its reply message is
 * delivered. The checks cover barcode lookup, login, posting and reading back a comment, and
 * paging of a brand hall list.
 */
package com.cydalia.datacenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cydalia.util.MessageConstant;
import com.cydalia.util.WccMapCache;
import com.dalvaza.brand.BrandDataProvider;
import com.dalvaza.brand.ExhibitionHall;
import com.dalvaza.brand.ExhibitionHallAgent;
import com.dalvaza.brand.ShowcaseInfo;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.StandInServer;

/**
 * The app's server calls, made the way the screens make them, against the stand-in server and
 * its data store (stubs/data/store.json).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RemoteServerTest {

	private Context app;
	private List<Object> results;

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		app = RuntimeEnvironment.getApplication();
		// A fresh process starts without the singleton; each test has its own application.
		Field instance = DataProvider.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/** Runs one DataRequireRunnable job as WccApplication does and returns its result. */
	@SuppressWarnings("unchecked")
	private Object runJob(int dataType, WccMapCache args) {
		// The reply is posted to the main looper, so the handler is bound to it and the results
		// are read only after the looper has been idled.
		Handler receiver = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MessageConstant.SearchFinished) {
					results = (List<Object>) msg.obj;
				}
			}
		};
		// A key per data type, so different jobs in one test do not share a key.
		args.put("MapKey", "test" + dataType);
		// run() is called directly, so the request is made on the test thread and has finished
		// when the call returns.
		new DataRequireRunnable(app, receiver, dataType, args).run();
		shadowOf(Looper.getMainLooper()).idle();
		// The reply object is a list, and element 1 holds the job's result; the results field is
		// overwritten by each job in a test.
		return results.get(1);
	}

	@Test
	public void barcodeLookupGivesTheProductAndItsPrices() {
		// The last argument, 11469302, is passed as the screens pass it.
		BarcodeInfo info = DataProvider.getInstance(app).getBarcodeInfo("6901234567892", "EAN-13", null, 11469302);

		assertEquals("0", info.getErrorType());
		assertEquals("清香绿茶 500ml", info.getCommodity().getName());
		assertEquals("1001", info.getPkid());
		// City 1 (the default): two supermarkets and the online mall, cheapest store price each.
		MallGroupInfo first = info.getMall(0);
		assertEquals("家乐福", first.getName());
		// Prices come back as strings, here 299 for the first mall and 350 for the second.
		assertEquals("299", first.getPrice());
		assertEquals(2, first.getStores().size());
		assertEquals("350", info.getMall(1).getPrice());
	}

	@Test
	public void unknownBarcodeIsNotFound() {
		BarcodeInfo info = DataProvider.getInstance(app).getBarcodeInfo("6900000000007", "EAN-13", null, 11469302);

		// Neither a product (0/1/2/4), a card (5) nor an in-store code (99): the "not found" page.
		assertEquals("3", info.getErrorType());
		// A not-found code carries no malls at all.
		assertEquals(0, info.getSizeOfMalls());
	}

	@Test
	public void loginChecksThePasswordAndKeepsTheUserId() {
		WccMapCache wrong = new WccMapCache();
		wrong.put("UserName", "13800000001");
		wrong.put("PassWord", "654321");
		// Data type 100 is login; for this job the result's first entry is the status, "2" for a
		// wrong password, and the user is then not marked as logged in.
		assertEquals("2", ((String[]) runJob(100, wrong))[0]);
		assertFalse(WccConfigure.getIsUserLogin(app));

		WccMapCache right = new WccMapCache();
		right.put("UserName", "13800000001");
		right.put("PassWord", "123456");
		assertEquals("0", ((String[]) runJob(100, right))[0]);
		// After "0", the user id from the server is kept in WccConfigure.
		assertEquals("10001", WccConfigure.getUserId(app));
	}

	@Test
	public void postedCommentComesBackInTheNextRead() {
		// The nanoTime suffix makes the text unique, so only the comment posted by this run can
		// match the read below.
		String text = "好喝不贵 " + System.nanoTime();
		WccMapCache post = new WccMapCache();
		post.put("Type", 1);
		post.put("Id", "1002");
		post.put("Comments", text);
		post.put("Points", "4");
		post.put("HasAudio", false);
		// Data type 17 posts the comment with a grade of 4 and no audio; "0" is success.
		assertEquals("0", ((String[]) runJob(17, post))[0]);

		CommentsAgent agent = DataProvider.getInstance(app).getCommentsAgent("comments");
		// Action 3 selects the comment read; Execute runs it at once with the item id, source type
		// and page.
		agent.setAction(3);
		WccMapCache read = new WccMapCache();
		read.put("Id", "1002");
		read.put("FromType", "2");
		read.put("Page", "1");
		agent.Execute(app, read);

		CommentsInfo comments = agent.getCurData();
		// The posted comment must be the first item of page 1.
		assertEquals(text, comments.getItem(0).getContent());
		assertEquals("4", comments.getItem(0).getGrade());
	}

	@Test
	public void brandExhibitionListIsPaged() {
		ExhibitionHallAgent agent = BrandDataProvider.getInstance(app).getExhibitionHallAgent("test", ExhibitionHall.HallType.Promos);
		// Action 7 selects the hall list read; the same agent is run again for page 2.
		agent.setAction(7);
		agent.Execute(app, hallPage("1"));
		ListPageAble<ShowcaseInfo> shows = agent.getCurData().getShowsListPageAble();
		// Page 1: the "top" row of hot items, then three of the city's four brands.
		assertEquals(4, shows.getSize());
		// The server reports 2 pages in all, so after page 1 more data is still expected.
		assertEquals(2, shows.getRemoteTotalPageNum());
		assertFalse(shows.isNoMoreDatas());

		agent.Execute(app, hallPage("2"));
		// Page 2 adds one item to the same list, making 5, and being the last page it ends the
		// data.
		assertEquals(5, shows.getSize());
		assertEquals("悦动运动", shows.getItem(4).getName());
		assertTrue(shows.isNoMoreDatas());
	}

	private static WccMapCache hallPage(String page) {
		WccMapCache args = new WccMapCache();
		// The hall type, sort order, city and page are passed as the screens pass them, with the
		// page number as a String.
		args.put("HallType", ExhibitionHall.HallType.Promos);
		args.put("SortType", ExhibitionHall.SortType.DistanceOrder);
		args.put("CityId", "1");
		args.put("PageNum", page);
		return args;
	}
}
