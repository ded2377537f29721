/*
 * Supplies WccAgent's coupon hooks: fetching a city's coupon JSON, parsing it into a CouponInfo,
 * and keeping a local copy in a file named from city id and code.
 */
package com.cydalia.datacenter;

import com.cydalia.util.FileManager;
import com.cydalia.util.WccMapCache;

public final class CityCouponAgent extends WccAgent<CouponInfo>
{
	/**
	 * Static, so every instance shares it; it is only set true here, after a copy is written.
	 */
	static boolean DataLocalized = false;
	
	@Override
	CouponInfo CreateTmpData()
	{
		return new CouponInfo();
	}

	@Override
	boolean Parser(String Json, CouponInfo info, WccMapCache Args)
	{
		boolean ret = CouponInfoParser.parser(context, Json, info);
		// 4: keep a local copy of the result
		if (ret && info.getSize() > 0 && (Action & DataAction.LocalAble) > 0 && Args!=null) {
			FileManager.wOverride(FileManager.getCityCouponsLogPath()+(String) Args.get("CityId")+(String) Args.get("Code")+".wcc", Json);
			DataLocalized = true;
		}
		return ret;
	}

	@Override
	String MakeSearchKey(WccMapCache Args) throws Exception
	{
		// Example: CityId "12" and Code "A" give "CityCoupon@12A".
		return "CityCoupon@" + (String) Args.get("CityId") + (String) Args.get("Code");
	}

	@Override
	String DataRequest(WccMapCache Args)
	{
		String result = null;
		if(Args != null) {
			result = "";
			// 0xc: read the local copy before asking the server
			if ((Action & 0xc) > 0 && DataLocalized) {
				result = FileManager.r(FileManager.getCityCouponsLogPath()+(String) Args.get("CityId")+(String) Args.get("Code")+".wcc");
			}
			// A local read under 2 characters counts as empty and goes to the server; a server
			// reply under 5 characters falls back to the file when LocalAble is set.
			if (result.length() < 2) {
				result = RemoteServer.getCoupons(context, (String) Args.get("CityId"), (String) Args.get("Code"));
				if (result.length() < 5 && (Action & DataAction.LocalAble) > 0) {
					result = FileManager.r(FileManager.getCityCouponsLogPath()+(String) Args.get("CityId")+(String) Args.get("Code")+".wcc");
				}
			}
		}
		return result;
	}

	@Override
	void Build(CouponInfo oldinfo, CouponInfo tmpinfo, WccMapCache Args) throws Exception
	{
		// tmpData is only nulled, not released, because that object is now Data; oldinfo is
		// ignored.
		ReleaseData();
		this.Data = tmpinfo;
		this.tmpData = null;
	}
	
	@Override
	public void ReleaseData()
	{
		if (Data != null) {
			Data.Release();
			Data = null;
		}
	}

	@Override
	void ReleaseTmpData()
	{
		if (tmpData != null) {
			tmpData.Release();
			tmpData = null;
		}
	}

	@Override
	void Print()
	{
		Data.Print("Coupon");
	}
}
