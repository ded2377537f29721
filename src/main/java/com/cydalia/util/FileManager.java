/*
 * Holds the app's fixed storage layout and the file chores around it. Directory getters call mkdir
 * before returning a path, and the log-path getters return constants without creating anything.
 * Deletion runs through two shared routes: deleteDirs lists filtered direct children and passes
 * them to deleteFiles, while deleteDir removes a whole tree through the recursive deleteAllFiles.
 * Stream copy and append, whole-file text read and write, file MD5 and extension checks sit beside
 * three HTTP POST uploaders. Each uploader writes a body to a caller-supplied connection, joins
 * the reply into one string and disconnects a non-null connection before returning. Failures are
 * mostly swallowed and reported as false, 0 or "".
 */
package com.cydalia.util;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.nio.CharBuffer;
import java.security.MessageDigest;
import java.util.Date;

public class FileManager 
{	
	/**
	 * Multipart boundary token, sent in UploadImageFile's Content-Type header; it is public, so
	 * other code can read the same value.
	 */
	public final static String BOUNDARY = "7cd4a6d158c";
	
	/**
	 * In the body, each delimiter line is the boundary with two leading dashes; the closing
	 * delimiter adds two more dashes, as end_data does.
	 */
	private static final String MP_BOUNDARY = "--" + BOUNDARY;
	
	static String TAG = "FileManager";
	
	/**
	 * Internal log directory. The log constants below append a bare file name to it, so the
	 * trailing slash is required.
	 */
	private static final String	LogsPath     			= "/data/data/com.dalvaza/files/Logs/";

	private static final String NewScansLog     		= LogsPath + "1.wcc";
	private static final String	TrendsLog               = LogsPath + "2.wcc";
	private static final String	RanksLog                = LogsPath + "3.wcc";
	private static final String	HotKeysLog              = LogsPath + "4.wcc";
	private static final String	HistorysLog             = LogsPath + "5.wcc";
	/**
	 * Unlike its neighbours, this value carries no file extension; getCityCouponsLogPath returns
	 * it unchanged.
	 */
	private static final String CityCouponsLog          = LogsPath + "cc_";
	private static final String CityStoreLog            = LogsPath + "cs_.wcc";
	private static final String ExposureCategoryLog    = LogsPath + "epc_.wcc";
	private static final String VendorListLog           = LogsPath + "7.wcc";
	
	private static final String LandMarkLog             = LogsPath + "8.wcc";
	private static final String HoroscopeLog            = LogsPath + "9.wcc";

	/**
	 * Internal paths are absolute literals and are not resolved at run time; each directory
	 * constant ends in a slash, so a file name can be appended directly.
	 */
	private static final String                     rootIn                  = "/data/data/com.dalvaza/files/";
	private static final String                     imagesDirIn             = "/data/data/com.dalvaza/files/Images/";
	private static final String                     tmpDirIn                = "/data/data/com.dalvaza/files/tmp/";
	private static final String                     tmpAudioDirIn           = "/data/data/com.dalvaza/files/tmp/audio/";
	private static final String                     webviewCache            = "/data/data/com.dalvaza/cache/webviewCache/";
	
	private static final String                     TmpImgIn                = "/data/data/com.dalvaza/files/wcc_tmp.jpg";
	private static final String                     appfile                 = "update.apk";

	/**
	 * File.mkdir creates only the last path segment, so the parent must already exist. The result
	 * and any exception are discarded, so callers cannot tell whether the directory was made.
	 */
	public static void mkdir(String dir)
	{
		try
		{
			new File(dir).mkdir();			
		}
		catch (Exception e)
		{			
		}
	}
	
