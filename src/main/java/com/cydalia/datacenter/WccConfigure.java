/*
 * Reads and writes the app's settings and small pieces of user state in the default
 * SharedPreferences of the given Context, with one static getter or setter per key. The class
 * holds no fields, so the preference keys are the only shared state: each getter and its setter
 * must use the same key string. Every getter supplies its own default for a key that has never
 * been written. Each setter writes through an Editor and finishes with commit(), which writes
 * synchronously; its boolean result is ignored. A few methods touch more than one key: the login
 * type can raise the dialog flag, changing the city id clears the local coupon flag, and logging
 * out empties the user id that the login check reads.
 */
package com.cydalia.datacenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.preference.PreferenceManager;

import com.cydalia.util.WccConstant;

/**
 * Simple data store for current app.
 */
public class WccConfigure {

	public static void setLoginType(Context context, String type) {		
		SharedPreferences sharepre = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = sharepre.edit();
		editor.putString("Login_Type", type);		
		// Choosing "sina" also raises Show_Dialog in the same commit. Any other type leaves
		// Show_Dialog as it was, so only setShowDialog can lower it again.
		if("sina".equals(type)){
			editor.putBoolean("Show_Dialog", true);
		}
		editor.commit();
	}
	
	public static String getLoginType(Context context) {
		SharedPreferences sharepre = PreferenceManager.getDefaultSharedPreferences(context);
		// Before any login type has been stored, the result is "wcc".
		return sharepre.getString("Login_Type", "wcc");
	}
	
	public static boolean getShowDialog(Context context) {
		SharedPreferences sharepre = PreferenceManager.getDefaultSharedPreferences(context);
		// False until setLoginType with "sina" or setShowDialog(true) writes the flag.
		return sharepre.getBoolean("Show_Dialog", false);
	}
	
	public static void setShowDialog(Context context, boolean flag) {
		SharedPreferences sharepre = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = sharepre.edit();
		editor.putBoolean("Show_Dialog", flag);
		editor.commit();
	}
	
	
	public static String getLoginMessage(Context context) {
		SharedPreferences sharepre = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns the empty string, not null, when Login_Message has never been stored.
		return sharepre.getString("Login_Message", "");
	}

	/**
	 * PrefCamFormat, default "0"
	 */
	public static String getCamFormatMode(Context context) {
		// The model check runs before the preference read, so on that model any stored
		// PrefCamFormat is ignored. On every other device an unset value gives "0".
		if(Build.MODEL.equals("HTC A9188")){
			return "2";//HTC A9188 always uses mode "2"
		}else{
		SharedPreferences sharepre = PreferenceManager.getDefaultSharedPreferences(context);
		return sharepre.getString("PrefCamFormat", "0");
		}
	}
	
	/**
	 * PrefAutoFocus, default "1"
	 * @param context
	 * @return
	 */
	public static String getCamAutoFocus(Context context) {
		SharedPreferences sharepre = PreferenceManager.getDefaultSharedPreferences(context);
		return sharepre.getString("PrefAutoFocus", "1");
	}
	
	
	
	/**
	 * PrefFlash, default depends on the device
  	 */
	public static String getCamFlashMode(Context context) {
		SharedPreferences sharepre = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Only the default depends on the device; a stored PrefFlash value wins everywhere. The
		// manufacturer test is a case-sensitive equals, hence both spellings. With nothing stored,
		// a Motorola device gets "5", model MT620 gets "2", and any other device gets "1".
		if (Build.MANUFACTURER.equals("motorola")||Build.MANUFACTURER.equals("Motorola")) {
			return sharepre.getString("PrefFlash", "5");
		} else if(Build.MODEL.equals("MT620")){
			return sharepre.getString("PrefFlash", "2");
		} else {
			return sharepre.getString("PrefFlash", "1");
		}
	}
	
