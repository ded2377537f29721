/*
 * Central data access point for the app. It sends requests through RemoteServer, turns the JSON
 * replies into model objects with the matching parser classes, and keeps the results in fields so
 * later calls and other screens can read them. When a reply is a bare number, several getters fall
 * back to a JSON log file and rewrite that file once a parse yields items. Many getters build into
 * a tmp field, release the old cached object only if parsing succeeded, then swap the new one in.
 * Per-screen agents live in agentMap until freeAgent. Barcodes are encoded by the native
 * convertData before they are sent.
 */
package com.cydalia.datacenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dalvaza.horoscope.Horoscope;
import com.dalvaza.json.JSONArray;
import com.dalvaza.json.JSONException;
import com.dalvaza.json.JSONObject;
import com.dalvaza.pay.RechargeInfo;
import com.dalvaza.pay.RechargeInfoParser;
import com.dalvaza.pay.RechargeInfoSheet;
import com.dalvaza.pay.RechargeOrderInfo;
import com.dalvaza.pay.RechargePhoneInfo;
import com.cydalia.util.DataConverter;
import com.cydalia.util.FileManager;
import com.cydalia.util.HardWare;
import com.cydalia.util.Validator;
import com.cydalia.util.VeDate;
import com.cydalia.util.WccMapCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class DataProvider {

	/**
	 * Agents keyed by caller-chosen strings. Each typed getter casts whatever is stored under its
	 * key, so reusing a key for a different agent type throws ClassCastException.
	 */
	private HashMap<String, WccAgent>   agentMap;
	
	/**
	 * Scan list that grows over calls; its timestamp is sent with each request and the merged list
	 * is mirrored to the new-scans log file.
	 */
	private ScansInfo      newscansinfo;
	private RanksInfo      ranksinfo;
	private TrendsInfo     trendsinfo;

	private ExpressInfo    expinfo;
	private HotKeyInfo     hotkeyinfo;
	
	private AgriMarketsSheet AgriMarketlist;
	private AntifakeSheet    Antifakelist;
	
	/**
	 * Main categories are loaded into this once; the sub categories are replaced on every
	 * getCommodityCategoryInfo call.
	 */
	private CategoryInfo   	commoditycategorys;
	private CategorySheet   Categorylist;
	/**
	 * Shared by getPreferCitysInfo, getProvincesInfo and getCitysInfo, which all fill and return
	 * this same list instance.
	 */
	private List<CityInfo> 	citylist;
	
	
	private StoreInfo	   	storeinfo;
	
	private UserInfo	   	userinfo;
	/**
	 * Profile of a user other than the logged-in one, filled by getOtherUserInfo and
	 * getUserClaimAndCollectInfo.
	 */
	private UserInfo	   	otheruserinfo;
	
	private UserHistoryInfo historyinfo;
	
	private VendorInfo		vendorinfo;
	
	private HashMap<String, Horoscope> horoscopeMap;
	
	/**
	 * The tmp fields hold an object while it is being filled from a reply. Each is set back to
	 * null right after it is moved into its cached field.
	 */
	private UserInfo tmpinfo;
	private UserInfo tmpOtheruserinfo;
	private StoreInfo tmpStoreinfo;
	private ExpressInfo tmpExpinfo;
	private VendorInfo tmpVendorinfo;
	private NearbysInfo tmpNearbysinfo;
	private AgriMarketsSheet tmpAgriMarketlist;
	
	/**
	 * Built with defaults in the constructor, so getExtFuncConfig returns a non-null object even
	 * before readExtFuncConfig has run.
	 */
	private ExtFuncConfigInfo funcConfigInfo = null;
	
	private NearbysInfo nearbysinfo;
	
	private LandMarkInfo landmarkinfo;
	private RechargeInfoSheet rechargeinfosheet;
	
	private Context context;
	/**
	 * Set to the same object as context. Both stay null when the constructor receives null.
	 */
	private Context app;
	
	private SoftWareCenter softwarecenter;
	
	private VersionInfo versioninfo;
	
	/**
	 * Single process-wide instance, created on the first getInstance call.
	 */
	private static DataProvider instance;
	
	/**
	 * Lazy per-key lookup used by every agent getter: the first call with a key creates and stores
	 * the agent, and later calls with that key return the same instance until freeAgent removes
	 * it.
	 */
	public RMBAgent getRMBAgent(String key) {
		RMBAgent ret = (RMBAgent)agentMap.get(key);
		if (ret == null) {
			ret = new RMBAgent();
			agentMap.put(key, ret);
		}
		return ret;
	}
	
	public CommentsAgent getCommentsAgent(String key) {
		CommentsAgent ret = (CommentsAgent)agentMap.get(key);
		if (ret == null) {
			ret = new CommentsAgent();
			agentMap.put(key, ret);
		}
		return ret;
	}
	
	public UserAwardInfoAgent getUserAwardInfoAgent(String key) {
		UserAwardInfoAgent ret = (UserAwardInfoAgent)agentMap.get(key);
		if (ret == null) {
			ret = new UserAwardInfoAgent();
			agentMap.put(key, ret);
		}
		return ret;
	}
	
	public ExchangeAgent getExchangeAgent(String key) {
		ExchangeAgent ret = (ExchangeAgent)agentMap.get(key);
		if (ret == null) {
			ret = new ExchangeAgent();
			agentMap.put(key, ret);
		}
		return ret;
	}
	
	public ExposureAgent getExposureAgent(String key) {
		ExposureAgent ret = (ExposureAgent)agentMap.get(key);
		if (ret == null) {
			ret = new ExposureAgent();
			agentMap.put(key, ret);
		}
		return ret;
	}
	
	public CityCouponAgent getCityCouponAgent(String key) {
		CityCouponAgent ret = (CityCouponAgent)agentMap.get(key);
		if (ret == null) {
			ret = new CityCouponAgent();
			agentMap.put(key, ret);
		}
		return ret;
	}
	
	public ExAntifakeAgent getExAntifakeAgent(String key) {
		ExAntifakeAgent ret = (ExAntifakeAgent)agentMap.get(key);
		if (ret == null) {
			ret = new ExAntifakeAgent();
			agentMap.put(key, ret);
		}
		return ret;
	}
	
	public WccDictionaryAgent getWccDictionaryAgent(String key) {
		WccDictionaryAgent ret = (WccDictionaryAgent)agentMap.get(key);
		if (ret == null) {
			ret = new WccDictionaryAgent();
			agentMap.put(key, ret);
		}
		return ret;
	}
	
	public TopicSheetAgent getTopicSheetAgent(String key) {
		TopicSheetAgent ret = (TopicSheetAgent)agentMap.get(key);
		if (ret == null) {
			ret = new TopicSheetAgent();
			agentMap.put(key, ret);
		}
		return ret;
	}
	
	/**
	 * Looks up a topic by id in the current sheet of the named topic agent first. If the agent,
	 * its sheet or a matching id is missing, it requests the topic from the server instead.
	 * Returns null for a null id or when the server reply fails to parse.
	 */
	public TopicInfo getTopicInfo(String TopicSheetAgentKey, String TopicId) {
		TopicInfo topic = null;
		
		if (TopicId == null)
			return topic;
		
		TopicSheetAgent agent = (TopicSheetAgent)agentMap.get(TopicSheetAgentKey);
		if (agent != null) {
			TopicSheetInfo sheet = agent.getCurData();
			if (sheet != null) {
				Iterator<TopicInfo> iterator = sheet.getDatas().iterator();
				while(iterator.hasNext()){
					topic = iterator.next();
					if (topic != null) {
						if (TopicId.equals(topic.getTopicId())) {
							return topic;
						}
					}
				}
			}
		}
		
		// The server path is reached with topic holding the last item scanned, but it is
		// overwritten with a new object below.
		String strJson = RemoteServer.getTopicInfo(context, TopicId);
		topic = new TopicInfo();
		topic.setTopicId(TopicId);
		boolean ret = TopicInfoParser.parser(app, strJson, topic);
		if (!ret)
			topic = null;
		return topic;
	}
	
	public CommoditySheetAgent getCommoditySheetAgent(String key) {
		CommoditySheetAgent ret = (CommoditySheetAgent)agentMap.get(key);
		if (ret == null) {
			ret = new CommoditySheetAgent();
			agentMap.put(key, ret);
		}
		return ret;
	}
	
	public MedicineSheetAgent getMedicineSheetAgent(String key) {
		MedicineSheetAgent ret = (MedicineSheetAgent)agentMap.get(key);
		if (ret == null) {
			ret = new MedicineSheetAgent();
			agentMap.put(key, ret);
		}
		return ret;
	}
	
	/**
	 * Drops the map entry only; the agent itself is not released here. The next getter call with
	 * the same key creates a fresh agent.
	 */
	public void freeAgent(String key) {
		agentMap.remove(key);
	}
	
	public AgriProductSheetAgent getAgriProductSheetAgent(String key) {
		AgriProductSheetAgent ret = (AgriProductSheetAgent)agentMap.get(key);
		if (ret == null) {
			ret = new AgriProductSheetAgent();
			agentMap.put(key, ret);
		}
		return ret;
	}
	
	public AntifakeSheetAgent getAntifakeSheetAgent(String key) {
		AntifakeSheetAgent ret = (AntifakeSheetAgent)agentMap.get(key);
		if (ret == null) {
			ret = new AntifakeSheetAgent();
			agentMap.put(key, ret);
		}
		return ret;
	}
	
	/**
	 * Private so that instances come only from getInstance. The constructor fills in the default
	 * extension config before any request is made.
	 */
	private DataProvider(Context wccApp) {
		if (wccApp != null) {
			this.app = wccApp;
			context = app;
		}
		
		agentMap = new HashMap<String, WccAgent>();
		
		initExtFuncConfig();
	}

	/**
	 * Synchronized so that concurrent first calls create one instance. Only the context from the
	 * very first call is kept; the arguments of later calls are ignored.
	 */
	public static synchronized DataProvider getInstance(Context wccApp) {
		if (instance == null)
			instance = new DataProvider(wccApp);
		return instance;
	}
	
	/**
	 * Frees the cached screen data in one pass. Agents, the software center, horoscopes, version
	 * info, ext config, category and city lists and the recharge sheet are left as they are and
	 * have their own free methods or none.
	 */
	public void Release() {
		freeNewScans();
		freeRanks();
		freeTrends();
		freeNearbys();
		freeExpinfo();
		
		freeAgriMarketlist();
		freeAntifakelist();
		
		freeStoreInfo();
		freeUserInfo();
		freeotherUserInfo();
		freeHistoryInfo();
		freeVendorInfo();
		
		freeHotKeyInfo();
		freeLandMarkInfo();
	}
	
	public void freeNewScans() {
		if (newscansinfo != null) {
			newscansinfo.Release();
			newscansinfo = null;
		}
	}
	
	public void freeRanks() {
		if (ranksinfo != null) {
			ranksinfo.Release();
			ranksinfo = null;
		}
	}
	
	public void freeTrends() {
		if (trendsinfo != null) {
			trendsinfo.Release();
			trendsinfo = null;
		}
	}
	
	public void freeNearbys() {
		if (nearbysinfo != null) {
			nearbysinfo.Release();
			nearbysinfo = null;
		}
	}
	
	private void freeExpinfo() {
		if (expinfo != null) {
			expinfo.Release();
			expinfo = null;
		}
	}
	
	/**
	 * Removes a BarcodeInfo that getBarcodeInfo placed in WccMapCache; the key is the same
	 * hashCode string.
	 */
	public void freeBarcode(String key) {
		WccMapCache.getInstance().free(key);
	}
	
	private void freeAgriMarketlist() {
		if (AgriMarketlist != null) {
			AgriMarketlist.Release();
			AgriMarketlist = null;
		}
	}
	
	public void freeAntifakelist() {
		if (Antifakelist != null) {
			Antifakelist.Release();
			Antifakelist = null;
		}
	}
	
	public void freeStoreInfo() {
		if (storeinfo != null) {
			storeinfo.Release();
			storeinfo = null;
		}
	}
	
	/**
	 * Releases only the claim and collection parts of the current user, and leaves the rest of the
	 * profile cached.
	 */
	public void freeUserClaimAndCollectInfo() {
		if (userinfo != null) {
			if (userinfo.Claiminfo != null) {
				userinfo.Claiminfo.Release();
				userinfo.Claiminfo = null;
			}
			if (userinfo.Collectioninfo != null) {
				userinfo.Collectioninfo.Release();
				userinfo.Collectioninfo = null;
			}
		}
	}
	
	public void freeUserActiveInfo() {
		if (userinfo != null && userinfo.Activeinfo != null) {
			userinfo.Activeinfo.Release();
			userinfo.Activeinfo = null;
		}
	}
	
	public void freeUserCouponInfo() {
		if (userinfo != null && userinfo.Couponinfo != null) {
			userinfo.Couponinfo.Release();
			userinfo.Couponinfo = null;
		}
	}
	
	/**
	 * Unlike the other free methods, this one keeps the reference after Release, so getCurUserInfo
	 * still returns the released object until a new one is assigned.
	 */
	public void freeUserInfo() {
		if (userinfo != null) {
			userinfo.Release();
		}
	}
	
	private void freeotherUserInfo() {
		if (otheruserinfo != null) {
			otheruserinfo.Release();
			otheruserinfo = null;
		}
	}
	
	public void freeHistoryInfo() {
		if (historyinfo != null) {
			historyinfo.Release();
			historyinfo = null;
		}
	}
	
	public void freeVendorInfo() {
		if (vendorinfo != null) {
			vendorinfo.Release();
			vendorinfo = null;
		}
	}
	
	private void freeHotKeyInfo() {
		if (hotkeyinfo != null) {
			hotkeyinfo.Release();
			hotkeyinfo = null;
		}
	}
	
	/**
	 * Landmark data is emptied with Clear rather than Release before the field is dropped.
	 */
	public void freeLandMarkInfo() {
		if (landmarkinfo != null) {
			landmarkinfo.Clear();
			landmarkinfo = null;
		}
	}

	/**
	 * Fetches version data once per instance and caches it. The autofocus and SMS keys are read in
	 * their own try blocks so that a missing key does not stop the rest of the parse. Any other
	 * exception sets versioninfo back to null, so the next call asks the server again. A
	 * bootscreen entry is copied into shared preferences and attached as FestivalFlashInfo.
	 */
	public VersionInfo getVersionInfo() {
		
		if (versioninfo == null) {
			versioninfo = new VersionInfo();
			String ResultJson = RemoteServer.getVersionInfo(app);
			try {
				JSONObject infos = new JSONObject(ResultJson);
				try {
					String isAutoFocus = infos.getString("autofocus");
					if ("AF".equals(isAutoFocus))
						WccConfigure.setIsAutoFocus(app, true);
				} catch (Exception e) {
				}
				
				try {
					String smsContact = infos.getString("wbsms");
					WccConfigure.setSMS(app, smsContact);
				} catch (Exception e) {
				}
				
				if (infos.has("version")) {
					JSONObject VersionItem = infos.getJSONObject("version");
					if (VersionItem.has("v")) {
						versioninfo.setVersionID(VersionItem.getString("v"));
					}
					
					if (VersionItem.has("text")) {
						versioninfo.setDescription(VersionItem.getString("text"));
					}
					
					if (VersionItem.has("down_url")) {
						versioninfo.setDownloadUrl(VersionItem.getString("down_url"));
					}
					
					if (VersionItem.has("force_down")) {
						// Only the exact string "1" turns on forced download; any other value
						// leaves the default.
						if ("1".equals(VersionItem.getString("force_down")))
							versioninfo.setNeedForceDown(true);
					}
					if (VersionItem.has("md5")) {
						versioninfo.setMD5(VersionItem.getString("md5"));
					}
					
				}
				// Set even when the reply has no version object, so isVersionChecked turns true
				// after any reply that parses as a JSON object.
				versioninfo.setChecked(true);
				
				//开机动画
				if (infos.has("bootscreen")) {
					JSONObject obj = infos.getJSONObject("bootscreen");
					FestivalFlashInfo info = new FestivalFlashInfo();
					SharedPreferences sharepre = PreferenceManager.getDefaultSharedPreferences(app);
					SharedPreferences.Editor editor = sharepre.edit();
					if (obj.has("start")) {
						String startDay = obj.getString("start");
						editor.putString("flash_start", startDay);
						info.setStartDay(startDay);
					}
					if (obj.has("end")) {
						String endDay = obj.getString("end");
						editor.putString("flash_end", endDay);
						info.setEndDay(endDay);
					}
					if (obj.has("img")) {
						String url = obj.getString("img");
						if (url != null && !url.equals("")) {
							// When a different non-empty URL was stored before, RemoveLocalImage
							// is called before the new URL is saved; on the first run the stored
							// value is empty and nothing is removed.
							String oldUrl = sharepre.getString("flash_url", "");
							info.setDirPath(FileManager.getExEternalImagesPath(), FileManager.getRootIn());
							if ((!oldUrl.equals("")) && !oldUrl.equals(url)) {
								info.setImageUrl(url, 0, true);
								info.RemoveLocalImage();
							}
							editor.putString("flash_url", url);
							info.setImageUrl(url, 0, false, false);
						}
					}
					// Commits even when none of start, end or img was present, which then writes
					// nothing new.
					editor.commit();
					versioninfo.setFestivalFlash(info);
				}
			} catch (Exception e) {
				e.printStackTrace();
				versioninfo = null;
			}
		}
		return versioninfo;
	}
	
	/**
	 * True only after getVersionInfo has completed without an exception.
	 */
	public boolean isVersionChecked() {
		return versioninfo != null && versioninfo.getIsChecked();
	}
	
	/**
	 * Incremental scan feed. A numeric reply marks hasError and reads the log file instead. Parsed
	 * entries go into a temporary ScansInfo and are merged with addScans. The whole merged list,
	 * not the raw reply, is then written back to the log. With isLoadLocal the network call is
	 * skipped and the reply stays empty.
	 */
	public ScansInfo getNewScansInfo(boolean isLoadLocal) {
		if (newscansinfo == null) {
			newscansinfo = new ScansInfo();
			// A new list starts at timestamp "0", which is what the first request sends.
			newscansinfo.setTimeStamp("0");
		}
		
		String timeStamp = newscansinfo.getTimeStamp();
		String ResultJson = "";
		if (!isLoadLocal) {
			ResultJson = RemoteServer.getNewScansInfo(app,timeStamp);
		}
		
		if (Validator.IsNumber(ResultJson)) {
			newscansinfo.setHasError(true);
			ResultJson = FileManager.r(FileManager.getNewScansLogPath());
		}
		else {
			newscansinfo.setHasError(false);
		}
		
		ScansInfo tmpNewScansinfo = new ScansInfo();
		ScansInfoParser.parser(app, ResultJson,tmpNewScansinfo);
		
		if (tmpNewScansinfo.getSize() > 0) {
			String json = null;
			if (newscansinfo != null) {
				newscansinfo.addScans(tmpNewScansinfo);
				json = ScansInfoParser.makeJson(newscansinfo);
			}
			if (json != null)
				FileManager.wOverride(FileManager.getNewScansLogPath(), json);
		}
		
		return newscansinfo;
	}
	
	/**
	 * Returns the cached trends when they hold items; otherwise it fetches again into a new
	 * object. A numeric reply switches to the log file. The raw JSON is written back only when the
	 * parse produced items, which also rewrites the log with its own contents when it was the
	 * source.
	 */
	public TrendsInfo getTrendsInfo() {
		if (trendsinfo != null && trendsinfo.getSize() > 0)
			return trendsinfo;
		
		String ResultJson = RemoteServer.getTrendsInfo(app);
		trendsinfo = new TrendsInfo();
		if (Validator.IsNumber(ResultJson)) {
			ResultJson = FileManager.r(FileManager.getTrendsLogPath());
		}
		
		TrendsInfoParser.parser(app, ResultJson, trendsinfo);
		
		if (trendsinfo.getSize() > 0) {
			FileManager.wOverride(FileManager.getTrendsLogPath(), ResultJson);
		}
		
		return trendsinfo;
	}
	
	/**
	 * Like getTrendsInfo, but hasError is set on a numeric reply and cleared as soon as any source
	 * yields items. It therefore stays true only when both the server and the log produced
	 * nothing.
	 */
	public RanksInfo getRanksInfo(boolean isLoadLocal) {
		if (ranksinfo != null && ranksinfo.getSize() > 0)
			return ranksinfo;
		
		if (ranksinfo == null)
			ranksinfo = new RanksInfo();
		
		ranksinfo.setTimeStamp("0");
		
		String ResultJson = "";
		if (!isLoadLocal) {
			ResultJson = RemoteServer.getRanksInfo(app);
		}
		
		if (Validator.IsNumber(ResultJson)) {
			ranksinfo.setHasError(true);
			ResultJson = FileManager.r(FileManager.getRanksLogPath());
		}
		
		RanksInfoParser.parser(app, ResultJson, ranksinfo);
		
		if (ranksinfo.getSize() > 0) {
			ranksinfo.setHasError(false);
			FileManager.wOverride(FileManager.getRanksLogPath(), ResultJson);
		}
		
		return ranksinfo;
	}
	
	/**
	 * The key is the string form of the BarcodeInfo hashCode that getBarcodeInfo used when caching
	 * it.
	 */
	public BarcodeInfo getCurBarcodeInfo(String key) {
		if (key == null)
			return null;
		return (BarcodeInfo)WccMapCache.getInstance().get(key);
	}
	
	/**
	 * Built once and kept even if parsing fails, so later calls return the same object without
	 * asking the server again. The listed reply strings switch to the log file. The log is
	 * rewritten only when parsing succeeds and at least one hot key of either kind was read.
	 */
	public HotKeyInfo getHotKeyInfo() {
		if (hotkeyinfo != null)
			return hotkeyinfo;
		else
			hotkeyinfo = new HotKeyInfo();
		
		String ResultJson = RemoteServer.getHotKeyInfo(app);
		if ("".equals(ResultJson) || "254".equals(ResultJson) || "403".equals(ResultJson)) {
			ResultJson = FileManager.r(FileManager.getHotKeyLogPath());
		}
		
		boolean ret = HotKeyInfoParser.parser(ResultJson, hotkeyinfo);
		
		if ((ret == true) && 
				(hotkeyinfo.getSizeOfCommodityHotKeys() + hotkeyinfo.getSizeOfOtherHotKeys()) > 0)
			FileManager.wOverride(FileManager.getHotKeyLogPath(), ResultJson);
		return hotkeyinfo;
	}
	
	/**
	 * Encodes the barcode with a random flag, fetches its product data and caches the resulting
	 * BarcodeInfo in WccMapCache. A null or empty barcode sends an empty encoded value with flag
	 * 0. For the scan action the history gets two rows: a placeholder before the request and the
	 * parsed commodity after it.
	 */
	public BarcodeInfo getBarcodeInfo(String barcode, String format, String pkid, int action) {
		
		String barcode_en = "";
		int b_en = 0;
		
		if (barcode != null && !"".equals(barcode)) {
			b_en = getRandId();
			byte[] src = barcode.getBytes();
			byte[] bytes = new byte[src.length + 1];
			int i;
			for (i = 0; i < src.length; i++) {
				bytes[i] = src[i];
			}
			// The buffer is one byte longer than the barcode, and this zero byte is counted in the
			// length passed on. For "690" that means 4 bytes with len 4.
			bytes[i] = '\0';
			barcode_en = convertData(bytes, bytes.length, b_en);
		}
		
		BarcodeInfo barcodeinfo = new BarcodeInfo();	
		barcodeinfo.setBarcode(barcode);
		barcodeinfo.setPkid(pkid);
		
		CommodityInfo commodity = new CommodityInfo();
		barcodeinfo.setCommodity(commodity);
		commodity.setBarcode(barcodeinfo.getBarcode());
		commodity.setPkid(barcodeinfo.getPkid());
		
		// scan action: record the scan in the history
		if (action == 11469301) {
			commodity.setScanTime(VeDate.getCurDayTime());
			DataBaseHelper.getInstance(app).putScanHist(commodity);
		}
		
		String ResultJson = RemoteServer.getBarcodeInfo(app, barcode_en, format, pkid, b_en, action);
		BarcodeInfoParser.parser(app, ResultJson, WccConfigure.getSelectedCityId(app), barcodeinfo);
		
		// The parser may have replaced the commodity object, so it is fetched again and
		// null-checked before the second history write.
		if (action == 11469301) {
			commodity = barcodeinfo.getCommodity();
			if (commodity != null) {
				commodity.setScanTime(VeDate.getCurDayTime());
				DataBaseHelper.getInstance(app).putScanHist(commodity);
			}
		}
		
		// The cache key is derived from the returned object; callers rebuild it the same way for
		// getCurBarcodeInfo and freeBarcode.
		String key = "" + barcodeinfo.hashCode();
		WccMapCache.getInstance().put(key, barcodeinfo);
		
		return barcodeinfo;
	}
	
	/**
	 * Fills info with the detail reply and returns the parser's result, or false for null info.
	 * The barcode is encoded only when pkid is not effective, but a flag is drawn and sent on
	 * every call.
	 */
	public boolean getCommodityDetail(CommodityInfo info, int action) {
		boolean ret = false;
		
		if (info == null)
			return ret;
		
		String pkid = info.getPkid();
		String barcode_en = "";
		int b_en = getRandId();
		
		if (!Validator.isEffective(pkid)) {
			String barcode = info.getBarcode();
			if (barcode != null && !"".equals(barcode)) {
				
				byte[] src = barcode.getBytes();
				byte[] bytes = new byte[src.length + 1];
				int i;
				for (i = 0; i < src.length; i++) {
					bytes[i] = src[i];
				}
				bytes[i] = '\0';
				barcode_en = convertData(bytes, bytes.length, b_en);
			}
		}
		
		String ResultJson = RemoteServer.getCommodityDetail(app, barcode_en, pkid, b_en, action);
		ret = CommodityInfoParser.parserDetail(app, ResultJson, info);
		
		return ret;
	}
	
	/**
	 * Reads a per-city, per-product temp file first and asks the server only when that file yields
	 * an empty string. For cityId "10" and pkid "55" the file is tmpDir + "10_55.wcc". The file is
	 * rewritten only when parsing succeeds and finds at least one mall group.
	 */
	public List<MallGroupInfo> getMalls(String cityId, String pkid) {
		String ResultJson = FileManager.r(FileManager.getTmpDirPath() + cityId + "_" + pkid + ".wcc");
		
		if ("".equals(ResultJson)) {
			ResultJson = RemoteServer.getMallsInfo(app, cityId, pkid);
		}
		
		List<MallGroupInfo> malls = new ArrayList<MallGroupInfo>();
		
		boolean ret = BarcodeInfoParser.parserMalllist(app, ResultJson, cityId, malls);
		
		if ((ret == true) && malls.size() > 0)
			FileManager.wOverride(FileManager.getTmpDirPath() + cityId + "_" + pkid + ".wcc", ResultJson);
		
		return malls;
	}
	
	/**
	 * Defaults used until readExtFuncConfig succeeds.
	 */
	private void initExtFuncConfig() {
		funcConfigInfo = new ExtFuncConfigInfo();
		
		funcConfigInfo.setLotteryRes(null);
		funcConfigInfo.setPayPhone(0);
		funcConfigInfo.setWacaiRes(null);
	}
	
	/**
	 * Parses into the same object that getExtFuncConfig returns, so callers already holding it see
	 * the updated values.
	 */
	public boolean readExtFuncConfig () {
		boolean ret = false;
		String ResultJson = RemoteServer.getExtFuncConfigure(app);
		ret = ExtFuncConfigParser.parser(app, ResultJson, funcConfigInfo);
		return ret;
	}
	
	public ExtFuncConfigInfo getExtFuncConfig () {
		return funcConfigInfo;
	}
	
	/**
	 * Sends the locally stored express-company version and updates the database only when the
	 * reply carries a higher version and parses into at least one company. The new version is
	 * stored before the list is written.
	 */
	public void updateExpressCompany() {
		String ResultJson_new = "";
		int ver_local = DataBaseHelper.getInstance(app).getExpressVersion();
		ResultJson_new = RemoteServer.getExpressCompany(app, ver_local + "");
		
		int ver_new = ExpressInfoParser.getVersion(ResultJson_new);
		if (ver_local < ver_new) {
			List<ExpressBaseInfo> es = new ArrayList<ExpressBaseInfo>();
			boolean ret = ExpressInfoParser.parser(app, ResultJson_new, es);
			if (ret && es.size() > 0) {
				DataBaseHelper.getInstance(app).setExpressVersion(ver_new);
				DataBaseHelper.getInstance(app).updateExpressList(es);				
			}
		}
	}
	
	/**
	 * Sends both local city versions, the hot list and the full list; the parser compares them and
	 * stores any updates.
	 */
	public void updateCityInfos() {
		String ResultJson_new = "";
		
		int ver_hotlocal = DataBaseHelper.getInstance(app).getCityVersion(true);
		int ver_totallocal = DataBaseHelper.getInstance(app).getCityVersion(false);
		ResultJson_new = RemoteServer.updateCitys(app, ver_hotlocal + "",  ver_totallocal + "");
		CityInfoParser.parser(app, ResultJson_new, ver_hotlocal, ver_totallocal);
	}
	
	public String[] UserLogin(String AccoutId, String password, String LoginType) {
		return RemoteServer.commitUserLogin(app, AccoutId, password, LoginType, true);
	}
	
	//有参数：查询UserId个人信息；无参数：查询登录个人信息
	public UserInfo getUserInfo(String UserId, String password) {
		if (UserId == null) {
			tmpinfo = new UserInfo();
			String BaseResultJson = RemoteServer.getUserBaseInfo(app);
			boolean ret = UserInfoParser.parser(app, BaseResultJson, tmpinfo);
			if (ret && tmpinfo.getErrorType().equals("0"))
				freeUserInfo();
			userinfo = tmpinfo;
			tmpinfo = null;
			return userinfo;
		}
		else {
			return getOtherUserInfo(UserId);
		}
	}
	
	/**
	 * Merges claims and collections into the existing profile instead of replacing it. A null
	 * UserId means the logged-in user and is passed to the server as null.
	 */
	public UserInfo getUserClaimAndCollectInfo(String UserId) {
		if (UserId == null) {
			if (userinfo == null)
				userinfo = new UserInfo();
			String CollectAndClaimJson = RemoteServer.getUserClaimAndCollectInfo(app, UserId);
			UserInfoParser.parserCollectAndClaim(app, CollectAndClaimJson, userinfo);
			return userinfo;
		}
		else {
			if (otheruserinfo == null)
				otheruserinfo = new UserInfo();
			String CollectAndClaimJson = RemoteServer.getUserClaimAndCollectInfo(app, UserId);
			UserInfoParser.parserCollectAndClaim(app, CollectAndClaimJson, otheruserinfo);
			otheruserinfo.Print();
			return otheruserinfo;
		}
		
	}
	
	public UserInfo getCurUserInfo() {
		return userinfo;
	}
	
	/**
	 * Same swap as the current-user path: the old object is released only when the new one parsed,
	 * but the field is replaced either way.
	 */
	private UserInfo getOtherUserInfo(String Userid) {
			String BaseResultJson = RemoteServer.getOtherUserBaseInfo(app, Userid);
			tmpOtheruserinfo = new UserInfo();
			boolean ret = UserInfoParser.parser(app, BaseResultJson, tmpOtheruserinfo);
			if(ret)
				freeotherUserInfo();
			otheruserinfo = tmpOtheruserinfo;
			tmpOtheruserinfo = null;
			return otheruserinfo;
	}
	
	/**
	 * Pages the current user's activity in pages of 30. The first load sets the list, and a page
	 * shorter than 30 marks the end. showNewest prepends to the head without touching the end
	 * flag. Older pages are appended to the tail, and a short page, say 12 items, sets
	 * noMoreDatas.
	 */
	public UserActiveInfo getUserActiveInfo(String userid, String TimeStamp, boolean showNewest) {
			if (userinfo == null)
				userinfo = new UserInfo();
			
			UserActiveInfo curActiveInfo = userinfo.getActiveinfo();
			
			String ActiveResultJson = RemoteServer.getUserActiveInfo(app, userid, TimeStamp, showNewest);
			UserActiveInfo info = new UserActiveInfo();
			String curUserName = WccConfigure.getUserId(app);
			UserInfoParser.parserUserActive(app, ActiveResultJson, curUserName, info);
			
			if (curActiveInfo == null) {
				userinfo.setActiveinfo(info);
				if (info.getSize() < 30) {
					info.setNoMoreDatas(true);
				}
			}
			else {
				if (showNewest) {
					curActiveInfo.addHead(info, 0);
				}
				else {
					curActiveInfo.addTail(info, 0);
					if (info.getSize() < 30) {
						curActiveInfo.setNoMoreDatas(true);
					}
				}
			}
		
			return userinfo.getActiveinfo();
	}
	
	public UserActiveInfo getCurUserActiveInfo() {
		return userinfo != null ? userinfo.getActiveinfo() : null;
	}
	
	/**
	 * Returns the parsed object even when parsing fails, but stores it on the current user only on
	 * success.
	 */
	public CouponInfo getUserCouponInfo(String UserId) {
		if (userinfo == null) {
			userinfo = new UserInfo();
		}
		
		CouponInfo info = new CouponInfo();
		
		String ResultJson = RemoteServer.getUserCouponInfo(app, UserId);
		boolean ret = CouponInfoParser.parser(app, ResultJson, info);
		if (ret) {
			userinfo.setCouponinfo(info);
		}
		
		return info;
	}
	
	/**
	 * The history types "1", "2" and "3" load scans, searches and express records whole from the
	 * local database and mark them complete. TimeStamp only has to be effective for the load to
	 * happen. Any other input returns the cached history unchanged.
	 */
	public UserHistoryInfo getUserHistoryInfo(String HistoryType, String TimeStamp) {
		if (historyinfo == null)
			historyinfo = new UserHistoryInfo();
		
		if ("1".equals(HistoryType) && Validator.isEffective(TimeStamp)) {
			ListPageAble<CommodityInfo> Scans = DataBaseHelper.getInstance(app).getScanHists();
			Scans.setNoMoreDatas(true);
			historyinfo.setScans(Scans);
		}
		else if ("2".equals(HistoryType) && Validator.isEffective(TimeStamp)) {
			ListPageAble<HotKeyItemInfo> Searchs = DataBaseHelper.getInstance(app).getSearchHists();
			Searchs.setNoMoreDatas(true);
			historyinfo.setSearchs(Searchs);
		}
		else if ("3".equals(HistoryType) && Validator.isEffective(TimeStamp)) {
			ListPageAble<ExpressInfo> Exps = DataBaseHelper.getInstance(app).getExpressHists();
			Exps.setNoMoreDatas(true);
			historyinfo.setExpresses(Exps);
		}
		return historyinfo;
	}
	
	/**
	 * Cached after the first request, even if parsing fails, until freeSoftWareCenter clears it.
	 */
	public SoftWareCenter getSoftWareCenter()
	{
		if(softwarecenter!=null)
			return softwarecenter;
		
		softwarecenter = new SoftWareCenter();
		String ResultJson = RemoteServer.getSoftWareInfo(app,null);
		SoftWareInfoParser.parser(app, ResultJson, softwarecenter);

		return softwarecenter;
	}
	
	public void freeSoftWareCenter()
	{
		if(softwarecenter != null)
		{
			softwarecenter.Release();
			softwarecenter = null;
		}
	}
	
	/**
	 * Records the query in express history before the request and again after parsing. The format
	 * is appended to the code sent to the server: "MAN_INPUT" adds "&man=2", and a format like
	 * "CODE_128" turns "123" into "123&encoding=CODE_128". The stored express id keeps the raw
	 * code because the suffix goes only into the local variable. The previous expinfo is always
	 * released.
	 */
	public ExpressInfo getExpressInfo(String ExpressCode, String Format, String CheckCode, String ExName) {
		
		tmpExpinfo = new ExpressInfo();
		
		if (ExpressCode != null) {
			tmpExpinfo.setExpressId(ExpressCode);
		}
		
		if (ExName != null)
			tmpExpinfo.setCompanyName(ExName);
		
		tmpExpinfo.setExpressTime(VeDate.getCurDayTime());
		DataBaseHelper.getInstance(app).putExpressHist(tmpExpinfo);
		
		if ("MAN_INPUT".equals(Format)) {
			ExpressCode += "&man=2";
		}
		else if (Validator.isEffective(Format)) {
			ExpressCode += "&encoding=" + Format;
		}
		
		String ResultJson = RemoteServer.getExpressInfo(app, ExpressCode, CheckCode, ExName);
		// This reply string is recorded as the error type before the parser runs on the same text.
		if ("254".equals(ResultJson)) {
			tmpExpinfo.setErrorType("254");
		}
		ExpressInfoParser.parser(app, ResultJson, tmpExpinfo);
		
		DataBaseHelper.getInstance(app).putExpressHist(tmpExpinfo);
		
		freeExpinfo();
		expinfo = tmpExpinfo;
		tmpExpinfo = null;
		return expinfo;
	}
	
	public UserInfo.DatasChangeListener getUserDataListener() {
		return userinfo == null ? null : userinfo.getUserDataListener();
	} 
	
	//WanEPC, vsid
	public VendorInfo getVendorInfo(String WEPC, String Vsid) {
		tmpVendorinfo = new VendorInfo();
		tmpVendorinfo.setWEPC(WEPC);
		tmpVendorinfo.setVsid(Vsid);
		
		String ResultJson = RemoteServer.getVendorInfo(app, WEPC, Vsid);
		boolean ret = VendorInfoParser.parser(app, ResultJson, tmpVendorinfo);
		
		if (ret)
			freeVendorInfo();
		
		vendorinfo = tmpVendorinfo;
		tmpVendorinfo = null;
		
		return vendorinfo;
	}
	
	/**
	 * The listed reply strings become error types without parsing, and an empty reply maps to
	 * "254". The old nearby data is released only when a parse succeeds, but the field is replaced
	 * with the new object in every case.
	 */
	public NearbysInfo getNearbysInfo(String barcode, String pkid, String lat, String lng) {
		boolean ret = false;
		String ResultJson = RemoteServer.getNearbysInfo(app, barcode, pkid, lat, lng);
			
		tmpNearbysinfo = new NearbysInfo();
		
		if ("1".equals(ResultJson)) {
			tmpNearbysinfo.setErrorType("1");
		}
		else if ("254".equals(ResultJson) || "".equals(ResultJson)) {
			tmpNearbysinfo.setErrorType("254");
		}
		else if ("255".equals(ResultJson)) {
			tmpNearbysinfo.setErrorType("255");
		}
		else {
			ret = NearbysInfoParser.parser(app, ResultJson, tmpNearbysinfo);
		}
		
		if (ret)
			freeNearbys();
		
		nearbysinfo = tmpNearbysinfo;
		tmpNearbysinfo = null;
		
		return nearbysinfo;
	}
	
	public NearbysInfo getCurCommodityNearbyInfo() {
		return nearbysinfo;
	}
	
	
	/**
	 * Builds a new CommodityInfo on each call and does not cache it.
	 */
	public CommodityInfo getExposureInfo(String ExposureId) {
		String ResultJson = RemoteServer.getExposureInfo(app, ExposureId);
		CommodityInfo info = new CommodityInfo();
		CommodityInfoParser.parser2(app, ResultJson, 2, info);
		return info;
	}
	
	/**
	 * A numeric reply returns null and keeps the previous list. Any other reply replaces the
	 * cached list, even if it parses into nothing.
	 */
	public AgriMarketsSheet getAgriMarketlist() {
		
		AgriMarketsSheet sheet = null;
		
		String ResultJson = RemoteServer.getCommoditylist(app, null, "4", null, null, null, false);
		
		if (!Validator.IsNumber(ResultJson)) {
			tmpAgriMarketlist = new AgriMarketsSheet();
			AgriMarketInfoParser.parser(ResultJson, tmpAgriMarketlist);
			freeAgriMarketlist();
			AgriMarketlist = tmpAgriMarketlist;
			tmpAgriMarketlist = null;
			sheet = AgriMarketlist;
		}
		
		return sheet;
	}
	
	public AgriMarketsSheet getCurAgriMarketlist() {
		return AgriMarketlist;
	}
	
	/**
	 * Parsed advertisements are handed to AdvertisementManager only when the parse succeeds;
	 * nothing is returned or cached here.
	 */
	public void getHomeAdvertisements() {
		String HomeResultJson = RemoteServer.getHomeAdvertisements(app);
		MediaSheetInfo homes = new MediaSheetInfo();
		homes.setType(1);
		boolean ret = AdvertisementInfoParser.parserObject(app, HomeResultJson, homes);
		if(ret)
		{
			AdvertisementManager.getInstance(app).addAdvertises(homes);
		}
	}
	
	public StoreInfo getStoreDetailInfo(String storeId) {
		tmpStoreinfo = new StoreInfo();
		String ResultJson = RemoteServer.getStoreDetailInfo(app, storeId);
		boolean ret = StoreInfoParser.parser(app, ResultJson, tmpStoreinfo);
		
		if (ret)
			freeStoreInfo();
		storeinfo = tmpStoreinfo;
		tmpStoreinfo = null;
		// The id is set after the swap, so the returned object carries it even when parsing
		// failed.
		storeinfo.setId(storeId);
		return storeinfo;
	}
	
	
	/**
	 * Tries the local database first; an exception there is ignored and leaves the empty list. On
	 * a miss it asks the server and stores each store as name@id, for example "Shop A@17". The
	 * database is written only after the whole array parsed; if an item fails midway, the partial
	 * list is returned but not saved.
	 */
	public List<String> getSubStores(String CityId, String MallId) {
		
		List<String> stores = new ArrayList<String>();
		try {
			stores = DataBaseHelper.getInstance(app).getStoresByCityAndMall(CityId, MallId);
		}
		catch (Exception e) {}
		
		if (stores.size() <= 0) {
			String ResultJson = RemoteServer.getSubStores(app, CityId, MallId);
			
			if (ResultJson != null && !"".equals(ResultJson)) {
				try {
					JSONObject jobject = new JSONObject(ResultJson);
					JSONArray array = jobject.getJSONArray("store");
					int len = array.length();
					for (int i = 0 ; i < len ; ++i) {
						JSONObject item = array.getJSONObject(i);
						stores.add(item.getString("st_name")+"@"+item.getString("st_id"));
					}
					DataBaseHelper.getInstance(app).addStoresByCityAndMall(CityId, MallId, stores);
				}
				catch (Exception e) {}
			}
		}
		
		return stores;
	}

	//选择城市的POP窗所需的数据信息
	public List<CityInfo> getPreferCitysInfo() {
		if (citylist == null)
			citylist = new ArrayList<CityInfo>();
		
		CityDataHelper.getInstance(app).getPreferCitysInfo(citylist);
		return citylist;
	}
	
	public List<CityInfo> getProvincesInfo() {
		if (citylist == null)
			citylist = new ArrayList<CityInfo>();
		
		CityDataHelper.getInstance(app).GetProvincesInfo(citylist);
		return citylist;
	}
	
	public List<CityInfo> getCitysInfo(String provinceId) {
		if (citylist == null)
			citylist = new ArrayList<CityInfo>();
		
		CityDataHelper.getInstance(app).getCitysInfo(provinceId, citylist);
		return citylist;
	}
	
	/**
	 * Loads the type "1" main categories once, then replaces the sub categories with those of the
	 * main category at pos.
	 */
	public CategoryInfo getCommodityCategoryInfo(int pos) {
		
		if (commoditycategorys == null)
			commoditycategorys = new CategoryInfo();
		
		if (commoditycategorys.getMainCategorys() == null) {
			commoditycategorys.setMainCategorysInfo(DataBaseHelper.getInstance(app).getMainCategorys("1"));
		}
		
		String main_id = commoditycategorys.getMainCategoryId(pos);
		commoditycategorys.ClearSubCategorys();
		commoditycategorys.setSubCategorysInfo(DataBaseHelper.getInstance(app).getSubCategorys(main_id));
		
		return commoditycategorys;
	}
	
	/**
	 * Same as the position overload, but picks the sub categories directly by main category id.
	 */
	public CategoryInfo getCommodityCategoryInfo(String main_id) {
		
		if (commoditycategorys == null)
			commoditycategorys = new CategoryInfo();
		
		if (commoditycategorys.getMainCategorys() == null) {
			commoditycategorys.setMainCategorysInfo(DataBaseHelper.getInstance(app).getMainCategorys("1"));
		}
		
		commoditycategorys.ClearSubCategorys();
		commoditycategorys.setSubCategorysInfo(DataBaseHelper.getInstance(app).getSubCategorys(main_id));
		
		return commoditycategorys;
	}
	
	/**
	 * Built once from the database. Passes 1 to 3 read main-category types "1", "2" and "3" into
	 * the commodity, medicine and special lists. Each CategoryInfo holds one main category and its
	 * sub categories. Each list is attached to the sheet before it is filled, which works because
	 * the same reference is filled afterwards.
	 */
	public CategorySheet getCategorySheet() {
		if (Categorylist == null) {
			Categorylist = new CategorySheet();
			List<IdNameItemInfo> Maincates = null;
			List<CategoryInfo> cates;
			CategoryInfo info;
			List<IdNameItemInfo> maincategory;
			int size = 0;
			
			for (int k = 1; k < 4; ++k) {
				cates = new ArrayList<CategoryInfo>();
				if (k == 1) {
					Maincates = DataBaseHelper.getInstance(app).getMainCategorys("1");
					size = Maincates.size();
					Categorylist.setCommodityCates(cates);
				}
				else if (k == 2) {
					Maincates = DataBaseHelper.getInstance(app).getMainCategorys("2");
					size = Maincates.size();
					Categorylist.setMedicineCates(cates);
				}
				else if (k == 3) {
					Maincates = DataBaseHelper.getInstance(app).getMainCategorys("3");
					size = Maincates.size();
					Categorylist.setSpecialCates(cates);
				}
				
				for(int i = 0; i < size; ++i) {
					info = new CategoryInfo();
					maincategory = new ArrayList<IdNameItemInfo>();
					maincategory.add(Maincates.get(i));
					info.setMainCategorysInfo(maincategory);
					info.setSubCategorysInfo(DataBaseHelper.getInstance(app).getSubCategorys(Maincates.get(i).getId()));
					cates.add(info);
				}
			}
			
		}
		return Categorylist;
	}
	
	public CategorySheet getCurCategorySheet () {
		return Categorylist;
	}
	
	/**
	 * History is one colon-separated preference string that starts as ":". Adding "123" then "456"
	 * gives ":123:456:". Duplicates are kept, and a value containing ':' is split apart when read.
	 */
	public void addHistoryBarcode(String barcode) {
		SharedPreferences sharepre = PreferenceManager.getDefaultSharedPreferences(app);
		SharedPreferences.Editor editor = sharepre.edit();
		String content = sharepre.getString("input_barcodes", ":");
		content = content + barcode + ":";
		editor.putString("input_barcodes", content);
		editor.commit();
	}
	
	public List<String> getHistoryBarcodes() {
		SharedPreferences sharepre = PreferenceManager.getDefaultSharedPreferences(app);
		String content = sharepre.getString("input_barcodes", ":");
		return strToList(content);
	}
	
	/**
	 * split drops trailing empty strings, and the leading empty item from the initial ":" is
	 * removed, so ":123:456:" gives ["123", "456"]. Arrays.asList is fixed-size, so it is copied
	 * to an ArrayList before remove.
	 */
	private List<String> strToList(String content) {
		String[] array = content.split(":");
		List<String> list = Arrays.asList(array);
		ArrayList<String> newList = new ArrayList<String>(list);
		if (newList.size() > 0) {
			String value = newList.get(0);
			if (!Validator.isEffective(value))
				newList.remove(0);
		}
		return newList;
	}
	
	public void addHistoryKeyword(String keyword) {
		SharedPreferences sharepre = PreferenceManager.getDefaultSharedPreferences(app);
		SharedPreferences.Editor editor = sharepre.edit();
		String content = sharepre.getString("search_keywords", ":");
		content = content + keyword + ":";
		editor.putString("search_keywords", content);
		editor.commit();
	}
	
	public List<String> getHistoryKeywords() {
		SharedPreferences sharepre = PreferenceManager.getDefaultSharedPreferences(app);
		String content = sharepre.getString("search_keywords", ":");
		return strToList(content);
	}

	/**
	 * When getCurNetworkType reports 3, the Wifi_PrefShowImage preference decides (default true);
	 * otherwise Gprs_PrefShowImage decides (default false).
	 */
	public boolean checkShowImage() {
		SharedPreferences sharepretmp = PreferenceManager.getDefaultSharedPreferences(app);
		boolean showImage = true;
		if (HardWare.getInstance(app).getCurNetworkType(app) == 3) {
			showImage = sharepretmp.getBoolean("Wifi_PrefShowImage", true);
		}
		else {
			showImage = sharepretmp.getBoolean("Gprs_PrefShowImage", false);
		}
		return showImage;
	}
	
	/**
	 * Looks up the located city name as it is, then with one suffix removed at a time, in the
	 * order shown, and stops at the first match. Any exception returns null; this includes a null
	 * location name, because trim on null throws NullPointerException.
	 */
	public CityInfo getCityByLocation() {
		CityInfo info;
		try {
			String cityName = HardWare.getInstance(app).getLocationCity().trim();
			CityDataHelper dbhelper = CityDataHelper.getInstance(app);
			info = dbhelper.GetCityInfoByName(cityName);
			if (info == null) {
				info = dbhelper.GetCityInfoByName(DataConverter.removeSuffix(cityName, "市"));
			}
			
			if (info == null) {
				info = dbhelper.GetCityInfoByName(DataConverter.removeSuffix(cityName, "县"));
			}
			
			if (info == null) {
				info = dbhelper.GetCityInfoByName(DataConverter.removeSuffix(cityName, "地区"));
			}
			
			if (info == null) {
				info = dbhelper.GetCityInfoByName(DataConverter.removeSuffix(cityName, "州"));
			}
			
			if (info == null) {
				info = dbhelper.GetCityInfoByName(DataConverter.removeSuffix(cityName, "盟"));
			}
			
			if (info == null) {
				info = dbhelper.GetCityInfoByName(DataConverter.removeSuffix(cityName, "旗"));
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return info;
	}
	
	
	/**
	 * Returns true without changes when isCitySyned already holds. Otherwise it stores the located
	 * city's name and id as the selection, or returns false when no city matches.
	 */
	public boolean setSelectedCityByLocationCity() {
		if (isCitySyned())
			return true;
		
		CityInfo info = getCityByLocation();
		if (info == null) {
			return false;
		}
		WccConfigure.setSelectedCityName(app, info.getName());
		WccConfigure.setSelectedCityId(app, info.getId());

		return true;
	}
	
	public String getCityNameById(String CityId) {
		String name = "";
		CityInfo info = CityDataHelper.getInstance(app).GetCityInfoById(CityId);
		if (info != null)
			name = info.getName();
		return name;
	}
	
	/**
	 * False only when a located name is effective, written in Chinese, and does not contain the
	 * selected city name. For location "杭州市" and selection "杭州" the name contains the selection,
	 * so the result is true. A missing or non-Chinese location also counts as in sync.
	 */
	public boolean isCitySyned() {
		String locationCity = HardWare.getInstance(app).getLocationCity();
		if (Validator.isEffective(locationCity)) {
			if (locationCity.contains(WccConfigure.getSelectedCityName(app)))
				return true;
			else if (!Validator.IsChinese(locationCity))
				return true;
		}
		else {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Remember flag, account and login type go to preferences as arg1, arg2 and arg4. The password
	 * is converted with mode 1 and stored in the database under the login type.
	 */
	public void setUserPwdStatus(String remembered, String AccountID, String pwd, String loginType) {
		SharedPreferences sharepre = PreferenceManager.getDefaultSharedPreferences(app);
		SharedPreferences.Editor editor = sharepre.edit();
		editor.putString("loginstatusarg1", remembered);
		editor.putString("loginstatusarg2", AccountID);
		editor.putString("loginstatusarg4", loginType);
		editor.commit();
		DataBaseHelper.getInstance(app).setData(DataConverter.convert(pwd, 1), loginType);
	}
	
	/**
	 * Index 3 must be read before index 2, because the stored password is looked up by that login
	 * type. Missing entries default to "0", "0" and "wcc".
	 */
	public String[] getUserPwdStatus() {
		SharedPreferences sharepre = PreferenceManager.getDefaultSharedPreferences(app);
		String[] status = new String[4];
		status[0] = sharepre.getString("loginstatusarg1", "0");
		status[1] = sharepre.getString("loginstatusarg2", "0");
		status[3] = sharepre.getString("loginstatusarg4", "wcc");
		status[2] = DataConverter.convert(DataBaseHelper.getInstance(app).getData(status[3]), 1);
		return status;
	}
	
	/**
	 * A null login type is stored as "wcc", matching the default used by getUserPwdStatus.
	 */
	public void saveUserPwd(String pwd, String loginType) {
		if (loginType == null)
			loginType = "wcc";
		DataBaseHelper.getInstance(app).setData(DataConverter.convert(pwd, 1), loginType);
	}
	
	public String getUserPwd(String loginType) {
		if (loginType == null)
			loginType = "wcc";
		return DataConverter.convert(DataBaseHelper.getInstance(app).getData(loginType), 1);
	}
	
	/**
	 * Truncating Math.random()*10 gives 0 to 9, and % 8 folds this into 0 to 7. A draw of 9
	 * becomes 1, so 0 and 1 come up twice as often as the other values.
	 */
	private static int getRandId() {
		String a = String.valueOf((int) (Math.random() * 10));
		return Integer.valueOf(a).intValue() % 8;
	}
	
	/**
	 * A null or "0" page is treated as page 1, which clears and recreates the sheet. Each page is
	 * appended, and a non-empty page with fewer than 20 records marks the end. An empty page adds
	 * nothing and does not set the end flag.
	 */
	public Object getRechargeRecordInfo(String phone, String PageNum) {
		
		if (PageNum == null || "0".equals(PageNum))
			PageNum = "1";
		
		if (PageNum.equals("1")) {
			if (rechargeinfosheet != null)
				rechargeinfosheet.clear();
			rechargeinfosheet = null;
		}
		
		if (rechargeinfosheet == null)
			rechargeinfosheet = new RechargeInfoSheet();
		
		String ResultJson = RemoteServer.getPaymentRechargeRecord(app, PageNum, phone);
		
		RechargeInfoSheet info = new RechargeInfoSheet();
		RechargeInfoParser.parserRechargeRecord(app, ResultJson, info);
		
		if (info.getSize() > 0) {
			if (info.getSize() < 20) {
				rechargeinfosheet.setNoMoreDatas(true);
			}
			rechargeinfosheet.addTail(info.getDatas(), 0);
		}
		return rechargeinfosheet;
	}
	
	/**
	 * The new object is replaced by whatever parserOrder returns, so the result may be that
	 * parser's own value, including null.
	 */
	public Object getPaymentOrderInfo(String phonenum, String fee) {
		RechargeOrderInfo info = new RechargeOrderInfo();
		String ResultJson = RemoteServer.getPaymentOrder(app, phonenum, fee);
		info = RechargeInfoParser.parserOrder(app, ResultJson);
		return info;
	}
	
	public Object getPaymentRechargeInfo(String rechargeid) {
		RechargeInfo info = new RechargeInfo();
		String ResultJson = RemoteServer.getPaymentRecharge(app, rechargeid);
		info = RechargeInfoParser.parserRecharge(app, ResultJson);
		return info;
	}
	
	public Object getRechargePhoneInfo(String phone) {
		RechargePhoneInfo info = new RechargePhoneInfo();
		String ResultJson = RemoteServer.getRechargePhoneInfo(app, phone);
		info = RechargePhoneInfo.parser(ResultJson);
		return info;
	}
	
	/**
	 * Removes the cached horoscope for that company and releases it; a later getHoroscope builds
	 * it again.
	 */
	public void freeHoroscope(String company) {
		if (horoscopeMap != null) {
			Horoscope horoscope = horoscopeMap.remove(company);
			if (horoscope != null) {
				horoscope.Release();
			}
		}
	}
	
	/**
	 * Cached per company only, so a later call with another barcode returns the cached object. It
	 * tries the company's log file first and uses it only if it parses and isToday holds.
	 * Otherwise it asks the server with the same object. A failed server parse returns the object
	 * without caching it, so the next call retries.
	 */
	public Horoscope getHoroscope(String company, String barcode) {
		
		if (horoscopeMap == null) {
			horoscopeMap = new HashMap<String, Horoscope>();
		}
		
		Horoscope horoscope = horoscopeMap.get(company);
		if (horoscope != null)
			return horoscope;
		else {
			horoscope = new Horoscope();
			horoscope.setBarcode(barcode);
			horoscope.setCompany(company);
		}
		
		//优先从日志文件中读取，是否日志中json数据合法，是否当日生成
		String ResultJson = FileManager.r(FileManager.getHoroscopeLogPath() + company);
		
		boolean ret = Horoscope.Parser(app, ResultJson, horoscope);
		if (ret && horoscope.isToday()) {
			horoscopeMap.put(company, horoscope);
			return horoscope;
		}
			
		//从服务器请求json
		ResultJson = RemoteServer.getHoroscope(app, company);
		ret = Horoscope.Parser(app, ResultJson, horoscope);
		if (ret) {
			JSONObject obj;
			try {
				obj = new JSONObject(ResultJson);
				// The reply is saved with the horoscope date under "time". If this JSON step
				// fails, the unmodified reply is still written below.
				obj.put("time", horoscope.getDate());
				ResultJson = obj.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			FileManager.wOverride(FileManager.getHoroscopeLogPath() + company, ResultJson);
			horoscopeMap.put(company, horoscope);
		}
		return horoscope;
	}
	
	/**
	 * Implemented in the native library loaded below. It takes the zero-terminated barcode bytes,
	 * their length including the terminator, and a flag from getRandId.
	 */
	private native String convertData(byte[] src, int len, int flag);
	
	static {
		// Runs when the class is initialised. If the library cannot be loaded,
		// UnsatisfiedLinkError is thrown and the class cannot be used.
		System.loadLibrary("e");
	}
}
