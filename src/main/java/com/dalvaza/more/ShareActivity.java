/*
 * Shows a four-entry share menu and sends the app's share text through the chosen channel. The
 * adapter fills each row from the parallel icon and name arrays, and the click handler switches on
 * the row position. For the "sina" and "tencent" entries it reads a stored token and expiry from
 * SharedPreferences, then opens WeiboSendActivity if the token is still valid, or an authorization
 * web view if not. The SMS and email entries hand the text to other apps through intents and catch
 * the failure when no app can take it.
 */
package com.dalvaza.more;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvaza.R;
import com.dalvaza.WccActivity;
import com.dalvaza.compare.WeiboSendActivity;
import com.cydalia.util.Validator;
import com.cydalia.util.WccImageView;
import com.cydalia.util.WccWebView;

public class ShareActivity extends WccActivity {
	private Button back;
	private ListView lv;
	/**
	 * Parallel to name: the same index gives one row's icon and label, and positions 0 to 3 must
	 * match the cases in the click switch.
	 */
	private int[] icon = { R.drawable.logo_sina,R.drawable.logo_qq,R.drawable.logo_sms,R.drawable.logo_email};
	private String[] name = {"新浪微博分享","腾讯微博分享","短信分享","邮件分享"};
	/**
	 * Set when the activity is constructed, so the static helpers and the adapter can be given
	 * this activity.
	 */
	private Context context = this;
	private final String TAG = "ShareActivity";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meundialog);
		findViews();
		setListeners();
		// The adapter reads icon and name, so it is attached only after the views and listeners
		// are set up.
		lv.setAdapter(new ShareListAdapter());
		lv.setDividerHeight(1);
	}
	private void findViews(){
		back  = (Button) findViewById(R.id.share_back);
		lv = (ListView) findViewById(R.id.ListShared);
	}
	private void setListeners(){

		back.setOnClickListener( new View.OnClickListener() {   //返回
			public void onClick(View v) {
				finish();
			}
		});

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch ( position ) {
				case 0 : //新浪微博分享

					// The token, its lifetime in seconds and the time it was saved in milliseconds
					// are read from the "sina_token_info" preferences file.
					SharedPreferences sina_sharedPre = context.getSharedPreferences("sina_token_info", 0);
					String sina_access_token = sina_sharedPre.getString("sina_access_token", "");
					// Defaults to "0" so that, with no saved data, the expiry check fails and the
					// authorization path runs.
					String sina_expires_in = sina_sharedPre.getString("sina_expires_in", "0");
					long sina_time_old = sina_sharedPre.getLong("sina_time_old", 0);
					long sina_time_now=System.currentTimeMillis();

					boolean sina_flag = false;
					try{
						// The token is valid while now is before save time plus lifetime in ms:
						// with expires_in "3600" and time_old 1,000,000, it is valid until
						// 4,600,000. A non-numeric expires_in throws here, leaving the flag false.
						if(sina_time_now<Integer.parseInt(sina_expires_in)*1000L+sina_time_old){
							sina_flag = true;
						}else{
							sina_flag = false;
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					// The token must be effective and unexpired to skip authorization; otherwise
					// the web view flow starts with the same share text.
					if(Validator.isEffective(sina_access_token)&&sina_flag){
						startWeiboSendActivity(context, "sina",getResources().getString(R.string.str_share_13), false, false);
					}else{
						sina_authroized(context,getResources().getString(R.string.str_share_13),false,false);
					}

					break;
				case 1: //腾讯微博分享


					// Same check as the "sina" case, against the "tencent_token_info" preferences
					// file.
					SharedPreferences tencent_sharedPre = context.getSharedPreferences("tencent_token_info", 0);
					String tencent_access_token = tencent_sharedPre.getString("tencent_access_token", "");
					String tencent_expires_in = tencent_sharedPre.getString("tencent_expires_in", "0");
					long tencent_time_old = tencent_sharedPre.getLong("tencent_time_old", 0);
					long tencent_time_now=System.currentTimeMillis();

					boolean tencent_flag = false;
					try{
						if(tencent_time_now<Integer.parseInt(tencent_expires_in)*1000L+tencent_time_old){
							tencent_flag = true;
						}else{
							tencent_flag = false;
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					if(Validator.isEffective(tencent_access_token)&&tencent_flag){
						startWeiboSendActivity(context, "tencent",getResources().getString(R.string.str_share_7), false, false);
					}else{
						tencent_authroized(context,getResources().getString(R.string.str_share_7),false,false);
					}
					break;
				case 2: //短信分享
					try{
						// Uses the SMS app's MIME type with an "sms_body" extra; startActivity
						// throws when no app handles it, which shows the toast.
						Intent message_Intent = new Intent(Intent.ACTION_VIEW);
						message_Intent.setType("vnd.android-dir/mms-sms");
						message_Intent.putExtra("sms_body", getResources().getString(R.string.str_share_7));
						startActivity(message_Intent);
					}catch(Exception e){
						Toast.makeText(context, "亲, 找不到发短信程序, 无法短信分享! ", Toast.LENGTH_LONG).show();
					}
					break;
				case 3: //邮箱分享
					try{
						// A bare "mailto:" URI with ACTION_SENDTO limits the choice to email apps,
						// and the share text goes in EXTRA_TEXT.
						Intent email_Intent = new Intent(Intent.ACTION_SENDTO,Uri.parse("mailto:"));
						email_Intent.putExtra(Intent.EXTRA_TEXT,getResources().getString(R.string.str_share_7));
						email_Intent.putExtra(Intent.EXTRA_SUBJECT, "我查查条码比价");
						startActivity(email_Intent);
					}catch(Exception e){
						e.printStackTrace();
						// Shown when no email app can take the intent; its one button only closes
						// the dialog.
						AlertDialog.Builder b = new AlertDialog.Builder(context); 
						b.setTitle("提示");    
						b.setMessage("请先创建电子邮件帐户后再使用！"); 
						b.setPositiveButton("确定",new DialogInterface.OnClickListener() {   
							public void onClick(DialogInterface dialog, int which) {   

							}    
						});  
						b.show();
					}
					break;
				}
			}
		});

	}
	/**
	 * Static so other screens can start sending with just a Context; "weibo_platform" picks the
	 * service and the two flags travel as the "weibo_tongyi" and "isScreenShot" extras.
	 */
	public static void startWeiboSendActivity(Context context,String whichType,String content,boolean isPPJSend,boolean isScreenShot) {
		Intent screenShotIntent = new Intent();
		screenShotIntent.putExtra("weibo_content", content);
		screenShotIntent.putExtra("weibo_platform", whichType);
		screenShotIntent.putExtra("weibo_tongyi", isPPJSend);
		screenShotIntent.putExtra("isScreenShot", isScreenShot);
		screenShotIntent.setClass(context, WeiboSendActivity.class);
		context.startActivity(screenShotIntent);
	}
	/**
	 * Opens WccWebView at the authorization URL, which asks for a token in the response. The share
	 * content, platform and flags go along as extras.
	 */
	public static void sina_authroized(Context context,String content,boolean isPPJSend,boolean isScreenShot){
		Intent intent = new Intent(context, WccWebView.class);  
		intent.putExtra("webview_url", "https://api.weibo.com/oauth2/authorize?client_id=YOUR_SINA_APP_KEY&response_type=token&redirect_uri=http://www.share-app.example/weibo/callback&display=mobile");
		intent.putExtra("share_content", content);
		intent.putExtra("weibo_platform","sina");
		intent.putExtra("weibo_tongyi", isPPJSend);
		intent.putExtra("isScreenShot", isScreenShot);
		context.startActivity(intent);
	}

	/**
	 * Same as sina_authroized, but the URL asks for a code in the response and the platform extra
	 * is "tencent".
	 */
	public static void tencent_authroized(Context context,String content,boolean isPPJSend,boolean isScreenShot){
		Intent intent = new Intent(context, WccWebView.class);  
		intent.putExtra("webview_url", "https://open.t.qq.com/cgi-bin/oauth2/authorize?client_id=YOUR_TENCENT_APP_KEY&response_type=code&redirect_uri=http://www.share-app.example/tencent/callback");
		intent.putExtra("share_content", content);
		intent.putExtra("weibo_platform","tencent");
		intent.putExtra("weibo_tongyi", isPPJSend);
		intent.putExtra("isScreenShot", isScreenShot);
		context.startActivity(intent);
	}

	/*********************ListView的适配器内部类****************************/
	private class ShareListAdapter extends BaseAdapter {
		/**
		 * viewHolder is shared across calls and is reassigned on every getView, so it only holds
		 * the row being bound.
		 */
		private LayoutInflater inflater;
		private ViewHolder_share viewHolder;
		public ShareListAdapter() {
			inflater = LayoutInflater.from(context);
		}
		public int getCount() {
			// The row count comes from icon alone, so name needs at least as many entries.
			return icon == null ? 0 : icon.length;
		}
		public Object getItem(int position) {
			// Rows carry no item object; the click listener works from position only.
			return null;
		}
		public long getItemId(int position) {
			return 0;
		}
		public View getView(int position, View convertView, ViewGroup parent) {

			// New rows are inflated once and get their holder stored as the tag; recycled rows
			// reuse that holder and skip the findViewById lookups.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.shareactivity_item, null);
				viewHolder = new ViewHolder_share();
				viewHolder.textView = (TextView)convertView.findViewById(R.id.tv_share);
				viewHolder.img = (WccImageView)convertView.findViewById(R.id.img_share);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder_share) convertView.getTag();
			}
			viewHolder.img.setImageResource(icon[position]);
			viewHolder.textView.setText(name[position]);
			return convertView;
		}
	}
	/*************************** ViewHolder, 缓存列表项中的控件 ***************************/
	public final class ViewHolder_share{
		public TextView textView;
		public WccImageView img;
	}
}
