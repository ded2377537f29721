/*
 * Keeps main and sub category lists as id/name items, plus name arrays rebuilt from them, and
 * answers lookups by position or id. The main list can be filtered to drop the entry
 * isAgriMainCate flags and to gain a fixed label at index 0. Positions in such filtered views do
 * not line up with getMainCategoryId, which indexes the full list.
 */
package com.cydalia.datacenter;

import java.util.ArrayList;
import java.util.List;

public class CategoryInfo extends ImageAble
{
	String[] MainCategorys;
	String[] SubCategorys;
	private List<IdNameItemInfo> MainCategorysInfo;
	private List<IdNameItemInfo> SubCategorysInfo;
	public String[] getMainCategorys()
	{
		return MainCategorys;
	}

	/**
	 * Arrays are sized on the assumption that exactly one entry is flagged. With 5 entries and
	 * hasTotal only, the label takes slot 0 and the four other names fill slots 1 to 4. With
	 * hasAgri and no hasTotal the stored array itself is returned; with no main list the result is
	 * null.
	 */
	public String[] getMainCategorys(boolean hasAgri, boolean hasTotal)
	{
		if (hasAgri && !hasTotal) {
			return MainCategorys;
		}
		String[] results = null;
		if (MainCategorysInfo != null) {
			int size = MainCategorysInfo.size();
			if (hasAgri&&hasTotal)
				results = new String[size+1];
			else if (!hasAgri&&hasTotal)
				results = new String[size];
			else 
				results = new String[size-1];
			
			int j = 0;
			for (int i=0; i<size; i++) {
				if (!isAgriMainCate(i) || hasAgri) {
					results[hasTotal ? j+1 : j] = MainCategorysInfo.get(i).getName();
					j++;
				}
			}
			if (hasTotal)
				results[0] = "全分类";
		}
		return results;
	}

	/**
	 * Apart from the hasAgri-only case, which returns the stored list itself, the items are fresh
	 * copies, so editing them leaves this object unchanged; the label item gets id "0" and goes
	 * first.
	 */
	public List<IdNameItemInfo> getMainCategorysInfo(boolean hasAgri, boolean hasTotal)
	{
		if (hasAgri && !hasTotal) {
			return MainCategorysInfo;
		}
		List<IdNameItemInfo> results = null;
		if (MainCategorysInfo != null) {
			int size = MainCategorysInfo.size();
			results = new ArrayList<IdNameItemInfo>();
			for (int i=0; i<size; i++) {
				if (!isAgriMainCate(i) || hasAgri) {
					IdNameItemInfo info = new IdNameItemInfo();
					info.setId(MainCategorysInfo.get(i).getId());
					info.setName(MainCategorysInfo.get(i).getName());
					results.add(info);
				}
			}
			if (hasTotal) {
				IdNameItemInfo info = new IdNameItemInfo();
				info.setId("0");
				info.setName("全分类");
				results.add(0,info);
			}
		}
		return results;
	}

	/**
	 * A null list keeps the old name array; otherwise names are rebuilt in list order, so array
	 * and list positions match.
	 */
	void setMainCategorysInfo(List<IdNameItemInfo> info)
	{
		MainCategorysInfo = info;
		if (MainCategorysInfo != null) {
			int size = MainCategorysInfo.size();
			MainCategorys = null;
			MainCategorys = new String[size];
			for (int i = 0; i < size; i++) {
				MainCategorys[i] = MainCategorysInfo.get(i).getName();
			}
		}
	}

	public String[] getSubCategorys()
	{
		return SubCategorys;
	}
	
	/**
	 * Each name is followed by one space, so ["a","b"] gives "a b "; with no sub list the result
	 * is an empty string.
	 */
	public String getSubCategoryNames()
	{
		String cates = "";
		if (SubCategorys != null) {
			int size = SubCategorys.length;
			for (int i = 0; i < size; i++) {
				cates += SubCategorys[i]+" ";
			}
		}
		return cates;
	}
	

	public void setSubCategorysInfo(List<IdNameItemInfo> info)
	{
		SubCategorysInfo = info;
		if (SubCategorysInfo != null) {
			int size = SubCategorysInfo.size();
			SubCategorys = null;
			SubCategorys = new String[size];
			for (int i = 0; i < size; i++) {
				SubCategorys[i] = SubCategorysInfo.get(i).getName();
			}
		}
	}

	/**
	 * A missing list or an out-of-range position gives the string "-1", whereas
	 * getMainCategoryName gives null.
	 */
	public String getMainCategoryId(int pos)
	{
		if (MainCategorysInfo == null)
				return "-1";
		int size = MainCategorysInfo.size();
		return (pos < 0 || pos >= size) ? "-1" : MainCategorysInfo.get(pos).getId();
	}

	public String getMainCategoryName(int pos)
	{
		String result = null;
		if (MainCategorysInfo != null) {
			int size = MainCategorysInfo.size();
			if (pos >= 0 && pos < size) {
				result = MainCategorysInfo.get(pos).getName();
			}
		}
		return result;
	}

	public int getMainCategoryPos(String CateId)
	{
		if (MainCategorysInfo != null && CateId != null) {
			int size = MainCategorysInfo.size();
			for (int i = 0; i < size; i++) {
				if (CateId.equals(MainCategorysInfo.get(i).getId()))
					return i;
			}
		}
		return -1;
	}
	
	/**
	 * True only for an in-range entry whose id is exactly "643".
	 */
	public boolean isAgriMainCate(int pos)
	{
		boolean flag = false;
		if (MainCategorysInfo == null)
				return flag;
		int size = MainCategorysInfo.size();
		if (pos < 0 || pos >= size)
			return flag;
		else
			flag = "643".equals(MainCategorysInfo.get(pos).getId());
		return flag;
	}

	public String getSubCategoryId(int pos)
	{
		if (SubCategorysInfo == null)
			return "-1";
		int size = SubCategorysInfo.size();
		return (pos < 0 || pos >= size) ? "-1" : SubCategorysInfo.get(pos).getId();
	}

	public int getSubCategoryPos(String CateId)
	{
		if (SubCategorysInfo != null && CateId != null) {
			int size = SubCategorysInfo.size();
			for (int i = 0; i < size; i++) {
				if (CateId.equals(SubCategorysInfo.get(i).getId()))
					return i;
			}
		}
		return -1;
	}
	
	/**
	 * Empties, in place, the list passed to setSubCategorysInfo, which the caller may still hold;
	 * the SubCategorys name array is left as it was.
	 */
	protected void ClearSubCategorys()
	{	
		
		if (SubCategorysInfo != null) {
			SubCategorysInfo.clear();
		}
	}
	
	protected void ClearMainCategorys()
	{	
		if (MainCategorysInfo != null) {
			MainCategorysInfo.clear();
		}
	}
	
	
}
