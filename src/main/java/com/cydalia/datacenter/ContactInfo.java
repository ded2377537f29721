/*
 * Models a contact card as typed CommonFieldInfo fields: the name and note as single fields, and
 * addresses, IMs, organizations and job titles as lists created on first add. Phones, e-mails and
 * websites are held through the base class's add and get methods. Parser fills these from
 * OriContent after first passing it and the card to the two-argument Parser. getFields gathers
 * everything in a fixed order, and toString writes that order as MECARD text, whatever format was
 * read.
 */
package com.cydalia.datacenter;

import android.provider.ContactsContract.CommonDataKinds.Im;

import com.cydalia.util.Validator;

import java.util.ArrayList;
import java.util.List;

/**
 * A business card: MECARD ("MECARD:N:name;TEL:123;;") or vCard ("BEGIN:VCARD" ... "END:VCARD").
 * toString writes MECARD.
 */
public class ContactInfo extends ContentBaseInfo {

	public static String ContactBeginner = "MECARD:";
	/**
	 * These prefixes are lower-case because IsContactFormat lower-cases and trims its input first,
	 * so "MECARD:" or "Begin:VCard" in any case matches.
	 */
	private static String[] ContactBeginnerKey = {"mecard:", "begin:vcard"};

	CommonFieldInfo Name;
	CommonFieldInfo Note;
	List<CommonFieldInfo> Addresses, IMs, Orgs, Professions;

	public CommonFieldInfo getName() {
		return Name;
	}

	public void setName(String name) {
		Name = newField(12, name);
	}

	public CommonFieldInfo getNote() {
		return Note;
	}

	public List<CommonFieldInfo> getAddresses() {
		return Addresses;
	}

	public List<CommonFieldInfo> getIMs() {
		return IMs;
	}

	public List<CommonFieldInfo> getOrgs() {
		return Orgs;
	}

	public List<CommonFieldInfo> getProfessions() {
		return Professions;
	}

	public void addOrg(String org) {
		Orgs = addTo(Orgs, newField(13, org));
	}

	private static CommonFieldInfo newField(int type, String data) {
		CommonFieldInfo info = new CommonFieldInfo();
		info.setType(type);
		info.setData(data);
		return info;
	}

	/**
	 * Creates the list on first use and returns it, so every caller must store the result back
	 * into its field.
	 */
	private static List<CommonFieldInfo> addTo(List<CommonFieldInfo> list, CommonFieldInfo info) {
		if (list == null)
			list = new ArrayList<CommonFieldInfo>();
		list.add(info);
		return list;
	}

	/**
	 * Name first, then phones, e-mails, company, job, address, websites, IMs and the note.
	 */
	@Override
	public List<CommonFieldInfo> getFields() {
		// A new list is built on each call, but Name, Note and the fields of this class's lists
		// are added as they are, not copied.
		List<CommonFieldInfo> fields = new ArrayList<CommonFieldInfo>();
		if (Name != null) fields.add(Name);
		if (getPhones() != null) fields.addAll(getPhones());
		if (getEmails() != null) fields.addAll(getEmails());
		if (Orgs != null) fields.addAll(Orgs);
		if (Professions != null) fields.addAll(Professions);
		if (Addresses != null) fields.addAll(Addresses);
		if (getWebsites() != null) fields.addAll(getWebsites());
		if (IMs != null) fields.addAll(IMs);
		if (Note != null) fields.add(Note);
		return fields;
	}

	/**
	 * e.g. name "张三" and phone "13800000000" give "MECARD:N:张三;TEL:13800000000;;".
	 */
	@Override
	public String toString() {
		StringBuffer result = new StringBuffer();
		result.append(ContactBeginner);
		for (CommonFieldInfo info : getFields()) {
			result.append(info.toString());
		}
		// Each field ends with its own ';', and this extra ';' closes the card, giving the MECARD
		// ";;" ending.
		result.append(";");
		return result.toString();
	}

	@Override
	public ContentFormat getFormat() {
		// Also stores the format in the format field as it answers.
		return format = ContentFormat.Contact;
	}

	public static boolean IsContactFormat(String str) {
		if (str == null)
			return false;
		String mstr = str.toLowerCase().trim();
		for (int i = 0; i < ContactBeginnerKey.length; i++) {
			if (mstr.startsWith(ContactBeginnerKey[i]))
				return true;
		}
		return false;
	}

