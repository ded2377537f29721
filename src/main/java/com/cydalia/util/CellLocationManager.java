/*
 * Reads the phone's serving cell through an ITelephoneManager and packs it as a one-entry JSON
 * array of cell-tower fields. The constructor parses country and network codes from the operator
 * string. cellTowers then reads the cell location according to the phone type. The inner listener
 * turns ASU readings into the dBm value reported. Lac, Cid, RatioType, mcc and mnc are static, so
 * every instance shares and overwrites them.
 */
package com.cydalia.util;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.base.adapter.ITelephoneManager;
import com.base.adapter.TelephoneManagerFactor;
import com.dalvaza.json.JSONArray;
import com.dalvaza.json.JSONObject;

@SuppressWarnings("deprecation")
public class CellLocationManager {

	public static String TAG = "CellLocationManager";
	private static int Lac = -1;
	private static int Cid = -1;
    public static String RatioType = "gsm";

	
    private ITelephoneManager tm;
    static int mcc = 460;  
    static int mnc = 0;
	/**
	 * dBm reported in every entry; it stays -87, which matches an ASU of 13, until
	 * CellInfoListener sets it.
	 */
	int signal_strength = -87;  

    
    public CellLocationManager(Context app)
    {
		TelephoneManagerFactor factory = TelephoneManagerFactor.getInstance(app);
		tm = factory.create();
        try {  
        	// The operator string is split after three characters: "46001" gives mcc 460 and mnc
        	// 1, since parsing drops the leading zeros. Any failure, such as a string shorter than
        	// three characters, is swallowed and leaves the previous values.
        	mcc = Integer.valueOf(tm.getNetworkOperator().substring(0, 3));  
            mnc = Integer.valueOf(tm.getNetworkOperator().substring(3, tm.getNetworkOperator().length()));
         } catch (Exception e) {  
         }  
    	
    }	
    
    /**
     * Returns a one-object array describing the serving cell, or null when the location is
     * unavailable, building the JSON fails, or the phone type is neither GSM nor CDMA.
     */
    public JSONArray cellTowers() {
    	
    	JSONArray data = null;
    	int nPhoneType = TelephonyManager.PHONE_TYPE_GSM;
    	
       	try {  
       		// If this query throws, the GSM default stands.
       		nPhoneType = tm.getPhoneType();
       	} catch (Exception e) {  
       	}  
    	    	    	
    	if (nPhoneType == TelephonyManager.PHONE_TYPE_GSM) {
    		
    		GsmCellLocation gcl = (GsmCellLocation) tm.getCellLocation();
    		if (gcl == null) return data;

    		Cid = gcl.getCid(); 
        	Lac = gcl.getLac();  
        	
    	        	    		        		
        	try {  
        		RatioType = "gsm";
        		
        		data = new JSONArray();
        		
	        	//cell_id 	cell-id，Unique 4-digit hex code of cell 
	        	//location_area_code  the Location Area Code holds a number that uniquely identifies a Location Area within a PLMN
	        	//signal_strength	dbm，信号强度 -51，负数，，
	        	
	        	JSONObject current_data = new JSONObject();
	        	
				current_data.put("cell_id", Cid);
				current_data.put("location_area_code", Lac); 
	        	current_data.put("signal_strength", signal_strength);
	        	
	        	data.put(current_data);	
        		
        	} catch (Exception e) {  
        		data = null;
        	}  
    		
    	}else if (nPhoneType == TelephonyManager.PHONE_TYPE_CDMA) {   		
    		try {  
    			CdmaCellLocation gcl = (CdmaCellLocation) tm.getCellLocation();
	    		if (gcl == null) return data;
	    		
	    		int Sid = gcl.getSystemId(); // Returns the CDMA system id of the registered network	    		
	    		int Bid = gcl.getBaseStationId();
	    		int Nid = gcl.getNetworkId();  // Returns the CDMA network id of the registered network	    		
				
		    	// RatioType is set before the id checks, so it reads cdma even when null is
		    	// returned.
		    	RatioType = "cdma";
				
			    // Both the network id and the system id must be nonzero; otherwise data stays
			    // null.
			    if (Nid != 0) {
			    	
			    	if (Sid != 0) {
			        	
			        	data = new JSONArray();
			        	
			        	JSONObject current_data = new JSONObject();
			        	current_data.put("cell_id", Bid);
			        	current_data.put("location_area_code", Nid); // Network
			        	current_data.put("mobile_country_code", mcc);
			        	current_data.put("mobile_network_code", Sid); // System
			        	current_data.put("age", 0);	        	
			        	current_data.put("signal_strength", signal_strength);
			        	
			        	data.put(current_data);
			    	}
			    }		    		    		
    		} catch (Exception e) {
    			data = null;
    		} 
    	}

		return data;

    }
    
	class CellInfoListener extends PhoneStateListener {  
        @Override  
        public void onSignalStrengthChanged(int asu) {  
            // Converts ASU to dBm: asu 0 gives -113 and asu 31 gives -51.
            signal_strength = -113 + 2 * asu;  
        }  
	}; 

}
