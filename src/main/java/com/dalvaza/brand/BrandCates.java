/*
 * Holds the category name array that fills the brand type spinner.
 */
package com.dalvaza.brand;

public class BrandCates {
	/**
	 * 品牌分类数组
	 */
	private String[] Categorys;
	public String[] getCategorys() {
		return Categorys;
	}
	public void setCategorys(String[] category) {
		Categorys = category;
	}
	
}
