/*
 * Holds the linked Weibo accounts and the error code set by the Weibo parser, with lookups that
 * treat a null list as empty.
 */
package com.cydalia.datacenter;

import java.util.ArrayList;
import java.util.List;

public class UserWeiboInfo {
	String ErrorType;
	List<WeiboAccountInfo> Weibos;
	
	public UserWeiboInfo(){
		
	}
	
	public void Release(){
		if(Weibos!=null){
			Weibos.clear();
		}
	}
	
	
	
	public String getErrorType() {
		return ErrorType;
	}

	public void setErrorType(String errorType) {
		ErrorType = errorType;
	}

	public List<WeiboAccountInfo> getWeibos() {
		return Weibos;
	}

	public void setWeibos(List<WeiboAccountInfo> weibos) {

        this.Weibos = weibos;
	}

	public int getSizeOfWeibos() {
		return Weibos==null?0:Weibos.size();
	}

	public WeiboAccountInfo getItem(int pos) {
		return Weibos!=null&&pos>=0&&pos<Weibos.size()?Weibos.get(pos):null;
	}
	
	/**
	 * Out-of-range positions and a null list are ignored instead of throwing.
	 */
	public void RemoveItem(int pos) {
		if(Weibos!=null&&pos>=0&&pos<Weibos.size())
			Weibos.remove(pos);
	}

	/**
	 * Creates the list on first use and inserts at the front, so the most recently added account
	 * becomes item 0.
	 */
	public void addItem(WeiboAccountInfo info){
		if(Weibos==null){
			Weibos = new ArrayList<WeiboAccountInfo>();
		}
		
        Weibos.add(0,info);
    }
	public void Print(String TAG){
		int len = getSizeOfWeibos();
		for (int i = 0; i < len; i++) {
			Weibos.get(i).Print(TAG);
		}
	}
	
	
}
