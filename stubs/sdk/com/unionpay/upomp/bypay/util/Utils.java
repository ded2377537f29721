// Stand-in for the UnionPay payment plug-in's Utils: takes the package name of the app that pays; no plug-in reads it.
package com.unionpay.upomp.bypay.util;

public class Utils {

	public static void setPackageName(String name) {
	}
}
