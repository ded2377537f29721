/*
 * Holds one usage-report record, builds the JSON request body for a batch of records and reads the
 * server's error code. Each record is stamped at construction with a millisecond id, the user id
 * and city from WccConfigure and fixed channel and version strings, while makeRequest sends only
 * the act, object and time fields.
 */
package com.dalvaza;

import android.content.Context;

import com.dalvaza.json.JSONObject;
import com.dalvaza.json.JSONStringer;
import com.cydalia.datacenter.WccConfigure;

import java.util.List;

public class WccReport {
	
	/*this id is time = System.currentTimeMillis();*/
	public long id;	
	
	public String act;
	
	public String dobj;
	public String iobj;
	
	public String start;
	public String end;
	
	public String urid;	//用户ID
	public String dist;	//渠道id
	public String repv;	//软件版本号
	public String city; //用户选择城市
	
	private void init(Context ctx, String cityID)
	{
		this.id		= System.currentTimeMillis();;	
		this.act  	= "";	
		this.dobj 	= "";
		this.iobj 	= "";
		this.start 	= "";
		this.end   	= "";
		this.urid 	= WccConfigure.getUserId(ctx);
		this.dist 	= "f_hisense_2012";
		this.repv 	= "6.1.0";
		this.city 	= cityID;
	}
	
	/**
	 * Takes the city from the user's selected city in WccConfigure.
	 */
	public WccReport(Context ctx) 
	{
		String cityID = WccConfigure.getSelectedCityId(ctx);
		init(ctx, cityID);
	}
	
	public WccReport(Context ctx, String cityID) 
	{
		init(ctx, cityID);
	}
	
	/**
	 * Returns errno from a JSON object, or 255 when the key is missing or the text does not parse:
	 * {"errno":0} gives 0, {} gives 255.
	 */
	public static int parseResult(String response)
	{
		int error = 255;
		try
		{
			JSONObject resInfos = new JSONObject(response);
			if ( resInfos.has("errno") )
				error = resInfos.getInt("errno");
		}
		catch(Exception e)
		{
			error = 255;
		}
		
		return error;
	}
	
	/**
	 * Returns null if building fails, for example on a null list; one record with act "open" and
	 * the rest empty gives [{"act":"open","dobj":"","iobj":"","start":"","end":""}].
	 */
	public static String makeRequest(List<WccReport> wccList)
	{
		String params = null;
		try 
		{
			JSONStringer stringer = new JSONStringer();
			
			stringer.array();

			int listSize = wccList.size();
			for (int i = 0; i < listSize; i++) 
			{
				WccReport rep = wccList.get(i);

				stringer.object().key("act").value(rep.act)
								 .key("dobj").value(rep.dobj)
								 .key("iobj").value(rep.iobj)
								 .key("start").value(rep.start)
								 .key("end").value(rep.end)
								 .endObject();
				
			}
			
			stringer.endArray();
			
			params = stringer.toString();
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
		
		return params;
	}
}
