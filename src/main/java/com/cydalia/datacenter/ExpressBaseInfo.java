/*
 * Adds to ImageAble the fields shared by express company entries and full ExpressInfo results:
 * edit and selection flags, a pinyin string and a company name; ExpressInfoParser fills the name
 * and image for company lists.
 */
package com.cydalia.datacenter;

public class ExpressBaseInfo extends ImageAble {
	
	private boolean inEditState = false;

	private boolean isSelected = false;

	public boolean inEditState() {
		return inEditState;
	}

	public void setEditState(boolean state) {
		inEditState = state;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean select) {
		this.isSelected = select;
	}


	private String pinyin;
	
	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	private String companyName;
	
	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String name) {
		this.companyName = name;
	}

	public void Print(String TAG) {
		
	}
	
}
