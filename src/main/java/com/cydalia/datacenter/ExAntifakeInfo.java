/*
 * Holds the result of one anti-fake code lookup as ExAntifakeInfoParser fills it. The product is
 * kept as a CommodityInfo, and the code, verdict, provider and display titles come from the "anti"
 * section. The media rows and their heading come from the "info" section.
 */
package com.cydalia.datacenter;

import java.util.List;

public class ExAntifakeInfo
{
	CommodityInfo Commodity;
	String AntifakeCode;
	String ResultTitle;
	String CompanyTitle;
	String CommodityTitle;
	// 鉴定结果
	String IdentifyResult;
	
	String Provider;
	String ProviderRes;
	
	// 鉴定结果来源相关信息
	String ExMediaTitle;
	List<MediaInfo> Medias;
	
	public CommodityInfo getCommodity() {
		return Commodity;
	}
	public void setCommodity(CommodityInfo commodity) {
		Commodity = commodity;
	}
	
	public String getAntifakeCode() {
		return AntifakeCode;
	}
	public void setAntifakeCode(String antifakeCode) {
		AntifakeCode = antifakeCode;
	}
	
	public String getResultTitle() {
		return ResultTitle;
	}
	public void setResultTitle(String resultTitle) {
		ResultTitle = resultTitle;
	}
	public String getCompanyTitle() {
		return CompanyTitle;
	}
	public void setCompanyTitle(String companyTitle) {
		CompanyTitle = companyTitle;
	}
	public String getCommodityTitle() {
		return CommodityTitle;
	}
	public void setCommodityTitle(String commodityTitle) {
		CommodityTitle = commodityTitle;
	}
	
	public String getIdentifyResult() {
		return IdentifyResult;
	}
	public void setIdentifyResult(String identifyResult) {
		IdentifyResult = identifyResult;
	}
	
	public String getProvider() {
		return Provider;
	}
	public void setProvider(String provider) {
		Provider = provider;
	}
	public String getProviderRes() {
		return ProviderRes;
	}
	public void setProviderRes(String providerRes) {
		ProviderRes = providerRes;
	}
	
	public String getExMediaTitle() {
		return ExMediaTitle;
	}
	public void setExMediaTitle(String exMediaTitle) {
		ExMediaTitle = exMediaTitle;
	}
	public List<MediaInfo> getMedias() {
		return Medias;
	}
	public void setMedias(List<MediaInfo> medias) {
		Medias = medias;
	}
	/**
	 * Each MediaInfo is released and the list emptied, but the list object is kept, so getMedias
	 * afterward returns an empty list rather than null; the commodity is released and dropped.
	 */
	public void Release()
	{
		if(Medias != null){
			int size = Medias.size();
			for(int i=0;i<size;i++){
				MediaInfo media = Medias.get(i);
		    	media.Release();
			}
			Medias.clear();
		}
		if(Commodity != null){
			Commodity.Release();
			Commodity = null;
		}
	}
}
