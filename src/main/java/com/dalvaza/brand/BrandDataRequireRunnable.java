/*
 * Runs one brand-data request off the calling thread and reports back through a Handler. The
 * constructor stores the context, handler, request type and argument cache. run() picks a branch
 * by datatype and calls either BrandDataProvider or BrandRemoteServer with values read from the
 * cache. It collects what comes back in a list and posts progress and result messages. Every
 * branch does nothing when the argument cache is null, so only the dialog and finish messages are
 * sent.
 */
package com.dalvaza.brand;

import android.content.Context;
import android.os.Handler;

import com.cydalia.datacenter.CityInfo;
import com.cydalia.util.HardWare;
import com.cydalia.util.MessageConstant;
import com.cydalia.util.WccMapCache;

import java.util.ArrayList;
import java.util.List;

public class BrandDataRequireRunnable implements Runnable {

	Context mcontext;
	Handler mhandler;
	WccMapCache mapArgs;
	int datatype;
	/**
	 * Sent whole as the SearchFinished payload, so the receiver reads it by position: index 0 is
	 * the MapKey when arguments exist, then each branch appends its outcome (Exhibitions adds
	 * HallType after it).
	 */
	List<Object> results = new ArrayList<Object>();
	
	public BrandDataRequireRunnable(Context context, Handler handler, int dataType, WccMapCache Args) {
		mcontext = context;
		mhandler	= handler;
		datatype	= dataType;
		mapArgs	= Args;
	}
	
