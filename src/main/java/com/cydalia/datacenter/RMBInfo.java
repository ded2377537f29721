/*
 * Describes one scanned item with id, face value, scan time and a result that starts at -1. As a
 * Parcelable it flattens those four values into a string array, which the CREATOR reads back
 * through the same setters.
 */
package com.cydalia.datacenter;

import android.os.Parcel;
import android.os.Parcelable;

import com.cydalia.util.DataConverter;
import com.cydalia.util.VeDate;

import java.util.Date;

public class RMBInfo extends ImageAble implements Parcelable{

	
	String ID;
	String FaceValue;	//面值
	int Result;
	Date ScanTime;
	
	public String getID() {
		return ID;
	}
	public void setID(String id) {
		ID = id;
	}
	
	public String getFaceValue() {
		return FaceValue;
	}
	public void setFaceValue(String faceValue) {
		FaceValue = faceValue;
	}
	
	public int getResult() {
		return Result;
	}
	public void setResult(int result) {
		Result = result;
	}

	
	public String getScanDay() {
		return VeDate.getDay( ScanTime );
	}
	public String getScanDate() {
		return VeDate.getYYMMDDHHMMSS( ScanTime );
	}
	public void setScanTime(String time) {
		
		// A full date-time string is tried first; when that yields null, the date-only form is
		// tried.
		ScanTime = VeDate.StrToDateTime( time );
		
		if ( ScanTime == null ) {
			ScanTime = VeDate.strToDate( time );
		} 
	}
	
	
	public RMBInfo(){
		Result = -1;
	}
	
	
	//implement Parcelable
	@Override
	public int describeContents() {		
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here must match the indexes read in createFromParcel: id, face value, scan
		// date, result.
		String[] Strdata = 	{
				ID,
				FaceValue,
				getScanDate(),
				getResult() + ""
		};
		dest.writeStringArray( Strdata );
	}
	public static final Parcelable.Creator<RMBInfo> CREATOR = new Parcelable.Creator<RMBInfo>() {
		@Override
		public RMBInfo createFromParcel(Parcel source) {
			RMBInfo info = new RMBInfo();
			String[] Strdata = new String[4];
			
			source.readStringArray(Strdata);		
			
			// A failure while restoring is printed, and the partly filled object is still
			// returned.
			try {
				info.setID( Strdata[0] );
				info.setFaceValue( Strdata[1] );
				info.setScanTime( Strdata[2] );
				info.setResult( DataConverter.parseInt( Strdata[3] ) );
			} catch ( Exception e ) {
				e.printStackTrace();
			}

			return info;
		}	
		@Override
		public RMBInfo[] newArray(int size) {
			return new RMBInfo[size];
		}

	};
}
