/*
 * Parses agricultural price listings into a CommoditysSheet. The sheet overload reads the paging
 * numbers and attaches a fresh product list to the sheet. It then re-serialises the "results"
 * array and hands it to the list overload, which builds one AgriProductInfo per element.
 */
package com.cydalia.datacenter;

import android.content.Context;

import com.dalvaza.json.JSONArray;
import com.dalvaza.json.JSONException;
import com.dalvaza.json.JSONObject;
import com.cydalia.util.DataConverter;

import java.util.ArrayList;
import java.util.List;

public class AgriProductInfoParser {
	final static String TAG = "AgriProductInfoParser";
	
	final static String KeyProductsArray = "results";
	final static String KeyProductName = "name";
	final static String KeyMarketName = "storename";
	final static String KeyMarketID = "marketid";
	final static String KeyLowPrice = "lprice";
	final static String KeyHighPrice = "hprice";
	final static String KeyAvePrice = "avgprice";
	
	public static boolean parser(Context app ,String strJson,CommoditysSheet productsheet)
	{
		boolean result = false;

		if(strJson==null||"".equals(strJson)||(productsheet==null))
		{
			return result;
		}
		JSONObject infos = null;
		try
		{
			infos = new JSONObject(strJson);
			
			// A missing "results" array throws before the sheet is touched, so false is returned
			// with the old list intact.
			JSONArray Array = infos.getJSONArray(KeyProductsArray);
			// Paging is best effort: if "pages" is absent or fails to parse, "page" is skipped too
			// and the error is ignored. When both parse and are equal, as with page 3 of 3, no
			// further pages are flagged; this code never sets the flag back to false.
			try
			{
				productsheet.setRemoteTotalPageNum(DataConverter.parseInt(infos.getString("pages")));
				productsheet.setCurRemotePage(DataConverter.parseInt(infos.getString("page")));
				
				if (productsheet.getCurRemotePage() == productsheet.getRemoteTotalPageNum())
				{
					productsheet.setNoMoreDatas(true);
				}
			}
			catch(Exception e)
			{
			}
			
			List<ProductInfo> products = new ArrayList<ProductInfo>();
			productsheet.setObjects(products);
			
			result = parser(app,Array.toString(),products);
	
		} catch (JSONException e) {
			e.printStackTrace();			
		}
		return result;
	}
	
	public static boolean parser(Context app ,String ProductArray, List<ProductInfo> Datas)
	{
		boolean result = false;		
		if((ProductArray==null)||"".equals(ProductArray)||(Datas==null))
		{
			return result;
		}
				
		try
		{						
			JSONObject Item = null;
			
			JSONArray Array = new JSONArray(ProductArray);
			int Size = Array.length();
			for(int i=0;i<Size;i++)
			{
				AgriProductInfo product = new AgriProductInfo();	
				Item = Array.getJSONObject(i);				
				// The name and the three prices are required. A missing one throws, the catch
				// returns false, and products already added stay in Datas.
				product.setName(Item.getString(KeyProductName));
				product.setIntLowerPrice(Item.getString(KeyLowPrice));
				product.setIntHigherPrice(Item.getString(KeyHighPrice));
				product.setIntAvePrice(Item.getString(KeyAvePrice));
				try
				{
					// The store name is optional, and failures here are ignored.
					product.setMyStoreName(Item.getString(KeyMarketName));
				}
				catch(Exception e)
				{
					
				}
				Datas.add(product);
			}
			// Also reached for an empty array, which gives true with no products.
			result = true;
			
		} catch (Exception e) {
			e.printStackTrace();			
		}
		return result;
		
	}
}
