/*
 * Holds one showcase image with its name, story flag, display size, position and the product items
 * shown in it. getPearls pads a list of one or two items up to three with empty PearlBaseInfo
 * entries. setPearls and addBrandahead build the list up. Release frees the image and every
 * product item and empties the list; tmpRelease passes a temporary release down to each item.
 */
package com.dalvaza.brand;

import com.cydalia.datacenter.ImageAble;

import java.util.ArrayList;
import java.util.List;

//首页广告项目，用于展示同一橱窗多个商品的信息
public class ShowcaseInfo extends ImageAble {
	private String Name;
	
	private boolean hasStory;
	
	private List<PearlBaseInfo> Pearls;
	
	/**
	 * Width and height default to 150 unless the two-argument constructor or a setter changes
	 * them.
	 */
	private int width = 150;
	
	private int height = 150;
	
	private int pos = 1; 

	public ShowcaseInfo(){
		
	}
	
	public ShowcaseInfo(int w, int h){
		this.width = w;
		this.height = h;
	}
	
	public int getPos() {
		return pos;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}

	public boolean isHasStory() {
		return hasStory;
	}

	public void setHasStory(boolean hasStory) {
		this.hasStory = hasStory;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	/**
	 * Pads the stored list itself, not a copy: one item becomes three and two become three, while
	 * zero or three or more stay as they are. Null is returned as null.
	 */
	public List<PearlBaseInfo> getPearls() {
		if(Pearls==null)
			return null;
		else{
			if(Pearls.size() == 1){
				Pearls.add(new PearlBaseInfo());
			}
			if(Pearls.size() == 2){
				Pearls.add(new PearlBaseInfo());
			}
			return Pearls;
		}
	}

	/**
	 * The first call keeps the caller's list object itself, so later changes to either are shared;
	 * later calls append to it.
	 */
	public void setPearls(List<PearlBaseInfo> pearls) {	
		if(this.Pearls == null){
			this.Pearls = pearls;
		}else{
			this.Pearls.addAll(pearls);
		}
		
		
	}
	
	/**
	 * Creates the list on first use, ignores null, and puts the item at the front, ahead of any
	 * existing items.
	 */
	void addBrandahead(PearlBaseInfo p){
		if(this.Pearls==null)
			this.Pearls=new ArrayList<PearlBaseInfo>();
		if(p!=null)
		{
		 if(Pearls.size()==0)
			 this.Pearls.add(p);
		 else
		   this.Pearls.add(0,p);
		}
	}

	@Override
	public void Release() {
		super.Release();
		if(Pearls != null){
			int size = Pearls.size();
			PearlBaseInfo info = null;
			for(int i=0; i<size; i++){
				info = Pearls.get(i);
				info.Release();
				info.RealsePealPics();
			}
			Pearls.clear();
		}
		
	}

	@Override
	public void tmpRelease() {
		super.tmpRelease();
		if(Pearls != null){
			int size = Pearls.size();
			PearlBaseInfo info = null;
			for(int i=0; i<size; i++){
				info = Pearls.get(i);
				info.tmpRelease();
			}
		}
	}	
	
}
