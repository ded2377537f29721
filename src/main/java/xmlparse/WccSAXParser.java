package xmlparse;

import android.util.Log;

import com.dalvaza.pay.RechargePaymentInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class WccSAXParser{
	private static final String XMLTAG = "upomp";
	private static final  String MID = "merchantId"; 
	private static final  String RC ="respCode" ;
	private static final  String RD = "respDesc";
	/**
	 * Static, so it is shared by every parse; startDocument clears it and parses run one at a time.
	 */
	private static boolean isXmlTag = false;
	
	
	/**
	 * The stream is closed whether or not parsing succeeds. The returned object is the one created in
	 * startDocument.
	 */
	public static synchronized RechargePaymentInfo getPaymentXMLContent(InputStream is) throws Throwable
	{
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true); // the phone's SAX parser reports local names by default
		SAXParser sp = spf.newSAXParser();	
		xmlParser xp = new xmlParser();
		try {
			sp.parse(is, xp);
		} finally {
			is.close();
		}
		return xp.getPaymentInfo();
		
	}
	
	private static class xmlParser extends DefaultHandler{
		private String tag = null;
		private RechargePaymentInfo paymentinfo = null;
		private StringBuilder text = new StringBuilder();
		
		public RechargePaymentInfo getPaymentInfo(){
			return paymentinfo;
		}
		
		// external entities are never loaded
		@Override
		public InputSource resolveEntity(String publicId, String systemId)
				throws IOException, SAXException {
			return new InputSource(new StringReader(""));
		}
		
		@Override
		public void startDocument() throws SAXException {
			paymentinfo = new RechargePaymentInfo();
			isXmlTag = false;
			Log.d("Eagle", "startDocument");
		}
		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			if (XMLTAG.equals(localName))
			{
				isXmlTag = true;	
			}
			
			this.tag = localName;
			text.setLength(0);
		}
		
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			// SAX may split one text node across several calls, so chunks are collected and each call
			// sets the field to the text gathered so far.
			if (isXmlTag && (this.tag != null))
			{
				text.append(ch, start, length);
				String data = text.toString();
				Log.d("Eagle", "data:"+data);
				
				if(MID.equals(this.tag))
				{
					paymentinfo.setMerchantId(data);
				}
				else if (RC.equals(this.tag))
				{
					paymentinfo.setPaymentRespCode(data);
				}
				else if (RD.equals(this.tag))
				{
					paymentinfo.setPaymentRespDesp(data);
				}
			}
		}
		
		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			XMLTAG.equals(localName);
			// Clearing the tag stops whitespace between elements from overwriting the last field.
			this.tag = null;
		}

		
	}

}
