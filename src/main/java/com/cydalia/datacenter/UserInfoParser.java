/*
 * Turns JSON response strings about a user into the app's data holders: profile counts, detail,
 * follows, monthly points, collections and claims, activity feed, award pages and linked Weibo
 * accounts. The envelope parsers read errno and store it on the target object. For errno "0" they
 * hand each sub-object or sub-array to a helper as a re-serialized string, which parses it again
 * and fills a list on the holder. Optional sections sit in their own try blocks, so a failing
 * section leaves only that part unset, while a throwing read outside those blocks ends the whole
 * call. For the envelope parsers a true result means the envelope was read, not that the server
 * reported success. A static counter feeds builders that produce sample award responses.
 */
package com.cydalia.datacenter;

import android.content.Context;

import com.dalvaza.award.AwardItemInfo;
import com.dalvaza.award.UserAwardInfo;
import com.dalvaza.json.JSONArray;
import com.dalvaza.json.JSONObject;
import com.cydalia.util.DataConverter;

import java.util.ArrayList;
import java.util.List;

public class UserInfoParser {
	static final String TAG = "UserInfoParser";
	
	/**
	 * The envelope parsers compare this value with "0" before reading any body section.
	 */
	static final String KeyErrorType = "errno";	
	
	static final String KeyUserDetailObject = "user";
	static final String KeyCurScore = "points";
	static final String KeyIsFollowed = "isfollow";
	static final String KeyUserCollectionsObject = "favorite";
	static final String KeyUserClaimsObject = "claim";
	static final String KeyUserActivesArray = "trends";
	static final String KeyUserCouponsArray = "couponlist";
	static final String KeyUserAwardsArray = "awards";
	static final String KeyUserScoresArray = "pointlist";
	static final String KeyUserFollowsArray = "followlist";
	/**
	 * Both list keys have the value "list"; they are told apart only by their parent object,
	 * "favorite" or "claim".
	 */
	static final String KeyUserCollectionsArray = "list";
	static final String KeyUserClaimsArray = "list";
	static final String KeyUserCardsArray = "cards";
	
	static final String KeyUserAccountID = "phone";	
	
	static final String KeyMemberName = "name";
	static final String KeyMemberID = "urid";
	
	/**
	 * KeyMemberName, KeyNickName and KeyCommodityName all read the same "name" key from different
	 * kinds of item.
	 */
	static final String KeyNickName = "name";
	static final String KeyGender = "gender";
	static final String KeyBirthday = "birthday";
	static final String KeyCityName = "city";
	static final String KeyImageUrl = "img";
	
	static final String KeyCommoditySize = "commodity";
	/**
	 * Same key as KeyUserActivesArray: parser reads it as a count string, parserUserActive as an
	 * array of feed items.
	 */
	static final String KeyActiveSize = "trends";
	static final String KeyAwardSize = "prize";
	static final String KeyWeiboSize = "weibo";

	static final String KeyLoginFlag = "login";
	static final String KeyScoreMonth = "month";
	static final String KeyScoreGain = "positive";
	static final String KeyScoreConsume = "negative";

	static final String KeyAwardName = "pname";
	static final String KeyAwardMyName = "uname";
	/**
	 * Also read by parserUserDetail, both as the bound phone and as the user ID.
	 */
	static final String KeyAwardMyPhone = "phone";
	static final String KeyAwardMyAddress = "addr";
	static final String KeyAwardStartTime = "start";
	static final String KeyAwardEndTime = "end";
	static final String KeyAwardTime = "time";
	static final String KeyAwardStatus = "state";
	static final String KeyAwardType = "awardtype";
	static final String KeyCardID = "cardid";
	static final String KeyBarcode = "barcode";
	static final String KeyPkid = "pkid";
	
	static final String KeyCommodityName = "name";			
	static final String KeyDescription = "desc";				//描述
	
	static final String KeyElapseTime = "date";
	static final String KeyCityID = "ctid";
	
