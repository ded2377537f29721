/*
 * Base for loaders that fetch, parse and keep one kind of brand data of type T. Execute looks up
 * cached raw text under the key from MakeSearchKey, or else calls DataRequest, parses into a fresh
 * buffer from CreateTmpData, caches the text when parsing succeeds, and lets Build merge the
 * buffer into Data. The buffer is released on every path that does not reach a successful Build.
 */
package com.dalvaza.brand;

import android.content.Context;

import com.cydalia.util.Validator;
import com.cydalia.util.WccMapCache;

public abstract class  WccBrandAgent  <T> {
	String TAG = "WccBrandAgent";
	Context context;
	/**
	 * Starts true and is cleared only after a successful Build, so callers see an error for
	 * skipped or failed runs.
	 */
	private boolean hasError = true;
	
	public boolean hasError() {
		return hasError;
	}

	public void setHasError(boolean hasError) {
		this.hasError = hasError;
	}

	public static interface DataAction
	{
		int RunAble = 0x0001;
		int PageAble = 0x0002;
		int LocalAble = 0x0004;

		int HistoryAble = 0x0010;

		int LoadOnce = 0x000C;

	}

	/**
	 * Request type ids offset from Base, so StoreDetail is 11015; StoreMapActivity checks replies
	 * against StoreDetail.
	 */
	public static interface DataType
	{
		int Brand = Base + 2;
		int PearlDetail = Base + 3;

		int Exhibitions = Base + 1;
		int BrandLandMark =  Base + 5;


		int BrandFollow = Base + 4;
		int BrandFollowNews = Base + 6;
		int BrandCates = Base + 7;
		int BrandCoupon  = Base + 8;
		int BrandCouponSMS = Base + 9;
		int NearbyStores = Base + 10;
		int BrandCity = Base + 11;
		int MallCity = Base + 12;
		int PearlBase = Base + 13;

		int PosterDetail = Base + 14;
		int StoreDetail = Base + 15;
	}

	private static final int Base = 11000;

	int Action;
	T Data;
	T tmpData;

	public final void setContext(Context context) {
		this.context = context;
	}

	public void setAction(int act) {
		Action = act;
	}

	public T getCurData() {
		return Data;
	}

	abstract boolean Parser(String  Data, T outData, WccMapCache inArgs);

	abstract String DataRequest(WccMapCache inArgs);

	abstract void Build(T Data, T tmpData, WccMapCache inArgs) throws Exception;

	abstract void ReleaseData();
	abstract void ReleaseTmpData();
	abstract T CreateTmpData();
	abstract String MakeSearchKey(WccMapCache inArgs) throws Exception;

	void Print() {
	}

	public final void Execute(Context context, WccMapCache Args) {

		this.setContext(context);

		// With no arguments or an Action of 0, nothing is loaded and hasError keeps its previous
		// value.
		if (Args == null || Action == 0) {
			return;
		}

		setHasError(true);
		
		String InData = null;
		String Tag = null;

		try {
			Tag = MakeSearchKey(Args);
		} catch (Exception e) {
		}
		WccMapCache ResultCache = (WccMapCache) Args.get("ResultCache");

		if(ResultCache != null && Tag != null)
			InData = (String) ResultCache.get(Tag);

		if (InData == null && (Action != 0)) {

			InData = DataRequest(Args);
			
			if(Validator.IsNumber(InData)){
				setHasError(true);
			}			
		}

		tmpData = CreateTmpData();

		boolean result = false;

		// An interrupted thread sets Action to 0, which skips parsing and building; the check is
		// repeated after parsing so an interruption during it also skips Build.
		if (Thread.currentThread().isInterrupted())
			Action=0;

		if (Action != 0) {
			result = Parser(InData, tmpData, Args);
		}

		// Only text that parsed successfully is cached, under the search tag.
		if (result && ResultCache != null && Tag != null && InData != null) {
			ResultCache.put(Tag, InData);
		}

		if (Thread.currentThread().isInterrupted())
			Action = 0;

		if (Action != 0 && result == true) {
			try {
				Build(Data, tmpData, Args);
				setHasError(false);
			} catch (Exception e) {
				e.printStackTrace();
				ReleaseTmpData();
			}
		} else {
			ReleaseTmpData();
		}
	}

}
