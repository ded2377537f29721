/*
 * Holds a page of CommodityInfo scan records with a timestamp string and an error flag that starts
 * true. addScans merges in another batch only when its timestamp differs, takes that timestamp,
 * then trims the list to 150 records and releases each one it drops. Release releases every record
 * before clearing.
 */
package com.cydalia.datacenter;

import java.util.List;

public class ScansInfo extends ListPageAble<CommodityInfo> {

	private String TimeStamp = "0";
	private boolean hasError = true;
	
	public boolean hasError() {
		return hasError;
	}
	
	public void setHasError(boolean hasError) {
		this.hasError = hasError;
	}
	
	public void Release(){
		if(getDatas() == null) return;
		int len = getSize();
		for(int i=0;i<len;i++){
			CommodityInfo item = getItem(i);
			item.Release();
		}
		clear();
	}
	
	public String getTimeStamp() {
		return TimeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		TimeStamp = timeStamp;
	}
	
	public void setScans(List<CommodityInfo> scans) {
		super.setObjects(scans);
	}

	/**
	 * If the argument is null or has the same timestamp, nothing changes, so feeding the same
	 * batch twice adds nothing.
	 */
	public void addScans(ScansInfo scansinfo){
		if(scansinfo != null && !TimeStamp.equals(scansinfo.TimeStamp)){
			TimeStamp = scansinfo.TimeStamp;
			super.addHead(scansinfo.getDatas());
			ReleaseRemains(150);
		}
	}
	
	private void ReleaseRemains(int limitListLen){
		if(Objects == null) return;
		limitListLen = (limitListLen <= 0 ? 150 : limitListLen);
		List<CommodityInfo> tempList = Objects;
		// Example: 170 records against the limit of 150 gives 20 removals, each taken from the
		// tail; a zero or negative count skips the loop.
		int len = getSize() - limitListLen;
		for(int i=0;i<len;i++){
			CommodityInfo item = tempList.remove(getSize()-1);
			item.Release();
		}
	}

	public void Print(){
		String TAG = "ScansInfo";
		Print(TAG);
	}
	
	public void Print(String TAG){
		int len = getSize();
		for(int i=0;i<len;i++){
			CommodityInfo item = getItem(i);
			item.Print(TAG);
		}
	}
}
