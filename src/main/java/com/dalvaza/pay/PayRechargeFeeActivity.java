/*
 * Shows the phone number and carrier passed from PayRechargeActivity and lets the user pick a
 * recharge amount, then sends an order request with data type 1000 and the chosen fee. getData
 * reads the extras, and onResume calls showData to fill the list through FeeAdapter. A tap on the
 * list updates selectedAmountIndex, redraws the rows and recomputes rechargeFee. The handler
 * registered under the activity's hash code receives the order reply. A nonzero result code goes
 * to CheckOrderStatus, and a zero code opens PayRechargeResultActivity unless the progress dialog
 * was cancelled.
 */
package com.dalvaza.pay;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvaza.R;
import com.dalvaza.WccActivity;
import com.dalvaza.WccApplication;
import com.cydalia.util.Constant;
import com.cydalia.util.HardWare;
import com.cydalia.util.WccMapCache;

import java.util.ArrayList;

public class PayRechargeFeeActivity extends WccActivity {
	
	/**是否点击用户取消查询*/
	private boolean userCancel = false;
	
	private Button btnBack;
	private Button btnSendPaymentOrder;
	private TextView phoneInfo;
	private TextView carrierInfo;
	private ListView feeList;
	/**
	 * The amount sent with the order; setFee sets it from payAmounts at the selected index, and it
	 * stays null until showData or a list tap runs.
	 */
	private String rechargeFee;
	private FeeAdapter adapter;

	private String phonenum;
	private String carrier;
	
	private Handler mPayMainHandler;
	/**
	 * standardAmounts and payAmounts are parallel lists read by the same position index.
	 */
	private ArrayList<String> standardAmounts;
	private ArrayList<String> payAmounts;
	private int defaultAmountIndex;
	private int selectedAmountIndex;
	
	private ProgressDialog pdShow;
	private RechargeOrderInfo rechargeOrderInfo;
	/**
	 * Sends whatever rechargeFee holds at click time, which is the fee of the highlighted row.
	 */
	private View.OnClickListener onSendPaymentOrder = new View.OnClickListener() {
		public void onClick(View v) {
		
			WccMapCache mapArgs = new WccMapCache();
			mapArgs.put("phonenum", phonenum);
			mapArgs.put("fee", rechargeFee);
			// MapKey and Callback route the reply to mPayMainHandler, which handles it only when
			// arg1 equals the DataType 1000.
			mapArgs.put("MapKey", key);
			mapArgs.put("Callback", mPayMainHandler);
			mapArgs.put("DataType", 1000);
			HardWare.sendMessage(WccApplication
					.getHandler(), 16711760, mapArgs);
		}

	};
	
