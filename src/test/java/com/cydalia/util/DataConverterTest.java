/*
 * Checks DataConverter by known input and output pairs. It covers number parsing, fen and yuan
 * price conversion, distance in metres, trimming and masking, key lookup in scanned text, array
 * padding, the password coding and MD5.
 */
package com.cydalia.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class DataConverterTest {

	@Test
	public void badNumbersGiveZero() {
		assertEquals(0, DataConverter.parseInt("abc"));
		assertEquals(0, DataConverter.parseInt(null));
		// Surrounding spaces are trimmed before parsing, while non-numbers and null give 0 instead
		// of throwing.
		assertEquals(12, DataConverter.parseInt(" 12 "));
		assertEquals(0.0, DataConverter.parseDouble(""), 0);
		assertEquals(39.9576, DataConverter.parseDouble("39.9576"), 0);
	}

	@Test
	public void pricesMoveBetweenFenAndYuan() {
		// 1990 fen are shown as 19.90 yuan with two decimals, so 5 fen become 0.05.
		assertEquals("19.90", DataConverter.IntegerToDecimal("1990"));
		assertEquals("0.05", DataConverter.IntegerToDecimal("5"));
		assertEquals("1990", DataConverter.DecimalToInteger("19.9"));
		// A round trip through yuan keeps the fen value: 249 becomes 2.49 and back.
		assertEquals("249", DataConverter.DecimalToInteger(DataConverter.IntegerToDecimal("249")));
	}

	@Test
	public void distanceInMetres() {
		// one degree of latitude on the equator
		assertEquals(111319.5, DataConverter.GetDistance(0, 0, 1, 0), 1);
		assertEquals(0, DataConverter.GetDistance(39.9576, 116.3053, 39.9576, 116.3053), 0.001);
		// 1499 / 1000 = 1.499, which rounds to one decimal as 1.5.
		assertEquals("1.5", DataConverter.GetDouble1(1499.0 / 1000.0));
	}

	@Test
	public void textShortenedMaskedAndSearched() {
		assertEquals("abcdef", DataConverter.TrimLongerString("abcdef", 6));
		// Past the limit, the first 3 characters are kept and "..." is added; at exactly 6 the
		// text is unchanged.
		assertEquals("abc...", DataConverter.TrimLongerString("abcdef", 3));
		// The first 3 characters are kept, the next 6 become "*", and the rest stays: 690 + ******
		// + 7892.
		assertEquals("690******7892", DataConverter.Mask("6901234567892", "*", 3, 6));
		assertEquals("北京", DataConverter.removeSuffix("北京市", "市"));

		String[] urlKeys = { "url:", "URL:" };
		// The value runs from after the key to the next ';'. The lowercase key is absent here, and
		// the uppercase one matches.
		assertEquals("http://a.example", DataConverter.getValueofKey("TITLE:Shop;URL:http://a.example;;", urlKeys));
		// A given separator pattern ends the value at the newline instead.
		assertEquals("x@a.example", DataConverter.getValueofKey("TO:x@a.example\nSUB:hi", new String[] { "TO:" }, "[\n]"));
		// When no key is found, the result is null.
		assertNull(DataConverter.getValueofKey("TITLE:Shop", urlKeys));

		// One null slot comes before the given items.
		assertArrayEquals(new String[] { null, "a", "b" }, DataConverter.newStringArray(1, new String[] { "a", "b" }, false));
	}

	@Test
	public void storedPasswordComesBack() {
		String stored = DataConverter.convert("secret1", 1);
		// The same call with the same mode both codes and decodes, so the stored text comes back
		// unchanged.
		assertEquals("secret1", DataConverter.convert(stored, 1));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", DataConverter.getMD5("abc".getBytes()));
	}
}
