package com.cydalia.datacenter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list fetched page by page from the server. Remote pages count from 1; 0 means none read yet.
 * getThePage/getPagesOfDatas cut the held items into local pages for the list views.
 */
public class ListPageAble<T> {

	protected List<T> Objects;

	private int CurRemotePage = 0;
	private int RemoteTotalPageNum = 0;
	private int PageSize = 30;
	private boolean NoMoreDatas = false;
	private String TimeStamp = "";

	public List<T> getDatas() {
		return Objects;
	}

	public void setObjects(List<T> objects) {
		Objects = objects;
	}

	public int getSize() {
		return Objects == null ? 0 : Objects.size();
	}

	public int size() {
		return getSize();
	}

	public T getItem(int index) {
		return Objects.get(index);
	}

	public void remove(int index) {
		Objects.remove(index);
	}

	public void clear() {
		if (Objects != null) {
			Objects.clear();
		}
	}

	public Object[] toArray() {
		return Objects == null ? null : Objects.toArray();
	}

	public void addTail(T item) {
		if (Objects == null) {
			Objects = new ArrayList<T>();
		}
		Objects.add(item);
	}

	public void addItemAhead(T item) {
		if (Objects == null) {
			Objects = new ArrayList<T>();
		}
		Objects.add(0, item);
	}

	public void addHead(List<T> items) {
		addHead(items, 0);
	}

	/**
	 * Puts the items before the held ones; with a limit above 0 the oldest items at the tail go.
	 */
	public void addHead(List<T> items, int limitListLen) {
		if (items == null) return;
		if (Objects == null) {
			Objects = new ArrayList<T>();
		}
		Objects.addAll(0, items);
		if (limitListLen > 0) {
			while (Objects.size() > limitListLen) {
				Objects.remove(Objects.size() - 1);
			}
		}
	}

	/**
	 * Appends a fetched page; with a limit above 0 the oldest items at the head go.
	 */
	public void addTail(List<T> items, int limitListLen) {
		if (items == null) return;
		if (Objects == null) {
			Objects = new ArrayList<T>();
		}
		Objects.addAll(items);
		if (limitListLen > 0) {
			while (Objects.size() > limitListLen) {
				Objects.remove(0);
			}
		}
	}

	/**
	 * Items of local page pageNum (from 1); empty when the page holds none.
	 */
	public List<T> getThePage(int pageNum, int pageSize) {
		List<T> page = new ArrayList<T>();
		int size = getSize();
		int start = (pageNum - 1) * pageSize;
		if (pageNum < 1 || pageSize < 1 || start >= size) return page;
		page.addAll(Objects.subList(start, Math.min(start + pageSize, size)));
		return page;
	}

	/**
	 * Items of the first pages local pages.
	 */
	public List<T> getPagesOfDatas(int pages, int pageSize) {
		List<T> datas = new ArrayList<T>();
		int end = Math.min(pages * pageSize, getSize());
		if (end > 0) {
			datas.addAll(Objects.subList(0, end));
		}
		return datas;
	}

	public int getCurRemotePage() {
		return CurRemotePage;
	}

	public void setCurRemotePage(int curRemotePage) {
		CurRemotePage = curRemotePage;
	}

	public int getNextRemotePageNum() {
		return CurRemotePage + 1;
	}

	public int getRemoteTotalPageNum() {
		return RemoteTotalPageNum;
	}

	public void setRemoteTotalPageNum(int remoteTotalPageNum) {
		RemoteTotalPageNum = remoteTotalPageNum;
	}

	public int getPageSize() {
		return PageSize;
	}

	public void setPageSize(int pageSize) {
		PageSize = pageSize;
	}

	public boolean isNoMoreDatas() {
		return NoMoreDatas;
	}

	public void setNoMoreDatas(boolean noMoreDatas) {
		NoMoreDatas = noMoreDatas;
	}

	public String getTimeStamp() {
		return TimeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		TimeStamp = timeStamp;
	}
}
