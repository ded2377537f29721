/*
 * Builds HTTP requests for the app's remote service: each method puts together a query string on
 * WccConstant.WCC_URL or WCC_UGC_URL and, for commits, a form body, then returns the server's
 * answer. Read methods hand back the raw response text through doGet, which retries with
 * doOuterRequest when the first call yields "1024". Commit methods send through WccHttpClient or
 * FileManager, and parseCommit splits the JSON answer into an array led by errno. Login and
 * lucky-draw commits store results in WccConfigure, and those values feed later requests through
 * getCommonParams. The two weibo methods talk to Sina and Tencent directly.
 */
package com.cydalia.datacenter;

import android.content.Context;
import android.graphics.Bitmap;

import com.dalvaza.WccReport;
import com.dalvaza.json.JSONObject;
import com.cydalia.util.DataConverter;
import com.cydalia.util.FileManager;
import com.cydalia.util.HardWare;
import com.cydalia.util.Validator;
import com.cydalia.util.WccConstant;
import com.cydalia.util.WccHttpClient;
import com.cydalia.util.WccParameters;

import java.util.List;

/**
 * Builds the requests on WccConstant.WCC_URL (user content on WCC_UGC_URL) and returns the raw
 * response text. Commit methods read errno and the fields their callers show, and give "254" in
 * place of errno when the answer cannot be read.
 */
public class RemoteServer {
	/**
	 * Pair separator for every query string and form body assembled in this class.
	 */
	private static final String And = "&";
	
	/**
	 * Base of the Sina endpoints; commitWeiboShare appends upload.json or update.json depending on
	 * whether a picture is sent.
	 */
	private static final String SINA_URL = "http://api.weibo.com/2/statuses";
	/**
	 * Base of the Tencent endpoints, used both for posting and for trading an OAuth code for a
	 * token.
	 */
	private static final String TENCENT_URL = "http://open.t.qq.com";
	
	/**
	 * Identity pairs appended to almost every request: device id, client version and user id.
	 * WccConfigure is read on each call, so a user id saved by commitUserLogin shows up in the
	 * very next request. Device and user id are inserted without encode.
	 */
	private static String getCommonParams(Context app){
		return "udid=" + HardWare.getDeviceId(app) + And + "v=" + DataConverter.urlEncode("6.1.0") + And + "urid=" + WccConfigure.getUserId(app);
	}
	
	/**
	 * Uses the city the user selected in WccConfigure. Methods that take an explicit CityId put it
	 * in the query themselves instead of calling this.
	 */
	private static String getCityParam(Context app){
		return "city_id=" + WccConfigure.getSelectedCityId(app);
	}
	
	/**
	 * Short alias so the long URL expressions stay readable; every user-supplied value goes
	 * through it before being joined with And.
	 */
	private static String encode(String value){
		return DataConverter.urlEncode(value);
	}
	
	/**
	 * Read path shared by most getters. The security flag is passed to both attempts. When
	 * doRequest answers exactly "1024", the same url is requested again through doOuterRequest
	 * with no body. Any other answer is returned unchanged, so callers parse the text themselves.
	 */
	private static String doGet(Context app, String url, boolean security){
		String ret = WccHttpClient.doRequest(app, url, security);
		if("1024".equals(ret)){
			ret = WccHttpClient.doOuterRequest(app, url, null, null, security);
		}
		return ret;
	}
	
	/**
	 * ret[0] is errno, then one entry per key ("" when the key is missing).
	 */
	private static String[] parseCommit(String jsStr, String... keys){
		// One slot more than keys, so slot 0 holds errno and key i lands in slot i + 1; keys
		// ("points", "msg") give a three-entry array.
		String ret[] = new String[keys.length + 1];
		// Any exception while parsing stops the loop early; entries not yet filled keep Java's
		// default of null, so after errno "254" callers can find null in slots 1 and up.
		try {
			JSONObject info = new JSONObject(jsStr);
			// getString throws when errno is absent, so a JSON answer without errno is treated the
			// same as unreadable text.
			ret[0] = info.getString("errno");
			for(int i = 0; i < keys.length; i++){
				// Keys are read in the order the caller listed them, which fixes the index each
				// caller uses afterwards.
				ret[i + 1] = info.optString(keys[i]);
			}
		} catch (Exception e) {
			// Single code for every parse failure, whether the text is not JSON or lacks errno.
			ret[0] = "254";
		}
		return ret;
	}
	
	/**
	 * Commits go straight to doOuterRequest with the body, so unlike doGet they get no "1024"
	 * retry. The keys decide the shape of the returned array.
	 */
	private static String[] commit(Context app, String url, String body, String... keys){
		String jsStr = WccHttpClient.doOuterRequest(app, url, null, body, false);
		return parseCommit(jsStr, keys);
	}
	
