/*
 * Fetches a page of topics for a class from the remote server, parses it into a TopicSheetInfo and
 * merges it into the agent's Data. Page one replaces Data and later pages are appended to it. Only
 * page one gets a search key, and Build chooses between replacing and appending from the parsed
 * page number.
 */
package com.cydalia.datacenter;

import com.cydalia.util.WccMapCache;

public class TopicSheetAgent extends WccAgent<TopicSheetInfo> {

	@Override
	TopicSheetInfo CreateTmpData() {
		return new TopicSheetInfo();
	}

	@Override
	boolean Parser(String Json, TopicSheetInfo info, WccMapCache Args) {
		return TopicInfoParser.parser(context, Json, info);
	}
	
	@Override
	String MakeSearchKey(WccMapCache Args) throws Exception {
		return "1".equals(Args.get("PageNum"))
				? "TopicSheet@"+(String)Args.get("PageNum")+"@"+(String)Args.get("ClassId")
				: null;
	}
	
	@Override
	String DataRequest(WccMapCache Args) {
		return RemoteServer.getTopics(context, (String)Args.get("PageNum"), (String)Args.get("ClassId"));
	}

	@Override
	void Build(TopicSheetInfo oldinfo, TopicSheetInfo tmpinfo, WccMapCache Args) throws Exception {
		// Only the first page records its own item count as the page size.
		if(((String)Args.get("PageNum")).equals("1")){
			tmpinfo.setPageSize(tmpinfo.getSize());
		}
		// A page shorter than 10 items, or an action without the PageAble flag, means there is
		// nothing more to load.
		int perpage = 10;
		if (tmpinfo.getSize() < perpage || (Action & DataAction.PageAble) == 0) {
			tmpinfo.setNoMoreDatas(true);
		}
		if(tmpinfo.getCurRemotePage()==1) {
			ReleaseData();
			Data = tmpinfo;
			// Clearing tmpData after adopting it keeps ReleaseTmpData from releasing the object
			// now held as Data.
			tmpData = null;
		}else{
			if (oldinfo == null) {
				Data = tmpinfo;
				tmpData = null;
			}else{
				oldinfo.setNoMoreDatas(tmpinfo.isNoMoreDatas());
				// Appending only when the page number changed keeps a repeated delivery of the
				// same page from duplicating items.
				if(tmpinfo.getCurRemotePage()!=oldinfo.getCurRemotePage()){
					oldinfo.setCurRemotePage(tmpinfo.getCurRemotePage());
					oldinfo.addTail(tmpinfo.getDatas(), 0);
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
	void ReleaseTmpData() {
		if (tmpData != null) {
			tmpData.Release();
			tmpData = null;
		}
	}

}
