/*
 * Holds one store's listing, location, contact and detail data, with helpers that format it for
 * display and pass it between components. Setters are filled by StoreInfoParser. The distance
 * methods parse the stored Lat/Lng strings and turn the metre count into a Chinese label.
 * getHtmlDetails renders the details list as HTML links by their type codes. Only part of the
 * state survives Parcel transfer: seven strings, the HasDetails flag and, when that flag is set,
 * the details list.
 */
package com.cydalia.datacenter;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.cydalia.listener.OnImageUpdateListener;
import com.cydalia.util.DataConverter;
import com.cydalia.util.Validator;

import java.util.ArrayList;
import java.util.List;

public class StoreInfo extends ImageAble implements Parcelable{
	
	String Id;
	String Name;
	String Label;
	String MyMallName;	
	String Price;
	String Currency;
	
	String Lat;
	String Lng;
	
	String Addr;
	String Phone;
	String OpenTime;
	String WebSite;
	String Traffic;
	String Level;
	String LandMark;
	String Category;
	
	/**
	 * Kept in step with details by setDetails; writeToParcel and createFromParcel use it to decide
	 * whether a list follows in the parcel.
	 */
	boolean HasDetails = false;
	List<MediaInfo> details;

	/**
	 * Does nothing when no image has been set, since Img is then null.
	 */
	public void setImageUpdateListener(OnImageUpdateListener imageListener) {
		if (Img != null)
			Img.setImageUpdateListener(imageListener);
	}
	
	public StoreInfo(){}
	
	
	public String getId() {
		return Id;
	}
	public void setId(String id) {
		Id = id;
	}
	public String getName() {
		return Name;
	}
	
	/**
	 * Non-null names are normalised through DataConverter.ReplaceSpace; null is stored as null.
	 */
	public void setName(String name) {
		if(name !=null)
			this.Name = DataConverter.ReplaceSpace(name);
		else
			Name = null;
	}
	
	public String getCurrency() {
		return Currency;
	}
	public void setCurrency(String currency) {
		Currency = currency;
	}
	public String getPrice() {
		// Never returns null, unlike the raw Price field that writeToParcel sends.
		if(Price == null)
			return "";
		return Price;
	}
	
	/**
	 * Gives "" for a null price or one of at most one character, and writes "" into a null Price.
	 * Otherwise it prefixes the currency sign to DataConverter.IntegerToDecimal(Price).
	 */
	public String getDecimalPrice() {
		String ret = "";
		if(Price == null){
			Price = "";
		}
		else if(Price.length() <= 1){
			ret = "";
		}
		else {
			ret = new StringBuilder(String.valueOf(Validator.getCurrencySign(getCurrency()))).append(DataConverter.IntegerToDecimal(Price)).toString();
		}
		return ret;
	}
	
	public void setPrice(String price) {		
		Price = price;
	}
	public String getLabel() {
		return Label;
	}
	public void setLabel(String label) {
		Label = label;
	}
	public String getMyMallName() {
		return MyMallName;
	}
	public void setMyMallName(String myMallName) {
		MyMallName = myMallName;
	}
	
	public double getDistance(double curlat,double curlng) {
		return getDistance(curlat, curlng, Lat, Lng);
	}
	
	/**
	 * Buckets the metre distance: below 100 gives "附近", 100 up to 1000 gives whole metres (350.7
	 * becomes "350米"), and 1000 or more is shown in kilometres via GetDouble1. Zero or less,
	 * including the -1.0 failure value, gives "".
	 */
	public String getDistanceCN(double curlat,double curlng) {
		double dis = getDistance(curlat, curlng, Lat, Lng);
		return dis > 0.0 && dis < 100.0 ? "附近" :
				dis >= 100.0 && dis < 1000.0? ((int)dis) + "米" :
					dis >= 1000.0 ? DataConverter.GetDouble1((dis/1000.0)) + "千米" : "";
	}
	
	/**
	 * Same labels as the numeric overload, but a null or unparsable current coordinate gives "".
	 */
	public String getDistanceCN(String curLat,String curLng) {
		String ret = "";
		if(curLat != null && curLng != null){
			try {
				double curlat = Double.parseDouble(curLat);
				double curlng = Double.parseDouble(curLng);
				double dis = getDistance(curlat, curlng, Lat, Lng);
				ret = dis > 0.0 && dis < 100.0 ? "附近" :
						dis >= 100.0 && dis < 1000.0? ((int)dis) + "米" :
							dis >= 1000.0 ? DataConverter.GetDouble1((dis/1000.0)) + "千米" : "";
			} catch (Exception e) {		}
		}
		return ret;
	}
	
	/**
	 * Returns -1.0 when the stored Lat or Lng is null or not a number, which the callers turn into
	 * an empty label.
	 */
	private double getDistance(double lat1,double lng1,String strlat2, String strlng2) {
		double distance = -1.0;
		try {
			double lat2 = Double.parseDouble(strlat2);
			double lng2 = Double.parseDouble(strlng2);
			distance = DataConverter.GetDistance(lat1, lng1, lat2, lng2);
		} catch (Exception e) { }
		return distance;
	}
	
	public double  getDoubleLat() {
		// 31.2 is returned whenever Lat does not parse.
		double lat = 31.2;
		try {
			lat = Double.parseDouble(Lat);
		} catch (Exception e) {
		}
		return lat;
	}	
	public String getLat() {
		return Lat;
	}
	public void setLat(String lat) {
		Lat = lat;
	}
	
