/*
 * Holds one store of a brand as strings from server data and turns its string latitude and
 * longitude into distances, a distance label and a map point. It also renders its detail entries
 * as HTML and passes itself between Android components as a Parcelable. The distance helpers parse
 * Lat and Lng on each call and return -1 when parsing fails. setDetails keeps HasDetails in step
 * with the list, and writeToParcel and CREATOR rely on that flag to decide whether the list
 * follows the two boolean values in the parcel.
 */
package com.dalvaza.brand;

import android.os.Parcel;
import android.os.Parcelable;

import com.mapbar.android.maps.GeoPoint;
import com.cydalia.datacenter.MediaInfo;
import com.cydalia.util.DataConverter;

import java.util.ArrayList;
import java.util.List;

public class BrandStore implements Parcelable{
	String Id;
	String Name;
	String BrandId;
	String BrandName;
	String Lat;
	String Lng;
	boolean HasPromos;
	boolean HasDetails;
	/**
	 * Cached result of getDistance(double,double), where 0 means not computed yet. It is not
	 * written to the parcel, so a copy rebuilt from a parcel computes it again.
	 */
	double Distance = 0;
	List<MediaInfo> details;
	
	public BrandStore(){
		HasPromos = false;
		HasDetails = false;
	}
	
	/**
	 * Computes only while Distance is 0, so later calls return the first value even if the given
	 * position has changed. A failed parse stores -1, which is then kept.
	 */
	public double getDistance(double curlat,double curlng){
		if(Distance == 0){
			Distance = getDistance(curlat,curlng,Lat,Lng);
		}
	
		return Distance;
	}
	
	/**
	 * Always recomputes instead of using Distance. A value of 50 gives the nearby label, 350.7
	 * gives "350米" by truncation, and 2345 is divided by 1000 and formatted by
	 * DataConverter.GetDouble1 before "千米" is appended. A result of 0, or the -1 from a failed
	 * parse, matches no branch and returns an empty string.
	 */
	public String getDistanceCN(double curlat,double curlng){
		String ret = "";
		
		double dis = getDistance(curlat,curlng,Lat,Lng);
		
		if(dis > 0 && dis < 100){
			ret = "附近";
		}else if(dis >= 100 && dis < 1000){
			ret = (int)dis+"米";
		}else if(dis >= 1000){
			ret = DataConverter.GetDouble1(dis/1000)+"千米";
		}
		
		return ret;
	}
	
	/**
	 * Null or unparsable coordinates give an empty string instead of an exception.
	 */
	public String getDistanceCN(String curLat,String curLng){
		String ret = "";
		
		if(curLat != null && curLng != null){
			
			try{
				double curlat = Double.parseDouble(curLat);
				double curlng = Double.parseDouble(curLng);
				ret = getDistanceCN(curlat,curlng);
			}catch(Exception e){
				
			}
		}
		
		return ret;
	}
	
	/**
	 * -1 marks that the stored Lat or Lng is null or not a number, and getDistanceCN turns it into
	 * no text.
	 */
	private double getDistance(double lat1,double lng1,String strlat2,String strlng2){
		double ret = -1;
		
		try{
			double lat2 = Double.parseDouble(strlat2);
			double lng2 = Double.parseDouble(strlng2);
			ret = DataConverter.GetDistance(lat1, lng1, lat2, lng2);
		}catch(Exception e){
		}
		
		return ret;
	}
	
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
	public String getBrandId() {
		return BrandId;
	}
	public void setBrandId(String brandId) {
		BrandId = brandId;
	}
	public String getBrandName() {
		return BrandName;
	}
	public void setBrandName(String brandName) {
		BrandName = brandName;
	}
	/**
	 * Returns 0 when Lat is null or not numeric, so getGeoPoint then places the point at 0.
	 */
	public double getDoubleLat(){
		double ret = 0;
		
		try{
			ret = Double.parseDouble(Lat);
		}catch(Exception e){
		}
		
		return ret;
	}
	public String getLat() {
		return Lat;
	}
	public void setLat(String lat) {
		Lat = lat;
	}
	public double getDoubleLng(){
		double ret = 0;
		
		try{
			ret = Double.parseDouble(Lng);
		}catch(Exception e){
		}
		
		return ret;
	}
	public String getLng() {
		return Lng;
	}
	public void setLng(String lng) {
		Lng = lng;
	}
	