	/**
	 * Returns false for null or empty input, a null userInfo, or a throw outside the inner try
	 * blocks; fields already set stay on userInfo in that case. Returns true once the envelope is
	 * read, even for a non-zero errno.
	 */
	static public boolean parser(Context app,String strJson,UserInfo userInfo){
		boolean isVaild = false;
		
		if(strJson!=null&&!"".equals(strJson)&&userInfo!=null){
			try {
				JSONObject infos = new JSONObject(strJson);				
				String err = infos.getString(KeyErrorType);
				String login = infos.getString(KeyLoginFlag);				
				
				// Server code "255" with login "0" is stored as "1"; errno "255" with login "1"
				// keeps "255". Both keys must be present or the call fails.
				if("255".equals(err)&&"0".equals(login)){
					userInfo.setErrorType("1");
				}else{
					userInfo.setErrorType(err);
				}
				
				boolean isParserSuc = "0".equals(err);
				if(isParserSuc){
					// These two counts are read without an inner guard, so a throw here ends the
					// whole parse.
					userInfo.setCommoditysSize(infos.getString(KeyCommoditySize));
					userInfo.setActivesSize(infos.getString(KeyActiveSize));
					
					// One try covers three counts: if the coupons read throws, the awards and
					// weibo counts are skipped too.
					try {
						userInfo.setCouponsSize(infos.getString("coupons"));
						userInfo.setAwardsSize(infos.getString(KeyAwardSize));
						userInfo.setWeibosSize(infos.getString(KeyWeiboSize));
					} catch (Exception e) {
					}
															
					// When the follow flag is present only it is stored; otherwise the points
					// value goes to WccConfigure, and optString keeps a missing points key from
					// throwing.
					if(infos.has(KeyIsFollowed)){
						userInfo.setFollowed(infos.getString(KeyIsFollowed));
					}else{
						//Keep current points
						WccConfigure.setUserPoints(app,infos.optString(KeyCurScore));
					}
								
					//Start parsering UserDetail
					try {
						// The detail is attached only if every step in this block succeeds;
						// parserUserDetail's boolean is not checked, so a partly filled detail can
						// still be attached.
						UserDetailInfo userDetailInfo = new UserDetailInfo();
						userDetailInfo.setCurScore(infos.getString(KeyCurScore));
						JSONObject UserDetail = infos.getJSONObject(KeyUserDetailObject);
						parserUserDetail(app,UserDetail.toString(),userDetailInfo);
						userInfo.setDetailinfo(userDetailInfo);
					} catch (Exception e) {
					}					

					try {
						//Start parsering UserFollow
						UserFollowInfo FollowInfo = new UserFollowInfo();
						// Follows are attached only if this block completes; a false result from
						// the helper for a bad member does not stop the attach.
						JSONArray FollowArray = infos.getJSONArray(KeyUserFollowsArray);
						parserUserFollows(app,FollowArray.toString(),FollowInfo);
						userInfo.setFollowinfo(FollowInfo);
					} catch (Exception e) {
					}
					
					//Start parsering UserScore
					UserScoreInfo ScoreInfo = new UserScoreInfo();
					// Unlike the sections above, this read has no inner try: a missing or
					// malformed pointlist sends control to the outer catch and the call returns
					// false, with the earlier sections already set.
					JSONArray ScoreArray = infos.getJSONArray(KeyUserScoresArray);
					parserUserScores(ScoreArray.toString(),ScoreInfo);
					userInfo.setScoreinfo(ScoreInfo);
				}
				
				// Reached for any errno, so true only means the envelope and its errno and login
				// keys were read.
				isVaild = true;
				
			} catch (Exception e) {
				e.printStackTrace();
				isVaild = false;	
			} 		
		}
		
		return isVaild;
	}
	
