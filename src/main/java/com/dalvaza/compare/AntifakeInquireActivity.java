/*
 * Displays the outcome of an anti-counterfeit code lookup and offers follow-up actions such as
 * price comparison, reporting, rescanning and opening provider links. onCreate reads the scanned
 * code from the launching intent and sends a RequireData request to the application handler. The
 * request carries this activity's key and its own handler as the callback. Replies arrive as
 * messages on that handler: SearchFinished pulls the result from the DataProvider agent stored
 * under the key, showInfo copies it into string fields, and setInfo pushes those into the views
 * and inflates one row per trend item. The same key is used in onDestroy to release and free the
 * agent.
 */
package com.dalvaza.compare;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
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
import com.dalvaza.scan.BarcodeScanActivity;
import com.cydalia.datacenter.CommodityInfo;
import com.cydalia.datacenter.DataProvider;
import com.cydalia.datacenter.ExAntifakeAgent;
import com.cydalia.datacenter.ExAntifakeInfo;
import com.cydalia.datacenter.ImageAble;
import com.cydalia.datacenter.ImagesNotifyer;
import com.cydalia.datacenter.MediaInfo;
import com.cydalia.listener.OnImageUpdateListener;
import com.cydalia.util.AutoSplitTextView;
import com.cydalia.util.HardWare;
import com.cydalia.util.ImageTextView;
import com.cydalia.util.MessageConstant;
import com.cydalia.util.Validator;
import com.cydalia.util.WccImageView;
import com.cydalia.util.WccMapCache;

import java.util.List;

/**
 * Screen for a single lookup. Scanning again starts a new scan screen and closes this one rather
 * than reusing it.
 */
public class AntifakeInquireActivity extends WccActivity
{
	private static final String TAG = "AntifakeInquireActivity";

	private WccImageView img_commodity;
	private Button btn_back, btn_compare, btn_scan;
	private TextView tv_commodity_name, tv_commodity_company, tv_company,
			tv_trends_title, tv_title1, tv_title2;
	private LinearLayout lL_info3, lL_trends, lL_trendsInfo, lL_result;
	private RelativeLayout layout;
	private ImageTextView itv_compare, itv_report;
	private AutoSplitTextView tv_result;
	private RelativeLayout rL_antifakeinquire_company;

	/**
	 * Shared application-wide provider. Agents inside it are keyed by this activity's key.
	 */
	private DataProvider dataprovider;
	private ExAntifakeInfo exAntifakeInfo;
	private List<MediaInfo> list_advMediaInfo;
	/**
	 * String form of this instance's hashCode. It is the MapKey of the request and the lookup and
	 * free key for the agent, so all three must use the same value.
	 */
	private String key;
	private Handler handler;
	/**
	 * Binds an image tag to its source and target view so UpdateView(tag) can refresh that view
	 * when the image arrives.
	 */
	private ImagesNotifyer imagesnotifyer;
	private CommodityInfo commodityInfo;
	private Intent intent;
	private ProgressDialog pDialog;

	/**
	 * These fields start as empty strings. showInfo overwrites them, and setInfo shows each one
	 * only when Validator.isEffective accepts it.
	 */
	private String str_commodity_name = "";
	private String str_commodity_company = "";
	private String str_barcode_antifake = "";
	private String str_barcode_commodity = "";
	private String str_result = "";
	private String str_company_name = "";
	private String str_trends_title = "";
	private String str_title1 = "";
	private String str_title2 = "";
	private String str_url = "";
	/**
	 * Item count of the media list. It stays 0 when the list is null, which skips building the
	 * trend rows.
	 */
	private int size_trends = 0;
	private Bitmap bmp_commodity;

