/*
 * Holds one Weibo account's type, id, nickname, and bound and sync flags, with getters and
 * setters; the flags can also be set from strings.
 */
package com.cydalia.datacenter;

public class WeiboAccountInfo {

	//微博账号类型
	String		WeiboType;
	String		WeiboId;			//	account id
	String		NickName;			// 	account nick name
	boolean		Binded;				//	绑定：已绑定---true	未绑定---false
	boolean		Syned;				//	同步转播设置：是---true	否---false
	
	public String getWeiboType() {
		return WeiboType;
	}
	public void setWeiboType(String weiboType) {
		WeiboType = weiboType;
	}
	public String getWeiboId() {
		return WeiboId;
	}
	public void setWeiboId(String weiboId) {
		WeiboId = weiboId;
	}
	public String getNickName() {
		return NickName;
	}
	public void setNickName(String nickName) {
		NickName = nickName;
	}
	public boolean isBinded() {
		return Binded;
	}
	public void setBinded(boolean binded) {
		Binded = binded;
	}
	/**
	 * Only exactly "1" gives true; any other string, including null, gives false.
	 */
	public void setBinded(String strBinded) {
		if("1".equals(strBinded))
			Binded = true;
		else
			Binded = false;
	}
	public boolean isSyned() {
		return Syned;
	}
	public void setSyned(boolean syned) {
		Syned = syned;
	}
	/**
	 * Uses the same "1"-only rule as setBinded(String).
	 */
	public void setSyned(String strSyned) {
		if("1".equals(strSyned))
			Syned = true;
		else
			Syned = false;
	}
	public void Print(String TAG){
	}
}
