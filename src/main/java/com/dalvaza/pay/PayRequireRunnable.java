/*
 * Runs one payment data request and reports to a Handler through HardWare.sendMessage: a start
 * message, then a message carrying the results list, then a finish message. The dataType picks
 * which DataProvider query runs, and that query reads its parameters from the WccMapCache, which
 * is freed afterwards. The handler reference is cleared after the finish message, on both the
 * normal and the exception path.
 */
package com.dalvaza.pay;

import android.content.Context;
import android.os.Handler;

import com.cydalia.datacenter.DataProvider;
import com.cydalia.util.HardWare;
import com.cydalia.util.WccMapCache;

import java.util.ArrayList;
import java.util.List;

public class PayRequireRunnable implements Runnable
{
	private Context mContext;
	private Handler mHandler;
	private int mDataType;
	
	WccMapCache mArgs;
	
	/**
	 * Sent as the payload of the result message: with args it holds the MapKey string first and
	 * the query result second, e.g. [key, result] for type 1000.
	 */
	List<Object> results = new ArrayList<Object>();
	
	public PayRequireRunnable(Context context,Handler handler,int dataType,WccMapCache args)
	{
		this.mContext = context;
		this.mHandler = handler;
		this.mDataType = dataType;
		this.mArgs = args;
	}
	
	@Override
	public void run()
	{
		try
		{
			if(mArgs != null)
			{
				String key = (String) mArgs.get("MapKey");
				results.add(key);
			}
			
			// async data load begins
			HardWare.sendMessage(mHandler, 16711686,
				mDataType, 0);
			
			DataProvider dataprovider = DataProvider.getInstance(mContext);
			
			Object ret = null;
			// Types other than 1000 to 1003, or a null args map, run no query, so only the MapKey,
			// or nothing, is delivered.
			switch(mDataType)
			{
				case 1000:
					
					if(mArgs != null)
					{
						ret = dataprovider.getPaymentOrderInfo((String)mArgs.get("phonenum"), (String)mArgs.get("fee"));
						results.add(ret);
						// Freed only after both parameters have been read from the cache by the
						// call above.
						mArgs.freeAll();
					}
				break;
				
				case 1001:
					if(mArgs != null)
					{
						ret = dataprovider.getRechargeRecordInfo((String)mArgs.get("phonenum"), (String)mArgs.get("pagenum"));
						results.add(ret);
						mArgs.freeAll();
					}
				break;
				
				case 1002:
					if(mArgs != null)
					{
						ret = dataprovider.getPaymentRechargeInfo((String)mArgs.get("orderid"));
						results.add(ret);
						mArgs.freeAll();
					}
					break;
				
				case 1003:
					if(mArgs != null)
					{
						ret = dataprovider.getRechargePhoneInfo((String)mArgs.get("phonenum"));
						results.add(ret);
						mArgs.freeAll();
					}
					break;
						
			}
			
			// deliver the results, then signal the end of the load
			HardWare.sendMessage(mHandler, 16711683,
				mDataType, 0, results);
			
			HardWare.sendMessage(mHandler, 16711687,
				mDataType, 0);
			
			// Cleared so that this instance holds no handler once the finish message has been
			// sent.
			mHandler = null;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			
			// On any exception the handler still gets the results gathered so far and the finish
			// message, in the same order as on success.
			HardWare.sendMessage(mHandler, 16711683,
					mDataType, 0, results);
				
			HardWare.sendMessage(mHandler, 16711687,
				mDataType, 0);
			
			mHandler = null;
		}
	}
}
