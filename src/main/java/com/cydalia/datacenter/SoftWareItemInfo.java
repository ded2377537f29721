package com.cydalia.datacenter;

import com.cydalia.util.DataConverter;

/**
 * A recommended application: WebSite is its download address.
 */
public class SoftWareItemInfo extends ImageAble {

	String SoftID;
	String Name;
	String Title;
	String Description;
	String WebSite;
	/** In fen; the software list carries none, so no price is shown. */
	String Price;

	public String getSoftID() {
		return SoftID;
	}

	public void setSoftID(String softID) {
		SoftID = softID;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public String getWebSite() {
		return WebSite;
	}

	public void setWebSite(String webSite) {
		WebSite = webSite;
	}

	public String getDecimalPrice() {
		return Price == null ? null : DataConverter.IntegerToDecimal(Price);
	}
}
