/*
 * Shows the signed-in user's followed members in a list and lets the user unfollow one after a
 * confirmation dialog. onCreate reads the follow list from the current UserInfo, binds it through
 * the adapter, and registers a Handler with HardWare under this activity's hash code. Confirming
 * an unfollow posts a data request of type 105 tagged with this activity's key. The reply comes
 * back to the handler as SearchFinished, and showResult acts on its result code. Avatar loads
 * report back through ImageListener as ImageChanged messages, and onDestroy cancels requests for
 * the key and unregisters the handler.
 */
package com.dalvaza.user;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvaza.R;
import com.dalvaza.WccActivity;
import com.dalvaza.WccApplication;
import com.cydalia.datacenter.DataProvider;
import com.cydalia.datacenter.ImageAble;
import com.cydalia.datacenter.ImagesNotifyer;
import com.cydalia.datacenter.MemberBaseInfo;
import com.cydalia.datacenter.UserFollowInfo;
import com.cydalia.datacenter.UserInfo;
import com.cydalia.datacenter.WccConfigure;
import com.cydalia.listener.OnImageUpdateListener;
import com.cydalia.util.HardWare;
import com.cydalia.util.MessageConstant;
import com.cydalia.util.WccImageView;
import com.cydalia.util.WccMapCache;

import java.util.List;

public class UserInfoAttentionActivity extends WccActivity{
	
	public static final int OPEN_CANCLE_DIALOG = 101;
	public static final int CLOSE_CANCLE_DIALGO = 102;
	public static final int CANCLE_ATTENTION_SUCCESS = 103;
	
	
	private String TAG = "UserInfoAttentionActivity";
	
	private UserInfo userInfo = null;
	private UserFollowInfo userFollowInfo = null ;
	
	private Button btn_back;
	String key;
	private ListView listView;
    private ProgressDialog pdialog;
    ImagesNotifyer  imagesnotifyer;
    private Handler handler;
    private listAdapter_userinfoattention adapter;
    
    /**
     * ID and list index of the member being unfollowed; both are set when the dialog is confirmed
     * and read by showResult once the reply arrives, and the index stays -1 until then.
     */
    private String str_urid_cancle="";
    private int location_cancle = -1;
    
