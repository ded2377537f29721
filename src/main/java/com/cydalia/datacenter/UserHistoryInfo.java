/*
 * Bundles four user histories in ListPageAble lists: viewed commodities, searches, expressions and
 * comments, each with a string timestamp that starts at "0". The search and express timestamps are
 * read from the last item of their list when it has items, while the scan and comment timestamps
 * return only what was stored. addScans merges a new page into the scan list only when the page's
 * timestamp differs from the stored one. Release and Print walk the scan, search and express lists
 * and leave the comment list alone.
 */
package com.cydalia.datacenter;

import java.util.List;

public class UserHistoryInfo {
	/**
	 * The lists are public and also have package-level setters, so any code in the package can
	 * replace them directly.
	 */
	public ListPageAble<CommodityInfo> Scans;
	public ListPageAble<HotKeyItemInfo> Searchs;
	public ListPageAble<ExpressInfo> Expresses;
	public ListPageAble<BehaviorInfo> Comments;

	String ScanTimeStamp = "0";
	String SearchTimeStamp = "0";
	String ExpressTimeStamp = "0";
	String CommentTimeStamp = "0";
	
	public void Release() {
		if (Scans != null) {
			int len = Scans.getSize();
			for (int i=0; i<len; i++) {
				// Each item is checked for null before it is released.
				CommodityInfo obj = Scans.getItem(i);
				if (obj != null) {
					obj.Release();
				}
			}
			Scans.clear();
		}
		
		if (Searchs != null) {
			// Search items are cleared without a Release call on each one.
			Searchs.clear();
		}
		
		if (Expresses != null) {
			int len = Expresses.getSize();
			for (int i=0; i<len; i++) {
				ExpressInfo obj = Expresses.getItem(i);
				if (obj != null) {
					obj.Release();
				}
			}
			Expresses.clear();
		}
	}
	
	/*
	=:public String getScanTimeStamp(): 获取浏览历史的时间戳 
	*/
	public String getScanTimeStamp() {
		return ScanTimeStamp;
	}
	
	public void setScanTimeStamp(String scanTimeStamp) {
		ScanTimeStamp = scanTimeStamp;
	}
	
	/*
	=:public String getSearchTimeStamp(): 获取搜索历史的时间戳 
	*/
	public String getSearchTimeStamp() {
		int size = getSizeOfSearchs();
		if (size > 0) {
			// Reads the last item, so with 5 items item 4 supplies the stamp; the value is also
			// stored, so after the list empties the last seen stamp is still returned.
			SearchTimeStamp = getSearchsItem(size-1).getTimeStamp();
		}
		return SearchTimeStamp;
	}
	
	/*
	=:public String getExpressTimeStamp(): 获取表态历史的时间戳 
	*/
	public String getExpressTimeStamp() {
		int size = getSizeOfExpresses();
		if (size > 0) {
			// Works like the search stamp: the last item's stamp is stored and returned, and "0"
			// is returned until a list with items exists.
			ExpressTimeStamp = getExpressItem(size-1).getTimeStamp();
		}
		return ExpressTimeStamp;
	}
	
	/*
	=:public String getCommentTimeStamp(): 获取评论历史的时间戳 
	*/
	public String getCommentTimeStamp() {
		return CommentTimeStamp;
	}

	/*
	=:public List<CommodityInfo> getScans(): 获取商品浏览历史集合 
	*/
	public List<CommodityInfo> getScans() {
		return Scans == null ? null : Scans.getDatas();
	}
	
	/*
	=:public ListPageAble<CommodityInfo> getPageAbleScans(): 获取商品浏览历史实体集合 
	*/	
	public ListPageAble<CommodityInfo> getPageAbleScans() {
		return Scans;
	}
	
	/*
	=:public int getSizeOfScans(): 获取商品浏览历史集合大小 
	*/
	public int getSizeOfScans() {
		return Scans == null ? 0 : Scans.size();
	}
	
	void setScans(ListPageAble<CommodityInfo> scans) {
		this.Scans = scans;
	}
	
