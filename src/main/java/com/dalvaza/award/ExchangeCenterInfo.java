/*
 * Groups what the exchange center screen shows: a bulletin media item, a paged list of supplies
 * and a list of note strings, and releases their resources on demand.
 */
package com.dalvaza.award;

import android.util.Log;

import com.cydalia.datacenter.ListPageAble;
import com.cydalia.datacenter.MediaInfo;

import java.util.List;

public class ExchangeCenterInfo {

	MediaInfo Bulletin;
	ListPageAble<SupplyInfo> Supplies;
	List<String> Notes;

	public MediaInfo getBulletin() {
		return Bulletin;
	}
	public void setBulletin(MediaInfo bulletin) {
		Bulletin = bulletin;
	}
	public ListPageAble<SupplyInfo> getSupplies() {
		return Supplies;
	}
	public void setSupplies(ListPageAble<SupplyInfo> supplies) {
		Supplies = supplies;
	}
	public List<String> getNotes() {
		return Notes;
	}
	public void setNotes(List<String> notes) {
		Notes = notes;
	}

	/**
	 * Releases the bulletin, then each supply, then empties the list; the notes list is left as it
	 * is.
	 */
	public void Release(){
		if ( null != Bulletin) Bulletin.Release();
		ReleaseSupplies();
	}

	public void ReleaseSupplies(){
		if ( null != Supplies)
		{
			// Size is read once before the loop, so every item is released by index before the
			// list is cleared.
			int len = Supplies.getSize();
			for ( int i = 0; i < len; i++ )
			{
				SupplyInfo obj = Supplies.getItem(i);
				if ( null != obj )
				{
					obj.Release();
				}
			}
			Supplies.clear();
		}
	}
	
	public void Print(String TAG)
	{
		Log.e(TAG, "Bulletin=" + getBulletin());
		Log.e(TAG, "Supplies=" + getSupplies());
		Log.e(TAG, "Notes=" + getNotes());
	}
}
