/*
 * Holds a page-able list of topics plus a statement text and a category list, and turns the
 * categories into name and id arrays for display. Both array getters apply the same filter, so
 * index i in one array matches index i in the other.
 */
package com.cydalia.datacenter;

import java.util.ArrayList;
import java.util.List;

public class TopicSheetInfo extends ListPageAble<TopicInfo> {
	String Statement;
	private List<IdNameItemInfo> Categorys;

	public String getStatement() {
		return Statement;
	}

	public void setStatement(String statement) {
		Statement = statement;
	}

	void setCategorys(List<IdNameItemInfo> cates) {
		Categorys = cates;
	}

	/**
	 * Keeps only categories whose description parses to a positive integer. For example, name
	 * "News" with description "12" gives "News (12)", while "0" or "abc" is skipped. Returns null
	 * when the list is null or empty, and an empty array when no entry passes.
	 */
	public String[] getCategorysName() {
		String[] ret = null;
		if(Categorys!=null){
			int i;
			int size=Categorys.size();
			if(size==0) return ret;
			ArrayList<String> result = new ArrayList<String>();
			int num;
			IdNameItemInfo info;
			for(i=0;i<size;i++) {
				info = Categorys.get(i);
				num = 0;
				try {
					num = Integer.parseInt(info.getDescription());
				} catch (Exception e) {}
				if(num>0) {
					result.add(info.getName()+" ("+num+")");
				}
			}
			size=result.size();
			ret = new String[size];
			for(i=0;i<size;i++) {
				ret[i] = result.get(i);
			}
			result.clear();
		}
		return ret;
	}

	/**
	 * Uses the same filter and null rules as getCategorysName, returning ids instead of labels.
	 */
	public String[] getCategorysId() {
		String[] ret = null;
		if(Categorys!=null){
			int i;
			int size=Categorys.size();
			if(size==0) return ret;
			ArrayList<String> result = new ArrayList<String>();
			int num;
			IdNameItemInfo info;
			for(i=0;i<size;i++) {
				info = Categorys.get(i);
				num = 0;
				try {
					num = Integer.parseInt(info.getDescription());
				} catch (Exception e) {}
				if(num>0) {
					result.add(info.getId());
				}
			}
			size=result.size();
			ret = new String[size];
			for(i=0;i<size;i++) {
				ret[i] = result.get(i);
			}
			result.clear();
		}
		return ret;
	}

	/**
	 * Releases each non-null topic before emptying the list.
	 */
	public void Release() {
		int len = getSize();
		for (int i = 0; i < len; i++) {
			TopicInfo obj = getItem(i);
			if (obj != null) {
				obj.Release();
			}
		}
		clear();
	}

	public void Print(String TAG) {
		int len = getSize();
		for (int i = 0; i < len; i++) {
			getItem(i).Print(TAG);
		}
	}
}
