/*
 * Holds one poster's deadline, mall name, note, and lists of large and thumbnail images, and
 * passes it as a Parcelable. writeToParcel writes the three strings, the large-image URLs and the
 * thumbnail URLs in that order, and CREATOR reads them back in the same order. It rebuilds both
 * image lists as new ImageAble objects stored in one directory per poster, named after its
 * deadline. Each image list has a release method that drops the list and a temporary one that
 * keeps it, and Print gives a one-line text summary.
 */
package com.dalvaza.brand;

import android.os.Parcel;
import android.os.Parcelable;

import com.cydalia.datacenter.ImageAble;
import com.cydalia.util.FileManager;

import java.util.ArrayList;
import java.util.List;

//海报详情类
public class PosterDetailInfo implements Parcelable {


	String ID;
	
	String DeadLine;
	
	String MallName;
	
	String Note;
	
	List<ImageAble> PealPicBigs;
	
	List<ImageAble> PealPicThumbs;
	
	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getDeadLine() {
		return DeadLine;
	}

	public void setDeadLine(String deadLine) {
		DeadLine = deadLine;
	}

	public String getMallName() {
		return MallName;
	}

	public void setMallName(String mallName) {
		MallName = mallName;
	}

	public String getNote() {
		return Note;
	}

	public void setNote(String note) {
		Note = note;
	}

	public List<ImageAble> getPealPicBigs() {
		return PealPicBigs;
	}

	public void setPealPicBigs(List<ImageAble> pealPics) {
		PealPicBigs = pealPics;
	}

	/**
	 * Returns a new list of URLs in list order, or null when there are no large images;
	 * writeToParcel passes this on as is.
	 */
	public List<String> getPealPicBigsUrls() {
		if(PealPicBigs != null){
			int len = PealPicBigs.size();
			List<String> list = new ArrayList<String>();
			for(int i=0; i<len; i++){
				list.add(PealPicBigs.get(i).getImageUrl());
			}
			return list;
		}
		return null;
	}

	/**
	 * Releases each large image, then clears and nulls the list, so the URL getter returns null
	 * afterwards.
	 */
	public void RealsePealPicBigs() {
		if(PealPicBigs != null){
			int size = PealPicBigs.size();
			for(int i=0; i<size; i++){
				PealPicBigs.get(i).Release();
			}
			PealPicBigs.clear();
			PealPicBigs = null;
		}
	}
	
	/**
	 * Releases the large images but keeps the list and its entries in place.
	 */
	public void tempRealsePealPicBigs() {
		if(PealPicBigs != null){
			int size = PealPicBigs.size();
			for(int i=0; i<size; i++){
				PealPicBigs.get(i).Release();
			}
		}
	}
	
	public List<ImageAble> getPealPicThumbs() {
		return PealPicThumbs;
	}

	public void setPealPicThumbs(List<ImageAble> pealPics) {
		PealPicThumbs = pealPics;
	}

	public List<String> getPealPicThumbsUrls() {
		if(PealPicThumbs != null){
			int len = PealPicThumbs.size();
			List<String> list = new ArrayList<String>();
			for(int i=0; i<len; i++){
				list.add(PealPicThumbs.get(i).getImageUrl());
			}
			return list;
		}
		return null;
	}

	public void RealsePealPicThumbs() {
		if(PealPicThumbs != null){
			int size = PealPicThumbs.size();
			for(int i=0; i<size; i++){
				PealPicThumbs.get(i).Release();
			}
			PealPicThumbs.clear();
			PealPicThumbs = null;
		}
	}
	
	public void tempRealsePealPicThumbs() {
		if(PealPicThumbs != null){
			int size = PealPicThumbs.size();
			for(int i=0; i<size; i++){
				PealPicThumbs.get(i).Release();
			}
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only DeadLine, MallName and Note go into the array, so an object rebuilt by CREATOR has
		// a null ID.
		String[] Strdata = {DeadLine,MallName,Note};
		
		dest.writeStringArray(Strdata);
		
		dest.writeStringList(getPealPicBigsUrls());
		
		dest.writeStringList(getPealPicThumbsUrls());
		
	}
	
	public static final Parcelable.Creator<PosterDetailInfo> CREATOR = new Creator<PosterDetailInfo>() {

		@Override
		public PosterDetailInfo createFromParcel(Parcel source) {
			PosterDetailInfo pinfo = new PosterDetailInfo();	
			String[] Strdata = new String[3];
			source.readStringArray(Strdata);
			
			List<String> urls = new ArrayList<String>();
			source.readStringList(urls);
			
			List<String> thumburls = new ArrayList<String>();
			source.readStringList(thumburls);
			
			try{
				pinfo.setDeadLine(Strdata[0]);
				pinfo.setMallName(Strdata[1]);
				pinfo.setNote(Strdata[2]);
				
				// The directory is built from the deadline that was just set, and is created
				// before any image is pointed at it.
				String Exdir = FileManager.getExPosterImagesPath()	+ pinfo.getDeadLine() + "/";
				FileManager.mkdir(Exdir);
				
				List<ImageAble> pics = new ArrayList<ImageAble>();
				ImageAble img = null;
				int ImgsLen = urls.size();
				for(int k=0; k<ImgsLen; k++){
					img = new ImageAble();
					img.setDirPath(Exdir, FileManager.getInnerImagesPath());
					// Large images and thumbnails share Exdir and differ only in the number passed
					// here.
					img.setImageUrl(urls.get(k), 0, true);
					pics.add(img);
				}				
				pinfo.setPealPicBigs(pics);		
				
				List<ImageAble> thumbs = new ArrayList<ImageAble>();
				ImgsLen = thumburls.size();
				for(int j=0; j<ImgsLen; j++){
					img = new ImageAble();
					img.setDirPath(Exdir, FileManager.getInnerImagesPath());
					img.setImageUrl(thumburls.get(j), 2, true);
					thumbs.add(img);
				}				
				pinfo.setPealPicThumbs(thumbs);
				
			}catch (Exception e) {
				e.printStackTrace();
			}
			return pinfo;
		}

		@Override
		public PosterDetailInfo[] newArray(int size) {
			return new PosterDetailInfo[size];
		}
		
	};
	
	public String Print()
	{
	  // Lists are appended through their toString, and a null list prints as null.
	  StringBuffer sb=new  StringBuffer();
	  sb.append("PosterDetail:");
	  sb.append(" ID=").append(getID());
	  sb.append(", Deadline=").append(getDeadLine());
	  sb.append(", MallName=").append(getMallName());
	  sb.append(", Note=").append(getNote());
	  sb.append(", bigpicUrls=").append(getPealPicBigsUrls());
	  sb.append(", thumbpicUrls=").append(getPealPicThumbsUrls());
	  return sb.toString();
	}
	
}