	public double  getDoubleLng() {
		// 121.6 is returned whenever Lng does not parse.
		double lng = 121.6;
		try {
			lng = Double.parseDouble(Lng);
		} catch (Exception e) {
		}
		return lng;
	}
	public String getLng() {
		return Lng;
	}
	
	public void setLng(String lng) {
		Lng = lng;
	}
	
	public String getAddr() {
		return Addr;
	}
	public void setAddr(String addr) {
		Addr = addr;
	}
	public String getPhone() {
		return Phone;
	}
	public void setPhone(String phone) {
		Phone = phone;
	}
	public String getOpenTime() {
		return OpenTime;
	}
	public void setOpenTime(String openTime) {
		OpenTime = openTime;
	}
	public String getWebSite() {
		return WebSite;
	}
	public void setWebSite(String webSite) {
		WebSite = webSite;
	}
	public String getTraffic() {
		return Traffic;
	}
	public void setTraffic(String traffic) {
		Traffic = traffic;
	}
	public String getLevel() {
		return Level;
	}
	public void setLevel(String level) {
		Level = level;
	}
	public String getLandMark() {
		return LandMark;
	}
	public void setLandMark(String landMark) {
		LandMark = landMark;
	}
	public String getCategory() {
		return Category;
	}
	public void setCategory(String category) {
		Category = category;
	}
	
	public List<MediaInfo> getDetails() {
		return details;
	}


	/**
	 * Builds one <p> per detail with a bold title. Type "4" gives a tel: link, "1" a plain href,
	 * "5" a mailto: link, and any other type plain text. These are the codes StoreInfoParser
	 * assigns. Title and description are HTML-escaped first; a null title or description is
	 * concatenated as "null".
	 */
	public String getHtmlDetails() {
		String ret = ""; 
		if(details != null){
			int size = details.size();
			StringBuilder sb = new StringBuilder();
			for(int i=0; i<size; i++){
				MediaInfo media = details.get(i);
				String title = htmlEncode(media.Title);
				String description = htmlEncode(media.getDescription());
				if("4".equals(media.getType())){
					sb.append("<p><strong>"+title+"</strong>"+ " <a href=\"tel: " +description+"\" style=\"color: #0000FF;\"><span style=\"font-size: 10pt\">"+description+"</span></a>"+"</p>"); 
				} else if ("1".equals(media.getType())){
					sb.append("<p><strong>"+title+"</strong>"+ " <a href=\""+description+"\" style=\"color: #0000FF;\"><span style=\"font-size: 10pt\">"+description+"</span></a>"+"</p>"); 
				} else if ("5".equals(media.getType())){
					sb.append("<p><strong>"+title+"</strong>"+ " <a href=\"mailto: " +description+"\" style=\"color: #0000FF;\"><span style=\"font-size: 10pt\">"+description+"</span></a>"+"</p>"); 
				} else
					sb.append("<p><strong>"+title+"</strong>"+description+"</p>"); 
			}
			ret =sb.toString(); 
		}
		return ret;
	}

	private static String htmlEncode(String s) {
		return s == null ? null : TextUtils.htmlEncode(s);
	}

	public void setDetails(List<MediaInfo> details) {
		this.details = details;
		// A null or empty list leaves HasDetails false, so writeToParcel sends no list.
		if(details != null && details.size() > 0) {
			HasDetails = true;
		}else {
			HasDetails = false;
		}
		
	}

	public void Print(String tag){
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		// The order and count of these seven strings must match the indexes read in CREATOR.
		// Label, address, phone and the other fields are not sent.
		String[] Strdata = {getId(),	
				getName(),
				getMyMallName(),
				getLat(),
				getLng(),
				Price,
				getImageUrl()					
		};
		dest.writeStringArray(Strdata);
		
		boolean[] Booldata ={HasDetails};
		dest.writeBooleanArray(Booldata);
		// The list is written only after the flag that tells the reader to expect it.
		if(HasDetails)
			dest.writeTypedList(details);
		else
			return;
	}

	public static final Parcelable.Creator<StoreInfo> CREATOR = new Parcelable.Creator<StoreInfo>(){
		public StoreInfo createFromParcel(Parcel source) {
			StoreInfo info = new StoreInfo();
			
			// The array length must equal the seven strings written by writeToParcel for
			// readStringArray to fill it.
			String[] Strdata = new String[7];
			source.readStringArray(Strdata);
			try {
				info.setId(Strdata[0]);				
				info.setName(Strdata[1]);
				info.setMyMallName(Strdata[2]);				
				info.setLat(Strdata[3]);
				info.setLng(Strdata[4]);
				info.setPrice(Strdata[5]);
				info.setImageUrl(Strdata[6], true);
			} catch (Exception e) {
				e.printStackTrace();
			}
					
			boolean[] Booldata = new boolean[1];
			source.readBooleanArray(Booldata);
			// Reads the typed list only when the writer flagged one, which keeps the parcel read
			// position aligned.
			if(Booldata[0] == true){
				List<MediaInfo> details = new ArrayList<MediaInfo>();
				source.readTypedList(details, MediaInfo.CREATOR);
				info.setDetails(details);
			}else
				return info;
			
			return info;
		}
		public StoreInfo[] newArray(int size) {
			return new StoreInfo[size];
		}
	};
}
