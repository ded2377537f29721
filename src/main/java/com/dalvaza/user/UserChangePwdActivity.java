/*
 * Lets the signed-in user change their password. onCreate reads the current UserInfo from
 * DataProvider to show the bound phone, mirrors the three password fields into string fields
 * through TextWatchers, and creates a Handler that is also published in the static field handler.
 * Save validates the inputs and posts a RequireData request with DataType 107, carrying the detail
 * record and the new password, to the application handler with UserChangePwdActivity.handler as
 * callback. The reply arrives as SearchFinished with arg1 107 and ShowResult acts on its code, and
 * onDestroy clears the static handler only while it still belongs to this instance, then cancels
 * the request.
 */
package com.dalvaza.user;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvaza.R;
import com.dalvaza.WccActivity;
import com.dalvaza.WccApplication;
import com.cydalia.datacenter.DataProvider;
import com.cydalia.datacenter.UserDetailInfo;
import com.cydalia.datacenter.UserInfo;
import com.cydalia.datacenter.WccConfigure;
import com.cydalia.util.HardWare;
import com.cydalia.util.MessageConstant;
import com.cydalia.util.Validator;
import com.cydalia.util.WccMapCache;

public class UserChangePwdActivity  extends WccActivity
{
	private EditText edit_oldpwd, edit_newpwd_first, edit_newpwd_second;
	/**
	 * Kept in step with the fields by afterTextChanged; they start empty so the save checks never
	 * see null.
	 */
	private String str_oldpwd="", str_newpwd_first="", str_newpwd_second="";
	private Button btn_save = null;
	
	
	private Button btn_back;
	
