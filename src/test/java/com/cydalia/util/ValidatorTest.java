/*
 * Checks Validator by accepted and rejected examples. It covers usable text and prices, currency
 * signs, handset, phone and mail patterns, URL forms, number and letter checks, Chinese text and
 * the coupon form.
 */
package com.cydalia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ValidatorTest {

	@Test
	public void effectiveTextAndPrices() {
		assertFalse(Validator.isEffective(null));
		assertFalse(Validator.isEffective(""));
		// The literal text "null" counts as empty, while "0" is usable text.
		assertFalse(Validator.isEffective("null"));
		assertTrue(Validator.isEffective("0"));

		assertTrue(Validator.isPriceEffective("12.5"));
		// A zero price and a non-numeric price are both rejected.
		assertFalse(Validator.isPriceEffective("0"));
		assertFalse(Validator.isPriceEffective("面议"));

		// With no currency code, the yuan sign is used.
		assertEquals("￥", Validator.getCurrencySign(null));
		assertEquals("$", Validator.getCurrencySign("USD"));
	}

	@Test
	public void phoneNumbersAndMail() {
		assertTrue(Validator.IsHandset("13912345678"));
		// A number starting 12 is rejected, as are 10 digits and a dashed form.
		assertFalse(Validator.IsHandset("12912345678"));
		assertFalse(Validator.IsHandset("1391234567"));
		assertFalse(Validator.IsHandset("139-1234-5678"));

		assertTrue(Validator.IsTelephone("010-62345678"));
		assertTrue(Validator.isEmail("shop@mail.example.com"));
		assertFalse(Validator.isEmail("13912345678"));
	}

	@Test
	public void urlsNeedAHostNameAndScheme() {
		assertTrue(Validator.IsUrl("http://www.example.com/a?b=1"));
		assertTrue(Validator.IsUrl("http://" + "shop.example.cn"));
		// The host after the scheme must be a name: a bare number or a tel form fails, and so does
		// text without a scheme.
		assertFalse(Validator.IsUrl("http://" + "12.5"));
		assertFalse(Validator.IsUrl("http://" + "TEL:010-62345678"));
		assertFalse(Validator.IsUrl("www.example.com"));

		// IsUrl2 also takes other schemes, such as ftp.
		assertTrue(Validator.IsUrl2("ftp://files.example.com/a.zip"));
		assertFalse(Validator.IsUrl2("www.example.com"));
	}

	@Test
	public void numbersLettersAndCoupons() {
		assertTrue(Validator.IsNumber("254"));
		assertFalse(Validator.IsNumber("{\"errno\":\"0\"}"));
		// Digit strings longer than a long can hold still count as integers.
		assertTrue(Validator.IsIntNumber("1234567890123456789012345678"));
		assertTrue(Validator.IsLetterOrNumber("a"));
		assertFalse(Validator.IsLetterOrNumber("-"));
		assertTrue(Validator.IsChinese("北京市"));
		assertFalse(Validator.IsChinese("Beijing"));
		// the QR parser passes the text before the first ']'
		assertTrue(Validator.IsDingDingCoupon("[A12345"));
		assertFalse(Validator.IsDingDingCoupon("hello"));
	}
}
