/*
 * Installs itself as the process-wide default handler once init has run, writes each crash as
 * time, device, thread and stack trace to its own file, and then passes the crash to the previous
 * handler. sendPreviousReportsToServer does nothing until init has set the context; it sends all
 * saved crash files together in one batch and deletes them only when the whole batch succeeds.
 */
package com.dalvaza;

import android.content.Context;
import android.os.Build;

import com.cydalia.datacenter.RemoteServer;
import com.cydalia.util.FileManager;
import com.cydalia.util.VeDate;

import java.io.File;
import java.io.FileFilter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes each uncaught exception to a file "crash-<time>.log" in FileManager.getLogPath, then
 * lets the handler that was there before end the process. Saved logs go to the server as reports
 * (act "Crash") once the network is back, and are deleted when the server takes them.
 */
public class WccCrashHandler implements Thread.UncaughtExceptionHandler {

	private static WccCrashHandler instance;

	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private WccCrashHandler() {
	}

	public static synchronized WccCrashHandler getInstance() {
		if (instance == null)
			instance = new WccCrashHandler();
		return instance;
	}

	public void init(Context context) {
		mContext = context;
		// Without this check a second init would save this object as its own previous handler, and
		// uncaughtException would then call itself without end.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			StringWriter trace = new StringWriter();
			ex.printStackTrace(new PrintWriter(trace));
			String log = VeDate.getCurDayTime() + "\n" + Build.MANUFACTURER + " " + Build.MODEL
					+ " Android " + Build.VERSION.RELEASE + " 6.1.0\n" + thread.getName() + "\n" + trace;
			// The millisecond time in the file name keeps two crashes from overwriting each
			// other's log.
			FileManager.wOverride(FileManager.getLogPath() + "crash-" + System.currentTimeMillis() + ".log", log);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// When there was no previous handler, the trace is only printed and the process is not
		// ended here.
		if (mDefaultHandler != null)
			mDefaultHandler.uncaughtException(thread, ex);
		else
			ex.printStackTrace();
	}

	public void sendPreviousReportsToServer() {
		if (mContext == null)
			return;
		File[] files = new File(FileManager.getLogPath()).listFiles(new FileFilter() {
			public boolean accept(File file) {
				return file.getName().startsWith("crash-");
			}
		});
		if (files == null || files.length == 0)
			return;
		List<WccReport> reports = new ArrayList<WccReport>();
		for (File file : files) {
			WccReport report = new WccReport(mContext);
			report.act = "Crash";
			report.dobj = file.getName();
			report.iobj = FileManager.r(file.getPath());
			report.start = file.lastModified() / 1000 + "";
			report.end = report.start;
			reports.add(report);
		}
		String ret = RemoteServer.sendReport(mContext, reports);
		// The files are kept unless the server answers with result 0, so a failed upload is sent
		// again on the next call.
		if (ret != null && WccReport.parseResult(ret) == 0) {
			for (File file : files)
				file.delete();
		}
	}
}
