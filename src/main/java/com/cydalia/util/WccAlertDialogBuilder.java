/*
 * Builds a share-choice dialog whose list items send text, and optionally a screenshot, through
 * two weibo platforms, SMS or email. Every constructor funnels into the seven-argument one, which
 * sets the title and message, the item list and the click listener. A list click passes its
 * position to the current ItemHandler, and the default handler maps positions 0 to 3 onto the four
 * share methods. The weibo paths check a stored token and its expiry in SharedPreferences. They
 * then open either WeiboSendActivity or the WccWebView authorization page, passing the share text
 * and the screenshot flag.
 */
package com.cydalia.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

import com.dalvaza.compare.WeiboSendActivity;

import java.io.File;

public class WccAlertDialogBuilder extends AlertDialog.Builder{

	private Activity context;
	/**
	 * Default list used when a constructor gets null items; its order must match the cases of the
	 * default handler, positions 0 to 3.
	 */
	private CharSequence[] chooseitems = new CharSequence[]{"新浪微博分享","腾讯微博分享","短信分享","邮件分享"};
	private String str_title = null;
	private String str_message = null;
	private String str_share = null;
	private String str_subject = null;
	private boolean isScreenShot = false;
      
	private static final String TAG = "WccAlertDialogBuilder";
	
	public interface ItemHandler {
		/**
		 * 排列项点击事件
		 * @param item
		 */
		public abstract void itemOnClick(WccAlertDialogBuilder context,int item);
	}
	
	//响应点击事件的类实例
	private DialogInterface.OnClickListener listener;

