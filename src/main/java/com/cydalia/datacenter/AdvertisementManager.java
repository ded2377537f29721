/*
 * Keeps one process-wide pool of MediaSheetInfo sheets keyed by the AdvType codes. Sheets are
 * added one at a time, looked up by type, and freed or removed by type. Several sheets may share a
 * type; getAdverts then returns the earliest added, while freeAdverts and removeAdverts act on all
 * of them.
 */
package com.cydalia.datacenter;

import android.content.Context;

import com.cydalia.util.HardWare;

import java.util.ArrayList;
import java.util.List;

public class AdvertisementManager {
	
	public interface AdvType{
		int Home         = 1;
		int Compare_Look = 2;
		int Compare_Curve= 3;
		int Compare_Rank = 4;
		int Barcode      = 5;
		int ProductResult= 6;
		int Express      = 12;
		int Software	 = 13;
		int Brand	     = 15;
		int Compare_Quality = 19;
		int SuperMarket  = 20;
	}
	
	String TAG = "AdvManager";
	private static AdvertisementManager instance;
	private List<MediaSheetInfo> AdvertisesPool;	
	private Context context;

	private AdvertisementManager(Context con) {
		AdvertisesPool = new ArrayList<MediaSheetInfo>();
		this.context = con;
	}

	/**
	 * The Context from the first call is kept; later calls return the same instance and ignore
	 * their argument.
	 */
	public static synchronized AdvertisementManager getInstance(Context con) {
		if (instance == null) {
			instance = new AdvertisementManager(con);
		}
		return instance;
	}

	public void Release() {
		if (AdvertisesPool != null) {
			int len = getSizeOfAdvertisesPool();
			for (int i = 0; i < len; i++) {
				AdvertisesPool.get(i).Release();
			}
			AdvertisesPool.clear();


		}

	}

	public void addAdvertises(MediaSheetInfo advertises) {
		AdvertisesPool.add(advertises);
		// After adding, HardWare is sent a message that carries the sheet's type.
		HardWare.getInstance(context).sendMessage(
				11469105, advertises.getType());
	}

	public int getSizeOfAdvertisesPool() {
		return (AdvertisesPool == null) ? 0 : AdvertisesPool.size();
	}
	
	/**
	 * Frees only the images of matching sheets; the sheets stay in the pool.
	 */
	public void freeAdverts(int type)
	{
		MediaSheetInfo item = null;
		int size = this.getSizeOfAdvertisesPool();
		for (int i = size-1; i >=0; i--)
		{
			if (type == AdvertisesPool.get(i).getType())
			{
				item = AdvertisesPool.get(i);
				item.freeImgs();
			}
		}
	}
	
	public void removeAdverts(int type)
	{
		MediaSheetInfo item = null;
		int size = this.getSizeOfAdvertisesPool();
		// Walking from the end means remove(i) shifts only entries already visited, so every
		// matching sheet is reached.
		for (int i = size-1; i >=0; i--)
		{
			if (type == AdvertisesPool.get(i).getType())
			{
				item = AdvertisesPool.remove(i);
				item.Release();
			}
		}
	}
	
	public MediaSheetInfo getAdverts(int type)
	{
		int size = this.getSizeOfAdvertisesPool();
		for (int i = 0; i < size; i++)
		{
			if (type == AdvertisesPool.get(i).getType())
			{
				return AdvertisesPool.get(i);
			}
		}
		return null;
	}

	

	public void Print(String TAG) {
		int len = getSizeOfAdvertisesPool();
		for (int i = 0; i < len; i++) {
			AdvertisesPool.get(i).Print(TAG);
		}
	}

}