	/**
	 * Reads the favorites and claims lists from one response. Each section has its own try, so one
	 * missing object leaves the other intact. A failure reading the envelope stores "254" as the
	 * error type.
	 */
	static public boolean parserCollectAndClaim(Context app,String strJson,UserInfo userInfo){
		boolean isVaild = false;
		
		if(strJson!=null&&!"".equals(strJson)&&userInfo!=null){
			try {
				JSONObject infos = new JSONObject(strJson);				
				String err = infos.getString(KeyErrorType);
				String login = infos.getString(KeyLoginFlag);				
				
				if("255".equals(err)&&"0".equals(login)){
					userInfo.setErrorType("1");
				}else{
					userInfo.setErrorType(err);
				}
				
				boolean isParserSuc = "0".equals(err);
				if(isParserSuc){
					
					try {
						//Start parsering Collections inside json
						JSONObject Detail = infos.getJSONObject(KeyUserCollectionsObject);
						UserCollectionInfo CollectionInfo = new UserCollectionInfo();
						JSONArray CollectionArray = Detail.getJSONArray(KeyUserCollectionsArray);
						// A fresh list for each section; parserUserCommoditys appends to it, and a
						// failure partway through keeps the items before it, which are still
						// attached.
						List<CommodityInfo> collections = new ArrayList<CommodityInfo>();
						parserUserCommoditys(app,CollectionArray.toString(),collections);
						CollectionInfo.setCollections(collections);
						userInfo.setCollectioninfo(CollectionInfo);
						
					} catch (Exception e) {
					}					
					
					try {
						//Start parsering Claims inside json
						JSONObject Detail = infos.getJSONObject(KeyUserClaimsObject);
						UserClaimInfo ClaimInfo = new UserClaimInfo();
						JSONArray ClaimArray = Detail.getJSONArray(KeyUserClaimsArray);
						List<CommodityInfo> claims = new ArrayList<CommodityInfo>();
						parserUserCommoditys(app,ClaimArray.toString(),claims);
						ClaimInfo.setClaims(claims);
						userInfo.setClaiminfo(ClaimInfo);
					} catch (Exception e) {
					}										
				}
				
				isVaild = true;	
				
			} catch (Exception e) {
				userInfo.setErrorType("254");
				e.printStackTrace();
				isVaild = false;	
							
			} 		
		}
		
		return isVaild;
	}
	
	
	//Logged-in user information
	static boolean parserUserDetail(Context app,String UserDetailObject,UserDetailInfo userDetailInfo){
		// Name, birthday, city, gender and image must all be readable: if any read throws, false
		// is returned and the fields set before it remain.
		boolean isVaild = false;

		if(UserDetailObject!=null&&!"".equals(UserDetailObject)&&userDetailInfo!=null){
			// Declared outside the try so the ID read below can use it; the return in the catch
			// ensures it is assigned by that point.
			JSONObject infos;
			try {
				infos = new JSONObject(UserDetailObject);
				
				userDetailInfo.setNickName(infos.getString(KeyNickName));
				
				userDetailInfo.setBirthday(infos.getString(KeyBirthday));
				userDetailInfo.setCityName(infos.getString(KeyCityName));
				userDetailInfo.setGender(infos.getString(KeyGender));
				userDetailInfo.setImageUrl(infos.getString(KeyImageUrl),false,false);
				if(infos.has(KeyAwardMyPhone)){
					userDetailInfo.setBindedPhone(infos.getString(KeyAwardMyPhone));
				}
				
			} catch (Exception e) {
					isVaild = false;
					e.printStackTrace();
					return isVaild;
				}
			
			// The same "phone" value becomes the ID; a missing key only leaves the ID unset and
			// does not fail the parse.
			try {
				userDetailInfo.setID(infos.getString(KeyAwardMyPhone));
			} catch (Exception e) {
			}
			
			isVaild = true;
		}
		
		return isVaild;
	}
	