	private static String commitErrno(Context app, String url){
		// No keys are given, so the array has length 1 and only errno is returned; the body is
		// null, so everything travels in the url.
		return commit(app, url, null)[0];
	}
	
	/**
	 * Sends the photo of an accepted commit, MD5 head first, through ImagesManager.UploadImage.
	 */
	private static void uploadPhoto(Context app, String type, String id, ImageAble info){
		// Runs only when the item reports a changed image and actually holds a bitmap, so an edit
		// without a new picture sends nothing. Callers invoke it only after their commit returned
		// errno "0".
		Bitmap bmp = info.getBitmap();
		if(info.isImageChanged() && bmp != null){
			// type is inserted raw while id is encoded; commitCommodity passes "commodity" with
			// the barcode and commitUserInfoChange passes "user" with the stored user id.
			String url = WccConstant.WCC_UGC_URL + "/ugc/photo?type=" + type + And + "id=" + encode(id) + And + getCommonParams(app);
			// The upload's outcome is not read, so the errno the caller returns reflects the text
			// commit only.
			ImagesManager.UploadImage(HardWare.getNetworkConnection(url, false), bmp);
		}
	}
	
	/*********************************** 商品 ***********************************/
	
	public static String getBarcodeInfo(Context app, String Barcode, String Format, String Pkid, int BarcodeKey, int Action){
		// BarcodeKey and Action are ints and are concatenated without encoding; the string values
		// are encoded.
		String url = WccConstant.WCC_URL + "/search/barcode?barcode=" + encode(Barcode) + And + "en=" + BarcodeKey +
				And + "encoding=" + encode(Format) + And + "pkid=" + encode(Pkid) + And + "action=" + Action +
				And + getCityParam(app) + And + getCommonParams(app);
		return doGet(app, url, false);
	}
	
	public static String getCommodityDetail(Context app, String Barcode, String Pkid, int BarcodeKey, int Action){
		String url = WccConstant.WCC_URL + "/search/detail?pkid=" + encode(Pkid) + And + "barcode=" + encode(Barcode) +
				And + "en=" + BarcodeKey + And + "action=" + Action + And + getCityParam(app) + And + getCommonParams(app);
		return doGet(app, url, false);
	}
	
	/**
	 * CityId is placed in the query as given, not taken from WccConfigure, so the caller chooses
	 * which city's malls are listed.
	 */
	public static String getMallsInfo(Context app, String CityId, String Pkid){
		String url = WccConstant.WCC_URL + "/search/malls?city_id=" + CityId + And + "pkid=" + encode(Pkid) + And + getCommonParams(app);
		return doGet(app, url, false);
	}
	
	public static String getNearbysInfo(Context app, String Barcode, String Pkid, String Lat, String Lng){
		String url = WccConstant.WCC_URL + "/search/nearby?barcode=" + encode(Barcode) + And + "pkid=" + encode(Pkid) +
				And + "lat=" + encode(Lat) + And + "lng=" + encode(Lng) + And + getCityParam(app) + And + getCommonParams(app);
		return doGet(app, url, false);
	}
	
	/**
	 * Returns "app@#@#install@#@#wap" when the mall has an app, the plain url otherwise, and "255"
	 * for a link the server does not know.
	 */
	public static String getBuyLink(Context app, String OldUrl){
		String url = WccConstant.WCC_URL + "/search/buylink?url=" + encode(OldUrl) + And + getCommonParams(app);
		// Kept as the answer whenever errno is not "0" or anything throws, including a response
		// that is not JSON.
		String ret = "255";
		try {
			JSONObject info = new JSONObject(doGet(app, url, false));
			if("0".equals(info.getString("errno"))){
				if(info.has("app")){
					// If install or wap is missing, getString throws before ret is assigned, so
					// the method still returns "255" rather than a partial string.
					ret = info.getString("app") + "@#@#" + info.getString("install") + "@#@#" + info.getString("wap");
				}else{
					// Without an app entry only url is read; a missing url also falls back to
					// "255".
					ret = info.getString("url");
				}
			}
		} catch (Exception e) {
		}
		return ret;
	}
	
	public static String getWccDictionaryInfo(Context app, String Pkid){
		String url = WccConstant.WCC_URL + "/search/wiki?pkid=" + encode(Pkid) + And + getCommonParams(app);
		return doGet(app, url, false);
	}
	
	public static String getHoroscope(Context app, String Company){
		String url = WccConstant.WCC_URL + "/newfunction/horoscope?com=" + encode(Company) + And + getCommonParams(app);
		return doGet(app, url, false);
	}
	