	/**
	 * vCard is read line by line, MECARD field by field at unescaped ';'. A key may carry
	 * parameters ("TEL;TYPE=CELL"); the parts of N (and of vCard ADR, ORG) are joined with spaces.
	 * FN is preferred to N. IMs come from IMPP ("qq:123") or messenger keys such as "X-QQ".
	 */
	@Override
	public boolean Parser() {
		if (OriContent == null)
			return false;
		Parser(OriContent, this);

		String spcReplacer = "@#$*&";
		// Escaped semicolons are swapped for a marker before splitting, so a "\;" inside a value
		// does not end the field; the marker becomes ';' again once the value is cut out.
		String mstr = OriContent.trim().replace("\\;", spcReplacer);
		boolean isVCard = mstr.toLowerCase().startsWith("begin:vcard");
		String[] items;
		if (isVCard) {
			items = mstr.split("[\r\n]+");
		} else {
			// Skips the "MECARD:" prefix by its length and splits on ';'. For example,
			// "MECARD:N:A;TEL:1;;" gives "N:A", "TEL:1" and pieces without ':' that the loop
			// skips.
			items = mstr.substring(ContactBeginner.length()).split(";");
		}
		String fullName = null;
		for (String item : items) {
			int index = item.indexOf(':');
			if (index <= 0)
				continue;
			String key = item.substring(0, index).trim().toUpperCase();
			int param = key.indexOf(';');
			if (param > 0)
				key = key.substring(0, param);
			String value = item.substring(index + 1);
			// MECARD splits N at commas not preceded by a backslash, and vCard splits N, ADR and
			// ORG at ';'. For example, vCard "ADR:;;Main St;Town;;" becomes "Main St Town".
			if ("N".equals(key) || isVCard && ("ADR".equals(key) || "ORG".equals(key)))
				value = joinParts(value, isVCard ? ";" : "(?<!\\\\),");
			// Unescaping runs after joining, so an escaped comma stays inside its part.
			value = value.replace("\\:", ":").replace("\\,", ",").replace(spcReplacer, ";").trim();
			if (value.length() == 0)
				continue;

			if ("FN".equals(key)) {
				fullName = value;
			} else if ("N".equals(key)) {
				setName(value);
			} else if ("TEL".equals(key)) {
				addPhone(newField(Validator.IsHandset(value) ? 1 : 2, value));
			} else if ("EMAIL".equals(key)) {
				addEmail(value);
			} else if ("URL".equals(key)) {
				addWebsite(value);
			} else if ("ADR".equals(key)) {
				Addresses = addTo(Addresses, newField(9, value));
			} else if ("ORG".equals(key)) {
				addOrg(value);
			} else if ("TITLE".equals(key)) {
				Professions = addTo(Professions, newField(14, value));
			} else if ("NOTE".equals(key)) {
				Note = newField(16, value);
			} else if ("IMPP".equals(key) || key.startsWith("X-")
					&& CommonFieldInfo.getImsProtocol(key.substring(2)) != Im.PROTOCOL_CUSTOM) {
				CommonFieldInfo im = newField(15, value);
				if (key.startsWith("X-")) {
					im.setCustomType(key.substring(2));
				} else if (value.indexOf(':') > 0) {
					im.setCustomType(value.substring(0, value.indexOf(':')));
					im.setData(value.substring(value.indexOf(':') + 1));
				}
				IMs = addTo(IMs, im);
			}
		}
		// Applied after the loop, so FN wins over N whatever their order in the text.
		if (fullName != null)
			setName(fullName);
		// Returns true whenever there is content, even if no field was recognized.
		return true;
	}

	/**
	 * Joins the non-empty parts with spaces: "Smith;John;;" gives "Smith John".
	 */
	private static String joinParts(String value, String separator) {
		StringBuffer sb = new StringBuffer();
		for (String part : value.split(separator)) {
			if (part.trim().length() == 0)
				continue;
			if (sb.length() > 0)
				sb.append(' ');
			sb.append(part.trim());
		}
		return sb.toString();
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
	public String getDiscription() {
		return (Name != null && Validator.isEffective(Name.getData())) ? Name.getData() : "无内容";
	}
}
