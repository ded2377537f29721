/*
 * Adapts CommoditySheetAgent to the exposure list. Requests use PageNum, Type and ClassId from
 * Args, and parsing goes through CommoditySheetParser.parser2 with the Type. Only page "1" gets a
 * key, such as "Exposure@1@<Type>@<ClassId>", and other pages return null.
 */
package com.cydalia.datacenter;

import com.cydalia.util.WccMapCache;

public class ExposureAgent extends CommoditySheetAgent {
	
	@Override
	boolean Parser(String Json, CommoditysSheet info, WccMapCache Args) {
		return CommoditySheetParser.parser2(context, Json,info,(String)Args.get("Type"));
	}
	
	@Override
	String MakeSearchKey(WccMapCache Args) throws Exception {
		return "1".equals(Args.get("PageNum")) ? "Exposure" 
				+ "@" + (String)Args.get("PageNum") 
				+ "@" + (String)Args.get("Type") 
				+ "@" + (String)Args.get("ClassId")
				: null ;
	}
	
	@Override
	String DataRequest(WccMapCache Args) {
		return Args != null ? RemoteServer.getExposuresList(context, (String)Args.get("PageNum"), (String)Args.get("Type"),(String)Args.get("ClassId")) : null;	
	}
}