	/**
	 * On errno "0" the prize's share texts for Sina and Tencent are kept in WccConfigure. Returns [errno, msg].
	 */
	public static String[] commitLuckyAction(Context app, String LuckyId, String EventName, String LuckyKey, String Consignee, String Addr, String Phone){
		// Only identity pairs go in the query; the draw id and the consignee's name, address and
		// phone travel in the body.
		String url = WccConstant.WCC_URL + "/NewPoint/lucky?" + getCommonParams(app);
		String body = "id=" + encode(LuckyId) + And + "com=" + encode(EventName) + And + "key=" + encode(LuckyKey) +
				And + "name=" + encode(Consignee) + And + "addr=" + encode(Addr) + And + "phone=" + encode(Phone);
		// Keys msg, sina and qq put the message at index 1 and the two share texts at indexes 2
		// and 3.
		String[] info = commit(app, url, body, "msg", "sina", "qq");
		if("0".equals(info[0])){
			WccConfigure.setShareLuckyContentSina(app, info[2]);
			WccConfigure.setShareLuckyContentQQ(app, info[3]);
		}
		// The share texts are not returned to the caller; they can only be read back through
		// WccConfigure.
		return new String[]{info[0], info[1]};
	}
	
	public static String getCommoditylist(Context app, String KeyWords, String Type, String MainCate, String SubCate, String PageNum, boolean security){
		String url = WccConstant.WCC_URL + "/search/list?keyword=" + encode(KeyWords) + And + "type=" + encode(Type) +
				And + "maincate=" + encode(MainCate) + And + "subcate=" + encode(SubCate) + And + "page=" + encode(PageNum) +
				And + getCityParam(app) + And + getCommonParams(app);
		// Unlike most getters, the caller chooses the security flag, and it is forwarded to doGet.
		return doGet(app, url, security);
	}
	
	public static String getHotKeyInfo(Context app){
		String url = WccConstant.WCC_URL + "/search/hotkey?" + getCityParam(app) + And + getCommonParams(app);
		return doGet(app, url, false);
	}
	
	public static String getNewScansInfo(Context app, String TimeStamp){
		// The timestamp is sent as hsid.
		String url = WccConstant.WCC_URL + "/search/newscans?hsid=" + encode(TimeStamp) + And + getCityParam(app) + And + getCommonParams(app);
		return doGet(app, url, false);
	}
	
	public static String getRanksInfo(Context app){
		String url = WccConstant.WCC_URL + "/search/rank?" + getCityParam(app) + And + getCommonParams(app);
		return doGet(app, url, false);
	}
	
	public static String getTrendsInfo(Context app){
		String url = WccConstant.WCC_URL + "/search/trend?" + getCityParam(app) + And + getCommonParams(app);
		return doGet(app, url, false);
	}
	
	/*********************************** 商家 ***********************************/
	
	public static String getStoreDetailInfo(Context app, String StoreId){
		String url = WccConstant.WCC_URL + "/search/store?stid=" + encode(StoreId) + And + getCommonParams(app);
		return doGet(app, url, false);
	}
	
	public static String getSubStores(Context app, String CityId, String MallId){
		// MallId is sent under the name brid; CityId goes in raw as in getMallsInfo.
		String url = WccConstant.WCC_URL + "/search/substores?city_id=" + CityId + And + "brid=" + encode(MallId) + And + getCommonParams(app);
		return doGet(app, url, false);
	}
	
	public static String getVendorInfo(Context app, String WEPC, String Vsid){
		String url = WccConstant.WCC_URL + "/search/vendor?wepc=" + encode(WEPC) + And + "vsid=" + encode(Vsid) + And + getCityParam(app) + And + getCommonParams(app);
		return doGet(app, url, false);
	}
	
	/*********************************** 评论 ***********************************/
	
	public static String getComments(Context app, String Pkid, String Page){
		String url = WccConstant.WCC_URL + "/search/comments?pkid=" + encode(Pkid) + And + "page=" + encode(Page) + And + getCommonParams(app);
		return doGet(app, url, false);
	}
	
	public static String getSubjectComments(Context app, String TopicId, String Page){
		String url = WccConstant.WCC_URL + "/subject/comments?suid=" + encode(TopicId) + And + "page=" + encode(Page) + And + getCommonParams(app);
		return doGet(app, url, false);
	}
	
	public static String getAntifakeComments(Context app, String AntifakeId, String FromType){
		String url = WccConstant.WCC_URL + "/antifake/comments?afid=" + encode(AntifakeId) + And + "from=" + encode(FromType) + And + getCommonParams(app);
		return doGet(app, url, false);
	}
	
