/*
 * Parses and holds the recharge options for a phone: a carrier name, a list of standard amounts, a
 * list of pay amounts and a default index. The static parser builds one from a single JSON object,
 * and the add methods trim each value and create their list on first use.
 */
package com.dalvaza.pay;

import com.dalvaza.json.JSONArray;
import com.dalvaza.json.JSONObject;

import java.util.ArrayList;

public class RechargePhoneInfo
{
	private String carrier = null;
	/**
	 * Stays null until the first add, so the getter returns null rather than an empty list when
	 * nothing was added.
	 */
	private ArrayList<String> standardAmounts = null;
	private ArrayList<String> payAmounts = null;
	/**
	 * Stored as given, with no check against the sizes of either list.
	 */
	private int defaultAmountIndex = 0;
	
	public void setCarrier(String input)
	{
		// Trimming means a null argument throws NullPointerException.
		this.carrier = input.trim();
	}
	
	public String getCarrier()
	{
		return this.carrier;
	}
	
	public void addStandardAmount(String input)
	{
		if(this.standardAmounts == null)
		{
			this.standardAmounts = new ArrayList<String>();
		}
		
		this.standardAmounts.add(input.trim());
	}
	
	public ArrayList<String> getStandardAmounts()
	{
		return this.standardAmounts;
	}
	
	public void addPayAmount(String input)
	{
		if(this.payAmounts == null)
		{
			this.payAmounts = new ArrayList<String>();
		}
		
		this.payAmounts.add(input.trim());
	}
	
	public ArrayList<String> getPayAmounts()
	{
		return this.payAmounts;
	}
	
	public void setDefaultAmountIndex(int input)
	{
		this.defaultAmountIndex = input;
	}
	
	public int getDefaultAmountIndex()
	{
		return this.defaultAmountIndex;
	}

	public static RechargePhoneInfo parser(String json)
	{
		RechargePhoneInfo info = null;
		
		if(json == null || json.equals(""))
		{
			// Only null or empty input returns null; any other input returns an object even when
			// parsing fails.
			return info;
		}
		
		info = new RechargePhoneInfo();
		try
		{
			JSONObject jobj = new JSONObject(json);
			
			// Both arrays are fetched before the carrier and index are set, so if either fetch
			// throws, the carrier stays null and the index stays 0.
			JSONArray jarray1 = jobj.getJSONArray("amounts");
			JSONArray jarray2 = jobj.getJSONArray("pay_amounts");
			
			info.setCarrier(jobj.getString("carrier"));
			info.setDefaultAmountIndex(jobj.getInt("default_amount"));
			
			if(jarray1 != null)
			{
				for(int i=0, size=jarray1.length(); i<size; ++i)
				{
					info.addStandardAmount(jarray1.getString(i));
				}
			}
			
			if(jarray2 != null)
			{
				for(int i=0, size=jarray2.length(); i<size; ++i)
				{
					info.addPayAmount(jarray2.getString(i));
				}
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return info;
	}
}
