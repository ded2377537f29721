// Stand-in for the vendor telephony adapter's factory: hands out a plain adapter over the platform TelephonyManager (one SIM).
package com.base.adapter;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;

public class TelephoneManagerFactor {

	private static TelephoneManagerFactor instance;

	private final Context context;

	private TelephoneManagerFactor(Context context) {
		this.context = context;
	}

	public static synchronized TelephoneManagerFactor getInstance(Context context) {
		if (instance == null) {
			instance = new TelephoneManagerFactor(context.getApplicationContext());
		}
		return instance;
	}

	@SuppressWarnings("deprecation")
	public ITelephoneManager create() {
		final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return new ITelephoneManager() {
			public String getNetworkOperator() {
				return tm.getNetworkOperator();
			}

			public int getPhoneType() {
				return tm.getPhoneType();
			}

			public CellLocation getCellLocation() {
				return tm.getCellLocation();
			}
		};
	}
}
