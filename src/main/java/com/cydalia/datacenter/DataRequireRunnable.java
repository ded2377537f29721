/*
 * Runs one data request on a worker thread. It picks an operation by an integer request type,
 * reads that operation's inputs from a WccMapCache, and calls DataProvider, RemoteServer or a
 * provider-supplied agent. Outputs are collected in a list that is handed back through the
 * Handler. The work is bracketed by messages: SHOW_DIALOG before it, then SearchFinished with the
 * results followed by CLOSE_DIALOG, unless the thread was interrupted. When arguments are given,
 * the list starts with the "MapKey" value, so a case that adds an output puts it at index 1.
 */
package com.cydalia.datacenter;

import android.content.Context;
import android.os.Handler;

import com.dalvaza.horoscope.Horoscope;
import com.cydalia.util.HardWare;
import com.cydalia.util.MessageConstant;
import com.cydalia.util.WccMapCache;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据提供执行线程。
 * 各个数据提供的功能模块通过调用此线程获取数据消息。
 */
public class DataRequireRunnable implements Runnable {

    /**
     * Context handed to DataProvider.getInstance, the agents' Execute calls and the RemoteServer
     * calls.
     */
    Context mcontext;
    /**
     * Receives the progress and result messages; run clears it once the final messages are sent or
     * skipped.
     */
    Handler mhandler;
    
    /**
     * Request type that selects the switch branch; it is also passed with every message so the
     * receiver can match the reply to its request.
     */
    int datatype ;
    /**
     * Input map whose expected keys depend on the request type; most branches free it once its
     * values are read and used.
     */
    WccMapCache mapArgs ;
    /**
     * Results sent with SearchFinished: entry 0 is the "MapKey" value (possibly null) whenever
     * mapArgs is non-null, followed by at most one output from the chosen branch.
     */
    List<Object> results = new ArrayList<Object>();

    boolean hasResult = false;
    
    /**
     * 构造函数
     * 
     * @param type 数据提供类型
     * @param Args 数据提供所需参数
     */
    public DataRequireRunnable(Context context, Handler handler, int type, WccMapCache Args) {
        // The constructor only stores its arguments; all work happens in run.
        mcontext = context;
        mhandler = handler;
        datatype = type;
        mapArgs = Args;
    }

