/*
 * Shows the user's exchange records and prize records under two tabs, each with its own
 * pull-refresh list and adapter that are built the first time the tab is shown. Picking a tab, or
 * resuming, calls showContentView, which attaches that tab's list and calls startGetData while the
 * tab has not yet loaded any rows. startGetData queues the current tab in pending_flags and posts
 * a paged RequireData message that names this activity's handler as the callback. The handler
 * takes the SearchFinished reply, reads the result from the UserAwardInfoAgent stored under key,
 * and fills the list of the tab taken from the queue. onDestroy releases the agent under the same
 * key.
 */
package com.dalvaza.award;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvaza.PullRefreshListView;
import com.dalvaza.R;
import com.dalvaza.WccActivity;
import com.dalvaza.WccApplication;
import com.dalvaza.user.WccLoginActivity;
import com.cydalia.datacenter.DataProvider;
import com.cydalia.datacenter.ListPageAble;
import com.cydalia.datacenter.UserAwardInfoAgent;
import com.cydalia.datacenter.WccConfigure;
import com.cydalia.util.DataConverter;
import com.cydalia.util.HardWare;
import com.cydalia.util.MessageConstant;
import com.cydalia.util.Validator;
import com.cydalia.util.WccMapCache;
import com.cydalia.util.WccTabBar;

import java.util.LinkedList;
import java.util.List;

 /**
  * 
  * 兑换、中奖纪录
  */
public class UserPointsRecordActivity extends WccActivity {
	private static final String TAG = "UserPointsRecordActivity";
	private WccTabBar wccTabBar;
	private FrameLayout fl_exchange;
	private FrameLayout fl_prize;
	private TextView tv_title;
	private Button btn_back;
	private String str_back;
	private Intent intent;
	private PullRefreshListView listview_exchange;
	private PullRefreshListView listview_prize;
	private DataProvider dataprovider;
	private Handler handler;
	/**
	 * Tab ids. They equal the tab tags "1" and "2" added in initializeTabBar, and the AwardType
	 * values that startGetData sends for each tab.
	 */
	public static final int Exchanges = 1;
	public static final int Lottery = 2;
	private ListPageAble<AwardItemInfo>list_exchange;
	private ListPageAble<AwardItemInfo>list_award;
	/**
	 * Row count after the previous load of each list, used as the scroll target once the next page
	 * arrives: a first page of 10 rows scrolls to 0 and stores 10, and a second reply of 20 rows
	 * scrolls to row 10 and stores 20.
	 */
	private int last_exchange_index = 0;
	private int last_prize_index = 0;
	/**
	 * Tab now shown. Starting at Exchanges makes the first onResume open the exchange tab.
	 * Requests and the no-record toasts read this field.
	 */
	private int int_flag = Exchanges;
	// Tabs of the requests sent and not yet answered, in the order they were sent.
	private final LinkedList<Integer> pending_flags = new LinkedList<Integer>();
	/**
	 * Set in onCreate to the text of this activity's hash code. It is sent as MapKey with every
	 * request and is used to look up and later free this activity's agent in the data provider.
	 */
	private String key = "";
	/**
	 * Set once a tab receives a non-empty reply. While a flag is false, showing its tab starts a
	 * request, and startGetData resets that tab's scroll index to 0.
	 */
	private boolean getExchanged = false, getAwarded = false;
	private ProgressDialog pDialog;
	/**
	 * Next page to request for each tab. Both start at 1 and are replaced by getNextRemotePageNum
	 * after each reply and again in onMore.
	 */
	private int pageNum_exchange = 1, pageNum_award = 1;
	private listAdapter_userPointRecord adapter_exchange;
	private listAdapter_userPointRecord adapter_award;
	//定义各控件的变量
	public  final class ViewHolder{
    	public LinearLayout layout;
    	public LinearLayout layout_exchange;
    	public TextView tv_exchange_name;
    	public TextView tv_exchange_time;
    	
