/*
 * Shows another user's profile and lets the current user follow or unfollow them, all through
 * asynchronous requests. onCreate reads the target user id from the launching intent, builds a
 * progress dialog and a Handler, then posts a RequireData request with DataType 103 to the
 * application handler, naming that Handler as the callback. Replies come back to handleMessage as
 * SearchFinished messages: arg1 103 carries a UserInfo that showUserInfoResults checks and
 * updateView renders, while arg1 105 carries a result code from a follow toggle that
 * showFollowResults applies. isFollowed and ActionType are shared by the button click, the dialog
 * text and the result handling, and onDestroy cancels every request key this screen can have used.
 */
package com.dalvaza.user;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvaza.R;
import com.dalvaza.WccActivity;
import com.dalvaza.WccApplication;
import com.cydalia.datacenter.DataProvider;
import com.cydalia.datacenter.ImagesNotifyer;
import com.cydalia.datacenter.UserDetailInfo;
import com.cydalia.datacenter.UserInfo;
import com.cydalia.datacenter.WccConfigure;
import com.cydalia.listener.OnImageUpdateListener;
import com.cydalia.util.HardWare;
import com.cydalia.util.MessageConstant;
import com.cydalia.util.WccImageView;
import com.cydalia.util.WccMapCache;

public class OtherPeopleAccountActivity extends WccActivity
{
    private String TAG = "OtherPeopleAccountActivity";
		
	private Button btn_back, btn_attention;
	private TextView tv_username, tv_usercity, tv_birthday, tv_constellation;
	private TextView tv_points_size, tv_goods_size, tv_trends_size, tv_attentions_size;
    private WccImageView img_head, img_usersex;
	/**
	 * Head bitmap last shown; replaced by updateView and again by ImageListener when the image
	 * finishes loading.
	 */
	private Bitmap bitmap_head;
	/**
	 * Id of the viewed user, taken from the "otheraccount_urid" extra; sent with both the profile
	 * and the follow requests and stored on the returned UserInfo.
	 */
	private String str_urid_other;
	/**
	 * Request key built from this instance's hashCode; the profile request uses it as is and
	 * follow requests append isFollowed, which is why onDestroy cancels key, key+true and
	 * key+false.
	 */
	String key;
    /**
     * Mirrors the follow state; set from UserInfo in updateView and flipped only after a "0"
     * result in showFollowResults, and it decides whether the next click adds or removes the
     * follow.
     */
    private boolean isFollowed = false;
    private Handler handler;
    
    private ProgressDialog pd;
    private Intent intent;
	