	/**
	 * Type 1 commodity, 2 antifake, 3 topic, 4 brand, 5 mall. With audio the AAC file is the body
	 * and the text goes in the query. Returns [errno, points, msg, audioname].
	 */
	public static String[] commitComments(Context app, int Type, String Id, String Content, String Points, boolean HasAudio,
			String AudioPath, String AudioLength, String AudioMd5){
		// Type, id, points and city are always in the query; where the comment text goes depends
		// on HasAudio.
		String url = WccConstant.WCC_UGC_URL + "/ugc/comment?type=" + Type + And + "id=" + encode(Id) + And + "point=" + encode(Points) +
				And + getCityParam(app) + And + getCommonParams(app);
		String jsStr;
		// With audio the request body is the file at AudioPath, so the text, length and MD5 have
		// to move into the query string.
		if(HasAudio){
			url += And + "content=" + encode(Content) + And + "len=" + encode(AudioLength) + And + "md5=" + encode(AudioMd5);
			jsStr = FileManager.UploadFile(HardWare.getNetworkConnection(url, false), AudioPath, null);
		}else{
			// Text-only comments send the content as the single form field of the body.
			jsStr = WccHttpClient.doOuterRequest(app, url, null, "content=" + encode(Content), false);
		}
		// Both branches are parsed alike: index 1 points, 2 msg, 3 audioname.
		return parseCommit(jsStr, "points", "msg", "audioname");
	}
	
	public static String[] commitAudio(Context app, int Type, String AudioPath, String AudioName, String AudioLength, String AudioMd5){
		String url = WccConstant.WCC_UGC_URL + "/ugc/audio?type=" + Type + And + "name=" + encode(AudioName) + And + "len=" + encode(AudioLength) +
				And + "md5=" + encode(AudioMd5) + And + getCommonParams(app);
		// The upload's response is parsed like any commit, giving [errno, msg].
		return parseCommit(FileManager.UploadFile(HardWare.getNetworkConnection(url, false), AudioPath, null), "msg");
	}
	
	/*********************************** 用户贡献 ***********************************/
	
	/**
	 * Returns [errno, points, msg]. The store is either a known store id or a typed-in mall and
	 * branch name.
	 */
	public static String[] commitCommodityPrice(Context app, String CityId, String Type, CommodityInfo Info){
		// CityId and Type go in raw; the store details travel in the body.
		String url = WccConstant.WCC_UGC_URL + "/ugc/price?city_id=" + CityId + And + "type=" + Type + And + getCommonParams(app);
		// The price is sent as the result of DataConverter.DecimalToInteger on the original price,
		// not as typed text. All three store fields are always sent, whatever the getters return.
		String body = "barcode=" + encode(Info.getBarcode()) + And + "price=" + encode(DataConverter.DecimalToInteger(Info.getOriPrice())) +
				And + "stid=" + encode(Info.getMyStoreId()) + And + "mall=" + encode(Info.getMyMallName()) + And + "store=" + encode(Info.getMyStoreName());
		return commit(app, url, body, "points", "msg");
	}
	
	public static String[] commitNewCommodity(Context app, CommodityInfo Info){
		return commitCommodity(app, "/ugc/newcommodity", Info);
	}
	
	public static String[] commitCommodityCorrection(Context app, CommodityInfo Info){
		return commitCommodity(app, "/ugc/correct", Info);
	}
	
	/**
	 * Shared by new-commodity and correction commits; only the endpoint path differs.
	 */
	private static String[] commitCommodity(Context app, String path, CommodityInfo Info){
		String url = WccConstant.WCC_UGC_URL + path + "?" + getCityParam(app) + And + getCommonParams(app);
		String body = "barcode=" + encode(Info.getBarcode()) + And + "name=" + encode(Info.getName()) + And + "spec=" + encode(Info.getSpecification());
		// Price, mall and store are added only when an original price is set; with getOriPrice()
		// null the body holds just barcode, name and spec.
		if(Info.getOriPrice() != null){
			body += And + "price=" + encode(DataConverter.DecimalToInteger(Info.getOriPrice())) +
					And + "mall=" + encode(Info.getMyMallName()) + And + "store=" + encode(Info.getMyStoreName());
		}
		// Parsed as [errno, points, msg].
		String[] ret = commit(app, url, body, "points", "msg");
		if("0".equals(ret[0])){
			// The photo is uploaded under the barcode only after the server accepted the text
			// data.
			uploadPhoto(app, "commodity", Info.getBarcode(), Info);
		}
		return ret;
	}
	
