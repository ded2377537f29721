/*
 * Shows a commodity, found by a barcode key passed in the launching intent, and lets a logged-in
 * user spend points to become its owner ("领主"). onCreate binds views and builds the progress
 * dialog and a main-thread Handler. onResume reads the user id, then getInfo fills the string
 * fields from the user and barcode data and setInfo displays them. The grab button checks login,
 * cost and current owner, may ask about the capped 200-point offer, then runs grabHostThread on a
 * new thread. The worker calls the server, stores the reply in array_result and posts a status
 * message that the handler turns into a toast, or into model updates on success.
 */
package com.dalvaza.compare;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvaza.R;
import com.dalvaza.WccActivity;
import com.dalvaza.WccApplication;
import com.dalvaza.user.OtherPeopleAccountActivity;
import com.dalvaza.user.WccLoginActivity;
import com.cydalia.datacenter.BarcodeInfo;
import com.cydalia.datacenter.CommodityInfo;
import com.cydalia.datacenter.RemoteServer;
import com.cydalia.datacenter.UserDetailInfo;
import com.cydalia.datacenter.UserInfo;
import com.cydalia.datacenter.WccConfigure;
import com.cydalia.util.DataConverter;
import com.cydalia.util.HardWare;
import com.cydalia.util.Validator;
import com.cydalia.util.WccImageView;

public class GrabHostActivity extends WccActivity {

	private Button btn_back,btn_grab;
	private TextView tv_commodityname,tv_host,tv_needpoint,tv_remainpoint;
	private ProgressDialog pd_grabhost;
	private LinearLayout llayout_grab_needpoint,lL_remainpoints;
	private RelativeLayout rlayout_cur_host;
	private WccImageView img_arrow;
	/**
	 * Key from the "barcode_info" intent extra; it is used to look up the barcode in findViews and
	 * to free it in onDestroy.
	 */
	private String key;
	private BarcodeInfo barcode;
	private CommodityInfo commodityInfo;
	private UserInfo userinfo;
	private UserDetailInfo userDetailInfo;
	/**
	 * Set only in onResume while logged in, so it stays null until a logged-in resume has
	 * happened.
	 */
	private String str_cur_userid;
	private String str_commodity_name="";
	private String str_host = "";
	/**
	 * Point values are kept as strings and parsed with DataConverter.parseInt wherever they are
	 * compared.
	 */
	private String str_needpoint="";
	private String str_remainpoint="";
	private String str_hostid ="";
	private String str_msg ="";//成功弹出框信息
	
	/**
	 * Status codes that grabHostThread posts to mGrabHostHandler; they only need to be distinct
	 * from each other.
	 */
	public static final int OPEN_GRABHOST_DIALOG=111;
	public static final int CLOSE_GRABHOST_DIALOG=112;
	public static final int GRABHOST_NO_NETWORK=113;
	public static final int GRABHOST_SUCCESS=114;
	public static final int GRABHOST_REPEAT=115;
	public static final int GRABHOST_LOGIN_EXCEPTION=116;
	public static final int GRABHOST_FAIL=117;
	public static final int GRABHOST_NOT_ENOUGHT_POINT=118;//积分不够
	public static final int GRABHOST_ONEWEEK=119;
	public static final int GRABHOST_CANNOT_GRAB=120;
	private Handler mGrabHostHandler;
	private String TAG = "GrabHostActivity";
	
