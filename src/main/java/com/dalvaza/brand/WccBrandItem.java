/*
 * Abstract base for a brand tile's data: image directories are set on construction, and the item
 * carries a brand id, top flag, coupon id and type that the gallery reads.
 */
package com.dalvaza.brand;

import com.cydalia.datacenter.ImageAble;
import com.cydalia.util.FileManager;
import com.cydalia.util.Validator;

public abstract class WccBrandItem extends ImageAble
{
	
	public interface BrandType
	{
		public static final int PEARL = 1;
		public static final int BRAND = 2;
		public static final int PEARL_IN_MALL = 3;
	}
	
	public WccBrandItem()
	{
		setDirPath(FileManager.getExBrandImagesPath(), FileManager.getInnerImagesPath());
	}

	String CouponId;
	private String brandId;
	private boolean isTop = false;
	private int brandtype = BrandType.PEARL;
	
	public abstract String getId();
	
	public abstract String getBottomText();
	
	public abstract String getTopText();
	
	public String getBrandId()
	{
		return brandId;
	}
	
	public void setBrandId(String id)
	{
		brandId = id;
	}

	public boolean isTop() {
		return isTop;
	}

	public void setTop(boolean val) {
		this.isTop = val;
	}
	
	/**
	 * A coupon counts only when Validator.isEffective accepts the id and it is not the string "0".
	 */
	public boolean hasCoupon()
	{
		return Validator.isEffective(CouponId)&&!"0".equals(CouponId);
	}
	
	public void setCouponId(String id)
	{
		CouponId = id;
	}
	
	public String getCouponId()
	{
		return CouponId;
	}
	/**
	 * An item with no brand id is empty and the gallery hides its tile content.
	 */
	public boolean isEmpty()
	{
		return brandId==null||"".equals(brandId);
	}
	
	public void setBrandType(int t)
	{
		brandtype = t;
	}
	
	public int getBrandType()
	{
		return brandtype;
	}

}
