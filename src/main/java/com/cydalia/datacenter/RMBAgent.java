/*
 * Supplies the WccAgent steps for the RMB ranking: the request fetches the rank JSON from
 * RemoteServer, RMBInfoParser fills a fresh list, and Build swaps that list in as the current
 * data.
 */
package com.cydalia.datacenter;

import com.cydalia.util.WccMapCache;

import java.util.ArrayList;
import java.util.List;

public class RMBAgent extends WccAgent<List<RMBStatistaicItem>> {

	@Override
	List<RMBStatistaicItem> CreateTmpData() {
		return new ArrayList<RMBStatistaicItem>();
	}

	@Override
	boolean Parser(String Json, List<RMBStatistaicItem>  info, WccMapCache Args) {
		return RMBInfoParser.parser( context, Json, info);
	}

	@Override
	String MakeSearchKey(WccMapCache Args) throws Exception {		
		return null;
	}

	@Override
	String DataRequest(WccMapCache Args) {
		return RemoteServer.getRMBRank( context );
	}

	@Override
	void Build(List<RMBStatistaicItem>  oldinfo, List<RMBStatistaicItem>  tmpinfo, WccMapCache Args)
			throws Exception {
		// The previous list is cleared first; tmpData is then nulled so a later ReleaseTmpData
		// cannot clear the list now held in Data.
		ReleaseData();
		Data = tmpinfo;
		tmpData = null;
	}

	@Override
	void ReleaseData() {
		if ( Data != null ) {
			Data.clear();
			Data = null;
		}
	}

	@Override
	void ReleaseTmpData() {
		if ( tmpData != null ) {
			tmpData.clear();
			tmpData = null;
		}
	}

}