	/**
	 * Default dispatcher from list position to share method; setHandler replaces it, and positions
	 * other than 0 to 3 do nothing.
	 */
	private ItemHandler handler=new ItemHandler() {
		
		@Override
		public void itemOnClick(WccAlertDialogBuilder context,int item) {
			switch(item){
			case 0://新浪微博分享
				context.sinaWeiboShare();
				break;
			case 1://腾讯微博分享
				context.qqWeiboShare();
				break;
			case 2://短信分享
				context.smsShare();
				break;
			case 3://邮件分享
				context.mailShare();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Shortest form: default items, no title or message, no screenshot.
	 */
	public WccAlertDialogBuilder(Activity context, 
			String str_share,String str_subject) {
		this(context,null,str_share,str_subject);
	}
	
	public WccAlertDialogBuilder(Activity context, 
			CharSequence[] chooseitems, String str_share,String str_subject) {
		this(context,chooseitems,null,str_share,str_subject);
	}
	
	public WccAlertDialogBuilder(Activity context, CharSequence[] chooseitems,
			String str_title, String str_share,String str_subject) {
		this(context,chooseitems,str_title,null,str_share,str_subject,false);
	}
	
	public WccAlertDialogBuilder(Activity context, CharSequence[] chooseitems,
			String str_title, String str_share,String str_subject, boolean isScreenShot) {
		this(context,chooseitems,str_title,null,str_share,str_subject,isScreenShot);
	}

	/**
	 * Every other constructor ends here. Title and message are applied only when
	 * Validator.isEffective accepts them, and null chooseitems keeps the default four entries.
	 */
	public WccAlertDialogBuilder(Activity context, CharSequence[] chooseitems,
			String str_title, String str_message, String str_share,
			String str_subject, boolean isScreenShot) {
		super(context);
		this.context = context;
		this.str_message = str_message;
		if(Validator.isEffective(this.str_message))
			this.setMessage(this.str_message);
		this.str_title = str_title;
		if(Validator.isEffective(this.str_title))
			this.setTitle(this.str_title);
		if(chooseitems != null)
			this.chooseitems = chooseitems;
		this.str_share = str_share;
		this.str_subject = str_subject;
		this.isScreenShot = isScreenShot;
		// Reads the handler field at click time, so a setHandler call made after construction
		// still takes effect.
		this.listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				handler.itemOnClick(WccAlertDialogBuilder.this,which);
			}
		};

		this.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Besides dismissing, it notifies the app through HardWare with
				// DismissWccAlertDialog, the same message the mail failure path sends.
				HardWare.getInstance(context).sendMessage(MessageConstant.MainMessage.DismissWccAlertDialog,"DismissWccAlertDialog");
			}
		});
		// Registered after chooseitems is settled, so list positions match the handler's cases.
		this.setItems(this.chooseitems, this.listener);
	}
	
	/*
	 * 新浪微博四点分享执行的方法
	 * */
	public void sinaWeiboShare(){
		
		// Token state lives in the "sina_token_info" preferences: expires_in as a string of
		// seconds and time_old as a millisecond timestamp.
		SharedPreferences sina_sharedPre = context.getSharedPreferences("sina_token_info", 0);
		String sina_access_token = sina_sharedPre.getString("sina_access_token", "");
		String sina_expires_in = sina_sharedPre.getString("sina_expires_in", "0");
		long sina_time_old = sina_sharedPre.getLong("sina_time_old", 0);
		long sina_time_now = System.currentTimeMillis();
		
		boolean sina_flag = false;
		try{
			// Valid while now is before time_old plus expires_in seconds; e.g. expires_in "3600"
			// and time_old 1,000,000 give a deadline of 4,600,000 ms. With the defaults "0" and 0
			// the deadline is 0 and the check fails; a non-numeric string throws and leaves the
			// flag false.
			if(sina_time_now < Integer.parseInt(sina_expires_in)*1000L + sina_time_old){
				sina_flag = true;
			}else{
				sina_flag = false;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// Shares directly only with an accepted token that has not expired; otherwise it opens the
		// authorization page.
		if(Validator.isEffective(sina_access_token) && sina_flag){
			startWeiboSendActivity("sina");
		}else{
			sina_authroized();
		}
		
	}
	
	/*
	 * 腾讯微博四点分享执行的方法(初次分享需要授权)
	 * */
	public void qqWeiboShare(){
		// Same scheme as sinaWeiboShare, under the "tencent_token_info" preferences and "tencent_"
		// keys.
		SharedPreferences tencent_sharedPre = context.getSharedPreferences("tencent_token_info", 0);
		String tencent_access_token = tencent_sharedPre.getString("tencent_access_token", "");
		String tencent_expires_in = tencent_sharedPre.getString("tencent_expires_in", "0");
		long tencent_time_old = tencent_sharedPre.getLong("tencent_time_old", 0);
		long tencent_time_now = System.currentTimeMillis();
		
		boolean tencent_flag = false;
		try{
			if(tencent_time_now < Integer.parseInt(tencent_expires_in)*1000L + tencent_time_old){
				tencent_flag = true;
			}else{
				tencent_flag = false;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		if(Validator.isEffective(tencent_access_token) && tencent_flag){
			startWeiboSendActivity("tencent");
		}else{
			tencent_authroized();
		}
	}
	
	/*
	 * 短信分享执行的方法
	 * */
	public void smsShare(){
		// Failures, including no activity for the intent, show a toast.
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);                               
			intent.setType("vnd.android-dir/mms-sms");              
			intent.putExtra("sms_body",str_share); 
			context.startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(context, "找不到可使用的短信系统，赶紧去设置一下吧", Toast.LENGTH_SHORT).show();
		}
	}
	
	/*
	 * 邮件分享执行的方法
	 * */
	public void mailShare(){
		try {
			// Plain text goes through ACTION_SENDTO on a bare mailto URI; a screenshot switches to
			// ACTION_SEND so an attachment can be carried.
			Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
			//如果是图片分享
			if(isScreenShot){
				i = new Intent(Intent.ACTION_SEND,Uri.parse("mailto:"));
				// The attachment and its octet-stream type are added only when
				// WccScreenShots.detailPath is set; otherwise the ACTION_SEND intent carries text
				// only.
				if(WccScreenShots.detailPath != null){
					i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(WccScreenShots.detailPath)));
					i.setType("application/octet-stream");
				}
			}
			i.putExtra(Intent.EXTRA_TEXT,str_share);
			if(Validator.isEffective(str_subject))
				i.putExtra(Intent.EXTRA_SUBJECT, str_subject);
			context.startActivity(i);
		} catch (Exception e) {
			// Any failure to start the mail activity, such as no app handling the intent, closes
			// the share dialog through the app message and shows a prompt to create an email
			// account first; its OK button does nothing beyond closing.
			HardWare.getInstance(context).sendMessage(MessageConstant.MainMessage.DismissWccAlertDialog,"DismissWccAlertDialog");
			AlertDialog.Builder b = new AlertDialog.Builder(context);
			b.setTitle("提示");
			b.setMessage("请先创建电子邮件帐户后再使用！");
			b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			b.show();
		}
	}
	
	public void setHandler(ItemHandler handler){
		this.handler=handler;
	}	
	/**
	 * 新浪授权页面
	 */
	public void sina_authroized(){
		// Opens WccWebView at the authorization page and hands it the share text and platform, so
		// sharing can continue after login; the screenshot extra is put only when true.
		Intent intent = new Intent(context,WccWebView.class);
		intent.putExtra("webview_url","https://api.weibo.com/oauth2/authorize?client_id=YOUR_SINA_APP_KEY&response_type=token&redirect_uri=http://www.app.example/weibo/callback&display=mobile");
		intent.putExtra("share_content",str_share);
		intent.putExtra("weibo_platform", "sina");
		
		//是否是截图分享
		if(isScreenShot)
			intent.putExtra("isScreenShot", true);
		
		context.startActivity(intent);
	}
	
	/**
	 * 腾讯授权页面
	 */
	public void tencent_authroized(){
		// Same as sina_authroized, but for the "tencent" platform.
		Intent intent = new Intent(context,WccWebView.class);
		intent.putExtra("webview_url","https://open.t.qq.com/cgi-bin/oauth2/authorize?client_id=YOUR_TENCENT_APP_KEY&response_type=code&redirect_uri=http://www.app.example/tencent/callback");
		intent.putExtra("share_content",str_share);
		intent.putExtra("weibo_platform", "tencent");
		
		//是否是截图分享
		if(isScreenShot)
			intent.putExtra("isScreenShot", true);
		
		context.startActivity(intent);
	}
	
	/**
	 * 跳转到发微博界面
	 * @param weiboType 发微博的平台名称
	 */
	public void startWeiboSendActivity(String weiboType){
		// The extras keys here are "weibo_content" and "weibo_platform", unlike the
		// "share_content" key used for the authorization page.
		Intent intent = new Intent();
		intent.putExtra("weibo_content", str_share);
		intent.putExtra("weibo_platform", weiboType);
		intent.setClass(context, WeiboSendActivity.class);
		
		//是否是截图分享
		if(isScreenShot)
			intent.putExtra("isScreenShot", true);
		
		context.startActivity(intent);
	}
	
	/**
	 * Changes the text used by later share calls; the dialog's items are unaffected.
	 */
	public void setShareContent(String shareContent) {
		str_share = shareContent;
	}
}
