/*
 * Lets the user either add a new commodity with a price and store, or correct an existing
 * commodity's name, specification and picture, for the barcode entry named by the "barcode_info"
 * extra. onCreate loads that entry from the application's data provider and fills the form. Text
 * watchers then keep filtered copies of each field in string fields, and those copies are what
 * gets submitted. Sub-store lookup and submission run on worker threads, which post `what` codes
 * to myHandler so every dialog and toast is handled on the main thread. The picture path runs
 * chooser, then camera or gallery, then CutPictureActivity, then loading the cropped temp image.
 */
package com.dalvaza.compare;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvaza.R;
import com.dalvaza.WccActivity;
import com.dalvaza.WccApplication;
import com.dalvaza.user.CutPictureActivity;
import com.dalvaza.user.FixPhotoBugActivity;
import com.dalvaza.user.WccLoginActivity;
import com.cydalia.datacenter.BarcodeInfo;
import com.cydalia.datacenter.CommodityInfo;
import com.cydalia.datacenter.ImagesManager;
import com.cydalia.datacenter.RemoteServer;
import com.cydalia.datacenter.UserDetailInfo;
import com.cydalia.datacenter.UserInfo;
import com.cydalia.datacenter.WccConfigure;
import com.cydalia.util.DataConverter;
import com.cydalia.util.FileManager;
import com.cydalia.util.HardWare;
import com.cydalia.util.Validator;
import com.cydalia.util.WccImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Whether the screen adds or corrects is set by the "correcttype" extra: "add" shows the price row
 * and sends price, mall and branch; "correct" sends only name, specification and image.
 */
public class AddMoreInfoActivity extends WccActivity {
	private static final String TAG = "AddMoreInfoActivity";
	/** 消息类型声明*/
	public static final int OPEN_SUBMITINOF_DIALOG = 101;
	public static final int CLOSE_SUBMITINFO_DIALOG = 102;
    public static final int SUBMITINFO_NO_NETWORK = 103;
    public static final int SUBMITINFO_SUCCESS = 104;
    public static final int SUBMITINFO_COMMODITYNAME_ILLEGAL = 105;//商品名含有非法字符，请重新输入！
    public static final int SUBMITINFO_OTHER_ERROE = 107;//其它错误导致操作失败。
	public static final int SUBMITINFO_LOGIN_EXCEPTION = 108;//用户登录信息异常，请重新登陆后信息提交！
	public static final int OPEN_GETSTOREINFO_DIALOG = 109;//开启正在获取门店信息的提示框
	public static final int CLOSE_GETSTOREINFO_DIALOG = 110;//关闭正在获取门店信息的提示框
	public static final int GETSTOREINFO_NO_NETWORK = 111;
	public static final int GETSTOREINFO_FAIL = 112;
	public static final int GETSTOREINFO_SUCCESS = 113;
	/**
	 * Posted after every return from the crop screen, whatever its result.
	 */
	public static final int Photo_Back = 114;
	
	private TextView tv_product_manufacturer;//厂家
	private 		WccImageView  img_product;
	private ProgressDialog pd;
	private ProgressDialog pd_getstoreinfo;
    private CommodityInfo commodityInfo;
    private LinearLayout lL_img;
    private LinearLayout lL_price;
	
