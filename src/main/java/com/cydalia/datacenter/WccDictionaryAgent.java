/*
 * Dictionary-specific steps for WccAgent: both the cache key and the remote request use the "Pkid"
 * argument, replies are parsed into a fresh WccDictionaryItem, and Build adopts that parsed item
 * as Data.
 */
package com.cydalia.datacenter;

import com.cydalia.util.WccMapCache;

public class WccDictionaryAgent extends WccAgent<WccDictionaryItem> {

	@Override
	WccDictionaryItem CreateTmpData() {
		return new WccDictionaryItem();
	}

	@Override
	boolean Parser(String Json, WccDictionaryItem Info, WccMapCache Args) {
		return WccDictinonaryParser.parser(this.context, Json, Info);
	}

	@Override
	String MakeSearchKey(WccMapCache Args) throws Exception {
		// For example, Pkid "42" gives the key "WccDictionary@42".
		return "WccDictionary@" + (String) Args.get("Pkid");
	}

	@Override
	String DataRequest(WccMapCache Args) {
		return RemoteServer.getWccDictionaryInfo(context, (String) Args.get("Pkid"));
	}

	@Override
	void Build(WccDictionaryItem old, WccDictionaryItem tmp, WccMapCache Args) throws Exception {
		// The old item is not merged; the newly parsed one simply becomes the current data.
		this.Data = tmp;
	}

	@Override
	public void ReleaseData() {
		// The null checks let release run more than once without failing.
		if (Data != null) {
			Data.Release();
			Data = null;
		}
	}

	@Override
	void ReleaseTmpData() {
		if (tmpData != null) {
			tmpData.Release();
			tmpData = null;
		}
	}

}
