/*
 * Shows the details of one inspected product, either a failed ("exposure") item or a passed one,
 * chosen by the "isPassed" extra. The data arrives either as a Parcelable in the starting intent
 * or, when that is absent, through a request posted to the application handler; the reply comes
 * back on this activity's Handler. Both paths run getInfo, which copies CommodityInfo fields into
 * the str_ fields, and then setInfo, which renders only those strings, so getInfo must come first.
 * The share button builds text from the same strings and opens a share-choice dialog. flag_share
 * stops a second dialog from opening until something re-enables sharing.
 */
package com.dalvaza.compare;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvaza.R;
import com.dalvaza.WccActivity;
import com.dalvaza.WccApplication;
import com.cydalia.datacenter.CommodityInfo;
import com.cydalia.datacenter.WccReportManager;
import com.cydalia.util.HardWare;
import com.cydalia.util.MessageConstant;
import com.cydalia.util.Validator;
import com.cydalia.util.WccAlertDialogBuilder;
import com.cydalia.util.WccImageView;
import com.cydalia.util.WccMapCache;

public class ExposureDetailInfoActivity extends WccActivity
{	
	private TextView tv_titlename;//标题
	private Button btn_back;//返回按钮
	private Button btn_share;//分享按钮
	private TextView tv_name;//商品名称
	private TextView tv_source;//曝光来源
	private WccImageView img_arrow_url;
	private TextView tv_danger;//危害
	private TextView tv_vender;//生产厂家
	private TextView tv_result;//检验结果
	private WccImageView img_arrow;
	private TextView tv_date;//生产日期
	private TextView tv_num;//产品批号
	private RelativeLayout rl_name;
	private RelativeLayout rl_source;
	private LinearLayout ll_danger;
	private LinearLayout ll_num;
	private LinearLayout ll_date;
	
	private ProgressDialog pDialog;

	private String str_name = "";//产品名
	private String str_standard = "";//规格
	private String str_barcode = "";//条形码
	private String str_danger = "";//危害
	private String str_source = "";//曝光来源
	private String str_vender = "";//生产厂家
	private String str_result = "";//检验结果
	private String str_inspect_date = "";//来源发布时间
	private String str_manufacture_date = "";//生产日期
	private String str_num = "";//批号
	private String str_source_url = "";//源地址链接
	private String str_titlename = "";//标题名称
	/**
	 * Decides the title text, the result colour and fallback text, whether the danger row is
	 * shown, and the verdict word in the share text.
	 */
	private boolean isPassed = false;//true为合格列表，false为曝光列表
	
	/**
	 * False while a share dialog is open. It is set back to true by the back key in that dialog,
	 * by a DismissWccAlertDialog message, or by onResume.
	 */
	private boolean flag_share = true;//防连击
	private String str_weibo_content = "";
	private String str_exposureId = "";
	
	private Handler handler;
	/**
	 * String form of hashCode(), sent as "MapKey" with the data request and again as the payload
	 * of RequireCancel in onDestroy, so both messages name the same request.
	 */
	String key;
	private Intent intent;
	
	/**
	 * Defaults to true. The name row becomes clickable only when this is true and the barcode is
	 * non-empty.
	 */
	private boolean nameClickable = true;
	
