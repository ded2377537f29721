/*
 * Shows the tracking result for one scanned parcel code. onCreate reads the code, carrier name and
 * format from the launching Intent, then loadExpressInfo posts a request map to the application
 * handler, with this screen's handler as the callback. Replies come back as messages:
 * SearchFinished stores the ExpressInfo, and HandleResult picks what to show: the trace list, a
 * check-code image with an input box, a no-info panel, or a toast followed by finish. Tapping the
 * check-code image or committing typed text calls loadExpressInfo again with the current input.
 * onDestroy cancels the pending request under the same key and unregisters the handler.
 */
package com.dalvaza.compare;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvaza.BaseActivity;
import com.dalvaza.R;
import com.dalvaza.WccApplication;
import com.dalvaza.scan.BarcodeScanActivity;
import com.cydalia.datacenter.AdvertisementManager;
import com.cydalia.datacenter.ExpressInfo;
import com.cydalia.datacenter.ImagesManager;
import com.cydalia.datacenter.WccConfigure;
import com.cydalia.util.HardWare;
import com.cydalia.util.MessageConstant;
import com.cydalia.util.Validator;
import com.cydalia.util.WccBannerBar;
import com.cydalia.util.WccImageView;
import com.cydalia.util.WccMapCache;

import java.util.List;

/**
 * Screen state lives in fields filled by findViews and by replies; the handler is its only entry
 * point for server data.
 */
public class LogisticsDetailActivity extends BaseActivity
{
	String TAG = "LogisticsDetailActivity";	

	private Button btn_scan; 
	private Button btn_back;
	private Button btn_share;
	private TextView tv_company_name;
	private TextView tv_company_number;
	private RelativeLayout rLayout_number;
	private RelativeLayout rLayout_name;
	private RelativeLayout Rlayout_detailinfo;
	private LinearLayout Llayout_noinfo;
	private TextView tv_support_expressname;	
	private ListView listView;
	private ProgressDialog pd;
	private listAdapter adapter;
	
	/**
	 * Check-code widgets, shown in place of the trace list when a reply carries a decodable Base64
	 * image.
	 */
	LinearLayout lv_checkcode;
	WccImageView checkcodeImage;
    EditText checkcodeInput;
    Button checkcodeCommit;
	
	/**
	 * Caches each row's TextView in the row's tag so recycled rows skip findViewById.
	 */
	public final class ViewHolder
	{
		public TextView tv_content;
	}
	/**
	 * Set once in onCreate from hashCode; the same string tags each request as MapKey and the
	 * cancel sent in onDestroy.
	 */
	String key;
	
	private ExpressInfo expressinfo;
	private String str_barcode;
	private String str_company_name;
	private String str_company_number;
	/**
	 * Result type from the scanner Intent, forwarded unchanged as the Format argument.
	 */
	private String format = "";
	private String str_support_expressname = "";
	/**
	 * Carrier name from the Intent; it is sent as null when not effective, and handed back to the
	 * scanner on rescan.
	 */
	private String str_exname = "";
	
