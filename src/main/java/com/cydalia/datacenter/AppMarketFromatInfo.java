package com.cydalia.datacenter;

import com.cydalia.util.Validator;

import java.util.ArrayList;
import java.util.List;

public class AppMarketFromatInfo extends ContentBaseInfo {
	CommonFieldInfo AppName;
	CommonFieldInfo Url;
	
	static String MarketKey = "market://";
	@Override
	public List<CommonFieldInfo> getFields() {
		List<CommonFieldInfo> fields = new ArrayList<CommonFieldInfo>();
		if (Url != null) {
			fields.add(Url);
		}
		return fields;
	}
	
	public void setAppName(String appName) {
		// The name field is created on first use and reused afterwards; only makeReadable reads
		// it.
		if (AppName == null) {
			AppName = new CommonFieldInfo();
		}
		
		AppName.setType(7);
		AppName.setData(appName);
	}
	
	public void setMarketLink(String AppPack) {
		if (Validator.isEffective(AppPack)) {
			if (Url == null) {
				Url = new CommonFieldInfo();
			}
			Url.setType(8);
			Url.setData("details"+"?id="+AppPack);
		}
		
	}
	
	@Override
	public String toString() {
		StringBuffer result = new StringBuffer();
		result.append(MarketKey);
		if (Url != null && Validator.isEffective(Url.getData())) {
			result.append(Url.getData());
		}
				
		return result.toString();
	}

	public String makeReadable() {
		StringBuffer result = new StringBuffer();
		if (AppName != null) {
			result.append(AppName.toString());
		}
		
		if (Url != null) {
			result.append(Url.toString());
		}
		
		return result.toString();
	}

	@Override
	public int getFormatRes() {
		return 0;
	}

	@Override
	public int getFormatNameRes() {
		return 0;
	}

	@Override
	public ContentFormat getFormat() {
		// Also stores AppMarket in the inherited format field.
		return format = ContentFormat.AppMarket;
	}
	
	public static boolean isAppMarketFromat(String str) {
		boolean result = false;
		String mstr;
		if (str != null) {
			mstr = str.toLowerCase().trim();
			if (mstr.startsWith(MarketKey)) {
				result = true;
			}
		}
		return result;
	}
	
	@Override
	public boolean Parser() {
		// OriContent must be non-null. The trimmed text, without the prefix, is stored as the
		// link.
		String data = OriContent.trim();
		if (data.toLowerCase().startsWith(MarketKey)) {
			data = data.substring(MarketKey.length());
		}
		Url = new CommonFieldInfo();
		Url.setType(8);
		Url.setData(data);
		return true;
	}

	@Override
	public String getDiscription() {
		// Blank or missing content is described with a fixed Chinese text.
		return Validator.isEffective(OriContent)?OriContent.trim():"无内容";
	}

}
