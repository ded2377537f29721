/*
 * Describes a mall group: its id, name, city, currency, price text, an optional online buy link
 * and the stores it contains. The buy link drives both the type code and isOnline. The price
 * string is formatted with a currency sign on demand. The store list is read as pages of a
 * caller-given size, counted from page zero.
 */
package com.cydalia.datacenter;

import com.cydalia.util.DataConverter;
import com.cydalia.util.Validator;

import java.util.List;

public class MallGroupInfo extends ImageAble{
	String ID;
	String Type = "0";            /** 商城类型，默认 0；有网购链接时为 2 **/
	String CityId;
	String Currency;
	boolean isOnline = false; /** 是不是网购商城  默认为 false **/
	String OnlineUrl;
	/** 价格区间，最低价～最高价 **/
	String Price;    
	
	String demoPrice;
	
	String Name;
	

	private List<StoreInfo> Stores;

	@Override
	public void Release(){
		if(Stores!=null){
			Stores.clear();
		}
		if(Img!=null){
			Img.Clear();
		}
	}

	
	public String getDemoPrice() {
		return demoPrice;
	}


	public void setDemoPrice(String price) {
		this.demoPrice = price;
	}


	public String getCityId() {
		return CityId;
	}

	public void setCityId(String id) {
		this.CityId = id;
	}

	public String getID() {
		return ID;
	}
	public void setID(String id) {
		ID = id;
	}
	
	public String getType() {
		return Type;
	}


	public void setType(String type) {
		this.Type = type;
	}

	public boolean isOnline() {
		return  Validator.isEffective(OnlineUrl);
	}

	public String getBuyLink() {
		return OnlineUrl;
	}
	public void setBuyLink(String url) {
		if(Validator.isEffective(url)){
			this.Type = "2";
			this.OnlineUrl = url.replace("wccb://", "http://");
		}
	}


	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}
	public String getCurrency() {
		return Currency;
	}
	public void setCurrency(String currency) {
		Currency = currency;
	}
	
	public String getPrice() {
		return Price;
	}
	
	/**
	 * A null price is replaced by "" and yields "". For "100～100", whose ends are equal, the
	 * result is the sign plus "100". An unequal range keeps the whole text after the sign. One
	 * character yields "", and longer text goes through DataConverter.IntegerToDecimal.
	 */
	public String getDecimalPrice() {
		if(Price==null){
			Price="";
			return "";
		}
		if(Price.contains("～")){
			String[] array_str = Price.split("～");
			if(array_str[0].equals(array_str[1])){
				return Validator.getCurrencySign(getCurrency())+array_str[0];
			}
			return Validator.getCurrencySign(getCurrency()) + Price;
		}
		if(Price.length()<=1){
			return "";
		}
		return Validator.getCurrencySign(getCurrency())+DataConverter.IntegerToDecimal(Price);
	}
	
	public void setIntegerPrice(String price) {
		Price = price;
	}
	
	
	public List<StoreInfo> getStores() {
		return Stores;
	}


	public void setStores(List<StoreInfo> stores) {
		this.Stores = stores;
	}

	public int getSizeOfStores() {
		return Stores == null ? 0 : Stores.size();
	}
	
	public StoreInfo getStore(int pos) {
		if (Stores != null && pos >= 0 && pos < Stores.size())
			return Stores.get(pos);
		return null;
	}
	/*
	 * @posInPage 	position within page
	 * @PageNum	page number
	 * @PageSize each page size
	 */
	public StoreInfo getMall(int posInPage, int PageNum, int PageSize) {
		// Position 2 on page 1 with 10 per page reads store 12, and getStore turns an out-of-range
		// index into null.
		return getStore(posInPage + (PageNum * PageSize));
	}
	
	public List<StoreInfo> getFirstPageStores(int PageSize) {
		int size = getSizeOfStores();
		if (size == 0)
			return null;
		if (size < PageSize)
			PageSize = size;
		
		return Stores.subList(0, PageSize);
	}
	public List<StoreInfo> getPageOfStores(int PageNum, int PageSize) {
		int size = getSizeOfStores();
		// For 25 stores with PageSize 10, page 2 spans 20 to 30, clamped to 25. Page 3 starts at
		// 30, past the last index 24, so it gives null. The result is a subList view backed by
		// Stores.
		int fromIndex = PageNum * PageSize;
		int toIndex = PageNum * PageSize + PageSize;
		
		if (size == 0 || fromIndex > size - 1)
			return null;
		if (size < toIndex)
			toIndex = size;
		
		return Stores.subList(fromIndex, toIndex);
	}
	
	
	public void Print(String TAG){
		int len = getSizeOfStores();
		for(int i = 0; i<len; i++){
			Stores.get(i).Print(TAG);
		}
	}

}
