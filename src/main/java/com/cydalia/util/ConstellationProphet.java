package com.cydalia.util;

import java.util.Date;

/**
 * The twelve signs of the zodiac, in their order from Aries.
 */
public class ConstellationProphet {

	private static final String[] NAMES = {
		"白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座",
		"天秤座", "天蝎座", "射手座", "摩羯座", "水瓶座", "双鱼座" };

	/**
	 * First day of each sign as month * 100 + day; a sign ends the day before the next begins.
	 */
	private static final int[] START = { 321, 420, 521, 622, 723, 823, 923, 1024, 1123, 1222, 120, 219 };

	/**
	 * The sign of a birthday, "" for null.
	 */
	public static String tellme(Date birthday) {
		if (birthday == null)
			return "";
		int mmdd = VeDate.getMMdd(birthday);
		// before 20 January it is still Capricorn
		int index = 9;
		int best = 0;
		for (int i = 0; i < START.length; i++) {
			if (START[i] <= mmdd && START[i] > best) {
				best = START[i];
				index = i;
			}
		}
		return NAMES[index];
	}

	/**
	 * 0 for Aries to 11 for Pisces, 12 for a name that is no sign. "白羊" and "白羊座" both count.
	 */
	public static int tellmeThePosition(String name) {
		if (name != null) {
			for (int i = 0; i < NAMES.length; i++) {
				if (name.startsWith(NAMES[i].substring(0, 2)))
					return i;
			}
		}
		return NAMES.length;
	}

	/**
	 * Dates of a sign, e.g. "3.21-4.19"; "" for a name that is no sign.
	 */
	public static String tellmeTheRange(String name) {
		int i = tellmeThePosition(name);
		if (i >= NAMES.length)
			return "";
		int start = START[i];
		int end = START[(i + 1) % START.length] - 1;
		return start / 100 + "." + start % 100 + "-" + end / 100 + "." + end % 100;
	}
}
