/*
 * Holds the server's result for one scanned barcode: the commodity, an ordered list of mall price
 * rows, the error type, a message and an optional lucky event. Rows of type "3" are kept per city.
 * removeMallsByCityId drops a city's other rows, and addMalls inserts new rows right after that
 * city's type "3" row. The paging helpers return subList views backed by the list itself.
 */
package com.cydalia.datacenter;

import java.util.List;

/**
 * 条码数据中心类，保存从服务器获取的商品信息，并提供显示需要的相关信息存取方法
 */
public class BarcodeInfo {
	CommodityInfo		Commodity;//商品条码信息
	private List<MallGroupInfo>	Malls;//商场及售价信息列表
	String Barcode;
	String Pkid;
	String ErrorType;
	String Message;
	LuckyEventInfo 		luckyevent;

	public BarcodeInfo() {
	}
	
	/**
	 * Each commodity and mall is released and the list emptied. The list object and the other
	 * fields are kept.
	 */
	public void Release() {
		//释放BarcodeInfo自身占用的内存资源
		if(Commodity!=null) Commodity.Release();
		
		if(Malls!=null) {
			int len = getSizeOfMalls();
			for(int i=0;i<len;i++) {
				Malls.get(i).Release();
			}
			Malls.clear();
		}
	}
	
	/*条码数据中心功能接口*/
	public void setBarcode(String barcode) {
		this.Barcode = barcode;
	}

	public String getBarcode() {
		return Barcode;
	}

	public String getPkid() {
		return Pkid;
	}

	public void setPkid(String pkid) {
		this.Pkid = pkid;
	}

	public String getErrorType() {
		return ErrorType;
	}

	public void setErrorType(String errorType) {
		ErrorType = errorType;
	}

	public void setMessage(String msg) {
		Message = msg;
	}

	public String getMessage() {
		return Message;
	}

	//是否是幸运时刻
	public boolean isLuckyTime() {
		if(luckyevent == null)
			return false;
		else 
			return luckyevent.isLuckyTime();
	}
	
	public String getLuckyEventName() {
		if(luckyevent == null)
			return null;
		else 
			return luckyevent.getEventName();
	}
	
	public boolean isExtraEventShowable() {
		if(luckyevent == null)
			return false;
		else 
			return luckyevent.hasExtraEvent();
	}
	
	public void setLuckyEvent(LuckyEventInfo event) {
		this.luckyevent = event;
	}
	
	public LuckyEventInfo getLuckyEvent() {
		return luckyevent;
	}
	
	public CommodityInfo getCommodity(){
		return Commodity;
	}
	
	public void setCommodity(CommodityInfo commodity) {
		Commodity = commodity;	
	}
	
	public List<MallGroupInfo> getAllMalls() {
		return Malls;
	}
	
	public void setMalls(List<MallGroupInfo> malls) {
		Malls = malls;
	}
	
	/**
	 * The loop walks backwards so remove(i) never shifts indices not yet visited. tempRemovePos
	 * ends at the lowest removed index. Example: removing rows 2, 3 and 4 gives a count of 3, so
	 * Clickpos 6 returns 3 and Clickpos 1 returns 1. The method returns -1 for an empty list or a
	 * null CityId.
	 */
	public int removeMallsByCityId(String CityId,int Clickpos) {
		int size = getSizeOfMalls();
		if((size <=0) || (CityId == null)) return -1;
		int removeItemCount = 0;
		int tempRemovePos = -1;
		for(int i=size-1;i>=0;i--) {
			MallGroupInfo Mall = Malls.get(i);
			if(CityId.equals(Mall.getCityId()) && (!"3".equals(Mall.getType()))) {//城市
				Mall.Release();//释放该Mall占用的内存资源
				Malls.remove(i);
				tempRemovePos = i;
				removeItemCount++;
			}
		}
		if(Clickpos > tempRemovePos) {
			return Clickpos - removeItemCount;
		}else {
			return Clickpos;
		}
		
	}
	
	/**
	 * The city id of the first new row is used for all of them. The rows are inserted after the
	 * matching type "3" row. Null or empty input is ignored.
	 */
	public void addMalls(List<MallGroupInfo> tempMalls) {
		if((tempMalls == null) || (tempMalls.size()<=0)) return;
		int size = getSizeOfMalls();
		String CityId = tempMalls.get(0).getCityId();
		for(int i=0;i<size;i++) {
			MallGroupInfo Mall = Malls.get(i);
			if(CityId.equals(Mall.getCityId()) && ("3".equals(Mall.getType()))) {//城市
				Malls.addAll(i+1, tempMalls);
			}
		}
	}

	public MallGroupInfo getCityMallByCityId(String CityId) {
		if(CityId == null) return null;
		int size = getSizeOfMalls();
		for(int i=0;i<size;i++) {
			MallGroupInfo Mall = Malls.get(i);
			if(CityId.equals(Mall.getCityId()) && ("3".equals(Mall.getType()))) {//城市
				return Mall;
			}
		}
		return null;
	}
	
	public int getSizeOfMalls() {
		return (Malls == null) ? 0 : Malls.size();			
	}
	
	/**
	 * Returns null for a null list or an index out of range.
	 */
	public MallGroupInfo getMall(int pos) {
		MallGroupInfo mallInfo = null;
		if((Malls != null) && (pos>=0) && (pos<Malls.size())) {
			mallInfo = Malls.get(pos);
		}
		return mallInfo;
	}
	
	/**
	 * Example: page 2, page size 10, position 3 gives index 23.
	 */
	public MallGroupInfo getMall(int posInPage,int PageNum,int PageSize) {
		int pos = PageNum*PageSize+posInPage;
		return getMall(pos);
	}
	
	/**
	 * Returns null when Malls is null or empty. Otherwise it returns a view of at most PageSize
	 * rows.
	 */
	public List<MallGroupInfo> getFirstPageMalls(int PageSize) {
		int size;
		List<MallGroupInfo> firstPageMalls = null;
		if(Malls!=null) {
			size = Malls.size();
			if(size==0) return firstPageMalls;
			firstPageMalls = Malls.subList(0,(size<PageSize?size:PageSize));
		}
		return firstPageMalls;
	}
	
	/**
	 * Example: with 25 rows and a page size of 10, page 2 gives subList(20, 25). For page 3, start
	 * is 30, which is greater than 24, so it returns null.
	 */
	public List<MallGroupInfo> getPageOfMalls(int pageNum,int PageSize) {
		int size;
		List<MallGroupInfo> pageMalls = null;
		if(Malls!=null) {
			size = Malls.size();
			int start = pageNum*PageSize;
			int end = (pageNum+1)*PageSize;
			if((size==0) || (start>size-1)) return pageMalls;
			pageMalls = Malls.subList(start,(size<end?size:end));
		}
		return pageMalls;
	}
	
	public void Print() {
		String TAG = "BarcodeInfo";
		//输出条码商品信息
		if(Commodity!=null) Commodity.Print(TAG);
		
		//输出商场售价信息
		int len = getSizeOfMalls();
		for(int i=0;i<len;i++) {
			Malls.get(i).Print(TAG);
		}
		
		
	}
}