    private ImagesNotifyer imagesnotifyer;
    private UserInfo userInfo;
    private UserDetailInfo userDetailInfo;
 
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.otherpeopleaccount);
        
        // Makes keys differ per activity instance, e.g. a hashCode of 12345 gives the key "12345".
        key = ""+hashCode();
        
        findViews();
        
		intent = getIntent();
        
		imagesnotifyer = new ImagesNotifyer();
        
		str_urid_other = intent.getStringExtra("otheraccount_urid");
				
		pd = new ProgressDialog(this);
		pd.setMessage("正在获取用户信息...");
		// Cancelable with the back key but not by touching outside; cancelling also closes the
		// screen, since there is nothing to show without the profile.
		pd.setCancelable(true);
		pd.setCanceledOnTouchOutside(false);
		pd.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			public void onCancel(DialogInterface dialog)
			{
				dialog.dismiss();
	            finish();
			}
		});
					
		// Created on the UI thread in onCreate, so every reply below updates views on the main
		// thread.
		handler = new Handler()
		{
			public void handleMessage(Message msg)
			{
                // Any exception while handling a reply is caught and ignored, so that message
                // simply has no effect.
                try
                {
                    super.handleMessage(msg);
                    
                    switch(msg.what)
                    {
                    case MessageConstant.SHOW_DIALOG:
                        if(pd!=null)
                        {
                            // The dialog text follows ActionType: fetching the profile, adding a
                            // follow, or removing one.
                            if(ActionType == Action_UserInfo)
                        	{
                            	pd.setMessage("正在获取用户信息...");
                        	}
                        	else if(ActionType == Action_Add)
                        	{
                        		pd.setMessage("正在添加关注...");
                        	}
                        	else if(ActionType == Action_Del)
                        	{
                        		pd.setMessage("正在取消关注...");
                        	}
                            pd.show();
                        }
                        break;
                    case MessageConstant.CLOSE_DIALOG:
                        if(pd!=null && pd.isShowing()) pd.dismiss();
                        break;
                    // arg1 carries the DataType of the answered request: 103 for the profile
                    // fetch, 105 for the follow toggle.
                    case MessageConstant.SearchFinished:
						if (msg.arg1 == 103) 
						{
							userInfo = (UserInfo) msg.obj;
                            
							showUserInfoResults();
						}
                        else if(msg.arg1 == 105)
                        {
                            String str_error = (String)msg.obj;
                            showFollowResults(str_error);
                            ((WccApplication)getApplication()).getHardware().sendMessage(MessageConstant.RefreshAccountData);
                        }
                        break;
					case MessageConstant.ImageChanged:
                        // msg.obj is a key string; ImagesNotifyer uses it to find the views
                        // registered with putTag in updateView.
                        imagesnotifyer.UpdateView((String)msg.obj);
						break;
                    }
                }
				catch(Exception e) {}
			}
		};
        
		setListeners();
		
		// 获取用户数据
		
		WccMapCache mapArgs = new WccMapCache();

    	mapArgs.put("MapKey", key);
    	mapArgs.put("Callback", handler);

    	mapArgs.put("DataType", 103);
    	mapArgs.put("UserID", str_urid_other);

    	// The request is posted to the application-wide handler; the result arrives later on
    	// handler rather than as a return value.
    	HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireData, mapArgs);
	}
	
	private void findViews()
	{
		btn_back = (Button) findViewById(R.id.btn_otheraccount_back);
		btn_attention = (Button) findViewById(R.id.btn_otheraccount_attention);
        
        img_head = (WccImageView) findViewById(R.id.otheraccount_head_img);
		tv_username = (TextView) findViewById(R.id.otheraccount_name);
        img_usersex = (WccImageView) findViewById(R.id.img_otheraccount_sex);
		tv_usercity = (TextView) findViewById(R.id.otheraccount_city);

		tv_points_size = (TextView) findViewById(R.id.tv_otheraccount_points);
		tv_goods_size = (TextView) findViewById(R.id.tv_otheraccount_goods);
		tv_trends_size = (TextView) findViewById(R.id.tv_otheraccount_trends);
		tv_attentions_size = (TextView) findViewById(R.id.tv_otheraccount_attentions);
		
		tv_birthday = (TextView) findViewById(R.id.tv_otheraccount_detail_birthday);
		tv_constellation = (TextView) findViewById(R.id.tv_otheraccount_detail_constellation);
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

		btn_attention.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
                // Stays unclickable until showFollowResults re-enables it, so a second toggle
                // cannot be sent while one is pending.
                btn_attention.setClickable(false);
                // Set before sending so the SHOW_DIALOG message picks the matching dialog text.
                ActionType = isFollowed ? Action_Del : Action_Add;
			    WccMapCache mapArgs = new WccMapCache();

				// The key carries the current state, e.g. "12345false" when adding a follow,
				// matching one of the keys cancelled in onDestroy.
				mapArgs.put("MapKey", key+isFollowed);
				mapArgs.put("Callback", handler);

				mapArgs.put("DataType", 105);
				mapArgs.put("UserID", str_urid_other);
				
				// Followed holds the requested new state, the opposite of isFollowed.
				if(isFollowed)
				{
					mapArgs.put("Followed", false);
				}else
				{
					mapArgs.put("Followed", true);
				}

				HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireData, mapArgs);
			}
		});
	}
	
	/**
	 * Routes the profile reply by its error code: "100" logs the user out and opens the login
	 * screen, "0" wires listeners and renders the profile, and any other code or a null UserInfo
	 * shows a toast and closes the screen.
	 */
	private void showUserInfoResults()
	{
		if(userInfo != null)
		{
			String str_error = userInfo.getErrorType();
			if ("100".equals(str_error)) 
			{
				Toast.makeText(OtherPeopleAccountActivity.this, "登录异常，请重新登录！", Toast.LENGTH_SHORT).show();
				
				WccConfigure.setUserLoginOut(getApplicationContext());
				
                DataProvider.getInstance(getApplicationContext()).freeUserInfo();
                
				Intent intent = new Intent(OtherPeopleAccountActivity.this, WccLoginActivity.class);
	            startActivity(intent);		
	            
	            // Sends FinishActivity messages with these two tags through HardWare before this
	            // screen finishes itself.
	            HardWare.getInstance(getApplicationContext()).sendMessage(MessageConstant.MainMessage.FinishActivity, "AccountLoginOut");
	            HardWare.getInstance(getApplicationContext()).sendMessage(MessageConstant.MainMessage.FinishActivity, "AccountAttentionLoginOut");
	            finish();
			} 
			else if ("0".equals(str_error)) 
			{
				// Attached before updateView so a head image that finishes loading later replaces
				// the default icon.
				userInfo.setImageUpdateListener(new ImageListener());
                userInfo.setAccountID(str_urid_other);
				userInfo.setListener(DataProvider.getInstance(OtherPeopleAccountActivity.this).getUserDataListener());

				updateView();
			}
			else
			{
				Toast.makeText(this, "暂时无法获取用户信息", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
		else
		{
			Toast.makeText(this, "暂时无法获取用户信息", Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	
	/**
	 * Re-enables the button for every code. Only "0" changes state: it flips isFollowed, updates
	 * UserInfo and swaps the button background and text. "1", "100", "254" and "255" each get a
	 * toast, "100" also logs out as in showUserInfoResults, and any other code changes nothing
	 * beyond the button.
	 */
	private void showFollowResults(String result)
	{
        btn_attention.setClickable(true);
        
        if("0".equals(result))
        {
            if (!isFollowed)
            {
                userInfo.setFollowed(true);
                Toast.makeText(OtherPeopleAccountActivity.this, "添加关注成功", Toast.LENGTH_SHORT).show();
                btn_attention.setBackgroundResource(R.drawable.bg_cancle_synweibo);
                btn_attention.setText("取消关注");
                isFollowed = true;
            }
            else
            {
                userInfo.setFollowed(false);
                Toast.makeText(OtherPeopleAccountActivity.this, "取消关注成功", Toast.LENGTH_SHORT).show();
                isFollowed = false;
                btn_attention.setBackgroundResource(R.drawable.bg_synweibo);
                btn_attention.setText("添加关注");
            }
        }
        
        if("1".equals(result))
        {
            Toast.makeText(OtherPeopleAccountActivity.this, "请不要重复操作!", Toast.LENGTH_SHORT).show();
        }
        else if("100".equals(result))
        {
            Toast.makeText(OtherPeopleAccountActivity.this, "登录异常，请重新登录！", Toast.LENGTH_SHORT).show();
            
            WccConfigure.setUserLoginOut(getApplicationContext());
            
            DataProvider.getInstance(getApplicationContext()).freeUserInfo();
            
            Intent intent = new Intent(OtherPeopleAccountActivity.this, WccLoginActivity.class);
            startActivity(intent);           

            HardWare.getInstance(getApplicationContext()).sendMessage(MessageConstant.MainMessage.FinishActivity, "AccountLoginOut");                        
            HardWare.getInstance(getApplicationContext()).sendMessage(MessageConstant.MainMessage.FinishActivity, "AccountAttentionLoginOut");
			
            finish();
        }
        else if("254".equals(result))
        {
        	Toast.makeText(OtherPeopleAccountActivity.this, "网络异常，操作失败!", Toast.LENGTH_SHORT).show();
        }
        else if("255".equals(result))
        {
        	Toast.makeText(OtherPeopleAccountActivity.this, "操作失败!", Toast.LENGTH_SHORT).show();
        }
	}
    
	/**
	 * Runs when the head image finishes loading; reloads it from userDetailInfo, falls back to the
	 * default icon when the load gives null, and invalidates the view to redraw it.
	 */
	class ImageListener implements OnImageUpdateListener
	{

		@Override
		public void OnImageUpdate()
		{
			bitmap_head = userDetailInfo.LoadBitmap();

			if (bitmap_head != null) 
			    img_head.setImageBitmap(bitmap_head);
            else
			    img_head.setImageResource(R.drawable.bg_default_headicon);
            
            img_head.invalidate();
		}
	}
	
	/**
	 * Detail fields, the head image, the sex icon and the button are filled only when UserInfo has
	 * a detail record; the three counts and isFollowed come from UserInfo itself and are set even
	 * without one.
	 */
	void updateView()
	{
		if(userInfo != null)
		{
            userDetailInfo = userInfo.getDetailinfo();
            
			if(userDetailInfo != null)
			{
				bitmap_head = userDetailInfo.getBitmap();
				tv_username.setText(userDetailInfo.getNickName());
				tv_usercity.setText(userDetailInfo.getCityName());

				tv_birthday.setText(userDetailInfo.getStrBirthday());
				tv_constellation.setText(userDetailInfo.getConstellation());
				tv_points_size.setText(userDetailInfo.getCurScore());

                // Registers the head view under the detail record's toString key, the same kind of
                // key that ImageChanged messages carry.
                imagesnotifyer.putTag(userDetailInfo.toString(),userDetailInfo,img_head); 
                
				if (bitmap_head != null) 
			        img_head.setImageBitmap(bitmap_head);
		        else
			        img_head.setImageResource(R.drawable.bg_default_headicon);

                if (!userDetailInfo.isMale())
                {
                    img_usersex.setImageResource(R.drawable.bg_icon_female);
                }
                else
                {
                    img_usersex.setImageResource(R.drawable.bg_icon_male);
                }
                // Made visible only here, once the sex is known from the detail record.
                img_usersex.setVisibility(View.VISIBLE);
                
				isFollowed = userInfo.isFollowed();
                
				if(isFollowed)
				{
					btn_attention.setBackgroundResource(R.drawable.bg_cancle_synweibo);
                    btn_attention.setText("取消关注");
				}else
				{
					btn_attention.setBackgroundResource(R.drawable.bg_synweibo);
                    btn_attention.setText("添加关注");
				}			
			}

			tv_goods_size.setText(userInfo.getCommoditysSize() + "");
			tv_trends_size.setText(userInfo.getActiveinfoSize() + "");
			tv_attentions_size.setText(userInfo.getFollowinfoSize() + "");
            
			isFollowed = userInfo.isFollowed();
		}
	}
	
	/**
	 * These values only select the dialog text; which request is sent is decided by isFollowed.
	 */
	final int Action_UserInfo = 0;
    final int Action_Add = 1;
    final int Action_Del = 2;
	int ActionType = Action_UserInfo;
	
	@Override
	protected void onDestroy()
	{
		// Dismissed first so the dialog is not left attached to a window that is going away.
		if(pd != null) pd.dismiss();
		try
		{
			super.onDestroy();
			// RequireCancel goes out for every key this screen can have used: key for the profile,
			// key+true and key+false for follow toggles.
			HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireCancel, key);
			HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireCancel, key+true);
			HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireCancel, key+false);
            // Releases the data objects and clears image registrations; any exception here is
            // ignored.
            if(userInfo!=null) userInfo.Release();
            if(userDetailInfo!=null) userDetailInfo.Release();
            if(imagesnotifyer!=null) imagesnotifyer.Clear();
		}catch(Exception e){}
	}
}
