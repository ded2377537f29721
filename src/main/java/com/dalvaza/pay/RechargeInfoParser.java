/*
 * Holds one recharge record as string fields plus an int status, each set on its own by
 * RechargeInfoParser from the keys orderid, status, code, message, order_time, payment_time, phone
 * and amount. Times and amounts stay as the strings received.
 */
package com.dalvaza.pay;

import android.content.Context;

import com.dalvaza.json.JSONArray;
import com.dalvaza.json.JSONException;
import com.dalvaza.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class RechargeInfoParser
{
	final static String TAG = "PaymentInfoParser";
	
	public static RechargeOrderInfo parserOrder(Context app, String strJson)
	{
		RechargeOrderInfo info = new RechargeOrderInfo();
		// The defaults describe a failure: code 1, a fixed failure message and payment XML "none",
		// so empty input comes back as code 1.
		info.setPreRechargeResultCode(1);
		info.setPreRechargeResultDesp("服务器连接失败！");
		info.setPayment_xml("none");
		
		if(strJson == null || "".equals(strJson))
		{
			return info;
		}
		
		try
		{
			int resultCode;
			JSONObject jobjs = new JSONObject(strJson);
			
			resultCode = jobjs.getInt("status");
			// The status is stored before the message is read, so if reading the message fails,
			// the new code stays with the default message.
			info.setPreRechargeResultCode(resultCode);
			info.setPreRechargeResultDesp(jobjs.getString("message"));
			
			// Only status 0 fills the merchant fields and the XML; e.g. {"status":3,"message":"m"}
			// gives code 3, message "m", XML "none" and null merchant fields.
			if(resultCode == 0)
			{
				info.setMerchantOrderId(jobjs.getString("merchantOrderId"));
				info.setMerchantOrderTime(jobjs.getString("merchantOrderTime"));
				info.setPayment_xml(jobjs.getString("xml"));
			}
			
		}
		catch (JSONException e1)
		{
			e1.printStackTrace();
		}
		
		return info;
	}
	
	public static RechargeInfo parserRecharge(Context app, String strJson)
	{
		RechargeInfo info = new RechargeInfo();
		// 1005 stays as the code when input is empty or unparsable, or when the chosen item has no
		// "status".
		info.setRechargeCode(1005);
		
		if(strJson == null || strJson.equals(""))
		{
			return info;
		}
		
		try
		{
			JSONObject jobjs =new JSONObject(strJson);
			JSONObject Item = null;
			
			// A wrapped reply is read from the first element of "orderitems"; otherwise the
			// top-level object itself is the record.
			if(jobjs.has("orderitems"))
			{
				JSONArray infosArray = jobjs.getJSONArray("orderitems");
				if(infosArray.length() >= 1)
				{
					Item = infosArray.getJSONObject(0);
				}
			}else
			{
				Item = jobjs;
			}
			
			// Every key is optional, and an absent key leaves its field null.
			if(Item.has("orderid"))
			{
				info.setRechargeOrderID(Item.getString("orderid"));
			}
			
			if(Item.has("status"))
			{
				info.setRechargeCode(Item.getInt("status"));
			}
			
			if(Item.has("code"))
			{
				info.setRechargePayCode(Item.getString("code"));
			}
			
			if(Item.has("message"))
			{
				info.setRechargeDesp(Item.getString("message"));
			}
			
			if(Item.has("order_time"))
			{
				info.setRechargeOrderTime(Item.getString("order_time"));
			}
			
			if(Item.has("payment_time"))
			{
				info.setRechargePayTime(Item.getString("payment_time"));
			}
			
			if(Item.has("phone"))
			{
				info.setRechargePhone(Item.getString("phone"));
			}
			
			if(Item.has("amount"))
			{
				info.setRechargePrice(Item.getString("amount"));
			}
			
		}catch(Throwable e)
		{
			e.printStackTrace();
		}
		
		return info;
	}
	
	public static boolean parserRechargeRecord(Context app, String strJson, RechargeInfoSheet infosheet)
	{
		if(strJson == null || strJson.equals(""))
		{
			return false;
		}
		
		try
		{
			JSONObject jobjs = new JSONObject(strJson);
			JSONArray infosArray = jobjs.getJSONArray("orderitems");
			
			List<RechargeInfo> rechargeinfo = new ArrayList<RechargeInfo>();
			// The list is attached before the loop, so if a later item fails, the sheet keeps the
			// records parsed up to that point while false is returned.
			infosheet.setRechargeInfos(rechargeinfo);
			
			RechargeInfo info = null;	
			JSONObject Item = null;
			
			int size = infosArray.length();
			for(int i=0; i<size; ++i)
			{
				info = new RechargeInfo();
				Item = infosArray.getJSONObject(i);
				
				if(Item.has("orderid"))
				{
					info.setRechargeOrderID(Item.getString("orderid"));
				}
				
				// There is no 1005 default here, so an item without "status" keeps RechargeCode 0.
				if(Item.has("status"))
				{
					info.setRechargeCode(Item.getInt("status"));
				}
				
				if(Item.has("code"))
				{
					info.setRechargePayCode(Item.getString("code"));
				}
				
				if(Item.has("message"))
				{
					info.setRechargeDesp(Item.getString("message"));
				}
				
				if(Item.has("order_time"))
				{
					info.setRechargeOrderTime(Item.getString("order_time"));
				}
				
				if(Item.has("payment_time"))
				{
					info.setRechargePayTime(Item.getString("payment_time"));
				}
				
				if(Item.has("phone"))
				{
					info.setRechargePhone(Item.getString("phone"));
				}
				
				if(Item.has("amount"))
				{
					info.setRechargePrice(Item.getString("amount"));
				}
				
				rechargeinfo.add(info);
			}
			
			return true;
		}catch(Throwable e)
		{
			e.printStackTrace();
		}
		
		return false;
	}
}