	private CommodityInfo commodityInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exposuredetailinfo);

		key = "" + hashCode();

		intent = getIntent();
		isPassed = intent.getBooleanExtra("isPassed", false);
		str_exposureId = intent.getStringExtra("exposureid");
		// When a CommodityInfo is passed in, no network request is made and the screen is filled
		// at once.
		Parcelable p = intent.getParcelableExtra("exposure_data");
		if (p != null)
			commodityInfo = (CommodityInfo) p;
		nameClickable = intent.getBooleanExtra("nameClickable", true);

		findViews();
		setListeners();

		pDialog = new ProgressDialog(this);
		pDialog.setMessage("正在获取信息...");
		// Cancelling the progress dialog, for example with the back key, finishes the activity,
		// because nothing can be shown without the data.
		pDialog.setCancelable(true);
		pDialog.setCanceledOnTouchOutside(false);
		pDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				finish();
			}
		});


		// Created in onCreate, so it is bound to the main thread's looper and may touch views in
		// handleMessage.
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				// Any exception thrown while handling a message is caught and ignored, so the
				// screen keeps its previous state.
				try
				{
					super.handleMessage(msg);

					switch (msg.what)
					{
					case MessageConstant.SearchFinished://数据返回
						// Only replies whose arg1 equals the 51 sent as "DataType" in the request
						// are accepted; replies for other data types are ignored.
						if (msg.arg1 == 51)
						{
							commodityInfo = (CommodityInfo) msg.obj;

							getInfo();
							setInfo();
						} 
						break;
					case MessageConstant.SHOW_DIALOG://显示进度框
						if (pDialog != null)
							pDialog.show();
						break;
					case MessageConstant.CLOSE_DIALOG://关闭进度框
						if (pDialog != null)
							pDialog.dismiss();
						break;
					case MessageConstant.MainMessage.DismissWccAlertDialog://允许再次分享
						flag_share = true;
						break;
					default:
						break;
					}
				} catch (Exception ex)
				{

				}
			}
		};
		
		// Registered under hashCode(); onDestroy unregisters with the same id.
		HardWare.getInstance(getApplicationContext()).RegisterHandler(handler,hashCode());
		
		// Without intent data, the details are requested only when a network is available.
		// Otherwise a toast is shown and the activity stays open with its empty views.
		if(commodityInfo == null)
		{
			if(HardWare.isNetworkAvailable(getApplicationContext()))
			{
				//请求曝光详情
				WccMapCache map = new WccMapCache();		
				map.put("MapKey", key);
				map.put("Callback", handler);
				map.put("DataType", 51); 	
				map.put("ExposureId", str_exposureId); 					
				HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireData, map);
			}
			else
			{
				Toast.makeText(this, "抱歉，获取信息失败，请检查网络！", Toast.LENGTH_SHORT).show();
			}
		}
		else
		{
			getInfo();
			setInfo();			
		}

	}
	
	@Override
	protected void onDestroy()
	{
		// Dismissing the dialog before the activity is torn down keeps its window from being
		// leaked.
		if(pDialog != null) pDialog.dismiss();
		HardWare.getInstance(getApplicationContext()).UnRegisterHandler(hashCode());
		
		// Cancels any pending request tied to this activity's key.
		HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireCancel, key);
		
		super.onDestroy();
	}
	
	@Override
	protected void onResume()
	{
		// Coming back to this screen re-enables sharing even if the share dialog was not closed
		// with the back key.
		flag_share = true;
		super.onResume();		
	}

	private void findViews()
	{
		tv_titlename = (TextView) findViewById(R.id.tv_exposuredetailinfo_titlename);
		btn_back = (Button) findViewById(R.id.btn_exposuredetailinfo_back);
		btn_share = (Button) findViewById(R.id.btn_exposuredetailinfo_share);
		tv_name = (TextView) findViewById(R.id.tv_exposuredetailinfo_commodity);
		tv_source = (TextView) findViewById(R.id.tv_exposuredetailinfo_source);
		tv_danger = (TextView) findViewById(R.id.tv_exposuredetailinfo_danger);
		tv_vender = (TextView) findViewById(R.id.tv_exposuredetailinfo_vender);
		tv_result = (TextView) findViewById(R.id.tv_exposuredetailinfo_result);
		tv_date = (TextView) findViewById(R.id.tv_exposuredetailinfo_date);
		tv_num = (TextView) findViewById(R.id.tv_exposuredetailinfo_num);
		rl_name = (RelativeLayout) findViewById(R.id.rL_exposuredetailinfo_commodity);
		rl_source = (RelativeLayout) findViewById(R.id.rL_exposuredetailinfo_source);
		ll_danger = (LinearLayout) findViewById(R.id.lL_exposuredetailinfo_danger);
		ll_num = (LinearLayout) findViewById(R.id.lL_exposuredetailinfo_num);
		ll_date = (LinearLayout) findViewById(R.id.lL_exposuredetailinfo_date);
		img_arrow = (WccImageView) findViewById(R.id.img_exposuredetailinfo_commodity_arrow);
		img_arrow_url = (WccImageView) findViewById(R.id.img_exposuredetailinfo_source_arrow);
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

		btn_share.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (flag_share)
				{
					// With a manufacture date, template str_share_5 gets four values (vendor,
					// name, date, verdict); without one, str_share_6 gets three. The verdict is
					// "合格" when isPassed and "不合格" otherwise.
					if (Validator.isEffective(str_manufacture_date))
					{
						if (!isPassed)
						{
							str_weibo_content = String.format(
									getResources().getString(R.string.str_share_5),
									str_vender, str_name,
									str_manufacture_date, "不合格");
						} else
						{
							str_weibo_content = String.format(
									getResources().getString(R.string.str_share_5),
									str_vender, str_name,
									str_manufacture_date, "合格");
						}
					} else
					{
						if (!isPassed)
						{
							str_weibo_content = String.format(
									getResources().getString(R.string.str_share_6),
									str_vender, str_name, "不合格");
						} else
						{
							str_weibo_content = String.format(
									getResources().getString(R.string.str_share_6),
									str_vender, str_name, "合格");
						}
					}

					final WccAlertDialogBuilder bulider = new WccAlertDialogBuilder(
							ExposureDetailInfoActivity.this, null, "请选择分享方式",
							str_weibo_content, null);

					// Choice indexes 0 to 3 map to Sina Weibo, QQ Weibo, SMS and mail. Each one
					// also logs a "Share.*" report with category "Exposure" and the exposure id.
					// Any other index does nothing.
					bulider.setHandler(new WccAlertDialogBuilder.ItemHandler()
					{

						@Override
						public void itemOnClick(WccAlertDialogBuilder builder, int which)
						{
							switch (which)
							{
							case 0:
								builder.sinaWeiboShare();

								WccReportManager.getInstance(
										ExposureDetailInfoActivity.this).addReport(
										ExposureDetailInfoActivity.this, "Share.Sina",
										"Exposure", str_exposureId);

								break;
							case 1:
								builder.qqWeiboShare();

								WccReportManager.getInstance(
										ExposureDetailInfoActivity.this).addReport(
										ExposureDetailInfoActivity.this, "Share.QQ",
										"Exposure", str_exposureId);

								break;
							case 2:
								builder.smsShare();

								WccReportManager.getInstance(
										ExposureDetailInfoActivity.this).addReport(
										ExposureDetailInfoActivity.this, "Share.Sms",
										"Exposure", str_exposureId);

								break;
							case 3:
								builder.mailShare();

								WccReportManager.getInstance(
										ExposureDetailInfoActivity.this).addReport(
										ExposureDetailInfoActivity.this, "Share.Mail",
										"Exposure", str_exposureId);
								break;

							default:
								break;

							}
						}
					});

					AlertDialog sd = bulider.show();

					// Only the first back-key event (repeat count 0) closes the dialog and
					// re-enables sharing. Returning true consumes that key; other keys return
					// false and get the default handling.
					sd.setOnKeyListener(new DialogInterface.OnKeyListener()
					{

						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
						{
							boolean flag = false;
							if (keyCode == KeyEvent.KEYCODE_BACK
									&& event.getRepeatCount() == 0)
							{
								flag = true;
								dialog.dismiss();
								flag_share = true;
							}

							return flag;
						}
					});

					// Cleared after the dialog is shown, so further taps do nothing while it is
					// open.
					flag_share = false;
				}

			}
		});

		rl_name.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// If commodityInfo is null, getPkid throws and the catch turns the tap into a
				// no-op.
				try
				{
					Intent intent = new Intent(ExposureDetailInfoActivity.this,WccCommodityActivity.class);
					intent.putExtra("scan_result", str_barcode);
					intent.putExtra("pkid_result", commodityInfo.getPkid());
					intent.putExtra("RequireAction", 11469302);
					startActivity(intent);
				} catch (Exception ex)
				{

				}
			}
		});

		rl_source.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The web view opens only for a non-empty URL, but the "Click.Report" report is
				// logged on every tap.
				if (Validator.isEffective(str_source_url))
				{
					HardWare.startWebView(str_source_url,
							ExposureDetailInfoActivity.this);
				}
				WccReportManager.getInstance(ExposureDetailInfoActivity.this).addReport(
						ExposureDetailInfoActivity.this, "Click.Report", "Exposure", str_exposureId);

			}
		});

	}
	
	/**
	 * Copies the commodity fields into the string fields read by setInfo and picks the title. If
	 * commodityInfo is null, only the title changes and the other fields keep their earlier values
	 * ("" at first).
	 */
	private void getInfo()
	{
		if (isPassed)
		{
			str_titlename = "合格详情";
		} else
		{
			str_titlename = "曝光详情";
		}

		if(commodityInfo != null)
		{
			str_name = commodityInfo.getName();
			str_standard = commodityInfo.getSpecification();
			str_barcode = commodityInfo.getBarcode(); 
			str_inspect_date = commodityInfo.getInspectDate();
			str_danger = commodityInfo.getDescription();
			str_source_url = commodityInfo.getInspectSourceLink();
			str_manufacture_date = commodityInfo.getManufactureDate();
			str_source = commodityInfo.getInspectSource();
			str_vender = commodityInfo.getManufacturer();
			str_result = commodityInfo.getInspectResult();
			str_num = commodityInfo.getApprovalID();
		}
	}

	/**
	 * Fills the views from the string fields, using "暂无" for most missing values. It must run
	 * after getInfo.
	 */
	private void setInfo()
	{
		if(isPassed)
		{
			ll_danger.setVisibility(View.GONE);
		}else{
			ll_danger.setVisibility(View.VISIBLE);
		}
		
		if (Validator.isEffective(str_titlename))
			tv_titlename.setText(str_titlename);
		// An empty product name counts as a failed load: a toast is shown, the activity finishes,
		// and nothing else is rendered.
		if ( !Validator.isEffective(str_name))
		{
			Toast.makeText(this, "抱歉，获取信息失败，请稍后再试！", Toast.LENGTH_SHORT).show();
			finish();
		} else
		{
			tv_name.setText(str_name + " " + str_standard);
			try
			{
				if ( Validator.isEffective(str_barcode) && nameClickable)
				{
					img_arrow.setVisibility(View.VISIBLE);
					rl_name.setClickable(true);
				} else
				{
					img_arrow.setVisibility(View.GONE);
					rl_name.setClickable(false);
				}
			} catch (Exception ex)
			{
				img_arrow.setVisibility(View.VISIBLE);
				rl_name.setClickable(true);
			}

			if ( Validator.isEffective(str_source) )
			{
				// For example, source "A" and inspect date "D" show as "A(D发布)".
				tv_source
						.setText(str_source + "(" + str_inspect_date + "发布)");
			} else
			{
				tv_source.setText("暂无");
			}
			
			// The arrow is only ever made visible here and never hidden, so without a URL it keeps
			// the visibility set in the layout.
			if ( Validator.isEffective(str_source_url) )
			{
				img_arrow_url.setVisibility(View.VISIBLE);
			}

			// Passed items show blue text with "合格" as the fallback; exposed items show red text
			// with "暂无" as the fallback.
			if (isPassed)
			{
				tv_result.setTextColor(getResources().getColor(R.color.wcc_blue));
				if ( Validator.isEffective(str_result))
				{
					tv_result.setText(str_result);
				} else
				{
					tv_result.setText("合格");
				}
			} else
			{
				tv_result.setTextColor(getResources().getColor(R.color.wcc_red));
				if (Validator.isEffective(str_result))
				{
					tv_result.setText(str_result);
				} else
				{
					tv_result.setText("暂无");
				}
			}

			if( Validator.isEffective(str_danger) )
			{
				tv_danger.setText(str_danger);
			} else
			{
				tv_danger.setText("暂无");
			}

			if ( Validator.isEffective(str_vender) )
			{
				tv_vender.setText(str_vender);
			} else
			{
				tv_vender.setText("暂无");
			}

			if ( Validator.isEffective(str_manufacture_date) )
			{
				tv_date.setText(str_manufacture_date);
			} else
			{
				tv_date.setText("暂无");
			}

			// With a batch number, the number row is made visible. Without one, the date row gets
			// the bg_list_below background and the number shows "暂无", and the number row's
			// visibility is left unchanged.
			if ( Validator.isEffective(str_num) )
			{
				tv_num.setText(str_num);
				ll_num.setVisibility(View.VISIBLE);
			} else
			{
				ll_date.setBackgroundResource(R.drawable.bg_list_below);
				tv_num.setText("暂无");
			}

		}
	}
}
