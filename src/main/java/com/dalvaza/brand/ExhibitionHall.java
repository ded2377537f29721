/*
 * Holds one page-able list of exhibition showcases, together with its category names and a type
 * code taken from HallType. The parser fills the categories and showcases, and callers read the
 * names for a selector. Release drops every showcase before the list is cleared.
 */
package com.dalvaza.brand;

import com.cydalia.datacenter.IdNameItemInfo;
import com.cydalia.datacenter.ListPageAble;

import java.util.ArrayList;
import java.util.List;

public class ExhibitionHall {

	public interface HallType {
		int Promos = 0x01;
		int Searchs = 0x02;
		int Nearbys = 0x03;
		int PromosForMalls = 0x04;
		int Other = 0x64;
	}

	public interface ComeFrom {
		int Main = 0x00;
		int Focus = 0x01;
		int Brand = 0x02;
		int Goods = 0x03;
	}
	
	public interface SortType{
		int DistanceOrder = 0;
		int NameOrder = 1;
		int HotOrder = 2;
	}
	
	int Type;
	private List<IdNameItemInfo> Categorys;
	private ListPageAble<ShowcaseInfo> Shows;
	
	public int getType() {
		return Type;
	}
	public void setType(int type) {
		this.Type = type;
	}
	
	public ListPageAble<ShowcaseInfo> getShowsListPageAble() {
		// Created on first access, so callers never get null. The parser replaces it through
		// setShows.
		if(Shows == null){
			Shows = new ListPageAble<ShowcaseInfo>();
		}
		return Shows;
	}
	public void setShows(ListPageAble<ShowcaseInfo> shows) {
		Shows = shows;
	}
	
	void setCategorys(List<IdNameItemInfo> cates) {
		Categorys = cates;
	}
	
	/**
	 * Prepends "全部" at index 0, so two categories A and B give ["全部", A, B]. A null or empty list
	 * returns null rather than an array.
	 */
	public String[] getCategorysName() {
		
		String[] ret = null;
		
		if(Categorys != null){
			int size = Categorys.size();
			if(size !=0 ){
				ArrayList<String> result = new ArrayList<String>();
				for (int i = 0; i < size; i++) {
					IdNameItemInfo info = Categorys.get(i);
					result.add(info.getName());
				}
				size = result.size()+1;
				ret = new String[size];
				ret[0] = "全部";
				for (int i = 1; i < size; i++) {
					ret[i] = result.get(i-1);
				}
				result.clear();
			}
		}
		
		return ret;
	}
	
	public void Release(){
		ReleaseShows();
	}
	
	/**
	 * Each non-null showcase is released before the list is emptied. The list object itself stays
	 * attached and can be refilled.
	 */
	public void ReleaseShows(){
		if(Shows!=null){
			ShowcaseInfo obj;
			int len = Shows.getSize();
			for (int i = 0; i < len; i++) {
				obj = Shows.getItem(i);
				if(obj !=null){
					obj.Release();
				}
			}
			Shows.clear();
		}
	}
}
