/*
 * Shows the result of a scanned code: onCreate reads the raw text from the "scan_result" intent
 * extra, binds copy and share actions to that text, and parses it into a ContentBaseInfo on a
 * background thread. The worker thread and the UI communicate only through the Handler. The thread
 * posts show-dialog, close-dialog and search-finished messages in that order. The Handler then
 * calls showViews, which builds the action button, the field list and an optional map marker from
 * the parsed result. The Handler is registered with HardWare under this activity's hashCode and
 * unregistered in onDestroy.
 */
package com.dalvaza;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.Toast;

import com.mapbar.android.maps.GeoPoint;
import com.mapbar.android.maps.MapActivity;
import com.mapbar.android.maps.MapController;
import com.mapbar.android.maps.MapView;
import com.mapbar.android.maps.Overlay;
import com.mapbar.android.maps.OverlayItem;
import com.dalvaza.map.WccItemizedOverlay;
import com.dalvaza.scan.BarcodeScanActivity;
import com.dalvaza.vendor.CouponDetailActivity;
import com.cydalia.datacenter.CommonFieldInfo;
import com.cydalia.datacenter.ContactInfo;
import com.cydalia.datacenter.ContentBaseInfo;
import com.cydalia.datacenter.ContentBaseInfo.ContentFormat;
import com.cydalia.datacenter.DingDingCouponIDInfo;
import com.cydalia.datacenter.EmailMessageInfo;
import com.cydalia.datacenter.ShortMessageInfo;
import com.cydalia.datacenter.WccReportManager;
import com.cydalia.util.CommonFieldViewBar;
import com.cydalia.util.DataConverter;
import com.cydalia.util.HardWare;
import com.cydalia.util.ImageTextView;
import com.cydalia.util.MessageConstant;
import com.cydalia.util.Validator;
import com.cydalia.util.WccAlertDialogBuilder;
import com.cydalia.util.WccConstant;
import com.cydalia.util.WccImageView;
import com.cydalia.util.WccWebView;

import java.util.List;

/**
 * Extends MapActivity because the layout holds a MapView, which is shown only when the parsed
 * content carries a geo field.
 */
public class QRContentResultView extends MapActivity {
	
	String TAG = "ContentResult";
	
	WccImageView img_qrcode;
	WccImageView img_cmbc;
	Button btn_back;
	Button operate;
	
	MapView mapView;
	
	LinearLayout LcontentViews;	
	LinearLayout bottom;
	String[] CloudResult;
	ImageTextView copy;
	ImageTextView shareMessage;
	ImageTextView shareEmail;
	ImageTextView shareMicroblog;
	WccImageView scan;
	
	MapController mapController;
	private List<Overlay> mapOverlays;
	private CommonFieldViewBar original;
	
	private ProgressDialog pDialog;
	private Handler handler;
	
	/**
	 * The position of each entry is the index passed to itemOnClick, so case 0 and case 1 there
	 * must stay in the same order as this array.
	 */
	private CharSequence[] chooseitems ={"新浪微博分享","腾讯微博分享"};
	
