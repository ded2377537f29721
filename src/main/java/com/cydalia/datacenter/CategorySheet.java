/*
 * Groups three lists of CategoryInfo (commodity, medicine and special), holds them by reference,
 * and reads them by position, giving null for a missing list or an out-of-range index.
 */
package com.cydalia.datacenter;

import java.util.List;

public class CategorySheet
{
	List<CategoryInfo> Commoditys, Medicines, Specials;
	
	/**
	 * Clears each list in place, which also empties the lists the setters were given. The items
	 * are dropped without being released, and the references stay, so the size getters then report
	 * 0.
	 */
	public void Release()
	{
		if (Commoditys != null) {
			Commoditys.clear();
		}
		if (Medicines != null) {
			Medicines.clear();
		}
		if (Specials != null) {
			Specials.clear();
		}
	}
	
	public List<CategoryInfo> getCommodityCates()
	{
		return Commoditys;
	}
	
	public void setCommodityCates(List<CategoryInfo> categories)
	{
		Commoditys = categories;
	}
	
	public int getSizeOfCommodityCates()
	{
		// Also 0 when no list was set, so callers can loop without a null check.
		return (Commoditys == null) ? 0 : Commoditys.size();
	}
	
	public List<CategoryInfo> getSpecialCates()
	{
		return Specials;
	}
	
	public void setSpecialCates(List<CategoryInfo> categories)
	{
		Specials = categories;
	}
	
	public int getSizeOfSpecialCates()
	{
		return (Specials == null) ? 0 : Specials.size();
	}

	public List<CategoryInfo> getMedicineCates()
	{
		return Medicines;
	}
	
	public void setMedicineCates(List<CategoryInfo> categories)
	{
		Medicines = categories;
	}
	
	public int getSizeOfMedicineCates()
	{
		return (Medicines == null) ? 0 : Medicines.size();
	}

	public CategoryInfo getCommodityCateItem(int pos)
	{
		return (Commoditys != null && pos >= 0 && pos < Commoditys.size()) ? Commoditys.get(pos) : null;
	}

	public CategoryInfo getMedicineCateItem(int pos)
	{
		return (Medicines != null && pos >= 0 && pos < Medicines.size()) ? Medicines.get(pos) : null;
	}
	
	public CategoryInfo getSpecialCateItem(int pos)
	{
		return (Specials != null && pos >= 0 && pos < Specials.size()) ? Specials.get(pos) : null;
	}
}
