// Stand-in for the UnionPay payment plug-in's UPOMP: no payment takes place, so each started payment ends unpaid (user quit) unless a test sets it paid.
package com.unionpay.upomp.bypay.util;

/**
 * init() starts a payment; getPayResult() is the plug-in's answer for it in the form the caller
 * parses (respCode 0000 paid, 0001 quit, 0002 failed), or null before any payment was started.
 */
public class UPOMP {

	private static final String RESULT_QUIT = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<upomp><respCode>0001</respCode><respDesc>用户取消支付</respDesc></upomp>";

	private static final String RESULT_PAID = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<upomp><respCode>0000</respCode><respDesc>支付成功</respDesc></upomp>";

	private static String payResult;

	/** Only a test calls this: the user paid in the plug-in, so the started payment ends paid. */
	public static void setPaid() {
		payResult = RESULT_PAID;
	}

	public static void init() {
		payResult = RESULT_QUIT;
	}

	public static String getPayResult() {
		return payResult;
	}
}
