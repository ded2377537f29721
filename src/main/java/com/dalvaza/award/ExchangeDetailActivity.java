/*
 * Shows one prize passed in the "supply_info" SupplyInfo extra and lets a logged-in user redeem it
 * for points. onCreate builds a progress dialog and a main-thread Handler, binds the views and
 * fills them from the parcel. The exchange button either sends the user to login or opens a
 * contact-details dialog whose fields depend on the supply type. Submitting checks the input and
 * the stored points, then runs exchangeRunnable on a background thread. That thread stores the
 * server reply in exchangeresult and posts message codes back to the Handler, which maps the reply
 * code to a result dialog, a relogin or a retry prompt.
 */
package com.dalvaza.award;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvaza.R;
import com.dalvaza.WccActivity;
import com.dalvaza.WccApplication;
import com.dalvaza.user.WccLoginActivity;
import com.cydalia.datacenter.DataBaseHelper;
import com.cydalia.datacenter.ImageAble;
import com.cydalia.datacenter.ImagesNotifyer;
import com.cydalia.datacenter.RemoteServer;
import com.cydalia.datacenter.SimpleContactInfo;
import com.cydalia.datacenter.WccConfigure;
import com.cydalia.listener.OnImageUpdateListener;
import com.cydalia.util.DataConverter;
import com.cydalia.util.HardWare;
import com.cydalia.util.Validator;
import com.cydalia.util.WccImageView;

import java.util.List;

