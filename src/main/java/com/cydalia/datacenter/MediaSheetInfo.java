/*
 * Groups media entries under a title and an integer type, with lookup by position or by media type
 * string. Release releases each entry and then empties the list. tmpRelease and freeImgs both call
 * tmpRelease on each entry and keep the list.
 */
package com.cydalia.datacenter;

import java.util.ArrayList;
import java.util.List;

public class MediaSheetInfo {

	String Title;
	int Type;
	
	List<MediaInfo> Medias;
	
	public MediaSheetInfo(){
		
	}
	
	public MediaSheetInfo(String title){
		Title = title;
	}
	
	
	public void Release(){
		if(Medias!=null){
			int len = getSize();
			for(int i=0; i<len; i++){
				Medias.get(i).Release();
			}
			Medias.clear();
		}
	}
	
	
	public void tmpRelease(){
		if(Medias!=null){
			int len = getSize();
			for(int i=0; i<len; i++){
				Medias.get(i).tmpRelease();
			}
		}
	}
	public void freeImgs(){
		if(Medias!=null){
			int len = getSize();
			for(int i=0; i<len; i++){
				Medias.get(i).tmpRelease();
			}
		}
	}
	
	public int getType() {
		return Type;
	}

	public void setType(int type) {
		Type = type;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public List<MediaInfo> getMeidas() {
		return Medias;
	}

	public void setMedias(List<MediaInfo> advertises) {
		this.Medias = advertises;
	}

	/**
	 * Null entries are ignored, and the list is created on the first add, so getSize reports 0
	 * until then.
	 */
	public void addMedia(MediaInfo media) {
		if(media!=null){
			if(Medias==null){
				Medias = new ArrayList<MediaInfo>();
			}
			Medias.add(media);
		}
	}
	

	public int getSize() {
		return Medias == null ? 0 : Medias.size();
	}
	
	/**
	 * Returns the first media of the given type, or null.
	 * */
	public MediaInfo getMedia(String type) {
		// A null type returns null without scanning the list.
		if(type!=null){
			int size = getSize();
			for(int i=0; i<size; i++){
				if(type.equals(Medias.get(i).getType())){
					return Medias.get(i);
				}	
			}
		}		
		return null;
	}
	
	public MediaInfo getItem(int pos) {
		// A missing list or a position outside 0 to size-1 gives null instead of throwing.
		if (Medias != null && pos >= 0 && pos < Medias.size())
			return Medias.get(pos);
		
		return null;
	}
	
	public void Print(String TAG){
		int len = getSize();
		for(int i=0; i<len; i++){
			Medias.get(i).Print(TAG);
		}
	}
	
}
