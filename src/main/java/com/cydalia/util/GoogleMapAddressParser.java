/*
 * Turns a reverse-geocoding reply, given as XML or JSON text, into address parts, either as a
 * six-entry string list or written into an android Address. Each of the four readers first checks
 * that the status code equals "200" and only then fills its target. Parse errors and missing keys
 * are caught and reported as a false return. The XML readers build a DOM with DOCTYPE declarations
 * refused where the parser supports that, and look fields up by tag name anywhere in the tree
 * through getElementsByTagName. The JSON readers instead walk a fixed path from the first
 * Placemark down through Country, AdministrativeArea and Locality.
 */
package com.cydalia.util;

import android.location.Address;

import com.dalvaza.json.JSONArray;
import com.dalvaza.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

public class GoogleMapAddressParser
{
	// 禁止DOCTYPE与外部实体，解析器不支持该特性时忽略
	private static void disableExternalEntities(DocumentBuilderFactory builderFactory) {
		try {
			builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
		}
		// Entity expansion is turned off even when the DOCTYPE feature above was rejected; this
		// must run before newDocumentBuilder, because factory settings only reach builders created
		// afterwards.
		builderFactory.setExpandEntityReferences(false);
	}

	/**
	 * Fills DetailAddr with six strings in this order: country, administrative area, locality,
	 * dependent locality, thoroughfare, and then dependent locality joined directly to
	 * thoroughfare, e.g. "Haidian" and "Xueyuan Road" give "HaidianXueyuan Road". Returns false
	 * and leaves the list untouched for null or empty input, unparsable XML or a status other than
	 * "200".
	 */
	public static boolean  readXML(String xml,List<String> DetailAddr) {
		 boolean success = false;
		 if(xml == null || "".equals(xml) ){
			return success;
		}
		 DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
			try {
				disableExternalEntities(builderFactory);
				DocumentBuilder builder = builderFactory.newDocumentBuilder();
				// The string is re-encoded with the platform default charset before it reaches the
				// parser.
				Document doc = builder.parse(new ByteArrayInputStream(xml.getBytes()));
				// The first element named code anywhere in the document is taken as the status.
				String Statuscode = getElementsByTagName(doc, "code");
				if("200".equals(Statuscode)) {
					// Cleared only once the status is known to be 200, so a rejected reply keeps
					// the caller's previous entries.
					DetailAddr.clear();
					// get the xml tag
					String CountryName = getElementsByTagName(doc, "CountryName");  //国家
					if(CountryName ==null)
						CountryName = "";
					String AdministrativeAreaName = getElementsByTagName(doc, "AdministrativeAreaName");  //省 市
					if(AdministrativeAreaName ==null)
						AdministrativeAreaName = "";
					String LocalityName = getElementsByTagName(doc, "LocalityName");  //直辖市、县、区
					if(LocalityName ==null)
						LocalityName = "";
					String DependentLocalityName  = getElementsByTagName(doc, "DependentLocalityName");  //区、街道
					if(DependentLocalityName  ==null)
						DependentLocalityName  ="";
					String ThoroughfareName  = getElementsByTagName(doc, "ThoroughfareName");  //路、交通要道名称
					if(ThoroughfareName  ==null)
						ThoroughfareName  ="";
					// Entries go in at fixed positions, so callers index the list by position; a
					// missing tag shows up as an empty string rather than being skipped.
					DetailAddr.add(CountryName);
					DetailAddr.add(AdministrativeAreaName);
					DetailAddr.add(LocalityName);
					DetailAddr.add(DependentLocalityName);
					DetailAddr.add(ThoroughfareName);
					DetailAddr.add(DependentLocalityName +ThoroughfareName);
					success = true;
				}

			} catch (Exception e) {
			}
			return success;
	}
	
