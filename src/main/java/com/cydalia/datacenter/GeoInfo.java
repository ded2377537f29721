/*
 * Represents a geographic content item: latitude, longitude, an address and a label, each kept as
 * a CommonFieldInfo with its own type code. Parser reads OriContent by looking up the GeoKey,
 * AddressKey and LabelKey prefixes through DataConverter.getValueofKey. toString writes the item
 * back out, starting with GeoKey[0]. Fields are created lazily on the first get or set, so calling
 * getAddr or getAddrLabel alone makes that field appear in getFields and toString.
 */
package com.cydalia.datacenter;

import com.mapbar.android.maps.GeoPoint;
import com.cydalia.util.DataConverter;
import com.cydalia.util.Validator;

import java.util.ArrayList;
import java.util.List;

public class GeoInfo extends ContentBaseInfo {

	/**
	 * isGeoFormat lowercases the text before comparing it against these prefixes, so "Geo:"
	 * matches through "geo:".
	 */
	static String[] GeoKey = {"GEO:","geo:","ll:","经纬度:"};
	CommonFieldInfo Lat;
	CommonFieldInfo Lng;
	CommonFieldInfo Addr;
	CommonFieldInfo AddrLabel;
	static String[] AddressKey = {"ADDR:","ADR:","addr:","adr:"};
	static String[] LabelKey = {"LABEL:","label:"};
	
	@Override
	public String Validate() {
		// Gives an empty result when either coordinate was never created; otherwise it joins the
		// two field results.
		if(Lat==null||Lng==null)
		 return "";
		
		return Lat.Validate()+Lng.Validate();
		
	}
	
	/**
	 * Returns "" rather than null when the latitude is missing or not effective; toString and
	 * getDiscription concatenate this result directly.
	 */
	public String getdLat()
	{
		if(Lat==null || !Validator.isEffective(Lat.getData()))
			return "";	
		
		return Lat.getData();
	}
	public String getdLng()
	{
		if(Lng==null || !Validator.isEffective(Lng.getData()))
			return "";	
		
		return Lng.getData();
	}
	
	public CommonFieldInfo getLat() {
		if(Lat==null){
			Lat = new CommonFieldInfo();
			Lat.setType(22);
		}
		return Lat;
	}
	public CommonFieldInfo getLng() {
		if(Lng==null){
			Lng = new CommonFieldInfo();
			Lng.setType(23);
		}
		return Lng;
	}
	
	public void setdLat(String lat) {
		if(Lat==null){
			Lat = new CommonFieldInfo();
			Lat.setType(22);
		}
		this.Lat.setData(lat);
	}
	public void setdLng(String lng) {
		if(Lng==null){
			Lng = new CommonFieldInfo();
			Lng.setType(23);
		}
		this.Lng.setData(lng);
	}
	public CommonFieldInfo getAddr() {
		if(Addr==null){
			Addr = new CommonFieldInfo();
			Addr.setType(9);
		}
		return Addr;
	}

	public void setAddr(String address) {
		if(Addr==null){
			Addr = new CommonFieldInfo();
			Addr.setType(9);
		}
		this.Addr.setData(address);
	}
	public CommonFieldInfo getAddrLabel() {
		if(AddrLabel==null){
			AddrLabel = new CommonFieldInfo();
			AddrLabel.setType(25);
		}
		return AddrLabel;
	}

	public void setAddrLabel(String addrLabel) {
		if(AddrLabel==null){
			AddrLabel = new CommonFieldInfo();
			AddrLabel.setType(25);
		}
		this.AddrLabel.setData(addrLabel);
	}

	public GeoPoint getPoint()
	{
		// Coordinates are scaled by 1E6 and truncated to int, so "39.9" gives 39900000.
		return new GeoPoint((int)(DataConverter.parseDouble(getdLat())*1E6),(int)(DataConverter.parseDouble(getdLng())*1E6));
	}

	@Override
	public List<CommonFieldInfo> getFields() {
		List<CommonFieldInfo> result = new ArrayList<CommonFieldInfo>();
		result.addAll(super.getFields());
		if(Addr!=null)
			result.add(Addr);
		if(AddrLabel!=null)
			result.add(AddrLabel);
		return result;
	}
	
	@Override
	public String toString()
	{
		StringBuffer result = new StringBuffer();
		
		result.append(GeoKey[0]);
	    // Latitude and longitude are written even when empty, which gives "GEO:," followed by
	    // ContentBaseInfo.Spliter.
	    result.append(getdLat()+","+getdLng()+ContentBaseInfo.Spliter);
		
	     if(Addr!=null)
	     result.append(Addr.toString());
	     
	     if(AddrLabel!=null)
	     result.append(AddrLabel.toString());
	     
		return result.toString();
	}
	
	@Override
	public ContentFormat getFormat()
	{
		// Also stores GEO in the inherited format field as a side effect.
		return format=ContentFormat.GEO;
	}
	
	public static boolean isGeoFormat(String content)
	{
		boolean result = false;
		if(content==null)
			return result;
		
		String mstr = content.toLowerCase();

		int len = GeoKey.length;
		for(int i=0; i<len; i++)
			if(mstr.startsWith(GeoKey[i])){
				return true;
			}
		
		return result;
	}

	@Override
	public int getFormatRes()
	{
		return 0;
	}
	
	@Override
	public int getFormatNameRes()
	{
		return 0;
	}
	
	@Override
	public boolean Parser()
	{
		boolean result = false;
		if(OriContent==null)
			return result;
		
		// The two-argument Parser runs on OriContent before any geo key is read.
		Parser(OriContent,this);
		
		String data = DataConverter.getValueofKey(OriContent, GeoKey);
		if(Validator.isEffective(data))
		{
			// A value like "39.9,116.4" splits into latitude and longitude. Any other number of
			// parts returns false before the address and label are read.
			String[] latlng = data.split(",");
			if( latlng.length !=2)
				return result;
			
			setdLat(latlng[0]);
			setdLng(latlng[1]);
		}
		
	    data = DataConverter.getValueofKey(OriContent, AddressKey);
		if(Validator.isEffective(data))
			setAddr(data);
	    
		data = DataConverter.getValueofKey(OriContent, LabelKey);
		if(Validator.isEffective(data))
			setAddrLabel(data);

		// True once OriContent exists and the coordinate value, if found, had exactly two parts; a
		// missing address or label still counts as success.
		result = true;
		return result;
	}

	@Override
	public String getDiscription()
	{
	  // Prefers the label, then the address, and otherwise falls back to "lat,lng".
	  if(AddrLabel!=null && Validator.isEffective(AddrLabel.getData()))
	     return AddrLabel.getData();
	  else if(Addr!=null && Validator.isEffective(Addr.getData()))
		 return Addr.getData();
	  else
	     return getdLat()+","+getdLng();
	}

}
