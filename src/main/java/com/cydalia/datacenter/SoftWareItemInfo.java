package com.cydalia.datacenter;

/**
 * A recommended application: WebSite is its download address.
 */
public class SoftWareItemInfo extends ImageAble {

	String SoftID;
	String Name;
	String Title;
	String Description;
	String WebSite;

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

	/**
	 * The software list carries no price, so none is shown.
	 */
	public String getDecimalPrice() {
		return null;
	}
}
