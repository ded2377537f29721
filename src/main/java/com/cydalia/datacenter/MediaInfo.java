/*
 * Carries one media entry: title, type, description, website, action and time fields, an id and a
 * list of id/name details, plus an image inherited from ImageAble. It is Parcelable, but
 * writeToParcel and CREATOR carry only the description, website, type, title and details. The
 * action id, times, bnid and image are not restored on the receiving side.
 */
package com.cydalia.datacenter;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class MediaInfo extends ImageAble implements Parcelable{
	
	public static final Parcelable.Creator<MediaInfo> CREATOR = new Parcelable.Creator<MediaInfo>() {

		@Override
		public MediaInfo createFromParcel(Parcel source) {
			MediaInfo info = new MediaInfo();
			String[] Strdata = new String[4];
			// The array must have the length that writeToParcel wrote, four. Indexes 0 to 3 map to
			// description, website, type and title in that order.
			source.readStringArray(Strdata);

			List<IdNameItemInfo> Details = new ArrayList<IdNameItemInfo>();
			source.readTypedList(Details, IdNameItemInfo.CREATOR);
			
			try{
				info.setDescription(Strdata[0]);
				info.setWebSite(Strdata[1]);
				info.setType(Strdata[2]);
				info.setTitle(Strdata[3]);
				info.setDetails(Details);
			}catch(Exception e){
				e.printStackTrace();
			}
			
			return info;
		}

		@Override
		public MediaInfo[] newArray(int size) {
			return new MediaInfo[size];
		}

	};

	String Title;
	String Type;
	String Description;
	String WebSite;
	String ActionId;
	String ReleaseTime;
	String HoldTime;
	String bnid;
	List<IdNameItemInfo> Details;
	
	
	public String getBnid() {
		return bnid;
	}
	public void setBnid(String id) {
		this.bnid = id;
	}

	public String getDescription() {
		return Description;
	}
	public void setDescription(String description) {
		Description = description;
	}
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public String getWebSite() {
		return WebSite;
	}
	public void setWebSite(String webSite) {
		WebSite = webSite;
	}
	public String getType() {
		return Type;
	} 
	
	public void setType(String type) {
		Type = type;
	}
	
	
	public void setImageUrl(Context app, String imageUrl, boolean Loadlater) {
		// The Context is not used. The URL is forwarded to ImageAble together with the fixed value
		// 5 and the load-later flag.
		super.setImageUrl(imageUrl, 5, Loadlater);
	}

	public String getHoldTime() {
		return HoldTime;
	}

	public void setHoldTime(String holdTime) {
		HoldTime = holdTime;
	}

	public String getActionId() {
		return ActionId;
	}

	public void setActionId(String actionId) {
		ActionId = actionId;
	}

	public String getReleaseTime() {
		return ReleaseTime;
	}

	public void setReleaseTime(String releaseTime) {
		ReleaseTime = releaseTime;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order must match createFromParcel: the four strings first, then the typed details
		// list.
		String[] Strdata = { Description, WebSite, Type, Title };
		
		dest.writeStringArray(Strdata);
		
		dest.writeTypedList(Details);	
		
	}
	public List<IdNameItemInfo> getDetails() {
		return Details;
	}
	public void setDetails(List<IdNameItemInfo> details) {
		Details = details;
	}
	
	public void Print(String TAG){
		
	}
	
}
