/*
 * Holds one redeemable supply: text fields, integer cost and counts, tile size, the image URL list
 * kept by ImageAble, and optional detail pictures. It crosses a Parcel as nine strings in fixed
 * positions followed by the image URL list. The creator reads them back in the same order, so
 * writeToParcel and createFromParcel must change together. Width, height and BigPics are not
 * parcelled, so a recreated instance has them at 0 and null.
 */
package com.dalvaza.award;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.cydalia.datacenter.ImageAble;
import com.cydalia.util.DataConverter;

import java.util.ArrayList;
import java.util.List;

public class SupplyInfo extends ImageAble implements Parcelable {

	String ID; // 商品ID
	String Name; // 商品名称
	int Type; // 类型
	int Cost; // 消耗的积分
	int Count; // 剩余数量
	int TotalCount; // 总数量
	String Discrip; // 商品说明

	String DeadLine; // 过期时间
	String Chedan; // 消息

	List<ImageAble> BigPics; // 详情页图片组 
	
	int width;	// the imageview's width
	int height;	// the imageview's height
	
	
	public SupplyInfo() {
	}
	
	
	
	/**
	 * Moves the first URL to the end. The parser's [img, img_big] becomes [img_big, img], and a
	 * second call restores the original order. Lists with fewer than two entries are left alone.
	 */
	public void switchImgUrlsOrder()
	{
		List<String> imgUrls = getImageUrls();
		if(imgUrls != null && imgUrls.size() >= 2)
		{
			imgUrls.add(imgUrls.remove(0));
		}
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
	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		ID = iD;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public int getType() {
		return Type;
	}
	public void setType(int type) {
		Type = type;
	}
	public int getCost() {
		return Cost;
	}
	public void setCost(int cost) {
		Cost = cost;
	}
	public int getCount(){
		return Count;
	}
	public void setCount(int count) {
		Count = count;
	}
	public int getTotalCount() {
		return TotalCount;
	}
	public void setTotalCount(int totalCount) {
		TotalCount = totalCount;
	}
	public String getDiscrip() {
		return Discrip;
	}
	public void setDiscrip(String discrip) {
		Discrip = discrip;
	}
	public String getDeadLine() {
		return DeadLine;
	}
	public void setDeadLine(String deadLine) {
		DeadLine = deadLine;
	}
	public String getChedan() {
		return Chedan;
	}
	public void setChedan(String chedan) {
		Chedan = chedan;
	}



	public List<ImageAble> getBigPics() {
		return BigPics;
	}



	public void setBigPics(List<ImageAble> bigPics) {
		BigPics = bigPics;
	}

	/**
	 * Builds a new list with one URL per picture. Returns null when BigPics is unset and an empty
	 * list when BigPics is empty.
	 */
	public List<String> getBigPicsUrls() 
	{
		if(BigPics != null)
		{
			int len = BigPics.size();
			List<String> imgUrls = new ArrayList<String>();
			for(int i = 0; i < len; i++)
			{
				imgUrls.add(BigPics.get(i).getImageUrl());
			}
			return imgUrls;
		}
		
		return null;
	}
	
	/**
	 * Releases every picture and then clears and nulls the list, so getBigPicsUrls returns null
	 * afterwards.
	 */
	public void RealseBigPics() {
		if(BigPics != null)
		{
			int len = BigPics.size();
			for(int i = 0; i < len; i++)
			{
				BigPics.get(i).Release();
			}
			BigPics.clear();
			BigPics = null;
		}
	}
	
	/**
	 * Releases the picture resources but keeps the list and its objects, so getBigPicsUrls still
	 * works afterwards.
	 */
	public void tempRealseBigPics() {
		if(BigPics != null)
		{
			int len = BigPics.size();
			for(int i = 0; i < len; i++)
			{
				BigPics.get(i).Release();
			}
		}
	}



	@Override
	public int describeContents() {
		return 0;
	}



	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		// The int fields are written as decimal strings. Index positions 0 to 8 are the contract
		// with createFromParcel.
		String[] Strdata = {ID, Name, Type+"", Cost+"", Count+"", TotalCount+"", Discrip, 
					 DeadLine, Chedan};
		dest.writeStringArray(Strdata);
		dest.writeStringList(getImageUrls());
	}
	
	
	public static final Parcelable.Creator<SupplyInfo> CREATOR 
	= new Creator<SupplyInfo>()
	{
		@Override
		public SupplyInfo createFromParcel(Parcel source) {
			SupplyInfo info = new SupplyInfo();
			// The length 9 must match the nine strings written by writeToParcel.
			String[] Strdata = new String[9];
			source.readStringArray(Strdata);
			List<String> imgUrls = new ArrayList<String>();
			source.readStringList(imgUrls);
			try
			{
				info.setID(Strdata[0]);
				info.setName(Strdata[1]);
				info.setType(DataConverter.parseInt(Strdata[2]));
				info.setCost(DataConverter.parseInt(Strdata[3]));
				info.setCount(DataConverter.parseInt(Strdata[4]));
				info.setTotalCount(DataConverter.parseInt(Strdata[5]));
				info.setDiscrip(Strdata[6]);
				info.setDeadLine(Strdata[7]);
				info.setChedan(Strdata[8]);
				
				// Uses the same arguments as the parser, so images are set up the same way after
				// unparcelling.
				info.setImageUrl(imgUrls, 8, true);							
			}catch(Exception e)
			{
				e.printStackTrace();
			}

			return info;
		}

		@Override
		public SupplyInfo[] newArray(int size) {
			return new SupplyInfo[size];
		}
		
	};
	
	
	/**
	 * Values stored in Type.
	 */
	public interface SupplyType
	{
		int TelBill = 1;	// 话费
		int Coupon = 2;	// 优惠券
		int Real = 3;		// 实物
	}
	
	/**
	 * Logs every parcelled field at error level under the given tag.
	 */
	public void Print(String TAG) {
		Log.e(TAG, "ID="+getID());
		Log.e(TAG, "Name="+getName());
		Log.e(TAG, "Type="+getType());
		Log.e(TAG, "Cost="+getCost());
		Log.e(TAG, "Count="+getCount());
		Log.e(TAG, "TotalCount="+getTotalCount());
		Log.e(TAG, "Discrip="+getDiscrip());
		Log.e(TAG, "info="+getChedan());
		Log.e(TAG, "enddate="+getDeadLine());
	}

}
