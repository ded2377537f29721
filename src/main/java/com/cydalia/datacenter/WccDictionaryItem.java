package com.cydalia.datacenter;

import java.util.List;

/**
 * An encyclopedia entry: title, the text to share, and its explanations (subtitle as name,
 * content as description, media url as media path).
 */
public class WccDictionaryItem {

	String Title;
	String Note;
	List<IdNameItemInfo> Explains;

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getNote() {
		return Note;
	}

	public void setNote(String note) {
		Note = note;
	}

	public List<IdNameItemInfo> getExplains() {
		return Explains;
	}

	public void setExplains(List<IdNameItemInfo> explains) {
		Explains = explains;
	}

	public void Release() {
		if (Explains != null) {
			Explains.clear();
		}
	}
}
