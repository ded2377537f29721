/*
 * Checks ListPageAble's list rules and paging through AntifakeSheetAgent. addTail and addHead take
 * a size limit, where 0 keeps everything, and items over the limit are dropped from the end
 * opposite the one added to. Local pages are 1-based, and a page past the end or page 0 is empty.
 * The agent appends each remote page into the same sheet only once and marks the sheet as complete
 * after the last page.
 */
package com.cydalia.datacenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.cydalia.util.WccMapCache;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ListPageAbleTest {

	private static ListPageAble<String> list(String... items) {
		ListPageAble<String> list = new ListPageAble<String>();
		// A limit of 0 keeps every item, as the four items after the next addTail show.
		list.addTail(Arrays.asList(items), 0);
		return list;
	}

	@Test
	public void mergingPagesKeepsTheLimit() {
		ListPageAble<String> list = list("a", "b");
		list.addTail(Arrays.asList("c", "d"), 0);
		assertEquals(Arrays.asList("a", "b", "c", "d"), list.getDatas());

		// appending beyond the limit drops the oldest items at the head
		list.addTail(Arrays.asList("e"), 3);
		// Worked case: a, b, c, d plus e makes five against a limit of 3, so the two oldest, a and
		// b, are dropped from the head.
		assertEquals(Arrays.asList("c", "d", "e"), list.getDatas());

		// newer items go before, and the limit then drops from the tail
		list.addHead(Arrays.asList("x", "y"), 4);
		// x, y before c, d, e makes five against a limit of 4, so e is dropped from the tail.
		assertEquals(Arrays.asList("x", "y", "c", "d"), list.getDatas());

		list.addItemAhead("w");
		list.remove(4);
		// After addItemAhead the list is w, x, y, c, d; remove(4) takes the item at index 4, d.
		assertEquals(Arrays.asList("w", "x", "y", "c"), Arrays.asList(list.toArray()));
	}

	@Test
	public void localPagesOfTheHeldItems() {
		ListPageAble<String> list = list("1", "2", "3", "4", "5");
		// Pages are numbered from 1: page 2 of size 2 covers indices 2 and 3, and page 3 holds
		// only the fifth item.
		assertEquals(Arrays.asList("3", "4"), list.getThePage(2, 2));
		assertEquals(Arrays.asList("5"), list.getThePage(3, 2));
		assertTrue(list.getThePage(4, 2).isEmpty());
		assertTrue(list.getThePage(0, 2).isEmpty());
		// getPagesOfDatas(n, size) returns the first n pages together, here 2 × 2 = 4 items;
		// asking for more than is held returns all 5.
		assertEquals(Arrays.asList("1", "2", "3", "4"), list.getPagesOfDatas(2, 2));
		assertEquals(5, list.getPagesOfDatas(9, 30).size());
		// a copy: filling the adapter does not change the list
		list.getThePage(1, 2).clear();
		assertEquals(5, list.getSize());
	}

	@Test
	public void agentAppendsEachRemotePageOnceAndStopsAtTheLast() throws Exception {
		AntifakeSheetAgent agent = new AntifakeSheetAgent();
		// A new sheet asks for remote page 1 first.
		assertEquals(1, new AntifakeSheet().getNextRemotePageNum());

		// Build takes the current sheet, the sheet just received and the request arguments; after
		// page 1 of 3 the next remote page is 2, and the local page size is 2.
		agent.Build(agent.getCurData(), sheet(1, 3, "a", "b"), args("1"));
		AntifakeSheet data = agent.getCurData();
		assertEquals(2, data.getPageSize());
		assertEquals(2, data.getNextRemotePageNum());
		assertFalse(data.isNoMoreDatas());

		agent.Build(data, sheet(2, 3, "c", "d"), args("2"));
		// the same page delivered twice is not appended again
		agent.Build(data, sheet(2, 3, "c", "d"), args("2"));
		// Build keeps appending into the same sheet object instead of replacing it, so a screen
		// holding the sheet sees the new items.
		assertSame(data, agent.getCurData());
		assertEquals(4, data.getSize());
		assertFalse(data.isNoMoreDatas());

		agent.Build(data, sheet(3, 3, "e"), args("3"));
		assertEquals(5, data.getSize());
		assertEquals("e", data.getItem(4).getName());
		// Page 3 is the last of 3, so no more data is expected after it.
		assertTrue(data.isNoMoreDatas());
		// With page size 2, page 3 covers index 4 alone, which holds e.
		assertEquals(Arrays.asList("e"), names(data.getThePage(3, data.getPageSize())));
	}

	private static AntifakeSheet sheet(int page, int pages, String... names) {
		AntifakeSheet sheet = new AntifakeSheet();
		// The current and total page numbers are what Build reads to decide on appending and the
		// end of the data.
		sheet.setCurRemotePage(page);
		sheet.setRemoteTotalPageNum(pages);
		for (String name : names) {
			AntifakeItem item = new AntifakeItem();
			item.setName(name);
			sheet.addTail(item);
		}
		return sheet;
	}

	private static WccMapCache args(String page) {
		WccMapCache args = new WccMapCache();
		// The page number is passed as a String, as the screens pass it.
		args.put("PageNum", page);
		return args;
	}

	private static List<String> names(List<AntifakeItem> items) {
		String[] names = new String[items.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = items.get(i).getName();
		return Arrays.asList(names);
	}
}
