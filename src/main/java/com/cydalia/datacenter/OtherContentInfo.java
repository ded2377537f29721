/*
 * Wraps scanned content that fits no richer format. The base parse runs first. Only when it yields
 * no fields does the whole non-blank raw text become a single type-19 field held in other, and
 * that field then drives the format, the field list and the description.
 */
package com.cydalia.datacenter;

import com.cydalia.util.Validator;

import java.util.ArrayList;
import java.util.List;

public class OtherContentInfo extends ContentBaseInfo {
	private CommonFieldInfo other;
	public void setOther(CommonFieldInfo Note) {
		this.other = Note;
	}
	public CommonFieldInfo getOther() {
		return other;
	}

	public List<CommonFieldInfo> getFields() {
		List<CommonFieldInfo> fields = new ArrayList<CommonFieldInfo>();
		fields.addAll( super.getFields() );
		if ( other != null ) fields.add( other );
		return fields;
	}
		
	@Override
	public ContentFormat getFormat() {
		// Checks run in order: a fallback field forces PlainTxt; otherwise a "TEL:" prefix with
		// phones gives Tel, any file links give FileLink, an "http" prefix with websites gives
		// BookMark, and everything else is PlainTxt.
		return other != null ? ContentFormat.PlainTxt : 
			   OriContent != null && OriContent.startsWith("TEL:") && getPhones() != null ? ContentFormat.Tel : 
			   getFileLinks() != null ? ContentFormat.FileLink : 
			   OriContent != null && OriContent.startsWith("http") && getWebsites() != null ? ContentFormat.BookMark : 
				ContentFormat.PlainTxt;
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
	public boolean Parser() {
		
		
		Parser( OriContent, this );
		
		if ( super.getFields().size() < 1 && OriContent != null && OriContent.trim().length() > 0) {
			CommonFieldInfo field = new CommonFieldInfo();
			field.setType(19);
			field.setData(OriContent);
			setOther( field );
		}
		
		return true;
	}
	
	
	@Override
	public String getDiscription() {
		// With a fallback field, its trimmed text is shown, or placeholder text when that is
		// empty; without one the raw content is returned unchanged.
		return other != null ? 
					( Validator.isEffective( other.getData().trim() ) ? other.getData().trim() : "无内容" ) : 
						OriContent;
	}
}
