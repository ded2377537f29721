package com.cydalia.datacenter;

public class QR_GioneeInfo {
	
	private String name = "";
	private String size = "";
	private String URL = "";
	private String all = "";
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getSize() {
		return size;
	}
	public void setSize(String size) {
		this.size = size;
	}
	public String getAll() {
		return all;
	}
	public void setAll(String all) {
		this.all = all;
	}
	public String getURL() {
		return URL;
	}
	public void setURL(String Url) {
		this.URL = Url;
	}
	public static QR_GioneeInfo GetGioneeInfo(String str) {
		if(str == null) {
			return null;
		}
		QR_GioneeInfo gioneeInfo = new QR_GioneeInfo();
		String[] tmp = null;
		// CRLF is used as the separator when present, otherwise lines split on a bare LF.
		if(str.contains("\r\n")) {
			tmp = str.split("\r\n");
		} else {
			tmp = str.split("\n");
		}
		int len = tmp.length;
		for (int i = 0; i < len; i++) {
			// Full-width colons are turned into ASCII colons before the line is stored.
			String result =	tmp[i].replace("：", ":");
			switch (i) {
			case 1:
				gioneeInfo.setName(result);
				break;
			case 2:
				gioneeInfo.setSize(result);
				break;
			case 3:
				gioneeInfo.setURL(result);
				break;
			}
		}
		return gioneeInfo;
	}

}
