package com.cydalia.datacenter;

/**
 * A district or a landmark (business area) of a city.
 */
public class LandMarkItemInfo {

	String Id;
	String Name;
	String Pinyin;
	String DistrictId;
	String Hot;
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

	public void setDistrictId(String districtId) {
		DistrictId = districtId;
	}

	/**
	 * The server's "hot" flag; "1" marks a hot landmark.
	 */
	public void setHot(String hot) {
		Hot = hot;
	}

	public boolean isHot() {
		return "1".equals(Hot);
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
