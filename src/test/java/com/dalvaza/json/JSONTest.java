/*
 * Exercises the com.dalvaza.json classes directly, with no Android screen or server involved. One
 * test expects JSONException for malformed text, a missing key and a value of the wrong type.
 * Another shows that has and the opt methods return defaults instead of throwing. The last builds
 * objects by hand and through JSONStringer, then parses the rendered text back.
 */
package com.dalvaza.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class JSONTest {

	@Test
	public void malformedTextAndMissingKeysThrowTheCheckedException() {
		// Each try must throw; reaching fail means the input was accepted.
		try {
			new JSONObject("{\"errno\":");
			fail("malformed object");
		} catch (JSONException e) {
		}
		try {
			new JSONArray("[1,");
			fail("malformed array");
		} catch (JSONException e) {
		}
		try {
			// getJSONArray throws on an absent key, whereas optJSONArray in the next test returns
			// null.
			new JSONObject("{\"errno\":\"0\"}").getJSONArray("results");
			fail("missing key");
		} catch (JSONException e) {
		}
		try {
			// A non-numeric string cannot be read as an int, while the numeric string "2" can, as
			// the next test shows.
			new JSONObject("{\"pages\":\"many\"}").getInt("pages");
			fail("not a number");
		} catch (JSONException e) {
		}
	}

	@Test
	public void hasAndOptAnswerWithoutThrowing() throws JSONException {
		JSONObject infos = new JSONObject("{\"page\":\"2\",\"pages\":3,\"img\":{\"pt_image\":\"/a.jpg\"},\"items\":[{\"name\":\"x\"}]}");
		assertTrue(infos.has("page"));
		assertFalse(infos.has("errno"));
		// For an absent key, optString yields the empty string rather than null.
		assertEquals("", infos.optString("errno"));
		assertNull(infos.optJSONArray("errno"));
		// optJSONObject also returns null when the key exists but holds an array.
		assertNull(infos.optJSONObject("items"));
		// Conversion works both ways: the string "2" reads as the int 2, and the number 3 reads as
		// the string "3".
		assertEquals(2, infos.getInt("page"));
		assertEquals("3", infos.getString("pages"));
		assertEquals("/a.jpg", infos.optJSONObject("img").getString("pt_image"));
		JSONArray items = infos.getJSONArray("items");
		assertEquals(1, items.length());
		assertEquals("x", items.getJSONObject(0).getString("name"));
		// Index 5 lies past the one-element array, so the opt methods give "" and null there.
		assertEquals("", items.optString(5));
		assertNull(items.optJSONObject(5));
	}

	@Test
	public void builtObjectsRenderJsonThatParsesBack() throws JSONException {
		JSONObject item = new JSONObject();
		item.put("name", "米");
		item.put("lprice", 1990);
		JSONArray array = new JSONArray();
		array.put(item);
		JSONObject infos = new JSONObject();
		infos.put("num", 1);
		infos.put("items", array);
		// a put after adding to the array still shows, as the array holds the same object
		item.put("pkid", "p1");

		// Rendering to text and parsing it back checks toString and the parser together.
		JSONObject back = new JSONObject(infos.toString());
		assertEquals(1, back.getInt("num"));
		assertEquals("米", back.getJSONArray("items").getJSONObject(0).getString("name"));
		assertEquals("p1", back.getJSONArray("items").getJSONObject(0).getString("pkid"));

		String text = new JSONStringer().object().key("a").value(JSONObject.NULL).key("b").value(1.5)
				.key("c").value(item).endObject().toString();
		JSONObject stringed = new JSONObject(text);
		// JSONObject.NULL reads back through getString as the text "null".
		assertEquals("null", stringed.getString("a"));
		assertEquals("1.5", stringed.getString("b"));
		assertEquals(1990, stringed.getJSONObject("c").getInt("lprice"));
		try {
			// NaN has no JSON form, so value must throw.
			new JSONStringer().array().value(Double.NaN);
			fail("NaN is no JSON number");
		} catch (JSONException e) {
		}
	}
}
