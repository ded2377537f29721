/*
 * Holds one topic: title, scope, level, update time, share link and comment count, plus a banner
 * sheet (Tops), an events sheet and a list of report sheets. TopicInfoParser fills it. The topsRef
 * counter is changed only through addTopsRef and decTopsRef.
 */
package com.cydalia.datacenter;

import com.cydalia.util.Validator;

import java.util.List;

public class TopicInfo extends ImageAble {

	String TopicId;
	String Title;
	boolean isTopAble = false;
	
	String Scope;
	String Level;
	String UpdateTime;
	
	String CommentCount;

	MediaSheetInfo Tops;
	MediaSheetInfo Events;
	List<MediaSheetInfo> Reports;
	String ShareUrl;
	
	public int getTopsRef() {
		return topsRef;
	}
	
	/**
	 * Changed only by the two methods below, with no bounds check and no synchronization.
	 */
	int topsRef = 0;
	
	public void addTopsRef() {
		this.topsRef ++;
	}
	public void decTopsRef() {
		this.topsRef --;
	}

	public String getShareUrl() {
		return ShareUrl;
	}
	public void setShareUrl(String shareUrl) {
		ShareUrl = shareUrl;
	}
	
	
	public String getCommentCount() {
		return CommentCount;
	}
	public void setCommentCount(String commentCount) {
		CommentCount = commentCount;
	}
	public String getTopicId() {
		return TopicId;
	}
	public void setTopicId(String topicId) {
		TopicId = topicId;
	}
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public boolean isTopAble() {
		return isTopAble;
	}
	/**
	 * Sets the flag for any effective value other than "0" and never clears it, so once true it
	 * stays true for this object.
	 */
	public void setTopAble(String isTopAble) {
		if(Validator.isEffective(isTopAble) && !"0".equals(isTopAble))
			this.isTopAble = true;
	}
	
	public String getScope() {
		return Scope;
	}
	public void setScope(String scope) {
		Scope = scope;
	}
	public String getLevel() {
		return Level;
	}
	public void setLevel(String level) {
		Level = level;
	}
	public String getUpdateTime() {
		return UpdateTime;
	}
	public void setUpdateTime(String updateTime) {
		UpdateTime = updateTime;
	}
	
	public MediaSheetInfo getTops() {
		return Tops;
	}
	public void setTops(MediaSheetInfo tops) {
		Tops = tops;
	}
	public MediaSheetInfo getEvents() {
		return Events;
	}
	public void setEvents(MediaSheetInfo events) {
		Events = events;
	}
	public List<MediaSheetInfo> getReports() {
		return Reports;
	}
	public void setReports(List<MediaSheetInfo> reports) {
		Reports = reports;
	}
	
	public void Print(String tag){
	}
	
}
