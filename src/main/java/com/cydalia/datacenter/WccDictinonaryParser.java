/*
 * Fills a WccDictionaryItem from a JSON reply string: empty input or a null item is rejected, a
 * present "errno" other than "0" counts as failure, and otherwise title, share text and each
 * "details" entry (as an IdNameItemInfo) are copied across. It returns true only when the whole
 * object was read; any exception is printed and yields false.
 */
package com.cydalia.datacenter;

import android.content.Context;

import com.dalvaza.json.JSONArray;
import com.dalvaza.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class WccDictinonaryParser {

	public static boolean parser(Context app, String strJson, WccDictionaryItem info) {
		if (strJson == null || "".equals(strJson) || info == null)
			return false;
		boolean flag = false;
		try {
			JSONObject infos = new JSONObject(strJson);
			// A reply with no "errno" key is treated as success, and errno is compared as a
			// string, so only exactly "0" passes.
			if (infos.has("errno") && !infos.getString("errno").equals("0")) {
				flag = false;
			} else {
				if(infos.has("title")){
					info.setTitle(infos.getString("title"));				
				}
				if (infos.has("sharetext")) {
					info.setNote(infos.getString("sharetext"));	
				}
				// The explains list is replaced only when "details" is present; an empty array
				// sets an empty list.
				if (infos.has("details")) {
					JSONArray arrays = infos.getJSONArray("details");
					int size = arrays.length();
					List<IdNameItemInfo> explains = new ArrayList<IdNameItemInfo>();
					for (int i = 0; i < size; i++) {
						JSONObject item = arrays.getJSONObject(i);
						IdNameItemInfo explain = new IdNameItemInfo();
						if (item.has("subtitle")) {
							explain.setName(item.getString("subtitle"));						
						}
						if (item.has("content")) {
							explain.setDescription(item.getString("content"));						
						}
						if (item.has("mediaurl")) {
							explain.setMediaPath(item.getString("mediaurl"));						
						}
						explains.add(explain);
					
					}
					info.setExplains(explains);					
				}
				// Reached only without an exception, so a failure partway through can leave the
				// item partly filled while false is returned.
				flag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

}
