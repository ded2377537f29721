package com.cydalia.util;

import java.util.Currency;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * String checks. Every check is false for null.
 */
public class Validator {

	private static boolean matches(String regex, String str) {
		return str != null && Pattern.matches(regex, str);
	}

	/**
	 * True for text that can be shown or used: not null, not "" and not the text "null".
	 */
	public static boolean isEffective(String str) {
		return str != null && !"".equals(str) && !"null".equals(str);
	}

	/**
	 * A price is shown only when it is a number above zero.
	 */
	public static boolean isPriceEffective(String price) {
		return isEffective(price) && DataConverter.parseDouble(price) > 0;
	}

	/**
	 * Sign put before a price: "￥" when no currency or CNY/RMB is given, the sign of an ISO code
	 * ("USD" gives "$"), otherwise the text as given.
	 */
	public static String getCurrencySign(String currency) {
		if (!isEffective(currency) || "CNY".equalsIgnoreCase(currency) || "RMB".equalsIgnoreCase(currency)) {
			return "￥";
		}
		try {
			return Currency.getInstance(currency.toUpperCase(Locale.US)).getSymbol(Locale.US);
		} catch (Exception e) {
			return currency;
		}
	}

	public static boolean IsNumber(String str) {
		return matches("-?\\d+(\\.\\d+)?", str);
	}

	public static boolean IsIntNumber(String str) {
		return matches("\\d+", str);
	}

	public static boolean IsLetterOrNumber(String str) {
		return matches("[A-Za-z0-9]+", str);
	}

	/**
	 * Only Chinese characters.
	 */
	public static boolean IsChinese(String str) {
		return matches("[\\u4e00-\\u9fa5]+", str);
	}

	/**
	 * Mainland mobile number: 11 digits starting with 13 to 19.
	 */
	public static boolean IsHandset(String str) {
		return matches("1[3-9]\\d{9}", str);
	}

	/**
	 * Fixed-line number with optional area code and extension, e.g. "010-62345678-123".
	 */
	public static boolean IsTelephone(String str) {
		return matches("(0\\d{2,3}-?)?[1-9]\\d{6,7}(-\\d{1,6})?", str);
	}

	public static boolean isEmail(String str) {
		return matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+", str);
	}

	/**
	 * A whole http or https address with a named host or an IPv4 address, e.g.
	 * "http://www.example.com/a?b=1". "http://12.5" is not one.
	 */
	public static boolean IsUrl(String str) {
		return matches("(?i)https?://(([\\w-]+\\.)+[a-z]{2,}|\\d{1,3}(\\.\\d{1,3}){3})(:\\d+)?([/?#]\\S*)?", str);
	}

	/**
	 * Any text that starts with a scheme and "://", e.g. "ftp://host/file".
	 */
	public static boolean IsUrl2(String str) {
		return matches("[A-Za-z][A-Za-z0-9+.-]*://\\S+", str);
	}

	/**
	 * The part of a DingDing coupon code before its closing ']': '[' and letters or digits.
	 */
	public static boolean IsDingDingCoupon(String str) {
		return matches("\\[[A-Za-z0-9]+", str);
	}
}