	@Override
	public void run() {

		try {
			String key = null;
			if(mapArgs != null){
				// Also the key into the provider's agent map; Exhibitions appends HallType to it,
				// so "Main" with type 2 becomes "Main2".
				key = (String) mapArgs.get("MapKey");
				results.add(key);
			}
			// Sent before any work, with datatype as the first argument so the receiver can tell
			// which request opened the dialog.
			HardWare.sendMessage(mhandler, MessageConstant.SHOW_DIALOG, datatype, 0);//接收数据开始
			BrandDataProvider dataprovider = BrandDataProvider.getInstance(mcontext);
			switch(datatype){
			case WccBrandAgent.DataType.Exhibitions: // exhibition hall
				if(mapArgs != null){
					ExhibitionHallAgent agent = dataprovider.getExhibitionHallAgent(key,(Integer)mapArgs.get("HallType"));
					agent.setAction(7);
					agent.Execute(mcontext, mapArgs);
					// Read before freeAll below, because each branch empties the cache once the
					// call has used its values.
					results.add(mapArgs.get("HallType"));
					mapArgs.freeAll();
				}
				break;
			case WccBrandAgent.DataType.Brand: // brand info
				if(mapArgs != null){
					BrandInfoAgent aBrandInfoAgent = dataprovider.getBrandInfoAgent(key);
					aBrandInfoAgent.setAction(3);
					aBrandInfoAgent.Execute(mcontext, mapArgs);
					mapArgs.freeAll();
				}
				break;
			case WccBrandAgent.DataType.PearlDetail: // pearl detail
				if(mapArgs != null){
					Boolean result = dataprovider.getPearlDetail(mcontext, (String)mapArgs.get("PearlId"), (PearlDetailInfo)mapArgs.get("PearlDetail"));
					results.add(result);
					mapArgs.freeAll();
				}
				break;
			case WccBrandAgent.DataType.BrandFollow: // commit follow
				if(mapArgs != null){
					String[] result = BrandRemoteServer.commitFollow(mcontext, 
							                                          (String)mapArgs.get("Id"), 
							                                          (Integer)mapArgs.get("BrandType"),
							                                          (Boolean)mapArgs.get("Followed"));
					results.add(result);
					mapArgs.freeAll();
				}
				break;
			case WccBrandAgent.DataType.BrandLandMark: // landmarks
				if(mapArgs != null){
					dataprovider.loadLandMarks(mcontext, (String)mapArgs.get("CityId"));
					mapArgs.freeAll();
				}
				break;
			case WccBrandAgent.DataType.BrandFollowNews: // follow news
				if(mapArgs != null){
					dataprovider.updateFollowNews(mcontext);
					// This callback comes from the arguments and is separate from mhandler, which
					// still gets its usual messages afterwards.
					HardWare.sendMessage((Handler)mapArgs.get("Callback"), 
							              MessageConstant.BrandFollowNew);
					mapArgs.freeAll();
				}
				break;
			case WccBrandAgent.DataType.BrandCates: // brand categories
				if(mapArgs != null){
					BrandCates result = dataprovider.loadBrandCates(mcontext, (String)mapArgs.get("CityId"));
					results.add(result);
					mapArgs.freeAll();
				}
				break;
			case WccBrandAgent.DataType.BrandCoupon: // coupon detail
				if(mapArgs != null){
					Boolean result = dataprovider.getBrandCoupon(mcontext,
															     (String)mapArgs.get("CouponId"),
															     (BrandCouponInfo)mapArgs.get("CouponInfo"));
					results.add(result);
					mapArgs.freeAll();
				}
				break;
			case WccBrandAgent.DataType.BrandCouponSMS: // commit coupon and phone
				if(mapArgs != null){
					String[] result = BrandRemoteServer.commitCouponAndPhone(mcontext,
						                                                (String)mapArgs.get("CouponId"),
						                                                (String)mapArgs.get("Phone"));
					results.add(result);
					mapArgs.freeAll();
				}
				break;
			case WccBrandAgent.DataType.NearbyStores: // nearby stores
				if(mapArgs != null){
					List<BrandStore> result = dataprovider.getNearbyStores(mcontext,
							                                     (String)mapArgs.get("Lat"),
							                                     (String)mapArgs.get("Lng"), 
							                                     (String)mapArgs.get("SearchKey"), 
							                                     (String)mapArgs.get("Distance"));
					results.add(result);
					mapArgs.freeAll();
				}
				break;
				
			case WccBrandAgent.DataType.BrandCity: // brand citys
				if(mapArgs != null){
					List<CityInfo> cites = dataprovider.getBrandCitys(mcontext);
					// The list is cleared and never added to results, so the receiver's payload
					// holds only the key for this request type.
					cites.clear();
					mapArgs.freeAll();
				}
				break;
				
			case WccBrandAgent.DataType.MallCity: // mall citys
				if(mapArgs != null){
					List<CityInfo> cites = dataprovider.getMallCitys(mcontext);
					cites.clear();
					mapArgs.freeAll();
				}
				break;
				
			case WccBrandAgent.DataType.PearlBase: // pearl base info
				if(mapArgs != null){
					PearlBaseInfo result = dataprovider.getPearlBase(mcontext,
																	 (Integer)mapArgs.get("BrandType"),
																	 (PearlBaseInfo)mapArgs.get("Pearl"));
					results.add(result);
					mapArgs.freeAll();
				}
				break;
				
			case WccBrandAgent.DataType.PosterDetail: // poster detail
				if ( mapArgs != null ) {
					Boolean result = dataprovider.getPosterDetail(mcontext,
							                                      (PosterDetailInfo)mapArgs.get("Poster"));
					results.add(result);
					mapArgs.freeAll();
				}
				break;
				
				
			case WccBrandAgent.DataType.StoreDetail: // store detail
				if ( mapArgs != null ) {
					BrandStore result = dataprovider.getStoreDetailInfo(mcontext,
							                                      (String)mapArgs.get("StoreId"),
							                                      (BrandStore)mapArgs.get("StoreInfo"));
					results.add(result);
					mapArgs.freeAll();
				}
				break;
				
			}
			// No messages are posted once the thread is interrupted; on success SearchFinished
			// comes before CLOSE_DIALOG, while the failure path sends them the other way round.
			if(!Thread.currentThread().isInterrupted()){
				HardWare.sendMessage(mhandler, MessageConstant.SearchFinished, datatype, 0, results);
				HardWare.sendMessage(mhandler, MessageConstant.CLOSE_DIALOG,datatype, 0);
			}
			
			// Drops the handler so this runnable no longer refers to it after one run.
			mhandler = null;
		} catch (Exception e) {
			e.printStackTrace();
			
			// Results may be partial here, holding the key and anything appended before the
			// exception.
			if(!Thread.currentThread().isInterrupted()){
				HardWare.sendMessage(mhandler, MessageConstant.CLOSE_DIALOG, datatype, 0);//接收数据结束
				HardWare.sendMessage(mhandler, MessageConstant.SearchFinished, datatype, 0,results);
			}
			
			mhandler = null;
		}
	}

}
