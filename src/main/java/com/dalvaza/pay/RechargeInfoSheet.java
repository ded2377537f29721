package com.dalvaza.pay;

import com.cydalia.datacenter.ListPageAble;

import java.util.List;

/**
 * The recharge records of a phone number, page by page.
 */
public class RechargeInfoSheet extends ListPageAble<RechargeInfo> {

	public void setRechargeInfos(List<RechargeInfo> infos) {
		setObjects(infos);
	}
}
