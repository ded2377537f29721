/*
 * Holds content explicitly tagged as plain text. isPlainTxtFormat recognises the "txt:" prefix,
 * and Parser runs the base parse and then stores the trimmed text, without its prefix, as a
 * type-19 field that getFields lists ahead of the base fields.
 */
package com.cydalia.datacenter;

import com.cydalia.util.Validator;

import java.util.ArrayList;
import java.util.List;

public class PlainTxtInfo extends ContentBaseInfo {
	private CommonFieldInfo txt;
	public void setTxt(CommonFieldInfo Note) {
		this.txt = Note;
	}
	public CommonFieldInfo getTxt() {
		return txt;
	}
	private static String[] PlainBeginnerKey = new String[]{"txt:"};
	
	public List<CommonFieldInfo> getFields() {
		List<CommonFieldInfo> fields = new ArrayList<CommonFieldInfo>();
		if ( txt != null ) fields.add( txt );
		fields.addAll( super.getFields() );
		return fields;
	}
	
	@Override
	public ContentFormat getFormat() {
		return ContentFormat.PlainTxt;
	}
	
	public static boolean isPlainTxtFormat(String str) {
		boolean ret = false;
		if( str != null ) {
			// Lower-casing and trimming first lets "  TXT:hello" match the lower-case key.
			String mstr = str.toLowerCase().trim();
			for( int i = 0, size = PlainBeginnerKey.length ; i < size ; i++ ) {
				if( mstr.startsWith( PlainBeginnerKey[i] ) ) {
					ret = true;
					break;
				}
			}
		}
		return ret;
	}
	@Override
	public boolean Parser() {
		Parser( OriContent, this );
		
		if ( OriContent != null ){
			if ( OriContent.trim().length() > 0) {
				CommonFieldInfo field = new CommonFieldInfo();
				field.setType(19);
				// Only an exact "TXT:" or "txt:" at the start is removed, so "  TXT:hi " becomes
				// "hi" while "Txt:hi" keeps its prefix.
				field.setData(OriContent.trim().replaceFirst("^TXT:", "").replaceFirst("^txt:", ""));
				setTxt( field );
			} 
			// Blank content still counts as success, just with no txt field; false is returned
			// only for null content.
			return true;
		}
		else {
			return false;
		}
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
		return Validator.isEffective( OriContent ) ? OriContent.trim() : "无内容";
	}
}
