/*
 * Holds one brand's details: identity, message, coupon id, comment count, follow flag, three paged
 * lists of goods and its categories. getCategorysName turns the categories into labels with a
 * leading all-entry, and the Release methods free the goods held in the paged lists.
 */
package com.dalvaza.brand;

import com.cydalia.datacenter.IdNameItemInfo;
import com.cydalia.datacenter.ImageAble;
import com.cydalia.datacenter.ListPageAble;
import com.cydalia.util.Validator;

import java.util.ArrayList;
import java.util.List;

public class BrandInfo extends ImageAble {
	String Message;
	String ID;
	String Name;
	String CouponId;
	String CommentCount;
	boolean IsFollowed = false;

	ListPageAble<PearlBaseInfo> Promos;
	ListPageAble<PearlBaseInfo> Hots;
	ListPageAble<PearlBaseInfo> Fashions;
	private List<IdNameItemInfo> Categorys;
	/**
	 * Numeric codes for kinds of brand listings, 1 to 5; nothing in this class reads them.
	 */
	public interface BrandShowType {
		public final static int Promos = 1;
		public final static int Hots = 2;
		public final static int Fashions = 3;
		public final static int Posters = 4;
		public final static int Promos_IN_MALL = 5;

	}

	public String getMessage() {
		return Message;
	}

	public void setMessage(String message) {
		Message = message;
	}

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	/**
	 * A coupon counts only when the id passes Validator.isEffective and is not the string "0", so
	 * an id of "0" gives false even though it is present.
	 */
	public boolean hasCoupon() {
		boolean ret = true;
		if (!Validator.isEffective(CouponId) || "0".equals(CouponId)) {
			ret = false;
		}
		return ret;
	}

	public void setCouponId(String id) {
		this.CouponId = id;
	}

	public String getCouponId() {
		return this.CouponId;
	}

	

	public boolean isIsFollowed() {
		return IsFollowed;
	}

	public void setIsFollowed(boolean isFollowed) {
		IsFollowed = isFollowed;
	}

	public String getCommentCount() {
		return CommentCount;
	}

	public void setCommentCount(String count) {
		this.CommentCount = count;
	}

	public ListPageAble<PearlBaseInfo> getPromos() {
		return Promos;
	}

	public void setPromos(ListPageAble<PearlBaseInfo> promos) {
		Promos = promos;
	}

	public ListPageAble<PearlBaseInfo> getHots() {
		return Hots;
	}

	public void setHots(ListPageAble<PearlBaseInfo> hots) {
		Hots = hots;
	}

	public ListPageAble<PearlBaseInfo> getFashions() {
		return Fashions;
	}

	public void setFashions(ListPageAble<PearlBaseInfo> fashions) {
		Fashions = fashions;
	}
	
	/**
	 * Package-private, so only code in this package can set the categories.
	 */
	void setCategorys(List<IdNameItemInfo> cates) {
		Categorys = cates;
	}
	
	/**
	 * Returns null when the categories are null or empty; otherwise returns their names with "全部"
	 * at index 0. For categories A and B the result is {"全部", "A", "B"}, so index i of the result
	 * maps to category i-1.
	 */
	public String[] getCategorysName() {
		String[] ret = null;
		if (Categorys != null) {
			int len = Categorys.size();
			if (len != 0) {
				ArrayList<String> result = new ArrayList<String>();
				for (int i = 0; i < len; i++) {
					IdNameItemInfo item = Categorys.get(i);
					result.add(item.getName());
				}
				len = result.size() + 1;
				ret = new String[len];
				ret[0] = "全部";
				for (int i = 1; i < len; i++) {
					ret[i] = result.get(i - 1);
				}
				result.clear();
			}
		}
		return ret;
	}
	
	/**
	 * Releases each non-null item, then calls clear on the paged list; the list object itself
	 * stays in place.
	 */
	public void ReleasePromos(){
		if(Promos != null){
			int len = Promos.getSize();
			for(int i=0;i<len;i++){
				PearlBaseInfo obj = Promos.getItem(i);
				if(obj != null){
					obj.Release();
				}
			}
			Promos.clear();
		}
	}
	
	public void ReleaseHots(){
		if(Hots != null){
			int len = Hots.getSize();
			for(int i=0;i<len;i++){
				PearlBaseInfo obj = Hots.getItem(i);
				if(obj != null){
					obj.Release();
				}
			}
			Hots.clear();
		}
	}
	
	public void ReleaseFashions(){
		if(Fashions != null){
			int len = Fashions.getSize();
			for(int i=0;i<len;i++){
				PearlBaseInfo obj = Fashions.getItem(i);
				if(obj != null){
					obj.Release();
				}
			}
			Fashions.clear();
		}
	}
	
	/**
	 * Covers the three paged lists only; Categorys is left unchanged.
	 */
	public void ReleaseAll(){
		ReleasePromos();
		ReleaseHots();
		ReleaseFashions();
	}
}
