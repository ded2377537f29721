/*
 * Carries one id and name record with a description, an optional media path and property lines,
 * and lets it be passed through a Parcel. writeToParcel writes the four strings and then the list.
 * CREATOR reads them back in that same order into a new instance through the setters.
 */
package com.cydalia.datacenter;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Id, name and description of a category, filter or explanation, with an optional media path
 * and property lines.
 */
public class IdNameItemInfo implements Parcelable {

	/**
	 * Android rebuilds instances through this static CREATOR; changing the reads without changing
	 * the writes would shift values into the wrong fields.
	 */
	public static final Parcelable.Creator<IdNameItemInfo> CREATOR = new Parcelable.Creator<IdNameItemInfo>() {

		@Override
		public IdNameItemInfo createFromParcel(Parcel source) {
			IdNameItemInfo info = new IdNameItemInfo();
			// Same order as writeToParcel.
			info.setId(source.readString());
			info.setName(source.readString());
			info.setDescription(source.readString());
			info.setMediaPath(source.readString());
			// createStringArrayList returns a new list, or null when a null list was written, so a
			// missing Properties stays null.
			info.setProperties(source.createStringArrayList());
			return info;
		}

		@Override
		public IdNameItemInfo[] newArray(int size) {
			return new IdNameItemInfo[size];
		}
	};

	String Id;
	String Name;
	String Description;
	String MediaPath;
	List<String> Properties;

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public String getMediaPath() {
		return MediaPath;
	}

	public void setMediaPath(String mediaPath) {
		MediaPath = mediaPath;
	}

	public List<String> getProperties() {
		return Properties;
	}

	public void setProperties(List<String> properties) {
		Properties = properties;
	}

	@Override
	public int describeContents() {
		// Nothing special such as file descriptors is written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(Id);
		dest.writeString(Name);
		dest.writeString(Description);
		dest.writeString(MediaPath);
		dest.writeStringList(Properties);
	}
}
