/*
 * Loads a user's award records page by page and merges them into Data. AwardType 1 selects the
 * exchanges list and any other value selects the awards list. Build works only on the selected
 * list and leaves the other untouched. No search key is made.
 */
package com.cydalia.datacenter;

import com.dalvaza.award.AwardItemInfo;
import com.dalvaza.award.UserAwardInfo;
import com.cydalia.util.WccMapCache;

public class UserAwardInfoAgent extends WccAgent<UserAwardInfo> {
	final int PAGE_SIZE = 10;
	@Override
	UserAwardInfo CreateTmpData() {
		return new UserAwardInfo();
	}

	@Override
	boolean Parser(String Json, UserAwardInfo info, WccMapCache Args) {
		return UserInfoParser.parserUserAward(context, Json, (Integer)Args.get("AwardType"), info);
	}
	
	@Override
	String MakeSearchKey(WccMapCache Args) throws Exception {
		return null;
	}
	
	@Override
	String DataRequest(WccMapCache Args) {
		return RemoteServer.getUserAwardInfo(context, null, (Integer)Args.get("AwardType"), (String)Args.get("PageNum"));
	}
	
	@Override
	void Build(UserAwardInfo oldinfo, UserAwardInfo tmpinfo, WccMapCache Args) throws Exception {
		ListPageAble<AwardItemInfo> tmpAwards;
		switch ((Integer)Args.get("AwardType")) {
		case 1:
			tmpAwards = tmpinfo.getExchanges();
			break;
		default:
			tmpAwards = tmpinfo.getAwards();
			break;
		}
		// Fewer than PAGE_SIZE items, or no PageAble flag in Action, marks the selected list as
		// complete.
		if (tmpAwards.getSize() < PAGE_SIZE || (Action & DataAction.PageAble) == 0) {
			tmpAwards.setNoMoreDatas(true);
		}
		// With no earlier data, the whole parsed object is adopted; tmpData is cleared so
		// ReleaseTmpData won't release what Data now holds.
		if (oldinfo == null) {
			Data = tmpinfo;
			tmpData = null;
		}else{
			// A first page replaces only the selected list inside Data, releasing the old list
			// first.
			if(tmpAwards.getCurRemotePage()==1) {
				switch ((Integer)Args.get("AwardType")) {
				case 1:
					Data.ReleaseExchanges();
					Data.setExchanges(tmpAwards);
					break;
				default:
					Data.ReleaseAwards();
					Data.setAwards(tmpAwards);
					break;
				}
				tmpData = null;
			}else{
				ListPageAble<AwardItemInfo> oldAwards;
				switch ((Integer)Args.get("AwardType")) {
				case 1:
					oldAwards = oldinfo.getExchanges();
					break;
				default:
					oldAwards = oldinfo.getAwards();
					break;
				}
				oldAwards.setNoMoreDatas(tmpAwards.isNoMoreDatas());
				// Appending only on a new page number stops a repeated page from being added
				// twice.
				if(tmpAwards.getCurRemotePage()!=oldAwards.getCurRemotePage()){
					oldAwards.setCurRemotePage(tmpAwards.getCurRemotePage());
					oldAwards.addTail(tmpAwards.getDatas(), 0);
				}
			}
		}
	}
	
	@Override
	public void ReleaseData() {
		// Releases the contents but keeps the Data reference.
		if (Data != null) {
			Data.Release();
		}
	}

	@Override
	void ReleaseTmpData() {
		if (tmpData != null) {
			tmpData.Release();
		}
	}

}
