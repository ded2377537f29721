/*
 * Plain holder for one inspection result: commodity name, id, detail, result text and a flag.
 */
package com.cydalia.datacenter;

public class InspectResultInfo {
	
	String CommodityName;
	String Id;
	String Detail;
	String Result;
	boolean Refable=false;
	
	public String getCommodityName() {
		return CommodityName;
	}
	public void setCommodityName(String commodityName) {
		CommodityName = commodityName;
	}
	public String getId() {
		return Id;
	}
	public void setId(String id) {
		Id = id;
	}
	public String getDetail() {
		return Detail;
	}
	public void setDetail(String detail) {
		Detail = detail;
	}
	public String getResult() {
		return Result;
	}
	public void setResult(String result) {
		Result = result;
	}
	public boolean IsRefable() {
		return Refable;
	}
	/**
	 * Only "0" sets the flag; any other value, including null, leaves it unchanged, and nothing
	 * sets it back to false.
	 */
	public void setRefable(String refable) {
		if("0".equals(refable))
			Refable = true;
	}
	
}
