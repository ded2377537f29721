/*
 * Holds district and landmark lists of LandMarkItemInfo. Each list is paired with a name array
 * that is rebuilt from getName() when the list is set. Position lookups return null when the list
 * is null or the index is out of range, and getDistrictId returns "-1" in those cases.
 */
package com.cydalia.datacenter;

import java.util.List;

public class LandMarkInfo {
	
	String[] Districts;
	private List<LandMarkItemInfo> DistrictsInfo;
	
	String[] LandMarks;
	private List<LandMarkItemInfo> LandMarksInfo;

	public String[] getDistricts() {
		return Districts;
	}
	public int getDistrictsSize() {
		return (DistrictsInfo == null ? 0: DistrictsInfo.size());
	}
	public LandMarkItemInfo getDistrictItem(int _Position) {
		LandMarkItemInfo item = null;
		if (DistrictsInfo != null) {
			int size = DistrictsInfo.size();
			if (_Position >= 0 && _Position < size) {
				item = DistrictsInfo.get(_Position);
			}
		}
		return item;
	}
	/**
	 * The list is stored, not copied; a null list leaves the previous name array in place.
	 */
	public void setDistrictsInfo(List<LandMarkItemInfo> districtsInfo) {
		DistrictsInfo = districtsInfo;
		if (DistrictsInfo != null) {
			int size = DistrictsInfo.size();
			Districts = null;
			Districts = new String[size];
			for (int i = 0; i < size; i++) {
				LandMarkItemInfo item = DistrictsInfo.get(i);
				Districts[i] = item.getName();
			}
		}
	}
	public String[] getLandMarks() {
		return LandMarks;
	}
	public int getLandMarksSize() {
		return (LandMarksInfo == null ? 0: LandMarksInfo.size());
	}
	public LandMarkItemInfo getLandMarkItem(int _Position) {
		LandMarkItemInfo item = null;
		if (LandMarksInfo != null) {
			int size = LandMarksInfo.size();
			if (_Position >= 0 && _Position < size) {
				item = LandMarksInfo.get(_Position);
			}
		}
		return item;
	}
	public void setLandMarksInfo(List<LandMarkItemInfo> landMarksInfo) {
		LandMarksInfo = landMarksInfo;
		if (LandMarksInfo != null) {
			int size = LandMarksInfo.size();
			LandMarks = null;
			LandMarks = new String[size];
			for (int i = 0; i < size; i++) {
				LandMarkItemInfo item = LandMarksInfo.get(i);
				LandMarks[i] = item.getName();
			}
		}
	}
	
	/**
	 * E.g. position 3 in a two-item list returns "-1".
	 */
	String getDistrictId(int _Position) {
		String id = "-1";
		if (DistrictsInfo == null) {
			return id;
		}
		int size = DistrictsInfo.size();
			
		if (_Position >= 0 && _Position < size) {
			LandMarkItemInfo item = DistrictsInfo.get(_Position);
			id = item.getId();
		}
		
		return id;
	}
	/**
	 * Clearing empties the stored list, which is the caller's own list, but leaves the name array
	 * alone, so getLandMarks can still return names while getLandMarksSize reports 0.
	 */
	public void ClearLandMarks()
	{
		if(LandMarksInfo != null)
		{
			LandMarksInfo.clear();
		}
	}
	public void ClearDistricts()
	{
		if(DistrictsInfo != null)
		{
			DistrictsInfo.clear();
		}
	}
	public void Clear()
	{
		ClearDistricts();
		ClearLandMarks();
	}
	public void Print()
	{
		int len1 = getDistrictsSize();
		int i =0;
		for(i =0;i<len1;i++)
		{
		}
		int len2 = getLandMarksSize();
		
		for(i =0;i<len2;i++)
		{
		}
	}
}