	/**
	 * Writes the same five fields into addr through its setters, with no combined entry. addr is
	 * left unchanged when the input is null or empty, addr is null, the XML does not parse or the
	 * status is not "200".
	 */
	public static boolean  readXML(String xml,Address addr) {
		 boolean success = false;
		 if(xml == null || "".equals(xml) || addr == null){
			return success;
		}
		 DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
			try {
				disableExternalEntities(builderFactory);
				DocumentBuilder builder = builderFactory.newDocumentBuilder();
				Document doc = builder.parse(new ByteArrayInputStream(xml.getBytes()));
				String Statuscode = getElementsByTagName(doc, "code");
				if("200".equals(Statuscode)) {
					// get the xml tag
					String CountryName = getElementsByTagName(doc, "CountryName");  //国家
					if(CountryName ==null)
						CountryName = "";
					String AdministrativeAreaName = getElementsByTagName(doc, "AdministrativeAreaName");  //省 市
					if(AdministrativeAreaName ==null)
						AdministrativeAreaName = "";
					String LocalityName = getElementsByTagName(doc, "LocalityName");  //直辖市、县、区
					if(LocalityName ==null)
						LocalityName = "";
					String DependentLocalityName  = getElementsByTagName(doc, "DependentLocalityName");  //区、街道
					if(DependentLocalityName  ==null)
						DependentLocalityName  ="";
					String ThoroughfareName  = getElementsByTagName(doc, "ThoroughfareName");  //路、交通要道名称
					if(ThoroughfareName  ==null)
						ThoroughfareName  ="";
					addr.setCountryName(CountryName);
					addr.setAdminArea(AdministrativeAreaName);
					addr.setLocality(LocalityName);
					addr.setSubLocality(DependentLocalityName);
					addr.setThoroughfare(ThoroughfareName);
					
					success = true;
				}

			} catch (Exception e) {
			}
			return success;
	}
	
	
	/**
	 * Returns the text of the first child of the first element with this tag, searched across the
	 * whole document, so <LocalityName>Beijing</LocalityName> gives "Beijing". A missing element
	 * or an element with no children throws inside the try and yields an empty string. A first
	 * child that is an element gives null from getNodeValue, which is why the callers also map
	 * null to an empty string.
	 */
	static String getElementsByTagName(Document doc, String TagName) {
		String value = "";
		try {
			value = doc.getElementsByTagName(TagName).item(0).getFirstChild().getNodeValue();
			} catch (Exception e) {
					
			}
		return value;
	}
	
	/** 解析JSON将地址数据转换成google地图的显示地址
	 * @param strJson 由google返回的JSON格式数据
	 * @param DetailAddr 由国家、省、城市、区/县、详细地址构成的数组
	 * @return 解析成功true,失败false
	 */
	public static boolean readJSON(String strJson,List<String> DetailAddr){
	    boolean success = false;
	    if(strJson==null || "".equals(strJson)) {
	    	return success;
	    }
	    JSONObject json;
	    try {
			json=new JSONObject(strJson);
			JSONObject jsonObj = null;
		
			//返回状态
			jsonObj = json.getJSONObject("Status");
			String Statuscode = jsonObj.getString("code");
			// A non-200 status returns before the list is cleared, so the caller's old entries
			// survive.
			if(!"200".equals(Statuscode))
				return false;
			// From here on a missing required key throws, and false is returned with the list
			// holding only the entries added so far.
			DetailAddr.clear();
			//地址列表
			JSONArray jsonArray = json.getJSONArray("Placemark");
			// Only the first placemark is read; an empty Placemark array throws and yields false.
			jsonObj = jsonArray.getJSONObject(0);
			jsonObj = jsonObj.getJSONObject("AddressDetails");
			jsonObj = jsonObj.getJSONObject("Country"); //国家信息
			String CountryName = jsonObj.getString("CountryName"); //国家名称
			DetailAddr.add(CountryName);
			jsonObj = jsonObj.getJSONObject("AdministrativeArea"); //地区信息
			String AdministrativeAreaName = jsonObj.getString("AdministrativeAreaName"); //地区名称
			DetailAddr.add(AdministrativeAreaName);
			jsonObj = jsonObj.getJSONObject("Locality"); //城市信息
			String LocalityName = jsonObj.getString("LocalityName"); //城市名称
			DetailAddr.add(LocalityName);
			String DependentLocalityName = "";
			JSONObject subLocalityJson = null;
			// DependentLocality is optional; when it is absent an empty string fills its slot, so
			// the later entries keep their positions.
			if(jsonObj.has("DependentLocality")){
				subLocalityJson = jsonObj.getJSONObject("DependentLocality"); //县城乡
				DependentLocalityName = subLocalityJson.getString("DependentLocalityName"); //县城乡 名称
				DetailAddr.add(DependentLocalityName);
			}
			else
				DetailAddr.add("");
			String ThoroughfareName = "";
			JSONObject streetJson = null;
			// The street is looked for directly under Locality first and then under
			// DependentLocality; a Thoroughfare object without a ThoroughfareName counts as no
			// street.
			if(jsonObj.has("Thoroughfare"))
				streetJson = jsonObj.getJSONObject("Thoroughfare"); //道路名称 的JSONObject
			else if(subLocalityJson != null)
			{
				if(subLocalityJson.has("Thoroughfare"))
					streetJson = subLocalityJson.getJSONObject("Thoroughfare"); //道路名称 的JSONObject
			}
			if(streetJson != null && streetJson.has("ThoroughfareName"))
			{
				ThoroughfareName= streetJson.getString("ThoroughfareName");
				DetailAddr.add(ThoroughfareName);
			}
			else
				DetailAddr.add("");
			// Unlike readXML, the combined entry starts with the locality: "Beijing", "Haidian"
			// and "Xueyuan Road" give "BeijingHaidianXueyuan Road".
			DetailAddr.add(LocalityName + DependentLocalityName + ThoroughfareName); //详细地址，城市+县、区+街道
			
			success = true;
		} catch (Exception e) {
		}
	    return success;
	}
	