	/**
	 * Creates the external tree, then the internal tree, each parent before its child. The two
	 * halves sit in separate try blocks, so an exception on external storage does not stop the
	 * internal directories being made. The download, brand, poster and report directories are not
	 * made here; only their getters create them.
	 */
	public static void mkDirs()
	{
		try
		{
			// rootEx and CacheRootEx sit directly under external storage, so they must come first.
			// imagesDirEx equals CacheRootEx, so the third call targets an existing directory and
			// has no further effect.
			new File(rootEx).mkdir();	
			new File(CacheRootEx).mkdir();
			new File(imagesDirEx).mkdir();
			new File(EternalimagesDirEx).mkdir();
			new File(tmpDirEx).mkdir();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		try
		{
			new File(rootIn).mkdir();	
			new File(imagesDirIn).mkdir();
			new File(LogsPath).mkdir();
			new File(tmpDirIn).mkdir();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
	}
		
	/**
	 * Each getter of this shape calls mkdir and then returns its constant, so a caller gets a path
	 * whose last directory has at least been attempted. For example, getExDownLoadPath creates
	 * rootEx/Download/ only if rootEx already exists.
	 */
	public static String getWebCache()
	{
		mkdir(webviewCache);
		
		return webviewCache;
	}
	
	public static String getRootIn() 
	{
		mkdir(rootIn);
		
		return rootIn;
	}
	
	public static String getRootEx() 
	{
		mkdir(rootEx);
		
		return rootEx;
	}
	
	public static String getCacheRootEx() 
	{
		mkdir(CacheRootEx);
		
		return CacheRootEx;
	}

	public static String getExDownLoadPath()
	{
		mkdir(DownloadDirEx);
		
		return DownloadDirEx;
	}	
	
	public static String getExImagesPath()
	{
		mkdir(imagesDirEx);
		
		return imagesDirEx;
	}	
	
	public static String getExBrandImagesPath()
	{
		mkdir(BrandImagesDirEx);
		
		return BrandImagesDirEx;
	}	
	
	public static String getExPosterImagesPath()
	{
		mkdir(PosterImagesDirEx);
		
		return PosterImagesDirEx;
	}	
	

	public static String getExWccAudioPath()
	{
		mkdir(BrandImagesDirEx);
		
		return BrandImagesDirEx;
	}	
	
	
	public static String getExInspectImagesPath()
	{
		mkdir(InspectImagesDirEx);
		
		return InspectImagesDirEx;
	}	
	
	public static String getExEternalImagesPath()
	{
		mkdir(EternalimagesDirEx);
		
		return EternalimagesDirEx;
	}
	
	public static String getInnerImagesPath()
	{
		mkdir(imagesDirIn);
		
		return imagesDirIn;
	}
	
	public static String getTmpDirPath()
	{
		mkdir(tmpDirIn);
		
		return tmpDirIn;
	}
	
	public static String getExTmpDirPath()
	{
		mkdir(tmpDirEx);
		
		return tmpDirEx;
	}
	
	public static String getInTmpAudioDirPath()
	{
		// Order matters because mkdir makes one level: tmp/ must exist before tmp/audio/ can be
		// created.
		mkdir(tmpDirIn);
		mkdir(tmpAudioDirIn);
		
		return tmpAudioDirIn;
	}
	
	public static String getExTmpAudioDirPath()
	{
		mkdir(tmpDirEx);
		mkdir(tmpAudioDirEx);
		
		return tmpAudioDirEx;
	}
	
	public static String getLogPath()
	{
		mkdir(LogsPath);
		
		return LogsPath;
	}
	
	/**
	 * These log getters do not call mkdir, so the Logs directory must first be created by
	 * getLogPath or mkDirs before anything is written to these files.
	 */
	public static String getNewScansLogPath()
	{		
		return NewScansLog;
	}
	
	public static String getTrendsLogPath()
	{	
		return TrendsLog;
	}
	
	public static String getRanksLogPath()
	{
		return RanksLog;
	}
	
	public static String getCityCouponsLogPath()
	{
		return CityCouponsLog;
	}
	
   public static String getCityStoreLogPath()
   {
           return CityStoreLog;
   }
   
   public static String getExposureCategoryLogPath()
   {
           return ExposureCategoryLog;
   }
	/**
	 * Static initializers run in textual order, so each external path must be declared after the
	 * values it concatenates; DownloadDirEx, for example, follows rootEx. The base comes from
	 * Environment.getExternalStorageDirectory() once, at class initialization.
	 */
	private static final String CacheRootEx                 = Environment.getExternalStorageDirectory() + "/.cydaliaCache/";
	private static final String rootEx                      = Environment.getExternalStorageDirectory() + "/cydalia/";
		
	private static final String DownloadDirEx               = rootEx + "Download/";
	private static final String imagesDirEx                 = CacheRootEx;
	/**
	 * Unlike its siblings this path has no trailing slash, so appending a file name to it needs a
	 * separator.
	 */
	private static final String EternalimagesDirEx          = CacheRootEx +"other";
	private static final String PosterImagesDirEx           = CacheRootEx +"poster/";
	private static final String BrandImagesDirEx          = CacheRootEx +"brand/";
	private static final String InspectImagesDirEx          = rootEx + "Report/";
	
	private static final String tmpDirEx                    = CacheRootEx + "tmp/";
	private static final String tmpAudioDirEx               = tmpDirEx + "audio/";
	
	private static final String TmpImgEx                    = CacheRootEx + "wcc_tmp.jpg";
	
	public static String getExTempImgPath()
	{		
		return TmpImgEx;
	}
	
	public static String getTempImgPath()
	{	
		return TmpImgIn;
	}
	
	public static String getUpdateFile()
	{
		return appfile;
	}
	
	/**
	 * Returns the internal root, creating it first; getUpdateFile supplies only a bare file name,
	 * to be joined onto this directory.
	 */
	public static String getUpdateDir()
	{
		return FileManager.getRootIn();
	}	
	
	public static String getVendorListLogPath() {
		return VendorListLog;
	}
	
	public static String getLandMarkLogPath() {
		return LandMarkLog;
	}
	
	public static String getHoroscopeLogPath() {
		return HoroscopeLog;
	}
	
	public static String getHotKeyLogPath() 
	{
		return HotKeysLog;
	}
	
	public static String getHistorysPath() 
	{
		return HistorysLog;
	}
	
	/**
	 * Deletes post-order. A plain file is deleted at once. For a directory, every child is deleted
	 * before the directory itself, because File.delete removes only empty directories. If the
	 * thread is interrupted, the method returns at once and leaves the directory and any remaining
	 * children in place.
	 */
	private static void deleteAllFiles(File file) 
	{
		if (file != null && file.exists())
		{
			if (file.isFile())
			{
				file.delete();
			}				
			else if (file.isDirectory())
			{
				File[] files = file.listFiles();
				
				int count = files.length;
				for (int i = 0; i < count; i++)
				{
					if (Thread.currentThread().isInterrupted())
					{
						return;
					}
					
					deleteAllFiles(files[i]);	// 递规删除目录中的子目录下
				}
			}			
			
			// For a directory, this runs only after all of its children have been handled; for a
			// plain file, the earlier delete has already removed it.
			file.delete();			
		}	
	}
	
	/**
	 * Removes the path and everything beneath it, including the named directory itself.
	 */
	public static void deleteDir(String dir)
	{
		File file = new File(dir);
		deleteAllFiles(file);
	}

	/**
	 * Deletes only the direct children, through deleteFiles; non-empty subdirectories survive, and
	 * so does the directory itself. A missing directory yields a null listing, which deleteFiles
	 * accepts.
	 */
	public static void deleteFilesInDir(String dir) 
	{
		File[] files = new File(dir).listFiles();
		deleteFiles(files);
	}
	
	/**
	 * Deletes a single path and ignores the result; a non-empty directory is left as it is.
	 */
	public static void deleteFile(String dir) 
	{
		File file = new File(dir);
		file.delete();
	}
	
	/**
	 * Accepts directories, plus files whose lower-cased names end in .jpg, .jpeg or .png; "A.JPG"
	 * therefore matches.
	 */
	public static class ImageFileFilter implements FileFilter
	{
		@Override
		public boolean accept(File file)
		{
			String name = file.getName().toLowerCase();
			return file.isDirectory() || name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png");
		}	
	}
	
	/**
	 * Captures the current time once, at construction, so every file in one listing is measured
	 * against the same instant. accept returns true when a file is older than the given number of
	 * hours. The 3600L factor forces long arithmetic, so large hour counts cannot overflow int.
	 * Example: hours 24 gives 86,400,000 ms, so a file modified 25 hours ago passes.
	 * File.lastModified returns 0 for a missing file, so such a file counts as old.
	 */
	static class FileTimeFilter implements FileFilter
	{
		int hours;
		
		long time;
		public FileTimeFilter(int OutOfHours)
		{
			hours = OutOfHours;
			
			Date date = new Date();
			time = date.getTime();
		}
		
		@Override
		public boolean accept(File file)
		{
			long lastModified = file.lastModified();			
			long outofTime = hours * 3600L * 1000;
			
			return (time - lastModified) > outofTime;
		}
	}
	
	/**
	 * Case-sensitive substring match on the name: the key "user" matches both "user_1.jpg" and
	 * "my_user.png".
	 */
	static class FileNameFilter implements FileFilter
	{
		String Key;
		public FileNameFilter(String key)
		{
			Key = key;
		}
		
		@Override
		public boolean accept(File file)
		{
			String filename = file.getName();
			return filename.contains(Key);
		}
	}
	
	/**
	 * Reads each entry's name as a day string and compares it with today's date through
	 * VeDate.DaysBetween; an entry passes when the gap exceeds OutOfDay. Names must therefore use
	 * the format that VeDate.getCurDay produces.
	 */
	static class FileNameAsDateFilter implements FileFilter
	{
		int OutOfDay;
		String CurDay;
		public FileNameAsDateFilter(int outOfDay)
		{
			OutOfDay = outOfDay;
			CurDay = VeDate.getCurDay();
		}
		
		@Override
		public boolean accept(File file)
		{
			String filename = file.getName();
			return VeDate.DaysBetween(CurDay, filename) > OutOfDay;
		}
	}

	/**
	 * Deletes the direct children of both image directories that are older than OutOfHours. The
	 * getters run mkdir first, so both listings refer to existing directories.
	 */
	public static void deleteOldImageFiles(int OutOfHours) 
	{
		String[] dirs = {getInnerImagesPath(), getExImagesPath()};
		deleteDirs(dirs, new FileTimeFilter(OutOfHours));
	}
	
	public static void deleteOldBrandImageFiles(int OutOfHours) 
	{
		String[] dirs = {getExBrandImagesPath()};
		deleteDirs(dirs, new FileTimeFilter(OutOfHours));
	}

	/**
	 * Unlike deleteDirs, which deletes single entries, this removes each matching entry together
	 * with its contents through deleteDir. The poster directory's entries are selected by how many
	 * days before today their names fall.
	 */
	public static void deleteOldPosterImageFiles(int OutOfDay) 
	{
		File[] files = new File(getExPosterImagesPath()).listFiles(new FileNameAsDateFilter(OutOfDay));
		
		if (files != null)
		{
			int count = files.length;
			for (int i = 0; i < count; i++)
			{
				// An interrupt stops the loop between entries, so any remaining old entries are
				// kept for a later call.
				if (Thread.currentThread().isInterrupted())
				{
					return;
				}
				
				File file = files[i];	
				
				String dir = file.getPath();
				
				deleteDir(dir);
			}
		}
	}
	
	public static void deleteInnerImageFiles(int OutOfHours) 
	{
		String[] dirs = {getInnerImagesPath()};
		deleteDirs(dirs, new FileTimeFilter(OutOfHours));
	}
	
	public static void deleteWebCache()
	{
		deleteDir(webviewCache);
	}

	/**
	 * Deletes the direct children of both image directories whose names contain "user".
	 */
	public static void deleteUserProfiles()
	{
		String[] dirs = {getInnerImagesPath(), getExImagesPath()};
		FileNameFilter filter = new FileNameFilter("user");
		deleteDirs(dirs, filter);
	}
	
	/**
	 * getTmpDirPath runs mkdir first, so the directory exists just before it is removed along with
	 * everything in it, tmp/audio included. The external tmp directory is not touched.
	 */
	public static void deleteTmpDir() 
	{
		String dir = getTmpDirPath();
		
		deleteDir(dir);
	}

	/**
	 * A null filter makes listFiles return every entry. The two audio directories remain, but
	 * their direct contents are deleted.
	 */
	public static void deleteTmpAudios() 
	{
		String[] dirs = {getInTmpAudioDirPath(), getExTmpAudioDirPath()};
						
		deleteDirs(dirs, null);
	}
	
	/**
	 * For each directory, lists the direct children that pass ff (all of them when ff is null) and
	 * deletes them; nothing is recursive. An interrupt breaks out before the next directory is
	 * processed.
	 */
	private static void deleteDirs(String[] dirs, FileFilter ff)
	{
		if (dirs != null)
		{
			File[] files;
			int count = dirs.length;
			for (int i = 0; i < count; i++)
			{
				if (Thread.currentThread().isInterrupted())
				{
					break;
				}
				files = new File(dirs[i]).listFiles(ff);
				
				deleteFiles(files);
			}
		}	
	}

	/**
	 * Accepts a null array, which listFiles returns for a missing directory. Each entry gets one
	 * delete call, and failures are ignored.
	 */
	private static void deleteFiles(File[] files) 
	{
		if (files != null)
		{
			int count = files.length;
			for (int i = 0; i < count; i++)
			{
				if (Thread.currentThread().isInterrupted())
				{
					return;
				}
				
				File file = files[i];				
				file.delete();
			}
		}		
	}



	/**
	 * Returns 0 for a null name; File.length also returns 0 for a missing file, so 0 cannot tell
	 * missing from empty.
	 */
	public static long getFileSize(String filename)
	{
		if (filename == null)
		{
			return 0L;
		}
		
		File checkFile = new File(filename);
		long lenInFile = checkFile.length();	
		
		return lenInFile;
	}
		
	/**
	 * FileWriter truncates the target, so the old content is fully replaced, using the platform
	 * default charset. The method returns true only once the writer has been flushed and closed.
	 */
	public static boolean wOverride(String filename, String content){
		boolean Success = false;
		try
		{
	
			File newfile = new File(filename);
			newfile.createNewFile(); //创建目标文件
			FileWriter Writer = new FileWriter(filename);
			Writer.write(content);
			Writer.flush();
			Writer.close();
			Success = true;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return Success;
	}

	/**
	 * Reads the whole file as text and returns "" on any error, so a missing file looks the same
	 * as an empty one.
	 */
	public static String r(String filename){
		String Content = "";
		try{
			FileReader Reader = new FileReader(filename);
			
			StringBuilder temp = new StringBuilder();
			CharBuffer buf = CharBuffer.allocate(1024);
			while(Reader.read(buf) >= 0){
				// flip sets the limit to the count just read, so toString appends exactly the
				// characters from this pass.
				buf.flip();
				temp.append( buf.toString() );
			}
			Reader.close();
			Content = temp.toString();
		} catch (Exception e) {
			
		}
		return Content;
	}

	/**
	 * Runs chmod as a child process and waits for it to finish; the exit code is not checked.
	 */
	public static void changeMod(String Mod, String FilePath)
	{		
		try{
			Process p = Runtime.getRuntime().exec("chmod " + Mod + " " + FilePath);	
			p.waitFor();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the target path with a "/" between Destdir and the name. It creates only the last
	 * level of Destdir, runs chmod 755 on it and ignores any error from that. The source is then
	 * copied in 8 KiB chunks. On success both streams are closed, so the caller's stream is
	 * consumed. The method returns true only when the copy finishes without an exception.
	 */
	public static boolean copyFile(String Destdir, String Destfilename, InputStream source)
	{
		boolean Success = false;
		String filepath = Destdir + "/" + Destfilename;
		//明确目标根目录
		File d = new File(Destdir);
		if(!d.exists()){
			d.mkdir();
		}
		
		try{            
			Process p = Runtime.getRuntime().exec("chmod 755 " + Destdir);	
			p.waitFor();
        }catch(Exception e){
        	
        }
			
		// 没有内容不创文件
		if (source != null)
		{
			try
	        {
	            FileOutputStream fos = new FileOutputStream(filepath);            
	            byte[] buffer = new byte[1024*8]; 
	            	
				while (true)
				{			            
					int count = source.read(buffer);					
					// read returns -1 at end of stream and returns 0 only for an empty buffer,
					// which this 8 KiB buffer never is, so the loop stops at end of stream.
					if (count <= 0)
					{
						break;
					}
					
					fos.write(buffer, 0, count);	
				}
				
				fos.close();	            
	            source.close();
	            
	            Success = true;
	        }
	        catch (Exception e)
	        {
	            e.printStackTrace();
	        }
		}      
       
        return Success;
	}
	
	/**
	 * Opens the source path as a stream; a missing source file returns false. On success the
	 * stream overload closes the stream it was given.
	 */
	public static boolean copyFile(String Destdir, String Destfilename, String SrcfilePath)
	{		
		boolean Success = false;
		try 
		{
			Success = copyFile(Destdir, Destfilename, new FileInputStream(SrcfilePath));
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		
		return Success;
	}
	
	public static boolean appendBlock(String DestFilePath, String SrcfilePath)
	{		
		boolean Success = false;
		try 
		{
			Success = appendBlock(DestFilePath, new FileInputStream(SrcfilePath));
		}
		catch (Exception e)
		{
		}
		
		return Success;
	}
	
	/**
	 * Opens the destination in append mode, so bytes are added after the existing content and the
	 * file is created if absent. Example: appending a 3 KB block to a 10 KB file gives 13 KB.
	 * Every error returns false silently.
	 */
	public static boolean appendBlock(String DestFilePath, InputStream source)
	{		
		boolean Success = false;
		
        if (source != null)
        {
            try
            {
            	FileOutputStream fos = new FileOutputStream(DestFilePath, true);            
                byte[] buffer = new byte[1024*8]; 
                	
    			while (true)
    			{			            
    				int count = source.read(buffer);					
    				if (count <= 0)
    				{
    					break;
    				}
    				
    				fos.write(buffer, 0, count);
    			}
    			
    			fos.close();
                
                source.close();
                
                Success = true;
            }
            catch (Exception e)
            {
            }
        }     
		
		return Success;
	}
	
	/**
	 * Sends a POST with a 15-second connect timeout. The body is the Args bytes in the default
	 * charset, followed directly by the raw file bytes, with no separator. Reply lines are joined
	 * without newlines. An interrupt at any checkpoint returns "". An interrupt during the file
	 * copy stops sending, closes the stream and then also returns "".
	 */
	public static String UploadFile(HttpURLConnection con, String FilePath, String Args)
	{				
		String res = "";
		if (con == null)
		{
			return res;
		}
				
		try
		{			
			con.setConnectTimeout(15 * 1000);
			con.setDoInput(true);
			con.setDoOutput(true);
			try 
			{
				// ProtocolException is raised only for an unknown method; after catching it the
				// request setup simply carries on.
				con.setRequestMethod("POST");
			} 
			catch (ProtocolException pe) 
			{
				pe.printStackTrace();
			}
			con.setUseCaches(false);
			con.setInstanceFollowRedirects(true);			
			// Request properties must be set before getOutputStream, because HttpURLConnection
			// rejects header changes once it is connected.
			con.setRequestProperty("Content-Type", "*/*");
			HardWare.setKeepAlive(con);

			DataOutputStream dataOutputStream = null;
			try 
			{
				dataOutputStream = new DataOutputStream(con.getOutputStream());
				if (Args != null)
				{
					dataOutputStream.write(Args.getBytes());
					dataOutputStream.flush();
				}				
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return res;
			}
			
			if (Thread.currentThread().isInterrupted())
			{
				return res;
			}
			
			// A missing file returns ""; the outer finally still disconnects.
			try
			{
				InputStream input = new FileInputStream(new File(FilePath));

				byte[] buffer = new byte[4096];
				try 
				{
					int length = -1;
					while ((length = input.read(buffer)) != -1) 
					{
						if (Thread.currentThread().isInterrupted())
						{
							break;
						}
						
						dataOutputStream.write(buffer, 0, length);
					}
					
					dataOutputStream.flush();
					dataOutputStream.close();
				} 
				catch (Exception e1)
				{
					e1.printStackTrace();
					return res;
				}	
				finally
				{
					input.close();
				}
				
			} 
			catch (FileNotFoundException fnfe)
			{
				fnfe.printStackTrace();
				return res;
			}				
			
			if (Thread.currentThread().isInterrupted())
			{
				return res;
			}
	
			try 
			{
				// For HTTP error statuses (400 and above), getInputStream throws an IOException;
				// it is caught below and res stays "".
				InputStream in = con.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(in));
				StringBuffer strbuffer = new StringBuffer(256);
		
				String result = null;
				try 
				{
					while ((result = reader.readLine()) != null) 
					{
						if (Thread.currentThread().isInterrupted())
						{
							break;
						}
						
						strbuffer.append(result);
					}
					
					reader.close();
				} 
				catch (Exception e1) 
				{
					e1.printStackTrace();
				}
				
				res = strbuffer.toString();	
			} 
			catch (IOException ioe) 
			{
				ioe.printStackTrace();
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		finally
		{
			if (con != null)
			{
				con.disconnect();
			}			
		}

		return res;
	}
	
	/**
	 * Builds a multipart/form-data body: text fields from params, then a "pic" part named
	 * image.jpg with type image/jpeg, then the file bytes, then the closing delimiter. There are
	 * no interrupt checks here, and a ProtocolException from setRequestMethod falls through to the
	 * outer catch.
	 */
	public static String UploadImageFile(HttpURLConnection con, WccParameters params, String imagefile)
	{				
		String res = "";
		if (con == null)
		{
			return res;
		}
		
		try
		{			
			con.setConnectTimeout(15 * 1000);
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setRequestMethod("POST");
			con.setUseCaches(false);
			con.setInstanceFollowRedirects(true);
			con.setRequestProperty("Content-Type", "multipart/form-data; boundary="+ BOUNDARY);
			HardWare.setKeepAlive(con);

			// CRLF plus MP_BOUNDARY delimits the file part, and the final double CRLF ends its
			// headers, so the image bytes follow directly.
			byte[] PicHeader = ("\r\n" + MP_BOUNDARY +"\r\n" +
					"Content-Disposition: form-data; name=\"pic\"; filename=\"image.jpg\"\r\n" +
					"Content-Type: image/jpeg\r\n\r\n").getBytes();
			byte[] end_data = ("\r\n" + MP_BOUNDARY + "--\r\n").getBytes();
		
			// Content-Length must equal the bytes actually written. Example: fields 120 bytes,
			// header 100, image 50,000 and end 20 give 50,240. paramToByte is called again below,
			// so it must return the same bytes both times.
			con.setRequestProperty("Content-Length", String.valueOf(paramToByte(params).length + PicHeader.length + new File(imagefile).length() + end_data.length));

			DataOutputStream dataOutputStream = new DataOutputStream(con.getOutputStream());
			dataOutputStream.write(paramToByte(params));
			dataOutputStream.write(PicHeader);
			try
			{
				InputStream input = new FileInputStream(new File(imagefile));

				byte[] buffer = new byte[4096];
				    
				int length = -1;
				while ((length = input.read(buffer)) != -1) 
				{
					dataOutputStream.write(buffer, 0, length);
				}
				input.close();
				dataOutputStream.write(end_data);

				dataOutputStream.flush();
				dataOutputStream.close();	
				
			} 
			catch (FileNotFoundException fnfe)
			{
				fnfe.printStackTrace();
				return res;
			}				
			
			try 
			{
	            InputStream in = con.getInputStream();
	            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
	            StringBuffer strbuffer = new StringBuffer(256);
	    
	            String result = null;
	            try 
	            {
	                while ((result = reader.readLine()) != null)
	                {
	                    strbuffer.append(result);
	                }
	                
	                reader.close();
	            } 
	            catch (Exception e) 
	            {
	            	e.printStackTrace();
	            }
	            
	            res = strbuffer.toString();	
	        } 
	        catch (IOException ioe) 
	        {
	        	ioe.printStackTrace();
	        }
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		finally
		{
			if (con != null)
			{
				con.disconnect();
			}			
		}

		return res;
	}
	
	/**
	 * For each index from 0 to size()-1, it takes the key, then looks up the value by that key.
	 * Each field is written as a delimiter line, a content-disposition line carrying the name, a
	 * blank line, the value and a CRLF. Example: the key "uid" with value "7" yields MP_BOUNDARY,
	 * CRLF, the disposition with name "uid", CRLF CRLF, "7", CRLF. StringBuilder writes a null
	 * value as the text null, and the bytes use the default charset.
	 */
	private static byte[] paramToByte(WccParameters params)
	{		
		StringBuilder temp = new StringBuilder(128);
		
		int loc = 0;
		while(loc<params.size()){
			String key = params.getKey(loc);
			temp.append(MP_BOUNDARY).append("\r\n");
			temp.append("content-disposition: form-data; name=\"")
				 .append(key).append("\"\r\n\r\n");
			temp.append(params.getValue(key)).append("\r\n");
			loc++;
		}
		
		return temp.toString().getBytes();
	}

	/**
	 * Returns "" when either argument is null, disconnecting the connection if there is one. When
	 * fillHeadWithMD5 is set, a 128-character text head goes before the data. The data is copied
	 * in 1 KiB chunks, and the reply lines are joined without newlines.
	 */
	public static String UploadFile(HttpURLConnection con, byte[] dataByte, boolean fillHeadWithMD5)
	{				
		String res = "";
		if (con == null || dataByte == null)
		{
			if (con != null)
			{
				con.disconnect();
			}
			
			return res;
		}
		
		try
		{			
			con.setConnectTimeout(15 * 1000);
			con.setDoInput(true);
			con.setDoOutput(true);
			try 
			{
				con.setRequestMethod("POST");
			} 
			catch (ProtocolException pe) 
			{
				pe.printStackTrace();
			}
			con.setUseCaches(false);
			con.setInstanceFollowRedirects(true);			
			con.setRequestProperty("Content-Type", "*/*");
			HardWare.setKeepAlive(con);

			DataOutputStream dataOutputStream = null;
			
			try 
			{
				dataOutputStream = new DataOutputStream(con.getOutputStream());				
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return res;
			}
			
			try
			{
				StringBuffer strbuffer = new StringBuffer();
				if (fillHeadWithMD5)
				{
					// the MD5 head is padded with 'f' to 128 characters
					int blank = 128;				
					String str_fills = "";
					String md5 = DataConverter.getMD5(dataByte);
					
					int sz = md5.length();
					strbuffer.append(md5);
					// Example: a 32-character MD5 string leaves 96, so 96 'f' characters follow
					// it. A string longer than 128 makes blank negative, and then no padding is
					// added.
					blank -= sz;
					
					for(int i = 0; i< blank; i++)
					{
						str_fills += "f";
					}
					strbuffer.append(str_fills);				
				}
				
				int bufferSize = 1024;
			    byte[] buffer = new byte[bufferSize];
				int length = 0;
				
				try 
				{
					InputStream inputStream = new ByteArrayInputStream(dataByte);
					if (fillHeadWithMD5)
					{
						// writeBytes writes the low byte of each char, which gives a byte-exact
						// result for the ASCII head.
						dataOutputStream.writeBytes(strbuffer.toString());
					}
			
					while((length = inputStream.read(buffer)) != -1)
					{
						dataOutputStream.write(buffer, 0, length);						
					}
					
					inputStream.close();
					dataOutputStream.flush();
					dataOutputStream.close();
				} 
				catch (Exception e1)
				{
					e1.printStackTrace();
					return res;
				}
				
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return res;
			}
			
			try 
			{
				InputStream in = con.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(in));
				StringBuffer strbuffer = new StringBuffer(256);
				
				String result = null;
				try 
				{
					while ((result = reader.readLine()) != null) 
					{
						strbuffer.append(result);
					}
					
					reader.close();
				} 
				catch (Exception e1) 
				{
					e1.printStackTrace();
				}
				
				res = strbuffer.toString();	
			} 
			catch (IOException ioe) 
			{
				ioe.printStackTrace();
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		finally
		{
			if (con != null)
			{
				con.disconnect();
			}			
		}

		return res;
	}

	/**
	 * Streams the file through an MD5 MessageDigest 1 KiB at a time, and DataConverter.convertMD5
	 * formats the digest. Any failure, such as a missing file, returns "".
	 */
	public static String getMD5(String FilePath)
	{
		String md5Hex = "";
		try 
		{
			byte[] buf = new byte[1024];
			MessageDigest digester  = MessageDigest.getInstance( "MD5" );
			
			FileInputStream in = new FileInputStream(FilePath);
			int byteCount;
			while((byteCount = in.read(buf)) > 0)
			{
				digester.update(buf, 0, byteCount);
			}
			
			try
			{
				in.close();
			}
			catch (Exception e)
			{}
			
			md5Hex = DataConverter.convertMD5(digester.digest());
		}
		catch (Exception e)
		{
		}	
		
		return md5Hex;
	}
	
	/**
	 * Case-sensitive suffix test, so "A.APK" returns false; null returns false.
	 */
	public static boolean isApk(String file)
	{
		return file != null && file.endsWith(".apk");
	}
	
	/**
	 * Case-sensitive suffix checks that return false for null. Every branch sets true, so the
	 * order of the chain does not change the result; "x.rmvb" matches only the .rmvb branch,
	 * because it ends in "vb", not ".rm".
	 */
	public static boolean isVideo(String file)
	{
		boolean IsVideo = false;
		
		if (file != null)
		{
			if (file.endsWith(".mp4"))
			{
				IsVideo = true;
			}
			else if (file.endsWith(".avi"))
			{
				IsVideo = true;
			}
			else if (file.endsWith(".rm"))
			{
				IsVideo = true;
			}
			else if (file.endsWith(".rmvb"))
			{
				IsVideo = true;
			}
			else if (file.endsWith(".wmv"))
			{
				IsVideo = true;
			}
			else if (file.endsWith(".mkv"))
			{
				IsVideo = true;
			}
			else if (file.endsWith(".mpe"))
			{
				IsVideo = true;
			}
			else if (file.endsWith(".mpg"))
			{
				IsVideo = true;
			}
			else if (file.endsWith(".mpg4"))
			{
				IsVideo = true;
			}
			else if (file.endsWith(".mpga"))
			{
				IsVideo = true;
			}
			else if (file.endsWith(".mpeg"))
			{
				IsVideo = true;
			}
			else if (file.endsWith(".mov"))
			{
				IsVideo = true;
			}
			else if (file.endsWith(".3gp"))
			{
				IsVideo = true;
			}
			else if (file.endsWith(".m4v"))
			{
				IsVideo = true;
			}
			else if (file.endsWith(".m4u"))
			{
				IsVideo = true;
			}
			else if (file.endsWith(".flv"))
			{
				IsVideo = true;
			}
			else if (file.endsWith(".asf"))
			{
				IsVideo = true;
			}
		}
		
		return IsVideo;
	}	
	
	/**
	 * Case-sensitive suffix checks for the listed audio and playlist extensions; null returns
	 * false.
	 */
	public static boolean isAudio(String file)
	{
		boolean IsAudio = false;
		
		if (file != null)
		{
			if (file.endsWith(".mp2"))
			{
				IsAudio = true;
			}
			else if (file.endsWith(".mp3"))
			{
				IsAudio = true;
			}
			else if (file.endsWith(".m4a"))
			{
				IsAudio = true;
			}
			else if (file.endsWith(".m4b"))
			{
				IsAudio = true;
			}
			else if (file.endsWith(".m4p"))
			{
				IsAudio = true;
			}
			else if (file.endsWith(".ape"))
			{
				IsAudio = true;
			}
			else if (file.endsWith(".ogg"))
			{
				IsAudio = true;
			}
			else if (file.endsWith(".wma"))
			{
				IsAudio = true;
			}
			else if (file.endsWith(".flac"))
			{
				IsAudio = true;
			}
			else if (file.endsWith(".m3u"))
			{
				IsAudio = true;
			}
		}
		
		return IsAudio;
	}
	
	/**
	 * Case-sensitive suffix test for four image types; unlike ImageFileFilter it does not
	 * lower-case the name, and it also accepts .gif.
	 */
	public static boolean isImage(String file)
	{
		return file.endsWith(".jpg") || file.endsWith(".jpeg") || file.endsWith(".png") || file.endsWith(".gif");
	}
	
	/**
	 * Case-sensitive suffix checks for the listed document extensions; null returns false.
	 */
	public static boolean isDocument(String file)
	{
		boolean IsDocument = false;
		
		if (file != null)
		{
			if (file.endsWith(".pdf"))
			{
				IsDocument = true;
			}
			else if (file.endsWith(".doc"))
			{
				IsDocument = true;
			}
			else if (file.endsWith(".docx"))
			{
				IsDocument = true;
			}
			else if (file.endsWith(".ppt"))
			{
				IsDocument = true;
			}
			else if (file.endsWith(".pptx"))
			{
				IsDocument = true;
			}
			else if (file.endsWith(".xls"))
			{
				IsDocument = true;
			}
			else if (file.endsWith(".xlsx"))
			{
				IsDocument = true;
			}
			else if (file.endsWith(".unkown"))
			{
				IsDocument = true;
			}
		}
		
		return IsDocument;
	}
	
	/**
	 * True for names ending in .txt, .csv or .xml, case-sensitive; null returns false.
	 */
	public static boolean isTxt(String file)
	{
		boolean IsTxt = false;
		
		if (file != null)
		{
			if (file.endsWith(".txt"))
			{
				IsTxt = true;
			}
			else if (file.endsWith(".csv"))
			{
				IsTxt = true;
			}
			else if (file.endsWith(".xml"))
			{
				IsTxt = true;
			}
			else if (file.endsWith(".csv"))
			{
				IsTxt = true;
			}
			else if (file.endsWith(".csv"))
			{
				IsTxt = true;
			}
			else if (file.endsWith(".csv"))
			{
				IsTxt = true;
			}
		}
		
		return IsTxt;	
	}
	
	/**
	 * True for names ending in .rar or .zip, case-sensitive; null returns false.
	 */
	public static boolean isZip(String file)
	{
		boolean IsZip = false;
		
		if (file != null)
		{
			if (file.endsWith(".rar"))
			{
				IsZip = true;
			}
			else if (file.endsWith(".zip"))
			{
				IsZip = true;
			}
		}
		
		return IsZip;
	}	
}