	/**
	 * GeoPoint takes integer microdegrees, so a latitude of 31.2304 becomes 31230400. The int cast
	 * truncates digits beyond the sixth decimal.
	 */
	public GeoPoint getGeoPoint(){
		return new GeoPoint((int)(getDoubleLat()*1E06),(int)(getDoubleLng()*1E06));
	}
	
	public boolean isHasPromos() {
		return HasPromos;
	}
	public void setHasPromos(boolean hasPromos) {
		this.HasPromos = hasPromos;
	}
	/**
	 * Only "1" sets the flag. Any other value, including null, leaves the current value unchanged
	 * rather than clearing it.
	 */
	public void setHasPromos(String hasPromos) {
		if("1".equals(hasPromos)){
			this.HasPromos = true;
		}
	}

	public List<MediaInfo> getDetails() {
		return details;
	}
	
	/**
	 * Builds one paragraph per entry with the title in bold. Type "4" wraps the description in a
	 * tel: link, "1" uses it directly as the link target, "5" puts it in a mailto: link, and any
	 * other type appends it as plain text. A null list gives an empty string.
	 */
	public String getHtmlDetails(){
		if(details!=null){
			int size = details.size();
			StringBuilder sb = new StringBuilder();
			for(int i=0;i<size;i++){
				MediaInfo media = details.get(i);
				
				if("4".equals(media.getType())){
					sb.append("<p><strong>"+media.getTitle()+"</strong> <a href=\"tel: "+media.getDescription()+"\" style=\"color: #0000FF;\"><span style=\"font-size: 10pt\">"+media.getDescription()+"</span></a></p>");
				}else if("1".equals(media.getType())){
					sb.append("<p><strong>"+media.getTitle()+"</strong> <a href=\"" +media.getDescription()+"\" style=\"color: #0000FF;\"><span style=\"font-size: 10pt\">"+media.getDescription()+"</span></a></p>");
				}else if("5".equals(media.getType())){
					sb.append("<p><strong>"+media.getTitle()+"</strong> <a href=\"mailto: "+media.getDescription()+"\" style=\"color: #0000FF;\"><span style=\"font-size: 10pt\">"+media.getDescription()+"</span></a></p>");
				}else{
					sb.append("<p><strong>"+media.getTitle()+"</strong>"+media.getDescription()+"</p>");
				}
			}
			return sb.toString();
		}
		return "";
	}
	
	public void setDetails(List<MediaInfo> details) {
		this.details = details;
		
		// Null and empty lists both set the flag false, so an empty list is not written to the
		// parcel and comes back as null.
		if(details!=null && details.size()>0){
			HasDetails = true;
		}else{
			HasDetails = false;
		}
	}


	/**
	 * Reads values in the exact order writeToParcel writes them: six strings, then two booleans,
	 * then the typed list only when the second boolean is set. readStringArray needs an array of
	 * the written length, here 6.
	 */
	public static final Parcelable.Creator<BrandStore> CREATOR = new Parcelable.Creator<BrandStore>(){

		public BrandStore createFromParcel(Parcel source) {
			BrandStore info = new BrandStore();
			String[] Strdata = new String[6];
			source.readStringArray(Strdata);
			try{
				info.setId(Strdata[0]);
				info.setName(Strdata[1]);
				// Index 2 holds BrandName and index 3 holds BrandId, matching writeToParcel rather
				// than the field order.
				info.setBrandName(Strdata[2]);
				info.setBrandId(Strdata[3]);
				info.setLat(Strdata[4]);
				info.setLng(Strdata[5]);
			}catch(Exception e){
				e.printStackTrace();
			}

			boolean[] Booldata = new boolean[2];
			source.readBooleanArray(Booldata);
			info.setHasPromos(Booldata[0]);
			if(Booldata[1]){
				List<MediaInfo> details = new ArrayList<MediaInfo>();
				source.readTypedList(details, MediaInfo.CREATOR);
				info.setDetails(details);
			}

			return info;
		}

		public BrandStore[] newArray(int size) {
			return new BrandStore[size];
		}

	};

	public int describeContents() {
		return 0;
	}

	/**
	 * Any change to the order or count of values written here must also be made in
	 * createFromParcel.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		String[] Strdata = new String[]{Id,Name,BrandName,BrandId,Lat,Lng};
		dest.writeStringArray(Strdata);
		
		boolean[] Booldata = new boolean[]{HasPromos,HasDetails};
		dest.writeBooleanArray(Booldata);
		if(HasDetails){
			dest.writeTypedList(details);
		}
	}
}
