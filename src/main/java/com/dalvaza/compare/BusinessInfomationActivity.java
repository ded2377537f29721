/*
 * Shows one store's details. It reads the store id and display hints from the launching intent,
 * then fetches the store's detail record on a worker thread. The worker posts message codes to a
 * Handler built on the UI thread, and that Handler shows or closes the progress dialog, reports
 * failure, or builds the rows. The `info` field is set by the worker and then read by the Handler
 * and the map button. If the user cancels the dialog, a volatile flag makes the worker free the
 * fetched data instead of posting it.
 */
package com.dalvaza.compare;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvaza.R;
import com.dalvaza.WccActivity;
import com.dalvaza.WccApplication;
import com.dalvaza.map.WccMapActivity;
import com.cydalia.datacenter.MediaInfo;
import com.cydalia.datacenter.StoreInfo;
import com.cydalia.datacenter.WccConfigure;
import com.cydalia.datacenter.WccReportManager;
import com.cydalia.util.HardWare;
import com.cydalia.util.MessageConstant;
import com.cydalia.util.Validator;
import com.cydalia.util.WccImageView;

import java.util.ArrayList;
import java.util.List;

public class BusinessInfomationActivity extends WccActivity 
{

	private String TAG = "BusinessInfomationActivity";
	private Context context = this;
	
	private Button btn_back , btn_map;
	private List<MediaInfo> list_info;
	private LinearLayout layout_info;
	private LayoutInflater inflater;
	private ProgressDialog pd;
	private Handler handler;
	private Thread dataThread;
	private String store_id;
	private StoreInfo info;
	private Intent intent;
	private String CityName = "";
	private String str_store_name = "";
	private String str_mall_name = "";
	private TextView tv_businfo_name;
	
	String[] items = {"" , ""};
	String str_tel = "";

