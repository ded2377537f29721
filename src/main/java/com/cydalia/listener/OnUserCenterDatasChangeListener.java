/*
 * Callback for changes to user-centre lists: collected and claimed commodities, followed members,
 * synced Weibo accounts and coupons. Each method receives the affected item and an isAdd flag
 * telling whether it was added.
 */
package com.cydalia.listener;

import com.cydalia.datacenter.CommodityInfo;
import com.cydalia.datacenter.CouponItemInfo;
import com.cydalia.datacenter.MemberBaseInfo;
import com.cydalia.datacenter.WeiboAccountInfo;

public interface OnUserCenterDatasChangeListener {
	public void OnMyCollectUpdate(CommodityInfo item, boolean isAdd);
	public void OnMyClaimUpdate(CommodityInfo item, boolean isAdd);
	public void OnMyFollowUpdate(MemberBaseInfo item, boolean isAdd);
	public void OnMySynWeibo(WeiboAccountInfo item, boolean isAdd);
	public void OnMyCouponUpdate(CouponItemInfo item, boolean isAdd);
}
