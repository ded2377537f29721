/*
 * Holds a paged list of BehaviorInfo comments together with topic fields, a description, a share
 * URL and an optional Audio. It can count the audio items, release every held item, and merge
 * another CommentsInfo when its timestamp differs.
 */
package com.cydalia.datacenter;

import com.cydalia.util.FileManager;

import java.util.List;

public class CommentsInfo extends ListPageAble <BehaviorInfo> {

	AudioInfo Audio;
	
	int num = 0;
	
	String TopicId;
	String TopicTitle;
	String Caid;
	String Description;
	String ShareUrl;
	
	
	public int getNum() {
		return num;
	}
	public void setNum(int num) {
		this.num = num;
	}
	public String getTopicId() {
		return TopicId;
	}
	public void setTopicId(String topicId) {
		TopicId = topicId;
	}
	public String getTopicTitle() {
		return TopicTitle;
	}
	public void setTopicTitle(String topicTitle) {
		TopicTitle = topicTitle;
	}
	public String getCaid() {
		return Caid;
	}
	public void setCaid(String caid) {
		Caid = caid;
	}
	public String getDescription() {
		return Description;
	}
	
	public String getDescriptionUrl() {
		FileManager.wOverride(FileManager.getRootIn()+"antifake.html",getDescription());
		return "file://"+FileManager.getRootIn()+"antifake.html";
	}
	
	public void setDescription(String description) {
		Description = description;
	}
	public String getShareUrl() {
		return ShareUrl;
	}
	public void setShareUrl(String shareUrl) {
		ShareUrl = shareUrl;
	}
	public AudioInfo getAudio() {
		return Audio;
	}
	public void setAudio(AudioInfo audio) {
		Audio = audio;
	}
	public int getAudioCount() {
		// The top-level Audio counts as one, plus one for each comment that has audio; for
		// example, Audio set and 2 of 5 comments with audio gives 3.
		int count = 0;
		if(getAudio() != null) {
			count ++;
		}
		List<BehaviorInfo> data = getDatas();
		if (data != null) {
			for(BehaviorInfo info : data) {
				if (info.getAudio() != null) {
					count ++;
				}
			}
		}
		return count;
	}
	
	public void Release(){
		if(getDatas() != null){
			// Each item is released before the list is cleared, then Audio is released and set to
			// null.
			int len = getSize();
			for(int i=0; i<len; i++)
				getItem(i).Release();
			clear();
		}
			
		if(Audio != null){
			Audio.Release();
			Audio = null;
		}
	}
	
	public void setComments(List <BehaviorInfo> comments) {
	
		super.setObjects(comments);
	}

	public void addComments(CommentsInfo commentsInfo,int limitListLen){
		if(commentsInfo != null){
			
			// This object's timestamp must be non-null, since equals is called on it; a page with
			// an equal timestamp is skipped.
			if (!getTimeStamp().equals(commentsInfo.getTimeStamp())) {
				setTimeStamp(commentsInfo.getTimeStamp());
				addTail(commentsInfo.getDatas(), limitListLen);
			} 
		}
	}
	
	@Override
	public String toString() {
		return "comments TopicId " + TopicId + ", Description=" + Description + ", Audio=" + Audio + getDatas();
	}
}