	/**
	 * Returns [errno, owner, points (new cost), user_points, msg].
	 */
	public static String[] commitSeigniorCost(Context app, String Pkid, String HostId, boolean Is200){
		// Is200 becomes "1" or "0"; pkid and owner id are encoded.
		String url = WccConstant.WCC_URL + "/NewPoint/seignior?pkid=" + encode(Pkid) + And + "ownerid=" + encode(HostId) +
				And + "is200=" + (Is200 ? "1" : "0") + And + getCommonParams(app);
		// Everything is in the query, so the body is null.
		return commit(app, url, null, "owner", "points", "user_points", "msg");
	}
	
	/*********************************** 用户 ***********************************/
	
	/**
	 * On errno "0" the returned user id and points are kept in WccConfigure. Returns [errno, msg].
	 */
	public static String[] commitUserLogin(Context app, String AccountId, String Password, String LoginType, boolean security){
		// Unlike other calls, the query carries no common pairs; device id and version go in the
		// body, and urid is not sent.
		String url = WccConstant.WCC_URL + "/user/login";
		String body = "phone=" + encode(AccountId) + And + "pwd=" + encode(Password) + And + "type=" + encode(LoginType) +
				And + "udid=" + HardWare.getDeviceId(app) + And + "v=" + DataConverter.urlEncode("6.1.0");
		// security is forwarded to doOuterRequest; keys give index 1 msg, 2 urid and 3 points.
		String[] info = parseCommit(WccHttpClient.doOuterRequest(app, url, null, body, security), "msg", "urid", "points");
		// Both values are stored only on errno "0" with an effective urid, so getCommonParams
		// sends the new user id from then on.
		if("0".equals(info[0]) && Validator.isEffective(info[2])){
			WccConfigure.setUserId(app, info[2]);
			WccConfigure.setUserPoints(app, info[3]);
		}
		return new String[]{info[0], info[1]};
	}
	
	/**
	 * Type 0 registers, 1 resets the password; step 1 sends the code, 2 checks it, 3 sets the
	 * password. Returns [errno, msg].
	 */
	public static String[] commitUserRegister(Context app, int Type, int Step, String Phone, String Password, String AuthCode){
		// Type and Step are ints in the query; phone, code and password are sent on every step,
		// whatever their values.
		String url = WccConstant.WCC_URL + "/user/register?type=" + Type + And + "step=" + Step + And + getCommonParams(app);
		String body = "phone=" + encode(Phone) + And + "code=" + encode(AuthCode) + And + "pwd=" + encode(Password);
		return commit(app, url, body, "msg");
	}
	
	public static String[] getUserAuthCode(Context app, int Type, String Phone){
		// Everything is in the query, so the commit has a null body and returns [errno, msg].
		String url = WccConstant.WCC_URL + "/user/authcode?type=" + Type + And + "phone=" + encode(Phone) + And + getCommonParams(app);
		return commit(app, url, null, "msg");
	}
	
	public static String getUserBaseInfo(Context app){
		String url = WccConstant.WCC_URL + "/user/info?" + getCommonParams(app);
		return doGet(app, url, false);
	}
	
	public static String getOtherUserBaseInfo(Context app, String UserId){
		String url = WccConstant.WCC_URL + "/user/info?fid=" + encode(UserId) + And + getCommonParams(app);
		return doGet(app, url, false);
	}
	
	public static String getUserClaimAndCollectInfo(Context app, String UserId){
		String url = WccConstant.WCC_URL + "/user/goods?fid=" + encode(UserId) + And + getCommonParams(app);
		return doGet(app, url, false);
	}
	
	public static String getUserActiveInfo(Context app, String UserId, String TimeStamp, boolean ShowNewest){
		String url = WccConstant.WCC_URL + "/user/trends?fid=" + encode(UserId) + And + "hsid=" + encode(TimeStamp) +
				And + "newest=" + (ShowNewest ? "1" : "0") + And + getCommonParams(app);
		return doGet(app, url, false);
	}
	
	public static String commitUserFollow(Context app, String UserId, Boolean Followed){
		// Followed is a Boolean and is unboxed here, so a null value throws NullPointerException
		// before any request is made.
		String url = WccConstant.WCC_URL + "/user/follow?fid=" + encode(UserId) + And + "op=" + (Followed ? "add" : "delete") + And + getCommonParams(app);
		// Only errno comes back; any message from the server is dropped.
		return commitErrno(app, url);
	}
	
	public static String getUserCouponInfo(Context app, String UserId){
		String url = WccConstant.WCC_URL + "/user/coupons?fid=" + encode(UserId) + And + getCommonParams(app);
		return doGet(app, url, false);
	}
	
