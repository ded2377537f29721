/*
 * Coupon content type: a code counts as a coupon when the text before its first "]" passes
 * Validator.IsDingDingCoupon. Parsing takes that prefix plus "]" as the coupon ID, which getFields
 * exposes as one field of type 26.
 */
package com.cydalia.datacenter;

import com.cydalia.util.Validator;

import java.util.ArrayList;
import java.util.List;

/**
 * 叮当 优惠券ID 条码实体类。
 */
public class DingDingCouponIDInfo extends ContentBaseInfo {
    String CouponID ;
    
    public List<CommonFieldInfo> getFields()
    {
		List<CommonFieldInfo> fields = new ArrayList<CommonFieldInfo>();
		CommonFieldInfo coupon = new CommonFieldInfo();
		coupon.setType(26);
		coupon.setData(CouponID);
		fields.add(coupon);
		return fields;
    }

    public String getCouponID()
    {
    	return CouponID;
    }
    
	public String toString(){
		return OriContent ;
	}

	public int getFormatNameRes() {
		return 0;
	}

	public int getFormatRes() {
		return 0;
	}

	public String getDiscription()
	{
		return "优惠券";
	}
	
	/**
	 * 判断当前码是否为标准叮当 优惠券ID 条码格式
	 * 
	 * @param str 待判断的字符串
	 */
	public static boolean isDingDingCouponFormat(String str)
	{
		boolean ret = false;
		if(str == null)
			return ret ;
		// Trailing empty pieces are dropped by split, so input "]" yields an empty array and is
		// rejected.
		String[] tmp = str.split("]");
		if(tmp.length == 0)
			return ret ;
		ret = Validator.IsDingDingCoupon(tmp[0]);
		return ret ;
	}

	public boolean Parser()
	{
		String[] tmp = OriContent.split("]");
		// Parsing re-appends the delimiter, e.g. "ABC]xyz" gives "ABC]"; it does so even when the
		// text has no "]", and it reads OriContent without a null check.
		CouponID = tmp[0] + "]" ;
		return true ;
	}

	public ContentFormat getFormat()
	{
		// Also stores the format in the inherited field before returning it.
		format = ContentFormat.DingDingCoupon ;
		return format ;
	}
}