	/**
	 * Set on the UI thread by the dialog's cancel listener and read by the worker thread, so it is
	 * volatile to make the change visible across threads.
	 */
	private volatile boolean userCanceled = false ;
	private boolean fromPromoMain = false;
	private boolean isOnlineStore = false;
	/**
	 * Shared across loop iterations in setInfo, so each row copies its current value into a final
	 * local for its own click listener.
	 */
	private boolean isUrl = false;
	String str_title = "";
	String str_content = "";
	String str_type = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.businessinfomation);
		inflater = LayoutInflater.from(context);
		findViews();
		setListeners();
		// findViews must run first, because the Handler created here later touches btn_map,
		// tv_businfo_name and layout_info when rendering.
		getInfo();
	}
	
	private void findViews() 
	{
		btn_back = (Button) findViewById(R.id.btn_businessinfomation_back);
		btn_map = (Button) findViewById(R.id.btn_businessinfomation_map);
		tv_businfo_name =  (TextView) findViewById(R.id.tv_businfo_name);
		layout_info =  (LinearLayout) findViewById(R.id.lL_info_detail);
	}
	 
	private void setListeners() 
	{
		btn_back.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
		btn_map.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				try 
				{
					Intent intent = new Intent(BusinessInfomationActivity.this,WccMapActivity.class);
					// The map title is the first effective value among the store's mall name, its
					// name, and the mall name from the intent, else a fixed default. Only in the
					// third case is the value also written back into info as its name. Any
					// exception here, including a null info, is caught and printed.
					String mallName = info.getMyMallName();
					String name = info.getName();
					if(Validator.isEffective(mallName))
					{
						intent.putExtra("map_title", mallName);
					}
					else if(Validator.isEffective(name))
					{
						intent.putExtra("map_title", name);
					}
					else if(Validator.isEffective(str_mall_name)) 
					{
						info.setName(str_mall_name);
						intent.putExtra("map_title", str_mall_name);
					}
					else
					{
						intent.putExtra("map_title", "地图");
					}
					// The map activity receives the single store as a one-element parcelable list.
					ArrayList<StoreInfo>data = new ArrayList<StoreInfo>();
					data.add(info);
					intent.putParcelableArrayListExtra("map_data", data);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private void getInfo() 
	{
		intent = getIntent();
		CityName = intent.getStringExtra("cityName");
		store_id = intent.getStringExtra("store_id");
		str_mall_name = intent.getStringExtra("mall_name");
		fromPromoMain = intent.getBooleanExtra("FromPromoMain", false);
		isOnlineStore = intent.getBooleanExtra("OnlineStore", false);
		pd = new ProgressDialog(this);
		pd.setMessage("正在获取信息...请稍候！");
		// The back key can cancel the dialog but a touch outside it cannot. Cancelling marks the
		// load as unwanted and closes the screen.
		pd.setCancelable(true);
		pd.setCanceledOnTouchOutside(false);
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() 
		{
			@Override
			public void onCancel(DialogInterface dialog) 
			{
				userCanceled = true;
				finish();
			}
		});
		handler = new Handler()
		{
			public void handleMessage(Message msg) 
			{
				try 
				{
					switch(msg.what)
					{
						// show progress dialog
						case MessageConstant.SHOW_DIALOG:
							if (pd != null)
							{
								pd.show();
							}
							break;
						// dismiss progress dialog
						case MessageConstant.CLOSE_DIALOG:
							if (pd != null)
							{
								pd.dismiss();
							}
						break;
						// loading failed
						case MessageConstant.GetInfoFail:
							Toast.makeText(BusinessInfomationActivity.this, "网络服务异常，获取信息失败！", Toast.LENGTH_SHORT).show();
							finish();
							break;
						// store info loaded
						case MessageConstant.FirstMsg.GotStoreDetailData:
							try 
							{
								// If the intent carried no mall_name, str_mall_name is null and
								// this throws. The catch below then shows the failure toast and
								// finishes.
								str_mall_name = str_mall_name.replace(" ", "");
								str_store_name = info.getName();
								str_store_name = str_store_name.replace(" ", "");
								list_info=info.getDetails();
								setInfo();
							} 
							catch (Exception e) 
							{
								e.printStackTrace();
								Toast.makeText(BusinessInfomationActivity.this, "网络服务异常，获取信息失败！", Toast.LENGTH_SHORT).show();
								finish();
							}
						break;
					}
					// The surrounding catch swallows every exception thrown while handling a
					// message.
					super.handleMessage(msg);
				}
				catch(Exception e)
				{
				}
			}
		};
		dataThread = new Thread(new DataThread());
		dataThread.start();
	}
	
	private void setInfo() 
	{
		
		// Outside the promo path, the header joins the mall name, the city in parentheses when it
		// differs from the selected city, and the store name when it differs from the mall name.
		// For example, mall "A", city "B" and store "C" give "A(B)C".
		if(fromPromoMain)
		{
			tv_businfo_name.setText(str_mall_name);
		}
		else
		{
			String name = str_mall_name;
			if(Validator.isEffective(CityName) && !CityName.equals(WccConfigure.getSelectedCityName(context)))
			{
				name += "(" + CityName + ")";
			}
			if(!str_mall_name.equals(str_store_name))
			{
				name += str_store_name;
			}
			
			tv_businfo_name.setText(name);
		}
		
		// Coordinates must be effective, must not equal that exact zero string, and the store must
		// not be online. This only ever makes the button visible and never hides it.
		if(!"0.000000000000000".equals(info.getLat()) && !"0.000000000000000".equals(info.getLng())
				&& Validator.isEffective(info.getLat()) && Validator.isEffective(info.getLng()) && !isOnlineStore)
		{
        	btn_map.setVisibility(View.VISIBLE);
		}
		
		// With no detail entries, the header and map button are still set, but no rows are added.
		if(list_info == null || list_info.size() <= 0)
			return;
		
		int size = list_info.size();
		// Each shown row is followed by a full-width divider one pixel high.
		LinearLayout.LayoutParams lp_img_line = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT , 1);
		layout_info.removeAllViews();
		for (int i = 0; i < size; i++) 
		{
			MediaInfo info = list_info.get(i);
			str_title = info.getTitle();
			str_content = info.getDescription();
			str_type = info.getType();
			// Entries without effective content get neither a row nor a divider.
			if (!Validator.isEffective(str_content)) 
			{
				continue;
			}
			RelativeLayout rlayout = (RelativeLayout) inflater.inflate(R.layout.wcc_commoditydetail_vender_trends, null);
			TextView tv_content = (TextView) rlayout.findViewById(R.id.tv_verdertrends);
			WccImageView img_arrow = (WccImageView) rlayout.findViewById(R.id.img_arrow);
			layout_info.addView(rlayout);
			WccImageView img_line = new WccImageView(context);
			img_line.setBackgroundColor(0xffd8d8d8);
			img_line.setLayoutParams(lp_img_line);
			layout_info.addView(img_line);
			if ("1".equals(str_type)) 
			{
				if(Validator.IsUrl("http://"+str_content)) 
				{
					str_content = "http://"+str_content;
				}
				if (Validator.IsUrl(str_content )) 
				{
					isUrl = true;
					img_arrow.setVisibility(View.VISIBLE);
				}
				else 
				{
					isUrl = false;
					rlayout.setClickable(false);
				}
				final String str_url = str_content;
				final boolean itemIsUrl = isUrl;
				// The listener is attached to every type "1" row, but it opens the web view only
				// when the row's own itemIsUrl is true.
				rlayout.setOnClickListener(new View.OnClickListener() 
				{
					
					@Override
					public void onClick(View v) 
					{
						if (itemIsUrl) 
						{
							HardWare.startWebView(str_url, BusinessInfomationActivity.this);
						}
					}
				});
			}
			else if("4".equals(str_type))
			{
				// Phone numbers in the text become links, and a click on the text also files a
				// "Click.Tel" report tagged with the store id.
				tv_content.setAutoLinkMask(Linkify.PHONE_NUMBERS);
				tv_content.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						WccReportManager.getInstance(BusinessInfomationActivity.this).addReport(BusinessInfomationActivity.this, "Click.Tel", "Barcode", store_id);
					}
				});
			}
			else if("5".equals(str_type))
			{
				tv_content.setAutoLinkMask(Linkify.EMAIL_ADDRESSES);
			}
			// The title is joined to the content with no separator.
			if (Validator.isEffective(str_title)) 
			{
				tv_content.setText(str_title + str_content);
			} 
			else 
			{
				tv_content.setText(str_content);
			}
		}
	}
	
	@Override
	protected void onDestroy() 
	{
		// Dismissing here keeps the dialog from outliving the activity. The store info held by the
		// application's data provider is freed whenever the screen is destroyed.
		if(pd != null) pd.dismiss();
		((WccApplication)getApplication()).getDataProvider().freeStoreInfo();
		super.onDestroy();
	}
	
    /**
     * 获取商家详细信息类
     *
     */
    public class DataThread implements Runnable
    {
        /**
         * Posts SHOW_DIALOG, fetches the detail, then posts exactly one result message, or none if
         * the user cancelled. It ends with CLOSE_DIALOG, and the Handler processes these messages
         * in that order.
         */
        public void run()
        {
            try
            {
            	HardWare.sendMessage(handler, MessageConstant.SHOW_DIALOG);
            	// Cancellation is checked both before and after the blocking fetch, since the user
            	// can cancel while it runs.
            	if (!userCanceled) 
            	{
            		info = ((WccApplication)getApplication()).getDataProvider().getStoreDetailInfo(store_id);
				
					if (userCanceled) 
					{
						((WccApplication)getApplication()).getDataProvider().freeStoreInfo();
					} 
					else if(info != null)
					{
					     Message.obtain(handler, MessageConstant.FirstMsg.GotStoreDetailData).sendToTarget();
					} 
					else 
					{
						Message.obtain(handler, MessageConstant.GetInfoFail).sendToTarget();
					}
            	}
            	HardWare.sendMessage(handler, MessageConstant.CLOSE_DIALOG);
			}
            catch(Exception e) 
            {
            	// On any exception the dialog is closed first and then the failure message is
            	// posted, which finishes the activity.
            	HardWare.sendMessage(handler, MessageConstant.CLOSE_DIALOG);
				Message.obtain(handler, MessageConstant.GetInfoFail).sendToTarget();
				e.printStackTrace();
			}
        }
    }
}
