/*
 * Holds the result of a pre-recharge order request as filled by RechargeInfoParser.parserOrder: a
 * status code and message, plus the merchant order id, order time and payment XML, which are set
 * only when the status is 0.
 */
package com.dalvaza.pay;

public class RechargeOrderInfo
{
	private String payment_xml;
	private String MerchantOrderTime;
	private String MerchantOrderId;
	/**
	 * -1 means never set; parserOrder replaces it with 1 before parsing and then with the reply's
	 * status.
	 */
	private int PreRechargeResultCode = -1;
	private String PreRechargeResultDesp;
	
	public String getMerchantOrderId()
	{
		return MerchantOrderId;
	}
	public void setMerchantOrderId(String merchantOrderId)
	{
		MerchantOrderId = merchantOrderId;
	}
	public String getPayment_xml()
	{
		return payment_xml;
	}
	public void setPayment_xml(String paymentXml)
	{
		payment_xml = paymentXml;
	}
	public String getMerchantOrderTime()
	{
		return MerchantOrderTime;
	}
	public void setMerchantOrderTime(String merchantOrderTime)
	{
		MerchantOrderTime = merchantOrderTime;
	}
	public int getPreRechargeResultCode()
	{
		return PreRechargeResultCode;
	}
	public void setPreRechargeResultCode(int preRechargeResultCode)
	{
		PreRechargeResultCode = preRechargeResultCode;
	}
	public String getPreRechargeResultDesp()
	{
		return PreRechargeResultDesp;
	}
	public void setPreRechargeResultDesp(String preRechargeResultDesp)
	{
		PreRechargeResultDesp = preRechargeResultDesp;
	}
	
}
