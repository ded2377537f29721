package com.cydalia.datacenter;

import android.graphics.Bitmap;

import com.cydalia.listener.OnImageUpdateListener;
import com.cydalia.util.DataConverter;
import com.cydalia.util.FileManager;
import com.cydalia.util.HardWare;
import com.cydalia.util.WccConstant;
import com.cydalia.util.WccHttpClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One remote image with fallback urls, cached as a file under the external directory (the
 * internal one when the SD card can't take it). Relative urls are served from IMG_URL. The file
 * name is the url with file-name characters filtered out, or its MD5 when MD5filename is set.
 * ImagesManager downloads and decodes; the listener hears of every result.
 */
public class ImageInfo {

	public OnImageUpdateListener imagelistener;
	/** Released: ImagesManager skips it until ImageAble.ForceLoadBitmap clears this. */
	public boolean isFree = false;
	public boolean isLoading = false;
	/** There is an url to load from, and loading from it has not failed. */
	public boolean isPhotoExisted = false;
	/** The file is on the device. */
	public boolean isPhotoLocalized = false;
	public boolean MD5filename = false;
	/** False only fetches the file without keeping a bitmap. */
	public boolean needSet = true;
	public int ScaleType = 2;

	List<String> Urls;
	int CurIndex = 0;
	String ExDir;
	String InDir;
	String Dir;
	String FilePath;
	Bitmap Bmp;

	public void setParams(String url, int scaleType, String exDir, String inDir) {
		List<String> urls = new ArrayList<String>();
		urls.add(url);
		setParams(urls, scaleType, exDir, inDir);
	}

	public void setParams(List<String> urls, int scaleType, String exDir, String inDir) {
		Urls = urls;
		ScaleType = scaleType;
		ExDir = exDir != null ? exDir : FileManager.getExImagesPath();
		InDir = inDir != null ? inDir : FileManager.getInnerImagesPath();
		CurIndex = 0;
		isPhotoExisted = getSubUrl() != null;
		setFilePath(ExDir);
	}

	private void setFilePath(String dir) {
		Dir = dir;
		String url = getSubUrl();
		if (url == null) {
			FilePath = null;
			isPhotoLocalized = false;
			return;
		}
		String name = MD5filename ? DataConverter.getMD5(url.getBytes()) : DataConverter.FilterFileChar(url);
		FilePath = (dir.endsWith("/") ? dir : dir + "/") + name;
		isPhotoLocalized = new File(FilePath).exists();
	}

	/**
	 * Moves the file to the internal directory.
	 */
	public void changeFilePath() {
		setFilePath(InDir);
	}

	public String getFilePath() {
		return FilePath;
	}

	public List<String> getUrls() {
		return Urls;
	}

	/**
	 * The current url as given, possibly relative.
	 */
	public String getSubUrl() {
		return (Urls != null && CurIndex < Urls.size()) ? Urls.get(CurIndex) : null;
	}

	public String getFullUrl() {
		String url = getSubUrl();
		if (url == null || url.contains("://"))
			return url;
		return WccConstant.IMG_URL + (url.startsWith("/") ? "" : "/") + url;
	}

	public String getCurUrl() {
		return getFullUrl();
	}

	/**
	 * Moves on to the next url and its file; null when there is none left.
	 */
	public String getNextUrl() {
		if (Urls == null || CurIndex + 1 >= Urls.size())
			return null;
		CurIndex++;
		setFilePath(Dir);
		return getCurUrl();
	}

	public int getScaleType() {
		return ScaleType;
	}

	public void setScaleType(int scaleType) {
		ScaleType = scaleType;
	}

	public Bitmap getBitmap() {
		return Bmp;
	}

	public void setBitmap(Bitmap bmp) {
		Bmp = bmp;
	}

	/**
	 * A file on the device is decoded at once; otherwise ImagesManager fetches it in the
	 * background. Either way the listener is told (WccBannerBar adds a page only then).
	 */
	public void LoadBitmap() {
		if (isFree || !isPhotoExisted || FilePath == null)
			return;
		if (new File(FilePath).exists()) {
			isPhotoLocalized = true;
			loadAndSetBmp(true);
		} else {
			isPhotoLocalized = false;
			ImagesManager.getInstance().takecare(this);
		}
	}

	/**
	 * As LoadBitmap, but downloads in the calling thread, trying each url in turn.
	 */
	public void syncLoadBitmap() {
		if (isFree || !isPhotoExisted || FilePath == null)
			return;
		if (!new File(FilePath).exists()) {
			if (!HardWare.isSDCardAvailable() || HardWare.isSDCardFull()) {
				changeFilePath();
			}
			while (!new File(FilePath).exists() && !WccHttpClient.LoadFile(getCurUrl(), FilePath)) {
				if (getNextUrl() == null) {
					isPhotoExisted = false;
					return;
				}
			}
		}
		isPhotoLocalized = true;
		loadAndSetBmp(false);
	}

	/**
	 * Decodes the local file through the ImagesManager pool (unless needSet is off), then tells
	 * the listener if notify is set.
	 */
	public void loadAndSetBmp(boolean notify) {
		if (needSet) {
			Bitmap bmp = ImagesManager.getInstance().LoadBitmap(FilePath, ScaleType);
			if (bmp != null)
				Bmp = bmp;
		}
		if (notify)
			Notify();
	}

	public void NotifyImageLoadFailure() {
		isLoading = false;
		Notify();
	}

	private void Notify() {
		OnImageUpdateListener listener = imagelistener;
		if (listener != null)
			listener.OnImageUpdate();
	}

	public void setImageUpdateListener(OnImageUpdateListener listener) {
		imagelistener = listener;
	}

	/**
	 * The bitmap may be shared through the ImagesManager pool, so it is dropped, not recycled.
	 */
	public void recycleBitmap() {
		Bmp = null;
	}

	public void Clear() {
		Bmp = null;
		imagelistener = null;
		isFree = true;
	}

	public void RemoveLocalImage() {
		if (FilePath != null) {
			FileManager.deleteFile(FilePath);
		}
		isPhotoLocalized = false;
		Bmp = null;
	}
}
