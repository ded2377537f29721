/*
 * Shows the signed-in user's favorited coupons in a list and lets the user drop each favorite.
 * onCreate builds two progress dialogs and a main-thread Handler, then starts getInfoThread, which
 * fetches the coupons off the main thread and posts dialog and result messages back. showResult
 * either binds the list to the adapter or reacts to the error code. A row's cancel button runs
 * cancleCollectFor on a new thread, whose CANCLE_RESULT message lets showCancleResult remove that
 * row. list_couponInfo, adapter.data and pos_cancle are shared between these paths, and the
 * destroyed flag makes the handler ignore late messages.
 */
package com.dalvaza.user;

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
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvaza.R;
import com.dalvaza.WccActivity;
import com.dalvaza.WccApplication;
import com.dalvaza.vendor.CouponDetailActivity;
import com.cydalia.datacenter.CouponInfo;
import com.cydalia.datacenter.CouponItemInfo;
import com.cydalia.datacenter.ImageAble;
import com.cydalia.datacenter.ImagesNotifyer;
import com.cydalia.datacenter.RemoteServer;
import com.cydalia.datacenter.WccConfigure;
import com.cydalia.listener.OnImageUpdateListener;
import com.cydalia.util.HardWare;
import com.cydalia.util.MessageConstant;
import com.cydalia.util.Validator;
import com.cydalia.util.WccImageView;

import java.util.List;