	/**
	 * ActiveInfo must be non-null. Its error type becomes "254" for empty or unreadable input, the
	 * server errno otherwise, and "255" if the trends array cannot be read. The helper's boolean
	 * is ignored, so a bad item leaves errno "0" with a partial list.
	 */
	static public boolean parserUserActive(Context app,String strJson,String CurUrid,UserActiveInfo ActiveInfo){
		boolean isVaild = false;

		if(strJson!=null&&!"".equals(strJson)){
			try {
				JSONObject infos = new JSONObject(strJson);	
				String err = infos.getString(KeyErrorType);
				ActiveInfo.setErrorType(err);
				
				if("0".equals(err)){
					try {
						JSONArray Array = infos.getJSONArray(KeyUserActivesArray);
						parserUserActiveArray(app,CurUrid,Array.toString(),ActiveInfo);						
					} catch (Exception e) {
						ActiveInfo.setErrorType("255");
					}
				}				
				
				// True whenever the envelope was read, including a non-zero errno and the "255"
				// case.
				isVaild = true;
				
			} catch (Exception e) {
				e.printStackTrace();
				ActiveInfo.setErrorType("254");
			}
		}else{
			ActiveInfo.setErrorType("254");
		}

		return isVaild;
	}
	
	/**
	 * Puts a new list on userActiveInfo before the loop, so an item that throws stops parsing but
	 * keeps the earlier items. CurUrid must be non-null, or the comparison throws and false is
	 * returned.
	 */
	public static boolean parserUserActiveArray(Context app,String CurUrid,String UserActiveArray,UserActiveInfo userActiveInfo){
		boolean isVaild = false;

		if(UserActiveArray!=null&&!"".equals(UserActiveArray)&&userActiveInfo!=null){			
			try {
				JSONArray ActivesArray = new JSONArray(UserActiveArray);
				
				List<BehaviorInfo> actives = new ArrayList<BehaviorInfo>();
				userActiveInfo.setActives(actives);
				
				int ActivesSize = ActivesArray.length();
				for (int i = 0; i < ActivesSize; i++) {
					BehaviorInfo active = new BehaviorInfo();

					JSONObject ActiveItem = ActivesArray.getJSONObject(i);
					
					active.setGender(ActiveItem.getString(KeyGender));
					active.setID(ActiveItem.getString(KeyMemberID));

					// Items posted by the current member get true as the third image flag, all
					// others false.
					if(CurUrid.equals(ActiveItem.getString(KeyMemberID))){
						active.setImageUrl(ActiveItem.getString(KeyImageUrl),true,true);
					}else{
						active.setImageUrl(ActiveItem.getString(KeyImageUrl),true,false);
					}
					
					active.setNickName(ActiveItem.getString(KeyNickName));
					active.setPkid(ActiveItem.getString(KeyPkid));
					
					//First and last items give the newest and oldest timestamps
					if(i==0){
						userActiveInfo.setNewestTimeStamp(ActiveItem.getString("hsid"));
					}
					
					// With three items, item 0 sets the newest "hsid" and item 2 the oldest; with
					// one item both come from it. An empty array sets neither.
					if(i==ActivesSize-1){
						userActiveInfo.setOldestTimeStamp(ActiveItem.getString("hsid"));
					}
					
					// Feed text is the action string followed directly by the commodity string,
					// with no separator.
					active.setContent(ActiveItem.getString("action")+ActiveItem.getString("commodity"));

					// The date must be readable as an int, unlike the string fields around it.
					active.setElapseTime(ActiveItem.getInt(KeyElapseTime));
					actives.add(active);
				}
				
				isVaild = true;
				
			} catch (Exception e) {
				isVaild = false;
				e.printStackTrace();
			}			
		}
		
		return isVaild;
	}
	