    /**
     * Follow list taken from UserFollowInfo; it stays null when there is no current user or follow
     * info, so onResume skips binding and the list shows no rows.
     */
    private List<MemberBaseInfo> list_memberBaseInfo = null;
    /**
     * Result code string from the last unfollow reply, which showResult compares against "0", "1",
     * "100" and "254".
     */
    private String str_result = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userinfoattention );
		// The hash code as a string tags each request this screen sends (MapKey) and is passed
		// with RequireCancel in onDestroy.
		key =  String.valueOf(hashCode());
		imagesnotifyer = new ImagesNotifyer();
		findViews();
    	// Back can close the dialog, but a touch outside it cannot.
    	pdialog = new ProgressDialog(this);
    	pdialog.setMessage("正在取消关注...");
    	pdialog.setCancelable(true);
    	pdialog.setCanceledOnTouchOutside(false);
		pdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
		// Created in onCreate, so its messages run on the UI thread and may touch views directly.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					super.handleMessage(msg);
					switch(msg.what){
	            	case MessageConstant.SearchFinished:
	            		// Only replies with arg1 105 are handled, matching the DataType 105 set on
	            		// the unfollow request; other SearchFinished replies fall through.
	            		if(msg.arg1 == 105){
	    	                String result = (String) msg.obj;
	    	                str_result = result;
	    	                showResult();
	            			((WccApplication)getApplication()).getHardware().sendMessage(MessageConstant.RefreshAccountData);
	            		}
						break;
					case MessageConstant.SHOW_DIALOG:
					    if(pdialog != null){
					    	pdialog.show();
					    }
						break;
					case MessageConstant.CLOSE_DIALOG:
						if(pdialog != null && pdialog.isShowing()){
							pdialog.dismiss();
						}
						break;
					// msg.obj is the info.toString() that ImageListener posts, the same key
					// getView registers the image view under.
					case MessageConstant.ImageChanged:
						imagesnotifyer.UpdateView((String)msg.obj);
						break;
					// Another screen can broadcast FinishActivity with "AccountAttentionLoginOut"
					// to close this one.
					case MessageConstant.MainMessage.FinishActivity:
			        	try{
			        		String resultInfo = (String) msg.obj;
			        		if("AccountAttentionLoginOut".equals(resultInfo)){
			        			UserInfoAttentionActivity.this.finish();
			        		}
			        	}catch(Exception e){
			        		
			        	}
			        	break;
					}
				} catch (Exception e) {}
		    }
	    };
	    setListeners();
	    // Registered under hashCode(); onDestroy unregisters the same value so broadcasts stop
	    // reaching this handler.
	    HardWare.getInstance(getApplicationContext()).RegisterHandler(handler, hashCode());
	    userInfo = DataProvider.getInstance(getApplicationContext()).getCurUserInfo();
	    if(userInfo!=null){
	    	userFollowInfo =  userInfo.getFollowinfo();
	    	if(userFollowInfo!=null){
	    		list_memberBaseInfo = userFollowInfo.getFollows();
	    	}
	    }
	    adapter = new listAdapter_userinfoattention();
	    listView.setAdapter(adapter);
	    listView.setDividerHeight(1);
	    
	}

	@Override
	protected void onResume() {
		super.onResume();
		// adapter.data is an array snapshot of the list, so it is rebuilt each time the screen
		// resumes in order to pick up changes.
		if(adapter != null && list_memberBaseInfo != null){
			adapter.data = list_memberBaseInfo.toArray();
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 显示请求结果
	 */
	private void showResult(){
		// On success the confirmed row is dropped from the list and the snapshot rebuilt, e.g.
		// with 3 follows and row 1 confirmed, 2 rows remain; when the last one is removed a "no
		// follows" toast appears.
		if("0".equals(str_result)){
			list_memberBaseInfo.remove(location_cancle);
			adapter.data = list_memberBaseInfo.toArray();
			adapter.notifyDataSetChanged();
			if(list_memberBaseInfo==null || list_memberBaseInfo.size()<=0){
			   Toast.makeText(UserInfoAttentionActivity.this, "暂无您的关注信息", Toast.LENGTH_SHORT).show();
			}
		}else if("1".equals(str_result)){
			Toast.makeText(UserInfoAttentionActivity.this, "请不要重复操作!", Toast.LENGTH_SHORT).show();
		}else if("100".equals(str_result)){
			Toast.makeText(UserInfoAttentionActivity.this, "登录异常，请重新登录！", Toast.LENGTH_SHORT).show(); 
			WccConfigure.setUserLoginOut(getApplicationContext());
			((WccApplication)getApplication()).getDataProvider().freeUserInfo();
			Intent mintent = new Intent(UserInfoAttentionActivity.this, WccLoginActivity.class);
			startActivity(mintent);
			((WccApplication)getApplication()).getHardware().sendMessage(MessageConstant.MainMessage.FinishActivity, "AccountLoginOut");
			UserInfoAttentionActivity.this.finish();
		}else if("254".equals(str_result)){
			Toast.makeText(UserInfoAttentionActivity.this, "网络异常，操作失败!", Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(UserInfoAttentionActivity.this, "操作失败!", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		if(pdialog != null) pdialog.dismiss();
		
		try{
			// Asks the application handler to cancel requests sent with this activity's key.
			HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireCancel, key);
			if(imagesnotifyer != null){
				imagesnotifyer.Clear();
			}
			((WccApplication)getApplication()).getHardware().UnRegisterHandler(hashCode());
		}catch(Exception e){
			
		}
		super.onDestroy();
	}
	
	
	/**
	 * 查找并初始化控件
	 */
	private void findViews(){
		btn_back = (Button) findViewById(R.id.btn_userdetailinfoattention_back);
		listView = (ListView) findViewById(R.id.userdetailinfoattention_list);
		listView.setDividerHeight(1);
	}// findViews
	
	/**
	 * 设置监听
	 */
	private void setListeners() {
		// 返回
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserInfoAttentionActivity.this.finish();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

				// 跳转到 其他用户账号信息
				Intent intent = new Intent(UserInfoAttentionActivity.this,OtherPeopleAccountActivity.class);
				// position indexes list_memberBaseInfo directly, because adapter.data is built
				// from that list in the same order.
				intent.putExtra("otheraccount_urid", list_memberBaseInfo.get(position).getID());
				startActivity(intent);
			}
		});
		

	}
	
	/**
	 * Notified when an avatar finishes loading; it posts the image's toString key to the handler
	 * so the view update runs on the UI thread.
	 */
	class ImageListener implements OnImageUpdateListener{
	
		ImageAble info;
		ImageListener(ImageAble Image){
			info = Image;
		}
		
		@Override
		public void OnImageUpdate() {
			if(info != null){
				HardWare.sendMessage(handler, MessageConstant.ImageChanged, info.toString());
			}
		}
		
	}
	
	/**
	 * listview item 的容器类
	 */
	public final class ViewHolder{  
	    public WccImageView imageView;  
	    public TextView tv_user_name;
	    public Button btn_delattention;
	    public LinearLayout layout;
	}

	
	/**
	 * listview 的 adapter
	 */
	public class listAdapter_userinfoattention extends BaseAdapter {

		private LayoutInflater mInflater; 
		ViewHolder viewHolder;
		/**
		 * Set at the start of each getView and copied into that row's button listener, because it
		 * changes as other rows are bound.
		 */
		private int cur_position=0;

		public listAdapter_userinfoattention() {
			mInflater = LayoutInflater.from(((WccApplication)getApplication()).getContext());
		}

		public Object[] data=null;
		
		@Override
		public int getCount() {
			return data == null?0:data.length;
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if(data ==null || position< 0 || position >= data.length) 
					return null;
			final MemberBaseInfo info = (MemberBaseInfo) data[position];
			if(info == null) return null;
			cur_position = position;
			
			// The row layout is inflated once per recycled view; its child views are kept in a
			// ViewHolder stored as the view's tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.userinfoattention_item, null);
				viewHolder = new ViewHolder();
				viewHolder.layout = (LinearLayout) convertView.findViewById(R.id.lL_userinfoattention_item);
				viewHolder.imageView = (WccImageView) convertView.findViewById(R.id.img_userinfoattentions_item);
				viewHolder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_userinfoattentions_item_username);
				viewHolder.btn_delattention = (Button) convertView.findViewById(R.id.btn_userinfoattentions_item);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Links this row's image view to the member's toString key so a later ImageChanged
			// with that key updates the right view.
			imagesnotifyer.putTag(info.toString(), info, viewHolder.imageView);
			// When LoadBitmap returns null, the default head icon is shown until ImageListener
			// reports the loaded image.
			Bitmap bitmap = info.LoadBitmap(new ImageListener(info));
			if(bitmap != null ){
				viewHolder.imageView.setImageBitmap(bitmap);
			}else{
				viewHolder.imageView.setImageResource(R.drawable.bg_default_headicon);
			}
			viewHolder.layout.setBackgroundResource(R.drawable.bg_color_list);
			viewHolder.tv_user_name.setText(info.getNickName());
			viewHolder.btn_delattention.setOnClickListener(new View.OnClickListener() {
				// Captures the row index when the listener is created; reading cur_position at
				// click time would give the last row bound.
				int pos = cur_position;
				@Override
				public void onClick(View v) {
					// The member is looked up through userFollowInfo.getItem(pos), while
					// showResult removes from list_memberBaseInfo at the same index.
					final MemberBaseInfo info = userFollowInfo.getItem(pos);
					AlertDialog.Builder dialog_cancle = new AlertDialog.Builder(UserInfoAttentionActivity.this);
					dialog_cancle.setMessage("确认要取消关注该用户吗？");
					DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (handler != null) {
								str_urid_cancle = info.getID();
								// showResult removes this index from the list when the reply is "0", so it
								// must still match the row that was confirmed.
								location_cancle = pos;
								// MapKey lets onDestroy cancel the request, Callback routes the
								// reply to this handler, and DataType 105 is matched there;
								// Followed false is sent with the member's ID.
								WccMapCache mapArgs = new WccMapCache();
								mapArgs.put("MapKey", key);
								mapArgs.put("Callback", handler);
								mapArgs.put("DataType", 105);
								mapArgs.put("UserID", str_urid_cancle);
								mapArgs.put("Followed", false);
								HardWare.sendMessage(WccApplication.getHandler(),
										MessageConstant.RequireData, mapArgs);
							}
						}
					};
					// The two string literals differ, so the comparison is false and the else
					// branch always runs, making 确定 the positive button.
					if("f_hisense_2012".equals("f_ZTE_2012")){
						dialog_cancle.setNegativeButton("确定",listener);
						dialog_cancle.setPositiveButton("取消", null);
					}else{
						dialog_cancle.setPositiveButton("确定", listener);
						dialog_cancle.setNegativeButton("取消", null);
					}
					dialog_cancle.show();
				}
			});
			return convertView;
		}
	}
}