	public static String commitCouponCollect(Context app, String CouponId, boolean Kept){
		// Kept is a primitive boolean here; it chooses add or delete in the same way as the follow
		// call.
		String url = WccConstant.WCC_URL + "/user/couponcollect?cpid=" + encode(CouponId) + And + "op=" + (Kept ? "add" : "delete") + And + getCommonParams(app);
		return commitErrno(app, url);
	}
	
	public static String commitCommodityCollect(Context app, String Pkid, Boolean Kept){
		// Kept is a Boolean, so null throws on unboxing as in commitUserFollow.
		String url = WccConstant.WCC_URL + "/user/collect?pkid=" + encode(Pkid) + And + "op=" + (Kept ? "add" : "delete") + And + getCommonParams(app);
		return commitErrno(app, url);
	}
	
	/**
	 * The old password travels in the info; NewPwd is null when it stays. Returns errno.
	 */
	public static String commitUserInfoChange(Context app, UserDetailInfo Info, String NewPwd){
		String url = WccConstant.WCC_URL + "/user/update?" + getCommonParams(app);
		// Nickname, gender, birthday string, current password and NewPwd are always sent together.
		String body = "name=" + encode(Info.getNickName()) + And + "gender=" + encode(Info.getGender()) + And + "birthday=" + encode(Info.getStrBirthday()) +
				And + "pwd=" + encode(Info.getPassword()) + And + "newpwd=" + encode(NewPwd);
		// No keys are given, so only errno is read.
		String ret = commit(app, url, body)[0];
		if("0".equals(ret)){
			// The photo is filed under the user id currently stored in WccConfigure.
			uploadPhoto(app, "user", WccConfigure.getUserId(app), Info);
		}
		return ret;
	}
	
	/*********************************** 积分 ***********************************/
	
	/**
	 * Returns [errno, name, points]; a guest gets a name containing "游客".
	 */
	public static String[] getUserPoint(Context app){
		String url = WccConstant.WCC_URL + "/NewPoint/getpoint?" + getCommonParams(app);
		// Fetched through doGet, so this read gets the "1024" retry that commit lacks, yet it is
		// parsed like a commit.
		return parseCommit(doGet(app, url, false), "name", "points");
	}
	
	public static String getExchangeCenter(Context app){
		String url = WccConstant.WCC_URL + "/NewPoint/exchangelist?" + getCommonParams(app);
		return doGet(app, url, false);
	}
	
	public static String[] commitExchangeAction(Context app, int SupplyType, String ExchangeId, String Name, String Addr, String Phone){
		// SupplyType is an int in the query; the delivery details go in the body.
		String url = WccConstant.WCC_URL + "/NewPoint/exchange?exid=" + encode(ExchangeId) + And + "type=" + SupplyType + And + getCommonParams(app);
		String body = "name=" + encode(Name) + And + "addr=" + encode(Addr) + And + "phone=" + encode(Phone);
		return commit(app, url, body, "msg");
	}
	
	public static String getUserAwardInfo(Context app, String UserId, Integer AwardType, String PageNum){
		// AwardType is concatenated directly; a null Integer becomes the text "null".
		String url = WccConstant.WCC_URL + "/NewPoint/awards?fid=" + encode(UserId) + And + "type=" + AwardType + And + "page=" + encode(PageNum) + And + getCommonParams(app);
		return doGet(app, url, false);
	}
	
	public static void commitWeiboShareEvent(Context app, String Type){
		String url = WccConstant.WCC_URL + "/NewPoint/share?type=" + encode(Type) + And + getCommonParams(app);
		// The errno is discarded; callers get no result.
		commitErrno(app, url);
	}
	
	/*********************************** 优惠券、防伪、曝光、专题 ***********************************/
	
	public static String getCoupons(Context app, String CityId, String Code){
		// CityId is inserted raw, as in the other city-taking getters.
		String url = WccConstant.WCC_URL + "/coupon/city?city_id=" + CityId + And + "code=" + encode(Code) + And + getCommonParams(app);
		return doGet(app, url, false);
	}
	
	public static String getAntifakeRank(Context app, String PageNum){
		String url = WccConstant.WCC_URL + "/antifake/rank?page=" + encode(PageNum) + And + getCommonParams(app);
		return doGet(app, url, false);
	}
	
	public static String getExtAntifakeCode(Context app, String Code, boolean security){
		String url = WccConstant.WCC_URL + "/antifake/code?code=" + encode(Code) + And + getCommonParams(app);
		return doGet(app, url, security);
	}
	
	public static String getExposuresList(Context app, String PageNum, String Type, String ClassId){
		String url = WccConstant.WCC_URL + "/exposure/list?type=" + encode(Type) + And + "classid=" + encode(ClassId) + And + "page=" + encode(PageNum) + And + getCommonParams(app);
		return doGet(app, url, false);
	}
	