public class UserInfoFavorableActivity extends WccActivity {
	private final String TAG = "UserInfoFavorableActivity";
	private Button							btn_back;
	private ListView						listView;
	private listAdapter_userinfofavorable	adapter;
	private Handler							handler;
	ImagesNotifyer							imagesnotifyer;
	private ProgressDialog					pDialog;
	private ProgressDialog					pDialog_cancle;
	/**
	 * Message codes for the handler. Worker threads post them so that dialogs and views are only
	 * touched on the main thread, where the handler was created.
	 */
	public static final int					OPEN_GETINOF_DIALOG		= 101;
	public static final int					CLOSE_GETINFO_DIALOG	= 102;
	public static final int					OPEN_CANCLE_DIALOG		= 103;
	public static final int					CLOSE_CANCLE_DIALOG		= 104;
	public static final int					CANCLE_RESULT			= 105;	// 取消收藏
	public static final int					GET_USERINFO_RESULT		= 107;
	/**
	 * Read in onResume and checked in getView to show or hide each row's image frame.
	 */
	private boolean							showImage;
	private CouponInfo	userCouponInfo;
	private String		errorType 		= "";
	private String		str_id			= "";
	/**
	 * Null until a fetch returns errorType "0". adapter.data is a separate array made from it, so
	 * every change must be copied over again.
	 */
	private List<CouponItemInfo>    list_couponInfo = null;
	/**
	 * Set to the clicked row on click, then replaced in CANCLE_RESULT by the item's current index
	 * before removal.
	 */
	private int						pos_cancle		= -1;
	private boolean					destroyed		= false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.userinfofavorable);
		imagesnotifyer = new ImagesNotifyer();
		pDialog = new ProgressDialog(this);
		pDialog.setMessage("正在获取优惠券信息...");
		pDialog.setCancelable(true);
		pDialog.setCanceledOnTouchOutside(false);
		// Backing out of the loading dialog closes the whole screen, because the list would stay
		// empty.
		pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				finish();
			}
		});
		// 取消收藏时的等待框
		pDialog_cancle = new ProgressDialog(this);
		pDialog_cancle.setMessage("正在取消收藏");
		pDialog_cancle.setCancelable(true);
		pDialog_cancle.setCanceledOnTouchOutside(false);
		// Cancelling only hides this dialog. The request thread keeps running and its result is
		// still applied.
		pDialog_cancle.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
		findViews();
		setListeners();
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					super.handleMessage(msg);
					// Worker threads can post after onDestroy. Dropping those messages keeps
					// dialogs from being shown on a finished activity.
					if (destroyed) {
						return;
					}
					switch (msg.what) {
						case OPEN_GETINOF_DIALOG : {
							if (pDialog != null) {
								pDialog.show();
							}
							break;
						}
						case CLOSE_GETINFO_DIALOG : {
							if (pDialog != null) {
								pDialog.dismiss();
							}
							break;
						}
						case OPEN_CANCLE_DIALOG : {
							if (pDialog_cancle != null) {
								pDialog_cancle.show();
							}
							break;
						}
						case CLOSE_CANCLE_DIALOG : {
							if (pDialog_cancle != null) {
								pDialog_cancle.dismiss();
							}
							break;
						}
						case CANCLE_RESULT : {
							// res[0] is the server code and res[1] the removed item. The index is
							// looked up again because an earlier removal may have shifted rows:
							// clicked at 3, after row 1 was removed first, the item is found at 2.
							Object[] res = (Object[]) msg.obj;
							pos_cancle = list_couponInfo.indexOf(res[1]);
							showCancleResult((String) res[0]);
							break;
						}
						case GET_USERINFO_RESULT : {
							showResult();
							break;
						}
						case MessageConstant.ImageChanged : {
							// 图片下载完成,刷新对应视图
							imagesnotifyer.UpdateView((String) msg.obj);
							break;
						}
						default :
							break;
					}
				} catch (Exception e) {}
			}
		};
		// Started last, because the thread posts to handler at once and handler must already
		// exist.
		new Thread(getInfoThread).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on every resume, so a changed image setting applies to rows bound after
		// returning to this screen.
		showImage = ((WccApplication) getApplication()).getDataProvider().checkShowImage();
	}

	/**
	 * "0" binds the list. "1" shows nothing and leaves the list unset. "100" means the login is no
	 * longer valid, so the stored login and user data are cleared, the login screen is opened, a
	 * FinishActivity message is sent and this screen closes. Any other code, or a null result,
	 * shows a failure toast.
	 */
	private void showResult(){
		if (userCouponInfo != null) {
			errorType = userCouponInfo.getErrorType();
			if ("0".equals(errorType)) {
				list_couponInfo = userCouponInfo.getCoupons();
				setInfo();
			}
			else if ("1".equals(errorType)){
				
			}
			else if("100".equals(errorType)){
				Toast.makeText(this, "登录异常，请重新登录！", Toast.LENGTH_SHORT).show();
				WccConfigure.setUserLoginOut(getApplicationContext());
				((WccApplication) getApplication()).getDataProvider().freeUserInfo();

				Intent intent = new Intent(UserInfoFavorableActivity.this, WccLoginActivity.class);
				startActivity(intent);
				((WccApplication) getApplication()).getHardware().sendMessage(MessageConstant.MainMessage.FinishActivity, "AccountLoginOut");
				finish();
			}
			else if("254".equals(errorType)){
				Toast.makeText(this, "网络服务异常，获取信息失败！", Toast.LENGTH_SHORT).show();
			}
			else if("255".equals(errorType)){
				Toast.makeText(this, "获取优惠劵信息失败！", Toast.LENGTH_SHORT).show();
			}
			else{
				Toast.makeText(this, "获取优惠劵信息失败！", Toast.LENGTH_SHORT).show();
			}
		}
		else{
			Toast.makeText(this, "获取优惠劵信息失败,请稍后再试!", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Only "0" changes the list. Codes other than the four checked here show no message.
	 */
	private void showCancleResult(String result){
		if("0".equals(result)){
			Toast.makeText(getApplicationContext(), "取消收藏成功!", Toast.LENGTH_SHORT).show();
			// 从列表中移除
			list_couponInfo.remove(pos_cancle);
			// The adapter reads its own array snapshot, so removing from the list alone would not
			// change the rows.
			adapter.data = list_couponInfo.toArray();
			adapter.notifyDataSetChanged();							// 取消成功,刷新列表
		}
		else if("254".equals(result)){
			Toast.makeText(getApplicationContext(), "网络服务异常，获取信息失败！", Toast.LENGTH_SHORT).show();
		}
		else if("255".equals(result)){
			Toast.makeText(getApplicationContext(), "取消收藏失败!", Toast.LENGTH_SHORT).show();
		}
		else if("100".equals(result)){
			Toast.makeText(getApplicationContext(), "登录异常，请重新登录!", Toast.LENGTH_SHORT).show();
			WccConfigure.setUserLoginOut(getApplicationContext());
			((WccApplication) getApplication()).getDataProvider().freeUserInfo();
			
			Intent intent = new Intent(UserInfoFavorableActivity.this, WccLoginActivity.class);
			startActivity(intent);
			((WccApplication) getApplication()).getHardware().sendMessage(MessageConstant.MainMessage.FinishActivity, "AccountLoginOut");
			finish();
		}
	}

	private void findViews() {
		btn_back = (Button) findViewById(R.id.btn_userdetailinfofavorable_back);
		listView = (ListView) findViewById(R.id.userdetailinfofavorable_list);
		listView.setDividerHeight(1);
	}

	private void setListeners() {
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the position and the "UserInfo" invoker tag are passed, so
				// CouponDetailActivity must locate the coupon itself.
				Intent intent = new Intent(UserInfoFavorableActivity.this, CouponDetailActivity.class);
				intent.putExtra("position", position);
				intent.putExtra("invoker", "UserInfo");
				startActivity(intent);
			}
		});
	}

	private void setInfo() {
		// A new adapter is made for each successful fetch, with a fresh array snapshot.
		adapter = new listAdapter_userinfofavorable();
		adapter.data = list_couponInfo.toArray();
		listView.setAdapter(adapter);
		listView.setDividerHeight(1);
	}

	@Override
	protected void onDestroy() {
		destroyed = true;
		// Pending messages are removed before the dialogs are dismissed, so none can reopen a
		// dialog afterwards.
		handler.removeCallbacksAndMessages(null);
		if (pDialog != null) {
			pDialog.dismiss();
		}
		if (pDialog_cancle != null) {
			pDialog_cancle.dismiss();
		}
		try {
			if (imagesnotifyer != null) {
				imagesnotifyer.Clear();
			}
			((WccApplication) getApplication()).getDataProvider().freeUserCouponInfo();	// 释放框架内存
		} catch (Exception e) {}
		super.onDestroy();
	}

	/**
	 * Child views of one row, kept as the row's tag so that recycled rows skip findViewById.
	 */
	public final class ViewHolder {
		public LinearLayout	layout;
		public WccImageView	imageView;
		public FrameLayout	frame;
		public TextView		tv_store_name;
		public TextView		tv_favorable_content;
		public TextView		tv_favorable_time;
		public Button		btn_cancle;
	}

	/**
	 * data holds CouponItemInfo objects. getItem returns null and getItemId returns 0, so clicks
	 * work from the position alone.
	 */
	public class listAdapter_userinfofavorable extends BaseAdapter {
		private int				cur_position	= 0;
		public Object[]			data			= null;
		ViewHolder				viewHolder;

		private LayoutInflater	mInflater		= LayoutInflater.from(((WccApplication) getApplication()).getContext());

		public listAdapter_userinfofavorable() {}

		public int getCount() {
			return data == null ? 0 : data.length;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			// An out-of-range position or a null entry returns a null view.
			if ((data != null) && (position >= 0) && (position < data.length)) {
				CouponItemInfo info = (CouponItemInfo) data[position];
				if (info != null) {
						cur_position = position;
						long time_exp = info.getRemainTime();
						String str_trends_time;
						// Whole days left of at least 1 show as a count, so 5 gives "[剩余5天]". Zero
						// or less shows as expired.
						if(time_exp >= 1){
							str_trends_time = "[剩余"+time_exp+"天]";
						}
						else{
							str_trends_time = "[已过期]";
						}
						if (convertView == null) {
							convertView = mInflater.inflate(R.layout.userinfofavorable_item, null);
							viewHolder = new ViewHolder();
							viewHolder.layout = (LinearLayout) convertView.findViewById(R.id.lL_userinfofavorable_item);
							viewHolder.imageView = (WccImageView) convertView.findViewById(R.id.img_userinfofavorable_item);
							viewHolder.frame = (FrameLayout) convertView.findViewById(R.id.img_userinfofavorable_frame);
							viewHolder.tv_store_name = (TextView) convertView.findViewById(R.id.tv_userinfofavorable_item_storename);
							viewHolder.tv_favorable_content = (TextView) convertView.findViewById(R.id.tv_userinfofavorable_item_content);
							viewHolder.tv_favorable_time = (TextView) convertView.findViewById(R.id.tv_userinfofavorable_item_time);
							viewHolder.btn_cancle = (Button)convertView.findViewById(R.id.btn_userinfofavorable_item_cancle);
							convertView.setTag(viewHolder);
						} else {
							viewHolder = (ViewHolder) convertView.getTag();
						}
						if (showImage) {
							// Registers the image view under info.toString(). An ImageChanged
							// message with the same key later refreshes it, and the placeholder
							// shows until then.
							imagesnotifyer.putTag(info.toString(), info, viewHolder.imageView);
							viewHolder.frame.setVisibility(View.VISIBLE);
							viewHolder.imageView.setImageResource(R.drawable.icon_coupon);								// 默认图片
							
						} else {
							viewHolder.frame.setVisibility(View.GONE);
						}
						viewHolder.layout.setBackgroundResource(R.drawable.bg_color_list);
						
						viewHolder.tv_store_name.setText(info.getTitle());									// 优惠劵标题
						viewHolder.tv_favorable_content.setText(info.getName());											// 优惠劵简介
						viewHolder.tv_favorable_time.setText(str_trends_time);
						// A new listener is made on each bind. Its field initializer copies
						// cur_position at that moment, so later binds of other rows cannot change
						// which row it cancels.
						viewHolder.btn_cancle.setOnClickListener(new View.OnClickListener() {
							int	pos	= cur_position;
	
							public void onClick(View v) {
								CouponItemInfo info =(CouponItemInfo) data[pos];
								pos_cancle = pos;
								str_id = info.getID();			// 获取 优惠券id,准备取消收藏
								// No request is started and no dialog is shown unless Validator
								// accepts the coupon id.
								if(Validator.isEffective(str_id)){
									HardWare.sendMessage(handler, OPEN_CANCLE_DIALOG);						// 打开动画
									new Thread(cancleCollectFor(info)).start();								// 开启线程,联网取消收藏
								}
							}
						});
						view = convertView;
				}
			}
			return view;
		}
	}

	/**
	 * Forwards an image update as an ImageChanged message keyed by info.toString(), the same key
	 * used by putTag. Posting through handler moves the view refresh onto the main thread.
	 */
	class ImageListener implements OnImageUpdateListener {
		ImageAble	info;
		ImageListener(ImageAble Image) {
			info = Image;
		}

		public void OnImageUpdate() {
			if (info != null) {
				HardWare.sendMessage(handler, MessageConstant.ImageChanged, info.toString());
			}
		}
	}
	
	/**
	 * Opens the dialog, fetches the coupons with a blocking call, closes the dialog, then posts
	 * the result. If the fetch throws, only the dialog is closed, so no result message or toast
	 * follows.
	 */
	public Runnable getInfoThread = new Runnable(){

		@Override
		public void run() {
			try{
				HardWare.sendMessage(handler, OPEN_GETINOF_DIALOG);
				userCouponInfo = ((WccApplication)getApplication()).getDataProvider().getUserCouponInfo(WccConfigure.getUserId(getApplicationContext()));
				HardWare.sendMessage(handler, CLOSE_GETINFO_DIALOG);
				HardWare.sendMessage(handler, GET_USERINFO_RESULT);
			}
			catch(Exception e){
				HardWare.sendMessage(handler, CLOSE_GETINFO_DIALOG);
			}
		}};
	/**
	 * The result code and the item travel together so the handler can find the item's current
	 * index. If the call throws, no CANCLE_RESULT is sent and the list is unchanged. The finally
	 * block closes the dialog either way.
	 */
	private Runnable cancleCollectFor(final CouponItemInfo item) {
		return new Runnable() {
			@Override
			public void run() {
				try {
					// Calls commitCouponCollect with false for this coupon's id. The returned
					// string is the code that showCancleResult checks.
					String str_result = RemoteServer.commitCouponCollect(((WccApplication)getApplication()), item.getID(), false);
					handler.obtainMessage(CANCLE_RESULT, new Object[]{str_result, item}).sendToTarget();
				}
				catch (Exception e) {
				}
				finally {
					HardWare.sendMessage(handler, CLOSE_CANCLE_DIALOG);
				}
			}
		};
	}
}