	/**
	 * The raw scanned text as received. It may be null when the extra is missing, and every share,
	 * copy and search action reads it.
	 */
	String oricontent;
	/**
	 * Assigned on the worker thread in onCreate and read by showViews only after the
	 * SearchFinished message arrives. It is null before then.
	 */
	ContentBaseInfo resultInfo;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qr_resultview);
		
		img_qrcode = (WccImageView)findViewById(R.id.img_qrcode);
		img_cmbc = (WccImageView)findViewById(R.id.img_qrcode_cmbc);
		btn_back = (Button)findViewById(R.id.btn_qrcode_back);
		operate = (Button)findViewById(R.id.btn_content_operate);
		mapView = (MapView)findViewById(R.id.result_mapview);
		LcontentViews = (LinearLayout)findViewById(R.id.lL_qrcode_resultinfo);
		original = (CommonFieldViewBar)findViewById(R.id.original_info);
		original.setBackgroundResource(R.drawable.bg_panel_xml);

		copy = (ImageTextView)findViewById(R.id.itv_qrcode_copy);
		shareMessage = (ImageTextView)findViewById(R.id.itv_qrcode_message);
		shareEmail = (ImageTextView)findViewById(R.id.itv_qrcode_email);
		shareMicroblog = (ImageTextView)findViewById(R.id.itv_qrcode_weibo);
		scan = (WccImageView)findViewById(R.id.img_qrcode_scan_bottom);
		
		
		btn_back.setOnClickListener(new OnClickListener(){
			@SuppressWarnings("deprecation")
			public void onClick(View v) {
				// finish message
				HardWare.getInstance(getApplicationContext()).sendMessage(MessageConstant.ACTIVITY_CLOSE);
				finish();
			}});
		
		copy.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				try{
					// Uses the deprecated android.text.ClipboardManager, which takes plain text
					// through setText. Any failure only shows a toast.
					ClipboardManager clip = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
					clip.setText(oricontent);
					Toast.makeText(getApplicationContext(), "成功复制到剪贴板", Toast.LENGTH_SHORT).show();
				}catch(Exception e){
					Toast.makeText(getApplicationContext(), "复制失败", Toast.LENGTH_SHORT).show();
				}
			}});
		
		shareEmail.setOnClickListener(new OnClickListener(){
			@SuppressWarnings("deprecation")
			public void onClick(View v) {
				try{
					// The "mailto:" URI has no recipient, so only the body is prefilled. An
					// ActivityNotFoundException, for example when no mail app exists, falls into
					// the catch and shows a dialog.
					Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
					intent.putExtra(Intent.EXTRA_TEXT, oricontent);
					startActivity(intent);
				}catch(Exception e){
					e.printStackTrace();
					
					AlertDialog.Builder b = new AlertDialog.Builder(QRContentResultView.this);
					b.setTitle("提示");
					b.setMessage("请先创建电子邮件帐户后再使用！");
					b.setPositiveButton("确定",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					b.show();
				}
				// This runs after the try/catch, so a mail share is reported even when starting
				// the mail app failed.
				WccReportManager.getInstance(QRContentResultView.this).addReport(
						QRContentResultView.this, "Share.Mail", "QRcode",
						null);
			}});
		
		shareMessage.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				try{
					Intent intent = new Intent(Intent.ACTION_VIEW); 
					// Setting the type after the ACTION_VIEW constructor gives an intent with a
					// MIME type and no data, which targets the system messaging app. The
					// "sms_body" extra carries the scanned text.
					intent.setType("vnd.android-dir/mms-sms"); 
					intent.putExtra("sms_body", oricontent);   
					startActivity(intent);
				}catch(Exception e){
					Toast.makeText(getApplicationContext(), "找不到可使用的短信系统，赶紧去设置一下吧", Toast.LENGTH_SHORT).show();
					return;
				}
				// The SMS share is reported only when startActivity succeeded.
				WccReportManager.getInstance(QRContentResultView.this).addReport(
						QRContentResultView.this, "Share.Sms", "QRcode", null);
			}});
		
		shareMicroblog.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				try{
					// The builder receives the choice labels, a title and the scanned text. The
					// chosen share method is later called on the same builder object.
					WccAlertDialogBuilder bulider = new WccAlertDialogBuilder(QRContentResultView.this, chooseitems, "请选择分享方式",oricontent,null);
					bulider.setHandler(new WccAlertDialogBuilder.ItemHandler() {
						public void itemOnClick(WccAlertDialogBuilder obj, int which) {
							switch(which)
							{
								case 0:		// sina weibo share
									obj.sinaWeiboShare();
									WccReportManager.getInstance(QRContentResultView.this).addReport(
											QRContentResultView.this, "Share.Sina", "QRcode", null);
									break;
								case 1:		// qq weibo share
									obj.qqWeiboShare();
									WccReportManager.getInstance(QRContentResultView.this).addReport(
											QRContentResultView.this, "Share.QQ", "QRcode", null);
									break;
								default:break;
							}
						}
					});
					AlertDialog dialog = bulider.show();
					// Consumes only the first BACK key event (repeat count 0) and dismisses the
					// dialog. Every other key returns false and is handled normally.
					dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
						public boolean onKey(DialogInterface dialog, int keyCode,
								KeyEvent event) {
							if ((keyCode == KeyEvent.KEYCODE_BACK)
									&& event.getRepeatCount() == 0) {
								dialog.dismiss();
								return true;
							}
							return false;
						}
					});
				}catch(Exception e){
					e.printStackTrace();
				}
			}});
		
		scan.setOnClickListener(new OnClickListener(){ 
			public void onClick(View v) {
				Intent intent = new Intent(QRContentResultView.this,
						BarcodeScanActivity.class);
				startActivity(intent);
				// Finishing here means the new scan replaces this result screen and does not stack
				// on top of it.
				finish();
			}});
		
		original.setOnClickListener(new OnClickListener(){
			public void onClick(View v) 
			{
				Intent intent = new Intent(QRContentResultView.this, WccWebView.class);
				// The scanned text is URL-encoded before it is appended as the barcode query
				// parameter, so characters such as '&' or spaces cannot break the URL.
				intent.putExtra("webview_url", WccConstant.WCC_URL+"/search/qrcode?encoding=qr&barcode="+DataConverter.urlEncode(oricontent));
				startActivity(intent);
			}});
			
		
		// The dialog is created here but shown and dismissed only from the handler, on the UI
		// thread.
		pDialog = new ProgressDialog(this);
		pDialog.setMessage("正在分析内容...");
		
		handler = new Handler(){
			
			public void handleMessage(Message msg) {
				try {
					switch(msg.what)
					{
					case MessageConstant.SearchFinished: // scan result parsed
						// When obj is "Cloud", showViews is skipped. With no obj or any other
						// value, the views are built from the locally parsed resultInfo.
						if(msg.obj == null || !"Cloud".equals((String)msg.obj))//是否本地处理
						{
							showViews();
						}
						break;
					case MessageConstant.SHOW_DIALOG: // start
						if(pDialog != null)
							pDialog.show();
						break;
					case MessageConstant.CLOSE_DIALOG: // stop
						if(pDialog!=null&&pDialog.isShowing())
							pDialog.dismiss();
						break;
					case MessageConstant.ACTIVITY_CLOSE: // finish
						finish();
						break;
					default:
						break;
					}
					// The call is inside the try, so an exception thrown by showViews is caught
					// and printed and does not crash the activity.
					super.handleMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		
		// Registration happens before the worker thread starts. onDestroy uses the same hashCode
		// key to remove the handler.
		HardWare.getInstance(getApplicationContext()).RegisterHandler(handler, hashCode());
		oricontent = getIntent().getStringExtra("scan_result");
		
		// The original-text bar is filled only when isEffective accepts the text. An extra image
		// is shown when the text contains either of two fixed markers.
		if(Validator.isEffective(oricontent))
		{
			original.setCommonFieldInfo(new CommonFieldInfo(31, 0,oricontent));
			if(oricontent.contains("shortlink.example/f3UYuR") ||
					oricontent.contains("cards.bank.example"))
			{
				img_cmbc.setVisibility(View.VISIBLE);
			}
		}
		
		// Parsing runs off the UI thread. Because the messages are queued in order, the dialog is
		// dismissed before SearchFinished triggers showViews.
		new Thread(new Runnable(){
			public void run() {
				HardWare.sendMessage(handler, MessageConstant.SHOW_DIALOG);
				resultInfo = ContentBaseInfo.Parser(oricontent);
				HardWare.sendMessage(handler, MessageConstant.CLOSE_DIALOG);
				HardWare.sendMessage(handler, MessageConstant.SearchFinished);
			}
		}).start();
	}
	
	/**
	 * Picks the operate button's label and action from the parsed format, then adds one field bar
	 * per parsed field and a map marker when a geo value exists. It runs on the UI thread because
	 * it is called from the handler.
	 */
	void showViews()
	{
		
		if(ContentFormat.Contact == resultInfo.getFormat())
		{
			operate.setVisibility(View.VISIBLE);
			operate.setText("添加联系人");
			operate.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					addContact((ContactInfo)resultInfo);
				}});
		}
		else if(ContentFormat.EmailMessage == resultInfo.getFormat())
		{
			try{
			// Casting inside the try means a format/type mismatch hides the button instead of
			// crashing. The final local is captured by the click listener.
			final EmailMessageInfo info = (EmailMessageInfo)resultInfo;
			operate.setVisibility(View.VISIBLE);
			operate.setText("发邮件");
			operate.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					try{
						Intent intent = new Intent(Intent.ACTION_SENDTO,
								Uri.parse("mailto:"+info.getSendto()));
						if(Validator.isEffective(info.getSubject()))
							intent.putExtra(Intent.EXTRA_SUBJECT, info.getSubject());
						if(Validator.isEffective(info.getContent()))
							intent.putExtra(Intent.EXTRA_TEXT, info.getContent());
						startActivity(intent);
					}catch(Exception e){
						Toast.makeText(getApplicationContext(), "找不到可使用的邮件系统，赶紧去设置一个吧", Toast.LENGTH_SHORT).show();
						
					}
				}});
			}catch(ClassCastException e){operate.setVisibility(View.GONE);}
		}
		else if(ContentFormat.ShortMessage == resultInfo.getFormat())
		{
			operate.setVisibility(View.VISIBLE);
			operate.setText("发短信");
			operate.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					try{
						// The cast happens at click time, so a mismatch lands in the catch and
						// shows the same toast as a missing SMS app.
						ShortMessageInfo info = (ShortMessageInfo)resultInfo;
						Intent intent = new Intent(Intent.ACTION_SENDTO,
								Uri.parse("smsto:"+info.getSendto()));
						if(Validator.isEffective(info.getContent()))
							intent.putExtra("sms_body", info.getContent());
						startActivity(intent);
					}catch(Exception e){
						Toast.makeText(getApplicationContext(), "找不到可使用的短信系统，赶紧去设置一下吧", Toast.LENGTH_SHORT).show();
					}
				}});
		}else if(ContentFormat.DingDingCoupon == resultInfo.getFormat()){
			operate.setVisibility(View.VISIBLE);
			operate.setText("打开优惠券");
			operate.setOnClickListener(new OnClickListener(){

				public void onClick(View v) {
					Intent intent=new Intent(QRContentResultView.this, CouponDetailActivity.class);
					intent.putExtra("invoker", "QRCode");
					intent.putExtra("DingDindCouponId", ((DingDingCouponIDInfo)resultInfo).getCouponID());
					startActivity(intent);
				}
				
			});
		}else if(ContentFormat.TrainTicket == resultInfo.getFormat()){
			operate.setVisibility(View.VISIBLE);
			operate.setText("防伪小帖示");
			operate.setOnClickListener(new OnClickListener(){

				public void onClick(View v) {
					Intent intent = new Intent(QRContentResultView.this,WccWebView.class);
					intent.putExtra("webview_url", WccConstant.CHECK_TRAIN_TICKETS);
					intent.putExtra("shouldClose", true);
					startActivity(intent);
				}
				
			});
		}
		else if(ContentFormat.FileLink == resultInfo.getFormat())
		{
			operate.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
				}
			});
		}
		
		// Backgrounds depend on position. With 3 fields, index 0 gets the top style, 1 the middle
		// style and 2 the bottom style. With 1 field, head and end stay -1, so the else branch
		// uses the standalone panel style.
		List<CommonFieldInfo> items = resultInfo.getFields();
		if(items != null)
		{
			int size = items.size();
			int head = -1,end =-1;
			if(size>=2)
			{
				head = 0;end = size - 1;
			}
			for(int i=0;i<size;i++)
			{
				CommonFieldViewBar field = new CommonFieldViewBar(this, null);
				field.setCommonFieldInfo(items.get(i));
				if(i == head)
				{
					field.setBackgroundResource(R.drawable.bg_list_above);
				}
				else if(i == end)
				{
					field.setBackgroundResource(R.drawable.bg_list_below);
				}
				else
				{
					if(size ==1 )
					{
						field.setBackgroundResource(R.drawable.bg_panel_xml);
					}else
					{
						field.setBackgroundResource(R.drawable.bg_list_middle);
					}
				}
				LcontentViews.addView(field);
			}
		}
		
		CommonFieldInfo geo = resultInfo.getGeo();
		if(geo!=null)
		{
			try
			{
				mapView.setVisibility(View.VISIBLE);
				// The map takes a third of the screen height, for example 266 px on an 800 px
				// screen, using integer division.
				int size = HardWare.getScreenHeight(getApplicationContext())/3;
				LayoutParams layoutParams =new LayoutParams(LayoutParams.FILL_PARENT, size);
				mapView.setLayoutParams(layoutParams);
				mapView.setClickable(true); 
				mapView.setBuiltInZoomControls(true); 
				mapView.setTraffic(false);	
				mapView.setSatellite(false); 
				
				mapController = mapView.getController(); 
				mapController.setZoom(10); 
				// The geo data is expected as "lat,lng". A missing comma makes location[1] throw,
				// which the catch below absorbs, leaving the map visible but unconfigured.
				String[] location = geo.getData().split(",");
				// degrees to microdegrees
				GeoPoint gpoint = new GeoPoint((int) (DataConverter.parseDouble(location[0])*1E06), (int) (DataConverter.parseDouble(location[1])*1E06));
				mapOverlays = mapView.getOverlays();
				OverlayItem overlayitem = new OverlayItem(gpoint, null, null);
				// The overlay is built from the marker drawable, and the single point is added
				// before the overlay joins the map's list.
				WccItemizedOverlay iconOverlay = new WccItemizedOverlay(getResources().getDrawable(	R.drawable.marker), this);
				iconOverlay.addOverlay(overlayitem);
				mapOverlays.add(iconOverlay);
				// GeoPoint takes microdegrees. For example, 39.9 becomes (int)(39.9*1E06) =
				// 39900000.
				mapController.animateTo(gpoint);
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		// The empty-content toast appears only when there are no parsed fields and the raw text
		// itself is also rejected by isEffective.
		if((items==null || items.size()==0)&&!Validator.isEffective(oricontent))
		{
			Toast.makeText(getApplicationContext(), "该二维码内容空白", Toast.LENGTH_SHORT).show();
		}
	}

	private void addContact(ContactInfo info)
	{
		// A null info does nothing, so no intent is launched.
		if(info != null)
		{
			try
			{
				Uri uri = ContactsContract.Contacts.CONTENT_URI;
				Intent intent = new Intent(Intent.ACTION_INSERT, uri);
				// Name and note are added only when Validate() on the field returns a zero-length
				// result.
				if(info.getName() != null && info.getName().Validate().length()==0)
				{
					intent.putExtra(ContactsContract.Intents.Insert.NAME, info.getName().getData());
				}
				if(info.getNote() != null && info.getNote().Validate().length()==0)
				{
					intent.putExtra(ContactsContract.Intents.Insert.NOTES, info.getNote().getData());	
				}
				List<CommonFieldInfo>  infos = info.getEmails();
				int size;
				// Up to three emails map to the primary, secondary and tertiary extras in list
				// order. Any further entries are dropped. Phones are handled the same way below.
				if(infos != null)
				{
					size = infos.size();
					if(size>0)
					intent.putExtra(ContactsContract.Intents.Insert.EMAIL, infos.get(0).getData());
					if(size>1)
					intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_EMAIL, infos.get(1).getData());
					if(size>2)
					intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_EMAIL, infos.get(2).getData());
				}
				
				infos = info.getPhones();
				if(infos != null)
				{
					size = infos.size();
					if(size>0)
					intent.putExtra(ContactsContract.Intents.Insert.PHONE, infos.get(0).getData());	
					if(size>1)
					intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, infos.get(1).getData());
					if(size>2)
					intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE, infos.get(2).getData());
				}
				
				// Only the first entry is used for organisation, job title, address and IM.
				infos = info.getOrgs();
				if(infos != null && infos.size()>0)
				{
					intent.putExtra(ContactsContract.Intents.Insert.COMPANY, infos.get(0).getData());	
				}
				
				infos = info.getProfessions();
				if(infos != null && infos.size()>0)
				{
					intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, infos.get(0).getData());
				}
				
				infos = info.getAddresses();
				if(infos != null && infos.size()>0)
				{
					intent.putExtra(ContactsContract.Intents.Insert.POSTAL, infos.get(0).getData());	
				}
				
				infos = info.getIMs();
				if(infos != null && infos.size()>0)
				{
					// The IM protocol comes from the first IM field's custom type, converted
					// through getImsProtocol. Its handle is that field's data.
					intent.putExtra(ContactsContract.Intents.Insert.IM_PROTOCOL, CommonFieldInfo.getImsProtocol(infos.get(0).getCustomType()));
					intent.putExtra(ContactsContract.Intents.Insert.IM_HANDLE, infos.get(0).getData());		
				}
				// If no app handles ACTION_INSERT on the contacts URI, the exception is caught and
				// a toast is shown instead.
				startActivity(intent);
			}catch(Exception e){
				Toast.makeText(getApplicationContext(), "找不到可使用的通讯录，赶紧去设置一下吧", Toast.LENGTH_SHORT).show();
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
		// The progress dialog is dismissed before super.onDestroy so that it is not left attached
		// to a destroyed window.
		if(pDialog != null) pDialog.dismiss();
		super.onDestroy();
		// Removes the handler registered in onCreate under the same hashCode key, so HardWare no
		// longer holds a reference to it.
		HardWare.getInstance(getApplicationContext()).UnRegisterHandler(hashCode());
	}

}
