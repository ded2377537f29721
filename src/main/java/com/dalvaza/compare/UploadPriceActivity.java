/*
 * Lets a user submit a price for the current barcode at a branch store of one mall, either picked
 * from a spinner or typed in by hand. onCreate looks up the barcode and mall in the application's
 * data provider, using the intent's key and position. It fills the spinner from the mall's local
 * stores, then starts a worker thread that fetches a branch list and swaps it in. Worker threads
 * never touch views: they post message codes to myHandler, which shows dialogs and toasts and
 * rebuilds the spinner on the main thread. The spinner index, the manual-entry flag and the
 * remote-list flag are shared state that the submit runnable reads to decide which store id or
 * names to send.
 */
package com.dalvaza.compare;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvaza.R;
import com.dalvaza.WccActivity;
import com.dalvaza.WccApplication;
import com.dalvaza.user.WccLoginActivity;
import com.cydalia.datacenter.BarcodeInfo;
import com.cydalia.datacenter.CommodityInfo;
import com.cydalia.datacenter.MallGroupInfo;
import com.cydalia.datacenter.RemoteServer;
import com.cydalia.datacenter.StoreInfo;
import com.cydalia.datacenter.UserDetailInfo;
import com.cydalia.datacenter.UserInfo;
import com.cydalia.datacenter.WccConfigure;
import com.cydalia.util.DataConverter;
import com.cydalia.util.HardWare;
import com.cydalia.util.Validator;
import com.cydalia.util.WccImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class UploadPriceActivity extends WccActivity
{
	 private RelativeLayout Rlayout;
	 private WccImageView img_arrow;
	 private Button btn_back;
	 private Button btn_submit;
	 private Intent intent;
	 private EditText et_price;
	 private EditText et_substorename;
	 private EditText et_mallname;
	 /**
	  * Names shown in the spinner. After ShowSubStores runs, the last entry is always the
	  * manual-entry item.
	  */
	 private List<String> strarray_substorename;
	 private String str_store_name_old = "";
	 private String str_store_name_new = "";
	 private String str_substore_name = "";
	 private String str_price = "";
	 private String str_barcode = "";
	 private String str_storeid = "";
	 /**
	  * A spinner position, not a store id. submitPriceThread turns it into an id in a way that
	  * depends on showStoresFromRemote.
	  */
	 private int int_storeid = 0;
	 private int size_substore = 0;
	 /**
	  * False while the spinner lists the mall's local stores; set true once the fetched branch
	  * list replaces them.
	  */
	 boolean showStoresFromRemote = false;
	 private String key;
	 private int store_position;
	 private ProgressDialog pd;
	 private ProgressDialog pd_getinfo;
	 private Handler myHandler;
	 private BarcodeInfo barcodeinfo;
	 private MallGroupInfo mallGroupInfo;
	 /**
	  * Server reply as read by showMsgByResult: index 0 is a result code, 1 the user's points, 2 a
	  * message.
	  */
	 private String[] array_result = new String[] {};
	 /**
	  * True in manual-entry mode, where the typed mall and branch names are submitted instead of a
	  * store id.
	  */
	 private boolean flag_other = false;
	 private static final String TAG = "UploadPriceActivity";
	 private TextView textview_storename;
	 private Spinner spinner_substorename;
	 private ArrayAdapter<String> adapter_substorename;
	 private String str_userpoint;
	 private UserInfo userinfo;
	 private UserDetailInfo userDetailInfo;
	 private Context context = this;
	 /**
	  * Message codes that worker threads post to myHandler.
	  */
	 public static final int OPEN_DIALOG = 101;
	 public static final int CLOSE_DIALOG = 102;
	 public static final int SUBMITPRICE_NO_NETWORK = 103;
	 public static final int SUBMITPRICE_SUCCESS = 104;
	 public static final int SUBMITPRICE_OTHER_ERROE = 107;
	 public static final int SUBMITPRICE_NULL = 108; 
	 public static final int SUBMITPRICE_ILLEGAL = 109;
	 public static final int SubStoreResult = 110;
	 public static final int SUBMITSTORENAME_ILLEGAL = 111;
	 public static final int SUBMITSUBSTORENAME_ILLEGAL = 112;
	 public static final int OPEN_DIALOG_GETINFO = 113;
	 public static final int CLOSE_DIALOG_GETINFO = 114;
	 String cityId;
	 String cityName;
	 /**
	  * Entries are split on "@": the part before it is the branch name and the part after it is
	  * the store id.
	  */
	 List<String> strarray_substore;//用于返回的分店信息
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uploadprice);
		findViews();
		setListeners();
		
		intent = getIntent();
		key = intent.getStringExtra("barcode_info");
		store_position = intent.getIntExtra("mall_position", -1);
		
		barcodeinfo = ((WccApplication)getApplication()).getDataProvider().getCurBarcodeInfo(key);
		if(barcodeinfo == null)
		{
			// finish() does not return from onCreate; the else branch is what keeps the rest from
			// running.
			finish();
		}
		else
		{	
			mallGroupInfo = barcodeinfo.getMall(store_position);
			if(mallGroupInfo == null)
			{
				finish();
			}
			else
			{
				str_store_name_old = mallGroupInfo.getName();
				cityId = mallGroupInfo.getCityId();
				cityName = ((WccApplication)getApplication()).getDataProvider().getCityNameById(cityId);
				str_barcode = barcodeinfo.getBarcode();
				textview_storename.setText(str_store_name_old+"("+cityName+")");
				// Starts as the mall's own name, so manual mode submits it unless the user edits
				// the field.
				str_store_name_new = str_store_name_old;
				spinner_substorename.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
				{
				public void onNothingSelected(AdapterView<?> parent){}
				public void onItemSelected(AdapterView<?> parent, View view,int position, long id)
				{
					// Guards against a position outside the list, since the list is cleared and
					// refilled when the remote branches arrive.
					if(position < strarray_substorename.size()){
						int_storeid = position;
						if("手动输入".equals(strarray_substorename.get(int_storeid))){
							spinner_substorename.setVisibility(View.GONE);
							img_arrow.setVisibility(View.VISIBLE);
							textview_storename.setVisibility(View.GONE);
							et_mallname.setVisibility(View.VISIBLE);
							et_substorename.setVisibility(View.VISIBLE);
							et_substorename.requestFocus();
							et_mallname.setText(str_store_name_old);
							// Cleared so that submitting before typing a branch name is rejected
							// with SUBMITSUBSTORENAME_ILLEGAL.
							str_substore_name = "";
							flag_other = true;
						}
						else{
							spinner_substorename.setVisibility(View.VISIBLE);
							img_arrow.setVisibility(View.GONE);
							textview_storename.setVisibility(View.VISIBLE);
							et_mallname.setText(str_store_name_old);
							et_mallname.setVisibility(View.GONE);
							et_substorename.setVisibility(View.GONE);
							flag_other = false;
						}
					}
				  }
				});
				showStoresFromRemote = false;
				// The local stores are shown at once; the SubStoreResult message later rebuilds
				// the list from the fetched data.
				ShowSubStores(showStoresFromRemote);
				et_mallname.addTextChangedListener(new TextWatcher(){
					public void onTextChanged(CharSequence s, int start, int before, int count) {}
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
					public void afterTextChanged(Editable s)
					{
						// Only tracked in manual mode. The setText calls on this field would
						// otherwise overwrite the chosen name.
						if(flag_other)
						{
							str_store_name_new = s.toString();
							str_store_name_new  = StringFilter(str_store_name_new);
						}
			         }
				});
				et_substorename.addTextChangedListener(new TextWatcher(){
					public void onTextChanged(CharSequence s, int start, int before, int count) {}
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
					public void afterTextChanged(Editable s)
							{
								str_substore_name = s.toString();
								str_substore_name  = StringFilter(str_substore_name);
							}
				});	
				et_price.addTextChangedListener(new TextWatcher(){
					public void onTextChanged(CharSequence s, int start, int before, int count) {}
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
					public void afterTextChanged(Editable s)
							{
								str_price = s.toString();
							}
				});	
				
				pd = new ProgressDialog(context);
				pd.setMessage("正在上传价格...");
				pd.setCancelable(true);
				pd.setCanceledOnTouchOutside(false);
				// Cancelling either progress dialog closes the whole screen. The worker thread is
				// not stopped by it.
				pd.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
				public void onCancel(DialogInterface dialog) 
				{
					dialog.dismiss();
					finish();
				}
				});
				
				pd_getinfo = new ProgressDialog(context);
				pd_getinfo.setMessage("正在获取门店信息...");
				pd_getinfo.setCancelable(true);
				pd_getinfo.setCanceledOnTouchOutside(false);
				pd_getinfo.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					finish();
				}
				});
				// Created on the main thread, so every message is handled there. Any exception
				// while handling is swallowed.
				myHandler = new Handler() 
				{
					public void handleMessage(Message msg) 
					{
						try
						{
							super.handleMessage(msg);
							switch (msg.what)
							{
							case OPEN_DIALOG_GETINFO:
								if (pd_getinfo != null) pd_getinfo.show();
								break;
							case CLOSE_DIALOG_GETINFO:
								if (pd_getinfo != null) pd_getinfo.dismiss();
								break;
							case OPEN_DIALOG: 
								if (pd != null) pd.show();
								break;
							case CLOSE_DIALOG: 
								if (pd != null) pd.dismiss();
								break;
							case SubStoreResult:
								// The flag is set before the rebuild so that later submissions
								// resolve int_storeid against the remote entries.
								showStoresFromRemote = true;
								ShowSubStores(showStoresFromRemote);
								break;
							case SUBMITPRICE_NO_NETWORK:
								Toast.makeText(context, "网络服务异常，提交价格失败！", Toast.LENGTH_SHORT).show();
								break;
							case SUBMITPRICE_OTHER_ERROE:
								Toast.makeText(context, "其它错误导致操作失败！", Toast.LENGTH_SHORT).show();
								break;
							case SUBMITPRICE_NULL:
								Toast.makeText(context, "提交价格不能为空！", Toast.LENGTH_SHORT).show();
								break;
							case SUBMITPRICE_ILLEGAL:
								Toast.makeText(context, "输入价格有误，请重新输入！", Toast.LENGTH_SHORT).show();
								break;
							case SUBMITPRICE_SUCCESS:
								showMsgByResult();
								break;
							case SUBMITSTORENAME_ILLEGAL:
								Toast.makeText(context, "商家名称不能为空！", Toast.LENGTH_SHORT).show();
								break;
							case SUBMITSUBSTORENAME_ILLEGAL:
								Toast.makeText(context, "门店名称不能为空！", Toast.LENGTH_SHORT).show();
								break;
								default : break;
							}
						}
						catch(Exception e){}
					}
				};
				
				// The branch lookup runs off the main thread; its result comes back through
				// SubStoreResult.
				if(mallGroupInfo != null) new Thread(new getSubStoresRunnable(cityId, mallGroupInfo.getID())).start();
			}
		}
	}
	
	/**
	 * Fetches the branch list for one city and mall into strarray_substore, then asks the handler
	 * to show it. The result message is posted before the close message. On an exception only the
	 * dialog is closed, so the local list stays.
	 */
	public class getSubStoresRunnable implements Runnable
	{
		String CityId;
		String MallId;
		public getSubStoresRunnable(String cityid ,String mallId)
		{
			this.MallId = mallId;
			this.CityId = cityid;
		}
		
		public void run()
		{
			try
			{
				HardWare.sendMessage(myHandler, OPEN_DIALOG_GETINFO);
				strarray_substore = ((WccApplication)getApplication()).getDataProvider().getSubStores(CityId, MallId);
				HardWare.sendMessage(myHandler, SubStoreResult);
				HardWare.sendMessage(myHandler, CLOSE_DIALOG_GETINFO);
			}
			catch(Exception e)
			{
				HardWare.sendMessage(myHandler, CLOSE_DIALOG_GETINFO);
			}
		}
	}
	
	/**
	 * Must run before setListeners and before onCreate uses any view.
	 */
	private void findViews()
	{
		textview_storename = (TextView)findViewById(R.id.uploadprice_textview_storename);
		spinner_substorename = (Spinner)findViewById(R.id.spinner_substorename);
		btn_back = (Button)findViewById(R.id.btn_uploadprice_back);
		btn_submit = (Button)findViewById(R.id.btn_uploadprice_submit);
		et_price = (EditText)findViewById(R.id.et_uploadprice_price);
		et_substorename = (EditText)findViewById(R.id.uploadprice_edittext_substorename);
		et_mallname = (EditText)findViewById(R.id.uploadprice_edittext_storename);
		Rlayout = (RelativeLayout)findViewById(R.id.Rlayout_uploadprice_substorename);
		img_arrow = (WccImageView)findViewById(R.id.img_uploadprice_substorename_arrow);
	}
	
	private void setListeners()
	{
		btn_back.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) 
			{
				finish();
			}
		});
		btn_submit.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				// Writes the filtered values back, so the fields show exactly what will be sent.
				// This re-fires the watchers, but filtering already filtered text changes nothing.
				et_mallname.setText(str_store_name_new);
				et_substorename.setText(str_substore_name);
				new Thread(submitPriceThread).start();
			}
		});
		Rlayout.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) 
			{
				spinner_substorename.setVisibility(View.VISIBLE);
				img_arrow.setVisibility(View.GONE);
				et_substorename.setVisibility(View.GONE);
				// If the manual item is selected, reselecting item 0 fires onItemSelected, which
				// restores the spinner layout before the dropdown opens.
				if("手动输入".equals(strarray_substorename.get(int_storeid)))
				{
					spinner_substorename.setSelection(0);
				}
				spinner_substorename.performClick();
			}});
	}
	
	/**
	 * Resolves the store id, validates the names and price, and only then opens the dialog and
	 * calls the server. Each validation failure posts its own message and returns without
	 * uploading.
	 */
	public Runnable submitPriceThread = new Runnable()
	{
		public void run()
		{
			try
			{
				if ((mallGroupInfo != null) && !showStoresFromRemote)
				{
					// In local mode the spinner index equals the store index, because
					// ShowSubStores added the names in getStore order.
					StoreInfo storeInfo = mallGroupInfo.getStore(int_storeid);
					if (storeInfo != null)
					{
						str_storeid = storeInfo.getId();
					}
				}
				else if((strarray_substorename != null) && showStoresFromRemote)
				{
					try 
					{
						// Example: entries "A@1", "@2", "B@3" are shown as A, B and the manual
						// item, so position 1 maps to "B@3" and the id becomes "3".
						String[] strs = remoteEntryAt(int_storeid).split("@");
						str_storeid = strs[1];
					} catch (Exception e) {  }
				}
				
				CommodityInfo commodityinfo = new CommodityInfo();
				// Manual mode sends both typed names with a null store id. Each name must pass
				// Validator.isEffective.
				if(flag_other)
				{
					if(!Validator.isEffective(str_store_name_new))
					{
						HardWare.sendMessage(myHandler, SUBMITSTORENAME_ILLEGAL);	
						return;
					}
					if(!Validator.isEffective(str_substore_name))
					{
						HardWare.sendMessage(myHandler, SUBMITSUBSTORENAME_ILLEGAL);
						return;
					}
					commodityinfo.setMyMallName(str_store_name_new);
					commodityinfo.setMyStoreName(str_substore_name);
					commodityinfo.setMyStoreId(null);
				}
				else
				{
					commodityinfo.setMyStoreId(str_storeid);
				}
				
				if(Validator.isEffective(str_price))
				{
					// Rejects text that starts with a dot, is longer than 11 characters, or is not
					// positive. So ".5" and "0" fail, while "12.5" passes. Non-numeric text such
					// as "1.2.3" makes Double.valueOf throw, which ends in the outer catch.
					if('.' == str_price.charAt(0) || (str_price.length() > 11) || (Double.valueOf(str_price) <= 0.0f))
					{
						HardWare.sendMessage(myHandler, SUBMITPRICE_ILLEGAL);
						return;
					}
				}
				else
				{
					HardWare.sendMessage(myHandler, SUBMITPRICE_NULL);
					return;
				}
				
				commodityinfo.setBarcode(str_barcode);
				commodityinfo.setIntOriPrice(DataConverter.DecimalToInteger(str_price));

				// The dialog opens only after validation, so rejected input produces just a toast.
				HardWare.sendMessage(myHandler, OPEN_DIALOG);	

				array_result = RemoteServer.commitCommodityPrice((WccApplication)getApplication(), cityId, "1", commodityinfo);

				HardWare.sendMessage(myHandler, CLOSE_DIALOG);	
				// This code only means a reply came back; showMsgByResult decides from its result
				// code whether the upload worked.
				HardWare.sendMessage(myHandler, SUBMITPRICE_SUCCESS);	
			} 
			catch (Exception e) 
			{
				// Closing the dialog here covers failures both before and after it was opened.
				HardWare.sendMessage(myHandler, CLOSE_DIALOG);	
				HardWare.sendMessage(myHandler, SUBMITPRICE_OTHER_ERROE);
			}
		}
	};
	
	/**
	 * Maps a position in the remote-built spinner to the raw entry, counting only entries with a
	 * non-empty name part, as ShowSubStores does. Returns null past the last counted entry, for
	 * example for the manual item.
	 */
	private String remoteEntryAt(int position)
	{
		int shown = 0;
		for (int i = 0; i < strarray_substore.size(); i++)
		{
			String entry = strarray_substore.get(i);
			try
			{
				if (Validator.isEffective(entry.split("@")[0]))
				{
					if (shown == position) return entry;
					shown++;
				}
			}
			catch (Exception e) {}
		}
		return null;
	}
	
	/**
	 * Runs on the main thread and reports the server's result code.
	 */
	private void showMsgByResult()
	{
		if (array_result != null)
		{
			String errno = array_result[0];
			String errstr = array_result[2];	
			if("0".equals(errno))
			{
				// Points are stored only for a logged-in user, and the cached user detail is
				// updated when one is loaded.
				if(WccConfigure.getIsUserLogin(UploadPriceActivity.this.getApplicationContext()))
				{
					str_userpoint = array_result[1];
					WccConfigure.setUserPoints(UploadPriceActivity.this.getApplicationContext(), str_userpoint);
					userinfo = ((WccApplication)UploadPriceActivity.this.getApplication()).getDataProvider().getCurUserInfo();
					if (userinfo != null) //此时，用户已登录
					{
						userDetailInfo = userinfo.getDetailinfo();
					}
					if ((userinfo != null) && (userDetailInfo != null))
					{
						userDetailInfo.setCurScore(str_userpoint);
					}
				}
				Toast toast = Toast.makeText(context, errstr, Toast.LENGTH_SHORT);
				toast.show();
				// Only code "0" closes the screen; every other outcome leaves it open so the user
				// can retry.
				finish();
			}
			else if ("100".equals(errno))
			{
				Toast.makeText(context, "登录异常,请重新登录并操作", Toast.LENGTH_SHORT).show();
				// Code "100" logs the user out and clears the cached user before opening the login
				// screen on top of this one.
				WccConfigure.setUserLoginOut(UploadPriceActivity.this.getApplicationContext());
				((WccApplication)UploadPriceActivity.this.getApplication()).getDataProvider().freeUserInfo();
				Intent intent = new Intent(context, WccLoginActivity.class);
				intent.putExtra("need_back", true);
				UploadPriceActivity.this.startActivity(intent);
			}
			else if ("254".equals(errno))
			{
				Toast.makeText(context, "网络服务异常,提交价格失败!", Toast.LENGTH_SHORT).show();
			}
			else if ("255".equals(errno))
			{
				Toast.makeText(context, "其它错误导致操作失败!", Toast.LENGTH_SHORT).show();
			}
			else 
			{
				Toast toast = Toast.makeText(context, errstr, Toast.LENGTH_SHORT);
				toast.show();
			}
		}
		else
		{
			Toast.makeText(context, "网络服务异常,提交价格失败!", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Rebuilds the spinner list in place, either from the mall's local stores or from the fetched
	 * "name@id" entries. Remote entries whose name part is empty are skipped, and malformed ones
	 * are ignored. In both cases the manual-entry item is appended last.
	 */
	private void ShowSubStores(boolean fromRemote)
	{
		if(strarray_substorename == null) strarray_substorename = new ArrayList<String>();
		else strarray_substorename.clear();
		if((!fromRemote) && (mallGroupInfo != null))
		{
			size_substore = mallGroupInfo.getSizeOfStores();
			for(int i=0;i<size_substore;i++)
			{
				strarray_substorename.add(mallGroupInfo.getStore(i).getName());
			}
			strarray_substorename.add("手动输入");
		}
		else if(fromRemote && (strarray_substore != null))
		{
			size_substore = strarray_substore.size();
			for(int i=0;i<size_substore;i++)
			{
				try
				{
					String[] strs = strarray_substore.get(i).split("@");
					if(Validator.isEffective(strs[0]))
					{
						strarray_substorename.add(strs[0]);
					}
				}
				catch(Exception e)
				{
				}
			}
			strarray_substorename.add("手动输入");
		}
		
		// A list holding only the manual-entry item means no stores are known. The layout then
		// falls back to manual entry, prefilled with the mall name plus city and the first store's
		// name when there is one.
		if(strarray_substorename != null && strarray_substorename.size() > 1)
		{
			adapter_substorename = new ArrayAdapter<String>(UploadPriceActivity.this,R.layout.spinner_layout, strarray_substorename);
			adapter_substorename.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner_substorename.setAdapter(adapter_substorename);
			spinner_substorename.setVisibility(View.VISIBLE);
		}
		else
		{
			img_arrow.setVisibility(View.GONE);
			// The row is made unclickable, so the Rlayout handler cannot reopen an empty spinner.
			Rlayout.setClickable(false);
			spinner_substorename.setVisibility(View.GONE);
			textview_storename.setVisibility(View.GONE);
			et_mallname.setVisibility(View.VISIBLE);
			et_substorename.setVisibility(View.VISIBLE);
			et_mallname.setText(str_store_name_old+"("+cityName+")");
			StoreInfo firstStore = mallGroupInfo.getStore(0);
			et_substorename.setText(firstStore != null ? firstStore.getName() : "");
			// Manual mode is forced on, so submission uses the typed names rather than a store id.
			flag_other = true;
		}
	}
	
	protected void onDestroy()
	{
		try
		{
			// Open dialogs are dismissed here so they do not outlive the activity's window.
			if(pd != null) pd.dismiss();
			if(pd_getinfo != null) pd_getinfo.dismiss();
			super.onDestroy();
			((WccApplication)getApplication()).getDataProvider().freeBarcode(key);
		}
		catch(Exception e){}
	}
	
	/**
	 * Removes every character in the class, ASCII and full-width punctuation but not the dot or the
	 * space, then trims. For example, "A&B 店!" becomes "AB 店".
	 */
	public static String StringFilter(String str) throws PatternSyntaxException
	{ 
		String regEx="[`~!@#$%^&*+=|{}':;',\\[\\]<>?~！@#￥%……&;*（）——+|{}【】‘；：”“’。，、？]";   					 
		Pattern p = Pattern.compile(regEx);  
		java.util.regex.Matcher m = p.matcher(str);  
		// Trimming happens after removal, so "& A" becomes " A" and then "A".
		return m.replaceAll("").trim();   
	}

}
