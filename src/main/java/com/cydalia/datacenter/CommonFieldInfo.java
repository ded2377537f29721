package com.cydalia.datacenter;

import android.provider.ContactsContract.CommonDataKinds.Im;

import com.cydalia.util.DataConverter;
import com.cydalia.util.Validator;

/**
 * One typed field of decoded content. Type codes: 1 handset, 2 telephone, 3 e-mail, 5 url,
 * 6 file link, 7 app name, 8 market link, 9 address, 10 ticket number, 11 departure time,
 * 12 name, 13 company, 14 job title, 15 instant messenger, 16 note, 17 recipient, 18 mail body,
 * 19 text, 20 subject, 21 title, 22 latitude, 23 longitude, 24 coordinates, 25 address label,
 * 26 coupon, 31 original content.
 */
public class CommonFieldInfo {

	int Type;
	int SubType;
	String Data;
	String CustomType;

	public CommonFieldInfo() {
	}

	public CommonFieldInfo(int type, int subType, String data) {
		Type = type;
		SubType = subType;
		Data = data;
	}

	public void setType(int type) {
		Type = type;
	}

	public String getData() {
		return Data;
	}

	public void setData(String data) {
		Data = data;
	}

	/**
	 * For an IM field, the messenger's name (e.g. "QQ", "MSN").
	 */
	public String getCustomType() {
		return CustomType;
	}

	void setCustomType(String customType) {
		CustomType = customType;
	}

	public String getTypeCN() {
		switch (Type) {
		case 1:  return "手机";
		case 2:  return "电话";
		case 3:  return "邮箱";
		case 5:  return "网址";
		case 6:  return "文件链接";
		case 7:  return "应用名称";
		case 8:  return "应用链接";
		case 9:  return "地址";
		case 10: return "车票编号";
		case 11: return "出发时间";
		case 12: return "姓名";
		case 13: return "公司";
		case 14: return "职位";
		case 15: return "即时通讯";
		case 16: return "备注";
		case 17: return "收件人";
		case 18: return "正文";
		case 19: return "内容";
		case 20: return "主题";
		case 21: return "标题";
		case 22: return "纬度";
		case 23: return "经度";
		case 24: return "经纬度";
		case 25: return "地点";
		case 26: return "优惠券";
		case 31: return "原始内容";
		default: return "内容";
		}
	}

	/**
	 * Returns "" when the data suits the type, otherwise a message naming the problem.
	 */
	public String Validate() {
		if (!Validator.isEffective(Data)) {
			return getTypeCN() + "为空";
		}
		boolean valid = true;
		switch (Type) {
		case 1:
			valid = Validator.IsHandset(Data);
			break;
		case 2:
			valid = Validator.IsTelephone(Data);
			break;
		case 3:
			valid = Validator.isEmail(Data);
			break;
		case 5:
		case 6:
			valid = Validator.IsUrl2(Data) || Validator.IsUrl(Data);
			break;
		case 22:
			valid = Math.abs(DataConverter.parseDouble(Data)) <= 90;
			break;
		case 23:
			valid = Math.abs(DataConverter.parseDouble(Data)) <= 180;
			break;
		}
		return valid ? "" : getTypeCN() + "格式不正确";
	}

	public boolean IsAvailable() {
		return Validate().length() == 0;
	}

	/**
	 * Maps a messenger name to the protocol ContactsContract expects; unknown names are custom.
	 */
	public static int getImsProtocol(String customType) {
		String name = customType == null ? "" : customType.trim().toUpperCase();
		if ("QQ".equals(name)) return Im.PROTOCOL_QQ;
		if ("MSN".equals(name)) return Im.PROTOCOL_MSN;
		if ("AIM".equals(name)) return Im.PROTOCOL_AIM;
		if ("YAHOO".equals(name)) return Im.PROTOCOL_YAHOO;
		if ("SKYPE".equals(name)) return Im.PROTOCOL_SKYPE;
		if ("GTALK".equals(name) || "GOOGLE-TALK".equals(name)) return Im.PROTOCOL_GOOGLE_TALK;
		if ("ICQ".equals(name)) return Im.PROTOCOL_ICQ;
		if ("JABBER".equals(name) || "XMPP".equals(name)) return Im.PROTOCOL_JABBER;
		return Im.PROTOCOL_CUSTOM;
	}

	/**
	 * The key under which the field is written, MECARD style.
	 */
	String getKey() {
		switch (Type) {
		case 1:
		case 2:  return "TEL";
		case 3:  return "EMAIL";
		case 5:
		case 6:
		case 8:  return "URL";
		case 9:  return "ADR";
		case 12: return "N";
		case 13: return "ORG";
		case 14: return "TITLE";
		case 15: return CustomType != null ? "X-" + CustomType.toUpperCase() : "IMPP";
		case 16: return "NOTE";
		case 17: return "TO";
		case 18: return "BODY";
		case 19: return "TXT";
		case 20: return "SUB";
		case 21: return "TITLE";
		case 24: return "GEO";
		case 25: return "LABEL";
		default: return getTypeCN();
		}
	}

	/**
	 * "KEY:data;" with ';' in the data escaped, e.g. a phone gives "TEL:13800000000;".
	 */
	public String toString() {
		if (Data == null) return "";
		return getKey() + ":" + Data.replace(";", "\\;") + ";";
	}
}