	/**
	 * Selection codes for showImageTextViews. Any other value, such as the 0 from onResume, sets
	 * both icons to the unselected image.
	 */
	private static final int COMPARE = 0x01;
	private static final int REPORT = 0x02;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.antifakeinquire);
		dataprovider = ((WccApplication) getApplication()).getDataProvider();

		initialize();
		findViews();
		setListeners();

		// Must run after initialize, because the request reads key and handler. If the intent
		// lacked "scan_result", getStringExtra gives null and that null is sent as the code.
		startGetStore(str_barcode_antifake);
	}

	private void initialize()
	{
		key = String.valueOf(hashCode());
		imagesnotifyer = new ImagesNotifyer();
		intent = getIntent();
		str_barcode_antifake = intent.getStringExtra("scan_result");

		pDialog = new ProgressDialog(this);
		pDialog.setMessage("正在获取防伪信息...");
		// Cancelling the dialog by back or by an outside touch finishes the whole activity, not
		// just the dialog.
		pDialog.setCancelable(true);
		pDialog.setCanceledOnTouchOutside(true);
		pDialog.setOnCancelListener(new OnCancelListener()
		{

			@Override
			public void onCancel(DialogInterface dialog)
			{
				finish();
			}
		});

		// The no-argument Handler binds to the looper of the thread running onCreate, so every
		// case below can touch views directly.
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				// An exception in any case is caught and dropped, so super.handleMessage still
				// runs and the handler keeps working.
				try
				{
					switch (msg.what)
					{
						// obj is the tag string posted by ImageListener, which is
						// commodityInfo.toString(). It matches the tag given to putTag in
						// showInfo.
						case MessageConstant.ImageChanged:
						{
							// 更新视图
							imagesnotifyer.UpdateView((String) msg.obj);
						}
							break;
						case MessageConstant.SHOW_DIALOG:
						{
							if (pDialog != null)
								pDialog.show();
						}
							break;
						case MessageConstant.CLOSE_DIALOG:
						{
							if (pDialog != null)
								pDialog.dismiss();
						}
							break;
						case MessageConstant.SearchFinished:
						{
							// Reads the result the data layer stored under this activity's key. A
							// null current result leads showInfo to show a toast and finish.
							ExAntifakeAgent agent = dataprovider
									.getExAntifakeAgent(key);
							exAntifakeInfo = agent.getCurData();
							showInfo(exAntifakeInfo);
						}
							break;
						// Posted by the scan button so that finishing happens after the new scan
						// screen has been started.
						case MessageConstant.ACTIVITY_CLOSE:
						{
							finish();
						}
							break;

					}
				}
				catch (Exception e)
				{

				}

				super.handleMessage(msg);
			}
		};

	}

	/**
	 * Packs the request into a WccMapCache with the code, the MapKey, the Callback handler and a
	 * DataType of 40. The reply comes back as messages on handler.
	 */
	void startGetStore(String antifake_barcode)
	{
		WccMapCache map_args = new WccMapCache();
		map_args.put("ExAntifakeCode", antifake_barcode);
		map_args.put("MapKey", key);
		map_args.put("Callback", handler);
		map_args.put("DataType", 40);

		HardWare.sendMessage(WccApplication.getHandler(),
				MessageConstant.RequireData, map_args);
	}

	@Override
	protected void onResume()
	{
		// Passing 0 clears any highlight that a compare or report click left before leaving, so
		// the icons look unselected on return.
		showImageTextViews(0);
		super.onResume();
	}
	private void findViews()
	{
		layout = (RelativeLayout) findViewById(R.id.WccAntifakeInquireLayout);
		// The content stays hidden until showInfo receives a non-null result.
		layout.setVisibility(View.GONE);
		btn_back = (Button) findViewById(R.id.btn_antifakeinquire_back);
		btn_compare = (Button) findViewById(R.id.btn_antifakeinquire_compare);
		img_commodity = (WccImageView) findViewById(R.id.img_antifakeinquire);
		btn_scan = (Button) findViewById(R.id.btn_antifakeinquire_scan);
		tv_company = (TextView) findViewById(R.id.tv_antifakeinquire_company);
		tv_commodity_name = (TextView) findViewById(R.id.tv_antifakeinquire_commodity_name);
		tv_commodity_company = (TextView) findViewById(R.id.tv_antifakeinquire_commodity_company);
		tv_result = (AutoSplitTextView) findViewById(R.id.tv_antifakeinquire_result);
		tv_trends_title = (TextView) findViewById(R.id.tv_antifakeinquire_trends_title);
		tv_title1 = (TextView) findViewById(R.id.tv_antifakeinquire_info2_title);
		tv_title2 = (TextView) findViewById(R.id.tv_antifakeinquire_info3_title);
		itv_compare = (ImageTextView) findViewById(R.id.itv_antifakeinquire_compare);
		itv_report = (ImageTextView) findViewById(R.id.itv_antifakeinquire_report);
		rL_antifakeinquire_company = (RelativeLayout) findViewById(R.id.rL_antifakeinquire_company);
		lL_trendsInfo = (LinearLayout) findViewById(R.id.lL_detail_company_trends);
		lL_result = (LinearLayout) findViewById(R.id.lL_antifakeinquire_result);
		lL_info3 = (LinearLayout) findViewById(R.id.lL_antifakeinquire_info3);
		lL_trends = (LinearLayout) findViewById(R.id.lL_antifakeinquire_company_trends);

	}

	private void setListeners()
	{
		btn_back.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		btn_compare.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Comparison needs the commodity barcode. That barcode is only set when the result
				// carried a commodity, so without one the user gets a toast instead.
				if (Validator.isEffective(str_barcode_commodity))
				{
					showImageTextViews(COMPARE);
					Intent intent = new Intent(AntifakeInquireActivity.this, WccCommodityActivity.class);
					intent.putExtra("scan_result", str_barcode_commodity);
					// RequireAction is passed on as is, for WccCommodityActivity to read.
					intent.putExtra("RequireAction", 11469302);
					startActivity(intent);
				}
				else
				{
					Toast.makeText(AntifakeInquireActivity.this, "暂无该商品的价格信息!",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		itv_compare.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (Validator.isEffective(str_barcode_commodity))
				{
					showImageTextViews(COMPARE);
					Intent intent = new Intent(AntifakeInquireActivity.this, WccCommodityActivity.class);
					intent.putExtra("scan_result", str_barcode_commodity);
					intent.putExtra("RequireAction", 11469302);
					startActivity(intent);
				}
				else
				{
					Toast.makeText(AntifakeInquireActivity.this, "暂无该商品的价格信息!",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		itv_report.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				showImageTextViews(REPORT);
				Intent intent = new Intent(AntifakeInquireActivity.this,
						MyReportActivity.class);
				startActivity(intent);
			}
		});
		btn_scan.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(AntifakeInquireActivity.this,
						BarcodeScanActivity.class);
				intent.putExtra("ScanType", 0);
				startActivity(intent);

				// This screen closes through a handler message instead of a direct finish.
				HardWare.sendMessage(handler, MessageConstant.ACTIVITY_CLOSE);
			}
		});

		rL_antifakeinquire_company.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// str_url here is the field set from getProviderRes. Taps are ignored until a
				// result supplies it.
				if (Validator.isEffective(str_url))
				{
					HardWare.startWebView(str_url, AntifakeInquireActivity.this);
				}
			}
		});

	}

	/**
	 * A null result shows a toast and finishes. A result with no commodity leaves the commodity
	 * fields at their earlier values, which are empty on first use.
	 */
	private void showInfo(ExAntifakeInfo exAntifakeInfo)
	{
		if (exAntifakeInfo != null)
		{
			layout.setVisibility(View.VISIBLE);

			commodityInfo = exAntifakeInfo.getCommodity();

			if (commodityInfo != null)
			{
				// The tag is commodityInfo.toString(), the same string ImageListener posts, so
				// UpdateView can find img_commodity later.
				imagesnotifyer.putTag(commodityInfo.toString(), commodityInfo,
						img_commodity);

				commodityInfo.setImageUpdateListener(new ImageListener(
						commodityInfo));

				str_commodity_name = commodityInfo.getName();
				str_commodity_company = commodityInfo.getManufacturer();
				str_barcode_commodity = commodityInfo.getBarcode();

				// This may give no bitmap yet. setInfo only sets the image when it is non-null,
				// and a later load arrives through ImageListener.
				bmp_commodity = commodityInfo.LoadBitmap();
			}

			str_barcode_antifake = exAntifakeInfo.getAntifakeCode();
			str_company_name = exAntifakeInfo.getProvider();
			str_result = exAntifakeInfo.getIdentifyResult();
			str_trends_title = exAntifakeInfo.getExMediaTitle();
			str_title1 = exAntifakeInfo.getResultTitle();
			str_title2 = exAntifakeInfo.getCompanyTitle();
			list_advMediaInfo = exAntifakeInfo.getMedias();
			str_url = exAntifakeInfo.getProviderRes();

			setInfo();
		}

		else
		{
			Toast.makeText(this, "暂时无法获取该商品的防伪信息!", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * Copies the fields into the views. Each text is set only when valid, so empty values keep the
	 * layout's default text.
	 */
	private void setInfo()
	{
		if (Validator.isEffective(str_commodity_name))
		{
			tv_commodity_name.setText(str_commodity_name);
		}
		if (Validator.isEffective(str_commodity_company))
		{
			tv_commodity_company.setText(str_commodity_company);
		}
		if (Validator.isEffective(str_company_name))
		{
			tv_company.setText(str_company_name);
			// The company section is shown only when a provider name exists. The result section
			// works the other way and is hidden when the result is empty.
			lL_info3.setVisibility(View.VISIBLE);
		}
		if (Validator.isEffective(str_result))
		{
			tv_result.setText(str_result);
		} else {
			lL_result.setVisibility(View.GONE);
		}
		if (Validator.isEffective(str_trends_title))
		{
			tv_trends_title.setText(str_trends_title);
		}
		if (Validator.isEffective(str_title1))
		{
			tv_title1.setText(str_title1);
		}
		if (Validator.isEffective(str_title2))
		{
			tv_title2.setText(str_title2);
		}
		if (bmp_commodity != null)
			img_commodity.setImageBitmap(bmp_commodity);
		if (list_advMediaInfo != null)
		{
			size_trends = list_advMediaInfo.size();
			if (size_trends > 0) {
				lL_trends.setVisibility(View.VISIBLE);
			}
		}

		// The compare button is only revealed when a commodity barcode exists. Its click handler
		// checks the barcode again.
		if (Validator.isEffective(str_barcode_commodity)) {
			btn_compare.setVisibility(View.VISIBLE);
		}

		// Any failure while building trend rows is swallowed, so rows added before the failure
		// stay and the rest of the screen remains usable.
		try
		{
		if (size_trends > 0)
		{
			for (int i = 0; i < size_trends; i++)
			{
				MediaInfo info = list_advMediaInfo.get(i);
				if(info != null)
				{
					String str_content = info.getTitle();
					// This local str_url shadows the field. Each row's listener captures its own
					// item's site, not the provider link.
					final String str_url = info.getWebSite();
					LinearLayout layout = (LinearLayout) LayoutInflater
							.from(this).inflate(R.layout.antifake_trends_item,
									null);
					TextView tv_content = (TextView) layout
							.findViewById(R.id.tv_antifake_trends_item_content);
					if (Validator.isEffective(str_content))
					{
						tv_content.setText(str_content);
					}
					if (Validator.isEffective(str_url))
					{
						layout.setOnClickListener(new OnClickListener()
						{

							@Override
							public void onClick(View arg0)
							{
								HardWare.startWebView(str_url,
										AntifakeInquireActivity.this);

							}
						});
					}
					// Background follows the row's position. For 3 items, i=0 gets above, i=1
					// middle and i=2 below, while a single item gets the small panel. Null items
					// are skipped but still count in size_trends.
					if (1 == size_trends)
					{
						layout.setBackgroundResource(R.drawable.bg_panel_small);
					}
					else if (i == 0)
					{
						layout.setBackgroundResource(R.drawable.bg_list_above);
					}
					else if (size_trends - 1 == i)
					{
						layout.setBackgroundResource(R.drawable.bg_list_below);
					}
					else
					{
						layout.setBackgroundResource(R.drawable.bg_list_middle);
					}
					
					lL_trendsInfo.addView(layout);
				}
			}
		}
		}catch(Exception e)
		{
			
		}
	}

	private void showImageTextViews(int select_index)
	{
		if (select_index == COMPARE)
		{//比价
			itv_compare.setImageResource(R.drawable.qrcode_copy_sel);
			itv_report.setImageResource(R.drawable.qrcode_msg_nor);
		}
		else if (select_index == REPORT)
		{//评论
			itv_compare.setImageResource(R.drawable.qrcode_copy_nor);
			itv_report.setImageResource(R.drawable.qrcode_msg_sel);
		}
		else
		{
			itv_compare.setImageResource(R.drawable.qrcode_copy_nor);
			itv_report.setImageResource(R.drawable.qrcode_msg_nor);
		}
	}


	/**
	 * Forwards image-load completion from the data object to the UI handler, sending the object's
	 * toString as the tag.
	 */
	class ImageListener implements OnImageUpdateListener
	{
		ImageAble info;

		ImageListener(ImageAble image)
		{
			info = image;
		}

		@Override
		public void OnImageUpdate()
		{
			HardWare.sendMessage(handler,
					MessageConstant.ImageChanged, info
							.toString());
		}
	}
	
	/**
	 * Tears down in this order: dismiss the dialog, drop the bitmap reference, clear the notifier,
	 * then reset and release the agent before the provider frees its key.
	 */
	private void beforeExit() {

		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}

		img_commodity.setImageBitmap(null);
		bmp_commodity = null;
		
		if (imagesnotifyer != null) {
			imagesnotifyer.Clear();
		}
	
		// A failure while resetting the agent is swallowed so freeAgent still runs for this key.
		try {
		ExAntifakeAgent agent = dataprovider.getExAntifakeAgent(key);
		if (agent != null) {
			agent.setAction(0);
			agent.ReleaseData();
		}
		}catch (Exception e) {
		}
		dataprovider.freeAgent(key);
	}
	
	@Override
	protected void onDestroy() {
		beforeExit();

		super.onDestroy();
	}

}
