/*
 * Loads pages of anti-counterfeit items. DataRequest picks the server call, Parser fills a
 * temporary sheet through AntifakesParser, and Build merges that sheet into Data: page 1 replaces
 * Data, and later pages are appended to it.
 */
package com.cydalia.datacenter;

import com.cydalia.util.WccMapCache;

public class AntifakeSheetAgent extends WccAgent<AntifakeSheet> {
	private int pageSize = 30;
	/*
	 * args
	 * MainCate
	 * PageNum
	 * */
	@Override
	AntifakeSheet CreateTmpData() {
		return new AntifakeSheet();
	}

	@Override
	boolean Parser(String Json, AntifakeSheet info, WccMapCache Args) {
		return AntifakesParser.parser(Json, info);
	}
	@Override
	String MakeSearchKey(WccMapCache Args) throws Exception
	{
		return null;
	} 
	@Override
	String DataRequest(WccMapCache Args) {
		String Para = null;
		if (Args != null)
		{
			String MainCate = (String)Args.get("MainCate");
			// When MainCate is present, the commodity list is requested with type "3" and MainCate
			// as the second keyword; otherwise the antifake ranking is requested for PageNum.
			if(MainCate != null)
				Para =  RemoteServer.getCommoditylist(context, null, "3", MainCate, null,(String)Args.get("PageNum"),false);
			else
				Para = RemoteServer.getAntifakeRank(context,(String)Args.get("PageNum"));
		}
		
		return Para;
	}

	@Override
	void Build(AntifakeSheet oldinfo, AntifakeSheet tmpinfo, WccMapCache Args) throws Exception{
		// The item count of the first page becomes the page size for this sheet and later ones.
		if ("1".equals((String)Args.get("PageNum"))) {
			pageSize = tmpinfo.getSize();
			tmpinfo.setPageSize(pageSize);
		}
		
		if (tmpinfo.getCurRemotePage() == tmpinfo.getRemoteTotalPageNum()) {
			tmpinfo.setNoMoreDatas(true);
		} else {
			tmpinfo.setNoMoreDatas(false);
		}
		
		if (tmpinfo.getCurRemotePage() == 1) {
			ReleaseData();
			Data = tmpinfo;
			tmpData = null;
		} else {
			if (oldinfo == null) {
				Data = tmpinfo;
				tmpData = null;
			}else {
				oldinfo.setNoMoreDatas(tmpinfo.isNoMoreDatas());
				// Appends only when the page number has moved. Receiving the same page twice, say
				// page 2 after page 2, adds nothing but still copies the no-more flag.
				if (tmpinfo.getCurRemotePage() != oldinfo.getCurRemotePage()) {
					oldinfo.setCurRemotePage(tmpinfo.getCurRemotePage());
					oldinfo.addTail(tmpinfo.getDatas(),0);
				}
			}
		}
		
		
	}

	@Override
	public void ReleaseData() {
		if (Data != null) {
			Data.Release();
			Data = null;
		}
	}

	@Override
	void ReleaseTmpData()  {
		if (tmpData != null) {
			tmpData.Release();
			tmpData = null;
		}
	}
	
	

}
