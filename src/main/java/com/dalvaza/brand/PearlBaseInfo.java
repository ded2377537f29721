/*
 * Holds one product item's fields for list display and passes it between Android components as a
 * Parcelable. The name and description getters return an empty string instead of null. getTopText,
 * getBottomText and getId build the base item's display text and id from these fields.
 * writeToParcel writes fourteen strings, then the picture URLs, the notes and the brand type, and
 * CREATOR reads them back in that same order, turning each URL into a new ImageAble. Release and
 * RealsePealPics release every picture and drop the list, while tempRealsePealPics releases the
 * pictures but keeps the list.
 */
package com.dalvaza.brand;

import android.os.Parcel;
import android.os.Parcelable;

import com.cydalia.datacenter.ImageAble;
import com.cydalia.util.FileManager;
import com.cydalia.util.VeDate;

import java.util.ArrayList;
import java.util.List;

//简单商品项目，用于显示一个商品的简单信息

public class PearlBaseInfo extends WccBrandItem  implements Parcelable{ 
	
	String PearlName;
	
	String FollowedTime;
	
	String PromosTime;
	
	String EndTime;
	
	String StartTime;
	
	String LowerPrice;
	
	String HigherPrice;
	
	String BrandName;
	
	String BrandStoryUrl;
	
	/**
	 * Store text set through setStores(String) and written as the last of the fourteen parcel
	 * strings.
	 */
	String strStores;
	
	String PearlId1;
	
	String PearlId2;
	
	String CityId;
	
	boolean IsFollowed = false;
	
	/**
	 * Zero means no news for isHasNews; any other value, negative included, means news.
	 */
	int NewsNum = 0;
	
	String StoreLabel;
	
	int pearltype;
	
	String Discrip;
	
	List<String> Note;
	
	List<ImageAble> PearlPics;
	
	/**
	 * True by default, which makes getTopText show the brand name rather than the product name.
	 */
	boolean showTop =true;

	/**
	 * Width and height are only stored and returned here; nothing in this class reads them.
	 */
	int width;
	
	int height;
	
	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	@Override
	public void Release() {
		super.Release();
		if(PearlPics != null){
			for(ImageAble info : PearlPics){
				info.Release();
			}
			PearlPics.clear();
			PearlPics = null;			
		}
		
	}
	
	public void setShowTop(boolean showTop) {
		this.showTop = showTop;
	}

	public String getCityId() {
		return CityId;
	}

	public void setCityId(String cityId) {
		CityId = cityId;
	}

	/**
	 * Falls back to an empty string so getTopText never hands null to the display.
	 */
	public String getBrandName() {
		if(BrandName != null)
			return BrandName;
		else
			return "";
	}

	public void setBrandName(String brandName) {
		BrandName = brandName;
	}

	public String getBrandStoryUrl() {
		return BrandStoryUrl;
	}

	public void setBrandStoryUrl(String brandStoryUrl) {
		BrandStoryUrl = brandStoryUrl;
	}

	public String getPearlName() {
		if(PearlName != null)
			return PearlName;
		else 
			return "";
	}

	public void setPearlName(String pearlName) {
		PearlName = pearlName;
	}

	public String getPearlId1() {
		return PearlId1;
	}

	public void setPearlId1(String pearlId1) {
		PearlId1 = pearlId1;
	}

	public String getPearlId2() {
		return PearlId2;
	}

	public void setPearlId2(String pearlId2) {
		PearlId2 = pearlId2;
	}

	public String getDiscrip() {
		if(Discrip != null){
			return Discrip;
		}
		return "";
	}

	public void setDiscrip(String discrip) {
		Discrip = discrip;
	}

	public List<String> getNote() {
		return Note;
	}

	public void setNote(List<String> note) {
		Note = note;
	}

	/**
	 * Only EndTime is tested; StartTime is joined in as it stands.
	 */
	public String getPromosTimeCN() {
		//如果结束时间不为空，就显示时间段
		//如果没有设置结束时间，则显示PromosTime
		if(EndTime != null){
			return "促销时间:" + StartTime + "~" + EndTime;
		}else{
			return PromosTime;
		}
	}

	public void setPromosTime(String promosTime) {
		PromosTime = promosTime;
	}

