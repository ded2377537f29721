package com.dalvaza.brand;

/**
 * A brand coupon: its text, validity, code (and the url of the code's picture), the stores that
 * take it and how many are left (-1 when the server gives no count).
 */
public class BrandCouponInfo {

	String ID;
	String Name;
	String Title;
	String Description;
	String Duration;
	String StartTime;
	String EndTime;
	String Code;
	String CodeUrl;
	String Suppliers;
	int Num = -1;

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public void setName(String name) {
		Name = name;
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

	public void setDuration(String duration) {
		Duration = duration;
	}

	public String getStartTime() {
		return StartTime;
	}

	public void setStartTime(String startTime) {
		StartTime = startTime;
	}

	public String getEndTime() {
		return EndTime;
	}

	public void setEndTime(String endTime) {
		EndTime = endTime;
	}

	public String getCode() {
		return Code;
	}

	public void setCode(String code) {
		Code = code;
	}

	public void setCodeUrl(String codeUrl) {
		CodeUrl = codeUrl;
	}

	public String getSuppliers() {
		return Suppliers;
	}

	public void setSuppliers(String suppliers) {
		Suppliers = suppliers;
	}

	public int getNum() {
		return Num;
	}

	public void setNum(int num) {
		Num = num;
	}

	/**
	 * Holds only text, so there is nothing to free.
	 */
	public void Release() {
	}
}
