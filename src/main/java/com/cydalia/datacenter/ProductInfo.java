/*
 * Carries one product's identity, price range and store. Prices are kept as decimal strings but
 * can be set and read in integer form through DataConverter, the average is derived from the range
 * when it is not supplied, and the store setters create the StoreInfo on first use.
 */
package com.cydalia.datacenter;

import com.cydalia.util.DataConverter;
import com.cydalia.util.Validator;

public class ProductInfo extends ImageAble {

	public ProductInfo() {}
	
	String Barcode;
	String Pkid;
	String Name;
	boolean IsUnCertificated = false;
	String Type;
	
	String ScoreIndex;
	String Currency;
	
	
	String LowerPrice;
	String HigherPrice;
	String AvePrice;
	
	StoreInfo mStore;
	

	public String getBarcode() {
		return Barcode;
	}
	public void setBarcode(String barcode) {
		this.Barcode = barcode;
	}
	public String getPkid() {
		return Pkid;
	}
	public void setPkid(String pkid) {
		this.Pkid = pkid;
	}
	public String getName() {
		// An unset or empty name falls back to the barcode.
		return Name == null || "".equals( Name ) ? getBarcode() : Name;
	}
	public void setName(String name) {
		this.Name = name;
	}
	public boolean isUnCertificated() {
		return IsUnCertificated;
	}
	public void setUnCertificated(boolean isUnCertificated) {
		IsUnCertificated = isUnCertificated;
	}
	
	
	public String getScoreIndex() {
		return ScoreIndex;
	}
	public void setScoreIndex(String scoreIndex) {
		this.ScoreIndex = scoreIndex;
	}
	public String getCurrnecySymbol() {
		return Validator.getCurrencySign( Currency );
	}
	public String getCurrency() {
		return Currency;
	}
	public void setCurrency(String currency) {
		this.Currency = currency;
	}
	public String getLowerPrice() {
		return LowerPrice;
	}
	public String getIntLowerPrice() {
		return DataConverter.DecimalToInteger( LowerPrice );
	}
	public void setIntLowerPrice(String IntlowerPrice) {
		// Inputs of one character or fewer, such as "0", are ignored and leave the previous lower
		// price, unlike setIntHigherPrice, which converts any value.
		if(IntlowerPrice != null && IntlowerPrice.length() > 1)
			this.LowerPrice = DataConverter.IntegerToDecimal(IntlowerPrice);
	}
	public String getHigherPrice() {
		return HigherPrice;
	}
	public void setHigherPrice(String DecimalPrice) {
		this.HigherPrice = DecimalPrice;
	}
	public String getIntHigherPrice() {
		return DataConverter.DecimalToInteger( HigherPrice );
	}
	public void setIntHigherPrice(String InthigherPrice) {
		this.HigherPrice = DataConverter.IntegerToDecimal(InthigherPrice);
	}
	public String getAvePrice() {
		// A stored average wins; otherwise the midpoint of the integer prices is computed once and
		// cached, using integer division, so low 1000 and high 1501 give 2501 / 2 = 1250.
		if( AvePrice != null )	return AvePrice;
		
		int low = DataConverter.parseInt( getIntLowerPrice() );
		int high = DataConverter.parseInt( getIntHigherPrice() );
		AvePrice =  DataConverter.IntegerToDecimal(  (low+high)/2 + "" );
		return  AvePrice;
	}
	public String getIntAvePrice() {
		return DataConverter.DecimalToInteger(AvePrice);
	}
	
	void setIntAvePrice(String IntAvePrice) {
		// Null, empty and "0" are ignored so that getAvePrice can still derive the average from
		// the price range.
		if (IntAvePrice != null && !"".equals(IntAvePrice) && !"0".equals(IntAvePrice) ) {
			this.AvePrice = DataConverter.IntegerToDecimal(IntAvePrice);
		}
	}
		
	
	public StoreInfo getStoreInfo() {
		return mStore;
	}
	public void setStoreInfo( StoreInfo Store ) {
		this.mStore = Store;
	}
	
	public String getMyStoreId() {
		return mStore != null ? mStore.getId() : null;
	}
	public void setMyStoreId(String myStoreId) {
		// Each store setter creates the StoreInfo on first use, so they may be called in any
		// order.
		if (mStore == null) {
			mStore = new StoreInfo();
		}
		mStore.setId( myStoreId );
	}
	public String getMyStoreName() {
		return mStore != null ? mStore.getName() : null;
	}
	public void setMyStoreName(String myStoreName) {
		if (mStore == null) {
			mStore = new StoreInfo();
		}
		mStore.setName( myStoreName );
	}	
	public void setMyStoreLat(String lat) {
		if (mStore == null) {
			mStore = new StoreInfo();
		}
		mStore.setLat( lat );
		
	}
	public void setMyStoreLng(String lng) {
		if ( mStore == null ) {
			mStore = new StoreInfo();
		}
		mStore.setLng( lng );
		
	}
	public void Print(String TAG) {
		// Only the store is logged; nothing is printed when no store is set.
		if ( mStore != null ) mStore.Print(TAG);
	}
}
