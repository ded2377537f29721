/*
 * Looks up recharge records for a handset number the user types and shows them in a paging
 * pull-to-refresh list. A search click validates the number, then startSearch posts a request map
 * to the application handler as message 16711760. The map carries the number, the page wanted,
 * this activity's key and its handler. Replies come back on that handler, which shows or hides the
 * progress dialog, redraws the list from a RechargeInfoSheet, or patches the status of one record
 * in place. The handler is registered with the hardware object under hashCode() in onCreate and
 * unregistered in onDestroy.
 */
package com.dalvaza.pay;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvaza.PullRefreshListView;
import com.dalvaza.R;
import com.dalvaza.WccActivity;
import com.dalvaza.WccApplication;
import com.cydalia.datacenter.WccConfigure;
import com.cydalia.util.HardWare;
import com.cydalia.util.Validator;
import com.cydalia.util.WccListAdapter;
import com.cydalia.util.WccMapCache;

import java.util.List;

/**
 * 根据手机号码查询充值记录。
 */

public class PayRechargeRecordActivity extends WccActivity
{
	/**
	 * Rows per page, handed to the list view when showRecord first builds it.
	 */
	public static final int PAGE_SIZE = 20;
	private EditText editPhone;
	private Button btnBack;
	private Button btnSearch;
	private FrameLayout recordList;
	private PullRefreshListView recordListView;
	private WccListAdapter recListAdapter;
	private TextView failText;
	/**
	 * Page count read back from the list view in showRecord; startSearch asks for pageNum + 1 when
	 * more rows are wanted.
	 */
	private int pageNum=0;
	private InputMethodManager inputManager;
	private ProgressDialog pdShow;
	private String phonenum;
	String key;
	private Handler handler;
	/**
	 * While true, the next request starts at page 1; onMore clears it for a single request and
	 * startSearch sets it back.
	 */
	boolean SearchContentChange = true;
	private RechargeInfoSheet rechargeInfoSheet;
	/**
	 * Only onMore does work: it clears SearchContentChange so that startSearch asks for the next
	 * page with the same number.
	 */
	private PullRefreshListView.OnRefreshListener refreshListener = new PullRefreshListView.OnRefreshListener()
	{

		public void onRefresh()
		{
		}

		public void onGetPageData()
		{
		}

		public void onMore()
		{
			SearchContentChange = false;
			startSearch();
		}

		public void onScroll(int firstVisibleItem, int visibleItemCount,
				int totalItemCount)
		{
		}

	};
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payrechargerecord);
		// Sent as MapKey with every request made by this screen.
		key = "" + hashCode();
		inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		recordList = (FrameLayout) findViewById(R.id.payrechargerecord_frame_search);
		
		editPhone=(EditText)findViewById(R.id.payrechargerecord_inputphonenumber);
		btnBack = (Button) findViewById(R.id.payrechargerecord_btn_back);
		btnBack.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				PayRechargeRecordActivity.this.finish();
			}
		});

		btnSearch = (Button) findViewById(R.id.payrechargerecord_btn_search);
		btnSearch.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				String input=editPhone.getText().toString();
				// Only a number that passes IsHandset is stored in phonenum and searched;
				// otherwise the toast depends on whether the field is empty or holds a bad number.
				if(Validator.IsHandset(input))
				{
					phonenum=input;
					PayRechargeRecordActivity.this.closeSoftkb();
					startSearch();
				}
				else
				{
					if(!(input==null || input.length()==0))
					{
						Toast.makeText(PayRechargeRecordActivity.this, "您输入的手机号码不正确", Toast.LENGTH_SHORT).show();
					}
					else
					{
						Toast.makeText(PayRechargeRecordActivity.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		pdShow = new ProgressDialog(PayRechargeRecordActivity.this);
		pdShow.setMessage("正在查询，请稍候......");
		pdShow.setCancelable(true);
		pdShow.setCanceledOnTouchOutside(false);
		// Cancelling the progress dialog closes the whole activity, not just the dialog.
		pdShow.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			public void onCancel(DialogInterface dialog)
			{
				finish();
				dialog.dismiss();
			}
		});
		
		// Any exception inside the switch is swallowed, so a bad cast or missing data leaves the
		// screen as it was.
		handler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				try
				{
					RechargeInfo recInfo;
					switch (msg.what)
					{
					// Message 1003 redraws from the sheet already held, without new data.
					case 1003:
						if (pdShow != null && pdShow.isShowing())
						{
							pdShow.dismiss();
						}
						showRecord();
						break;
					case 16711683:
						if (pdShow != null && pdShow.isShowing())
						{
							pdShow.dismiss();
						}
						// For arg1 1002, obj is a single RechargeInfo. The first adapter row with
						// the same order id gets its description and code copied over. For arg1
						// 1001, obj is a whole sheet that replaces the current one.
						if (msg.arg1 == 1002)
						{
							if (recListAdapter != null)
							{
								// 更新列表中对应订单的充值状态
								recInfo = (RechargeInfo) msg.obj;
								List<Object> data = recListAdapter.getData();
								int size = data.size();
								for (int i = 0; i < size; i++)
								{
									RechargeInfo item = (RechargeInfo) data.get(i);
									if (item.getRechargeOrderID().equals(recInfo.getRechargeOrderID()))
									{
										item.setRechargeDesp(recInfo.getRechargeDesp());
										item.setRechargeCode(recInfo.getRechargeCode());
										break;
									}
								}
								recListAdapter.notifyDataSetChanged();
							}
						}
						else if (msg.arg1 == 1001)
						{
							rechargeInfoSheet = (RechargeInfoSheet) msg.obj;
							showRecord();
						}
						break;
					// 16711686 shows the dialog, 16711687 hides it and 16711696 closes the screen.
					case 16711686:
						if (pdShow != null)
							pdShow.show();
						break;
					case 16711687:
						if (pdShow != null && pdShow.isShowing())
						{
							pdShow.dismiss();
						}
						break;
					case 16711696:
						finish();
						break;
					}
				} catch (Exception e)
				{
				}
				super.handleMessage(msg);
			}
		};
		((WccApplication) getApplication()).getHardware().RegisterHandler(
				handler, hashCode());
		
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Runs on every return to the foreground, so the remembered payment number overwrites
		// whatever was typed before leaving.
		editPhone.setText(WccConfigure.getPayRemPhoneNum(getApplicationContext()));
	}
	@Override
	protected void onDestroy()
	{
		if(pdShow != null) pdShow.dismiss();
		handler = null;
		inputManager = null;
		((WccApplication) getApplication()).getHardware().UnRegisterHandler(
				hashCode());
		super.onDestroy();
	}

	private void closeSoftkb()
	{
		try
		{
			inputManager.hideSoftInputFromWindow(editPhone.getWindowToken(), 0);
		} catch (Exception e)
		{
		}
	}
	
	/**
	 * Reuses one TextView across calls. The text depends on whether a network is available, and
	 * the view is centred with 20-pixel side margins and replays the slide-in animation each time.
	 */
	protected TextView makeFailInfo()
	{

		if (failText == null)
			failText = new TextView(this);

		if (!HardWare.isNetworkAvailable(getApplicationContext()))
			failText.setText("对不起！没有检测到网络...");
		else
			failText.setText("对不起！没有查询到内容...");
		failText.setTextColor(0xffffffff);
		failText.setTextSize(22);
		failText.setBackgroundColor(0xe52579bd);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		lp.leftMargin = 20;
		lp.rightMargin = 20;
		failText.setLayoutParams(lp);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.left_in);
		failText.startAnimation(animation);
		return failText;
	}
	
	/**
	 * A null or empty sheet shows the failure view instead of the list. The list view and adapter
	 * are built once, on the first non-empty result, and reused after that.
	 */
	private void showRecord()
	{
		if (null != rechargeInfoSheet&&rechargeInfoSheet.getSize()!=0)
		{
			if (recordListView == null)
			{
				recordListView = new PullRefreshListView(this, PAGE_SIZE,
						false, true);
				if (recListAdapter == null)
				{
					recListAdapter = new WccListAdapter(LayoutInflater
							.from(getApplicationContext()), handler, null,
							8, false);
					recordListView.setAdapter(recListAdapter);
				}
				recordListView.setOnRefreshListener(refreshListener);
			}
			recordListView.setNoMoreData(rechargeInfoSheet.isNoMoreDatas());
			recordListView.setDataSize(rechargeInfoSheet.getSize());
			// Read after setDataSize, so the next onMore builds its page from what the list now
			// holds.
			pageNum=recordListView.getPageNum();
			// The adapter always gets the sheet's whole list, not only the newest page.
			recListAdapter.setData(rechargeInfoSheet.getDatas().toArray());
			recListAdapter.notifyDataSetChanged();
			recordListView.onComplete();
			recordList.removeAllViews();
			recordList.addView(recordListView);
		}
		else
		{
			recordList.removeAllViews();
			recordList.addView(makeFailInfo());
		}
	}
	
	/**
	 * For example, if pageNum is 1 after the first reply, an onMore call sends pagenum "2", while
	 * a search click sends "1".
	 */
	private void startSearch()
	{
		final WccMapCache mapArgs = new WccMapCache();
		if(SearchContentChange)
		{
			mapArgs.put("pagenum", "1");
		}
		else
		{
			mapArgs.put("pagenum", "" + (pageNum + 1));
			SearchContentChange=true;
		}
		// phonenum is the last number that passed validation on a search click.
		mapArgs.put("phonenum", phonenum);
		mapArgs.put("MapKey", key);
		mapArgs.put("Callback", handler);
		mapArgs.put("DataType", 1001);
		HardWare.sendMessage(WccApplication.getHandler(),
				16711760, mapArgs);
	}
	
}
