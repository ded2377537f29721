/*
 * Reads an "items" array of per-city statistics, each with pass and fail counts and a "falsermb"
 * list of failed entries, into RMBStatistaicItem objects appended to the caller's list.
 */
package com.cydalia.datacenter;

import android.content.Context;

import com.dalvaza.json.JSONArray;
import com.dalvaza.json.JSONObject;
import com.cydalia.util.DataConverter;

import java.util.ArrayList;
import java.util.List;

public class RMBInfoParser {
	
	public static boolean parser(Context app, String strJson, List<RMBStatistaicItem> Statistaics) {
		boolean ret = false;
		if( strJson == null || "".equals( strJson ) ) 	return ret;
		// Statistaics is only appended to here, not cleared, so entries already present stay.
		if( Statistaics == null ) 							return ret;
		
		try {
			JSONObject infos = new JSONObject( strJson );

			
			JSONArray Array = infos.getJSONArray( "items" );
			int Size = Array.length();
			for(int i = 0 ; i < Size ; i++) {
				RMBStatistaicItem	statis= new RMBStatistaicItem();
				JSONObject Item = Array.getJSONObject( i );
				statis.setCityName( 	Item.getString( "city" 			)	);
				statis.setPassednum( 	DataConverter.parseInt( Item.getString( "realcount" 		) ) 	);
				statis.setUnpassednum(	DataConverter.parseInt( Item.getString( "falsecount" 		) ) 	);
				
				List<RMBInfo> hists = new ArrayList<RMBInfo>();
				// The history list is attached before it is filled, and each entry keeps its
				// Result of -1 because no result is read.
				statis.setUnpassedHist( hists );
				
				JSONArray RMBHistArray = Item.getJSONArray( "falsermb" 			);
				int histsize = RMBHistArray.length();
				for(int j = 0 ; j < histsize ; j++) {
					RMBInfo info = new RMBInfo();
					JSONObject RMBHistItem = RMBHistArray.getJSONObject( j );
					info.setID( 		RMBHistItem.getString( "rmbid" 			)	);
					info.setFaceValue( 	RMBHistItem.getString( "amount" 			)	);
					info.setScanTime( 	RMBHistItem.getString( "time" 			) 	);
					hists.add( info );
				}
				
				Statistaics.add( statis );
			}
			// Any exception is swallowed and gives false, leaving the cities added before it in
			// the list.
			ret = true;
			
		} catch (Exception e) {
		}
		return ret;
	} 
	
	
	
}