	/**
	 * When true, it is sent to commitSeigniorCost and grabHostThread skips its local check for
	 * enough points.
	 */
	private boolean flag_is200_grab = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grabhost);
		findViews();
		pd_grabhost =new ProgressDialog(GrabHostActivity.this);
		pd_grabhost.setMessage("正在抢领主...");
		// Back can cancel the dialog but a touch outside cannot; cancelling only dismisses it, and
		// a running grab still posts its result.
		pd_grabhost.setCancelable(true);
		pd_grabhost.setCanceledOnTouchOutside(false);
		pd_grabhost.setOnCancelListener(new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();		
			}
		});
		// Built on the main thread, so handleMessage runs there; the worker thread posts here
		// because dialogs, toasts and views must be touched on that thread.
		mGrabHostHandler=new Handler(){

			@Override
			public void handleMessage(Message msg) {
				// Exceptions raised while a message is handled are caught and dropped, so the
				// activity stays open.
				try {
					super.handleMessage(msg);
					switch(msg.what)
					{
					case OPEN_GRABHOST_DIALOG:
						if(pd_grabhost!=null)
							pd_grabhost.show();
						break;
					case CLOSE_GRABHOST_DIALOG:
						if(pd_grabhost!=null)
							pd_grabhost.dismiss();
						break;
					case GRABHOST_NO_NETWORK:
						Toast.makeText(GrabHostActivity.this, "网络服务异常，抢领主失败！",Toast.LENGTH_SHORT).show();
						break;
					// Reads indexes 1 to 4 of the reply, which the worker stored before posting:
					// new owner name, new cost, remaining points and the message text. For
					// example, a reply of {"0", name, "300", "150", text} stores cost 300 and 150
					// remaining points in the commodity, the saved settings and the user detail.
					case GRABHOST_SUCCESS:
						
						commodityInfo.setCurOwnerId(str_cur_userid);
						commodityInfo.setClaimed(true);
						str_host = array_result[1];
						str_needpoint = array_result[2];
						str_remainpoint = array_result[3];
						str_msg = array_result[4];
						commodityInfo.setCurOwner(str_host);
						commodityInfo.setNewOwnerCost(str_needpoint);
						commodityInfo.setMyScores(str_remainpoint);
						// Saving the points lets getInfo fall back to them when no user detail is
						// loaded.
						WccConfigure.setUserPoints(getApplicationContext(),str_remainpoint);
						if(userinfo!=null && userDetailInfo!=null){
							userDetailInfo.setCurScore(str_remainpoint);	
						}
						
						// Shows the server's message; its OK button finishes the activity rather
						// than refreshing it.
						AlertDialog.Builder dialog_fail=new AlertDialog.Builder(GrabHostActivity.this);
						dialog_fail.setMessage(str_msg);
						dialog_fail.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						});
						dialog_fail.show();
						break;
					case GRABHOST_REPEAT:
						Toast.makeText(GrabHostActivity.this,"请不要重复抢领主！", Toast.LENGTH_SHORT).show();
						break;
					case GRABHOST_LOGIN_EXCEPTION:
						Toast.makeText(GrabHostActivity.this,"登录异常，请重新登录！", Toast.LENGTH_SHORT).show();
						// Marks the user logged out and frees the cached user info before opening
						// login; need_back lets the login screen return here.
						WccConfigure.setUserLoginOut(getApplicationContext());
						((WccApplication) GrabHostActivity.this.getApplication()).getDataProvider().freeUserInfo();
						Intent intent=new Intent(GrabHostActivity.this,WccLoginActivity.class);
						intent.putExtra("need_back", true);
						startActivity(intent);
						break;
					case GRABHOST_FAIL:
						Toast.makeText(GrabHostActivity.this,"抢领主失败！", Toast.LENGTH_SHORT).show();
						break;
					case GRABHOST_NOT_ENOUGHT_POINT:
						Toast.makeText(GrabHostActivity.this,"您的积分不足，无法抢领主！", Toast.LENGTH_SHORT).show();
						break;
					case GRABHOST_ONEWEEK:
						Toast.makeText(GrabHostActivity.this,"该商品的认领期未满7天,请稍后再来抢领！", Toast.LENGTH_SHORT).show();
						break;
					case GRABHOST_CANNOT_GRAB:
						Toast.makeText(GrabHostActivity.this, "该商品暂不支持抢领主！",
								Toast.LENGTH_SHORT).show();
						break;
				}
				} catch ( Exception e ) { }
			}
			
		};
		setListeners();

	}


	@Override
	protected void onDestroy() {
		// The dialog is dismissed before super.onDestroy so its window does not outlive the
		// activity; a failure to free the barcode entry is ignored.
		if(pd_grabhost != null) pd_grabhost.dismiss();
		super.onDestroy();
		try {
			((WccApplication) this.getApplication()).getDataProvider().freeBarcode(key);
		} catch (Exception e) {}
	}


	private void findViews() {
		btn_back=(Button)findViewById(R.id.btn_grabhost_back);
		btn_grab=(Button)findViewById(R.id.btn_grabhost_grab);
		tv_commodityname=(TextView)findViewById(R.id.tv_grabhost_commodityname);
		tv_host=(TextView)findViewById(R.id.tv_grab_curhost);
		tv_needpoint=(TextView)findViewById(R.id.tv_grab_needpoint);
		tv_remainpoint=(TextView)findViewById(R.id.tv_grab_remainpoint);
		lL_remainpoints=(LinearLayout)findViewById(R.id.lL_grabhost_remainpoints);
		rlayout_cur_host=(RelativeLayout)findViewById(R.id.rL_cur_host);
		llayout_grab_needpoint=(LinearLayout) findViewById(R.id.lL_grab_needpoint);
		img_arrow=(WccImageView)findViewById(R.id.img_cur_host_title_arrow);
		// The barcode lookup may return null; getInfo then shows an error and finishes.
		key = this.getIntent().getStringExtra("barcode_info");
		barcode = ((WccApplication) this.getApplication()).getDataProvider().getCurBarcodeInfo(key);
	}
	
	private void setListeners() {
		btn_back.setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View v) {
				
            	finish();	
			}
		});
		btn_grab.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Login comes first; a cost of "0" means the item cannot be grabbed (getInfo also
				// sets "0" when no cost is known), and a user who already owns it only gets a
				// toast.
				if(WccConfigure.getIsUserLogin(getApplicationContext())){
					if(!"0".equals(str_needpoint)){
						if(str_cur_userid.equals(str_hostid)){
							Toast.makeText(GrabHostActivity.this, "您已是该商品的领主，无需再抢！",Toast.LENGTH_SHORT).show();
						}else{
							// The capped offer is asked only when the commodity allows it and both
							// remaining points and cost are at least 200. For example, 250
							// remaining and cost 400 shows the question; 150 remaining skips it
							// and grabs directly.
							if(commodityInfo.is200() && DataConverter.parseInt(str_remainpoint)>=200 && DataConverter.parseInt(str_needpoint)>=200 ){
								
								//提示对话框的方式，由用户确认
								AlertDialog.Builder dialog_del=new AlertDialog.Builder(GrabHostActivity.this);
								dialog_del.setMessage("是否要以封顶价200分认领该商品？"+"\n"+"每个账号仅限一次优惠机会！");
								// These two different literals are never equal, so the else branch
								// is the one that sets the buttons.
								if ("f_hisense_2012".equals("f_ZTE_2012")){
									dialog_del.setNegativeButton("确定",new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											flag_is200_grab = true;
											Message msg = Message.obtain(mGrabHostHandler,OPEN_GRABHOST_DIALOG);
											msg.sendToTarget(); 
											new Thread(grabHostThread).start(); 
										}
									});
									dialog_del.setPositiveButton("取消", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {                                                    
											Message msg = Message.obtain(mGrabHostHandler,OPEN_GRABHOST_DIALOG);
											msg.sendToTarget();  
											new Thread(grabHostThread).start(); 
										}
									});
								}else{
									dialog_del.setPositiveButton("确定", new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Accepting the offer sets the flag before the worker
											// starts, so the worker reads the new value.
											flag_is200_grab = true;
											Message msg = Message.obtain(mGrabHostHandler,OPEN_GRABHOST_DIALOG);
											msg.sendToTarget();  
											new Thread(grabHostThread).start();
										}
									});
									// Choosing "取消" does not abort. It still grabs at the normal
									// price, with flag_is200_grab cleared. Once the flag is set
									// to true, it stays true for later grabs in this activity
									// until "取消" is chosen.
									dialog_del.setNegativeButton("取消",new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {    
											flag_is200_grab = false;
											Message msg = Message.obtain(mGrabHostHandler,OPEN_GRABHOST_DIALOG);
											msg.sendToTarget();  
											new Thread(grabHostThread).start();
										}
									});
								}

								dialog_del.show();
							}else{
								// Here the flag is not reset, so it keeps whatever value an
								// earlier choice left.
								Message msg = Message.obtain(mGrabHostHandler,OPEN_GRABHOST_DIALOG);
								msg.sendToTarget();  
								new Thread(grabHostThread).start(); 
							}
						}
					}else{
						// Sent through the handler so the toast is shown in the same place as the
						// other status messages.
						Message msg = Message.obtain(mGrabHostHandler,GRABHOST_CANNOT_GRAB);
						msg.sendToTarget();
					}
				}else{
					// Opens login with need_getuserinfo; when the user returns, onResume reloads
					// the user id and points.
					Toast.makeText(GrabHostActivity.this,"请先登录",Toast.LENGTH_SHORT).show();
					Intent intent=new Intent(GrabHostActivity.this,WccLoginActivity.class);
					intent.putExtra("need_back", true);
					intent.putExtra("need_getuserinfo", true);
					startActivity(intent);
				}
			}
			
		});
		// The owner row opens the owner's account page only if an owner id exists, the user is
		// logged in and is not that owner. If no user is logged in, it asks for login instead.
		rlayout_cur_host.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(Validator.isEffective(str_hostid)){
					if(Validator.isEffective(str_cur_userid)&&WccConfigure.getIsUserLogin(getApplicationContext())){
						if(!str_cur_userid.equals(str_hostid)){
							Intent intent=new Intent(GrabHostActivity.this,OtherPeopleAccountActivity.class);
							intent.putExtra("otheraccount_urid", str_hostid);
							startActivity(intent);
						}
					}else{
						Toast.makeText(GrabHostActivity.this,"请先登录",Toast.LENGTH_SHORT).show();
						Intent intent=new Intent(GrabHostActivity.this,WccLoginActivity.class);
						intent.putExtra("need_back", true);
						intent.putExtra("need_getuserinfo", true);
						startActivity(intent);
					}
				}
			}
		});
	}
	/**
	 * Shared between the worker thread, which writes the server reply, and the handler, which
	 * reads it on success; it starts empty.
	 */
	String[]array_result = new String[]{};
	/**
	 * Each grab starts a new Thread with this same Runnable, so several grabs can run at once if
	 * the button is pressed again.
	 */
	public Runnable grabHostThread=new Runnable(){

		@Override
		public void run() {
			try {
				if (HardWare.isNetworkAvailable(getApplicationContext())) {//有网络
					
					// For example, 100 remaining and a cost of 300 without the capped offer posts
					// "not enough points" locally and makes no server call.
					int point_remain = DataConverter.parseInt(str_remainpoint);///我的剩余积分
					int point_need =  DataConverter.parseInt(str_needpoint); //领主需要消耗积分
					if (point_remain<point_need && (!flag_is200_grab)) {//非200封顶认领时验证积分是否足够
						
						// The progress dialog is closed first so it is gone before the toast for
						// the outcome appears.
						if(mGrabHostHandler != null)
						{
							Message msg = Message.obtain(mGrabHostHandler,CLOSE_GRABHOST_DIALOG);
							msg.sendToTarget();  
						}
						if(mGrabHostHandler != null)
						{
							Message msg = Message.obtain(mGrabHostHandler,GRABHOST_NOT_ENOUGHT_POINT);
							msg.sendToTarget();
						}
						
					} else{
						

							// A blocking server call with the barcode's pkid, the current owner id
							// and the capped-offer flag; element 0 of the reply is the status
							// code.
							array_result =RemoteServer.commitSeigniorCost((WccApplication) GrabHostActivity.this.getApplication(),barcode.getPkid(),str_hostid,flag_is200_grab);
						
							String result = array_result[0];
		
							Message msg;
							if(mGrabHostHandler != null)
							{
								msg = Message.obtain(mGrabHostHandler,CLOSE_GRABHOST_DIALOG);
								msg.sendToTarget();  
							}
							// Codes map as follows: 0 success, 1 repeat, 3 not enough points, 4
							// claimed less than 7 days ago, 100 login error, 254 no network, 2 or
							// 255 failure. Any other code only closes the dialog.
							if ("0".equals(result)) {//成功
								if(mGrabHostHandler != null)
								{
									msg = Message.obtain(mGrabHostHandler,GRABHOST_SUCCESS);
									msg.sendToTarget();
								}
							} else if ("1".equals(result)) {//重复认领
								if(mGrabHostHandler != null)
								{
									msg = Message.obtain(mGrabHostHandler,GRABHOST_REPEAT);
									msg.sendToTarget();
								}
							} else if ("3".equals(result)) {//积分不够
								if(mGrabHostHandler != null)
								{
									msg = Message.obtain(mGrabHostHandler,GRABHOST_NOT_ENOUGHT_POINT);
									msg.sendToTarget();
								}
							} else if ("4".equals(result)) {//7天内 不允许抢
								if(mGrabHostHandler != null)
								{
									msg = Message.obtain(mGrabHostHandler,GRABHOST_ONEWEEK);
									msg.sendToTarget();
								}
							} else if("100".equals(result)) {
								if(mGrabHostHandler != null)
								{
									msg = Message.obtain(mGrabHostHandler,GRABHOST_LOGIN_EXCEPTION);
									msg.sendToTarget();
								}
							} else if("254".equals(result)) {// 无网络连接
								if(mGrabHostHandler != null)
								{
									msg = Message.obtain(mGrabHostHandler,GRABHOST_NO_NETWORK);
									msg.sendToTarget();
								}
								
							}else if ("255".equals(result)||"2".equals(result)) {//失败
								if(mGrabHostHandler != null)
								{
									msg = Message.obtain(mGrabHostHandler,GRABHOST_FAIL);
									msg.sendToTarget();						
								}
							}
					
					}
					
				} else {//无网络连接
					// Without a network no server call is made; the dialog is closed and a network
					// toast is shown.
					if(mGrabHostHandler != null)
					{
						Message msg = Message.obtain(mGrabHostHandler,CLOSE_GRABHOST_DIALOG);
						msg.sendToTarget();  
					}
					if(mGrabHostHandler != null)
					{
						Message msg = Message.obtain(mGrabHostHandler,GRABHOST_NO_NETWORK);
						msg.sendToTarget();
					}
				}
			} catch (Exception e) {
				// Any exception here, including one from the server call, closes the dialog and
				// reports a plain failure.
				e.printStackTrace();
				if(mGrabHostHandler != null)
				{
					Message msg = Message.obtain(mGrabHostHandler,CLOSE_GRABHOST_DIALOG);
					msg.sendToTarget();  
				}
				if(mGrabHostHandler != null)
				{
					Message msg = Message.obtain(mGrabHostHandler,GRABHOST_FAIL);
					msg.sendToTarget();
				}
			}
		}
	};
	
	/**
	 * Remaining points come from the user detail's current score. If no detail or user is loaded,
	 * they come from the saved settings. If still not usable, the commodity's own score is used,
	 * and otherwise "0".
	 */
	private void getInfo(){
		try {
			if(WccConfigure.getIsUserLogin(getApplicationContext()))//判断是否登录
			{	
				userinfo = ((WccApplication) GrabHostActivity.this.getApplication()).getDataProvider().getCurUserInfo();	
				if(userinfo!=null){
					userDetailInfo = userinfo.getDetailinfo();	
					if(userDetailInfo!=null){
						str_remainpoint=userDetailInfo.getCurScore();//我的当前积分
					}else{
						str_remainpoint=WccConfigure.getUserPoints(getApplicationContext());
					}
				}else{
					str_remainpoint =WccConfigure.getUserPoints(getApplicationContext());
					
				}
			}
			if(barcode != null){
				commodityInfo = barcode.getCommodity();
				if(commodityInfo != null){
					str_commodity_name=commodityInfo.getName();
					str_host=commodityInfo.getCurOwner();//领主昵称
					// The placeholder owner name is later checked by setInfo to make the owner row
					// not clickable.
					if(!Validator.isEffective(str_host)){
						str_host = "示例官方";						
					}
					str_needpoint=commodityInfo.getNewOwnerCost();//抢领主所需积分
					// Using "0" as the default cost makes the grab button show "cannot grab"
					// instead of calling the server.
					if(!Validator.isEffective(str_needpoint)){
						str_needpoint = "0";						
					}
					Log.e(TAG, "str_remainpoint is:"+str_remainpoint);
					if(!Validator.isEffective(str_remainpoint)){
						Log.e(TAG, "str_remainpoint is  not effective");
						if(Validator.isEffective(commodityInfo.getMyScores())){
							str_remainpoint=commodityInfo.getMyScores();	
						}else{
							str_remainpoint = "0";
						}
					}
					
					// The owner id is compared with str_cur_userid to spot self-ownership and is
					// sent with the grab request.
					str_hostid = commodityInfo.getCurOwnerId();//领主ID
				}else{
					// Without commodity data nothing can be shown, so the activity closes after
					// the toast.
					Toast.makeText(GrabHostActivity.this, "获取信息失败!",Toast.LENGTH_SHORT).show();
					finish();
				}
			}else{
				Toast.makeText(GrabHostActivity.this, "获取信息失败!",Toast.LENGTH_SHORT).show();
				finish();
			}
		} catch (Exception e) { }
	}
	
	/**
	 * Copies the fields prepared by getInfo into the views, so getInfo must run first.
	 */
	private void setInfo(){
		tv_commodityname.setText(str_commodity_name);
		tv_host.setText(str_host);
		tv_needpoint.setText(str_needpoint+"积分");
		tv_remainpoint.setText(str_remainpoint+"积分");
		// The remaining-points row is shown only to logged-in users.
		if(WccConfigure.getIsUserLogin(getApplicationContext())){
			lL_remainpoints.setVisibility(View.VISIBLE);
		}else{
			lL_remainpoints.setVisibility(View.GONE);
		}
		// The arrow is shown only for a real owner; the placeholder owner leaves the row not
		// clickable.
		if("示例官方".equals(str_host) ){
			rlayout_cur_host.setClickable(false);
		}else{
			img_arrow.setVisibility(View.VISIBLE);
			rlayout_cur_host.setClickable(true);
		}

	}
	
	@Override
	protected void onResume() {
    	// Runs on first display and again after returning from login, so the user id and shown
    	// values are refreshed each time.
    	super.onResume();
    	try {
			if(WccConfigure.getIsUserLogin(getApplicationContext())){
				str_cur_userid = WccConfigure.getUserId(getApplicationContext());
				// Switches the cost row background only for logged-in users, when the points row
				// below it is also visible.
				llayout_grab_needpoint.setBackgroundResource(R.drawable.bg_list_middle);
			}
		} catch (Exception e) { }
    	try{
			getInfo();
			setInfo();			
	    } catch ( Exception e ) {}
    }



	
}