	public static String getExposureInfo(Context app, String ExposureId){
		String url = WccConstant.WCC_URL + "/exposure/detail?qdid=" + encode(ExposureId) + And + getCommonParams(app);
		return doGet(app, url, false);
	}
	
	public static String getTopics(Context app, String PageNum, String ClassId){
		String url = WccConstant.WCC_URL + "/subject/list?classid=" + encode(ClassId) + And + "page=" + encode(PageNum) + And + getCommonParams(app);
		return doGet(app, url, false);
	}
	
	public static String getTopicInfo(Context app, String TopicId){
		String url = WccConstant.WCC_URL + "/subject/detail?suid=" + encode(TopicId) + And + getCommonParams(app);
		return doGet(app, url, false);
	}
	
	/*********************************** 快递、人民币 ***********************************/
	
	/**
	 * ExpressCode already ends in raw query text ("&man=2" or "&encoding=.."), so it goes last and
	 * unencoded.
	 */
	public static String getExpressInfo(Context app, String ExpressCode, String CheckCode, String ExName){
		String url = WccConstant.WCC_URL + "/express/query?name=" + encode(ExName) + And + "check=" + encode(CheckCode) +
				And + getCommonParams(app) + And + "code=" + ExpressCode;
		return doGet(app, url, false);
	}
	
	public static String getExpressCompany(Context app, String Version){
		String url = WccConstant.WCC_URL + "/express/company?ver=" + encode(Version) + And + getCommonParams(app);
		return doGet(app, url, false);
	}
	
	public static String getRMBRank(Context app){
		String url = WccConstant.WCC_URL + "/rmb/rank?" + getCommonParams(app);
		return doGet(app, url, false);
	}
	
	public static void commitRMBScan(Context app, String SerialNo, String FaceValue, Boolean IsFake, int Flag){
		// IsFake is unboxed to choose "1" or "0", so null throws before sending.
		String url = WccConstant.WCC_URL + "/rmb/scan?id=" + encode(SerialNo) + And + "amount=" + encode(FaceValue) +
				And + "fake=" + (IsFake ? "1" : "0") + And + getCityParam(app) + And + getCommonParams(app);
		// Result ignored, like commitWeiboShareEvent.
		commitErrno(app, url);
	}
	
	/*********************************** 广告、软件、配置、版本、城市 ***********************************/
	
	public static String getHomeAdvertisements(Context app){
		// Screen width is sent as hres along with city and identity.
		String url = WccConstant.WCC_URL + "/adv/home?hres=" + HardWare.getScreenWidth(app) + And + getCityParam(app) + And + getCommonParams(app);
		return doGet(app, url, false);
	}
	
	public static String getSoftWareInfo(Context app, String CategoryId){
		String url = WccConstant.WCC_URL + "/software/list?scid=" + encode(CategoryId) + And + getCommonParams(app);
		return doGet(app, url, false);
	}
	
	public static String getVersionInfo(Context app){
		// dist comes from WccConstant.dist, not from the caller.
		String url = WccConstant.WCC_URL + "/version/check?dist=" + WccConstant.dist + And + getCommonParams(app);
		return doGet(app, url, false);
	}
	
	public static String getExtFuncConfigure(Context app){
		String url = WccConstant.WCC_URL + "/newfunction/config?" + getCityParam(app) + And + getCommonParams(app);
		return doGet(app, url, false);
	}
	
	public static String updateCitys(Context app, String HotVersion, String TotalVersion){
		// type is fixed at 0; both list versions are encoded.
		String url = WccConstant.WCC_URL + "/newfunction/getcitylist?type=0" + And + "vhot=" + encode(HotVersion) + And + "vtotal=" + encode(TotalVersion) + And + getCommonParams(app);
		return doGet(app, url, false);
	}
	
	/*********************************** 充值 ***********************************/
	
	public static String getRechargePhoneInfo(Context app, String Phone){
		String url = WccConstant.WCC_URL + "/pay/phone?phone=" + encode(Phone) + And + getCommonParams(app);
		return doGet(app, url, false);
	}
	
	public static String getPaymentOrder(Context app, String Phone, String Fee){
		String url = WccConstant.WCC_URL + "/pay/order?phone=" + encode(Phone) + And + "fee=" + encode(Fee) + And + getCommonParams(app);
		return doGet(app, url, false);
	}
	
	public static String getPaymentRecharge(Context app, String OrderId){
		String url = WccConstant.WCC_URL + "/pay/result?orderid=" + encode(OrderId) + And + getCommonParams(app);
		return doGet(app, url, false);
	}
	
