/*
 * Turns a JSON document with a "list" array into PolicyItemInfo objects inside a PolicysInfo, and
 * can also build a six-item sample document in the same shape for exercising the parser.
 */
package com.cydalia.datacenter;

import com.dalvaza.WccApplication;
import com.dalvaza.json.JSONArray;
import com.dalvaza.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class PolicysInfoParser {
	
	
	static final String TAG = "PolicysInfoParser";	
	
	static final String KeyPolicysArray = "list";
	static final String KeyPolicyName = "name";
	static final String KeyDescription = "title";
	static final String KeyWebSite = "url";
	static final String KeyImageUrl = "img";
	
	public static boolean parser(WccApplication app, String strJson, PolicysInfo policysinfo) {
		boolean ret = false;
		// Null or empty input and a null target return false without touching the target.
		if( strJson == null || "".equals( strJson ) ) 	return ret;
		if( policysinfo == null ) 							return ret;
		
		try {
			JSONObject infos = new JSONObject( strJson );
			List<PolicyItemInfo> Datas = new ArrayList<PolicyItemInfo>();
			// The new list is attached before parsing, so if an exception stops the loop the
			// target keeps the items read so far while the method returns false.
			policysinfo.setPolicys( Datas );
			
			JSONArray Array = infos.getJSONArray( KeyPolicysArray );
			int Size = Array.length();
			for(int i = 0 ; i < Size ; i++) {
				PolicyItemInfo info = new PolicyItemInfo();
				JSONObject Item = Array.getJSONObject( i );
				// Each item reads name, title, img and url; an exception from any of these reads
				// ends the whole parse.
				info.setName( 		Item.getString( KeyPolicyName ) 	);
				info.setDescription(Item.getString( KeyDescription ) 	);
				info.setImageUrl( 	Item.getString( KeyImageUrl ) 		, true );
				info.setWebSite( 	Item.getString( KeyWebSite ) 		);
				Datas.add(info);
			}
			ret = true;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	} 
	


	public static String getTestJson() {
		return "{" + getPolicyArrayTestJson() + "}";
	}
	
	static int counter = 1;
	static String getPolicyArrayTestJson() {
		// Resetting the shared counter makes every call number its six items 1 to 6, so the name
		// and title of each item start with its position.
		counter = 1;	
		String json = "\"" + KeyPolicysArray + "\":["  + 
							getItemObjectTestJson() + "," +
							getItemObjectTestJson() + "," +
							getItemObjectTestJson() + "," +
							getItemObjectTestJson() + "," +
							getItemObjectTestJson() + "," +
							getItemObjectTestJson()			+
							 "]"; 
		return json;
	}
	private static String getItemObjectTestJson() {
		String json = "{" + 
				"\"" + KeyPolicyName + "\":\""    	+ 		counter 	+   "火星旅游\"" + "," +
				"\"" + KeyDescription + "\":\""		+ 		counter		+ 	"让你上天堂去\"" + "," +
				"\"" + KeyWebSite + "\":\""  		+ 		"http://android.scanshop.example"  	+ "\"" + "," + 
				"\"" + KeyImageUrl + "\":\""  		+ 		"/product_images/a/0/4891338017831.jpg" 	+ "\"" +  
			 "}";
		counter++;
		return json;
	}
	
	
}
