/*
 * Holds the app's server addresses, build flags and distribution names as static fields, plus
 * helpers that read them. changeServer rotates the mutable WCC_URL, IMG_URL, WCC_THIRD_URL and
 * WCC_UGC_URL fields between three server prefixes, so code that reads these fields at request
 * time follows the switch. The distribution checks compare the fixed dist literal and return flags
 * that gate features.
 */
package com.cydalia.util;

import android.content.Context;
import android.widget.Toast;

public class WccConstant {
	
    /**
     * A format pattern for String.format: %1$s takes the query content and %2$s takes the client
     * serial, in that order.
     */
    public final static String HCODE_QUERY_URL="http://12312.ecpc.org.cn/fangwei/qr/mobilequerywcc.htm?querycontent=%1$s&clientserial=%2$s";
    
    public final static String POS_NAME = "com.cydalia.android.PosMachine.StartUpActivity";
    public final static String POS_PATH = "com.cydalia.android.PosMachine";

    public static final String HTTP_SINAWEIBO = "http://weibo.cn/shopscan?rand=867900&vt=4&gsid=GSID_PLACEHOLDER";
    public static final String HTTP_TENCENTWEIBO = "http://ti.3g.qq.com/g/s?sid=SID_PLACEHOLDER&r=525478&aid=h&hu=shopscan-SH";

    public static final String GIONEE_LOG_URL  = "http://www.vendor-log.example/api/log?";  
    
	public static final String GioneeAppMarket = "com.gionee.aora.market";
	public static final String GoogleAppMarket = "https://play.google.com/store/";
	
	public static final boolean DEBUG = false;
	public static final boolean TEST_DATA = false;
	public static final boolean REQ_SECURITY = true;
	public static final boolean RES_SECURITY = false;
	public static final boolean firstRelease = false;
	public final static String APP_VERSION = "6.1.0";

	private static final String android_release_prefix = "http://android.shopscan.example";
	private static final String android_beta_prefix = "http://android.beta.shopscan.example";
	private static final String android_alpha_prefix = "http://android.alpha.shopscan.example";
	private static final String third	 	= "http://third.shopscan.example";
	private static final String imgurl 		= "http://img.shopscan.example";
	private static final String ugc  		= "http://ugc.shopscan.example";

	public static final String CMBC_url1 = "e95555.cn/f3UYuR";
	public static final String CMBC_url2 = "creditcard.cmbchina.com";

	public final static String app	= "hisense";
	public final static String en = "shopscan";
	public final static String dist = "f_hisense_2012";
	//通过app set
	public static String WCC_URL = android_release_prefix;
//	eg.  版本alpha beta release对应URL
	public static String IMG_URL = imgurl;
	public static String WCC_THIRD_URL = third;
	public static String WCC_UGC_URL = ugc;
    /**
     * These four URLs are built once, when the class is initialized, from the WCC_URL value at
     * that moment (the release prefix). A later changeServer call does not rebuild them, so they
     * keep the release host.
     */
    public static final String CHECK_TRAIN_TICKETS = new StringBuilder(WCC_URL).append("/search/trainantifake/").toString();
	public static final String PARSE_QRCODE = new StringBuilder(WCC_URL).append("/search/qrcode?encoding=qr&barcode=").toString();
	public final static String POINTS_RULES = new StringBuilder(WCC_URL).append("/NewPoint/rule?udid=").toString();
	public final static String FRIEND_RECORD = new StringBuilder(WCC_URL).append("/NewPoint/list?udid=").toString();
	