	//Exchange or Award，type==1表示兑奖，其他表示中奖
	public static boolean parserUserAward(Context app,String ResultJson,int awardType,UserAwardInfo userAwardInfo){
		// The list and page holder are attached to userAwardInfo before parsing, so after any
		// failure the caller sees an empty or partly filled page rather than null. ResultJson goes
		// straight to the JSON constructor without a null or empty check.
		boolean isVaild = false;
		
		List<AwardItemInfo> awards = new ArrayList<AwardItemInfo>();
		ListPageAble<AwardItemInfo> Award = new ListPageAble<AwardItemInfo>(); 
		Award.setObjects(awards);
		
		if(awardType==1){
			userAwardInfo.setExchanges(Award);
		}else{
			userAwardInfo.setAwards(Award);
		}
		
		
		
		try {
			JSONObject infos = new JSONObject(ResultJson);
			// Missing page fields default to 1, so a response with neither counts as the only
			// page.
			if(infos.has("pages")){
				Award.setRemoteTotalPageNum(DataConverter.parseInt(infos.getString("pages")));
			}else{
				Award.setRemoteTotalPageNum(1);
			}
			
			if(infos.has("page")){
				Award.setCurRemotePage(DataConverter.parseInt(infos.getString("page")));
				
			}else{
				Award.setCurRemotePage(1);
			}
			
			// Only equality sets the flag: pages "3" with page "3" marks no more data, while page
			// "2" leaves the flag untouched.
			if(Award.getCurRemotePage()==Award.getRemoteTotalPageNum()){
				Award.setNoMoreDatas(true);
			}
			
			// Here errno is optional and is not compared with "0"; items are read whatever its
			// value.
			if(infos.has("errno")){
				userAwardInfo.setErrorType(infos.getString("errno"));
			}

			JSONArray Array = null;
			// "items" takes precedence and "prizelist" is used only when "items" is absent. With
			// neither, the page stays empty but the call still returns true.
			if(infos.has("items")){
				Array = infos.getJSONArray("items");
			}else if(infos.has("prizelist")){
				Array = infos.getJSONArray("prizelist");
			}
			
			if(Array!=null){						
				int Size = Array.length();
				for (int i = 0; i < Size; i++) {
					AwardItemInfo award = new AwardItemInfo();
					JSONObject Item = Array.getJSONObject(i);
					
					try {
						// A type that cannot be read as an int is ignored and leaves the item's
						// type unset.
						if(Item.has("type")){
							award.setType(Item.getInt("type"));
						}
					} catch (Exception e) {
					}
					if(Item.has("key")){
						award.setKey(Item.getString("key"));
					}
					if(Item.has("code")){
						award.setTicketID(Item.getString("code"));
					}
					if(Item.has("pd")){
						award.setPassword(Item.getString("pd"));
					}
					if(Item.has("product")){
						award.setName(Item.getString("product"));
					}
					
					// Setters run in order, so a later key wins: "pname" replaces "product" for
					// the name, and "uname" replaces "name" for the holder's name.
					if(Item.has(KeyAwardName)){
						award.setName(Item.getString(KeyAwardName));
					}
					if(Item.has("name")){
						award.setMyName(Item.getString("name"));
					}
					if(Item.has(KeyAwardMyName)){
						award.setMyName(Item.getString(KeyAwardMyName));
					}
					if(Item.has(KeyAwardMyAddress)){
						award.setMyAddress(Item.getString(KeyAwardMyAddress));
					}
					// The order is reversed here: "address" overrides "addr" when both appear.
					if(Item.has("address")){
						award.setMyAddress(Item.getString("address"));
					}
					if(Item.has(KeyAwardMyPhone)){
						award.setMyPhone(Item.getString(KeyAwardMyPhone));
					}
					if(Item.has(KeyAwardStartTime)){
						award.setStartTime(Item.getString(KeyAwardStartTime));
					}
					if(Item.has(KeyAwardEndTime)){
						award.setEndTime(Item.getString(KeyAwardEndTime));
					}
					//此处可能有出现Null无法getInt
					if(Item.has(KeyAwardStatus)){
						// This read has no try around it, so a throw ends the whole page and
						// returns false, keeping the items already added.
						award.setState(Item.getInt(KeyAwardStatus));
					}
					
					// "status" is a string field separate from the integer "state".
					if(Item.has("status")){
						award.setStatus(Item.getString("status"));
					}
					
					if(Item.has(KeyDescription)){
						award.setDescription(Item.getString(KeyDescription));
					}
					
					if(Item.has(KeyAwardTime)){
						award.setAwardTime(Item.getString(KeyAwardTime));
					}
					
					if(Item.has(KeyImageUrl)){
						award.setImageUrl(Item.getString(KeyImageUrl),3,true);
					}
					
					awards.add(award);
				}
			}
			
			isVaild = true;
						
		} catch (Exception e) {
			isVaild = false;
			e.printStackTrace();
		}	
		
		return isVaild;
	}
	
	
	/**
	 * Appends to the caller's list without clearing it. Each item needs pkid and name; the image
	 * is optional. If an item throws, the earlier items stay in the list and false is returned.
	 */
	public static boolean parserUserCommoditys(Context app,String CommodityArray,List<CommodityInfo> commoditys){
		boolean isVaild = false;
		
		if(CommodityArray!=null&&!"".equals(CommodityArray)&&commoditys!=null){
			
			try {
				JSONArray Array = new JSONArray(CommodityArray);
				
				int Size = Array.length();
				for (int i = 0; i < Size; i++) {
					CommodityInfo commodity = new CommodityInfo();
					JSONObject Item = Array.getJSONObject(i);
					
					commodity.setPkid(Item.getString(KeyPkid));
					commodity.setName(Item.getString(KeyCommodityName));
					
					try {
						List<String> Urls = new ArrayList<String>();
						// ImageUrlParser expands the img object into a list of URLs; any failure
						// leaves the commodity without images but it is still added.
						ImageUrlParser.parser(Item.getJSONObject(KeyImageUrl), Urls);
						commodity.setImageUrl(Urls,true);
					} catch (Exception e) {
					}
					
					commoditys.add(commodity);					
				}	
				
				isVaild = true;
				
			} catch (Exception e) {
				isVaild = false;
				e.printStackTrace();
			}
			
			
		}
				
		return isVaild;
	}

