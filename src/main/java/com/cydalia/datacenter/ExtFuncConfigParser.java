/*
 * Fills an ExtFuncConfigInfo from JSON text, copying each of the keys wacai, lottery, payphone,
 * antilist, autojump and antijump only when it is present. It returns false for null or empty
 * text, a null target, errno equal to the string "255", or any exception. A failure midway keeps
 * the setters already applied.
 */
package com.cydalia.datacenter;

import android.content.Context;

import com.dalvaza.json.JSONArray;
import com.dalvaza.json.JSONObject;

public class ExtFuncConfigParser {
	
	public static boolean parser(Context app,String strJson, ExtFuncConfigInfo extfuncs)
	{
		boolean result = false;
		if(strJson==null || "".equals(strJson))
		   return result;
		
		if(extfuncs==null)
		   return result;
		
		try{
			JSONObject infos = new JSONObject(strJson); 
			if(infos.has("errno") && infos.getString("errno").equals("255")){
				return result;
			}
			
			if(infos.has("wacai")) extfuncs.setWacaiRes(infos.getString("wacai"));
			
			if(infos.has("lottery")) extfuncs.setLotteryRes(infos.getString("lottery"));
			
			if(infos.has("payphone")) extfuncs.setPayPhone(infos.getInt("payphone"));
			
			// An absent or empty array leaves the earlier list in place. Note that antilist feeds
			// the code-prefix keys, not the url lists.
			if(infos.has("antilist")) 
			{
				JSONArray jsonAntiList = infos.getJSONArray("antilist");
				int len = jsonAntiList.length();
				if(len>0)
				{
					String[] antis = new String[len];
					for(int i=0; i<len; i++){
						antis[i] = jsonAntiList.getString(i);
					}
					extfuncs.setAntifakeCodePreKeys(antis);
				}
			}
			
			if(infos.has("autojump"))
			{
				JSONArray jsonAutoJump = infos.getJSONArray("autojump");
				int len = jsonAutoJump.length();
				if(len>0)
				{
					String[] urls = new String[len];
					for(int i=0; i<len; i++){
						urls[i] = jsonAutoJump.getString(i);
					}
					extfuncs.setAutoJumpUrls(urls);
				}
			}

			if(infos.has("antijump"))
			{
				JSONArray jsonAntiJump = infos.getJSONArray("antijump");
				int len = jsonAntiJump.length();
				if(len>0)
				{
					String[] keys = new String[len];
					for(int i=0; i<len; i++){
						keys[i] = jsonAntiJump.getString(i);
					}
					extfuncs.setAntiJumpKeys(keys);
				}
			}
		
			// Reached only when every present key parsed, so true means a full pass.
			result = true;
		}catch(Exception e)
		{
		}
		
		return result;
	}
}
