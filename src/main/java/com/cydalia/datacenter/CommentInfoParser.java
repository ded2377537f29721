/*
 * Fills a CommentsInfo from a JSON response string: first the top-level paging, topic and audio
 * fields, then one BehaviorInfo for each element of the first comment array it finds. Each field
 * is copied only when its key exists, and for several fields a key read later overrides an earlier
 * one. Audio values at both levels get device, city and user query parameters appended and are
 * wrapped in AudioInfo objects named after the filtered value. It returns true only when the whole
 * document parses; after a failure the target keeps whatever was set before the exception.
 */
package com.cydalia.datacenter;

import android.content.Context;

import com.dalvaza.json.JSONArray;
import com.dalvaza.json.JSONObject;
import com.cydalia.util.DataConverter;
import com.cydalia.util.FileManager;
import com.cydalia.util.HardWare;
import com.cydalia.util.Validator;

import java.util.ArrayList;
import java.util.List;

public class CommentInfoParser {
	
	static final String KeyCommentsArray = "comments";
	static final String KeyCommentId = "cmtid";
	static final String KeyCommentator = "user_name";
	static final String KeyCommentImageUrl = "img";
	static final String KeyCommentContent = "comment";
	static final String KeyCommentDate = "time";

	public static boolean parser(Context app,String strJson, CommentsInfo commentsinfo) {
		boolean parserSucceed = false;
		
		// Nothing is written to commentsinfo in this case.
		if (strJson == null || "".equals(strJson) || commentsinfo == null) {
			return parserSucceed;
		}
		try {
			JSONObject infos = new JSONObject(strJson);
			if(infos.has("num")){
				commentsinfo.setNum(infos.getInt("num"));
			}
			if(infos.has("pages")){
				commentsinfo.setRemoteTotalPageNum(infos.getInt("pages"));
			}
			if(infos.has("page")){
				commentsinfo.setCurRemotePage(infos.getInt("page"));
			}
			if(infos.has("report_caid")){
				commentsinfo.setCaid(infos.getString("report_caid"));
			}
			if(infos.has("caid")){
				commentsinfo.setTopicId(infos.getString("caid"));
			}
			if(infos.has("content")){
				commentsinfo.setDescription(infos.getString("content"));
			}
			if(infos.has("name")){
				commentsinfo.setTopicTitle(infos.getString("name"));
			}
			// Unlike the fields above, shareurl is assigned even when the key is absent, so any
			// previous value is replaced.
			commentsinfo.setShareUrl(infos.optString("shareurl"));
			//获取音频URL
			String audiourl="";
			if(infos.has("audio")){
				audiourl=infos.getString("audio");
			}
			// When both keys are present, "audioname" wins because it is read second.
			if(infos.has("audioname")){
				audiourl=infos.getString("audioname");
			}
			if(Validator.isEffective(audiourl)){
				
				// Parameters are appended with '&' and no '?' is added, so the source value must
				// already carry its own query separator.
				String url=audiourl+"&udid="+HardWare.getDeviceId(app)+"&v="+DataConverter.urlEncode("6.1.0")
				+"&city_id="+WccConfigure.getSelectedCityId(app)+"&source=android"+"&urid="+WccConfigure.getUserId(app);
				
				// The cached file is named from the filtered source value, not the extended URL,
				// so the device and user parameters never change the file name.
				String filename=DataConverter.FilterFileChar(audiourl)+".aac";
				AudioInfo audio=new AudioInfo(filename,FileManager.getExWccAudioPath(),url);
				commentsinfo.setAudio(audio);
			}
			List<BehaviorInfo> comments = new ArrayList<BehaviorInfo>();
			// The list is attached before any item is parsed, so if an item throws, commentsinfo
			// keeps the comments added up to that point.
			commentsinfo.setComments(comments);
			JSONArray CommentsArray = null;
			// Only the first key present, in the order comments, items, userexp, is read; with
			// none of them the list stays empty and the parse still succeeds.
			if(infos.has(CommentInfoParser.KeyCommentsArray)){
				CommentsArray = infos.getJSONArray(CommentInfoParser.KeyCommentsArray);
			}else if(infos.has("items")){
				CommentsArray = infos.getJSONArray("items");
			}else if(infos.has("userexp")){
				CommentsArray = infos.getJSONArray("userexp");
			}
			
			if(CommentsArray!=null){
				int Size=CommentsArray.length();
				for (int i = 0; i < Size; i++) {
					JSONObject CommentItem = CommentsArray.getJSONObject(i);
					BehaviorInfo comment = new BehaviorInfo();
					if(CommentItem.has("urid")){
						comment.setID(CommentItem.getString("urid"));
					}
					if (CommentItem.has(CommentInfoParser.KeyCommentImageUrl)) {
						comment.setImageUrl(CommentItem.getString(CommentInfoParser.KeyCommentImageUrl),true);
					}
					if (CommentItem.has(CommentInfoParser.KeyCommentator)) {
						comment.setNickName(CommentItem.getString(CommentInfoParser.KeyCommentator));
					}
					// "name" overrides "user_name" when both exist.
					if (CommentItem.has("name")) {
						comment.setNickName(CommentItem.getString("name"));
					}
					if (CommentItem.has(CommentInfoParser.KeyCommentDate)) {
						comment.setActionDate(CommentItem.getString(CommentInfoParser.KeyCommentDate));
					}
					if(CommentItem.has("point")){
						comment.setGrade(CommentItem.getString("point"));
					}
					// The same time value is also tried as an integer; a non-numeric time leaves
					// elapse time unset instead of failing the whole parse.
					try{
						if(CommentItem.has(CommentInfoParser.KeyCommentDate)){
							comment.setElapseTime(CommentItem.getInt(CommentInfoParser.KeyCommentDate));
						}
					}catch(Exception e){
					}
					if (CommentItem.has(CommentInfoParser.KeyCommentContent)) {
						comment.setContent(CommentItem
								.getString(CommentInfoParser.KeyCommentContent));
					}
					if (CommentItem.has("cmt")) {
						comment.setContent(CommentItem
								.getString("cmt"));
					}
					// Resulting id priority is cmtid, then cmid, then acid, because the later
					// assignments overwrite acid.
					if (CommentItem.has("acid")) {
						comment.setCommentId(CommentItem.getString("acid"));
					}
					if (CommentItem.has("cmtid")) {
						comment.setCommentId(CommentItem.getString("cmtid"));
					}else if(CommentItem.has("cmid")){
						comment.setCommentId(CommentItem.getString("cmid"));
					}
					
					
					//获取音频URL
					audiourl="";
					if(CommentItem.has("audiourl")){
						audiourl=CommentItem.getString("audiourl");
					}
					if(CommentItem.has("audioname")){
						audiourl=CommentItem.getString("audioname");
					}
					if(Validator.isEffective(audiourl)){
						
						String url=audiourl+"&udid="+HardWare.getDeviceId(app)+"&v="+DataConverter.urlEncode("6.1.0")
						+"&city_id="+WccConfigure.getSelectedCityId(app)+"&source=android"+"&urid="+WccConfigure.getUserId(app);
						
						String filename=DataConverter.FilterFileChar(audiourl)+".aac";
						// Unlike the topic audio, no directory is passed to this AudioInfo.
						AudioInfo audio=new AudioInfo(filename,url);
					
						// Play count and duration are optional; a non-integer value is skipped
						// rather than aborting the item.
						try{
							if(CommentItem.has("playcount")){
								audio.setCount_play(CommentItem.getInt("playcount"));
							}
						}catch(Exception e){
						}
						try{
							if(CommentItem.has("mediatime")){
								audio.setDuration(CommentItem.getInt("mediatime"));
							}
						}catch(Exception e){
						}
						comment.setAudio(audio);
					}
					comments.add(comment);
				}
			}
			parserSucceed = true;
			
		} catch (Exception e) {
			parserSucceed = false;
			e.printStackTrace();
		}
		return parserSucceed;
	}

}
