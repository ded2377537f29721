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
	 * Static, so it is shared by every parse; startElement sets it and nothing clears it.
	 */
	private static boolean isXmlTag = false;
	
	
	/**
	 * The stream is closed only when parsing succeeds. The returned object is the one created in
	 * startDocument.
	 */
	public static RechargePaymentInfo getPaymentXMLContent(InputStream is) throws Throwable
	{
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true); // the phone's SAX parser reports local names by default
		SAXParser sp = spf.newSAXParser();	
		xmlParser xp = new xmlParser();
		sp.parse(is, xp);
		is.close();
		return xp.getPaymentInfo();
		
	}
	
	private static class xmlParser extends DefaultHandler{
		private String tag = null;
		private RechargePaymentInfo paymentinfo = null;
		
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
		}
		
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			// SAX may split one text node across several calls, and each call overwrites the field
			// with just its own chunk.
			if (isXmlTag && (this.tag != null))
			{
				String data = new String(ch, start, length);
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
