/*
 * Loads the exchange center listing through RemoteServer.getExchangeCenter and merges each
 * response into Data by page. A first load adopts the new object, page 1 replaces the supply list,
 * and later pages are appended. MakeSearchKey returns null.
 */
package com.cydalia.datacenter;

import com.dalvaza.award.ExchangeCenterInfo;
import com.dalvaza.award.ExchangeParser;
import com.dalvaza.award.SupplyInfo;
import com.cydalia.util.WccMapCache;

public class ExchangeAgent extends WccAgent<ExchangeCenterInfo> {

	final int PAGE_SIZE = 10;
	
	@Override
	ExchangeCenterInfo CreateTmpData() {
		return new ExchangeCenterInfo();
	}
	
	@Override
	boolean Parser(String Json, ExchangeCenterInfo info, WccMapCache Args) {
		return ExchangeParser.parser(context, Json,info);
	}
	
	@Override
	String MakeSearchKey(WccMapCache Args) throws Exception {
		return null;
	}

	@Override
	String DataRequest(WccMapCache Args) {
		return RemoteServer.getExchangeCenter(context);	
	}
	
	@Override
	void Build(ExchangeCenterInfo oldinfo,ExchangeCenterInfo tmpinfo,WccMapCache Args) throws Exception {
		ListPageAble<SupplyInfo> tmpSupplies = tmpinfo.getSupplies();
		
		if(tmpSupplies == null)
			return;
		
		// A page shorter than PAGE_SIZE ends paging: 7 supplies, fewer than 10, sets no-more; any
		// action without the PageAble bit does the same.
		if(tmpSupplies.getSize() < PAGE_SIZE || (Action & DataAction.PageAble) == 0)
			tmpSupplies.setNoMoreDatas(true);
		
		// 第一次创建数据
		if(oldinfo == null){
			Data = tmpinfo;
			// Clearing tmpData means a later ReleaseTmpData call releases nothing.
			tmpData = null;
			return;
		}
		
		// 刷新数据
		if(tmpSupplies.getCurRemotePage() == 1){
			Data.ReleaseSupplies();
			
			Data.setSupplies(tmpSupplies);
			tmpData = null;
			return;
		}
		
		// 加载更多数据
		ListPageAble<SupplyInfo> oldSupplies = oldinfo.getSupplies();
		oldSupplies.setNoMoreDatas(tmpSupplies.isNoMoreDatas());
		// A repeated response for the page already held is not appended again, though its no-more
		// flag has still been copied.
		if(tmpSupplies.getCurRemotePage() != oldSupplies.getCurRemotePage()){
			oldSupplies.setCurRemotePage(tmpSupplies.getCurRemotePage());
			oldSupplies.addTail(tmpSupplies.getDatas(), 0);
		}
	}

	@Override
	public void ReleaseData() {
		if(Data != null)
			Data.Release();
	}
	
	@Override
	void ReleaseTmpData() {
		if(tmpData != null)
			tmpData.Release();
	}

}
