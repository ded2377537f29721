/*
 * Single coupon record with its image from ImageAble, validity dates, code, code URL and supplying
 * stores; changes to the kept flag are reported to an optional listener.
 */
package com.cydalia.datacenter;

import com.cydalia.listener.OnUserCenterDatasChangeListener;
import com.cydalia.util.VeDate;

import java.util.List;

public class CouponItemInfo extends ImageAble{

	String ID;
	String Title;
	String Name;
	String StartTime;
	String EndTime;
	String Description;
	String Code;
	String CodeUrl;
	boolean isKept;
	
	List<StoreInfo> Suppliers;
	
	OnUserCenterDatasChangeListener mlistener;

	public void setListener(
			OnUserCenterDatasChangeListener listener) {
		mlistener = listener;
	}
	
	public ImageInfo getImg()
	{
		return Img;
	}
	
	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public boolean isKept() {
		return isKept;
	}

	/**
	 * The listener is told after the field changes, on every call, even when the value is the
	 * same.
	 */
	public void setKept(boolean isKept) {
		this.isKept = isKept;
		if(mlistener!=null)
			mlistener.OnMyCouponUpdate(this, isKept);
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}
	
	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	/**
	 * Delegates to VeDate.DaysRemain on the stored end-time string.
	 */
	public long getRemainTime() {
		long day = VeDate.DaysRemain(EndTime);
		
		return day;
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

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public String getCode() {
		return Code;
	}

	public void setCode(String code) {
		Code = code;
	}
	
	public String getCodeUrl() {
		return CodeUrl;
	}

	public void setCodeUrl(String codeUrl) {
		CodeUrl = codeUrl;
	}
	
	public List<StoreInfo> getSuppliers() {
		return Suppliers;
	}
	
	/**
	 * Returns null for no list or an index outside 0..size-1 instead of throwing.
	 */
	public StoreInfo getSupplierItem(int pos) {
		if(Suppliers == null)
			return null;
		
		StoreInfo info = null;
		int len = Suppliers.size();
		if(pos>=0 && pos<len){
			info = Suppliers.get(pos);
		}
		return info;
	}

	/**
	 * Stores the given list itself, so Release clearing it also empties the caller's list.
	 */
	public void setSuppliers(List<StoreInfo> suppliers) {
		Suppliers = suppliers;
	}
	
	public int getSupplierSize() {
		return Suppliers==null? 0: Suppliers.size();
	}


	/**
	 * Releases the inherited image data first, then empties the supplier list.
	 */
	public void Release()
	{
		super.Release();
		
		if(Suppliers!=null)
			Suppliers.clear();
	}
	
	public void Print(String TAG) {
		
	}
}
