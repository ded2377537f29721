/*
 * Converts ranking JSON into the CommodityInfo entries of a RanksInfo and back. parser also hands
 * any "advs" array to AdvertisementManager and reads "nums" entries from the "commodity" array,
 * and makeJson writes the same keys from the current items.
 */
package com.cydalia.datacenter;

import android.content.Context;

import com.dalvaza.json.JSONArray;
import com.dalvaza.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class RanksInfoParser {
	
	static final String KeyRanksArray = "commodity";
	static final String KeyRankPkid = "pkid";
	static final String KeyRankName = "name";
	static final String KeyRanknImageUrl = "img";
	static final String KeyRankLowerPrice = "lprice";
	static final String KeyRankHigherPrice = "hprice";
	static final String KeyRankScanCount = "num";
	static final String KeyRanksNum = "nums";
	
	
	
	public static boolean parser(Context app, String strJson, RanksInfo ranksInfo) {
		boolean ret = false;
		if( strJson == null || "".equals( strJson ) ) 	return ret;
		if( ranksInfo == null ) 							return ret;
		
		try {
			JSONObject infos = new JSONObject( strJson );

			// The adverts are optional: they are parsed as a type-4 sheet, and any failure is
			// caught here so the ranking still parses.
			try {
				JSONArray advArray = infos.getJSONArray("advs");
				MediaSheetInfo Advs = new MediaSheetInfo();
				Advs.setType(4);
				if(AdvertisementInfoParser.parserArray(app, advArray, Advs)) {
					//更新广告
					AdvertisementManager.getInstance(app).addAdvertises(Advs);
				}
			} catch (Exception e) {
				//json中缺失公告
			}

			List<CommodityInfo> ranks = new ArrayList<CommodityInfo>();
			ranksInfo.setRanks( ranks );
			
			// The loop count comes from "nums", not the array length, so a count larger than the
			// array ends the parse with false after the earlier entries were added.
			int Size = infos.getInt( KeyRanksNum );
			JSONArray RanksArray = infos.getJSONArray( KeyRanksArray );
			for(int i = 0 ; i < Size ; i++) {
				CommodityInfo rank = new CommodityInfo();
				JSONObject RankItem = RanksArray.getJSONObject( i );
				rank.setName(RankItem.getString(					KeyRankName ) );
				// A missing pkid leaves the rank without one instead of failing the parse.
				try {
					rank.setPkid(RankItem.getString(KeyRankPkid));
				} catch (Exception e) {
				}
								
                // image may be an object of urls or a single url string
                try{
					List<String> Urls = new ArrayList<String>();	
				     ImageUrlParser.parser(RankItem.getJSONObject("img"),Urls);
					 rank.setImageUrl(Urls,true);
				}
				catch (Exception e){
					 // The fallback reads "img" as a plain string; if that also fails, the
					 // exception ends the whole parse.
					 rank.setImageUrl(RankItem.getString(KeyRanknImageUrl ),true);
				}
				
				// Prices arrive in integer form and are stored converted; a lower price of one
				// character or fewer is skipped by setIntLowerPrice.
				rank.setIntLowerPrice(RankItem.getString(			KeyRankLowerPrice ) );
				rank.setIntHigherPrice(RankItem.getString(			KeyRankHigherPrice ) );
				
				rank.setScanCount(	RankItem.getString(		KeyRankScanCount ) );
				ranks.add(rank);
				
			}
			ret = true;
		} catch (Exception e) {
		}
			
		return ret;
	} 
	
	public static String makeJson( RanksInfo ranksInfo ) {
		// Stays null when ranksInfo is null or when building the JSON throws.
		String json = null;
		if( ranksInfo != null ) {
			try {
				JSONObject infos = new JSONObject();
				int Size = ranksInfo.getSize();
				// "nums" is written from the current item count, matching how parser decides how
				// many items to read.
				infos.put( KeyRanksNum, Size );
				
				JSONArray RanksArray = new JSONArray();
				for(int i = 0 ; i < Size ; i++) {
					JSONObject RankItem = new JSONObject();
					CommodityInfo rank = ranksInfo.getItem( i );
					RankItem.put( KeyRankName, 					rank.getName() );
					RankItem.put( KeyRankPkid, 					rank.getPkid() );
					RankItem.put( KeyRanknImageUrl, 				rank.getImageUrl() );
					RankItem.put( KeyRankLowerPrice, 				rank.getLowerPrice() );	
					RankItem.put( KeyRankHigherPrice, 				rank.getHigherPrice() );
					RankItem.put( KeyRankLowerPrice, 				rank.getIntLowerPrice() );	
					RankItem.put( KeyRankHigherPrice, 				rank.getIntHigherPrice() );
					
					RankItem.put( KeyRankScanCount, 				rank.getScanCount() );
					RanksArray.put( RankItem );
				}
				infos.put( KeyRanksArray, RanksArray );
				json = infos.toString();
			} catch (Exception e) {
			}
		}
		return json;
	}
	
	
}
