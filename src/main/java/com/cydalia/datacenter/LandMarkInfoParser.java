/*
 * Parses a city's landmark JSON into districts and their landmarks, then writes them to the
 * application's other database. The city's stored landmarks are cleared first. Each element of the
 * "districts" array becomes a named item, and its "business" array yields landmark id and name
 * items. Both lists are handed to a LandMarkInfo and stored once per district. True is returned
 * only when the whole payload parses.
 */
package com.cydalia.datacenter;

import com.dalvaza.WccApplication;
import com.dalvaza.json.JSONArray;
import com.dalvaza.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class LandMarkInfoParser {

	
	
	static public boolean parser(
			WccApplication app,
			String strJson,
			String city_id
	){
		boolean ret = false;
		
		final String KeyDistrictsArray = "districts";
		final String KeyDistrictName = "dsname";
		
		final String KeyLandMarksArray = "business";
		final String KeyLandMarkId = "buid";
		final String KeyLandMarkName = "buname";
		
		/**clear old data first*/
		app.getOtherDatabase().clearAllLandMarks(city_id);
		
		// The clear above runs before this input check, so a null or empty payload still leaves
		// the city with no landmarks and returns false.
		if (strJson == null || "".equals(strJson))
			return ret;
		
		try{
			JSONObject infos = new JSONObject(strJson);
			
			// catch landmark info
			LandMarkInfo landmarkinfo = new LandMarkInfo();
			List<LandMarkItemInfo> districts = new ArrayList<LandMarkItemInfo>();			
			List<LandMarkItemInfo> landmarks = new ArrayList<LandMarkItemInfo>();
			
			// catch districts
			JSONArray DistrictsArray = infos.getJSONArray(KeyDistrictsArray);
			LandMarkItemInfo district;
			int Size = DistrictsArray.length();
			for (int i = 0; i < Size; i++){
				
				// catch district item 
				district = new LandMarkItemInfo();
				
				JSONObject DistrictItem = DistrictsArray.getJSONObject(i);
								
				district.setName(DistrictItem.getString(KeyDistrictName));

				// the district name doubles as its id
				district.setId(district.getName());
				
				districts.add(district);
	
				// catch landmark
				JSONArray LandMarksArray = DistrictItem.getJSONArray(KeyLandMarksArray);
				LandMarkItemInfo landmark;
				
				// catch landmark item
				int landmarkSize = LandMarksArray.length();
				for (int j = 0; j < landmarkSize; j++) {
					landmark = new LandMarkItemInfo();
					
					JSONObject LandMarkItem = LandMarksArray.getJSONObject(j);
					
					landmark.setId(LandMarkItem.getString(KeyLandMarkId));
					
					landmark.setName(LandMarkItem.getString(KeyLandMarkName));

					landmarks.add(landmark);
				}
				
				landmarkinfo.setDistrictsInfo(districts);
				landmarkinfo.setLandMarksInfo(landmarks);

				// Storing happens inside the district loop. If a later district lacks a key, the
				// exception stops the loop, the districts already written stay in the database,
				// and the method returns false.
				app.getOtherDatabase().addLandMarkInfo(landmarkinfo, city_id);
				landmarkinfo.Clear();
			}
		
		
			ret = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	
	
}
