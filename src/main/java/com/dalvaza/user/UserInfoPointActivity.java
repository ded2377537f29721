/*
 * Shows the logged-in user's current score and a per-month list of points gained and consumed,
 * taken from the user info the data provider already holds. setInfo fills the list through the
 * nested adapter, and tapping a row opens a web page with that month's detail. A handler
 * registered with the hardware object under this activity's hash code lets other screens close it
 * with a FinishActivity message, and onDestroy unregisters it under the same key. If the cached
 * data cannot be shown, setInfo logs the user out and sends them to the login screen.
 */
package com.dalvaza.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import com.dalvaza.WccApplication;
import com.cydalia.datacenter.UserInfo;
import com.cydalia.datacenter.UserScoreInfo;
import com.cydalia.datacenter.WccConfigure;
import com.cydalia.util.HardWare;
import com.cydalia.util.MessageConstant;
import com.cydalia.util.Validator;
import com.cydalia.util.WccConstant;
import com.cydalia.util.WccWebView;

public class UserInfoPointActivity extends WccActivity {
	private Button btn_back; //返回
	private TextView tv_curscores;
	private ListView listview;
	private listAdapter_userinfopoint adapter;
	private Handler handler;
	
	private String TAG = "UserInfoPointActivity";

	private String str_curscores;

