/*
 * Checks that contact barcodes are parsed into ContactInfo in three ways: MECARD text, a vCard,
 * and a server business card that BarcodeInfoParser turns into barcode text. Each field list is
 * read by index, and Validate is expected to return an empty string for a valid contact. For an
 * invalid one it returns the label of the failing field.
 */
package com.cydalia.datacenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.ContactsContract.CommonDataKinds.Im;

import com.cydalia.datacenter.ContentBaseInfo.ContentFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContactInfoTest {

	@Test
	public void meCardIsReadAsAContact() {
		// In the Java source "\\;" is a backslash and a semicolon in the text, so the NOTE field
		// holds an escaped semicolon, and ";;" closes the card.
		ContentBaseInfo info = ContentBaseInfo.Parser(
				"MECARD:N:张三;TEL:13800000000;EMAIL:zs@example.com;ORG:某某公司;ADR:上海市长宁路1号;NOTE:周末休息\\;勿扰;;");
		assertEquals(ContentFormat.Contact, info.getFormat());
		ContactInfo contact = (ContactInfo) info;
		assertEquals("张三", contact.getName().getData());
		// An empty string from Validate means the field passed.
		assertEquals("", contact.getName().Validate());
		assertEquals("13800000000", contact.getPhones().get(0).getData());
		// Only one TEL is given, so exactly one phone is expected.
		assertEquals(1, contact.getPhones().size());
		assertEquals("zs@example.com", contact.getEmails().get(0).getData());
		assertEquals("某某公司", contact.getOrgs().get(0).getData());
		assertEquals("上海市长宁路1号", contact.getAddresses().get(0).getData());
		// The escaped semicolon comes back as a plain ";" inside the note instead of ending the
		// field.
		assertEquals("周末休息;勿扰", contact.getNote().getData());
		assertEquals("", contact.Validate());
	}

	@Test
	public void vCardFieldsWithParametersAndMessengers() {
		// The N line holds the name in parts and FN holds the full name; the TEL line carries a
		// TYPE parameter, and X-QQ is a messenger field.
		ContactInfo contact = (ContactInfo) ContentBaseInfo.Parser("BEGIN:VCARD\r\nVERSION:3.0\r\nN:Smith;John;;;\r\n"
				+ "FN:John Smith\r\nTEL;TYPE=WORK:021-62345678\r\nX-QQ:123456\r\nTITLE:经理\r\nEND:VCARD");
		// The name read equals the FN value, and the phone is the bare number without its TYPE
		// parameter.
		assertEquals("John Smith", contact.getName().getData());
		assertEquals("021-62345678", contact.getPhones().get(0).getData());
		assertEquals("经理", contact.getProfessions().get(0).getData());
		assertEquals("123456", contact.getIMs().get(0).getData());
		// The messenger's custom type, taken from the X-QQ field, maps to the Android QQ protocol
		// constant.
		assertEquals(Im.PROTOCOL_QQ, CommonFieldInfo.getImsProtocol(contact.getIMs().get(0).getCustomType()));
		// a bad number is reported by its field's label
		ContactInfo bad = (ContactInfo) ContentBaseInfo.Parser("MECARD:N:李四;EMAIL:not-a-mail;;");
		// Validate gives the label of the field that failed, here the email field, 邮箱.
		assertEquals("邮箱", bad.Validate());
		// SMSTO text is not taken as a contact.
		assertFalse(ContactInfo.IsContactFormat("SMSTO:10086:hi"));
	}

	@Test
	public void businessCardFromTheServerOpensAsAContact() {
		BarcodeInfo barcode = new BarcodeInfo();
		String json = "{\"errno\":\"5\",\"businesscard\":{\"name\":\"王五\",\"company\":\"示例公司\","
				+ "\"phone\":\"13912345678\",\"email\":\"ww@example.com\",\"info\":[\"http://www.example.com\"]}}";
		// errno "5" marks a business card; the parser returns true and stores card text as the
		// barcode's content, which is parsed again below.
		assertTrue(BarcodeInfoParser.parser(RuntimeEnvironment.getApplication(), json, "1", barcode));

		ContactInfo contact = (ContactInfo) ContentBaseInfo.Parser(barcode.getBarcode());
		assertEquals("王五", contact.getName().getData());
		assertEquals("示例公司", contact.getOrgs().get(0).getData());
		assertEquals("13912345678", contact.getPhones().get(0).getData());
		assertEquals("ww@example.com", contact.getEmails().get(0).getData());
		// The first entry of the card's info array becomes the website.
		assertEquals("http://www.example.com", contact.getWebsites().get(0).getData());
	}
}
