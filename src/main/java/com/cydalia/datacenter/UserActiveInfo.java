/*
 * Page-able list of behaviour records bounded by the newest and oldest timestamps seen. Newer
 * items are merged at the head and older items at the tail. The getters turn a missing timestamp
 * into an empty string, so comparisons never see null.
 */
package com.cydalia.datacenter;

import java.util.List;

public class UserActiveInfo extends ListPageAble<BehaviorInfo> {
	String OldestTimeStamp;
	String NewestTimeStamp;
	String ErrorType;
	
	public void Release() {
		if(getDatas()!=null) {
			int len = getSize();
			for(int i=0; i<len; ++i) {
				BehaviorInfo obj = getItem(i);
				obj.Release();
			}
			clear();
		}
	}

	@Override
	public String getTimeStamp() {
		return OldestTimeStamp;
	}
	
	public String getErrorType() {
		return ErrorType;
	}

	public void setErrorType(String errorType) {
		ErrorType = errorType;
	}

	public String getNewestTimeStamp() {
		return NewestTimeStamp == null ? "" : NewestTimeStamp;
	}

	public void setNewestTimeStamp(String newestTimeStamp) {
		NewestTimeStamp = newestTimeStamp;
	}

	public String getOldestTimeStamp() {
		return OldestTimeStamp == null ? "" : OldestTimeStamp;
	}

	public void setOldestTimeStamp(String oldestTimeStamp) {
		OldestTimeStamp = oldestTimeStamp;
	}
	
	public void setActives(List<BehaviorInfo> actives) {
		setObjects(actives);
	}

	public void addHead(UserActiveInfo info,int limitListLen) {
		// Merges only when the incoming newest timestamp is non-empty and differs from ours, so an
		// empty or repeated refresh changes nothing.
		if(info != null && !"".equals(info.getNewestTimeStamp())
				&& !getNewestTimeStamp().equals(info.getNewestTimeStamp())) {
			setNewestTimeStamp(info.getNewestTimeStamp());
			addHead(info.getDatas(),limitListLen);
		}
	}

	public void addTail(UserActiveInfo info,int limitListLen) {
		if(info != null) {
			// An empty or unchanged oldest timestamp (ours "100", incoming "100") means no older
			// page exists, so the list is marked complete instead of appended.
			if(!"".equals(info.getOldestTimeStamp())
					&& !getOldestTimeStamp().equals(info.getOldestTimeStamp())) {
				setOldestTimeStamp(info.getOldestTimeStamp());
				addTail(info.getDatas(),limitListLen);
			} else {
				setNoMoreDatas(true);
			}
		}
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("active info, newestTimestamp=");
		sb.append(NewestTimeStamp)
		.append(", oldestTimestamp=")
		.append(OldestTimeStamp)
        .append(getDatas());
		return sb.toString();
	}
}
