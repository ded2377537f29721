/*
 * Holds hot search keywords split into two lists, commodity and other, which HotKeyInfoParser
 * assigns. The static helpers map a dropdown position onto a numeric keyword type. The position
 * order follows the SearchTypes labels, so index 0, 1 and 2 give types 1, 3 and 4.
 */
package com.cydalia.datacenter;

import java.util.List;

public class HotKeyInfo
{
	List<HotKeyItemInfo> CommodityHotKeys;
	List<HotKeyItemInfo> OtherHotKeys;

	
   
    /**
     * Empties the lists in place; the references stay assigned, so anyone holding the same list
     * objects also sees them empty.
     */
    public void Release(){
    	if(CommodityHotKeys!=null)
    	{
    		CommodityHotKeys.clear();
    	}
    	
    	if(OtherHotKeys!=null)
    	{
    		OtherHotKeys.clear();
    	}
    }
    private final static String[] SearchTypes = {"商品","药品","农产品"};
    
    public static String[] getSearchTypes()
    {
    	return SearchTypes;
    }
    
    //根据在下拉列表中的偏移量返回选择关键词相应的类型
    public static int getSelectKeywordType(int Selectpos)
    {
    	int keytype = getCommodityType();
    	switch(Selectpos)
    	{
    	   case 0:
    		   keytype = getCommodityType();
    		   break;
    		   
    	   case 1:
    		   keytype = getMedicineType();
    		   break;
    		   
    	   case 2:
    		   keytype = getAgriType();
    		   break;
    		   
    	   default:
    		   keytype = getCommodityType();
    		   break;
    	}
    	
    	return keytype;
    }
    
    // 1 商品
    public static int getCommodityType()
    {
    	return 1;
    }
    
    //3 药品
    public static int getMedicineType()
    {
    	return 3;
    }
    //4 农产品
    public static int getAgriType()
    {
    	return 4;
    }
    
    public static boolean isCommodityType(int keytype)
    {
    	return (getCommodityType()==keytype);
    }
    public static boolean isMedicineType(int keytype)
    {
    	return (getMedicineType()==keytype);
    }
    public static boolean isAgriType(int keytype)
    {
    	return (getAgriType()==keytype);
    }

	
	public List<HotKeyItemInfo> getCommodityHotKeys() {
		return CommodityHotKeys;
	}
	
	public List<HotKeyItemInfo> getOtherHotKeys() {
		return OtherHotKeys;
	}
    
	public void setOtherHotKeys(List<HotKeyItemInfo> HotKeys) {
		OtherHotKeys = HotKeys;
	}
	public void setCommodityHotKeys(List<HotKeyItemInfo> HotKeys) {
		CommodityHotKeys = HotKeys;
	}
	
	public int getSizeOfCommodityHotKeys(){
		return CommodityHotKeys==null?0:CommodityHotKeys.size();
	}

	public int getSizeOfOtherHotKeys(){
		return OtherHotKeys==null?0:OtherHotKeys.size();
	}
	
	/**
	 * Returns null for a missing list or for a position outside 0 to size-1, so callers must check
	 * the result.
	 */
	public HotKeyItemInfo getCommodityHotKeyItem(int pos){
		if(CommodityHotKeys==null || pos<0 || pos>=CommodityHotKeys.size())
		   return null;
		else
		   return CommodityHotKeys.get(pos);
	}
	
	public HotKeyItemInfo getOtherHotKeyItem(int pos){
		if(OtherHotKeys==null || pos<0 || pos>=OtherHotKeys.size())
		   return null;
		else
		   return OtherHotKeys.get(pos);
	}
	
	/**
	 * Logs each item through its own Print under the tag "HotKeyInfo", commodity items first.
	 */
	public void Print()
	{
		String TAG = "HotKeyInfo";
		int len = getSizeOfCommodityHotKeys();
		for(int i=0; i<len; i++)
		    CommodityHotKeys.get(i).Print(TAG);
		
		len = getSizeOfOtherHotKeys();
		for(int i=0; i<len; i++){
		    OtherHotKeys.get(i).Print(TAG);	
		}
	}
}
