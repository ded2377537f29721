/*
 * Loads one page of comments for an Id and FromType, parses the JSON into a CommentsInfo and
 * merges it into the cached Data. DataRequest chooses the remote call from FromType and Page.
 * Parser fills a temporary CommentsInfo. Build then either replaces Data or appends the new page
 * to the existing list.
 */
package com.cydalia.datacenter;

import com.dalvaza.brand.BrandRemoteServer;
import com.cydalia.util.WccMapCache;

public class CommentsAgent extends WccAgent <CommentsInfo>{

	private int pageSize = 30;
	
	@Override
	CommentsInfo CreateTmpData() {
		return new CommentsInfo();
	}

	@Override
	boolean Parser(String Json, CommentsInfo info, WccMapCache Args) {
		return CommentInfoParser.parser(context, Json, info);
	}

	@Override
	String MakeSearchKey(WccMapCache Args) throws Exception {
		// A missing argument concatenates as "null"; for example, Id "42", FromType "6" and Page
		// "2" give "Comments@42@6@2".
		return "Comments@"+(String)Args.get("Id")+"@"+(String)Args.get("FromType")+"@"+(String)Args.get("Page");
	}

	@Override
	String DataRequest(WccMapCache Args) {
		if(Args != null) {
			
			String page=(String)Args.get("Page");
			String fromtype=(String)Args.get("FromType");
			
			// With no Page, FromType is passed to the antifake request in place of a page number.
			if(page!=null){
				if("1".equals(fromtype) ){
					return RemoteServer.getSubjectComments(context, (String)Args.get("Id"), (String)Args.get("Page"));
				}
				else if("6".equals(fromtype) ){
					return BrandRemoteServer.getBrandComments(context, (String)Args.get("Id"), (String)Args.get("Page"));
				}
				else if("7".equals(fromtype) ){
					return BrandRemoteServer.getMallComments(context, (String)Args.get("Id"), (String)Args.get("Page"));
				}
				else 
					return RemoteServer.getComments(context, (String)Args.get("Id"), (String)Args.get("Page"));
			}else{
				return RemoteServer.getAntifakeComments(context, (String)Args.get("Id"),fromtype);
			}
		}
		return null;
	}

	@Override
	void Build(CommentsInfo oldinfo, CommentsInfo tmpinfo, WccMapCache Args)
			throws Exception{
		// The item count of the first page is kept as the page size for later pages.
		if("1".equals((String)Args.get("Page"))){
			pageSize = tmpinfo.getSize();
			tmpinfo.setPageSize(pageSize);
		}
		// Paging ends once the current remote page reaches the remote total page count.
		if(tmpinfo.getCurRemotePage() == tmpinfo.getRemoteTotalPageNum())
			tmpinfo.setNoMoreDatas(true);
		else
			tmpinfo.setNoMoreDatas(false);
		
		// The first page, or a request with no page, releases the previous Data and replaces it
		// instead of appending.
		if("1".equals((String)Args.get("Page")) || Args.get("Page") == null){
			ReleaseData();
			Data = tmpinfo;
			tmpData = null;
			return;
		}
		
		
		if(oldinfo == null){
			Data = tmpinfo;
			tmpData = null;
		}
		else{
			oldinfo.setNoMoreDatas(tmpinfo.isNoMoreDatas());
			// The page is appended only if it differs from the remote page already merged, so
			// fetching the same page again adds no duplicates; the limit passed to addTail is 0.
			if(tmpinfo.getCurRemotePage() != oldinfo.getCurRemotePage()){
				oldinfo.setTimeStamp(tmpinfo.getTimeStamp());
				oldinfo.setCurRemotePage(tmpinfo.getCurRemotePage());
				oldinfo.addTail(tmpinfo.getDatas(), 0);
			}
		}
		
	}

	@Override
	public void ReleaseData() {
		if(Data != null) {
			Data.Release();
		}
	}

	@Override
	void ReleaseTmpData() {
		if(tmpData != null) {
			tmpData.Release();
		}		
	}

}