	/*
	 * 设置自定义扫描时的AutoFocus模式
	 */
	public static void setIsAutoFocus(Context context, boolean isAutofocus){
		SharedPreferences sharepre = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = sharepre.edit();
		// Shares the IsAutofocus key with getIsAutoFocus, which reads false until this is called
		// with true.
		editor.putBoolean("IsAutofocus", isAutofocus);
		editor.commit();
	}
	/*
	 * 用于判断分享到微博时短信方式的标志
	 */
	public static void setSMS(Context context,String sms){
		SharedPreferences sharepre = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = sharepre.edit();
		// The value is written under weibosms exactly as given, with no check on its content.
		editor.putString("weibosms", sms);
		editor.commit();
	}
	
	/**
	 * PrefCameraRotate, default "0"
  	 */
	public static String getCameraRotate(Context context){
		SharedPreferences sharepre = PreferenceManager.getDefaultSharedPreferences(context);
	    return sharepre.getString("PrefCameraRotate", "0");
	}

	/**
	 * 二维码识别 控制灯光的静音模式。
	 */
	public static boolean getBarcodeFlashMode(Context context) {
		SharedPreferences sharepre = PreferenceManager.getDefaultSharedPreferences(context);
		// False until setBarcodeFlashMode writes the BarcodeFlashMode key.
		return sharepre.getBoolean("BarcodeFlashMode", false);
	}
	
	
	/**
	 *    二维码识别 控制灯光的静音模式。
	 */
	public static void setBarcodeFlashMode(Context context, boolean onOff) {
		SharedPreferences sharepre = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = sharepre.edit();
		editor.putBoolean("BarcodeFlashMode", onOff);
		editor.commit();
	}
	
