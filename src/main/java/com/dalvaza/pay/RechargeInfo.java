/*
 * Turns JSON reply strings into pay data objects: a pre-recharge order, one recharge record, or a
 * list of records placed into a RechargeInfoSheet. Each parser first sets defaults, then
 * overwrites fields from whatever keys it can read. Null, empty or malformed input yields a
 * defaulted object or false instead of an exception, because parse errors are printed and
 * swallowed.
 */
package com.dalvaza.pay;

import com.cydalia.datacenter.ImageAble;

public class RechargeInfo extends ImageAble
{
	/**
	 * Filled from the "amount" key and kept as text, with no numeric parsing.
	 */
	private String RechargePrice;	
	private String RechargePhone;
	private String RechargeOrderID;
	/**
	 * From the "code" key; this is separate from RechargeCode, which comes from "status".
	 */
	private String RechargePayCode;
	private String RechargeDesp;
	private String RechargeOrderTime;
	private String RechargePayTime;
	
	/**
	 * From "status"; parserRecharge starts it at 1005, while parserRechargeRecord leaves it 0 when
	 * the key is absent.
	 */
	private int RechargeCode;
	
	public int getRechargeCode()
	{
		return RechargeCode;
	}
	public void setRechargeCode(int rechargeCode)
	{
		RechargeCode = rechargeCode;
	}
	public String getRechargeDesp()
	{
		return RechargeDesp;
	}
	public String getRechargePayCode()
	{
		return RechargePayCode;
	}
	public void setRechargePayCode(String rechargePayCode)
	{
		RechargePayCode = rechargePayCode;
	}
	public void setRechargeDesp(String rechargeDesp)
	{
		RechargeDesp = rechargeDesp;
	}
	public String getRechargeOrderID()
	{
		return RechargeOrderID;
	}
	public void setRechargeOrderID(String rechargeOrderID)
	{
		RechargeOrderID = rechargeOrderID;
	}
	public String getRechargePhone()
	{
		return RechargePhone;
	}
	public void setRechargePhone(String rechargePhone)
	{
		RechargePhone = rechargePhone;
	}
	public String getRechargePrice()
	{
		return RechargePrice;
	}
	public void setRechargePrice(String rechargePrice)
	{
		RechargePrice = rechargePrice;
	}
	public String getRechargeOrderTime()
	{
		return RechargeOrderTime;
	}
	public void setRechargeOrderTime(String rechargeOrderTime)
	{
		RechargeOrderTime = rechargeOrderTime;
	}
	public String getRechargePayTime()
	{
		return RechargePayTime;
	}
	public void setRechargePayTime(String rechargePayTime)
	{
		RechargePayTime = rechargePayTime;
	}
}