	/**
	 * Each call moves one step around the cycle alpha to beta to release to alpha and shows a
	 * short toast naming the new server. If WCC_URL matches none of the three prefixes, nothing
	 * changes and no toast appears. Toast.makeText needs a thread with a Looper, so call this on
	 * the main thread.
	 */
	public static void changeServer(Context con){

    	if (WccConstant.WCC_URL.equals(android_alpha_prefix)){
    		WccConstant.WCC_URL = android_beta_prefix;
    		WccConstant.IMG_URL = imgurl;
    		WccConstant.WCC_THIRD_URL = third;
    		// For alpha and beta, the UGC address points at the same prefix as WCC_URL. Only
    		// release uses the separate ugc host. IMG_URL and WCC_THIRD_URL are reset to the same
    		// values in every branch.
    		WccConstant.WCC_UGC_URL = android_beta_prefix;
    		Toast.makeText(con, "已切换至beta", Toast.LENGTH_SHORT).show();
    	}
    	else if (WccConstant.WCC_URL.equals(android_beta_prefix))
    	{
    		WccConstant.WCC_URL = android_release_prefix;
    		WccConstant.IMG_URL = imgurl;
    		WccConstant.WCC_THIRD_URL = third;
    		WccConstant.WCC_UGC_URL = ugc;
    		Toast.makeText(con, "已切换至release", Toast.LENGTH_SHORT).show();
    	}
    	else if (WccConstant.WCC_URL.equals(android_release_prefix))
    	{
    		WccConstant.WCC_URL = android_alpha_prefix;
    		WccConstant.IMG_URL = imgurl;
    		WccConstant.WCC_THIRD_URL = third;
    		WccConstant.WCC_UGC_URL = android_alpha_prefix;
    		Toast.makeText(con, "已切换至alpha", Toast.LENGTH_SHORT).show();
    	}

	}
	/**
	 * Returns true only when Build.MODEL exactly equals one of the two listed model strings. The
	 * match is case-sensitive and has no partial matching.
	 */
	public static boolean checkSpecialModelNoFlash() {
		//这些机型无flash
		if(android.os.Build.MODEL.equals("Lenovo S560")||android.os.Build.MODEL.equals("Lenovo S686"))
			return true;
		return false;
	}
	private static boolean checkSpecialDist() {
		return false;
	}
	
	/**
	 * The literal compared here is the same value as dist, and it matches none of the listed
	 * names. The result therefore comes from checkSpecialDist, which returns false.
	 */
	public static boolean checkSpecialDistNoAdvertise() {
		if("f_hisense_2012".equals("shwstore")||"f_hisense_2012".equals("wostore")||"f_hisense_2012".equals("mm")||"f_hisense_2012".equals("f_huawei_2012")||"f_hisense_2012".equals("f_Lenovo_2012")||"f_hisense_2012".equals("s_moto_2012")||"f_hisense_2012".equals("f_moto_2012"))
			return true;
		else
			return checkSpecialDist();
	}
	
	/**
	 * As with the advertising check, the dist literal matches no listed name, so the result falls
	 * through to checkSpecialDist and is false.
	 */
	public static boolean checkSpecialDistNoSoftware() {
		if("f_hisense_2012".equals("f_ZTE_2012")||"f_hisense_2012".equals("f_Lenovo_2012")||"f_hisense_2012".equals("s_samsung_2012")
				||"f_hisense_2012".equals("f_samsung_2012")||"f_hisense_2012".equals("s_moto_2012")||"f_hisense_2012".equals("f_moto_2012")||"f_hisense_2012".equals("f_sharp_2012")
				||"f_hisense_2012".equals("f_bbk_2012")||"f_hisense_2012".equals("goapk"))
			return true;
		else
			return checkSpecialDist();
	}
	
	/**
	 * The dist literal matches neither name, so this returns false. Unlike the other two checks,
	 * it does not consult checkSpecialDist.
	 */
	public static boolean checkSpecialDistNoUpdate() {
		if("f_hisense_2012".equals("s_samsung_2012")||"f_hisense_2012".equals("f_samsung_2012")) 
			return true;
		else
			return false;
	}

	/**
	 * This field is mutable and defaults to the store URL constant, so other code may replace it
	 * at runtime.
	 */
	public static String AppMarket = GoogleAppMarket;
	
}
