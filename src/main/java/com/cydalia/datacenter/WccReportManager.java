/*
 * Singleton that stores usage reports through DataBaseHelper and uploads them. addReport saves one
 * timestamped report and, once the stored count reaches 50, posts SendReport to the application
 * handler. readAndSendReport groups stored reports by user, dist, version and city, sends each
 * group in batches of at most 100, and deletes a batch only when the server result parses to 0.
 * The class-level isReporting flag lets only one upload run at a time.
 */
package com.cydalia.datacenter;

import android.content.Context;

import com.dalvaza.WccApplication;
import com.dalvaza.WccReport;
import com.cydalia.util.HardWare;
import com.cydalia.util.MessageConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WccReportManager {
	private static WccReportManager instance = null;

	DataBaseHelper	dbhelper;
	
	/**
	 * Read and written only under the class lock, in claimReporting and in the finally block.
	 */
	static boolean isReporting = false;
	
	private WccReportManager(Context wccApp) {
		dbhelper = DataBaseHelper.getInstance(wccApp);
	}

	public static synchronized WccReportManager getInstance(Context wccApp) {
		if (instance == null) {
			instance = new WccReportManager(wccApp);
		}
		return instance;
	}

	/**
	 * After this, the next getInstance call builds a new manager.
	 */
	public static void Destroy() {
		if(instance != null){
			instance.dbhelper = null;
		}
		instance = null;
	}
	
	public void readAndSendReport(Context context){

		// A caller arriving while another upload runs returns at once without sending.
		if(claimReporting()){
			
			try {
		
		// The helper can be null on an instance kept after Destroy.
		if(dbhelper == null){
			dbhelper = DataBaseHelper.getInstance(context);
		}
		
		List<WccReport> reports = dbhelper.getReportList(context);
		
		HashMap<String, List<WccReport>> tmpReports = new HashMap<String, List<WccReport>>();
		
		for(int i=0,length=reports.size();i<length;i++){
			WccReport report = reports.get(i);
			// Reports may only be sent together when all four of these fields match.
			String key = report.urid+"&"+report.dist +"&"+report.repv+"&"+report.city;
			List<WccReport> rp = tmpReports.get(key);
			if(rp == null){
				rp = new ArrayList<WccReport>();
				rp.add(report);
				tmpReports.put(key, rp);
			}else{
				rp.add(report);
			}
		}
		
		Set<Map.Entry<String,List<WccReport>>> set = tmpReports.entrySet();
		for(Map.Entry<String,List<WccReport>> e:set){
			List<WccReport> rp = e.getValue();
			
			int count = rp.size();
			// For example, 250 reports give stack 2 and rest 50: batches [0,100) and [100,200),
			// then [200,250).
			int stack = count / 100;
			int rest  = count - stack * 100;
			int index = 0;
			
			for(int i=0;i<stack;i++){
				index = (i+1)*100;
				List<WccReport> trp = rp.subList(index-100, index);
				
				String ret = RemoteServer.sendReport(context, trp);
				// A failed or rejected batch stays in the database and is retried on a later run.
				if(ret != null && WccReport.parseResult(ret) == 0){
					dbhelper.deleteReport(trp);
				}
			}
			
			// When the count is a multiple of 100, rest is 0 and no extra batch is sent.
			if(rest > 0){
				
				List<WccReport> trp = rp.subList(index, index+rest);
				
				String ret = RemoteServer.sendReport(context, trp);
				if(ret != null && WccReport.parseResult(ret) == 0){
					dbhelper.deleteReport(trp);
				}
			}
		}
		tmpReports.clear();
			} finally {
				// Resetting in finally keeps an exception from blocking every later upload.
				synchronized (WccReportManager.class) {
					isReporting = false;
				}
			}
		}
	}
	
	private static synchronized boolean claimReporting() {
		if (isReporting) return false;
		isReporting = true;
		return true;
	}
	
	public void addReport(Context context, final String act, final String dobj, final String iobj, final String city){
		// Does nothing once Destroy has cleared the helper.
		if(dbhelper != null){
			WccReport report = null;
			if(city == null){
				// A null city falls back to the currently selected city.
				report = new WccReport(context, WccConfigure.getSelectedCityId(context));
			}else{
				report = new WccReport(context, city);
			}
			if(act != null)	report.act = act;
			if(dobj != null) report.dobj = dobj;
			if(iobj != null) report.iobj = iobj;
			// Start and end share one timestamp in whole seconds.
			String time = System.currentTimeMillis()/1000 +"";
			report.start = time;
			report.end = time;
			dbhelper.addReport(report);
			if(dbhelper.getReportCount() >= 50){
				HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.SendReport);
			}
		}
	}
	
	public void addReport(Context context, final String act, final String dobj, final String iobj){
		addReport(context, act, dobj, iobj, null);
	}
	
}