    	public LinearLayout layout_award;
    	public TextView tv_award_name;
    	public TextView tv_award_time;
    	
    	public LinearLayout layout_key;
    	public TextView tv_key;
    	
    	public LinearLayout layout_code;
    	public TextView tv_code;
    	
    	public LinearLayout layout_password;
    	public TextView tv_password;
    	
    	public LinearLayout layout_type1;
    	public TextView tv_type1_name;
    	public TextView tv_type1_phone;

    	public LinearLayout layout_type2;

    	public LinearLayout layout_type3;
    	public TextView tv_type3_name;
    	public TextView tv_type3_phone;
    	public TextView tv_type3_address;
    	public TextView tv_state;
	}
    /**
     * When handled, removes the oldest pending request and shows the no-record toast for the tab
     * now shown.
     */
    public final static int GET_AWARDRECORD_FAIL = 101;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.userpointsrecord);
		key = hashCode()+"";
		intent = getIntent();
		str_back = intent.getStringExtra("back_name");
		dataprovider = ((WccApplication)this.getApplication()).getDataProvider();
		findViews();
		setListeners();
		initializeTabBar();
		pDialog = new ProgressDialog(this);
		pDialog.setMessage("正在获取记录信息...");
		// Back-cancelling the dialog closes the whole screen. Touches outside the dialog do not
		// cancel it.
		pDialog.setCancelable(true);
		pDialog.setCanceledOnTouchOutside(false);
		pDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface arg0) {
				UserPointsRecordActivity.this.finish();
			}
	    });
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try
				{
				switch(msg.what){
				case GET_AWARDRECORD_FAIL:
					// A failure answers the oldest request, so its queue entry is dropped to keep
					// later replies matched to the right tab.
					pending_flags.poll();
					if(Exchanges == int_flag){
						Toast.makeText(UserPointsRecordActivity.this, "暂无兑换记录信息!", Toast.LENGTH_SHORT).show();
					}
					else if(Lottery == int_flag){
						Toast.makeText(UserPointsRecordActivity.this, "暂无中奖记录信息!", Toast.LENGTH_SHORT).show();
					}
					break;
				// Replies are handled only when arg1 is 54, the same DataType that startGetData
				// sends. The reply carries no tab marker, so the tab recorded when the request
				// was sent decides which list it fills.
				case MessageConstant.SearchFinished:
					if(54 != msg.arg1) break;
					Integer polled_flag = pending_flags.poll();
					// If the queue is empty, the tab now shown is filled instead.
					int reply_flag = polled_flag == null ? int_flag : polled_flag;
					// Requests share one MapKey, so this reply took the callback of any request
					// still pending, and those get no reply of their own.
					pending_flags.clear();
					UserAwardInfoAgent agent = dataprovider.getUserAwardInfoAgent(key);
					UserAwardInfo userAwardInfo = agent.getCurData();
					// When the agent has no current data, only a toast appears, and the toast
					// follows int_flag, not reply_flag.
					if(userAwardInfo == null){
						showNoInfo();
					}
					else{
					String str_error = userAwardInfo.getErrorType();
					// Error type "0" means the reply holds records, "100" forces a logout, and any
					// other value just shows the no-record toast.
					if("0".equals(str_error)){
						if(Exchanges == reply_flag){
							list_exchange = userAwardInfo.getExchanges();
							// An empty list only shows a toast. getExchanged stays false, so
							// showing this tab again sends a new request.
							if(list_exchange == null || list_exchange.getSize() <= 0){
								Toast.makeText(UserPointsRecordActivity.this, "暂无兑换记录信息!", Toast.LENGTH_SHORT).show();
							}
							else{
								int num = list_exchange.getSize();
								listview_exchange.setNoMoreData(list_exchange.isNoMoreDatas());
								listview_exchange.setDataSize(num);
								if(num > 0){
									getExchanged = true;
								}
								// Stores the page that the next pull for more will ask for.
								pageNum_exchange = list_exchange.getNextRemotePageNum();
								List<AwardItemInfo> list = list_exchange.getDatas();
								if(list != null){
									// The adapter gets the whole array returned by getDatas, not
									// just the new rows, and notifyDataSetChanged redraws the list
									// from it.
									adapter_exchange.setData(list.toArray());
									adapter_exchange.notifyDataSetChanged();
									listview_exchange.onComplete();
									listview_exchange.scrollToPosition(last_exchange_index);
									last_exchange_index = num;
								}
							}
						} 
						else if(Lottery == reply_flag){
							list_award = userAwardInfo.getAwards();
							if(list_award == null || list_award.getSize() <= 0){
								Toast.makeText(UserPointsRecordActivity.this, "暂无奖品记录信息!", Toast.LENGTH_SHORT).show();
							}
							else{
								int num = list_award.getSize();
								listview_prize.setNoMoreData(list_award.isNoMoreDatas());
								listview_prize.setDataSize(num);
								if(num > 0){
									getAwarded = true;
								}
								pageNum_award = list_award.getNextRemotePageNum();
								List<AwardItemInfo> list = list_award.getDatas();
								if(list != null){
									adapter_award.setData(list.toArray());
									adapter_award.notifyDataSetChanged();
									listview_prize.onComplete();
									listview_prize.scrollToPosition(last_prize_index);
									last_prize_index = num;
								}
							}
						} 
					}
					else if("100".equals(str_error)){
						// Marks the user as logged out, frees the cached user info, opens the
						// login screen and sends FinishActivity with "AccountLoginOut" through the
						// hardware messenger before closing this screen.
						Toast.makeText(UserPointsRecordActivity.this, "登录异常，请重新登录！", Toast.LENGTH_SHORT).show();
						WccConfigure.setUserLoginOut(getApplicationContext());
						dataprovider.freeUserInfo();
						Intent intent = new Intent(UserPointsRecordActivity.this, WccLoginActivity.class);
						startActivity(intent);
						((WccApplication)getApplication()).getHardware().sendMessage(MessageConstant.MainMessage.FinishActivity, "AccountLoginOut");
						UserPointsRecordActivity.this.finish();
					}
					else{
						showNoInfo();
					}
					}
					break;
				// Clears only the exchange flag, so the exchange tab asks for data again the next
				// time it is shown, for example on resume.
				case MessageConstant.ReloadUserAwardRecord:
					getExchanged = false;
				break;
				// The progress dialog is opened and closed by messages to this handler, not
				// directly by startGetData.
				case MessageConstant.SHOW_DIALOG:
					if(pDialog != null) pDialog.show();
				break;
				case MessageConstant.CLOSE_DIALOG:
					if(pDialog != null) pDialog.dismiss();
					break;
				default:
					break;
				}
				}
				catch (Exception e) {
				}
			}
		};
    	((WccApplication) getApplication()).getHardware().RegisterHandler(handler,this.hashCode());
	  };
	@Override
	protected void onResume() {
	        super.onResume();
	        // Runs on every resume, so a tab that has not loaded yet retries each time the screen
	        // comes back.
	        showContentView(int_flag);
	    }
	
	 @Override
		protected void onDestroy() {
		 	// The dialog is dismissed first so its window does not outlive the activity. Then the
		 	// agent stored under key is released, and the provider's entry for key is freed.
		 	if(pDialog != null) pDialog.dismiss();
		 	UserAwardInfoAgent agent = dataprovider.getUserAwardInfoAgent(key);
			if(agent != null){
				agent.setAction(0);
				agent.ReleaseData();
			}
			dataprovider.freeAgent(key);
			super.onDestroy();
		}  
		private void findViews(){
			btn_back = (Button) findViewById(R.id.btn_userpointsrecord_back);
			tv_title = (TextView) findViewById(R.id.tv_userpointsrecord_titlename);
			wccTabBar = (WccTabBar) findViewById(R.id.tabbar_pointsrecord);
			fl_exchange = (FrameLayout) findViewById(R.id.fL_userpointsrecord_exchange);
			fl_prize = (FrameLayout) findViewById(R.id.fL_userpointsrecord_prize);		
			// The extra "back_name" equal to "back" labels the button 返回. Any other value or a
			// missing extra gives 首页, and both labels just finish the activity.
			if("back".equals(str_back)){
				btn_back.setText("返回");
			}else{
				btn_back.setText("首页");
			}
			tv_title.setText("我的记录");
		}
		
		private void setListeners(){
			btn_back.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
				    //返回按钮的响应事件
				    UserPointsRecordActivity.this.finish();
				}
			});

		}
		/**
		 * TabClickListener is an inner class of WccTabBar, so its constructor must be called on a
		 * WccTabBar instance through the qualified super call.
		 */
		private class MyTabClickListener extends WccTabBar.TabClickListener{
			protected MyTabClickListener(WccTabBar wccTabBar, String TAG) {
				wccTabBar.super(TAG);
			}

			@Override
			public void showContent(String Tag) {
				// The tab tag is parsed back into Exchanges or Lottery. Tapping the tab already
				// shown does nothing, so it sends no second request.
				int index = DataConverter.parseInt(Tag);
				if(int_flag != index){
					int_flag = index;
					showContentView(index);
				}
			}
		}
		private void initializeTabBar(){
			wccTabBar.addTab("兑换", -1,  1+"", new MyTabClickListener(wccTabBar, 1+""));
			wccTabBar.addTab("中奖", -1,  2+"", new MyTabClickListener(wccTabBar, 2+""));
			wccTabBar.setFillTabDone();
		}
		/**
		 * Each list and adapter is created only once and kept for the life of the activity, so
		 * switching tabs keeps the loaded rows and page numbers.
		 */
		private void showContentView(int which) {
			if(Exchanges == which){
				fl_exchange.setVisibility(View.VISIBLE);
				fl_prize.setVisibility(View.GONE);
				/******************* for exchange listview***********************/
				if(listview_exchange == null){
					listview_exchange = new PullRefreshListView(this, 10, false, true);
					if(adapter_exchange == null){
						adapter_exchange = new listAdapter_userPointRecord(this, Exchanges);
					}
					listview_exchange.setAdapter(adapter_exchange);
					listview_exchange.setOnRefreshListener(new PullRefreshListView.OnRefreshListener() {
			        	@Override
			        	public void onScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			        	}
			        	@Override
			        	public void onRefresh() {
			        		Log.e(TAG, "*******UserPointsRecordActivity listview_exchange onRefresh");
			        	}
			        	@Override
			        	public void onMore() {
			        		Log.e(TAG, "*******UserPointsRecordActivity listview_exchange onMore");
			            	// The next page is read again from the last reply before the request.
			            	// The request itself pages whichever tab int_flag names, which is the
			            	// tab whose list was pulled.
			            	pageNum_exchange = list_exchange.getNextRemotePageNum();
			            	Log.e(TAG, "******listview_exchange onMore pageNum_exchange::"+pageNum_exchange);
			            	startGetData();
			            }
			        	@Override
						public void onGetPageData() {
			        		Log.e(TAG, "*******UserPointsRecordActivity listview_exchange onGetPageData");
						}
					});
				}
				// A view can have only one parent, and this runs again on every resume, so the
				// frame is emptied before the same list is added back.
				fl_exchange.removeAllViews();
				fl_exchange.addView(listview_exchange);
				if(!getExchanged){
					startGetData();
				}
			}
			else if(Lottery == which){
				fl_prize.setVisibility(View.VISIBLE);
				fl_exchange.setVisibility(View.GONE);
				/******************* for award listview***********************/
				if(listview_prize == null){
					listview_prize = new PullRefreshListView(this, 10, false, true);
					if(adapter_award == null){
						adapter_award = new listAdapter_userPointRecord(this, Lottery);
					}
					listview_prize.setAdapter(adapter_award);
					listview_prize.setOnRefreshListener(new PullRefreshListView.OnRefreshListener() {
			        	@Override
			        	public void onScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			        	}
			        	@Override
			        	public void onRefresh() {
			        		Log.e(TAG, "*******UserPointsRecordActivity listview_prize onRefresh");
			        	}
			        	@Override
			        	public void onMore() {
			        		Log.e(TAG, "*******UserPointsRecordActivity listview_prize onMore");
			            	pageNum_award = list_award.getNextRemotePageNum();
			            	Log.e(TAG, "******listview_prize onMore pageNum_award::"+pageNum_award);
			            	startGetData();
			            }
			        	@Override
						public void onGetPageData() {
			        		Log.e(TAG, "*******UserPointsRecordActivity listview_prize onGetPageData");
						}
					});
				}
				fl_prize.removeAllViews();
				fl_prize.addView(listview_prize);
				if(!getAwarded){
					startGetData();
				}
			}	
		}
		/**
		 * One adapter per tab. The type given at construction picks the exchange header or the
		 * prize header in each row, while the key, code, password, contact and state parts are
		 * filled the same way for both tabs.
		 */
		public class listAdapter_userPointRecord extends BaseAdapter{
	    	Object[] data;
			LayoutInflater mInflater;
			Context context;
			ViewHolder viewHolder;
			int type = Exchanges;
			public listAdapter_userPointRecord(Context context, int type){
				this.context = context;
				mInflater = LayoutInflater.from(context);
				this.type = type;
			}
			public void setData(Object[] Data){
				data = Data;
			}
			public Object[] getData(){
				return data;
			}
			@Override
			public int getCount() {
				// Stays 0 until the first reply calls setData.
				return data == null ? 0 : data.length;
			}

			@Override
			public Object getItem(int position) {
				return (data == null || position < 0 || position>= data.length) ? null : data[position];
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			/**
			 * Reads every field of the record first, then inflates a row or reuses a recycled one,
			 * and then sets every section. A value that fails Validator.isEffective is shown as
			 * 暂无.
			 */
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if(data == null) return null;
				if(position < 0 || position>= data.length) return null;
				AwardItemInfo awardItemInfo = null;
				if(data != null) awardItemInfo = (AwardItemInfo)data[position];
				if(awardItemInfo == null){
					Log.d(TAG, "acviteItemInfo is null");
					return null;
				}
				String str_name = awardItemInfo.getName();
				String str_time = awardItemInfo.getAwardTime();
				String str_receiver = awardItemInfo.getMyName();
				String str_phone = awardItemInfo.getMyPhone();
				String str_address = awardItemInfo.getMyAddress();
				String str_state = awardItemInfo.getStatus();
				int int_type = awardItemInfo.getType();
				String str_key = awardItemInfo.getKey();
				String str_code = awardItemInfo.getTicketID();
				String str_password = awardItemInfo.getPassword();
				if (convertView == null) {
					// The row is inflated without a parent, so its root layout parameters are not
					// applied against the list.
					convertView = mInflater.inflate(R.layout.userinfoawardrecord_item, null);
					viewHolder = new ViewHolder();
					viewHolder.layout = (LinearLayout)convertView.findViewById(R.id.lL_userinfoawardrecord_item);
					
					viewHolder.layout_exchange = (LinearLayout)convertView.findViewById(R.id.lL_userinfoawardrecord_item_exchange);
					viewHolder.tv_exchange_name = (TextView) convertView.findViewById(R.id.tv_userinfoawardrecord_exchange_content);
					viewHolder.tv_exchange_time = (TextView) convertView.findViewById(R.id.tv_userinfoawardrecord_exchange_time);
					
					viewHolder.layout_award = (LinearLayout)convertView.findViewById(R.id.lL_userinfoawardrecord_item_prize);
					viewHolder.tv_award_name = (TextView) convertView.findViewById(R.id.tv_userinfoawardrecord_prize_content);
					viewHolder.tv_award_time = (TextView) convertView.findViewById(R.id.tv_userinfoawardrecord_prize_time);
					
					viewHolder.layout_type1 = (LinearLayout)convertView.findViewById(R.id.lL_userinfoawardrecord_item_type1);
					viewHolder.tv_type1_name = (TextView) convertView.findViewById(R.id.tv_userinfoawardrecord_name_type1);
					viewHolder.tv_type1_phone = (TextView) convertView.findViewById(R.id.tv_userinfoawardrecord_phone_type1);
					
					viewHolder.layout_type2 = (LinearLayout)convertView.findViewById(R.id.lL_userinfoawardrecord_item_type2);//这类物品暂不填充内容
					
					viewHolder.layout_type3 = (LinearLayout)convertView.findViewById(R.id.lL_userinfoawardrecord_item_type3);
					viewHolder.tv_type3_name = (TextView) convertView.findViewById(R.id.tv_userinfoawardrecord_name_type3);
					viewHolder.tv_type3_phone = (TextView) convertView.findViewById(R.id.tv_userinfoawardrecord_phone_type3);
					viewHolder.tv_type3_address = (TextView) convertView.findViewById(R.id.tv_userinfoawardrecord_address_type3);
					
					viewHolder.tv_state = (TextView) convertView.findViewById(R.id.tv_userinfoawardrecord_state);
					
					viewHolder.layout_key = (LinearLayout)convertView.findViewById(R.id.lL_userinfoawardrecord_item_key);
					viewHolder.tv_key = (TextView) convertView.findViewById(R.id.tv_userinfoawardrecord_key);
					
					viewHolder.layout_code = (LinearLayout)convertView.findViewById(R.id.lL_userinfoawardrecord_item_code);
					viewHolder.tv_code = (TextView) convertView.findViewById(R.id.tv_userinfoawardrecord_code);
					
					viewHolder.layout_password = (LinearLayout)convertView.findViewById(R.id.lL_userinfoawardrecord_item_password);
					viewHolder.tv_password = (TextView) convertView.findViewById(R.id.tv_userinfoawardrecord_password);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				if(Exchanges == type){
					viewHolder.layout_exchange.setVisibility(View.VISIBLE);
					viewHolder.layout_award.setVisibility(View.GONE);
					if(Validator.isEffective(str_name)){
						viewHolder.tv_exchange_name.setText(str_name);
					}
					else{
						viewHolder.tv_exchange_name.setText("暂无");
					}
					if(Validator.isEffective(str_time)){
						viewHolder.tv_exchange_time.setText(str_time);
					}
					else{
						viewHolder.tv_exchange_time.setText("暂无");
					}
				}
				else if(Lottery == type){
					viewHolder.layout_exchange.setVisibility(View.GONE);
					viewHolder.layout_award.setVisibility(View.VISIBLE);
					viewHolder.layout_key.setVisibility(View.VISIBLE);
					if(Validator.isEffective(str_name)){
						viewHolder.tv_award_name.setText(str_name);
					}
					else{
						viewHolder.tv_award_name.setText("暂无");
					}
					if(Validator.isEffective(str_time)){
						viewHolder.tv_award_time.setText(str_time);
					}
					else{
						viewHolder.tv_award_time.setText("暂无");
					}
				}
				// Key, code and password each have a visible and a hidden branch, because a
				// recycled row keeps the visibility left by the record it showed before.
				if(Validator.isEffective(str_key)){
					viewHolder.layout_key.setVisibility(View.VISIBLE);
					viewHolder.tv_key.setText(str_key);
				}
				else{
					viewHolder.layout_key.setVisibility(View.GONE);
				}
				
				if(Validator.isEffective(str_code)){
					viewHolder.layout_code.setVisibility(View.VISIBLE);
					viewHolder.tv_code.setText(str_code);
				}
				else{
					viewHolder.layout_code.setVisibility(View.GONE);
				}
				
				if(Validator.isEffective(str_password)){
					viewHolder.layout_password.setVisibility(View.VISIBLE);
					viewHolder.tv_password.setText(str_password);
				}
				else{
					viewHolder.layout_password.setVisibility(View.GONE);
				}
				// The record type picks the contact section: 1 shows name and phone, 2 shows a
				// section with no fields filled, and 3 or 0 show name, phone and address.
				if(1 == int_type){
					if(Validator.isEffective(str_receiver)){
						viewHolder.tv_type1_name.setText(str_receiver);
					}
					else{
						viewHolder.tv_type1_name.setText("暂无");
					}
					if(Validator.isEffective(str_phone)){
						viewHolder.tv_type1_phone.setText(str_phone);
					}
					else{
						viewHolder.tv_type1_phone.setText("暂无");
					}
					viewHolder.layout_type1.setVisibility(View.VISIBLE);
					viewHolder.layout_type2.setVisibility(View.GONE);
					viewHolder.layout_type3.setVisibility(View.GONE);
				}
				else if(2 == int_type){
					viewHolder.layout_type1.setVisibility(View.GONE);
					viewHolder.layout_type2.setVisibility(View.VISIBLE);
					viewHolder.layout_type3.setVisibility(View.GONE);
				}
				else if(3 == int_type || int_type == 0){
					if(Validator.isEffective(str_receiver)){
						viewHolder.tv_type3_name.setText(str_receiver);
					}
					else{
						viewHolder.tv_type3_name.setText("暂无");
					}
					if(Validator.isEffective(str_phone)){
						viewHolder.tv_type3_phone.setText(str_phone);
					}
					else{
						viewHolder.tv_type3_phone.setText("暂无");
					}
					if(Validator.isEffective(str_address)){
						viewHolder.tv_type3_address.setText(str_address);
					}
					else{
						viewHolder.tv_type3_address.setText("暂无");
					}
					viewHolder.layout_type1.setVisibility(View.GONE);
					viewHolder.layout_type2.setVisibility(View.GONE);
					viewHolder.layout_type3.setVisibility(View.VISIBLE);
				}
				// The state text is set on every row, whatever the tab or type, with 暂无 when the
				// value is missing.
				if(Validator.isEffective(str_state)){
					viewHolder.tv_state.setText(str_state);
				}
				else{
					viewHolder.tv_state.setText("暂无");
				}
				return convertView;
			}
	    }
		/**
		 * The current tab is queued before the message is posted, so the reply can be matched back
		 * to it. For the exchange tab on page 1, the map holds AwardType 1, PageNum "1", MapKey
		 * key, Callback handler and DataType 54, and it is sent as RequireData to the application
		 * handler.
		 */
		private void startGetData(){
			if(!getExchanged ){
				last_exchange_index = 0;
			}
			if(!getAwarded ){
				last_prize_index = 0;
			}
			WccMapCache mapArgs = new WccMapCache();
			if(int_flag == Exchanges){
				mapArgs.put("AwardType", 1);
				mapArgs.put("PageNum", pageNum_exchange+"");
			}
			else if(int_flag == Lottery){
				mapArgs.put("AwardType", 2);
				mapArgs.put("PageNum", pageNum_award+"");
			}
			pending_flags.offer(int_flag);
			mapArgs.put("MapKey", key) ;
			mapArgs.put("Callback", handler) ;
			mapArgs.put("DataType", 54);
			HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireData, mapArgs);
		}
		/**
		 * Chooses the toast by the tab now shown, not by the tab the failed reply belonged to.
		 */
		private void showNoInfo(){
			if(Exchanges == int_flag){
				Toast.makeText(UserPointsRecordActivity.this, "暂无兑换记录信息!", Toast.LENGTH_SHORT).show();
				
			}
			else if(Lottery == int_flag){
				Toast.makeText(UserPointsRecordActivity.this, "暂无奖品记录信息!", Toast.LENGTH_SHORT).show();
			}
		}
}
