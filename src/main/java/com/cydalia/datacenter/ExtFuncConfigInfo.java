/*
 * Holds switches and match lists for optional features; ExtFuncConfigParser fills them and callers
 * then query them with urls or codes. The two resource strings turn their features on when
 * Validator.isEffective accepts them. The url lists are tested by substring, and the code-prefix
 * list by startsWith. The array setters are package-private, so only code in this package can
 * replace a list, and until a list is set its query returns false.
 */
package com.cydalia.datacenter;

import com.cydalia.util.Validator;

public class ExtFuncConfigInfo 
{
	String    wacaiRes;
	String    lotteryRes;
	int       payPhone;
	
	String[] autoJumpUrls;
	String[] antiJumpKeys;
	String[] antifakeCodePreKeys;
	
	
	public boolean isWacaiOn()
	{
		return Validator.isEffective(wacaiRes);
	}
	
	public boolean isLotteryOn()
	{
		return Validator.isEffective(lotteryRes);
	}
	
	public String getWacaiRes() {
		return wacaiRes;
	}
	public void setWacaiRes(String wacaiRes) {
		this.wacaiRes = wacaiRes;
	}
	public String getLotteryRes() {
		return lotteryRes;
	}
	public void setLotteryRes(String lotteryRes) {
		this.lotteryRes = lotteryRes;
	}
	public int getPayPhone() {
		return payPhone;
	}
	public void setPayPhone(int payPhone) {
		this.payPhone = payPhone;
	}
	
	void setAutoJumpUrls(String[] autoJumpUrls)
	{
	 this.autoJumpUrls =	autoJumpUrls;
	}
	
	/**
	 * True when any autoJumpUrls entry occurs anywhere in url; for example, the entry "pay"
	 * matches "shop/pay/1". A null or empty url, or no list yet, gives false.
	 */
	public boolean shouldAutoJump(String url)
	{
		boolean result = false;
		if(url==null || url.equals("") || autoJumpUrls==null)
		   return result;
		
		int len = autoJumpUrls.length;
		for(int i=0; i<len; i++)
			if(url.contains(autoJumpUrls[i]))
				return true;
		
		return result;
	}
	
	void setAntiJumpKeys(String[] antiJumpKeys)
	{
	 this.antiJumpKeys = antiJumpKeys;
	}
	
	public boolean shouldLoadAntiJump(String url)
	{
		boolean result = false;
		if(url==null || url.equals("") || antiJumpKeys==null)
		   return result;
		
		int len = antiJumpKeys.length;
		for(int i=0; i<len; i++)
			if(url.contains(antiJumpKeys[i]))
				return true;
		
		return result;
	}
	
	void setAntifakeCodePreKeys(String[] antifakeCodePreKeys)
	{
	 this.antifakeCodePreKeys = antifakeCodePreKeys;
	}
	
	
	/**
	 * Unlike the url checks, this is a prefix test: pre "ABC123" matches the key "ABC" but not the
	 * key "123".
	 */
	public boolean isAntifakeCode(String pre)
	{
		boolean result = false;
		if(pre==null || pre.equals("") || antifakeCodePreKeys==null)
		   return result;
		
		int len = antifakeCodePreKeys.length;
		for(int i=0; i<len; i++){
			if(pre.startsWith(antifakeCodePreKeys[i]))
				return true;
		}
		
		return result;
	}
	
	
	/**
	 * Only type "DM_CODE" with prelen 1 is checked, and any other type or prelen gives false. The
	 * code needs at least 28 characters, and its first 28 must pass Validator.IsIntNumber before
	 * the digit test below. For example, 28 digits with '1' at index 14 and '0' at index 18 give
	 * true.
	 */
	public boolean isAntifakeCodeSpec(String type,int prelen,String code)
	{
		boolean result = false;
		if(type.equals("DM_CODE")) {
			switch(prelen) {
			case 1:
				if(code.length()<28)
					break;
				String pre = code.substring(0, 28);
				if(!Validator.IsIntNumber(pre))
					break;
				
			    String tmp = pre.substring(14,15);	//做验证
		            // digits at positions 14 and 18 must both be 0 or 1
		            if (tmp.equals("0") || tmp.equals("1"))
		            {
		                tmp = pre.substring(18,19);
		                if (tmp.equals("0") || tmp.equals("1"))
		                {
		                	result = true;
		                }
		                
		            }
				break;
				default: break;
			}
		}
		return result;
	}
}
