/*
 * Wraps one list of MemberBaseInfo entries for a follow relationship, with index access that
 * returns null or does nothing instead of throwing when out of range. The list is created on the
 * first addItem and new entries go to the front. Release calls Release on every entry and then
 * empties the list.
 */
package com.cydalia.datacenter;

import java.util.ArrayList;
import java.util.List;

/*
=:userfollow:  用于表示“我关注的人”或“我的粉丝”信息的实体类
*/
public class UserFollowInfo {
	
	List<MemberBaseInfo> Follows;
	
	public void Release() {
		if (Follows != null) {
			int len = getSizeOfFollows();
			// Entries are released front to back; a null entry would throw here, because addItem
			// accepts null.
			for (int i=0; i<len; i++) Follows.get(i).Release();
			Follows.clear();
		}
	}
	/*
	=:public List<MemberBaseInfo> getFollows(): 获取包含用户信息的列表（可能是"我关注的人"集合，也可是"我的粉丝"集合）
	*/
	public List<MemberBaseInfo> getFollows() {
		return Follows;
	}
	
	/*
	=:public void setFollows(List<MemberBaseInfo> follows): 设置包含用户信息的列表（可能是"我关注的人"集合，也可是"我的粉丝"集合）
	*/
	public void setFollows(List<MemberBaseInfo> follows) {
		Follows = follows;
	}
	
	/*
	=:public int getSizeOfFollows(): 获取集合的大小
	*/
	public int getSizeOfFollows() {
		return Follows == null ? 0 : Follows.size();
	}
	
	/*
	=:public MemberBaseInfo getItem(int pos): 根据索引位置获取其中的一项
	*/
	public MemberBaseInfo getItem(int pos) {
		// A negative or too large index gives null, for example pos 3 on a list of 3 items.
		return (Follows != null && pos >= 0 && pos < Follows.size() ) ? Follows.get(pos) : null;
	}
	
	/*
	=:public void RemoveItem(int pos): 根据索引位置删除其中的一项
	*/
	public void RemoveItem(int pos) {
		if (Follows != null && pos >= 0 && pos < Follows.size() ) {
			// Removes by index, so later entries shift down by one.
			Follows.remove(pos);
		}
	}
	
	public void addItem(MemberBaseInfo item) {
		if (Follows == null) {
			Follows = new ArrayList<MemberBaseInfo>();
		}
		// Inserting at index 0 puts the newest item at getItem(0).
		Follows.add(0, item);
	}
	
	
	@Override
	public String toString() {
		// Prints "null" while no list has been set.
		return "" + Follows ;
	}
	
}
