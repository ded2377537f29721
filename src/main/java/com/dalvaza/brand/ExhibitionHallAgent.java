/*
 * Loads exhibition hall data through the WccBrandAgent hooks. It requests JSON from
 * BrandRemoteServer using the values in Args, parses it into a fresh ExhibitionHall, and Build
 * merges that temporary result into Data. Page 1 replaces the showcases currently held, while
 * later pages are appended to them.
 */
package com.dalvaza.brand;

import com.cydalia.datacenter.ListPageAble;
import com.cydalia.util.WccMapCache;

public class ExhibitionHallAgent extends WccBrandAgent<ExhibitionHall> {

	public static final int PAGE_SIZE = 3;
	
	
	@Override
	ExhibitionHall CreateTmpData() {
		return new ExhibitionHall();
	}

	@Override
	boolean Parser(String Json, ExhibitionHall info, WccMapCache Args) {
		// Args must hold an Integer under HallType. A missing value throws when it is unboxed.
		info.setType((Integer) Args.get("HallType"));
		return ExhibitionHallParser.parser(context, Json, info);
	}

	@Override
	String MakeSearchKey(WccMapCache Args) throws Exception {
		String SearchKey = null;

		if("1".equals(Args.get("PageNum"))){
			SearchKey = "ExhibitionHall@"+(Integer) Args.get("HallType")+"@"+(String) Args.get("District")+"@"+(String) Args.get("LandMark")+"@"+(String) Args.get("BrandCate")+"@"+(String) Args.get("Distance")+"@"+(Integer) Args.get("SortType")+"@"+(String) Args.get("PageNum")+"@"+(String) Args.get("CityId")+"@"+(String) Args.get("BrandSearchKey");
		}

		return SearchKey;
	}

	@Override
	String DataRequest(WccMapCache Args) {
		String ResultJson = BrandRemoteServer.getExhibitionInfo(context, (Integer) Args.get("HallType")+"", (String) Args.get("District"), (String) Args.get("LandMark"), (String) Args.get("BrandCate"), (String) Args.get("Distance"), (Integer) Args.get("SortType")+"", (String) Args.get("PageNum"), (String) Args.get("BrandSearchKey"));

		return ResultJson;
	}

	@Override
	void Build(ExhibitionHall oldinfo, ExhibitionHall tmpinfo, WccMapCache Args) throws Exception {
		ListPageAble<ShowcaseInfo> tmpShows = tmpinfo.getShowsListPageAble();

		//第一页的缓存处理：AllInOne 方式
		if(((String) Args.get("PageNum")).equals("1")){
			// The page size becomes the number of items on this page, so 9 showcases sets it to 9.
			tmpShows.setPageSize(tmpShows.getSize());
		}

		//还有后续页且请求允许加载更多时才可继续翻页
		int QueryPage = tmpShows.getCurRemotePage();
		// With 3 remote pages and page 2 loaded, more pages remain only if Action has the PageAble
		// bit. Page 3 always marks the end.
		if(QueryPage < tmpShows.getRemoteTotalPageNum() && (Action & DataAction.PageAble) != 0){
			tmpShows.setNoMoreDatas(false);
		}else{
			tmpShows.setNoMoreDatas(true);
		}

		// Setting tmpData to null hands the object over to Data, so ReleaseTmpData will not
		// release showcases that are now in use.
		if(oldinfo == null ){
			Data = tmpinfo;
			tmpData = null;
		}else{
			if(tmpShows.getCurRemotePage() == 1){//第一页
				Data.ReleaseShows();
				Data.setShows(tmpShows);
				tmpData = null;
			}else{
				ListPageAble<ShowcaseInfo> oldShows = oldinfo.getShowsListPageAble();
				oldShows.setNoMoreDatas(tmpShows.isNoMoreDatas());
				//需要防止再次下一页
				if(tmpShows.getCurRemotePage() != oldShows.getCurRemotePage()){
					oldShows.setCurRemotePage(tmpShows.getCurRemotePage());
					// When the same page arrives again, the append is skipped and tmpData stays
					// set, so ReleaseTmpData can release it.
					oldShows.addTail(tmpShows.getDatas(), 0);
					tmpData = null;
				}
			}
		}
	}

	@Override
	public void ReleaseData() {
		if(Data!=null){
			Data.Release();
		}
	}

	@Override
	void ReleaseTmpData() {
		if(tmpData!=null){
			tmpData.Release();
		}
	}
}
