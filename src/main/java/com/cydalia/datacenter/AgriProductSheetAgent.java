/*
 * CommoditySheetAgent variant that sends agricultural product requests and parses the replies with
 * AgriProductInfoParser.
 */
package com.cydalia.datacenter;

import com.cydalia.util.WccMapCache;

public class AgriProductSheetAgent extends CommoditySheetAgent {

	@Override
	boolean Parser(String Json, CommoditysSheet info, WccMapCache Args) {
		return AgriProductInfoParser.parser(context, Json, info);
	}

	@Override
	String DataRequest(WccMapCache Args) {
		// With null Args no request is built and null is returned. Each value read from Args must
		// be a String, or the cast throws.
		String Para = null;
		if (Args != null)
		{
			String Key = (String)Args.get("KeyWords");
			String Type = (String)Args.get("Type");
			String KeyWords2 = (String)Args.get("MarketName");//这里第二关键字放的是市场名
			String SubCate = (String)Args.get("SubCate");
			String PageNum = (String)Args.get("PageNum");
					
			Para = RemoteServer.getCommoditylist(context, Key, Type, KeyWords2, SubCate,
					PageNum,true);
		}
		
		return Para;
	}

}