	/**
	 * The result comes entirely from VeDate.DaysRemain applied to the raw EndTime string.
	 */
	public long getRemainTime() {
		return VeDate.DaysRemain(EndTime);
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

	public String getStrStores() {
		return strStores;
	}

	/**
	 * Sets strStores despite its name; PearlDetailInfo adds an overload of this name that takes a
	 * list of stores instead.
	 */
	public void setStores(String strStores) {
		this.strStores = strStores;
	}	

	public boolean isIsFollowed() {
		return IsFollowed;
	}

	public void setIsFollowed(boolean isFollowed) {
		IsFollowed = isFollowed;
	}

	public boolean isHasNews() {
		// For example, NewsNum 3 or -1 gives true and only 0 gives false.
		return this.NewsNum == 0 ? false : true;
	}
	
	public void setNewsNum(int newsNum) {
		NewsNum = newsNum;
	}
	
	public int getNewsNum() {
		return NewsNum;
	}

	public String getFollowedTime() {
		return FollowedTime;
	}

	public void setFollowedTime(String followedTime) {
		FollowedTime = followedTime;
	}

	public String getLowerPrice() {
		return LowerPrice;
	}

	public void setLowerPrice(String lowerPrice) {
		LowerPrice = lowerPrice;
	}

	public String getHigherPrice() {
		return HigherPrice;
	}

	public void setHigherPrice(String higherPrice) {
		HigherPrice = higherPrice;
	}

	public List<ImageAble> getPearlPics() {
		return PearlPics;
	}

	public void setPearlPics(List<ImageAble> pealPics) {
		PearlPics = pealPics;
	}

	/**
	 * Builds a new list of each picture's URL in list order, and returns null rather than an empty
	 * list when there are no pictures; writeToParcel passes this result straight on.
	 */
	public List<String> getPearlPicsUrls() {
		if(PearlPics != null){
			int len = PearlPics.size();
			List<String> list = new ArrayList<String>();
			for(int i=0; i<len; i++){
				list.add(PearlPics.get(i).getImageUrl());
			}
			return list;
		}
		return null;
	}

	/**
	 * Does the same to the pictures as Release, but leaves the base item alone.
	 */
	public void RealsePealPics() {
		if(PearlPics != null){
			int size = PearlPics.size();
			for(int i=0; i<size; i++){
				PearlPics.get(i).Release();
			}
			PearlPics.clear();
			PearlPics = null;
		}
	}
	
	/**
	 * Releases every picture but keeps the list and its entries, so PearlPics and getPearlPicsUrls
	 * still see the same objects.
	 */
	public void tempRealsePealPics() {
		if(PearlPics != null){
			int size = PearlPics.size();
			for(int i=0; i<size; i++){
				PearlPics.get(i).Release();
			}
		}
	}
	
	 @Override
	 public String getTopText()
	 {
	     // With showTop false the product name is shown, otherwise the brand name; an unset name
	     // gives an empty string.
	     if(!showTop)
            return getPearlName();
		 else
		    return getBrandName();
	 }
	 
	 @Override
	 public String getBottomText()
	 {
	    return getDiscrip();
	 }
	 
	 @Override
	 public String getId()
	 {
		 // Brand items are identified by the base brand id and every other type by PearlId2;
		 // PearlId1 is never used as the id.
		 if(getBrandType() == BrandType.BRAND){
			  return getBrandId();
		 }
	   return this.getPearlId2();
	 }
	 
	public static final Parcelable.Creator<PearlBaseInfo> CREATOR = new Creator<PearlBaseInfo>() {

		@Override
		public PearlBaseInfo createFromParcel(Parcel source) {
			PearlBaseInfo pinfo = new PearlBaseInfo();	
			// The length 14 must match the strings written in writeToParcel. Reads follow the
			// write order: string array, picture URLs, notes, brand type.
			String[] Strdata = new String[14];
			source.readStringArray(Strdata);
			
			List<String> urls = new ArrayList<String>();
			source.readStringList(urls);
			
			List<String> note = new ArrayList<String>();
			source.readStringList(note);
			// Read outside the try block, so the brand type is set even if a later setter throws.
			pinfo.setBrandType(source.readInt());
			
			// Any exception here is printed and the partly filled item is still returned.
			try{
				pinfo.setPearlId1(Strdata[0]);
				pinfo.setPearlId2(Strdata[1]);
				pinfo.setPearlName(Strdata[2]);
				pinfo.setImageUrl(Strdata[3],true);
				pinfo.setFollowedTime(Strdata[4]);
				pinfo.setDiscrip(Strdata[5]);
				pinfo.setLowerPrice(Strdata[6]);
				pinfo.setHigherPrice(Strdata[7]);
				pinfo.setBrandId(Strdata[8]);
				pinfo.setBrandName(Strdata[9]);
				pinfo.setCouponId(Strdata[10]);
				pinfo.setStartTime(Strdata[11]);
				pinfo.setEndTime(Strdata[12]);
				pinfo.setStores(Strdata[13]);
				
				// Each URL becomes a new ImageAble stored under the external brand image path and
				// the inner image path.
				List<ImageAble> pics = new ArrayList<ImageAble>();
				ImageAble img = null;
				int ImgsLen = urls.size();
				for(int k=0; k<ImgsLen; k++){
					img = new ImageAble();
					img.setDirPath(FileManager.getExBrandImagesPath(), FileManager.getInnerImagesPath());
					img.setImageUrl(urls.get(k), 9, true);
					pics.add(img);
				}				
				pinfo.setPearlPics(pics);
				
				pinfo.setNote(note);

			}catch (Exception e) {
				e.printStackTrace();
			}
			return pinfo;
		}

		@Override
		public PearlBaseInfo[] newArray(int size) {
			return new PearlBaseInfo[size];
		}
		
	};
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Index order is the contract with createFromParcel: 0 PearlId1, 1 PearlId2, 2 PearlName,
		// 3 image URL, up to 13 strStores. A new field must be added on both sides, and the array
		// length there changed to match.
		String[] Strdata = {PearlId1,PearlId2,PearlName,getImageUrl(),FollowedTime,Discrip,LowerPrice,
		HigherPrice,getBrandId(),BrandName,getCouponId(),StartTime,EndTime,strStores};
		
		dest.writeStringArray(Strdata);
		dest.writeStringList(getPearlPicsUrls());
		dest.writeStringList(Note);
		// Written last, matching the readInt that follows the two string lists in
		// createFromParcel.
		dest.writeInt(getBrandType());
	}
}