public class ExchangeDetailActivity extends WccActivity {
	private final String TAG = "ExchangeDetail"; 
	/**
	 * The first four codes plus IMG_UPDATE are handled by handler; FRESH_WIN is sent through
	 * HardWare.getInstance instead, and the codes only need to be distinct from each other.
	 */
	private final int EXCHANGE_RESULT = 0x00ff0003;
	private final int SHOW_LOADING = 0x00ff0006;
	private final int REMOVE_LOADING = 0x00ff0007;
	private final int IMG_UPDATE = 0x00ff0009;
	private final int FRESH_WIN = 0x00ff005b;
	private WccImageView img_pointsprize;
	private TextView tv_discrip;
	private TextView tv_remaincount;
	private TextView tv_time;
	private Button btn_exchange;
	private Button btn_back;
	private Button btn_submit;
	private Button btn_cancel;
	private EditText et_personinfo_name;
	private EditText et_personinfo_add ;
	private EditText et_personinfo_phone ;
	private TextView tv_personinfo_msg ;
	private TextView tv_personinfo_name_title;
	private TextView tv_personinfo_phone_title;
	private LinearLayout lL_personinfo_add ;
	private Handler handler;
	private Intent intent;
	private Parcelable obj;
	private SupplyInfo info; 
    private ImagesNotifyer imagesnotifyer;
    /**
     * Set by exchange() with spaces removed and read by exchangeRunnable on its worker thread, so
     * they must be assigned before the thread starts; a retry reuses the last values.
     */
    private String Name = ""; 
    private String Addr = ""; 
    private String Phone = "";  
    private Dialog dialog;
    /**
     * Two slots, [errno, message], written by the worker thread and read by the handler on
     * EXCHANGE_RESULT; a server call replaces the whole array.
     */
    private String exchangeresult[] = new String[2]; 
    private int supplyType;
    private String ExchangeId;
    private String str_discrip = ""; 
    private int cost;
    private int count = 0; 
    private String str_time = "";  
    private boolean flag_pressed = false ;
    private final Context context = this;
	private ProgressDialog pd; 
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.exchangedetail);
        imagesnotifyer = new ImagesNotifyer(); 
        pd = new ProgressDialog(this);
        pd.setMessage("正在获取信息,请稍后...");
        // Cancel is allowed only through the back key, and cancelling finishes the activity rather
        // than just hiding the dialog.
        pd.setCancelable(true);
        pd.setCanceledOnTouchOutside(false);
        pd.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				finish();
			}        	
        }); 
        // Created on the main thread in onCreate, so handleMessage runs on the UI thread;
        // background work posts message codes here instead of touching views itself.
        handler = new Handler(){
        	@Override
        	public void handleMessage(Message msg){
        		super.handleMessage(msg);
        		try {
        			switch(msg.what){
                		case SHOW_LOADING:
                			if(pd != null){
                				pd.show();
                			}
                			break;
                		case REMOVE_LOADING:
                			if(pd != null){
                				pd.dismiss();
                			}
                			break;
        					
        				// Reply codes map as follows: "0" shows the success dialog, "100" clears
        				// the stored login and the cached user info and opens login with
        				// need_back, "254" shows the retry dialog, and any other code is shown
        				// through the "255" branch with the server message. A null reply shows
        				// nothing.
        				case EXCHANGE_RESULT: 
        					try {
        						if(exchangeresult != null){	//提交后,收到的请求结果做处理!
        							String errno = exchangeresult[0];
        							String message = exchangeresult[1];
                                    if("0".equals(errno)){	//请求成功.
                                    	showResultByMsg("0",message);
                                    	return;
                                    }else if ("100".equals(errno)){	//登录异常
                    	    			Toast.makeText(context,"登录异常,请重新登录!", Toast.LENGTH_SHORT).show();
                    	                WccConfigure.setUserLoginOut(getApplicationContext());
                    	                ((WccApplication)getApplication()).getDataProvider().freeUserInfo();
                    	                Intent intent = new Intent(context,WccLoginActivity.class);
                    	    			intent.putExtra("need_back", true);
                    	    			startActivity(intent);
                                    }else if("254".equals(errno)){	//网络错误
                                    	showResultByMsg("254",null);
                                    }else{	//其他错误
                                    	showResultByMsg("255",message);
                                    }
                                    
        						}else{
                					break;          							
        						}
                			} catch (Exception e) {
                				e.printStackTrace();
                				break;
                			}
        					break;
        				case IMG_UPDATE:
                			// msg.obj is the image's toString key, the same key registered with
                			// putTag in getInfo, so UpdateView can find the matching view.
                			imagesnotifyer.UpdateView((String)msg.obj);
                			break;
        			}
        		} catch (Exception e){
        			e.printStackTrace();
        		}
        	}   	
        };
        // findViews must run before getInfo, because getInfo writes into the text and image views;
        // getInfo may also finish the activity when the extra is missing.
        findViews();
        setListeners();
        getInfo(); 
    }
    
    private void findViews(){    	
    	this.btn_back = (Button)this.findViewById(R.id.btn_pointsprize_back); 
    	this.btn_exchange = (Button)this.findViewById(R.id.btn_pointsprize_exchange);
    	
    	this.img_pointsprize = (WccImageView)this.findViewById(R.id.img_pointsprize);
    	this.tv_discrip = (TextView)this.findViewById(R.id.tv_pointsprize_discrip);  
    	this.tv_remaincount = (TextView)this.findViewById(R.id.tv_pointsprize_count);
    	this.tv_time = (TextView)this.findViewById(R.id.tv_pointsprize_time);
    	
    }
    
    /**
     * Copies the parcel's fields into activity fields so later steps need not read info again; a
     * missing or non-SupplyInfo extra gives a null info, which shows a toast and finishes.
     */
    private void getInfo(){
    	this.intent = this.getIntent();
    	this.obj = this.intent.getParcelableExtra("supply_info");
    	this.info = (SupplyInfo)obj;
    	if(info != null){
    		this.str_discrip = info.getDiscrip(); 
    		this.count = info.getCount();
    		this.supplyType = info.getType();
    		this.cost = info.getCost();
    		this.str_time = info.getDeadLine();    		
    		this.ExchangeId = info.getID();
    		/*
    		 * 填入各个信息.
    		 */    		
			if(Validator.isEffective(this.str_discrip)){
				// The description is parsed as HTML, and LinkMovementMethod makes any links in it
				// clickable.
				tv_discrip.setText(HardWare.fromHtml(this.str_discrip));
				tv_discrip.setMovementMethod(LinkMovementMethod.getInstance());
			}
			if(Validator.isEffective(this.str_time)){
				tv_time.setText(this.str_time);
			}
    		// Concatenating with "" passes text, since setText with an int would be taken as a
    		// resource id.
    		tv_remaincount.setText(this.count+"");    		
    		// 填入图片.
    		info.switchImgUrlsOrder(); 
    		info.setScaleType(9);    		
			// The tag key is info.toString(), which ImageListener sends back with IMG_UPDATE when
			// the image finishes loading.
			imagesnotifyer.putTag(info.toString(), info,img_pointsprize);  
			Bitmap bmp = info.LoadBitmap(new ImageListener(info));
			// A null bitmap means the image is not ready yet, so the default award drawable shows
			// until the listener fires.
			if(bmp != null){
				img_pointsprize.setImageBitmap(bmp);
			}else{
				img_pointsprize.setImageResource(R.drawable.bg_default_award); 
			}			
    	}else{
    		Toast.makeText(context,"获取奖品信息失败!",Toast.LENGTH_SHORT).show();
    		this.finish();
    	}
    }
    
    private void setListeners(){
    	this.btn_back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				finish();
			}
    	});
    	// A count of 0 or less shows the sold-out toast; otherwise a logged-out user goes to login
    	// and a logged-in user gets the details dialog. count is not refreshed after an exchange
    	// in this activity.
    	this.btn_exchange.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(!flag_pressed){
					flag_pressed = true;
					if(count > 0){
						if(!WccConfigure.getIsUserLogin(context)){	//还没有登录,再给用户一次登录机会.
							startLogin();
						}else{
							showExchangeDialog();
						}
					}else{
						Toast.makeText(context, "对不起,没货啦!下期兑换活动请赶早!", Toast.LENGTH_SHORT).show();
					}
					flag_pressed = false; 
				}
				
			}
    		
    	});
    	
    }
    
    private void startLogin(){
		Toast.makeText(ExchangeDetailActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
		Intent intent = new Intent(ExchangeDetailActivity.this,WccLoginActivity.class);
		// This activity stays on the stack, so after logging in the user comes back here and can
		// press exchange again.
		intent.putExtra("need_back", true);
		intent.putExtra("need_getuserinfo", true);
		startActivity(intent);
    }
    
    private void showExchangeDialog(){
    	// The dialog is shown before its window gets the layout, and views are looked up on the
    	// window; the fields are reassigned each time, so exchange() reads the dialog that is
    	// currently open.
    	dialog = new Dialog(context);
    	dialog.show();
    	Window window = dialog.getWindow();
    	window.setContentView(R.layout.personinfodialog);
    	window.setBackgroundDrawable(new ColorDrawable(0));
    	lL_personinfo_add = (LinearLayout)window.findViewById(R.id.lL_personinfo_address);
    	tv_personinfo_msg = (TextView)window.findViewById(R.id.tv_personinfo_message);
    	tv_personinfo_name_title = (TextView)window.findViewById(R.id.tv_personinfo_username_title);
    	tv_personinfo_phone_title = (TextView)window.findViewById(R.id.tv_personinfo_phone_title);
    	et_personinfo_name = (EditText)window.findViewById(R.id.et_personinfo_username);
    	et_personinfo_add = (EditText)window.findViewById(R.id.et_personinfo_address);
    	et_personinfo_phone = (EditText)window.findViewById(R.id.et_personinfo_phone);
    	btn_submit = (Button)window.findViewById(R.id.btn_personinfo_submit);
    	btn_cancel = (Button)window.findViewById(R.id.btn_personinfo_cancel);
    	tv_personinfo_msg.setText("本次兑换您将消耗" + this.cost + "积分!"); 
    	tv_personinfo_msg.setVisibility(View.VISIBLE);  
    	// Types 1 and 2 hide the address row and relabel the fields; any other type keeps the
    	// layout's defaults with the address visible, and only type 3 requires an address in
    	// exchange().
    	switch(this.supplyType){
    		case 1:      //话费类型
    			lL_personinfo_add.setVisibility(View.GONE);
    			tv_personinfo_name_title.setText("联系人姓名:");
    			tv_personinfo_phone_title.setText("充值手机号:");
    			et_personinfo_phone.setHint("请输入需要充值的手机号");
    			break;
    		case 2:	//优惠券类型
    			lL_personinfo_add.setVisibility(View.GONE);
    			tv_personinfo_name_title.setText("联系人姓名:");
    			tv_personinfo_phone_title.setText("联系人电话:");
    			break;
    	}

        WccImageView add = new WccImageView(getApplicationContext());
        add.setImageResource(R.drawable.icon_user);
        add.setOnClickListener(new View.OnClickListener()
	    {
	        public void onClick(View view)
	        {
	            List<SimpleContactInfo> lstAdd = DataBaseHelper.getInstance(getApplicationContext()).getAddress(WccConfigure.getUserId(getApplicationContext()));
	            showAddressList(lstAdd);
	        }
	    });
        LinearLayout layout = new LinearLayout(getApplicationContext());
        layout.addView(add);
        
    	
		btn_submit.setOnClickListener(new View.OnClickListener(){
						
			public void onClick(View v) {
				exchange(); 	
			}			
    	});
		btn_cancel.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				dialog.dismiss();
			}
			
		});    	
    }
    
    void showAddressList(final List<SimpleContactInfo> lstAddress)
    {
        // A null list does nothing; more than one entry opens a chooser, exactly one fills the
        // fields directly, and an empty list shows a toast.
        if(lstAddress != null)
        {
            int size = lstAddress.size();
            if(size > 1)
            {
                String arrStrNameAddress[] = new String[size];
                for(int i = 0; i < size; i++)
                {
                	SimpleContactInfo info = lstAddress.get(i);
                    // Entries whose text is not effective stay as empty strings, so the array
                    // keeps the same length and order as lstAddress.
                    arrStrNameAddress[i] = "";
                    if(Validator.isEffective(info.toString()))
                        arrStrNameAddress[i] = info.toString();
                }

                android.app.AlertDialog.Builder dialog_imgview = new android.app.AlertDialog.Builder(this);
                dialog_imgview.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {

                    public void onCancel(DialogInterface dialog1)
                    {
                    }

                });
                dialog_imgview.setTitle("请选择");
                dialog_imgview.setItems(arrStrNameAddress, new android.content.DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which)
                    {
                    	// which indexes arrStrNameAddress, which lines up with lstAddress, so it
                    	// picks the matching contact.
                    	SimpleContactInfo info = lstAddress.get(which);
                        updateAddrView(info);
                    }
                });
                dialog_imgview.show();
            } else
            if(size == 1)
            {
                updateAddrView(lstAddress.get(0));
            } else
            {
                Toast.makeText(getApplicationContext(), "\u60A8\u8FD8\u6CA1\u6709\u586B\u5199\u8FC7\u4FE1\u606F", Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    void updateAddrView(SimpleContactInfo info)
    {
        et_personinfo_name.setText(info.getName());
        et_personinfo_add.setText(info.getAddress());
        et_personinfo_phone.setText(info.getPhone());
    }
    
    /**
     * Only ASCII spaces are stripped, then checks run in order: name, address for type 3 only,
     * phone present, phone at least 11 characters. For example, "138 0000 0000" becomes 11
     * characters and passes. The first failing check shows a toast and leaves the dialog open.
     */
    private void exchange(){
		Name = et_personinfo_name.getText().toString();
		Addr = et_personinfo_add.getText().toString();
		Phone = et_personinfo_phone.getText().toString();
		Name = Name.replace(" ", ""); 
		Addr = Addr.replace(" ", "");
		Phone = Phone.replace(" ","");
		if(!Validator.isEffective(Name)){
			Toast.makeText(context, "姓名不能为空!", Toast.LENGTH_SHORT).show();
		}else if(3 == this.supplyType && !Validator.isEffective(Addr)){	//实物类型需要地址
			Toast.makeText(context, "地址不能为空!", Toast.LENGTH_SHORT).show();
		}else if(!Validator.isEffective(Phone)){
			Toast.makeText(context, "电话不能为空!", Toast.LENGTH_SHORT).show();
		}else if(Phone.length() < 11){
			Toast.makeText(context, "电话输入不合法!", Toast.LENGTH_SHORT).show();
		}else{
			dialog.dismiss();
			// Points are stored as a string and parsed here. For example, 500 points against a
			// cost of 800 shows the "233" dialog and sends no request.
			long remainpoint = DataConverter.parseInt(WccConfigure.getUserPoints(getApplicationContext()));
	    	if(remainpoint >= this.cost){		//积分够数,执行
	    		new Thread(exchangeRunnable).start();	    
	    	}else{
	    		showResultByMsg("233", null); 	
	    	}
			// The contact is saved whether or not the points were enough, so it appears in the
			// address chooser next time.
			DataBaseHelper.getInstance(getApplicationContext()).addAddress(new SimpleContactInfo(WccConfigure.getUserId(getApplicationContext()), Name, Addr, Phone));
		}		
    }
    
    /**
     * Builds one AlertDialog for the given code; the "0" and "255" branches use msg as the dialog
     * text, while "233" and "254" use fixed text.
     */
    private void showResultByMsg(String errno,String msg){
    	AlertDialog.Builder dialog = new AlertDialog.Builder(context);
    	if("0".equals(errno)){	//请求成功.
    		dialog.setMessage(msg);
    		dialog.setPositiveButton("查看", new DialogInterface.OnClickListener(){					
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Switches the main menu to index 1, sends FRESH_WIN, then closes this dialog
					// and finishes the activity.
					ExchangeMainActivity.callMainMenu((WccApplication)getApplication(),1, false);
					HardWare.getInstance(context).sendMessage(FRESH_WIN);
					dialog.dismiss();
					finish();
				}					
    		});
    		dialog.setNegativeButton("退出",new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {}
    			
    		});
    	}else if("233".equals(errno)){	//积分不足.
    		dialog.setMessage("您的积分不足,无法完成此次兑换!");
    		dialog.setNegativeButton("退出",new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
    		});
    	}else if ("254".equals(errno)){	//网络错误
    		dialog.setMessage("网络服务异常,兑换失败");
    		dialog.setPositiveButton("重试",new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {					
					// Retrying starts a new worker with the same Name, Addr and Phone as the last
					// submission.
					new Thread(exchangeRunnable).start();
				}
    			
    		});
    		dialog.setNegativeButton("退出", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
    		});
    	}else if("255".equals(errno)){	//后台错误
    		dialog.setMessage(msg);
    		dialog.setNegativeButton("退出", new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
    			
    		});
    	}
		dialog.show();    	
    }
    
    private Runnable exchangeRunnable = new Runnable(){
    	@Override
    	public void run(){
    		try {
    			// All view changes are left to the handler; messages from this thread are
    			// processed in order, so the result is handled before the loading dialog is
    			// removed.
    			HardWare.sendMessage(handler, SHOW_LOADING);
				// This blocking call is why the exchange runs off the UI thread.
				exchangeresult = RemoteServer.commitExchangeAction(
						(WccApplication)getApplication(),supplyType, ExchangeId,Name,Addr,Phone);
				HardWare.sendMessage(handler,EXCHANGE_RESULT);
    			HardWare.sendMessage(handler, REMOVE_LOADING);
			} catch (Exception e) {
				e.printStackTrace();
				// On failure the result is set to the network error code "254", so the retry
				// prompt is shown before the loading dialog is removed.
				exchangeresult = new String[]{"254", null};
				HardWare.sendMessage(handler, EXCHANGE_RESULT);
				HardWare.sendMessage(handler, REMOVE_LOADING);
			}
    		
    	}			
    };

    /**
     * Forwards a load-complete callback to handler as IMG_UPDATE with the image's toString key, so
     * the view is updated on the main thread; a null image posts nothing.
     */
    class ImageListener implements OnImageUpdateListener{
    	ImageAble img = null;
    	ImageListener(ImageAble Image){
    		img = Image;
    	}
		@Override
		public void OnImageUpdate() {
			if(img != null){
				HardWare.sendMessage(handler, IMG_UPDATE, img.toString());
			}
		}
    }

    @Override
    protected void onResume() {
    	super.onResume();
    }
    
    @Override
    protected void onPause() {
		super.onPause();
    }
    
    @Override
    protected void onDestroy() {
    	// The progress dialog is dismissed first so it is not left attached to a destroyed
    	// activity.
    	if(pd != null && pd.isShowing()){
    		pd.dismiss();
    	}
    	super.onDestroy();
    	// Releases the prize images; any exception is ignored, including the case where info is
    	// null because getInfo finished early.
    	try {
    		info.tempRealseBigPics();
			info.Release();
		} catch (Exception e) {}
    }
}
