/*
 * Describes one software topic or channel: its ids, title, action URL, description, an image
 * inherited from ImageAble, and its list of SoftWareItemInfo. Release releases each item, clears
 * the list, then releases the base image state. An exception anywhere ends it silently and skips
 * the remaining steps, including super.Release.
 */
package com.cydalia.datacenter;

import java.util.List;

public class SoftWareTopic extends ImageAble {

	String Sfid;
	String Scid;
	String Title;
	String ActionUrl;
	String Description;
	List<SoftWareItemInfo> SoftWares;
	
	public String getSfid() {
		return Sfid;
	}

	public void setSfid(String sfid) {
		Sfid = sfid;
	}

	public String getScid() {
		return Scid;
	}

	public void setScid(String scid) {
		Scid = scid;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getActionUrl() {
		return ActionUrl;
	}

	public void setActionUrl(String actionUrl) {
		ActionUrl = actionUrl;
	}
	
	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public void Release(){
		try {
			if(SoftWares != null){
				int len = SoftWares.size();
				for(int i=0;i<len;i++){
					SoftWares.get(i).Release();
				}
				SoftWares.clear();
			}
			super.Release();
		} catch (Exception e) {
		}
	}

	public List<SoftWareItemInfo> getSoftWares() {
		return SoftWares;
	}

	public void setSoftWares(List<SoftWareItemInfo> softwares) {
		SoftWares = softwares;
	}
	
	@Override
	public String toString() {
		// The software list is appended through its own toString, so a null list prints as "null".
		return "Topic Scid=" + Scid + ", Title=" + Title + ", imgurl=" + getImageUrl() + ", " + SoftWares; 
	}
}