	private String str_mallname = "";//提交门店名
	private String str_substorename = "";//提交门店分店名
	private EditText    et_mallname;
	private EditText    et_substorename;
	private EditText    et_price;
    private Button btn_back;//返回
    private Button btn_submit;//提交
    private String str_product_name_old = "";//原商品名
    private String str_product_standard_old = "";//原商品规格
    private String str_product_price_old = "";//原商品价格
    private Bitmap bmp = null;
    /**
     * Set only once a cropped image has loaded into userBitmap; it feeds both the no-change check
     * and the choice to send an image.
     */
    boolean imgChanged = false;
    private String correcttype = "";//标志纠错类型(添加服务或纠错服务)
    private String str_price = "";//提交的商品价格
    /**
     * The store adapter is rebuilt from list_storename each time a sub-store lookup succeeds.
     */
    private ArrayAdapter<String> adapter_mallname;
  	private ArrayAdapter<String> adapter_storename;
    private Spinner spinner_mallname;
    private Spinner spinner_storename;
	private RelativeLayout  Rlayout_mall;//点击切换门店名
	private RelativeLayout  Rlayout_substore;//点击切换子门店名
    private List<String> list_store;//门店列表
    private List<String> list_storename;
    /**
     * Parallel to strarray_mallid: name i has id i for the first 15 entries, and the last entry,
     * manual entry, has no id.
     */
    private String[] strarray_mallname = {"沃尔玛","家乐福","卜蜂莲花","好又多","大润发","易买得","欧尚","世纪联华","麦德龙","屈臣氏","人人乐","百佳","华润万家","乐天玛特","万宁","手动输入"}; 
    private String[] strarray_mallid = {"1","2","4","9","17","18","23","24","30","36","101","269","304","306","344"};
    /**
     * Count of raw entries from the last lookup, used only as the loop bound when store names are
     * extracted.
     */
    private int storesize = 0;
    private String str_mallid = "";
    private String str_cityid = "";
    private String str_product_name="";
	private String str_barcode = "";
	private String str_product_manufacturer="";
	private String str_product_standard="";
	/**
	 * Filled by submitInfoThread and read by showMsgByResult as [0] error code, [1] the user's new
	 * points, [2] server message.
	 */
	private String[] array_result = {};
	private String str_userpoint = "";
	private UserInfo userinfo;
	private UserDetailInfo userDetailInfo;
	private BarcodeInfo barcodeinfo;
	/**
	 * Lets the mall row tell whether manual entry is the current choice.
	 */
	private int mallname_index = 0;
	private int storename_index = 0;
	private String key;
	private Handler myHandler;
	private EditText et_product_name;
	private EditText et_product_standard;
	private String   FilePath;
	private Intent intent;
	private Bitmap   userBitmap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addmoreinfo);
		// The key names the cached barcode entry; getInfo reads it and onDestroy frees it.
		key = getIntent().getStringExtra("barcode_info");
		str_cityid = WccConfigure.getSelectedCityId(getApplicationContext());
		// Views must be found before getInfo sets adapters and visibility on them, and setInfo
		// reads the fields getInfo fills.
		findViews();
		getInfo();
		setInfo();
		setListeners();	
		// The watchers are attached after setInfo, so the initial setText calls do not filter the
		// loaded values; only later edits are filtered.
		et_product_name.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,int count) {}	
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}	
			public void afterTextChanged(Editable s) {
				str_product_name = s.toString();
			    // The field keeps what the user typed, while the string holds the filtered text;
			    // submit writes the string back into the field.
			    str_product_name = StringFilter(str_product_name);
			}
		});	
		et_price.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,int count) {}	
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}	
			public void afterTextChanged(Editable s) {
				// The price is kept unfiltered; its checks run at submit time.
				str_price = s.toString();
			}
		});	
		et_product_standard.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,int count) {}	
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}	
			public void afterTextChanged(Editable s) {
				str_product_standard = s.toString();
			    str_product_standard = StringFilter(str_product_standard);
			}
		});	
		
		et_mallname.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,int count) {}	
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}	
			public void afterTextChanged(Editable s) {
				str_mallname = s.toString();
			    str_mallname = StringFilter(str_mallname);
			}
		});	
		et_substorename.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,int count) {}	
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}	
			public void afterTextChanged(Editable s) {
				str_substorename = s.toString();
			    str_substorename = StringFilter(str_substorename);
			}
		});	
		// Cancelling the submit dialog finishes the screen, while cancelling the store dialog
		// below only closes it.
		pd = new ProgressDialog(this);
		pd.setMessage("正在提交商品信息...");	
		pd.setCancelable(true);
		pd.setCanceledOnTouchOutside(false);
		pd.setOnCancelListener(new OnCancelListener(){
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				finish();
			}	
		});
		pd_getstoreinfo = new ProgressDialog(this);
		pd_getstoreinfo.setMessage("正在获取门店信息...");	
		pd_getstoreinfo.setCancelable(true);
		pd_getstoreinfo.setCanceledOnTouchOutside(false);
		pd_getstoreinfo.setOnCancelListener(new OnCancelListener(){
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();	
			}	
		});
		// Created in onCreate on the main thread, so handleMessage runs there even for codes
		// posted by worker threads.
		myHandler = new Handler(){
			public void handleMessage(Message msg) {
				// Any exception from any branch is swallowed here, so a failing case just shows
				// nothing.
				try {
					super.handleMessage(msg);
					switch(msg.what){
					case OPEN_SUBMITINOF_DIALOG:
						if(pd != null){
							pd.show();
						}	
						break;
					case CLOSE_SUBMITINFO_DIALOG:
						if(pd != null){
							pd.dismiss();
						}
						break;
					case OPEN_GETSTOREINFO_DIALOG:
						if(pd_getstoreinfo != null){
							pd_getstoreinfo.show();
						}	
					break;
					case CLOSE_GETSTOREINFO_DIALOG:
						if(pd_getstoreinfo != null){
							pd_getstoreinfo.dismiss();
						}
					break;
					case SUBMITINFO_COMMODITYNAME_ILLEGAL:
						Toast.makeText(AddMoreInfoActivity.this, "品名输入不合法，请重新输入!", Toast.LENGTH_SHORT).show();
						break;
					case SUBMITINFO_NO_NETWORK:
						Toast.makeText(AddMoreInfoActivity.this, "网络服务异常，提交信息失败！", Toast.LENGTH_SHORT).show();
						break;					
					case SUBMITINFO_SUCCESS:
						// A success code here only means the request returned; showMsgByResult
						// decides from the returned code what to tell the user.
						showMsgByResult();
						break;
					case SUBMITINFO_OTHER_ERROE:
						Toast.makeText(AddMoreInfoActivity.this, "其它错误导致操作失败！", Toast.LENGTH_SHORT).show();
						break;	
					case GETSTOREINFO_FAIL:
						Toast.makeText(AddMoreInfoActivity.this, "暂时无法获取门店信息，请手动输入！", Toast.LENGTH_SHORT).show();
						break;
					case GETSTOREINFO_SUCCESS:
						ShowSubStoreInfo();
						break;
					case GETSTOREINFO_NO_NETWORK:
						Toast.makeText(AddMoreInfoActivity.this, "网络服务异常，获取信息失败！", Toast.LENGTH_SHORT).show();
						break;
					case Photo_Back:	
						try{
						    intent = new Intent(AddMoreInfoActivity.this, FixPhotoBugActivity.class);
						    startActivity(intent);
						}catch(Exception e){		
						}
						break;	
					}	
				}catch(Exception e){		
				}
			}	
		};		
	}
	
	@Override
	protected void onDestroy() {
		if(pd != null) pd.dismiss();
		if(pd_getstoreinfo != null) pd_getstoreinfo.dismiss();
		super.onDestroy();
		
		// The user's cropped bitmap is recycled only if it is not already, and the barcode entry
		// is released from the data provider.
		try{
			if(userBitmap != null){
				if(!userBitmap.isRecycled()){
					userBitmap.recycle();
				}
			}	
			((WccApplication)getApplication()).getDataProvider().freeBarcode(key);	
		}catch(Exception e){
		}
	}

	/**
	 * Binds every view field; each must exist in the addmoreinfo layout or later calls on it fail.
	 */
	private void findViews(){
		et_product_name = (EditText) findViewById(R.id.addmoreinfo_product_name);
		tv_product_manufacturer= (TextView) findViewById(R.id.addmoreinfo_product_manufacturer);
		et_product_standard = (EditText) findViewById(R.id.addmoreinfo_product_standard);
		btn_submit = (Button)findViewById(R.id.btn_addmoreinfo_submit);//提交按钮
	    btn_back = (Button)findViewById(R.id.btn_addmoreinfo_back);//返回按钮
	    img_product = (WccImageView) findViewById(R.id.addmoreinfo_image);
	    lL_price = (LinearLayout) findViewById(R.id.lL_addmoreinfo_price);
	    et_price = (EditText) findViewById(R.id.et_addmoreinfo_price);
	    spinner_mallname = (Spinner) findViewById(R.id.addmoreinfo_spinner_mallname);
		spinner_storename = (Spinner) findViewById(R.id.addmoreinfo_spinner_storename);
		et_mallname = (EditText) findViewById(R.id.addmoreinfo_et_mallname);
		et_substorename = (EditText) findViewById(R.id.addmoreinfo_et_substorename);
	    Rlayout_mall= (RelativeLayout) findViewById(R.id.rlayout_addmoreinfo_mallname);
	    Rlayout_substore= (RelativeLayout) findViewById(R.id.rlayout_addmoreinfo_substorename);
	    lL_img =  (LinearLayout) findViewById(R.id.addmoreinfo_image_layout);
	}
	
	/**
	 * Reads the intent and barcode entry, backs up the original values, and sets up both spinners
	 * and their selection handling.
	 */
	private void getInfo(){
		intent = getIntent();
		barcodeinfo = ((WccApplication)getApplication()).getDataProvider().getCurBarcodeInfo(key);
		correcttype = intent.getStringExtra("correcttype");
		// The price row stays in its layout state unless the screen is in add mode.
		if("add".equals(correcttype)){
			lL_price.setVisibility(View.VISIBLE);
		}	
		try{
			if(barcodeinfo != null){
				this.commodityInfo= barcodeinfo.getCommodity();
				str_barcode = barcodeinfo.getBarcode();
				if(commodityInfo != null){
					str_product_name = commodityInfo.getName();
					str_product_manufacturer = commodityInfo.getManufacturer();
	        		str_product_standard = commodityInfo.getSpecification();
	        		bmp = commodityInfo.getBitmap();
				}
			}
			//备份商品原始信息
			str_product_name_old = str_product_name;
        	// str_price is still empty here, so the price backup is always empty; in add mode a
        	// price is required, which makes the price count as changed.
        	str_product_standard_old = str_product_standard;
        	str_product_price_old = str_price;
		}catch(Exception e){	
		}
		
		// Mall names come from the fixed array; store names come later from the server.
		adapter_mallname = new ArrayAdapter<String>(this, R.layout.spinner_layout, strarray_mallname);
		adapter_mallname.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);	    
        spinner_mallname.setAdapter(adapter_mallname);
        spinner_mallname.setOnItemSelectedListener(new OnItemSelectedListener(){
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				mallname_index = arg2;
				// The last item is manual entry: it hides both spinners, clears mall and branch
				// names and the store list, and shows the two edit fields.
				if(arg2 == strarray_mallname.length-1){
					//手动输入
					spinner_mallname.setVisibility(View.GONE);
					et_mallname.setVisibility(View.VISIBLE);
					str_mallname = "";
					str_substorename = "";//提交门店分店名
					if(list_storename!= null){
						list_storename.clear();
					}	
					spinner_storename.setVisibility(View.GONE);
					et_substorename.setVisibility(View.VISIBLE);
				}else{
					// Index arg2 is below the last position here, so it is a valid index into the
					// id array.
					str_mallid = strarray_mallid[arg2];	
					HardWare.sendMessage(myHandler,OPEN_GETSTOREINFO_DIALOG);
					// The runnable captures city and mall id now; it later compares its id with
					// the current str_mallid, so a reply for an earlier choice is dropped.
					new Thread(new getSubStoresRunnable(str_cityid,str_mallid)).start();
					str_mallname = strarray_mallname[mallname_index];
				}
			}	
			public void onNothingSelected(AdapterView<?> arg0) {
			}	
		}); 
        spinner_storename.setOnItemSelectedListener(new OnItemSelectedListener(){
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				storename_index = arg2;
				// Picking the manual item swaps the store spinner for the branch edit field; any
				// other item becomes the branch name.
				if("手动输入".equals(list_storename.get(arg2))){
					spinner_storename.setVisibility(View.GONE);
					et_substorename.setVisibility(View.VISIBLE);
					str_substorename = "";
				}else{
					spinner_storename.setVisibility(View.VISIBLE);
					et_substorename.setVisibility(View.GONE);
					str_substorename = list_storename.get(storename_index);
				}

			}	
			public void onNothingSelected(AdapterView<?> arg0) {
			}	
		});
	}
	
	/**
	 * An empty name or specification shows "暂无" as a hint in the editable field, while the
	 * read-only manufacturer gets it as text.
	 */
	private void setInfo(){
		if(bmp != null){
			img_product.setImageBitmap(bmp);
		}	
		if(Validator.isEffective(str_product_name)){//商品名       	
			et_product_name.setText(str_product_name);
    	}else{
    		et_product_name.setHint("暂无");
    	}	
    	if(Validator.isEffective(str_product_manufacturer)){//商品厂家
    		tv_product_manufacturer.setText(str_product_manufacturer);
    	}else{
    		tv_product_manufacturer.setText("暂无");
    	}	
    	if(Validator.isEffective(str_product_standard)){//商品规格
    		et_product_standard.setText(str_product_standard);
    	}else{
    		et_product_standard.setHint("暂无");
    	}	
	}
	
    /**根据返回结果提示相关信息*/
	private void showMsgByResult(){
		// Error code "0" is success, "100" is a login problem, "254" and "255" get fixed messages,
		// and any other code shows the server's message.
		if(this.array_result != null){
			String errno = array_result[0];
			String msg 	 = array_result[2];
			if ("0".equals(errno)) {
				// Points are stored only while logged in, both in the configuration and in the
				// cached user detail if one exists.
				if(WccConfigure.getIsUserLogin(getApplicationContext())){
					str_userpoint = array_result[1];
					userinfo = ((WccApplication)getApplication()).getDataProvider().getCurUserInfo();
					WccConfigure.setUserPoints(getApplicationContext(), str_userpoint);
					if(userinfo != null){	
						userDetailInfo = userinfo.getDetailinfo();
					}	
					if(userinfo != null && userDetailInfo != null){ 
						userDetailInfo.setCurScore(str_userpoint);
					}
				}
				Toast.makeText(AddMoreInfoActivity.this, msg, Toast.LENGTH_SHORT).show();	
				// Only the success path closes the screen; every other path leaves the form open
				// for another try.
				finish();
			} else if ("100".equals(errno)) {
				Toast.makeText(AddMoreInfoActivity.this, "登录异常,请重新登录并操作!", Toast.LENGTH_SHORT).show();
				// The login problem clears the login state and cached user info, then opens login
				// with need_back set, leaving this screen open beneath it.
				WccConfigure.setUserLoginOut(getApplicationContext());
				((WccApplication)getApplication()).getDataProvider().freeUserInfo();
				Intent intent = new Intent(this, WccLoginActivity.class);
				intent.putExtra("need_back", true);
	      		startActivity(intent);
			} else if ("254".equals(errno)) {
				Toast.makeText(AddMoreInfoActivity.this, "网络服务异常,操作失败!", Toast.LENGTH_SHORT).show();
			} else if ("255".equals(errno)) {
				Toast.makeText(AddMoreInfoActivity.this, "其它错误导致操作失败!", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(AddMoreInfoActivity.this, msg, Toast.LENGTH_SHORT).show();
			}	
		}else{
			Toast.makeText(AddMoreInfoActivity.this, "网络服务异常,操作失败!", Toast.LENGTH_SHORT).show();
		}	
	}
	
	/**显示选择列表*/
	private void ShowSubStoreInfo(){
		// Each store entry is split on '@' and its first part is taken as the name, so
		// "Branch@rest" gives "Branch". Empty names and entries that throw are skipped.
		if(list_store!= null && list_store.size() !=0){
			if(list_storename!= null){
				list_storename.clear();
			}	
			storesize = list_store.size();
			list_storename = new ArrayList<String>(storesize);
			for(int i=0;i<storesize;i++){
				try{
					String[] strs = list_store.get(i).split("@");
					if(Validator.isEffective(strs[0])){
						list_storename.add(strs[0]);
					}
				}catch(Exception e){	
				}
			}
			// Manual entry is appended only when at least one name was found.
			if(list_storename.size()>0){
				list_storename.add("手动输入");
			}	
			adapter_storename = new ArrayAdapter<String>(this, R.layout.spinner_layout, list_storename);
			adapter_storename.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);	    
			spinner_storename.setAdapter(adapter_storename);
			spinner_storename.setVisibility(View.VISIBLE);
			et_substorename.setVisibility(View.GONE);
	    }else{//没取到，则手动输入
	    	// With no stores returned, the branch must be typed, so any earlier branch name and
	    	// list are cleared.
	    	spinner_storename.setVisibility(View.GONE);
			et_substorename.setVisibility(View.VISIBLE);
			str_substorename = "";
	    	if(list_storename!= null){
				list_storename.clear();
			}	
	    }
	}
	
	/**
	 * Wires the picture area, back, submit and the two rows that reopen the spinners.
	 */
	private void setListeners(){
		lL_img.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				showItemsSelection();
			}
		});
		btn_back.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}		
		});
		
		btn_submit.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				try{
					// Writing the filtered strings back shows the user exactly what will be sent;
					// the watchers filter again, which leaves the text unchanged.
					et_product_name.setText(str_product_name);
					et_product_standard.setText(str_product_standard);
					if(!Validator.isEffective(str_product_name)){
		        		Toast.makeText(AddMoreInfoActivity.this, "品名不能为空", Toast.LENGTH_SHORT).show();
		        		return;
		        	}else if("add".equals(correcttype) && !Validator.isEffective(str_price)){
		        		Toast.makeText(AddMoreInfoActivity.this, "价格不能为空",Toast.LENGTH_SHORT).show();
		        		return;
		        	}else if("add".equals(correcttype)){
		        		// A price must not start with '.', must be at most 11 characters and must
		        		// parse above zero: ".5", "0" and "-3" are rejected, "12.5" passes. Text
		        		// that does not parse throws, and the catch below swallows it, so nothing
		        		// is sent.
		        		if('.' == str_price.charAt(0) ||str_price.length()>11 || Double.valueOf(str_price)<=0){
		        			Toast.makeText(AddMoreInfoActivity.this,"价格不合法", Toast.LENGTH_SHORT).show();
		        			return;
		        		}
		        	}	
				    // Name, specification, image flag and price are compared with the backups; if
				    // all match, nothing is sent.
				    if(str_product_name.equals(str_product_name_old) && str_product_standard.equals(str_product_standard_old) && !imgChanged && str_product_price_old.equals(str_price)){
			        	Toast.makeText(AddMoreInfoActivity.this, "您还未作任何修改", Toast.LENGTH_SHORT).show();
			        	return;
			        }else{
			        	// The dialog is opened before the thread starts, and the thread closes it
			        	// when it finishes or fails.
			        	HardWare.sendMessage(myHandler, OPEN_SUBMITINOF_DIALOG);
			        	new Thread(submitInfoThread).start();
			        }
				}catch(Exception e){
				}
			}
		});	
	
		Rlayout_mall.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Brings the spinner back in place of the typed mall name before opening it.
				spinner_mallname.setVisibility(View.VISIBLE);
				et_mallname.setVisibility(View.GONE);
				// Moving off the manual item lets a later pick of manual entry be reported as a
				// new selection, since a spinner does not report picking the item already
				// selected.
				if("手动输入".equals(strarray_mallname[mallname_index])){
					spinner_mallname.setSelection(0);
				}	
				spinner_mallname.performClick();//模拟点击事件，自动弹出选择列表
			}	
		});
		
		Rlayout_substore.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				try{
					// The store list opens only when a lookup has filled list_storename; otherwise
					// the row does nothing.
					if(list_storename !=null && list_storename.size()>0){
						spinner_storename.setVisibility(View.VISIBLE);
						et_substorename.setVisibility(View.GONE);
						if("手动输入".equals(list_storename.get(storename_index))){
							spinner_storename.setSelection(0);
						}	
						spinner_storename.performClick();//模拟点击事件，自动弹出选择列表
					}
				}catch(Exception e){	
				}
				
			}	
		});	
		
		
	}
	
	/**提交商品信息线程*/
	public Runnable submitInfoThread = new Runnable(){
		// Builds a CommodityInfo from the current string fields and calls the add or correct
		// service according to correcttype; either way it closes the dialog and posts a result
		// code.
		@Override
		public void run() {
			CommodityInfo info = new CommodityInfo();
			try{
				info.setBarcode(str_barcode);
				info.setName(str_product_name);
				info.setSpecification(str_product_standard);
				if("add".equals(correcttype)){
					// The price is sent only for "add", with the mall and branch it was seen in.
					info.setIntOriPrice(DataConverter.DecimalToInteger(str_price));
					info.setMyMallName(str_mallname);
					info.setMyStoreName(str_substorename);
				}
				// The image is attached only when a crop loaded and userBitmap still exists.
				if(imgChanged){
					if(userBitmap != null){
						info.setImageChanged(true);
						info.setBitmap(userBitmap);
					}	
				}
				if("add".equals(correcttype)){
					array_result = RemoteServer.commitNewCommodity((WccApplication)getApplication(), info);
				}else if("correct".equals(correcttype)){
					array_result = RemoteServer.commitCommodityCorrection((WccApplication)getApplication(), info);
				}	
				// Posted even when the server reports an error, since array_result carries the
				// outcome; only a thrown exception leads to the other-error code.
				HardWare.sendMessage(myHandler, CLOSE_SUBMITINFO_DIALOG);	
				HardWare.sendMessage(myHandler, SUBMITINFO_SUCCESS);
			}catch(Exception e){
				HardWare.sendMessage(myHandler, CLOSE_SUBMITINFO_DIALOG);	
				HardWare.sendMessage(myHandler, SUBMITINFO_OTHER_ERROE);
			}
		}
	};
	
	/**
	 * Fetches the stores of one mall in one city through the data provider, then hands them to the
	 * main thread through list_store and myHandler.
	 */
	public class getSubStoresRunnable  implements Runnable{
		 String MallId;
		 String CityId;
		public getSubStoresRunnable(String cityid,String mallId){
			MallId = mallId;
			CityId = cityid;
		}
		@Override
		public void run() {
			try{
				List<String> stores = ((WccApplication)getApplication()).getDataProvider().getSubStores(CityId, MallId);
				// Stores are published only if this mall is still the selected one; the dialog is
				// closed either way.
				if(MallId.equals(str_mallid)){
					list_store = stores;
					HardWare.sendMessage(myHandler, GETSTOREINFO_SUCCESS);
				}
				HardWare.sendMessage(myHandler, CLOSE_GETSTOREINFO_DIALOG);	
			}catch(Exception e){
				HardWare.sendMessage(myHandler, CLOSE_GETSTOREINFO_DIALOG);	
			}
		}
	}
	
    /**
	 * 弹出图片选择框
	 * */
	private void showItemsSelection(){	
		// Offers camera or gallery, each started for a result that onActivityResult matches by
		// request code.
		final CharSequence[] chooseitems = { "拍照", "相册" };
		// Picking a picture needs mounted external storage, and the .cydalia folder on it is
		// created if absent.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File Image_DIR = new File(Environment.getExternalStorageDirectory()+ "/.cydalia");
			if (!Image_DIR.exists()) {
				Image_DIR.mkdir();
			}
		
			AlertDialog.Builder photoChoose = new AlertDialog.Builder(this);
			photoChoose.setTitle("请选择图片");
			photoChoose.setItems(chooseitems,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int item) {
							switch (item) {
							case 0:
								try {
									Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
									// The camera writes to the shared temp path, which
									// onActivityResult then checks for a non-empty file.
									intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(FileManager.getExTempImgPath())));
									startActivityForResult(intent,11469901);//拍照
								} catch (Exception e) {
									e.printStackTrace();
								}
								break;
							case 1: {
							    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
								intent.addCategory(Intent.CATEGORY_OPENABLE);
								intent.setType("image/*");
								startActivityForResult(intent,11469904);//相册
							}
								break;
							}
						}
					});
			photoChoose.show();
			} else {
		    	// Without mounted storage, only a dialog asking for an SD card appears, and its
		    	// button does nothing more.
		    	AlertDialog.Builder dialog_fail = new AlertDialog.Builder(this);
				dialog_fail.setTitle("请插入SD卡！");
				dialog_fail.setPositiveButton("确定",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				dialog_fail.show();
			}
	 }
	
	
	
	/**
	 * 当拍照或相册选完图片及裁剪完成后，回调此方法
	 * */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		// Camera and gallery results both lead on to CutPictureActivity under one request code,
		// and that crop result loads the final image.
		switch(requestCode) {
		case 11469901://拍照返回
			try {			
				// On the one device model checked here, the photo path is looked up in the media
				// store from the returned URI; on any other device the temp path is used.
				if(Build.MODEL.equals("X10i")){
					Uri uri = data.getData();
					if (uri != null) {
						String[] proj = { MediaStore.Images.Media.DATA };
						Cursor actualimagecursor = managedQuery(uri,proj,null,null, null);
						int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						actualimagecursor.moveToFirst();
						FilePath = actualimagecursor.getString(actual_image_column_index);
					}
				} else{	
					FilePath = FileManager.getExTempImgPath();
				}  
				File saveFile = new File(FilePath);
				// Cropping starts only for a confirmed capture that left a non-empty file.
				if(resultCode == RESULT_OK && saveFile.exists() && saveFile.length() !=0 ){
					Intent intent = new Intent(AddMoreInfoActivity.this,CutPictureActivity.class);
					Uri originalUri = Uri.fromFile(new File(FilePath));
					intent.putExtra("image", originalUri);
					startActivityForResult(intent,11469903);
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
				break;
		case 11469903://裁剪返回
			// Only result code 3 from the crop screen loads an image; any other result keeps the
			// current picture.
			if(resultCode == 3 ){	
				// The previous user bitmap is recycled before the reference is replaced, so its
				// memory is freed.
				if(userBitmap != null){
					if(!userBitmap.isRecycled()){
						userBitmap.recycle();
					}
				}
				// The cropped image is read back from the same temp path the camera uses.
				userBitmap = ImagesManager.DirectLoadBitmap(FileManager.getExTempImgPath(),1);
				if(userBitmap != null){
					imgChanged = true;
					img_product.setImageBitmap(userBitmap);
					if(commodityInfo != null){
						commodityInfo.setImageChanged(true);
					}
				}else{
					// If loading fails, the flag is cleared, so no image is sent and the no-change
					// check ignores the picture.
					imgChanged = false;
				}	
			}
			HardWare.sendMessage(myHandler, Photo_Back);
			break;
	    case 11469904://相册返回
			try{
				// A cancelled gallery pick may return no data; the exception is caught and nothing
				// else happens.
				Uri originalUri = data.getData();
				if(originalUri != null){
					Intent intent = new Intent();
					intent.setClass(AddMoreInfoActivity.this,CutPictureActivity.class);
					intent.putExtra("image", originalUri);
					startActivityForResult(intent,11469903);
				}	
			}catch(Exception e){
				e.printStackTrace();	
			}	
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Removes the listed ASCII and full-width punctuation and trims the ends, so " A&B（大）! "
	 * becomes "AB大". Letters, digits, inner spaces, '.', '-' and '/' are kept.
	 */
	public static String StringFilter(String str) throws PatternSyntaxException {
		String regEx = "[`~!@#$%^&*+=|{}':;',\\[\\]<>?~！@#￥%……&;*（）——+|{}【】‘；：”“’。，、？]";
		Pattern p = Pattern.compile(regEx);
		return p.matcher(str).replaceAll("").trim();
	}

	/**
	 * Only passes the change on to the superclass; the activity is not recreated for changes that
	 * reach this method.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
}