    /**
     * Performs the request and reports through the handler; any exception is caught so the
     * finished and close-dialog messages still go out.
     */
    public void run() {

    	try{
    		String mapKey = null;
	    	// The map key is added before any branch runs so receivers can always find it at index
	    	// 0, even when it is null or the branch fails.
	    	if(mapArgs != null)
	        {
	        	mapKey = (String) mapArgs.get("MapKey");
	        	results.add(mapKey);
	        }
	        
	        // The dialog is shown before the switch, so it appears even for types that no branch
	        // handles.
	        HardWare.sendMessage(mhandler, MessageConstant.SHOW_DIALOG, datatype, 0);
	
	        boolean isLoadLocal = false;
	        
	        // Every branch that needs data uses this one provider instance obtained from the
	        // context.
	        DataProvider dataprovider = DataProvider.getInstance(mcontext) ;
	        // Types without a case (for example 3 or 6) do no work, and the finished message then
	        // carries only the map key.
	        switch(datatype)
	        {
	        case 0:
	        	if(mapArgs != null){
		        	// The cast unboxes a Boolean, so a missing "isLoadLocal" entry throws a
		        	// NullPointerException; the catch below still sends the finished and close
		        	// messages.
		        	isLoadLocal = (Boolean) mapArgs.get("isLoadLocal") ;	        	
		        	ScansInfo scans = dataprovider.getNewScansInfo(isLoadLocal) ;
		        	results.add(scans);
		        	// Freed only after the scan result is stored, since the value read from the
		        	// map was already used.
		        	mapArgs.freeAll();
	        	}
	        	break;
	        case 1:
	        	if(mapArgs!=null){
	        		isLoadLocal = (Boolean) mapArgs.get("isLoadLocal") ;
		        	RanksInfo ranks = dataprovider.getRanksInfo(isLoadLocal);
		        	results.add(ranks);
		        	mapArgs.freeAll();
	        	}
	        	break;
	        case 2:
	        	if(mapArgs!=null){
	        		// Trends take no inputs, but the branch still requires a non-null map and
	        		// frees it.
	        		TrendsInfo trends = dataprovider.getTrendsInfo();
		        	results.add(trends);
		        	mapArgs.freeAll();
	        	}
	        	break;
	        case 4:
	        	if(mapArgs!=null){
	        		HotKeyInfo hotKeyInfo = dataprovider.getHotKeyInfo();
		        	results.add(hotKeyInfo);
		        	mapArgs.freeAll();
	        	}
	        	break;
	        case 5:
	        	if(mapArgs!=null){
		        	String barcode = (String) mapArgs.get("Barcode") ;
		        	String barcodeFormat = (String) mapArgs.get("Format");
		        	String pkid = (String) mapArgs.get("Pkid");
		        	// Unboxing the "Action" entry throws if it is absent, leaving results with
		        	// only the map key.
		        	int action = (Integer) mapArgs.get("Action");
		        	
		        	BarcodeInfo barcodeinfo = dataprovider.getBarcodeInfo(barcode, barcodeFormat, pkid, action);
		        	results.add(barcodeinfo);
		        	mapArgs.freeAll();
	        	}
	        	break;
	        case 7:
	        	if(mapArgs!=null){
		        	String CityId = (String) mapArgs.get("CityId") ;
		        	// The keyword is read from the "Pkid" entry; there is no separate keyword key.
		        	String keyWord = (String) mapArgs.get("Pkid") ;
		        	List<MallGroupInfo> malls = dataprovider.getMalls(CityId, keyWord) ;
		        	results.add(malls);
		        	mapArgs.freeAll();
	        	}
	        	break;
	        case 8:
	        	// Unlike the other branches, this one runs even with a null map, adds no result
	        	// and frees nothing.
	        	dataprovider.getCategorySheet();
	        	break;
	        case 9:
	        	if(mapArgs!=null){
		        	CommodityInfo info = (CommodityInfo) mapArgs.get("Commodity") ;
		        	int commodityAction = (Integer) mapArgs.get("Action") ;
		        	Boolean flag = dataprovider.getCommodityDetail(info, commodityAction) ;
		        	results.add(flag);
		        	mapArgs.freeAll();
	        	}
	        	break;
	        case 10:
	        	if(mapArgs!=null){
	        		// The agent is looked up by the map key and receives the whole map through
	        		// Execute before the map is freed; no output is added to results.
	        		CommoditySheetAgent agent = dataprovider.getCommoditySheetAgent(mapKey);
	        		agent.setAction(19);
	        		agent.Execute(mcontext, mapArgs) ;
		        	mapArgs.freeAll();
	        	}
	        	break;
	        case 11:
	        	if(mapArgs!=null){
	        		MedicineSheetAgent agent = dataprovider.getMedicineSheetAgent(mapKey);
	        		agent.setAction(19);
	        		agent.Execute(mcontext, mapArgs) ;
		        	mapArgs.freeAll();
	        	}
	        	break;
	        case 12:
	        	if(mapArgs != null){
		        	AgriProductSheetAgent agent = dataprovider.getAgriProductSheetAgent(mapKey);
	        		agent.setAction(19);
	        		agent.Execute(mcontext, mapArgs) ;
		        	mapArgs.freeAll();
	        	}
	        	break;
	        case 13:
	        	if(mapArgs != null){
	        		AntifakeSheetAgent agent = dataprovider.getAntifakeSheetAgent(mapKey);
	        		agent.setAction(3);
	        		agent.Execute(mcontext, mapArgs);
		        	mapArgs.freeAll();
	        	}
	        	break;
	        case 14:
	        	if(mapArgs != null){
	        		RMBAgent agent = dataprovider.getRMBAgent(mapKey);
	        		// Some agent branches set a named DataAction constant, while the others pass a
	        		// raw action number.
	        		agent.setAction(WccAgent.DataAction.RunAble);
	        		agent.Execute(mcontext, mapArgs);
		        	mapArgs.freeAll();
	        	}
	        	break;
	        case 15:
	        	if(mapArgs != null){
	        		AgriMarketsSheet sheet = dataprovider.getAgriMarketlist();
	        		results.add(sheet);
	        		mapArgs.freeAll();
	        	}
	        	break;
	        case 16:
	        	if(mapArgs != null)
	        	{
	        		String bcNo = (String)mapArgs.get("Id");
	        		String faceValue = (String)mapArgs.get("FaceValue");
	        		Boolean isFake = (Boolean)mapArgs.get("IsFake");
	        		// The call's return value is not kept, so this request reports only the map
	        		// key.
	        		RemoteServer.commitRMBScan(mcontext, bcNo, faceValue, isFake, -1);	        		
	        		mapArgs.freeAll();
	        	}
	        	break;
	        case 17:
	        	if(mapArgs != null)
	        	{
	        		int audioPos = (Integer)mapArgs.get("Type");
	        		String bcId = (String)mapArgs.get("Id");
	        		String content = (String)mapArgs.get("Comments");
	        		String pointsMask  = (String)mapArgs.get("Points");
	        		Boolean hasAudio = (Boolean)mapArgs.get("HasAudio");
	        		String audioPath = (String)mapArgs.get("FilePath");
	        		String audioLength = (String)mapArgs.get("Duration");
	        		String audioMd5 = (String)mapArgs.get("MD5");
	        		
	        		// hasAudio.booleanValue() throws if the "HasAudio" entry is missing.
	        		String[] strErrs = RemoteServer.commitComments(mcontext, audioPos, bcId, content,
	        				pointsMask, hasAudio.booleanValue(), audioPath, audioLength, audioMd5);
        			results.add(strErrs);
        			mapArgs.freeAll();
	        	}

	        	break;
	        case 18:
	        	if(mapArgs != null)
	        	{
	        		int audioType = (Integer)mapArgs.get("Type");
	        		String audioPath = (String)mapArgs.get("FilePath");
	        		String audioName = (String)mapArgs.get("AudioName");
	        		String audioLength = (String)mapArgs.get("Duration");
	        		String audioMd5 = (String)mapArgs.get("MD5");

	        		String[] strResult = RemoteServer.commitAudio(mcontext, audioType, audioPath, audioName, audioLength, audioMd5);
    				results.add(strResult);
	        		mapArgs.freeAll();
	        	}
	        	break;
	        
	        case 19:
	        	if(mapArgs != null){
	        		String pkId = (String)mapArgs.get("Pkid");
	        		Boolean isKept = (Boolean)mapArgs.get("Kept");
	        		// A null "Kept" entry is passed through as the Boolean object.
	        		String strResult = RemoteServer.commitCommodityCollect(mcontext, pkId, isKept);
	        		results.add(strResult);
	        		mapArgs.freeAll();
	        	}
	        	break;
	        
	        case 20:
	        	if(mapArgs != null)
	        	{
	        		CityCouponAgent agent = dataprovider.getCityCouponAgent(mapKey);
	        		agent.setAction(13);
	        		agent.Execute(mcontext, mapArgs);
		        	mapArgs.freeAll();
	        	}
	        	break;
	        	
	        case 21:
	        	if(mapArgs != null)
	        	{
	        		String expressCode = (String)mapArgs.get("ExpressCode");
	        		String expressFormat = (String)mapArgs.get("Format");
	        		String checkCode = (String)mapArgs.get("CheckCode");
	        		String companyName = (String)mapArgs.get("ExName");
	        		ExpressInfo expressInfo = dataprovider.getExpressInfo(expressCode, expressFormat, checkCode, companyName);
	        		results.add(expressInfo);
	        		mapArgs.freeAll();
	        	}
	        	break;
	        case 22:
	        	if(mapArgs != null)
	        	{
	        		String bcNo = (String)mapArgs.get("Barcode");
	        		String kid = (String)mapArgs.get("Pkid");
	        		String lat = (String)mapArgs.get("Lat");
	        		String lng = (String)mapArgs.get("Lng");
	        		NearbysInfo nearbysInfo = dataprovider.getNearbysInfo(bcNo, kid, lat, lng);
	        		results.add(nearbysInfo);
	        		mapArgs.freeAll();
	        	}
	        	break;
	        case 23:
	        	if(mapArgs != null)
	        	{
	        		String eventName = (String)mapArgs.get("EventName");
	        		String barcode = (String)mapArgs.get("Barcode");
                    // Horoscope is the only result type here that comes from a separate package.
                    Horoscope horoscope = dataprovider.getHoroscope(eventName, barcode);
                    results.add(horoscope);
	        		mapArgs.freeAll();
	        	}
	        	break;
	        case 24:
	        	if(mapArgs != null)
	        	{
	        		String luckyId = (String)mapArgs.get("LuckyId");
	        		String eventName = (String)mapArgs.get("LuckyEventName");
	        		String luckyKey = (String)mapArgs.get("LuckyKey");
	        		String consignee = (String)mapArgs.get("Consignee");
	        		String addr = (String)mapArgs.get("Addr");
	        		String phone = (String)mapArgs.get("Phone");
	        		String[] strResult = RemoteServer.commitLuckyAction(mcontext, luckyId, eventName, luckyKey, consignee, addr, phone);
	        		results.add(strResult);
	        		mapArgs.freeAll();
	        	}
	        	break;	
	        case 25:
	        	if(mapArgs != null)
	        	{
	        		// The update request sends back no data; only the map key is returned.
	        		dataprovider.updateExpressCompany();
	        		mapArgs.freeAll();
	        	}
	        	break;
	        case 26:
	        	if(mapArgs != null)
	        	{
	        		dataprovider.updateCityInfos();
	        		mapArgs.freeAll();
	        	}
	        	break;        	
	        case 40:
	        	if(mapArgs != null)
	        	{
	        		ExAntifakeAgent agent = dataprovider.getExAntifakeAgent(mapKey);
	        		agent.setAction(WccAgent.DataAction.RunAble);
	        		agent.Execute(mcontext, mapArgs);
		        	mapArgs.freeAll();
	        	}
	        	break;
	        	
	        case 41:
	        	if(mapArgs != null)
	        	{
	        		WccDictionaryAgent agent = dataprovider.getWccDictionaryAgent(mapKey);
	        		agent.setAction(WccAgent.DataAction.RunAble);
	        		agent.Execute(mcontext, mapArgs); 
	        		mapArgs.freeAll();
	        	}
	        	break;
	        case 42:
	        	if(mapArgs != null)
	        	{
	        		TopicSheetAgent agent = dataprovider.getTopicSheetAgent(mapKey);
	        		agent.setAction(3);
	        		agent.Execute(mcontext, mapArgs); 
	        		mapArgs.freeAll();
	        	}
	        	break;
	        case 43:
	        	if(mapArgs != null)
	        	{
	        		// The "AgentKey" entry, not the map key, tells the provider which agent's
	        		// topic to fetch.
	        		String agentKey = (String)mapArgs.get("AgentKey");
	        		String topicId = (String)mapArgs.get("TopicId");
	        		TopicInfo topicInfo = dataprovider.getTopicInfo(agentKey, topicId);
	        		results.add(topicInfo);
	        		mapArgs.freeAll();
	        	}
	        	break;
	        case 55:
	        	if(mapArgs != null)
	        	{
	        		SoftWareCenter softWareCenter = dataprovider.getSoftWareCenter();
	        		results.add(softWareCenter);
	        		mapArgs.freeAll();
	        	}
	        	break;
	        case 51:
	        	if(mapArgs != null)
	        	{
	        		String exposureId = (String)mapArgs.get("ExposureId");
	        		CommodityInfo info = dataprovider.getExposureInfo(exposureId);
	        		results.add(info);
	        		mapArgs.freeAll();
	        	}
	        	break;
	        case 52:
	        	if(mapArgs != null)
	        	{
	        		ExposureAgent agent = dataprovider.getExposureAgent(mapKey);
	        		agent.setAction(3);
	        		agent.Execute(mcontext, mapArgs);
		        	mapArgs.freeAll();
	        	}
	        	break;
	        case 53:
	        	if(mapArgs != null)
	        	{
	        		CommentsAgent agent = dataprovider.getCommentsAgent(mapKey);
	        		agent.setAction(3);
	        		agent.Execute(mcontext, mapArgs); 
	        		mapArgs.freeAll();
	        	}
	        	break;
	        case 54:
	        	if(mapArgs != null)
	        	{
	        		UserAwardInfoAgent agent = dataprovider.getUserAwardInfoAgent(mapKey);
	        		agent.setAction(3);
	        		agent.Execute(mcontext, mapArgs); 
	        		mapArgs.freeAll();
	        	}
	        	break;
	        case 56:
	        	if(mapArgs != null)
	        	{
	        		ExchangeAgent agent = dataprovider.getExchangeAgent(mapKey);
	        		agent.setAction(3);
	        		agent.Execute(mcontext, mapArgs);
		        	mapArgs.freeAll();
	        	}
	        	break;
	        case 100:
	        	if(mapArgs != null)
	        	{
	        		String userName = (String)mapArgs.get("UserName");
	        		String password = (String)mapArgs.get("PassWord");
	        		// The login always passes the fixed string "wcc" as its third argument.
	        		String[] strErrs = dataprovider.UserLogin(userName, password, "wcc");
	        		results.add(strErrs);
	        		mapArgs.freeAll();
	        	}
	        	break;
	        case 101:
	        	if(mapArgs != null)
	        	{
	        		int type = (Integer)mapArgs.get("Type");
	        		int step = (Integer)mapArgs.get("Step");
	        		String userName = (String)mapArgs.get("UserName");
	        		String password = (String)mapArgs.get("PassWord");
	        		String authCode = (String)mapArgs.get("AuthCode");
	        		
	        		String[] strErrs = RemoteServer.commitUserRegister(mcontext, type, step, userName, password, authCode);
	        		results.add(strErrs);
	        		mapArgs.freeAll();
	        	}
	        	break;
	        case 103:
	        	if(mapArgs != null)
	        	{
	        		String userId = (String)mapArgs.get("UserID");
	        		// Only the user id is given; the second lookup argument is always null.
	        		UserInfo userInfo = dataprovider.getUserInfo(userId, null);
	        		results.add(userInfo);
	        		mapArgs.freeAll();
	        	}
	        	break;
	        case 104:
	        	if(mapArgs != null)
	        	{
	        		String userId = (String)mapArgs.get("UserID");
	        		String feedTime = (String)mapArgs.get("TimeStamp");
	        		// The fixed false is passed on every call made from this branch.
	        		UserActiveInfo userActiveInfo = dataprovider.getUserActiveInfo(userId, feedTime, false);
	        		results.add(userActiveInfo);
	        		mapArgs.freeAll();
	        	}
	        	break;
	        case 105:
	        	if(mapArgs != null)
	        	{
	        		String followUserId = (String)mapArgs.get("UserID");
	        		Boolean follow = (Boolean)mapArgs.get("Followed");
	        		String strResult = RemoteServer.commitUserFollow(mcontext, followUserId, follow);
	        		results.add(strResult);
	        		mapArgs.freeAll();
	        	}
	        	break;	        	

	        case 106:
	        	if(mapArgs != null)
	        	{
	        		String userNo = (String)mapArgs.get("UserID");
	        		UserInfo userInfo = dataprovider.getUserClaimAndCollectInfo(userNo);
	        		results.add(userInfo);
	        		mapArgs.freeAll();
	        	}
	        	break;
	        case 107:
	        	if(mapArgs != null)
	        	{
	        		UserDetailInfo detailInfo = (UserDetailInfo)mapArgs.get("DetailInfo");
	        		String newPwd = (String)mapArgs.get("NewPwd");
	        		String strResult = RemoteServer.commitUserInfoChange(mcontext, detailInfo, newPwd);
	        		results.add(strResult);
	        		mapArgs.freeAll();
	        	}
	        	break;
	        case 108:
	        	if(mapArgs != null)
	        	{
	        		// The map holds no inputs here; it must still be non-null for the query to
	        		// run.
	        		String[] queryResult = RemoteServer.getUserPoint(mcontext);
	        		results.add(queryResult);
	        		mapArgs.freeAll();
	        	}
	        	break;
	        case 109:
	        	if(mapArgs != null)
	        	{
	        		int type = (Integer)mapArgs.get("Type");
	        		String userName = (String)mapArgs.get("UserName");
	        		String[] strResult = RemoteServer.getUserAuthCode(mcontext, type, userName);
	        		results.add(strResult);
	        		mapArgs.freeAll();
	        	}
	        	break;
	        }
	        
	        // When the thread has been interrupted, neither the results nor the close-dialog
	        // message is sent, so the receiver gets nothing back for this request.
	        if (!Thread.currentThread().isInterrupted()) {
	        	HardWare.sendMessage(mhandler, MessageConstant.SearchFinished, datatype, 0, results);
	        	HardWare.sendMessage(mhandler, MessageConstant.CLOSE_DIALOG, datatype, 0);
	        }
	        
	        // Dropping the handler reference after reporting means a second run would send its
	        // messages to a null handler.
	        mhandler = null;
    	}catch(Exception e){
    		e.printStackTrace();
    		
    		// The same pair of messages as on success, so the dialog closes and the receiver gets
    		// whatever results were collected.
    		if (!Thread.currentThread().isInterrupted()) {
	        	HardWare.sendMessage(mhandler, MessageConstant.SearchFinished, datatype, 0, results);
	        	HardWare.sendMessage(mhandler, MessageConstant.CLOSE_DIALOG, datatype, 0);
	        }
	        
	        mhandler = null;
    	}
    }
}
