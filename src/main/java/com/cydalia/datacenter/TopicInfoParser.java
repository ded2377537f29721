/*
 * Turns topic-list JSON into a TopicSheetInfo and each item into a TopicInfo. Paging fields, the
 * message and the items are read first. Categories come from "range"; when they parse, the raw
 * array is cached to a file, and the cached copy is read back whenever none were obtained. Each
 * topic is parsed by the private JSONObject overload, whose "subjects" records go through the
 * MediaInfo overload.
 */
package com.cydalia.datacenter;

import android.content.Context;

import com.dalvaza.json.JSONArray;
import com.dalvaza.json.JSONObject;
import com.cydalia.util.DataConverter;
import com.cydalia.util.FileManager;

import java.util.ArrayList;
import java.util.List;

public class TopicInfoParser {

	/**
	 * Returns false for null or empty input, a null sheet, an errno of "255", or any exception
	 * outside the category step.
	 */
	public static boolean parser(Context app,String strJson, TopicSheetInfo topicsheet){

		boolean bret = false;
		if (strJson ==null || "".equals(strJson)
				|| topicsheet == null)
		return bret;
		try {
			JSONObject infos = new JSONObject(strJson);
			if ( infos.has("errno") && infos.getString("errno").equals( "255")){
				return bret;
			}

//*********************************解析 TopicInfo
			List<TopicInfo> topics = new ArrayList<TopicInfo>();
			// The list is attached before items are added, so the sheet holds the list that is
			// filled below.
			topicsheet.setObjects(topics);
			if (infos.has("pages")){
				topicsheet.setRemoteTotalPageNum(DataConverter.parseInt(infos.getString("pages")));
			}
			if (infos.has("page")){
				topicsheet.setCurRemotePage(DataConverter.parseInt(infos.getString("page")));
			}
			// Page 3 of 3 marks the sheet as exhausted. This code only ever sets the flag to true,
			// and it compares whatever values the sheet held when either key is absent.
			if (topicsheet.getCurRemotePage() == topicsheet.getRemoteTotalPageNum()){
				topicsheet.setNoMoreDatas(true);
			}
			if (infos.has("message")) 
				topicsheet.setStatement(infos.getString("message"));
			
			if (infos.has("items")){
				JSONArray jTopics = infos.getJSONArray("items");
				JSONObject tmp;
				int size = jTopics.length();				
				for(int i=0; i<size; i++){
					tmp = jTopics.getJSONObject(i);
					TopicInfo topic = new TopicInfo();
					// An item that fails to parse is skipped rather than failing the sheet.
					if(parser(app,tmp, topic))
						topics.add(topic);
				}
			}
			
//			*********************************解析 categors
			List<IdNameItemInfo> cates = new ArrayList<IdNameItemInfo>(); 
			if (infos.has("range")){
				// Has its own catch, so a bad "range" or a failed cache write does not abort the
				// topic parse.
				try {
					///cache
					if(CommodityInfoParser.parserCategorys(app,infos.getJSONArray("range").toString(),cates)){
						FileManager.wOverride(FileManager.getExposureCategoryLogPath()+"_topic"
								, infos.getJSONArray("range").toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(cates.size() <= 0){// fall back to the cached categories
				// Used when "range" is absent or yielded no categories, so the sheet can still
				// carry the last cached set.
				String JsonArray = FileManager.r(FileManager.getExposureCategoryLogPath()+"_topic");
				CommodityInfoParser.parserCategorys(app,JsonArray,cates);
			}
			topicsheet.setCategorys(cates);
						
			bret = true;
		} catch (Exception e) {
		}
		
		return bret;
	}
	
	/**
	 * Parses the string into a JSONObject and delegates, returning false on null, empty or
	 * malformed input.
	 */
	public static boolean parser(Context app,String strJson, TopicInfo topic){
		
		boolean bret=false;
		if (strJson ==null || "".equals(strJson)
				|| topic == null)
		return bret;
		try {
			JSONObject toppic = new JSONObject(strJson);
			bret = parser(app,toppic, topic);
		} catch (Exception e) {
		}
		return bret;
	}
	
	/**
	 * Returns false for null arguments or any exception. Fields set before an exception stay on
	 * topicinfo.
	 */
	private static boolean parser(Context app,JSONObject topic, TopicInfo topicinfo){
		
		boolean bret = false;
		if (topic ==null  || topicinfo == null)
		return bret;
		try {
			List<MediaSheetInfo> reports = new ArrayList<MediaSheetInfo>();
			// Reports are attached up front, so a topic without "subjects" still has an empty list
			// rather than null.
			topicinfo.setReports(reports);
			
			if (topic.has("title")) 
				topicinfo.setTitle(DataConverter.StringFilter(topic.getString("title")));
			if (topic.has("pubdate")) 
				topicinfo.setUpdateTime(topic.getString("pubdate"));
			if (topic.has("level")) 
				topicinfo.setLevel(topic.getString("level"));
			if(topic.has("suid"))
				topicinfo.setTopicId(topic.getString("suid"));
			if(topic.has("scope"))
				topicinfo.setScope(topic.getString("scope"));
			
			if(topic.has("icon"))
				topicinfo.setImageUrl(topic.getString("icon"),true);
				
			if (topic.has("shareurl")) 
				topicinfo.setShareUrl(topic.getString("shareurl"));
			if (topic.has("cmt")) 
				topicinfo.setCommentCount(topic.getString("cmt"));
			if(topic.has("weight"))
				topicinfo.setTopAble(topic.getString("weight"));
			
			//*****************解析tops***************************			
			if(topic.has("banners")){
				
				MediaSheetInfo tops = new MediaSheetInfo();
				JSONArray jtops = topic.getJSONArray("banners");
				if (jtops != null) {
					int topsize = jtops.length();					
					for (int ti = 0; ti < topsize; ti++) {
						MediaInfo top = new MediaInfo();
						// Each banner entry is a bare string used as the image of one MediaInfo.
						top.setImageUrl(jtops.getString(ti),6,true);
						tops.addMedia(top);
					}
				}
				topicinfo.setTops(tops);
			}				
			
			//*****************解析Events***************************
			if(topic.has("contents")){
				MediaSheetInfo events = new MediaSheetInfo();
				JSONArray jevents = topic.getJSONArray("contents");
				if (jevents != null) {
					int topsize = jevents.length();
					JSONObject tmpjObject;
					
					for (int ti = 0; ti < topsize; ti++) {
						tmpjObject = jevents.getJSONObject(ti);
						MediaInfo top = new MediaInfo();
						top.setTitle(tmpjObject.optString("title"));
						top.setDescription(tmpjObject.optString(	"content"));
						
						//***** 解析events里面的subject *****
						if (tmpjObject.has("subject")) {
							// A bad subject is caught here, so its event is still added, just
							// without details.
							try {
								JSONObject subct = tmpjObject.getJSONObject("subject");
								List<IdNameItemInfo> ins = new ArrayList<IdNameItemInfo>();
								IdNameItemInfo in = new IdNameItemInfo();
								if (subct.has("name"))
									in.setName(subct.getString("name"));
								if (subct.has("content"))
									in.setMediaPath(subct.getString("content"));
								
								ins.add(in);
								top.setDetails(ins);
							} catch (Exception e) {e.printStackTrace();}
						}
						events.addMedia(top);
					}
				}
				topicinfo.setEvents(events);
			}
			
			//*****************解析TopicReports***************************
			if(topic.has("subjects")){
				JSONArray jReports = topic.getJSONArray("subjects");
				if (jReports != null) {
					int topsize = jReports.length();
					JSONObject tmpsubs;
					for (int ti = 0; ti < topsize; ti++) {
						tmpsubs = jReports.getJSONObject(ti);
						MediaSheetInfo top = new MediaSheetInfo();
						// The sheet is added before its records are parsed, so a subject whose
						// records all fail still appears, empty.
						reports.add(top);
						
						if(tmpsubs.has("title"))
							top.setTitle(tmpsubs.getString("title"));
						if(tmpsubs.has("records")){
							JSONArray jrds = tmpsubs.getJSONArray("records");
							JSONObject jrd;
							int jrdcount = jrds.length();									
							for (int ri = 0; ri < jrdcount; ri++) {
								jrd = jrds.getJSONObject(ri);
								MediaInfo record = new MediaInfo();
								// Records that fail to parse are left out of the sheet.
								if(parser(app,jrd.toString(),record)){
									top.addMedia(record);
								}
							}
						}
					}
				}
			}
			
			bret = true;
		} catch (Exception e) {
		}

		return bret;

	}
	
	/**
	 * Always sets title and release time. When both "type" and "content" exist, type 3 stores
	 * content as a website with type "1", type 5 stores it as a bnid with type "6", and type 2
	 * reads content as an array of named detail groups. A non-integer "type" makes the whole
	 * record fail.
	 */
	private static boolean parser(Context app,String strJson, MediaInfo data){
		
		boolean bret = false;
		if (strJson ==null || "".equals(strJson)
				|| data == null)
		return bret;
		
		try {
			JSONObject record = new JSONObject(strJson);
			
			data.setTitle(record.optString("name"));
			data.setReleaseTime(record.optString("pubdate"));
			if(record.has("type") && record.has("content")){
				int type = record.getInt("type");
				if(type == 3){///url		
					data.setWebSite(record.getString("content"));
					data.setType("1");
				}
				else if(type == 5){//bnid
					data.setBnid(record.getString("content"));
					data.setType("6");
				}
				else if(type == 2) {
					try{
						JSONArray details = record.getJSONArray("content");																	
						int detsize = details.length();
						JSONObject pjObject;
						
						List<IdNameItemInfo> ins = new ArrayList<IdNameItemInfo>();								
						for(int ti = 0; ti<detsize; ti++){							
							pjObject = details.getJSONObject(ti);							
							IdNameItemInfo in = new IdNameItemInfo();
							in.setName(pjObject.optString("name"));
							// "details" may be an array, where each entry becomes one property, or
							// a single value, which becomes a one-element list. When it is absent,
							// no properties are set.
							JSONArray lastarray = pjObject.optJSONArray("details");
							if (lastarray != null) {
								int lastsize = lastarray.length();																	
								List<String> strs = new ArrayList<String>();								
								for(int li = 0;li<lastsize;li++){									
									strs.add(lastarray.getString(li));
								}								
								in.setProperties(strs);								
							}
							else if (pjObject.has("details")){
								List<String> strs = new ArrayList<String>();
								strs.add(pjObject.optString("details"));
								in.setProperties(strs);
							}
							ins.add(in);
						}
						data.setDetails(ins);
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			bret = true;
		} catch (Exception e) { }
		return bret;
	}
}
