package com.cydalia.datacenter;

/**
 * A city (or, from CityDataHelper.GetProvincesInfo, a province) with its position as text.
 */
public class CityInfo {

	String Id;
	String Name;
	String Pinyin;
	String ProvinceId;
	int HotLevel;
	String Lat;
	String Lng;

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

	public String getPinyin() {
		return Pinyin;
	}

	public void setPinyin(String pinyin) {
		Pinyin = pinyin;
	}

	public String getProvinceId() {
		return ProvinceId;
	}

	public void setProvinceId(String provinceId) {
		ProvinceId = provinceId;
	}

	/**
	 * Above 0 for a preferred city; higher comes first.
	 */
	public int getHotLevel() {
		return HotLevel;
	}

	public void setHotLevel(int hotLevel) {
		HotLevel = hotLevel;
	}

	public String getLat() {
		return Lat;
	}

	public void setLat(String lat) {
		Lat = lat;
	}

	public String getLng() {
		return Lng;
	}

	public void setLng(String lng) {
		Lng = lng;
	}
}