	/**
	 * Order matters: the share dialog maps index 0 to the SMS intent and index 1 to
	 * WeiboSendActivity.
	 */
	private CharSequence[] chooseitems = {"短信","新浪微博"};
	private String str_url = "";
     
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logisticsdetail);
		// The activity's hashCode also registers and unregisters the handler with HardWare, so all
		// three uses stay tied to this instance.
		key = String.valueOf(this.hashCode());
		
		Intent intent = getIntent();
		str_barcode = intent.getStringExtra("scan_result");		
		str_exname = intent.getStringExtra("expressName");
		format = intent.getStringExtra("result_type");
		
		findViews();
		setListeners();
		
		// Cancelling the dialog, for example with the back key, also finishes the activity,
		// because without a reply there is nothing to show.
		pd = new ProgressDialog(this);
		pd.setMessage("正在获取...");
		pd.setCancelable(true);
	    pd.setCanceledOnTouchOutside(false);
	    pd.setOnCancelListener(new DialogInterface.OnCancelListener() 
	    {
			public void onCancel(DialogInterface dialog) 
			{
				dialog.dismiss();
				LogisticsDetailActivity.this.finish();
			}
	    });
	    handler = new Handler() 
		{
			public void handleMessage(Message msg) 
			{
				try 
				{
					switch (msg.what) 
					{
						case MessageConstant.SHOW_DIALOG:		// show progress
							if (pd != null) 
							{
								pd.show();
							}
						break;
						case MessageConstant.CLOSE_DIALOG:		// dismiss progress
							if (pd != null) 
							{
								pd.dismiss();
							}
						break;
						// msg.obj must be an Integer. Adverts are set only when the advert setting
						// is on and the tag equals 12.
						case 11469105:		// banner response
						{
							if(WccConfigure.getIsShowAdvert(LogisticsDetailActivity.this))
							{
								int tag = (Integer) msg.obj;
								if(tag == 12)
								{
									setAdverts(tag);
								}
							}
							
						}
						break;
						// arg1 21 matches DataType 21 in loadExpressInfo. With any other arg1, the
						// previous expressinfo is kept, but HandleResult still runs on it.
						case MessageConstant.SearchFinished:		// express info response
							if(msg.arg1 == 21)
							{
								expressinfo = (ExpressInfo)msg.obj;	
							}
							HandleResult();
						break;
						case MessageConstant.ACTIVITY_CLOSE:		// back
							finish();
						break;
					}
					super.handleMessage(msg);

				} catch (Exception e) 
				{
				}
			}
		};
		
		// The handler is registered under hashCode and removed in onDestroy with the same number.
		HardWare.getInstance(getApplicationContext()).RegisterHandler(handler,this.hashCode());
		
		WccBannerBar banner = (WccBannerBar) findViewById(R.id.express_bannerbar);
		banner.init(true,true,false,false,true);
		putBanner(AdvertisementManager.AdvType.Express,banner);

		// The first request must come after handler is assigned, because the request map carries
		// it as Callback.
		loadExpressInfo();

	}//end of oncreate
	
	@Override
	protected void onResume() 
	{
		super.onResume();
	}
	
	/**
	 * Must run before setListeners and loadExpressInfo, which both read these views.
	 */
	private void findViews()
	{
		btn_scan = (Button)findViewById(R.id.btn_logisticsdetail_scan );
		btn_back = (Button)findViewById(R.id.btn_logisticsdetail_back );
		btn_share= (Button)findViewById(R.id.btn_logisticsdetail_share );		
		tv_company_name = (TextView)findViewById(R.id.tv_logisticsdetail_company_name);
		tv_company_number = (TextView)findViewById(R.id.tv_logisticsdetail_company_number);
		tv_support_expressname = (TextView)findViewById(R.id.tv_support_expressname);
		
		lv_checkcode = (LinearLayout)findViewById(R.id.lL_logisticsdetail_checkcode);
		checkcodeImage = (WccImageView)findViewById(R.id.logisticsdetail_checkcodeImage);
        checkcodeInput = (EditText)findViewById(R.id.logisticsdetail_checkcodeInput);
        checkcodeCommit = (Button)findViewById(R.id.logisticsdetail_checkcodeCommit);

		Llayout_noinfo = (LinearLayout)findViewById(R.id.Llayout_logisticsdetail_no_messageinfo);
		Rlayout_detailinfo = (RelativeLayout)findViewById(R.id.rL_logisticsdetail_detailinfo);		
		listView = (ListView)findViewById(R.id.logisticsdetail_list);		
		// The adapter starts with null data, so the list shows zero rows until a trace arrives.
		adapter = new listAdapter();
		listView.setAdapter(adapter);
		
		rLayout_number = (RelativeLayout)findViewById(R.id.rL_logisticsdetail_company_number);
		rLayout_name = (RelativeLayout)findViewById(R.id.rL_logisticsdetail_company_name);
	}
	
	/**
	 * Chooses the view from the error code string. For "0" with a check code, the image is
	 * decoded; if decoding yields null, nothing changes visibility. For "255", an effective
	 * express id goes to showNoDetailInfo and anything else gets a toast and finish. Unlisted
	 * codes change nothing. A null expressinfo gets a toast and finish.
	 */
	private void HandleResult()
	{
		if(expressinfo != null)
		{
			String str_errorno = expressinfo.getErrorType();
			if("0".equals(str_errorno))						//0正常返回
			{
				str_company_name = expressinfo.getCompanyName();
				str_company_number = expressinfo.getExpressId();
				
				tv_company_name.setText(str_company_name);
				tv_company_number.setText(str_company_number);
				
				if(Validator.isEffective(expressinfo.getCheckCode())){
					Bitmap bmp=ImagesManager.getBitmapByBase64(expressinfo.getCheckCode());
					if(bmp!=null){
						lv_checkcode.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
						checkcodeImage.setImageBitmap(bmp);
					}
				}else{
					lv_checkcode.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);					
					listView.clearFocus();
					// Copies the trace strings into an array, which listAdapter reads by position.
					adapter.data = expressinfo.getExpressTrace().toArray();
					adapter.notifyDataSetChanged();							
				}
				
				rLayout_name.setVisibility(View.VISIBLE);
				rLayout_number.setVisibility(View.VISIBLE);							
			}
			else if("1".equals(str_errorno))		//1没有相关物流信息返回
			{
				showNoDetailInfo();
			}
			else if("254".equals(str_errorno))		//254接口调用异常
			{				
				Toast.makeText(this, "网络服务异常，获取信息失败！", Toast.LENGTH_SHORT).show();
				finish();
			}
			else if("255".equals(str_errorno))
			{				
				// With an id but code 255, the no-info panel can still show that id.
				if(Validator.isEffective(expressinfo.getExpressId()))
				{
					showNoDetailInfo();
				}
				else
				{
					Toast.makeText(this, "获取该快递信息失败！", Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		}
		else
		{
			Toast.makeText(this, "未找到相关物流信息，可能已过期或尚未入库！", Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	
	/**
	 * Switches to the no-info panel only when the trace is empty and there is no check code;
	 * otherwise the current layout stays. With the name row hidden, the number row takes an
	 * all-round background.
	 */
	private void showNoDetailInfo()
	{
		List<String> list_message = expressinfo.getExpressTrace();
		String str_check=expressinfo.getCheckCode();
		if((list_message.size() == 0)&&(!Validator.isEffective(str_check)))					
		{
			str_company_number = expressinfo.getExpressId();
			tv_company_number.setText(str_company_number);
								
			rLayout_number.setBackgroundResource(R.drawable.bg_list_all);
			rLayout_number.setVisibility(View.VISIBLE);
			rLayout_name.setVisibility(View.GONE);
			
			// Lets long tips text scroll inside the TextView.
			tv_support_expressname.setMovementMethod(ScrollingMovementMethod.getInstance());
			str_support_expressname = expressinfo.getTips();
			// Tips replace the layout's text only when effective.
			if(Validator.isEffective(str_support_expressname))
			{								
				tv_support_expressname.setText(str_support_expressname);
			}				
			Llayout_noinfo.setVisibility(View.VISIBLE);
			Rlayout_detailinfo.setVisibility(View.GONE);
		}
	}
		
	private void setListeners()
	{
		btn_back.setOnClickListener(new View.OnClickListener() 
        {			
        	public void onClick(View v) 
        	{		  
        		LogisticsDetailActivity.this.finish();
        	}
        });		 
		
		// Reopens the scanner with ScanType 3 and the carrier name, then finishes so this screen
		// leaves the back stack.
		btn_scan.setOnClickListener(new View.OnClickListener()
        {			
        	public void onClick(View v) 
        	{
        		Intent intent=new Intent(LogisticsDetailActivity.this,BarcodeScanActivity.class);
				intent.putExtra("ScanType", 3);
				intent.putExtra("expressName", str_exname);
        		LogisticsDetailActivity.this.startActivity(intent);
        		LogisticsDetailActivity.this.finish();
        	}        	
        });
		
		btn_share.setOnClickListener(new View.OnClickListener()
        {			
        	public void onClick(View v) 
        	{
        		AlertDialog.Builder alertDialog = new AlertDialog.Builder(LogisticsDetailActivity.this);
				alertDialog.setTitle("请选择分享方式");
				alertDialog.setItems(chooseitems, new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							// 短信								
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setType("vnd.android-dir/mms-sms");
							intent.putExtra("sms_body", str_url);
							startActivity(intent);
							break;
						case 1:
							Intent i = new Intent(LogisticsDetailActivity.this,WeiboSendActivity.class);
							Bundle b = new Bundle();
							b.putString("weibo_content", str_url);
							// The islogin flag is added only when the user is logged in; otherwise
							// the key is absent.
							boolean isLogin = WccConfigure.getIsUserLogin(getApplicationContext());
							if(isLogin)
							{
								b.putBoolean("islogin",true);
							}
							i.putExtras(b);
							LogisticsDetailActivity.this.startActivity(i);
							break;
						default:
							break;
						}
					}				
				});
				alertDialog.show();
        	}        	
        });
		// Tapping the image asks for a fresh check code; clearing the input first makes that
		// request carry an empty CheckCode.
		checkcodeImage.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				checkcodeInput.setText("");
				loadExpressInfo();
			}
		});
		checkcodeCommit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    // A request is sent only when typed text is effective; otherwise a toast prompts
			    // for input.
			    if(Validator.isEffective(checkcodeInput.getText().toString()))
				loadExpressInfo();	
			    else Toast.makeText(LogisticsDetailActivity.this, "请输入校验码~", Toast.LENGTH_SHORT).show();
				
			}
		});
	}
	
	
	/**
	 * Each call posts a new request under the same MapKey, carrying whatever the input box holds,
	 * empty string included.
	 */
	void loadExpressInfo()
    {
		String checkcode = checkcodeInput.getText().toString();
    	String exname = str_exname;
        // An ineffective carrier name is sent as null rather than as an empty or blank string.
        if(!Validator.isEffective(str_exname))
        	exname = null;
        
    	WccMapCache mapArgs = new WccMapCache();
        mapArgs.put("MapKey", key);
        mapArgs.put("Callback", handler);
        mapArgs.put("DataType", 21);
        mapArgs.put("ExpressCode", str_barcode);
        mapArgs.put("Format", format);
        mapArgs.put("CheckCode", checkcode);
        mapArgs.put("ExName", exname);
        // request express info
    	HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireData, mapArgs);
    }
	
	@Override
	protected void onDestroy() 
	{
		// The dialog is dismissed before the window goes away, since a showing dialog on a
		// destroyed activity leaks its window.
		if(pd != null) pd.dismiss();
		// cancel express info request
		HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireCancel, key);
		// After unregistering, replies that arrive late no longer reach this handler.
		HardWare.getInstance(getApplicationContext()).UnRegisterHandler(this.hashCode());
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Rows are display-only: isEnabled returns false for every position, and getItem and getItemId
	 * return fixed values.
	 */
	public class listAdapter extends BaseAdapter
    {	
		private LayoutInflater mInflater;
		ViewHolder viewHolder;
		/**
		 * Set directly by HandleResult; null means zero rows.
		 */
		public Object[] data = null;
    	public listAdapter()
        { 
        	// Inflates with the application's context.
        	mInflater = LayoutInflater.from(((WccApplication)getApplication()).getContext());
        }
		public int getCount() 
		{
			return data == null ? 0 :data.length;
		}
		public Object getItem(int position) 
		{
			return null;
		}
		public long getItemId(int position) 
		{
			return 0;
		}
		public boolean isEnabled(int position) 
		{
			return false;
		}
		public View getView(int position, View convertView, ViewGroup parent) 
		{	
			String str_content = null;
			// Positions outside data, or a null data, yield no row.
			if(data != null && position >= 0 && position < data.length)
			{
				// The cast holds because data comes from getExpressTrace, a List of String.
				str_content = (String)data[position];
			}
			else
			{				
				return null;
			}
			// Inflates a row and builds its holder only when no recycled view is offered;
			// otherwise the holder comes from the tag.
			if (convertView == null) 
			{
				convertView = mInflater.inflate(R.layout.logisticsdetail_item,null);
				viewHolder = new ViewHolder();
				viewHolder.tv_content = (TextView)convertView.findViewById(R.id.tv_logisticsdetail_content);
				convertView.setTag(viewHolder);
			}
			else 
			{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			viewHolder.tv_content.setText(str_content);	
			return convertView;
		}
    }
}
