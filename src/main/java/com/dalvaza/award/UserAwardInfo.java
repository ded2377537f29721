/*
 * Holds two paged lists of AwardItemInfo, exchange prizes and lottery prizes, plus an error type
 * string. The size and item accessors treat a null list as empty. They return null for any
 * position outside the list.
 */
package com.dalvaza.award;

import com.cydalia.datacenter.ListPageAble;

public class UserAwardInfo {

	String ErrorType;	// 错误类型
	ListPageAble<AwardItemInfo> Exchanges;		// 兑换奖品
	ListPageAble<AwardItemInfo> Awards;			// 抽奖奖品

	/**
	 * Numeric codes for the two award lists.
	 */
	public interface AwardType
	{
		int Exchanges = 1;
		int Lottery = 2;
	}

	/**
	 * Each item is released before the list is cleared. The list object itself is kept, so
	 * getAwards still returns it, now empty.
	 */
	public void ReleaseAwards() {
		if(Awards != null)
		{
			int len = getSizeOfAwards();
			for (int i = 0; i < len; i++) 
			{
				Awards.getItem(i).Release();
			}
			Awards.clear();
		}
	}
	
	public void ReleaseExchanges() {
		if(Exchanges != null)
		{
			int len = Exchanges.getSize();
			for (int i = 0; i < len; i++) 
			{
				Exchanges.getItem(i).Release();
			}
			Exchanges.clear();
		}
	}
	
	/**
	 * Releases both lists, awards first.
	 */
	public void Release()
	{
		ReleaseAwards();
		ReleaseExchanges();
	}
	
	public String getErrorType() {
		return ErrorType;
	}

	public void setErrorType(String errorType) {
		ErrorType = errorType;
	}

	public ListPageAble<AwardItemInfo> getExchanges() {
		return Exchanges;
	}

	public void setExchanges(ListPageAble<AwardItemInfo> exchanges) {
		Exchanges = exchanges;
	}

	public int getSizeOfExchanges() {
		return Exchanges == null ? 0 : Exchanges.size();
	}
	public AwardItemInfo getExchangeItem(int position)
	{
		if(Exchanges != null && position >= 0 && position < Exchanges.size())
		{
			return Exchanges.getItem(position);
		}
		else
		{
			return null;
		}
	}

	public ListPageAble<AwardItemInfo> getAwards() {
		return Awards;
	}

	public void setAwards(ListPageAble<AwardItemInfo> awards) {
		Awards = awards;
	}
	public int getSizeOfAwards() {
		return Awards == null ? 0 : Awards.size();
	}
	public AwardItemInfo getAwardItem(int position)
	{
		if(Awards != null && position >= 0 && position < Awards.size())
		{
			return Awards.getItem(position);
		}
		else
		{
			return null;
		}
	}

	
	/**
	 * Logs awards and then exchanges. A null list yields size 0, so its loop is skipped.
	 */
	public void Print(String TAG) {
		int len = getSizeOfAwards();
		for (int i = 0; i < len; i++) 
		{
			AwardItemInfo item = Awards.getItem(i);
			item.Print(TAG);
		}
		len = getSizeOfExchanges();
		for (int i = 0; i < len; i++) 
		{
			AwardItemInfo item = Exchanges.getItem(i);
			item.Print(TAG);
		}
	}

}