	private TextView tv_phone;
	private String str_phone;
	/**
	 * Published callback for the change request; a newer instance replaces it, which is why
	 * onDestroy clears it only when it still equals ownHandler.
	 */
	public static Handler handler;
	/**
	 * This instance's own handler, used to tell its messages apart from the shared static field.
	 */
	private Handler ownHandler;
	String key;
    
    
    private ProgressDialog pd;
    private UserInfo userInfo = null;
	private UserDetailInfo userDetailInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userchangepwd);
        
        // Per-instance key, used both for the request and for the cancel in onDestroy.
        key = ""+hashCode();
        
		edit_oldpwd = (EditText) findViewById(R.id.changepw_et_oldpw);
		edit_newpwd_first = (EditText) findViewById(R.id.changepw_et_newpw1);
		edit_newpwd_second = (EditText) findViewById(R.id.changepw_et_newpw2);
		btn_save = (Button) findViewById(R.id.btn_userchangepwd_save);
        btn_back = (Button) findViewById(R.id.btn_userchangepwd_back);
        
		tv_phone = (TextView) findViewById(R.id.changepw_tv_phone);
		
		userInfo = DataProvider.getInstance(getApplicationContext()).getCurUserInfo();
		if(userInfo!=null)
		{
			userDetailInfo = userInfo.getDetailinfo();
			if(userDetailInfo!=null)
			{
				str_phone = userDetailInfo.getBindedPhone();
			}
		}
		
		// str_phone stays null when there is no user or detail record; Validator.isEffective
		// decides between showing it and the placeholder text.
		if(Validator.isEffective(str_phone))
			tv_phone.setText(str_phone);
		else
			tv_phone.setText("暂无");
		
		edit_oldpwd.setTextColor(Color.GRAY);
		edit_newpwd_first.setTextColor(Color.GRAY);
		edit_newpwd_second.setTextColor(Color.GRAY);
		
		
		edit_oldpwd.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Editing the old password clears both new-password fields once the first one has
				// text; clearing them also fires their own watchers, which reset their strings.
				if(!str_newpwd_first.equals("")){
					str_newpwd_first="";
					edit_newpwd_first.setText("");
					str_newpwd_second="";
					edit_newpwd_second.setText("");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after){}

			@Override
			public void afterTextChanged(Editable s)
			{
				str_oldpwd = s.toString();			
			}});
		
		
		edit_newpwd_first.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count){}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				// Any edit to the first new password empties the confirmation; it runs before the
				// change, so the confirmation is cleared before the new first value is stored.
				if(!str_newpwd_second.equals("")){
					str_newpwd_second="";
					edit_newpwd_second.setText("");
				}
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				str_newpwd_first = s.toString();
				
			}});
		
		edit_newpwd_second.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count){}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after){}

			@Override
			public void afterTextChanged(Editable s)
			{
				str_newpwd_second = s.toString();			
			}});
		
		pd = new ProgressDialog(this);
		pd.setMessage("保存中...");
		pd.setCancelable(true);
        pd.setCanceledOnTouchOutside(false);
		
		handler = ownHandler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				// Drops any message once ownHandler has been set to null in onDestroy or no longer
				// refers to this handler.
				if(ownHandler != this)
					return;
				try
                {
                    super.handleMessage(msg);
                    switch(msg.what)
                    {
                    case MessageConstant.SHOW_DIALOG:
                        pd.show();
                        break;
                    case MessageConstant.CLOSE_DIALOG:
                        pd.dismiss();
                        break;
                    case MessageConstant.SearchFinished:
                        // 107 matches the DataType sent on save.
                        if(msg.arg1 == 107)
                        {
                           ShowResult((String)msg.obj); 
                        }	 
    					break;
                    }
                }
				catch(Exception e) {}
			}
		};
		
        btn_back.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
        
		btn_save.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Spaces are stripped before the checks, so "ab cdef" becomes "abcdef", six
				// characters, and passes the length rule; the stripped values are also what gets
				// sent.
				str_oldpwd = str_oldpwd.replace(" ", "");
				str_newpwd_first = str_newpwd_first.replace(" ", "");
				str_newpwd_second = str_newpwd_second.replace(" ", "");
				
				// Checks run in order: empty, shorter than 6, mismatch; e.g. old "123456" with
				// both new values "12345" fails on length before the match is tested.
				if(str_oldpwd.equals("") || str_newpwd_first.equals("") || str_newpwd_second.equals(""))
				{
					Toast.makeText(UserChangePwdActivity.this, "密码不能为空！", Toast.LENGTH_SHORT).show();
				}
				else if(str_oldpwd.length()<6 || str_newpwd_first.length()<6 || str_newpwd_second.length()<6)
				{
					Toast.makeText(UserChangePwdActivity.this, "密码长度不能少于6位，请重新输入！", Toast.LENGTH_SHORT).show();
				}
				else if(!str_newpwd_first.equals(str_newpwd_second))
				{
					Toast.makeText(UserChangePwdActivity.this, "两次新密码输入不一致！", Toast.LENGTH_SHORT).show();
				}
                else
				{   
                    if(userDetailInfo!=null)
                    {
                        // The old password is stored on userDetailInfo, which is sent as
                        // DetailInfo; ShowResult overwrites it with the new one on success.
                        userDetailInfo.setPassword(str_oldpwd);
                        
                        WccMapCache mapArgs = new WccMapCache();
    					mapArgs.put("MapKey", key);
    					// The callback is read from the static field at click time, normally this
    					// instance's own handler.
    					mapArgs.put("Callback", UserChangePwdActivity.handler);
    					mapArgs.put("DataType", 107);
    					mapArgs.put("DetailInfo", userDetailInfo);
    					mapArgs.put("NewPwd", str_newpwd_first);
    				
    					HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireData, mapArgs);
                    }
                    else
                    {
                        // With no detail record there is nothing to send, so the screen just
                        // closes.
                        finish();
                    }
				}
			}
		});
		
	}
	
	/**
	 * "0" stores the new password on the detail record and through saveUserPwd, then closes; "1"
	 * reports a wrong old password; "100" logs out and opens the login screen; any other code
	 * shows a generic failure and the screen stays open.
	 */
	void ShowResult(String result)
	{
		if("0".equals(result))
		{
			Toast.makeText(UserChangePwdActivity.this, "密码修改成功！", Toast.LENGTH_SHORT).show();
			
			if(str_newpwd_first != null)
			{
				userDetailInfo.setPassword(str_newpwd_first);
                
                DataProvider.getInstance(getApplicationContext()).saveUserPwd(str_newpwd_first, "wcc");
			}
			
			finish();
		}
		else if("1".equals(result))
		{
			Toast.makeText(UserChangePwdActivity.this, "密码错误，修改失败！", Toast.LENGTH_SHORT).show();		
		}
		else if("100".equals(result))
		{//登录验证失败
			Toast.makeText(UserChangePwdActivity.this, "登录异常，密码修改失败，请重新登录！", Toast.LENGTH_SHORT).show();
			
			WccConfigure.setUserLoginOut(getApplicationContext());
            
            DataProvider.getInstance(getApplicationContext()).freeUserInfo();
            
			Intent intent = new Intent(UserChangePwdActivity.this, WccLoginActivity.class);
            startActivity(intent);		
            
            HardWare.getInstance(getApplicationContext()).sendMessage(MessageConstant.MainMessage.FinishActivity, "AccountLoginOut");                        
            HardWare.getInstance(getApplicationContext()).sendMessage(MessageConstant.MainMessage.FinishActivity, "AccountDetailInfo");
			
            finish();
		} 
		else
		{
			Toast.makeText(UserChangePwdActivity.this, "网络服务异常，密码修改失败！", Toast.LENGTH_SHORT).show();
		}
	}
	
	
	 @Override
	 protected void onDestroy()
	 {
	       if(pd != null) pd.dismiss();
	       super.onDestroy();          
	       // Cleared only if a newer instance has not already replaced it.
	       if(handler == ownHandler)
	           handler = null;
	       // Drops queued messages; setting ownHandler to null then makes the check in
	       // handleMessage reject anything still delivered.
	       ownHandler.removeCallbacksAndMessages(null);
	       ownHandler = null;
           HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireCancel, key);
 	 }

}