	/**
	 * Same list-first pattern as the activity parser: each member needs id, name and image, while
	 * gender is optional. A throw ends the loop and keeps the earlier members.
	 */
	private static boolean parserUserFollows(Context app,String UserFollowArray,UserFollowInfo userFollowInfo){
		boolean isVaild = false;
		
		if(UserFollowArray!=null&&!"".equals(UserFollowArray)&&userFollowInfo!=null){

			try {
				JSONArray Array = new JSONArray(UserFollowArray);
				
				List<MemberBaseInfo> Follows = new ArrayList<MemberBaseInfo>();
				userFollowInfo.setFollows(Follows);
				
				int Size = Array.length();
				for (int i = 0; i < Size; i++) {
					MemberBaseInfo Follow = new MemberBaseInfo();
					JSONObject Item = Array.getJSONObject(i);
					Follow.setID(Item.getString(KeyMemberID));
					try {
						Follow.setGender(Item.getString(KeyGender));
					} catch (Exception e) {
					}
					Follow.setNickName(Item.getString(KeyNickName));
					Follow.setImageUrl(Item.getString(KeyImageUrl),true,false);
					
					Follows.add(Follow);
				}		
				
				isVaild = true;
				
			} catch (Exception e) {
				isVaild = false;
				e.printStackTrace();
			}
			
		}
				
		return isVaild;
	}

	/**
	 * Each row needs month, positive and negative as strings. The first bad row makes the method
	 * return false, and the rows before it stay in the installed list.
	 */
	private static boolean parserUserScores(String UserScoreArray,UserScoreInfo userScoreInfo){
		boolean isVaild = false;

		if(UserScoreArray!=null&&!"".equals(UserScoreArray)&&userScoreInfo!=null){
			try {
				JSONArray Array = new JSONArray(UserScoreArray);
				
				List<UserScoreInfo.ScoreItemInfo> Scores = new ArrayList<UserScoreInfo.ScoreItemInfo>();
				userScoreInfo.setStores(Scores);
				
				int Size = Array.length();
				for (int i = 0; i < Size; i++) {
					// ScoreItemInfo is an inner class, so each row is created through the owning
					// UserScoreInfo instance.
					UserScoreInfo.ScoreItemInfo Score = userScoreInfo.new ScoreItemInfo();
					JSONObject Item = Array.getJSONObject(i);
					Score.setMonth(Item.getString(KeyScoreMonth));
					Score.setGain(Item.getString(KeyScoreGain));
					Score.setConsume(Item.getString(KeyScoreConsume));
					
					Scores.add(Score);
				}					
			
			} catch (Exception e) {
				e.printStackTrace();
				return isVaild;
			}
			
			isVaild = true;
		}
		
		return isVaild;
	}
	
