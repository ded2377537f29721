// Stand-in for the UnionPay payment plug-in's Utils: keeps the package name of the app that pays.
package com.unionpay.upomp.bypay.util;

public class Utils {

	private static String packageName;

	public static void setPackageName(String name) {
		packageName = name;
	}
}