	public static String getPaymentRechargeRecord(Context app, String PageNum, String Phone){
		String url = WccConstant.WCC_URL + "/pay/record?phone=" + encode(Phone) + And + "page=" + encode(PageNum) + And + getCommonParams(app);
		return doGet(app, url, false);
	}
	
	/*********************************** 统计 ***********************************/
	
	/**
	 * The reports share urid, dist, repv and city (WccReportManager groups them so).
	 */
	public static String sendReport(Context app, List<WccReport> Reports){
		// An empty list throws IndexOutOfBoundsException here; only the first report's fields
		// build the url.
		WccReport first = Reports.get(0);
		// The report fields and device id go in raw; getCommonParams is not used.
		String url = WccConstant.WCC_URL + "/report/send?urid=" + first.urid + And + "dist=" + first.dist + And + "repv=" + first.repv +
				And + "city=" + first.city + And + "udid=" + HardWare.getDeviceId(app);
		// Every report is serialised by makeRequest into one encoded data field; the response is
		// returned unparsed.
		return WccHttpClient.doOuterRequest(app, url, null, "data=" + encode(WccReport.makeRequest(Reports)), false);
	}
	
	/*********************************** 微博 ***********************************/
	
	/**
	 * Platform 1 posts to Sina, 2 to Tencent. Returns "0" on success, the HTTP status or the
	 * platform's error code otherwise.
	 */
	public static String commitWeiboShare(Context app, String Content, String AccessToken, String OpenId, String OpenKey,
			boolean HasPicture, String PicPath, int Platform){
		// Parameters keep the order they are added in, which is also the order of the form body
		// built below.
		WccParameters params = new WccParameters();
		String url;
		// Only 1 selects Sina; any other value takes the Tencent branch.
		if(Platform == 1){
			url = SINA_URL + (HasPicture ? "/upload.json" : "/update.json");
			params.add("access_token", AccessToken);
			params.add("status", Content);
		}else{
			// Tencent needs format, consumer key, openid, openkey, OAuth version and scope in
			// addition to content and token.
			url = TENCENT_URL + (HasPicture ? "/api/t/add_pic" : "/api/t/add");
			params.add("format", "json");
			params.add("content", Content);
			params.add("access_token", AccessToken);
			params.add("oauth_consumer_key", "YOUR_TENCENT_APP_KEY");
			params.add("openid", OpenId);
			params.add("openkey", OpenKey);
			params.add("oauth_version", "2.a");
			params.add("scope", "all");
		}
		String ret;
		// Picture posts go as an upload carrying both the params and the image file at PicPath.
		if(HasPicture){
			ret = FileManager.UploadImageFile(HardWare.getNetworkConnection(url, false), params, PicPath);
		}else{
			// Text posts join the params into a form body, e.g. Sina yields
			// "access_token=..&status=..".
			String body = "";
			for(int i = 0; i < params.size(); i++){
				String key = params.getKey(i);
				body += (i > 0 ? And : "") + key + "=" + encode(params.getValue(key));
			}
			ret = WccHttpClient.doOuterRequest(app, url, null, body, false);
		}
		// An answer that Validator.isEffective rejects is reported as "254".
		if(!Validator.isEffective(ret)){
			return "254";
		}
		// A purely numeric answer is passed through unchanged.
		if(Validator.IsNumber(ret)){
			return ret;
		}
		try {
			JSONObject info = new JSONObject(ret);
			if(Platform == 1){
				// Sina counts as success when error_code is absent; otherwise that code is
				// returned.
				return info.has("error_code") ? info.getString("error_code") : "0";
			}
			// Tencent reports success with ret "0"; any other ret returns errcode, and a missing
			// field throws into the catch.
			return "0".equals(info.getString("ret")) ? "0" : info.getString("errcode");
		} catch (Exception e) {
			// Non-JSON text or missing fields yield "255".
			return "255";
		}
	}
	
	/**
	 * Trades the OAuth code for a token; returns the "access_token=..&expires_in=.." text as sent.
	 */
	public static String commitTencentWeiboGetToken(Context app, String Code){
		// The client credentials and redirect address are fixed in the query; only Code varies and
		// it is encoded.
		String url = TENCENT_URL + "/cgi-bin/oauth2/access_token?client_id=YOUR_TENCENT_APP_KEY" + And + "client_secret=YOUR_TENCENT_APP_SECRET" +
				And + "redirect_uri=" + encode("http://www.cydalia.com/tencent/callback") + And + "grant_type=authorization_code" + And + "code=" + encode(Code);
		// Sent with no body; the token text is returned as is for the caller to split.
		return WccHttpClient.doOuterRequest(app, url, null, null, false);
	}
}
