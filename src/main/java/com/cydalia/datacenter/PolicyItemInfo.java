package com.cydalia.datacenter;

import android.util.Log;

/**
 * A policy or news item with its picture and the page it links to.
 */
public class PolicyItemInfo extends ImageAble {

	String Name;
	String Description;
	String WebSite;

	public void setName(String name) {
		Name = name;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public void setWebSite(String webSite) {
		WebSite = webSite;
	}

	public void Print(String TAG) {
		Log.d(TAG, "Name=" + Name + ", Description=" + Description + ", WebSite=" + WebSite
				+ ", Image=" + getImageUrl());
	}
}
