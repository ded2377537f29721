/*
 * Appends up to two image URLs, pt_image then br_image, from a JSON object to the caller's list,
 * skipping empty, "null" and "NULL" values.
 */
package com.cydalia.datacenter;

import com.dalvaza.json.JSONObject;

import java.util.List;

public class ImageUrlParser {
	
	static final String KeyImageUrl1 = "pt_image";
	static final String KeyImageUrl2 = "br_image";
	static final String TAG="ImageUrlParser";

	public static boolean parser(JSONObject infos, List<String> Urls) {
		boolean parserSucceed = false;
		
		if (infos == null || Urls == null) {
			return parserSucceed;
		}
		String url1 = "";
		String url2 = "";
		try{
			url1=infos.getString(KeyImageUrl1);
			if(url1!=null&&!"".equals(url1)&&!"NULL".equals(url1)&&!"null".equals(url1))Urls.add(url1);
		}catch(Exception e){
		}
		try{
		url2 = infos.getString(KeyImageUrl2);
		if(url2!=null&&!"".equals(url2)&&!"NULL".equals(url2)&&!"null".equals(url2))Urls.add(url2);
		// Success depends only on reading br_image; a missing pt_image is ignored silently, and
		// the list is only appended to, never cleared.
		parserSucceed = true;
		}catch(Exception e){
			e.printStackTrace();
		}
		return parserSucceed;
	}

}