	private UserInfo userInfo;
	private UserScoreInfo userScoreInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.userinfopoint);

		findViews();
		setListeners();
		
		
		// Closes this screen only for a FinishActivity message whose payload is
		// "UserInfoPointFinish"; other payloads, including "AccountLoginOut", are ignored here.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				try {
					super.handleMessage(msg);
					switch (msg.what) {
					case MessageConstant.MainMessage.FinishActivity: {
						String str = (String) msg.obj;
						// 关闭页面
						if ("UserInfoPointFinish".equals(str)) {
							finish();
						}
						break;
					}

					default:
						break;
					}
				} catch (Exception e) {
				}
			}
		};
		
	((WccApplication)getApplication()).getHardware().RegisterHandler(handler, hashCode());
		
		setInfo();
	}

	@Override
	protected void onDestroy() {

		// 注消事件处理handler。
		try {

		((WccApplication)getApplication()).getHardware().UnRegisterHandler(hashCode());
		} catch (Exception e) {
		}

		super.onDestroy();
	}

	private void findViews() {
		btn_back = (Button) findViewById(R.id.btn_userdetailinfopoint_back);
		tv_curscores = (TextView) findViewById(R.id.tv_userdetailinfopoint_curscores);
		listview = (ListView) findViewById(R.id.userdetailinfopoint_list);

	}

	private void setListeners() {
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// These listener fields are overwritten on each click before they are read, so nothing
			// from one tap affects the next.
			UserScoreInfo.ScoreItemInfo scoreItemInfo = null;
			String str_month = "";
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				if(userScoreInfo != null){
					// The clicked position is used as an index into userScoreInfo, the same object
					// whose score list fills the adapter. A null userScoreInfo or a null item
					// makes the tap do nothing.
					scoreItemInfo = userScoreInfo.getItem(position);
					
					//跳转到积分的界面里面
					if(scoreItemInfo != null){
						str_month = scoreItemInfo.getMonth();
						// Only a month that passes Validator.isEffective opens the page. The URL
						// carries the device id, user id, month and a fixed client version.
						if(Validator.isEffective(str_month)){
							Intent intent = new Intent(UserInfoPointActivity.this, WccWebView.class);
							intent.putExtra("webview_url", WccConstant.WCC_URL+"/point/message?udid="+HardWare.getDeviceId(UserInfoPointActivity.this)+"&urid="+WccConfigure.getUserId(getApplicationContext())+"&month="+str_month+"&v="+"6.1.0");
							intent.putExtra("webview_title", "积分详情");
							
							startActivity(intent);
						}
					}
				}
			}
		});
	}

	/**
	 * Leaves userScoreInfo and str_curscores unchanged when there is no current user. A null
	 * detail info throws, and setInfo catches it.
	 */
	private void getInfo() {
		//重新获取一次
		userInfo = ((WccApplication) getApplication()).getDataProvider().getCurUserInfo();
		if (userInfo != null) {
			userScoreInfo = userInfo.getScoreinfo();
			str_curscores = userInfo.getDetailinfo().getCurScore();
		}
	}
	
    /**
     * 设置个人信息
     */
    @SuppressWarnings("null")
	private void setInfo() {
    	try{
    		getInfo();
    	
			// The adapter is attached before its data is set; getCount reports 0 while the data is
			// null.
			adapter = new listAdapter_userinfopoint(this);
			listview.setAdapter(adapter);
	
			// A missing user or score list throws here and drops into the catch, so an absent
			// login is handled the same way as any other failure.
			adapter.setData(userScoreInfo.getScores().toArray());
			adapter.notifyDataSetChanged();
			tv_curscores.setText(str_curscores);
	    }catch (Exception e) {
			e.printStackTrace();
			
			// Recovery order: the stored login is cleared and the provider's user info freed, then
			// login opens with need_getuserinfo set, other screens are told the account logged
			// out, and this one finishes.
			Toast.makeText(UserInfoPointActivity.this, "登录异常,请重新登录!", Toast.LENGTH_SHORT)
			.show();
			//清除缓存的信息
			WccConfigure.setUserLoginOut(getApplicationContext());
			//释放用户信息
			((WccApplication)getApplication()).getDataProvider().freeUserInfo();
			
			Intent intent = new Intent(UserInfoPointActivity.this,
					WccLoginActivity.class);
			intent.putExtra("need_getuserinfo", true);
			startActivity(intent);
			
			((WccApplication)getApplication()).getHardware().sendMessage(MessageConstant.MainMessage.FinishActivity, "AccountLoginOut");

			finish();
			
		}

    }
	
	 /**
    * @ClassName: ViewHolder_point
    */
     public final class ViewHolder_point {
   	 	public TextView tv_date;
    	public TextView tv_score_get;
    	public TextView tv_score_lose;
     }

    /**
    * @ClassName: listAdapter_userinfopoint
    */
    public class listAdapter_userinfopoint extends BaseAdapter {   	   
    	Object[] data;
    	Context myContext = null;
  	   
    	/**
    	 * The inflater is created once from the given context and reused for every new row.
    	 */
    	public listAdapter_userinfopoint(Context context) {
    		myContext = context;
    		mInflater = LayoutInflater.from(context);  
    	}
    	
    	/**
    	 * A single holder field shared by all calls; getView reassigns it every time before use,
    	 * so no row relies on a value left by an earlier call.
    	 */
    	ViewHolder_point viewHolder;
    	private LayoutInflater mInflater;
  	  
    	public void setData(Object[] Data) {
    		data = Data;
    	}
  	 
    	public Object[] getData() {
    		return data; 	
    	}
  	  
    	@Override
    	public int getCount() {
    		return (data == null) ? 0 : data.length;
    	}

    	@Override
    	public Object getItem(int position) {
    		if (data == null) return null;
    		// An out-of-range position or a null array gives null rather than throwing.
    		if (position < 0 || position >= data.length) return null;
    		return data[position];
    	}
  	  
    	@Override
    	public boolean isEnabled(int position) {
    		return super.isEnabled(position);
    	}
  	 
    	@Override
    	public long getItemId(int position) {
    		// Every row reports id 0, so ids cannot tell rows apart.
    		return 0;
    	}

    	/**
    	 * Returns null when the position is out of range or the item is null, logging the latter
    	 * case. Otherwise it reuses convertView when the list recycles a row and reads the holder
    	 * from its tag. It inflates the layout and looks up the three text views only for a new
    	 * row.
    	 */
    	@Override 
    	public View getView(int position, View convertView, ViewGroup parent){
    		UserScoreInfo.ScoreItemInfo scoreItemInfo = null;
    		if (data == null) return null;
    		if (position < 0 || position >= data.length) return null;
    		
    		if(data != null){
    			scoreItemInfo = (UserScoreInfo.ScoreItemInfo)data[position]; 
    		}
    		
    		if(scoreItemInfo == null){
    			Log.d(TAG, "scoreItemInfo is null");
    			return null;
    		}
    		
    		 String str_date = scoreItemInfo.getMonth();
    		 String str_score_get = scoreItemInfo.getGain();
    		 String str_score_lose = scoreItemInfo.getConsume();
     		  
    		  
    		 if (convertView == null) {	
    			convertView = mInflater.inflate(R.layout.userinfopoint_item,null);
    			viewHolder  = new ViewHolder_point();
    			
    			viewHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_userinfopoint_date);
    			viewHolder.tv_score_get = (TextView) convertView.findViewById(R.id.tv_userinfopoint_getscores);
    			viewHolder.tv_score_lose = (TextView) convertView.findViewById(R.id.tv_userinfopoint_losescores);
    			
   				convertView.setTag(viewHolder);
    		} else {
    			viewHolder = (ViewHolder_point)convertView.getTag();
    		}
    		  
    		 viewHolder.tv_date.setText(str_date);
    		 viewHolder.tv_score_get.setText(str_score_get);
    		 viewHolder.tv_score_lose.setText(str_score_lose);
    		  
    		 return convertView;
    		}	  
    }
}
