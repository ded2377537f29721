package com.cydalia.download;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.cydalia.util.FileManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Lets the viewer that a finished download opens read its file, since a plain file address may
 * not leave the app. The address is content://com.dalvaza.download followed by the file's path,
 * and only files in the download and update folders are served, read only.
 */
public class DownloadFileProvider extends ContentProvider {

	public static Uri getUri(String filePath) {
		return new Uri.Builder().scheme("content").authority("com.dalvaza.download").path(filePath).build();
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		try {
			File file = new File(uri.getPath()).getCanonicalFile();
			File dir = file.getParentFile();
			if (dir.equals(new File(FileManager.getExDownLoadPath()).getCanonicalFile())
					|| dir.equals(new File(FileManager.getUpdateDir()).getCanonicalFile())) {
				return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
			}
		} catch (IOException e) {
		}
		throw new FileNotFoundException(uri.toString());
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	// The intent that hands the address on names the type; nothing is listed, added or changed.
	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