	public static String getCameraSelect(Context context){
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);
		// The camera choice is kept as a String and reads "0" when unset.
		return pref.getString("PrefCameraSelect", "0");
	}

	/**
	 * 获取autoFocus模式的开关值
	 * @param context
	 * @return
	 */
	public static boolean getIsAutoFocus(Context context){
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);
		return pref.getBoolean("IsAutofocus", false);
	}
	
	/**
	 * PrefInfoSound
	 * @param context
	 * @return
	 */
	public static boolean getIsPlayBeep(Context context){
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Beep defaults to on, while vibration below defaults to off.
		return pref.getBoolean("PrefInfoSound",true);
	}
	
	public static boolean getIsVibrate(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("PrefVibrate", false);
	}
	
	/**
	 * PrefGoogle
	 * @param context
	 * @return
	 */
	public static boolean getIsGoogle(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("PrefGoogle", false);
	}
	
	public static String getUpdateFileVersionId(Context context){
		SharedPreferences sharepre = PreferenceManager.getDefaultSharedPreferences(context);
		// Before setUpdateFileVersionId has run, the stored version id reads as "6.1.0".
		return sharepre.getString("FileVersionId", "6.1.0");
	}
	
	public static void setUpdateFileVersionId(Context context, String versionId){
		SharedPreferences sharepre = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = sharepre.edit();
		editor.putString("FileVersionId", versionId);
		editor.commit();
	}

	public static String getHisenseCamera(Context context) {
		SharedPreferences sharepre = PreferenceManager.getDefaultSharedPreferences(context);
		// The key is spelled hisensecanera. The getter and setter must keep the same spelling, or
		// they read and write different entries. An unset value reads as "0".
		return sharepre.getString("hisensecanera", "0");
	}
	
	public static void setHisenseCamera(Context context, String camera) {
		SharedPreferences sharepre = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = sharepre.edit();
		editor.putString("hisensecanera", camera);
		editor.commit();
	}

	/**
	 * 设置缴费是否记住手机号码
	 * @param context
	 * @param remembered
	 * @param phone
	 */
	public static void setPayRemPhoneNum(Context context, boolean remembered,
			String phone) {
		SharedPreferences sharepre = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = sharepre.edit();
		// The flag and the number are written in one commit, so they change together.
		editor.putBoolean("payremphone", remembered);
		// When not remembered, the number is cleared to "" whatever phone holds. getPayRemPhoneNum
		// then returns "", just as if nothing had been saved.
		if (!remembered) {
			editor.putString("payphone", "");
		} else {
			editor.putString("payphone", phone);
		}

		editor.commit();
	}
	/**
	 * 获取缴费是否记住手机号码标识
	 * @param context
	 * @return
	 */
	public static boolean getPayRemPhoneNumStatus(Context context) {
		SharedPreferences sharepre = PreferenceManager.getDefaultSharedPreferences(context);
		return sharepre.getBoolean("payremphone", false);
	}

	/**
	 * 获取缴费中的手机号码
	 * @param context
	 * @return
	 */
	public static String getPayRemPhoneNum(Context context) {
		SharedPreferences sharepre = PreferenceManager.getDefaultSharedPreferences(context);
		return sharepre.getString("payphone", "");
	}
	
	public static void setUserId(Context context, String userId) {
		SharedPreferences sharepre = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = sharepre.edit();
		editor.putString("UserId", userId);
		editor.commit();
	}
	public static String getUserId(Context context) {
		SharedPreferences sharepre = PreferenceManager.getDefaultSharedPreferences(context);
		// An empty string here means no user is logged in, which is what getIsUserLogin tests.
		return sharepre.getString("UserId", "");
	}
	
	public static String getUserPoints(Context context) {
		SharedPreferences sharepre = PreferenceManager.getDefaultSharedPreferences(context);
		// Unlike the other string getters, this one defaults to null, so callers must handle null
		// when points were never stored.
		return sharepre.getString("userpoints", null);
	}
	
	public static void setUserPoints(Context context,String Points) {
		SharedPreferences sharepre = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = sharepre.edit();
		editor.putString("userpoints", Points);
		editor.commit();
	}
	
	public static void setUserLoginOut(Context context) {
		// Logging out only empties UserId; userpoints and the pay phone settings stay stored.
		setUserId(context, "");
	}
	public static boolean getIsUserLogin(Context context) {
		// Any non-empty id counts as logged in, so setUserId with "" has the same effect as
		// setUserLoginOut.
		if("".equals(getUserId(context)))
			return false;
		return true;
	}
	public static String getSelectedCityName(Context context){
		SharedPreferences sharepre = PreferenceManager.getDefaultSharedPreferences(context);
		// City name and city id are separate keys with matching defaults. Setting one does not
		// update the other, so callers must change both to keep them paired.
		return sharepre.getString("SelectedCityName", "上海市");
	}
	public static void setSelectedCityName(Context context,String cityName){
		SharedPreferences sharepre = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = sharepre.edit();
		editor.putString("SelectedCityName", cityName);
		editor.commit();
	}
	public static String getSelectedCityId(Context context){
		SharedPreferences sharepre = PreferenceManager.getDefaultSharedPreferences(context);
		return sharepre.getString("SelectedCityId", "1");//默认上海
	}
	public static void setSelectedCityId (Context context,String cityId){
		SharedPreferences sharepre = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = sharepre.edit();
		editor.putString("SelectedCityId", cityId);
		editor.commit();
		// A new city id clears IsLoadCityCouponLocal in a second commit, after the id is already
		// saved. This happens even when the id is unchanged.
		setLoadCityCouponLocal(context, false);
	}
	public static void setLoadCityCouponLocal(Context context, boolean isLoadCityCouponLocal){
		SharedPreferences sharepre = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = sharepre.edit();
		editor.putBoolean("IsLoadCityCouponLocal", isLoadCityCouponLocal);
		editor.commit();
	}
	
	
	public static boolean getIsShowNotice(Context context){
		// When WccConstant.checkSpecialDistNoAdvertise() is true, the stored PrefNoticeItem is
		// never read and the result is false. Otherwise an unset preference shows notices.
		if(WccConstant.checkSpecialDistNoAdvertise()){
			return false;
		}
		SharedPreferences sharepre = PreferenceManager.getDefaultSharedPreferences(context);
		return sharepre.getBoolean("PrefNoticeItem", true);
	}

	public static boolean getIsShowAdvert(Context context){
		// Same override as getIsShowNotice, applied to PrefAdvertItem.
		if(WccConstant.checkSpecialDistNoAdvertise()){
			return false;
		}
		SharedPreferences sharepre = PreferenceManager.getDefaultSharedPreferences(context);
		return sharepre.getBoolean("PrefAdvertItem", true);
	}
	
	public static boolean isAutoVoice(Context context) {
		// An unset PrefAutoVoice counts as on.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("PrefAutoVoice", true);
	}
	
	public static void setAutoUpdate(Context context,boolean update){
		SharedPreferences sharepre = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = sharepre.edit();
		editor.putBoolean("PrefAutoUpdate", update);
		editor.commit();
	}

	public static boolean getAutoUpdate(Context context){
		// Auto update stays on until setAutoUpdate(false) is stored.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("PrefAutoUpdate", true);
	}

	//摇一摇帮助提示
	public static void setShowShakerHelp(Context context,boolean show){
		SharedPreferences sharepre = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = sharepre.edit();
		// The key carries the suffix 6.1.0, so it is a different entry from any other shaker_help
		// key. Its getter reads true until this is set to false, so the help shows by default.
		editor.putBoolean("shaker_help6.1.0", show);
		editor.commit();
	}
	
	public static boolean getIsShowShakerHelp(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("shaker_help6.1.0", true);
	}
	
	//记录有没有新消息
	public static void setHasNew(Context context,boolean hasNew){
		SharedPreferences sharepre = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = sharepre.edit();
		editor.putBoolean("HasNew", hasNew);
		editor.commit();
	}
	
	public static boolean getHasNew(Context context){
		// False until setHasNew(true) is stored.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("HasNew", false);
	}
	
	//保存最终比价结果
	public static void setCompareWhich(Context context,int which){
		SharedPreferences sharepre = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = sharepre.edit();
		// Stored as an int; getCompareWhich returns 0 when nothing has been saved.
		editor.putInt("CompareWhich", which);
		editor.commit();
	}
	
	public static int getCompareWhich(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context).getInt("CompareWhich", 0);
	}
	
	//保存分享内容
	public static String getShareLuckyContentSina(Context context){
		// Share texts are kept under separate keys per target: lucky and plain variants for sina
		// and qq, plus one title. Each reads as "" when unset.
		return PreferenceManager.getDefaultSharedPreferences(context).getString("ShareLuckyContentsina", "");
	}
	
	public static void setShareLuckyContentSina(Context context,String content){
		SharedPreferences sharepre = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = sharepre.edit();
		editor.putString("ShareLuckyContentsina", content);
		editor.commit();
	}
	
	public static String getShareLuckyContentQQ(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context).getString("ShareLuckyContentqq", "");
	}
	
	public static void setShareLuckyContentQQ(Context context,String content){
		SharedPreferences sharepre = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = sharepre.edit();
		editor.putString("ShareLuckyContentqq", content);
		editor.commit();
	}
	
		public static String getShareContentTitle(Context context){
			return PreferenceManager.getDefaultSharedPreferences(context).getString("ShareContentTitle", "");
		}
		
		public static void setShareContentTitle(Context context,String title){
			SharedPreferences sharepre = PreferenceManager.getDefaultSharedPreferences(context);
			Editor editor = sharepre.edit();
			editor.putString("ShareContentTitle", title);
			editor.commit();
		}
		
		public static String getShareContentSina(Context context){
			// The plain sina text uses the key ShareContentsina, which differs from the lucky
			// variant's ShareLuckyContentsina. Mixing the two keys up would read the wrong text.
			return PreferenceManager.getDefaultSharedPreferences(context).getString("ShareContentsina", "");
		}
		
		public static void setShareContentSina(Context context,String content){
			SharedPreferences sharepre = PreferenceManager.getDefaultSharedPreferences(context);
			Editor editor = sharepre.edit();
			editor.putString("ShareContentsina", content);
			editor.commit();
		}
		
		public static String getShareContentQQ(Context context){
			return PreferenceManager.getDefaultSharedPreferences(context).getString("ShareContentqq", "");
		}
		
		public static void setShareContentQQ(Context context,String content){
			SharedPreferences sharepre = PreferenceManager.getDefaultSharedPreferences(context);
			Editor editor = sharepre.edit();
			editor.putString("ShareContentqq", content);
			editor.commit();
		}
}