	String key;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.payrechargefee);
		key = "" + hashCode();
		
		// getData must run before onResume calls showData, and getView must run before setListener
		// because the listeners are attached to those views.
		getData();
		getView();
		setListener();
		
		pdShow = new ProgressDialog(this);
		pdShow.setMessage("正在查询，请稍候......");
		pdShow.setCancelable(true);
		pdShow.setCanceledOnTouchOutside(false);
		pdShow.setOnCancelListener(new DialogInterface.OnCancelListener(){

			@Override
			public void onCancel(DialogInterface dialog) {
				PayRechargeFeeActivity.this.userCancel = true;
				PayRechargeFeeActivity.this.finish();
				dialog.dismiss();
			}
			
		});
		
		// Code 16711683 carries the order reply, 16711687 only dismisses the dialog, 16711686
		// shows it and 16711696 ends the flow; any exception is swallowed.
		mPayMainHandler =  new Handler() {
			public void handleMessage(Message msg) {
				try {
					switch (msg.what) {
						case 16711683:{
							if (pdShow != null && pdShow.isShowing())
								pdShow.dismiss();
							
							if(msg.arg1 == 1000){
							    rechargeOrderInfo = (RechargeOrderInfo)msg.obj;
							    if(rechargeOrderInfo == null){
							    	Toast.makeText(PayRechargeFeeActivity.this, "服务器故障, 充值失败", Toast.LENGTH_SHORT).show();
							    	break;
							    }
								// A nonzero code shows a failure toast through CheckOrderStatus;
								// code 2 also ends the flow there.
								if(rechargeOrderInfo.getPreRechargeResultCode() != 0){		
							        CheckOrderStatus(rechargeOrderInfo.getPreRechargeResultCode(), rechargeOrderInfo.getPreRechargeResultDesp());
							    } else {
							    	startOrderActivity();
							    }
						        }
					        break;}
						case 16711687:
							if (pdShow != null && pdShow.isShowing())
								pdShow.dismiss();
							break;
						case 16711686:{
								if (pdShow != null) {
									pdShow.show();
									
								}
						         break;}
						// Resets the pay-phone setting to 0, finishes, and forwards the same code
						// through the hardware object.
						case 16711696:
							
							((WccApplication) getApplication())
									.getDataProvider().getExtFuncConfig().setPayPhone(0);

							finish();
							((WccApplication) getApplication()).getHardware()
									.sendMessage(16711696);

							break;
					}
				} catch (Exception e) {}
				super.handleMessage(msg);
			}

		};
		
		((WccApplication) getApplication()).getHardware().RegisterHandler(
				mPayMainHandler, hashCode());
	}
	
	private void getData() {
		Intent data = getIntent();
		phonenum = data.getStringExtra("phone");
		carrier = data.getStringExtra("carrier");
		// Without the extra, the first amount is preselected.
		defaultAmountIndex = data.getIntExtra("default_amount", 0);
		standardAmounts = data.getStringArrayListExtra("standard_amounts");
		payAmounts = data.getStringArrayListExtra("pay_amounts");
		
		selectedAmountIndex = defaultAmountIndex;
		// Falls back to the standard list, so with standard ["10","20"], no pay list and index 1,
		// the fee becomes "20".
		if(payAmounts == null) {
			payAmounts = standardAmounts;
		}
	}

	private void getView() {
		phoneInfo = (TextView) findViewById(R.id.payrecharge_phone);
		carrierInfo = (TextView) findViewById(R.id.payrecharge_carrier);
		feeList = (ListView) findViewById(R.id.parecharge_fee_list);
		btnBack = (Button) findViewById(R.id.btn_payrecharge_back);
		btnSendPaymentOrder = (Button) findViewById(R.id.btn_payrecharge_send);
	}
	
	/**
	 * The position must be inside the list, because ArrayList.get throws when it is out of range.
	 */
	private void setFee(int position){
		if(payAmounts != null) {
			rechargeFee = payAmounts.get(position);
		} else {
			rechargeFee = standardAmounts.get(position);
		}
	}
	
	private void setListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		btnSendPaymentOrder.setOnClickListener(onSendPaymentOrder);
		
		feeList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				selectedAmountIndex = position;
				adapter.notifyDataSetChanged();
				setFee(position);
			}
			
		});
	}
	
	/**
	 * Maps carrier codes "1", "2" and "3" to operator display names; null or any other code gives
	 * an empty string.
	 */
	private String getOperator(){
		
		if(carrier != null) {
			if (carrier.equals("1")) {
				return "中国移动";
			} else if (carrier.equals("2")) {
				return "中国联通";
			} else if (carrier.equals("3")) {
				return "中国电信";
			}
		}
		
		return "";
	}
	
	/**
	 * Rebuilds the adapter on every resume but keeps selectedAmountIndex; if an amount list is
	 * null, the caught exception leaves the list without an adapter.
	 */
	private void showData() {
		try
		{
    		phoneInfo.setText(phonenum);
    		carrierInfo.setText(getOperator());

    		adapter =  new FeeAdapter();
    		adapter.data = standardAmounts.toArray();
    		adapter.data1 = payAmounts.toArray();
    		feeList.setAdapter(adapter);	
    		
    		// Sets the fee for the preselected row, so an order can be sent without a tap.
    		setFee(selectedAmountIndex);
    	}
		catch(Exception e){
		}
	}

	@Override
	protected void onResume() {
        super.onResume();
        
        showData();
	}

	@Override
	protected void onDestroy() {
		if(pdShow != null) pdShow.dismiss();
		
		mPayMainHandler = null;
		((WccApplication) getApplication()).getHardware().UnRegisterHandler(
				hashCode());
		
		super.onDestroy();		
	}

	/**
	 * Returns true only for status 0; any other status shows the fixed failure text, which
	 * replaces the server description. Status 2 also posts 16711696 to the activity's own handler,
	 * so the toast appears and then the flow ends.
	 */
	private boolean CheckOrderStatus(int Status, String msg){		
		
		boolean bSuccess = false;
		switch (Status) {
		case 0:
		{

			bSuccess = true;
			break;
		}
		case 2:
		{
			msg = "服务器故障, 充值失败";
			break;
		}
		default:{
			msg = "服务器故障, 充值失败";
			break;
		}
		
		}
	
		if (!bSuccess) {
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
		if(Status == 2){
			HardWare.sendMessage(mPayMainHandler,
					16711696);
		}
		return bSuccess;
	}
	
	private void startOrderActivity() {
		// A cancelled dialog keeps the result screen from opening even after a successful order.
		if(!userCancel) {
			Intent intent = new Intent(this, PayRechargeResultActivity.class);
			
			Bundle bundle = new Bundle();
			bundle.putString("orderid",rechargeOrderInfo.getMerchantOrderId());
			bundle.putString("date",rechargeOrderInfo.getMerchantOrderTime());
			bundle.putString("amount", rechargeFee);

			bundle.putString("result", Constant.paymentResult[0]);// 交易结果

			bundle.putString("xml", rechargeOrderInfo.getPayment_xml());
			bundle.putString("phone", phonenum);
			
			bundle.putString("carrier", getOperator());

			intent.putExtras(bundle);

			startActivity(intent);
		 }
	}
	
	/**
	 * data holds the standard amounts and data1 the pay amounts, at matching positions.
	 */
	public class FeeAdapter extends BaseAdapter {
		public Object[] data = null;
		public Object[] data1 = null;
		
		private ViewHolder viewHolder;
		
		private LayoutInflater mInflater;
		
		public FeeAdapter(){
			super();
			mInflater = LayoutInflater.from(((WccApplication)getApplication()).getContext());
		}
		

		@Override
		public int getCount() {
			return data == null ? 0 : data.length;
		}

		/**
		 * The click listener uses only the position, so getItem and getItemId return fixed values.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String standard = null;
			String pay = null;

			if(data == null) {return null;}
			
			// Returns null for a position outside data instead of throwing.
			if(position < 0 || position >= data.length) {return null;}
			
			standard = (String)data[position];
			if(standard == null) {return null;}
			
			// The discount note appears only when the pay amount differs; for example, standard
			// "50" with pay "49.8" shows the note, while equal values hide it. A missing or null
			// pay entry leaves pay null through the caught exception.
			if(data1 != null) {
				try{
					pay = (String)data1[position];
					if(pay.equals(standard)){
						pay = null;
					}
				}catch(Exception e){}
			}

			// Reuses the holder stored in the tag of a recycled row, so findViewById runs only for
			// newly inflated rows.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.rechargefeeinfo_item,null);

				viewHolder = new ViewHolder();
				viewHolder.standard = (TextView) convertView
						.findViewById(R.id.standard_fee);
				viewHolder.pay = (TextView) convertView
						.findViewById(R.id.pay_fee);
				viewHolder.check = (RadioButton) convertView
						.findViewById(R.id.fee_select);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.standard.setText(standard + "元");
			if(pay != null) {
				viewHolder.pay.setText(" (优惠价" + pay + "元)");
				viewHolder.pay.setVisibility(View.VISIBLE);
			} else {
				viewHolder.pay.setVisibility(View.GONE);
			}
			
			// Only the row at selectedAmountIndex gets the checked radio and the selected
			// background; the list tap calls notifyDataSetChanged to redraw the rows.
			if(selectedAmountIndex == position) {
				viewHolder.check.setChecked(true);
				convertView.setBackgroundResource(R.drawable.fee_list_sel);
			} else {
				viewHolder.check.setChecked(false);
				convertView.setBackgroundResource(R.drawable.fee_list_nor);
			}
			
			return convertView;
		}
			
	}

	/**
	 * Holds one row's three views in the row's tag.
	 */
	public final class ViewHolder {
		public TextView standard;
		public TextView pay;
		public RadioButton check;
	}
}