	/**
	 * WeiboInfo must be non-null. Its error type becomes "254" for empty input, "255" for an
	 * unreadable envelope or account array, and the server errno otherwise.
	 */
	static public boolean parserUserWeibo(String strJson,UserWeiboInfo WeiboInfo){
		boolean isVaild = false;

		if(strJson!=null&&!"".equals(strJson)){
			try {
				JSONObject infos = new JSONObject(strJson);	
				
				String err = infos.getString(KeyErrorType);			
				WeiboInfo.setErrorType(err);
				
				// This value only decides whether the account list is read; it is set to true
				// below, so the method returns true whenever errno was read.
				isVaild = "0".equals(err);
				
				try {
					if(isVaild){
						JSONArray Array = infos.getJSONArray(KeyWeiboSize);
						// Built locally and attached only after every item parses, so a failure
						// leaves the previous list on WeiboInfo untouched.
						List<WeiboAccountInfo> Weibos = new ArrayList<WeiboAccountInfo>();				
						
						int len = Array.length();
						for (int i = 0 ;i< len ; i++) {
							JSONObject Item = Array.getJSONObject(i);
							
							WeiboAccountInfo info = new WeiboAccountInfo();
							info.setWeiboId(Item.getString("wbid"));
							info.setNickName(Item.getString("username"));
							info.setWeiboType(Item.getString("type"));
							info.setSyned(Item.getString("state"));
							
							Weibos.add(info);
						}	
						
						WeiboInfo.setWeibos(Weibos);
					}
					
				} catch (Exception e) {
					WeiboInfo.setErrorType("255");
				}
				
				isVaild = true;
			} catch (Exception e) {
				WeiboInfo.setErrorType("255");
				e.printStackTrace();
			}
		}else{
			WeiboInfo.setErrorType("254");
		}

		return isVaild;
	}

	
	/**
	 * Shared by the sample builders and increased on every call to any of them, so successive
	 * samples carry different numbers.
	 */
	static int counter = 0;
	
	static String getAwardItemTest(){
		counter++;
		
		return "{str:\"大奖天天拿\",time:\"2012-07-26\",pname:\"奖品" +
				counter+"\",uname:\"demo_user\",type:\"1\",add:\""+counter	+"\",phone:\"" +
				counter+"\",start:\""+counter+"\",end:\""+counter+"\",state:\""+counter+"\",img:\"/coupon/9889.jpg\"}";
	}

	static String getOtherUserAwardTest(){
		counter++;

		// The page number is taken after this method's increment but before the five item builders
		// run; starting from counter 0 the page is "1" and the items use 2 to 6.
		return "{pages:\"3\",page:\""+counter+"\",items:[" + getAwardItemTest() + "," +
				getAwardItemTest() + "," +
				getAwardItemTest() + "," +  	
				getAwardItemTest() + "," +
				getAwardItemTest() +
				"]}";
	}
	
	static String getUserAwardTest(){
		counter++;
		
		// Same scheme with nine items and errno "0": starting from counter 0 it gives page "1"
		// with items numbered 2 to 10. Since pages is "3", parserUserAward marks no more data only
		// when the page reaches 3.
		return "{errno:\"0\",pages:\"3\",page:\""+counter+"\",items:[" + getAwardItemTest() + "," + 
		getAwardItemTest() + "," +
		getAwardItemTest() + "," +
		getAwardItemTest() + "," +
		getAwardItemTest() + "," +
		getAwardItemTest() + "," +
		getAwardItemTest() + "," +
		getAwardItemTest() + "," +
		getAwardItemTest() +
		"]}";
	}
}