	public void addScans(ListPageAble<CommodityInfo> scans) {
		// A null or empty page is ignored, so no scan list is created for it.
		if (scans != null && scans.size() > 0) {
			if (Scans == null) Scans = new ListPageAble<CommodityInfo>();
			// A page whose timestamp equals the stored one is treated as already merged and
			// dropped, so the same page passed twice adds its items once; otherwise the stamp is
			// updated before the items are added with addTail.
			if (!Scans.getTimeStamp().equals(scans.getTimeStamp())) {
				Scans.setTimeStamp(scans.getTimeStamp());
				Scans.addTail(scans.getDatas(), 0);
			}
		}
	}
	
	/*
	=:public List<HotKeyItemInfo> getSearchs(): 获取搜索历史集合 
	*/
	public List<HotKeyItemInfo> getSearchs() {
		return Searchs == null ? null : Searchs.getDatas();
	}
	
	/*
	=:public ListPageAble<HotKeyItemInfo> getPageAbleSearchs(): 获取搜索历史实体集合 
	*/	
	public ListPageAble<HotKeyItemInfo> getPageAbleSearchs() {
		return Searchs;
	}
	
	/*
	=:public int getSizeOfSearchs(): 获取搜索历史集合大小 
	*/	
	public int getSizeOfSearchs() {
		return Searchs == null ? 0 : Searchs.size();
	}

	void setSearchs(ListPageAble<HotKeyItemInfo> searchs) {
		this.Searchs = searchs;
	}
	
	/*
	=:public HotKeyItemInfo getSearchsItem(int pos): 获取搜索历史集合中一项 
	*/
	public HotKeyItemInfo getSearchsItem(int pos) {
		return Searchs == null ? null : Searchs.getItem(pos);
	}

	/*
	=:public List<ExpressInfo> getExpresses(): 获取表态历史集合 
	*/
	public List<ExpressInfo> getExpresses() {
		return Expresses == null ? null : Expresses.getDatas();
	}
	
	/*
	=:public ListPageAble<ExpressInfo> getPageAbleExpresses(): 获取表态历史实体集合 
	*/	
	public ListPageAble<ExpressInfo> getPageAbleExpresses() {
		return Expresses;
	}
	
	void setExpresses(ListPageAble<ExpressInfo> expresses) {
		this.Expresses = expresses;
	}
	
	/*
	=:public int getSizeOfExpresses(): 获取表态历史集合大小 
	*/	
	public int getSizeOfExpresses() {
		return Expresses == null ? 0 : Expresses.size();
	}
	
	/*
	=:public ExpressInfo getExpressItem(int pos): 获取表态历史集合中一项 
	*/
	public ExpressInfo getExpressItem(int pos) {
		return Expresses == null ? null : Expresses.getItem(pos);
	}
	
	/*
	=:public List<BehaviorInfo> getComments(): 获取评论历史集合 
	*/
	public List<BehaviorInfo> getComments() {
		return Comments == null ? null : Comments.getDatas();
	}

	void setComments(ListPageAble<BehaviorInfo> comments) {
		this.Comments = comments;
	}

	/*
	=:public int getSizeOfComments(): 获取评论历史集合大小 
	*/
	public int getSizeOfComments() {
		return Comments == null ? 0 : Comments.size();
	}
	
	/*
	=:public BehaviorInfo getCommentItem(int pos): 获取评论历史集合中一项 
	*/
	public BehaviorInfo getCommentItem(int pos) {
		return Comments == null ? null : Comments.getItem(pos);
	}
	
	public void Print() {
		final String TAG = "UserHistoryInfo";
		
		if (Scans != null) {
			int len = Scans.getSize();
			for (int i=0; i<len; i++) {
				// Every item is printed under the tag UserHistoryInfo; comments are not printed.
				Scans.getItem(i).Print(TAG);
			}
		}
		if (Searchs != null) {
			int len = Searchs.getSize();
			for (int i=0; i<len; i++) {
				Searchs.getItem(i).Print(TAG);
			}
		}
		if (Expresses != null) {
			int len = Expresses.getSize();
			for (int i=0; i<len; i++) {
				Expresses.getItem(i).Print(TAG);
			}
		}
	}

}
