/*
 * Fetches one tab of a brand store's item lists (hots, fashions or promos, chosen by the ShowType
 * argument) and merges it into the data the agent already holds. The base agent creates a
 * temporary BrandInfo, DataRequest fetches JSON from the remote server, Parser fills the temporary
 * object, and Build then does one of three things. It adopts the object as Data, replaces that
 * tab's list when page 1 arrives, or appends a later page onto the existing list. A search key is
 * only built for page 1 requests.
 */
package com.dalvaza.brand;

import com.cydalia.datacenter.ListPageAble;
import com.cydalia.util.WccMapCache;

public class BrandInfoAgent extends WccBrandAgent<BrandInfo>
{
	/**
	 * Expected number of items per page; a page returning fewer items is treated as the last one.
	 */
	public static final int PAGE_SIZE =6;

	@Override
	BrandInfo CreateTmpData()
	{
		return new BrandInfo();
	}
	
	@Override
	boolean Parser(final String Json,final BrandInfo info,final WccMapCache Args)
	{
		// ID and name are taken from the request arguments, not from the JSON, so the parsed
		// object always carries the store the request was made for.
		info.setID((String)Args.get("BrandStoreId"));
		info.setName((String)Args.get("BrandStoreName"));
		
		return BrandParser.parser(context,Json,(Integer)Args.get("ShowType"),info);
	}

	@Override
	String MakeSearchKey(final WccMapCache Args) throws Exception
	{
		// Only PageNum "1" (compared as a string) yields a key, shaped
		// BrandInfo@showType@storeId@storeName@1, e.g. "BrandInfo@2@s1@Shop@1"; any other page
		// yields no key.
		if("1".equals(Args.get("PageNum")))
			return new StringBuilder("BrandInfo@").append((Integer)Args.get("ShowType"))
			.append("@").append((String)Args.get("BrandStoreId")).append("@")
			.append((String)Args.get("BrandStoreName"))
			.append("@").append((String)Args.get("PageNum")).toString();
		else
			return null;
	}

	@Override
	String DataRequest(final WccMapCache Args)
	{
		String ResultJson = BrandRemoteServer.getBrandInfo(context,(Integer)Args.get("ShowType"),
				(String)Args.get("BrandStoreId"),(String)Args.get("BrandStoreName")
				,(String)Args.get("PageNum"));
		
		return ResultJson;
	}

	@SuppressWarnings("unchecked")
	@Override
	void Build(final BrandInfo oldinfo, final BrandInfo tmpinfo, final WccMapCache Args) throws Exception
	{
		ListPageAble<PearlBaseInfo> tmpPearls = null;
		// ShowType 2 selects hots, 3 fashions, and any other value promos; the two switches below
		// use the same mapping and must stay in step with this one.
		switch((Integer)Args.get("ShowType"))
		{
		case 2:
			tmpPearls = tmpinfo.getHots();
			break;
		case 3:
			tmpPearls = tmpinfo.getFashions();
			break;
		default:
			tmpPearls = tmpinfo.getPromos();
			break;
		}
		
		//检查是否提前结束
		if(tmpPearls.getCurRemotePage() >= tmpPearls.getRemoteTotalPageNum() || tmpPearls.getSize() < PAGE_SIZE || (Action&DataAction.PageAble)==0)
		{
			// Set when the current remote page has reached the total (e.g. page 3 of 3), when
			// fewer than PAGE_SIZE items came back (e.g. 4 < 6), or when the current Action lacks
			// the PageAble flag.
			tmpPearls.setNoMoreDatas(true);
		}

		//更新数据
		if(oldinfo == null)
		{
			// With no earlier data the parsed object becomes Data as a whole. tmpData is cleared
			// so that ReleaseTmpData does not release lists that Data now owns.
			Data = tmpinfo;
			tmpData = null;
		}
		else 
		{
			//第一页
			if(tmpPearls.getCurRemotePage() == 1)
			{
				// A fresh page 1 replaces only the selected tab's list: its old items are released
				// first, then the new list is installed, and the other tabs keep their lists.
				switch((Integer)Args.get("ShowType"))
				{
				case 2:
					Data.ReleaseHots();
					Data.setHots(tmpPearls);
					break;
				case 3:
					Data.ReleaseFashions();
					Data.setFashions(tmpPearls);
					break;
				default:
					Data.ReleasePromos();
					Data.setPromos(tmpPearls);
					break;
				}
				
				tmpData = null;
			}
			//非第一页
			else
			{
				ListPageAble<PearlBaseInfo> oldPearls = null;
				switch((Integer)Args.get("ShowType"))
				{
				case 2:
					oldPearls = oldinfo.getHots();
					break;
				case 3:
					oldPearls = oldinfo.getFashions();
					break;
				default:
					oldPearls = oldinfo.getPromos();
					break;
				}
				
				// The end-of-data flag is copied even when the page is not appended.
				oldPearls.setNoMoreDatas(tmpPearls.isNoMoreDatas());
				// Appending only when the page number differs keeps a repeated response for the
				// same page from adding its items twice; the page number is updated before the
				// items are added.
				if(tmpPearls.getCurRemotePage() != oldPearls.getCurRemotePage())
				{
					oldPearls.setCurRemotePage(tmpPearls.getCurRemotePage());
					oldPearls.addTail(tmpPearls.getDatas(), 0);
				}
			}
		}
	}

	@Override
	public void ReleaseData()
	{
		// Does nothing when no data has been built yet.
		if(Data!=null)
		{
			Data.ReleaseAll();
		}
	}

	@Override
	void ReleaseTmpData()
	{
		if(tmpData!=null)
		{
			tmpData.ReleaseAll();
		}
	}
	
}
