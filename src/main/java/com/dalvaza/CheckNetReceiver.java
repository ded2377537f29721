/*
 * Forwards every broadcast it receives, whatever the intent, as a CheckNetwork message to the
 * application's handler.
 */
package com.dalvaza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cydalia.util.HardWare;
import com.cydalia.util.MessageConstant;

public class CheckNetReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context arg0, Intent arg1) {
		// notify the application that the network state changed
		HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.CheckNetwork);		
	}

}
