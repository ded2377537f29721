/*
 * Holds an optional ImageInfo and forwards image operations to it, so a data object can carry a
 * remotely sourced picture. setDirPath supplies the external and internal directories, setImageUrl
 * builds a fresh ImageInfo from one URL or a URL list and may start loading, and LoadBitmap or
 * syncLoadBitmap fetch the bitmap on demand. The isCalledLoad flag limits load requests to one
 * until tmpRelease or Release clears it. Methods that forward to ImageInfo do nothing or return
 * null or false while none exists.
 */
package com.cydalia.datacenter;

import android.graphics.Bitmap;

import com.cydalia.listener.OnImageUpdateListener;

import java.util.List;

public class ImageAble  {
	/**
	 * These directories are handed to ImageInfo when setImageUrl builds it; set them first,
	 * because setDirPath does not touch an existing ImageInfo.
	 */
	String DefaultDIRPATH;
	String InDIRPATH;
	protected ImageInfo Img;
	boolean ImageChanged=false;
	/**
	 * True once a load has been requested for the current image; while set, further LoadBitmap
	 * calls skip loading.
	 */
	protected boolean isCalledLoad=false;
	/**
	 * Stays -1 until setDrawableResid is called.
	 */
	int DrawableResid=-1;
	public ImageAble(){
	}
	public void setNeedSetBitmap(boolean need){
		if(Img!=null){
			Img.needSet=need;
		}
	}
	public void setDrawableResid(int resid){
		this.DrawableResid=resid;
	}
	public int getDrawableResid(){
		return this.DrawableResid;
	}
	public boolean isPhotoExist(){
		return (Img!=null)?Img.isPhotoExisted:false;
	}
	public void setImageUpdateListener(OnImageUpdateListener listener){
		if(Img!=null)Img.imagelistener=listener;
	}
	public void setDirPath(String ExDir,String InDir){
		this.DefaultDIRPATH=ExDir;
		this.InDIRPATH=InDir;

	}
	/**
	 * Frees only the bitmap and clears isCalledLoad so the next LoadBitmap requests a reload;
	 * Release calls Clear on the ImageInfo instead.
	 */
	public void tmpRelease() {
		if(Img!=null){
			Img.recycleBitmap();
				isCalledLoad=false;
		}
	}
	public void Release() {
		if(Img!=null){
			Img.Clear();
			isCalledLoad=false;
		}
	}
	public void RemoveLocalImage(){
		if(Img!=null){
			Img.RemoveLocalImage();
		}
	}
	public void setScaleType(int scaleType){
		if(Img!=null){
			Img.setScaleType(scaleType);
		}
	}
	public Bitmap LoadBitmap() {
		Bitmap bmp=getBitmap();
		// Loads when there is an ImageInfo but no bitmap, or the bitmap is recycled. Example:
		// after tmpRelease the flag is false, so the next call starts one load; if getBitmap is
		// still null or recycled, a further call returns null without another request.
		if(bmp==null&&Img!=null||(bmp!=null&&bmp.isRecycled())){
			if(!isCalledLoad){
				Img.LoadBitmap();
				isCalledLoad=true;
				// Whatever getBitmap gives right after the request, which may still be null.
				bmp=getBitmap();
			}else{
				bmp=null;
			}
		}
		return bmp;
	}
	
	/**
	 * Same flow, but synchronized on this object and using ImageInfo's syncLoadBitmap.
	 */
	public synchronized Bitmap syncLoadBitmap() {
		Bitmap bmp=getBitmap();
		if(bmp==null&&Img!=null||(bmp!=null&&bmp.isRecycled())){
			if(!isCalledLoad){
				Img.syncLoadBitmap();
				isCalledLoad=true;
				bmp=getBitmap();
			}else{
				bmp=null;
			}
		}
		return bmp;
	}


