// Stand-in for the vendor telephony adapter's ITelephoneManager: the phone queries the cell lookup makes.
package com.base.adapter;

import android.telephony.CellLocation;

public interface ITelephoneManager {

	String getNetworkOperator();

	int getPhoneType();

	CellLocation getCellLocation();
}
