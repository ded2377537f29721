/*
 * Holds one city's counts of passed and unpassed items together with the list of unpassed RMBInfo
 * records, as filled by RMBInfoParser.
 */
package com.cydalia.datacenter;

import java.util.List;

public class RMBStatistaicItem extends ImageAble {

	String CityName;
	int	Passednum;
	int Unpassednum;
	/**
	 * Null until setUnpassedHist is called; RMBInfoParser sets it before filling it.
	 */
	List<RMBInfo> UnpassedHist;
	
	public String getCityName() {
		return CityName;
	}
	public void setCityName(String cityName) {
		CityName = cityName;
	}
	public int getPassednum() {
		return Passednum;
	}
	public void setPassednum(int passednum) {
		Passednum = passednum;
	}
	public int getUnpassednum() {
		return Unpassednum;
	}
	public void setUnpassednum(int unpassednum) {
		this.Unpassednum = unpassednum;
	}
	public List<RMBInfo> getUnpassedHist() {
		return UnpassedHist;
	}
	public void setUnpassedHist(List<RMBInfo> hist) {
		this.UnpassedHist = hist;
	}
	
	
}
