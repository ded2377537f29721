/*
 * Callback reporting a follow-state change for a store, passing the application object, the store
 * and whether it is now followed.
 */
package com.cydalia.listener;

import com.dalvaza.WccApplication;
import com.cydalia.datacenter.StoreInfo;

public interface OnVendorFollowListener {
	public void OnVendorFollowChange(WccApplication app,StoreInfo store,boolean isFollow);
}
