package com.cydalia.util;

/**
 * Texts of a recharge payment result: [0] before paying, [1] paid (code 0000), [2] failed (0002),
 * [3] cancelled (0001).
 */
public class Constant {

	public static String[] paymentResult = { "等待支付", "支付成功", "支付失败", "支付已取消" };
}
