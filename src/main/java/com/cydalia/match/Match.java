/*
 * Loads the rmbmatch_jni native library when the class is first initialised, and declares the
 * native matcher. The matcher takes a date and time plus two byte buffers with their sizes and
 * returns a ccmatch_result_t. The class also maps integer keys to Chinese labels.
 */
package com.cydalia.match;

public class Match {
	public static final int LOGOFAIL = 50;
	public static final int LOGO_MATCH = 1;
	
	public final static int BAIYANG = 0;
	public final static int CHUNV = 1;
	public final static int JINNIU = 2;
	public final static int JUXIE = 3;
	public final static int MOJIE = 4;
	public final static int SHESHOU = 5;
	public final static int SHIZI = 6;
	public final static int SHUANGYU = 7;
	public final static int SHUAGNZI = 8;
	public final static int SHUIPING = 9;
	public final static int TIANCHENG = 10;
	public final static int TIANXIE = 11;
	public final static int SUANCAIMIAN = 12;

	
	static {
		System.loadLibrary("rmbmatch_jni");
	}
	public native ccmatch_result_t native_match(int year,
											int month,
											int day,
											int hour,
											int minute,
											byte[] bytes_a,
											byte[] bytes_b,
											int size_bytes_a,
											int size_bytes_b);
	
	
	private static String[] MatchDiscriptions = {
		"白羊座","处女座","金牛座","巨蟹座",
		"摩羯座","射手座","狮子座","双鱼座",
		"双子座","水瓶座","天秤座","天蝎座",
	};
	
	/**
	 * Keys 0 to 11 index the label table. Anything else, including SUANCAIMIAN (12) and negative
	 * keys, falls back to the first label.
	 */
	public static String getMatchDiscriptionCN(int MatchKey)
	{
		String result = "白羊座";
		if(MatchKey >= 0 && MatchKey < 12)
		{
			result = MatchDiscriptions[MatchKey];
		}
		return result;
	}
}