	public Bitmap LoadBitmap(OnImageUpdateListener listener) {
		if(Img!=null)Img.imagelistener=listener;
		return LoadBitmap();
	}
	public Bitmap ForceLoadBitmap(OnImageUpdateListener listener) {
		if(Img!=null) {
			Img.imagelistener=listener;
			// Clears isFree before loading; the isCalledLoad check in LoadBitmap still applies.
			Img.isFree=false;
		}
		return LoadBitmap();
	}
	public Bitmap getBitmap() {
		return (Img!=null)?Img.getBitmap():null;
	}
	/**
	 * Creates a bare ImageInfo when none exists, so a bitmap can be set without any URL.
	 */
	public void setBitmap(Bitmap bmp) {
		if(Img!=null)Img.setBitmap(bmp);
		else {
			Img=new ImageInfo();
			Img.setBitmap(bmp);
		}
	}
	public boolean isImageChanged() {
		return ImageChanged;
	}
	public void setImageChanged(boolean imageChanged) {
		ImageChanged = imageChanged;
	}
	public String getFullImageUrl(){
		return (Img!=null)?Img.getFullUrl():null;
	}
	public String getImageUrl(){
		return (Img!=null)?Img.getSubUrl():null;
	}
	public String getImageFilePath(){
		return (Img!=null)?Img.getFilePath():null;
	}
	public List<String> getImageUrls() {
		return (Img!=null)?Img.getUrls():null;
	}
	public void setImageUrl(String imageUrl) {
		// Rejects null, empty and the literal strings "null" and "NULL", and a rejected value
		// leaves the previous ImageInfo in place. equals with a null argument returns false, so
		// checking null last does not throw.
		if(!"".equals(imageUrl)&&!"null".equals(imageUrl)&&!"NULL".equals(imageUrl)&&imageUrl!=null){
			Img=new ImageInfo();
			// Scale type 2 is the value used by every overload without a scaleType argument.
			Img.setParams(imageUrl,2,DefaultDIRPATH,InDIRPATH);
			Img.LoadBitmap();
		}
	}
	/**
	 * List overloads check only for null, so an empty list still replaces the ImageInfo.
	 */
	public void setImageUrl(List<String> Urls) {
		if(Urls!=null){
			Img=new ImageInfo();
			Img.setParams(Urls,2,DefaultDIRPATH,InDIRPATH);
			Img.LoadBitmap();
		}
	}
	public void setImageUrl(String imageUrl,boolean Loadlater) {
		if(!"".equals(imageUrl)&&!"null".equals(imageUrl)&&!"NULL".equals(imageUrl)&&imageUrl!=null){
			Img=new ImageInfo();
			Img.setParams(imageUrl,2,DefaultDIRPATH,InDIRPATH);
			if(!Loadlater)Img.LoadBitmap();
		}
	}
	public void setImageUrl(String imageUrl,boolean Loadlater,boolean MD5filename) {
		if(!"".equals(imageUrl)&&!"null".equals(imageUrl)&&!"NULL".equals(imageUrl)&&imageUrl!=null){
			Img=new ImageInfo();
			// Set before setParams so the flag is already in place when the parameters are
			// applied.
			Img.MD5filename=MD5filename;
			Img.setParams(imageUrl,2,DefaultDIRPATH,InDIRPATH);
			if(!Loadlater)Img.LoadBitmap();
		}
	}
	public void setImageUrl(List<String> Urls,boolean Loadlater) {
		if(Urls!=null){
			Img=new ImageInfo();
			Img.setParams(Urls,2,DefaultDIRPATH,InDIRPATH);
			if(!Loadlater)Img.LoadBitmap();
		}
	}
	public void setImageUrl(String imageUrl,int scaleType) {
		if(!"".equals(imageUrl)&&!"null".equals(imageUrl)&&!"NULL".equals(imageUrl)&&imageUrl!=null){
			Img=new ImageInfo();
			Img.setParams(imageUrl,scaleType,DefaultDIRPATH,InDIRPATH);
			Img.LoadBitmap();
		}
	}
	public void setImageUrl(String imageUrl,int scaleType,boolean Loadlater) {
		if(!"".equals(imageUrl)&&!"null".equals(imageUrl)&&!"NULL".equals(imageUrl)&&imageUrl!=null){
			Img=new ImageInfo();
			Img.setParams(imageUrl,scaleType,DefaultDIRPATH,InDIRPATH);
			if(!Loadlater)Img.LoadBitmap();
		}
	}
	public void setImageUrl(String imageUrl,int scaleType,boolean Loadlater,boolean needSetBitmap) {
		if(!"".equals(imageUrl)&&!"null".equals(imageUrl)&&!"NULL".equals(imageUrl)&&imageUrl!=null){
			Img=new ImageInfo();
			Img.setParams(imageUrl,scaleType,DefaultDIRPATH,InDIRPATH);
			// Applied to the new ImageInfo after setParams and before any load starts.
			setNeedSetBitmap(needSetBitmap);
			if(!Loadlater)Img.LoadBitmap();
		}
	}
	public void setImageUrl(List<String> Urls,int scaleType,boolean Loadlater) {
		if(Urls!=null){
			Img=new ImageInfo();
			Img.setParams(Urls,scaleType,DefaultDIRPATH,InDIRPATH);
			if(!Loadlater)Img.LoadBitmap();
		}
	}
}