	/** 解析JSON将地址数据转换成google地图的显示地址
	 * @param strJson  由google返回的JSON格式数据
	 * @param addr  存储各层地址信息
	 * @return 解析成功true,失败false
	 */
	public static boolean readJSON(String strJson,Address addr){
	    boolean success = false;
	    if(strJson==null || "".equals(strJson) || addr == null) {
	    	return success;
	    }
	    JSONObject json;
	    try {
			json=new JSONObject(strJson);
			JSONObject jsonObj = null;
			//返回状态
			jsonObj = json.getJSONObject("Status");
			String Statuscode = jsonObj.getString("code");
			if(!"200".equals(Statuscode))
				return false;
			//地址列表
			JSONArray jsonArray = json.getJSONArray("Placemark");
			jsonObj = jsonArray.getJSONObject(0);
			jsonObj = jsonObj.getJSONObject("AddressDetails");
			jsonObj = jsonObj.getJSONObject("Country"); //国家信息
			String CountryName = jsonObj.getString("CountryName"); //国家名称
			// addr is written field by field as the path is walked, so an exception partway
			// through leaves the earlier fields set while false is returned.
			addr.setCountryName(CountryName);
			jsonObj = jsonObj.getJSONObject("AdministrativeArea"); //地区信息
			String AdministrativeAreaName = jsonObj.getString("AdministrativeAreaName"); //地区名称
			addr.setAdminArea(AdministrativeAreaName);
			jsonObj = jsonObj.getJSONObject("Locality"); //城市信息
			String LocalityName = jsonObj.getString("LocalityName"); //城市名称
			addr.setLocality(LocalityName);
			String DependentLocalityName = "";
			JSONObject subLocalityJson = null;
			// When sub-locality or street are absent they are reset to empty strings, so values
			// left from an earlier call on the same Address do not linger.
			if(jsonObj.has("DependentLocality"))
			{
				subLocalityJson = jsonObj.getJSONObject("DependentLocality"); //县城乡
				DependentLocalityName = subLocalityJson.getString("DependentLocalityName"); //县城乡 名称
				addr.setSubLocality(DependentLocalityName);
			}
			else
				addr.setSubLocality("");
			String ThoroughfareName = "";
			JSONObject streetJson = null;
			if(jsonObj.has("Thoroughfare"))
			{
				streetJson = jsonObj.getJSONObject("Thoroughfare"); //道路名称 的JSONObject
			}
			else if(subLocalityJson != null)
			{
				if(subLocalityJson.has("Thoroughfare"))
					streetJson = subLocalityJson.getJSONObject("Thoroughfare"); //道路名称 的JSONObject
			}
			if(streetJson != null && streetJson.has("ThoroughfareName"))
			{
					ThoroughfareName= streetJson.getString("ThoroughfareName");
					addr.setThoroughfare(ThoroughfareName);
			}
			else
			{
					addr.setThoroughfare("");
			}
			
			success = true;
		} catch (Exception e) {
		}
	    return success;
	}
}
