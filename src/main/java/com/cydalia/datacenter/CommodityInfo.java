/*
 * Holds one scanned product's record on top of ProductInfo: prices, scan time and place,
 * inspection and registration details, OTC status, owner data and lists of inspections, media
 * reports and report images. Flags arrive as strings and only "1" turns them on. The scan moment
 * is kept as one Date that every elapsed-time and date getter formats through VeDate. Collect and
 * claim changes are passed to an optional listener. Release frees the store, media reports and
 * report pictures. Parceling carries only fifteen strings, the store and the image URLs, and the
 * creator reads them back in the same order.
 */
package com.cydalia.datacenter;

import android.os.Parcel;
import android.os.Parcelable;

import com.cydalia.listener.OnImageUpdateListener;
import com.cydalia.listener.OnUserCenterDatasChangeListener;
import com.cydalia.util.DataConverter;
import com.cydalia.util.VeDate;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommodityInfo extends ProductInfo implements Parcelable
{
	/**
	 * These three flags are filled from strings: any value other than exactly "1", including null,
	 * gives false.
	 */
	boolean hasOtherPromos = false;
	boolean isCollected = false;
	boolean is200 = false;
	String SpecialPrice;
	String OriPrice;
	String CommentsCount;

	String ScanCity;
	String ScanCount;
	
	String PromoStartTime;
	String PromoEndTime;
	String PromoTimes;

	String TimeStamp;
	
	String MyCategory;

	String InspectResult;
	String InspectResultLevel;

	String InspectSource;
	String InspectSourceLink;

	String InspectDate;
	String InspectID;
	String ApprovalID;
	
	String RegisterInfo;
	String RegisterID;

	String Manufacturer;
	String ManufactureDate;

	String Specification;
	String Description;

	String OTC;
	String CurOwner;
	String CurOwnerId;
	String MyScores;
	String NewOwnerCost;

	AntifakeItem Antifake;
	String MedFactory;

	int ElapseTime;
	/**
	 * ScanTime is the one source for getElapseTime, getScanDay, getScanDate and both
	 * getElapseTimeBySeconds overloads, so those getters depend on setScanTime or setElapseTime
	 * having run.
	 */
	Date ScanTime;
	
	List<InspectResultInfo> Inspects;
	List<MediaInfo> MediaReports;

	List<MediaInfo> Details;

	List<ImageAble> InspectReportPics;
	
	/**
	 * May be null, in which case setCollected(boolean) and setClaimed change no listener and send
	 * nothing.
	 */
	OnUserCenterDatasChangeListener mlistener;

	public CommodityInfo()
    {
	
    }
	
	public void setListener(OnUserCenterDatasChangeListener l)
    {
		this.mlistener=l;
    }
	
	@Override
	public void setImageUpdateListener(OnImageUpdateListener l)
    {
		// The listener is attached only when an image object exists, so a listener set before Img
		// is filled is not kept here.
		if(Img!=null)
			Img.setImageUpdateListener(l);
    }
	
	@Override
	public void Release()
	{
		// Inspects are only cleared, but each media report is released before its list is cleared,
		// and report pictures are released and dropped at the end.
		super.Release();

		if(mStore!=null)
			mStore.Release();
		
		if(Inspects!=null)
			Inspects.clear();
		
		if(MediaReports!=null)
		{
			int size=MediaReports.size();
			for(int i=0;i<size;i++)
				MediaReports.get(i).Release();
			
			MediaReports.clear();
		}
		
		RealseInspectReportPics();
    }
	
	public String getCommentsCount() {
		return CommentsCount;
	}

	public void setCommentsCount(String commentsCount) {
		this.CommentsCount = commentsCount;
	}

	public boolean isCollected()
	{
		return isCollected;
	}
	
	/**
	 * This package-level string overload, used for parsed data, sets the flag without notifying
	 * mlistener, unlike the public boolean overload.
	 */
	void setCollected(String isCollected)
	{
		if("1".equals(isCollected))
			this.isCollected = true;
		else
		    this.isCollected = false;
	}
	
	public void setCollected(boolean isCollected)
	{
		this.isCollected = isCollected;
		
		// Notification comes after the assignment, so a listener calling isCollected already sees
		// the new value.
		if(mlistener!=null)
		mlistener.OnMyCollectUpdate(this,isCollected);
	}
	
	/**
	 * Nothing is stored for the claim state; the value only reaches the listener.
	 */
	public void setClaimed(boolean isClaimed)
	{
		if(mlistener!=null)
		mlistener.OnMyClaimUpdate(this,isClaimed);
	}

	public boolean is200() {
		return is200;
	}

	void setIs200(String Is200) {
		if("1".equals(Is200))
			this.is200 = true;
		else
		    this.is200 = false;
	}

	public void setIs200(boolean is200) {
		this.is200 = is200;
	}

	public String getSpecialPrice()
	{
		return this.SpecialPrice;
	}

	public void setSpecialPrice(String DecimalPrice)
	{
		this.SpecialPrice = DecimalPrice;
	}

	/**
	 * SpecialPrice always holds the converted form. setSpecialPrice stores its input unchanged,
	 * while this method runs it through DataConverter.IntegerToDecimal first. setIntOriPrice does
	 * the same for OriPrice.
	 */
	public void setIntSpecialPrice(String IntspecialPrice)
	{
		this.SpecialPrice = DataConverter.IntegerToDecimal(IntspecialPrice);
	}

	public String getOriPrice()
	{
		return this.OriPrice;
	}

	public void setOriPrice(String DecimalPrice)
	{
		this.OriPrice = DecimalPrice;
	}

	public void setIntOriPrice(String IntoriPrice)
	{
		this.OriPrice = DataConverter.IntegerToDecimal(IntoriPrice);
	}

	public boolean hasOtherPromos() {
		return hasOtherPromos;
	}

	public void setHasOtherPromos(String HasOtherPromos) {
		if("1".equals(HasOtherPromos))
			this.hasOtherPromos = true;
		else
		    this.hasOtherPromos = false;
	}

	public String getScanCity() {
		return ScanCity;
	}

	public void setScanCity(String city) {
		this.ScanCity = city;
	}

	public String getScanCount() {
		return ScanCount;
	}

	public void setScanCount(String scanCount) {
		this.ScanCount = scanCount;
	}

	public String getElapseTime()
	{
		return VeDate.getElapseTimeCN(ScanTime);
	}
	
	public String getScanDay()
	{
		return VeDate.getDay(ScanTime);
	}
	
	public String getScanDate()
	{
		return VeDate.getYYMMDDHHMMSS(ScanTime);
	}
	
	public int getElapseTimeBySeconds()
	{
		return VeDate.getElapseTimeBySeconds(ScanTime);
	}
	
	/**
	 * Passing the same now to many records lets them all measure elapsed seconds against one
	 * instant instead of each reading the clock.
	 */
	public int getElapseTimeBySeconds(Date now)
	{
		return VeDate.getElapseTimeBySeconds(now,ScanTime);
	}
	
	/**
	 * The seconds count is not kept. VeDate turns it into a Date stored in ScanTime, and the
	 * elapsed getters later work back from that Date.
	 */
	public void setElapseTime(int elapseTime)
	{
		ScanTime=VeDate.getExpectDateBySeconds(elapseTime);
	}
	
	public void setElapseTime(Date now, int elapseTime)
	{
		ScanTime=VeDate.getExpectDateBySeconds(now,elapseTime);
	}
	
	public void setScanTime(String time)
	{
		// The full date-time parse runs first. If it yields null, the date-only parse is tried,
		// and if both fail ScanTime stays null.
		ScanTime=VeDate.StrToDateTime(time);
		if (ScanTime == null) {
			ScanTime = VeDate.strToDate(time);
		}
	}
	
	public String getTimeStamp() {
		return TimeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.TimeStamp = timeStamp;
	}

	public String getMyCategory() {
		return MyCategory;
	}

	public void setMyCategory(String myCategory) {
		this.MyCategory = myCategory;
	}

	public String getMyMallName() {
		// Returns null rather than failing when no store has been attached.
		return mStore != null ? mStore.getMyMallName() : null;
	}

	public void setMyMallName(String myMallName) {
		// Creates the store on demand, so a mall name can be recorded before any store data
		// exists.
		if (mStore == null) {
			mStore = new StoreInfo();
		}
		mStore.setMyMallName(myMallName);
	}

	public InspectResultInfo getFirstInspectResultInfo()
    {
		// Returns null for both a null and an empty Inspects list.
		return this.Inspects!=null&&Inspects.size()>0?Inspects.get(0):null;
    }
	
	public String getInspectResult() {
		return InspectResult;
	}

	public void setInspectResult(String inspectResult) {
		this.InspectResult = inspectResult;
	}

	public String getInspectResultLevel() {
		return InspectResultLevel;
	}

	public void setInspectResultLevel(String inspectResultLevel) {
		this.InspectResultLevel = inspectResultLevel;
	}

	public String getInspectSource() {
		return InspectSource;
	}

	public void setInspectSource(String inspectSource) {
		this.InspectSource = inspectSource;
	}

	public String getInspectSourceLink() {
		return InspectSourceLink;
	}

	public void setInspectSourceLink(String inspectSourceLink) {
		this.InspectSourceLink = inspectSourceLink;
	}

	public String getInspectDate() {
		return InspectDate;
	}

	public void setInspectDate(String inspectDate) {
		this.InspectDate = inspectDate;
	}

	public String getInspectID() {
		return InspectID;
	}

	public void setInspectID(String inspectID) {
		InspectID = inspectID;
	}

	public String getApprovalID()
    {
		return ApprovalID;
    }
	
	public void setApprovalID(String approvalID)
    {
		this.ApprovalID = approvalID;
    }

	public String getRegisterInfo()
    {
		return RegisterInfo;
    }
	
	public void setRegisterInfo(String registerInfo) {
		RegisterInfo = registerInfo;
	}

	public String getRegisterID() {
		return RegisterID;
	}

	public void setRegisterID(String registerID) {
		RegisterID = registerID;
	}

	public String getManufacturer()
    {
		return Manufacturer;
    }
	
	public void setManufacturer(String manufacturer)
    {
		this.Manufacturer = manufacturer;
    }
	
	public String getManufactureDate()
    {
		return ManufactureDate;
    }
	
	public void setManufactureDate(String manufactureDate)
    {
		this.ManufactureDate = manufactureDate;
    }
	
	public String getSpecification()
    {
		return Specification;
    }
	
	public void setSpecification(String specification)
    {
		this.Specification = specification;
    }
	
	public String getDescription()
    {
		return Description;
    }
	
	public void setDescription(String description)
    {
		this.Description = description;
    }

	public boolean isOTC() {
		// Only the exact string "1" counts; "0", null or other text give false.
		return "1".equals(OTC);
	}
	
	/**
	 * OTC的话返回OTC，处方药的话返回处方药，其他返回空串
	 */
	public String getOTCtype() {
		return "1".equals(OTC)?"OTC":"0".equals(OTC)?"处方药":"";
	}
	
	public void setOTC(String otc) {
		this.OTC = otc;
	}

	public String getCurOwner() {
		return CurOwner;
	}

	public void setCurOwner(String curOwner) {
		CurOwner = curOwner;
	}

	public String getCurOwnerId() {
		return CurOwnerId;
	}

	public void setCurOwnerId(String curOwnerId) {
		CurOwnerId = curOwnerId;
	}

	public String getMyScores() {
		return MyScores;
	}

	public void setMyScores(String myScores) {
		MyScores = myScores;
	}

	public String getNewOwnerCost() {
		return NewOwnerCost;
	}

	public void setNewOwnerCost(String newOwnerCost) {
		NewOwnerCost = newOwnerCost;
	}

	public AntifakeItem getAntifake() {
		return Antifake;
	}

	public void setAntifake(AntifakeItem antifake) {
		Antifake = antifake;
	}

	public String getMedFactory() {
		return MedFactory;
	}

	public void setMedFactory(String medFactory) {
		MedFactory = medFactory;
	}

	public List<InspectResultInfo> getInspects() {
		return Inspects;
	}

	public void setInspects(List<InspectResultInfo> inspects) {
		Inspects = inspects;
	}
	
	public int getSizeOfInspects()
    {
		return Inspects==null?0:Inspects.size();
    }
	
	public InspectResultInfo getInspectResult(int pos)
    {
		// Bounds are checked, so for example pos 3 on a three-item list, or a negative pos,
		// returns null instead of throwing.
		return Inspects!=null&&pos>=0&&pos<Inspects.size()?Inspects.get(pos):null;
    }
	
	public List<MediaInfo> getMediaReports() {
		return MediaReports;
	}

	public void setMediaReports(List<MediaInfo> mediaReports) {
		MediaReports = mediaReports;
	}
	
	public int getSizeOfMediaReports()
    {
		return MediaReports==null?0:MediaReports.size();
    }
	
	public MediaInfo getMediaReport(int pos)
    {
		// Same bounds rule as getInspectResult(int): a null list or an out-of-range pos gives
		// null.
		return MediaReports!=null&&pos>=0&&pos<MediaReports.size()?MediaReports.get(pos):null;
    }

	public List<MediaInfo> getDetails() {
		return Details;
	}

	public void setDetails(List<MediaInfo> details) {
		Details = details;
	}

	public List<ImageAble> getInspectReportPics()
    {
		return InspectReportPics;
    }
	
	public void setInspectReportPics(List<ImageAble> reports)
    {
		this.InspectReportPics=reports;
    }
	
	/**
	 * Builds a new list on each call, with URLs in picture order. It returns null when there are
	 * no pictures and an empty list when the picture list is empty.
	 */
	public List<String> getInspectReportPicsUrls()
	{
		if(InspectReportPics!=null)
		{
			int len=InspectReportPics.size();
			List<String> urls=new ArrayList<String>();
			for(int i=0;i<len;i++)
			{
				urls.add(InspectReportPics.get(i).getImageUrl());
			}
			return urls;
		}
		return null;
	}
	
	/**
	 * Releases every picture, clears the list and drops it, so a second call does nothing and
	 * getInspectReportPicsUrls then returns null.
	 */
	public void RealseInspectReportPics()
    {
		if(InspectReportPics!=null)
		{
			int size=InspectReportPics.size();
			for(int i=0;i<size;i++)
				InspectReportPics.get(i).Release();
			InspectReportPics.clear();
            InspectReportPics=null;
		}
    }
	
	/**
	 * Unlike RealseInspectReportPics, this releases each picture but keeps the list and its items,
	 * so getInspectReportPics still returns them.
	 */
	public void tempRealseInspectReportPics()
    {
		if(InspectReportPics!=null)
		{
			int size=InspectReportPics.size();
			for(int i=0;i<size;i++)
				InspectReportPics.get(i).Release();
		}
    }
	
	@Override
    public void Print(String TAG)
    {
		
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only these fifteen fields are parceled, and createFromParcel reads them by index 0 to
		// 14. Adding, removing or reordering a field means changing both places and the reader's
		// array size. Flags, scan time, owner data and the lists do not survive a parcel round
		// trip.
		String[] Strdata = new String[]{Barcode, Name,MyCategory,Specification,Manufacturer,Description,SpecialPrice,OriPrice,Pkid,InspectDate,InspectSourceLink,ManufactureDate,InspectSource,InspectResult,ApprovalID};
		
		dest.writeStringArray(Strdata);
		
		// Wrapping the store in a one-element array lets writeTypedArray carry it even when mStore
		// is null. The reader uses a matching length-1 array.
		StoreInfo[] stores = new StoreInfo[]{mStore};
		dest.writeTypedArray(stores, flags);
		
		// Image URLs are written last, so the reader must take the string array, then the store
		// array, then this list.
		dest.writeStringList(this.getImageUrls());
	}

	public static final Parcelable.Creator<CommodityInfo> CREATOR =  new Parcelable.Creator<CommodityInfo>() 
	{  
        public CommodityInfo createFromParcel(Parcel source) 
        {  
        	CommodityInfo info=new CommodityInfo();
        	
        	// The length must equal the writer's array length, because readStringArray fills a
        	// preallocated array of the same size.
        	String[] Strdata=new String[15];
        	source.readStringArray(Strdata);
        	
        	StoreInfo[] StoreData=new StoreInfo[1];
        	source.readTypedArray(StoreData, StoreInfo.CREATOR);
        	
        	List<String> ImageUrls=new ArrayList<String>();
        	source.readStringList(ImageUrls);

            // Setter failures are printed and swallowed, so the caller gets a partly filled record
            // instead of a failed unparcel.
            try {
                info.setBarcode(Strdata[0]);
                info.setName(Strdata[1]);
                info.setMyCategory(Strdata[2]);
                info.setSpecification(Strdata[3]);
                info.setManufacturer(Strdata[4]);
                info.setDescription(Strdata[5]);
                
                info.setSpecialPrice(Strdata[6]);
                info.setOriPrice(Strdata[7]);
                info.setPkid(Strdata[8]);
                info.setInspectDate(Strdata[9]);
                info.setInspectSourceLink(Strdata[10]);

                info.setManufactureDate(Strdata[11]);
                info.setInspectSource(Strdata[12]);
                info.setInspectResult(Strdata[13]);
                info.setApprovalID(Strdata[14]);

                // Restores the single store written by writeToParcel, which may be null.
                info.setStoreInfo(StoreData[0]);
                info.setImageUrl(ImageUrls, true);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return info;  
        }  
          
        public CommodityInfo[] newArray(int size) {  
            return new CommodityInfo[size];  
        }  
    };  
}
