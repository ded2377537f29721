/*
 * Holds three strings, a response code, a merchant id and a response description, each with a
 * plain getter and setter and no checks on the values.
 */
package com.dalvaza.pay;

public class RechargePaymentInfo
{
	private String PaymentRespCode;
	private String MerchantId;
	private String PaymentRespDesp;
	
	public String getMerchantId()
	{
		return MerchantId;
	}
	public void setMerchantId(String merchantId)
	{
		MerchantId = merchantId;
	}
	public String getPaymentRespCode()
	{
		return PaymentRespCode;
	}
	public void setPaymentRespCode(String paymentRespCode)
	{
		PaymentRespCode = paymentRespCode;
	}
	public String getPaymentRespDesp()
	{
		return PaymentRespDesp;
	}
	public void setPaymentRespDesp(String paymentRespDesp)
	{
		PaymentRespDesp = paymentRespDesp;
	}
	
	
}
