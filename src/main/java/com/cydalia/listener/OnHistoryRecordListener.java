/*
 * Callback telling a listener that a search, express or barcode-scan history entry changed,
 * handing over that entry.
 */
package com.cydalia.listener;

import com.cydalia.datacenter.CommodityInfo;
import com.cydalia.datacenter.ExpressInfo;
import com.cydalia.datacenter.HotKeyItemInfo;

public interface OnHistoryRecordListener {
	public void OnSearchUpdate(HotKeyItemInfo historyItem);
	public void OnExpressUpdate(ExpressInfo historyItem);
	public void OnBarScanUpdate(CommodityInfo historyItem);
}
