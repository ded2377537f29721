/*
 * Owns a list of policy items, giving a null-tolerant size and bounds-checked lookup, releasing
 * each item before emptying the list, and logging every item under one tag.
 */
package com.cydalia.datacenter;

import java.util.List;

public class PolicysInfo {
	
	List<PolicyItemInfo> Policys;

	public void Release() {
		if (Policys != null) {
			int len = getSizeOfPolicys();
			for (int i = 0; i < len; i++) {
				Policys.get(i).Release();
			}
			Policys.clear();
		}
	}
	public List<PolicyItemInfo> getPolicys() {
		return Policys;
	}
	public void setPolicys(List<PolicyItemInfo> policys) {
		this.Policys = policys;
	}
	
	public int getSizeOfPolicys() {
		return Policys == null ? 0 : Policys.size();
	}
	public PolicyItemInfo getItem( int pos ) {
		PolicyItemInfo policyitem = null;
		// Negative or out-of-range positions, or no list at all, return null instead of throwing.
		if (Policys != null && pos >= 0 && pos < Policys.size()) {
			policyitem = Policys.get(pos);
		}
		return policyitem;
	}
	
	public void Print() {
		String TAG = "PolicysInfo";
		int len = getSizeOfPolicys();
		for (int i = 0; i < len; i++) {
			Policys.get(i).Print(TAG);
		}
	}
}
