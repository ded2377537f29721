/*
 * Supplies the WccAgent hooks for an anti-fake code lookup. The code is read from Args under
 * "ExAntifakeCode" and fetched through RemoteServer.getExtAntifakeCode. ExAntifakeInfoParser
 * parses the response into a fresh ExAntifakeInfo, and the result is keyed as "ExAntifake@" plus
 * the code. Build makes the new result the current Data without merging, and both release methods
 * release their object and then null it.
 */
package com.cydalia.datacenter;

import com.cydalia.util.WccMapCache;

public class ExAntifakeAgent extends WccAgent<ExAntifakeInfo> {

	@Override
	ExAntifakeInfo CreateTmpData() {
		return new ExAntifakeInfo();
	}
	
	@Override
	boolean Parser(String Json, ExAntifakeInfo info, WccMapCache Args) {
		return ExAntifakeInfoParser.parser(context, Json,info);
	}
	
	@Override
	String MakeSearchKey(WccMapCache Args) throws Exception {
		return "ExAntifake@" + (String)Args.get("ExAntifakeCode");
	}

	@Override
	String DataRequest(WccMapCache Args) {
		return RemoteServer.getExtAntifakeCode(context, (String)Args.get("ExAntifakeCode"),true);
	}

	@Override
	void Build(ExAntifakeInfo oldinfo,ExAntifakeInfo tmpinfo,WccMapCache Args) throws Exception {
		Data = tmpinfo;
	}
	
	@Override
	public void ReleaseData() {
		if(Data != null){
			Data.Release();
			Data = null;
		}
	}
	
	@Override
	void ReleaseTmpData() {
		if(tmpData != null){
			tmpData.Release();
			tmpData = null;
		}
	}
	
}
