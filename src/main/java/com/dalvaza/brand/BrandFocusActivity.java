/*
 * Shows the user's followed goods and followed brands as two tabbed lists, each loaded from the
 * brand data provider into a ListView built in code on first use. Tab clicks and onResume call
 * showContent, which builds a list if needed and then calls startGetData. startGetData reads the
 * followed items and, when there are any, posts SearchFinished to the activity's handler, which
 * snapshots the list, updates the counter and refreshes the adapter. A goods click sends a detail
 * request to the application handler, and the reply comes back through the same handler; a brand
 * click opens the brand detail screen directly.
 */
package com.dalvaza.brand;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvaza.PullRefreshListView;
import com.dalvaza.R;
import com.dalvaza.WccActivity;
import com.dalvaza.WccApplication;
import com.cydalia.datacenter.ImagesNotifyer;
import com.cydalia.util.HardWare;
import com.cydalia.util.MessageConstant;
import com.cydalia.util.WccListAdapter;
import com.cydalia.util.WccMapCache;
import com.cydalia.util.WccViewHolder;

import java.util.ArrayList;
import java.util.List;

public class BrandFocusActivity extends WccActivity{
	private static final String TAG = "BrandFocusActivity";
	
	//参数
	private static final int ALL = 0;
	private static final int PEARL = 1;
	private static final int BRAND = 2;
	
	//列表
	private List<PearlBaseInfo> list_goods;
	private WccListAdapter adapter_goods;
	private ListView listview_goods;
	private List<PearlBaseInfo> list_brand;
	private WccListAdapter adapter_brand;
	private ListView listview_brand;
	
	private LinearLayout lL_goods;
	private LinearLayout lL_brand;
	private FrameLayout fL_goods;
	private FrameLayout fL_brand;
	
	private TextView tv_goods_num;
	private TextView tv_brand_num;
	
	/**
	 * Starts on the goods tab, so a click on the goods header does nothing until the brand tab has
	 * been chosen.
	 */
	private int cur_Which = PEARL;
	private boolean showImage = true;
	/**
	 * Shared by both adapters and cleared whenever either tab is shown; ImageChanged messages are
	 * forwarded to it.
	 */
	private ImagesNotifyer imagesnotifyer;
	
	private final Context context = this;
	private ProgressDialog pDialog;
	private Handler handler;
	
	private WccApplication app;
	private BrandDataProvider dataprovider;
	
	/**
	 * Snapshots of the previous load; the old snapshot's items get tmpRelease and the list is
	 * dropped before a new snapshot is taken.
	 */
	private ArrayList<PearlBaseInfo> list_temp_goods;//缓存列表
	private ArrayList<PearlBaseInfo> list_temp_brand;
	
	/**
	 * Goods item last clicked, read by the handler when the detail reply arrives, so a second
	 * click before the reply replaces it.
	 */
	PearlBaseInfo cur_Pearl;
	/**
	 * First visible position last seen by each scroll listener, so syncFree runs only when that
	 * position changes.
	 */
	private int last_goods = 0;
	private int last_brand = 0;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.brandfocus);

		imagesnotifyer = new ImagesNotifyer();
		dataprovider = BrandDataProvider.getInstance(app);
		
		findViews();
		setListeners();	
		
		pDialog = new ProgressDialog(context);
		pDialog.setMessage("正在获取信息...");
		pDialog.setCancelable(true);
		pDialog.setCanceledOnTouchOutside(false);
		// Cancelling the progress dialog, for example with the back key, closes the whole screen,
		// since touches outside it cannot dismiss it.
		pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				finish();
			}
		});
		
		// Runs list and dialog updates on the thread that created the handler; every branch is
		// wrapped, so an exception is printed rather than thrown.
		handler = new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try{
					switch(msg.what){
					case MessageConstant.ImageChanged:
						imagesnotifyer.UpdateView((String)msg.obj);
						break;
	
					case MessageConstant.SearchFinished:
						// Reply to a goods detail request: the detail screen opens with cur_Pearl
						// only when a result object with pictures came back, and the item's new
						// flag is then reset; anything else shows a network error toast.
						if(msg.arg1 == WccBrandAgent.DataType.PearlBase){
							if((msg.obj != null) && (((PearlBaseInfo)msg.obj).getPearlPics() != null)){
								Intent intent = new Intent(context,PearlBaseActivity.class);
								intent.putExtra("pearlbase_info", cur_Pearl);
								startActivity(intent);
								
								if(cur_Pearl.isHasNews()){
									BrandDataHelper.getInstance(context).resetFollowNew(PEARL, cur_Pearl.getPearlId1());
									HardWare.getInstance(context).sendMessage(MessageConstant.BrandFollowNew);
								}
							}else{
								Toast.makeText(getApplicationContext(),
										"网络服务异常", Toast.LENGTH_SHORT).show();
							}
						}else if(PEARL == msg.arg1){				
							// Releases the previous snapshot before the new one is built from
							// list_goods. The counter is only written for a non-empty list,
							// because startGetData writes "0" itself for empty results.
							if(list_temp_goods != null){
								int len = list_temp_goods.size();
								for(int i=0;i<len;i++){
									list_temp_goods.get(i).tmpRelease();
								}
								list_temp_goods.clear();
								list_temp_goods = null;
							}
							
							int len = list_goods.size();
							if(len > 0){
								tv_goods_num.setText(String.valueOf(len));
							}
							
							list_temp_goods = new ArrayList<PearlBaseInfo>(list_goods);
							
							// The adapter gets an array copy, so later changes to list_goods only
							// appear after setData is called again.
							adapter_goods.setData(list_goods.toArray());
							adapter_goods.notifyDataSetChanged();
							listview_goods.setSelection(0);
						}else if(BRAND == msg.arg1){
							// Same steps as the goods branch, applied to the brand list and its
							// counter.
							if(list_temp_brand != null){
								int len = list_temp_brand.size();
								for(int i=0;i<len;i++){
									list_temp_brand.get(i).tmpRelease();
								}
								list_temp_brand.clear();
								list_temp_brand = null;
							}
							
							int len = list_brand.size();
							if(len > 0){
								tv_brand_num.setText(String.valueOf(len));
							}
							
							list_temp_brand = new ArrayList<PearlBaseInfo>(list_brand);
							
							adapter_brand.setData(list_brand.toArray());
							adapter_brand.notifyDataSetChanged();
							listview_brand.setSelection(0);
						}
						break;
						
					case MessageConstant.SHOW_DIALOG:
						if(pDialog != null){
							pDialog.show();
						}
						break;
						
					case MessageConstant.CLOSE_DIALOG:
						if(pDialog != null){
							pDialog.dismiss();
						}
						break;
						
					case MessageConstant.NotifyDataSetChanged:
						// an item was removed from one of the lists
						try{
							int which = msg.arg1;
							int position = msg.arg2;
							
							// A which of 21 selects the goods list and 22 the brand list; a
							// position outside the list is ignored. The counter is capped, so 120
							// remaining items still show "99".
							if(21 == which){
								if((position >= 0) && (position < list_goods.size())){
									list_goods.remove(position);							
									adapter_goods.setData(list_goods.toArray());
									adapter_goods.notifyDataSetChanged();
									if(list_goods.size() <= 99){
										tv_goods_num.setText(String.valueOf(list_goods.size()));
									}else{
										tv_goods_num.setText("99");
									}
								}
							}else if(22 == which){
								if((position >= 0) && (position < list_brand.size())){
									list_brand.remove(position);
									adapter_brand.setData(list_brand.toArray());
									adapter_brand.notifyDataSetChanged();
									if(list_brand.size() <= 99){
										tv_brand_num.setText(String.valueOf(list_brand.size()));
									}else{
										tv_brand_num.setText("99");
									}
								}
							}
						}catch(Exception e){
							e.printStackTrace();
						}
						break;
					}
					
				}catch(Exception e){
					e.printStackTrace();
				}
			};
		};
	}
	
	/**
	 * Only the tab headers, counters and containers come from the layout; showGoods and showBrand
	 * create the ListViews in code.
	 */
	private void findViews() {
		tv_goods_num = (TextView)findViewById(R.id.tv_brandfocus_goodsnum);
		tv_brand_num = (TextView)findViewById(R.id.tv_brandfocus_brandnum);
		lL_goods = (LinearLayout)findViewById(R.id.lL_brandfocus_goods);
		lL_brand = (LinearLayout)findViewById(R.id.lL_brandfocus_brand);
		fL_brand = (FrameLayout)findViewById(R.id.fL_brandfocus_brand);
		fL_goods = (FrameLayout)findViewById(R.id.fL_brandfocus_goods);
	}

	/**
	 * A header click does nothing when its tab is already current. Otherwise it swaps the header
	 * backgrounds, shows its own container, hides the other one and reloads that tab.
	 */
	private void setListeners() {
		lL_goods.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(PEARL != cur_Which){
					cur_Which = PEARL;
					lL_goods.setBackgroundResource(R.drawable.bg_hor_left_sel);
					lL_brand.setBackgroundResource(R.drawable.bg_hor_right_nor);
					
					fL_goods.setVisibility(View.VISIBLE);
					fL_brand.setVisibility(View.GONE);
					
					showContent(PEARL);
				}
			}
		});
		
		lL_brand.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(BRAND != cur_Which){
					cur_Which = BRAND;
					lL_brand.setBackgroundResource(R.drawable.bg_hor_right_sel);
					lL_goods.setBackgroundResource(R.drawable.bg_hor_left_nor);
					
					fL_goods.setVisibility(View.GONE);
					fL_brand.setVisibility(View.VISIBLE);
					
					showContent(BRAND);
				}
			}
		});
	}
	
	/**
	 * Any value other than PEARL or BRAND, such as ALL from onResume, loads both tabs, goods
	 * first.
	 */
	private void showContent(int which){
		if(PEARL == which){
			showGoods();
		}else if(BRAND == which){
			showBrand();
		}else{
			showGoods();
			showBrand();
		}
	}
	
	/**
	 * Builds the ListView, adapter and listeners only on the first call. Every call re-adds the
	 * same ListView to its container, clears pending image updates and reloads the data.
	 */
	private void showGoods() {
		if(listview_goods == null){
			listview_goods = new ListView(context);
			if(adapter_goods == null){
				adapter_goods = new WccListAdapter(LayoutInflater.from(context),handler,
						imagesnotifyer,WccViewHolder.HolderType.BrandFocus_Goods,showImage,context);
			}
			listview_goods.setAdapter(adapter_goods);
			listview_goods.setDivider(getResources().getDrawable(R.color.bg_list_divider_color));
			listview_goods.setDividerHeight(1);
			listview_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					try{
						// A goods click does not open the item directly. The request goes to the
						// application handler with this activity's hashCode as MapKey, which
						// onDestroy uses to cancel it, and the handler's PearlBase branch then
						// uses cur_Pearl.
						cur_Pearl = list_goods.get(arg2);
						
						if(cur_Pearl != null){			
							//获取商品详细
							WccMapCache mapArgs = new WccMapCache();
							mapArgs.put("MapKey", "" + hashCode());
							mapArgs.put("Callback", handler);
							mapArgs.put("DataType", WccBrandAgent.DataType.PearlBase);
							mapArgs.put("Pearl", cur_Pearl);
							mapArgs.put("BrandType", WccBrandItem.BrandType.PEARL);
							HardWare.sendMessage(WccApplication.getHandler(),
									MessageConstant.RequireBrandData, mapArgs);
						}
												
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
			
			listview_goods.setOnScrollListener(new AbsListView.OnScrollListener() {	
				public void onScrollStateChanged(AbsListView arg0, int arg1) {			
				}
				
				public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
					try{
						// arg1 is the first visible position, arg2 the visible count and arg3 the
						// total; scrolling so that row 5 becomes the top row calls syncFree once,
						// with 5.
						if(last_goods != arg1){
							last_goods = arg1;
							PullRefreshListView.syncFree(
									arg1, arg2, arg3, adapter_goods.getData());
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
		}
		
		adapter_goods.setIsShowImage(showImage);
		adapter_goods.setShowDefaultImage(false);
		fL_goods.removeAllViews();
		fL_goods.addView(listview_goods);
		if(imagesnotifyer != null){
			imagesnotifyer.Clear();
		}
		
		startGetData(PEARL);
	}
	
	/**
	 * Mirrors showGoods, but a brand click opens BrandDetailActivity at once with the brand id and
	 * clears the item's new flag if it is set.
	 */
	private void showBrand() {
		if(listview_brand == null){
			listview_brand = new ListView(context);
			if(adapter_brand == null){
				adapter_brand = new WccListAdapter(LayoutInflater.from(context),handler,
						imagesnotifyer,WccViewHolder.HolderType.BrandFocus_Brand,showImage,context);
			}
			listview_brand.setAdapter(adapter_brand);
			listview_brand.setDivider(getResources().getDrawable(R.color.bg_list_divider_color));
			listview_brand.setDividerHeight(1);
			listview_brand.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					try{
						String brand_id = list_brand.get(arg2).getBrandId();
						
						Intent intent = new Intent(context, BrandDetailActivity.class);
						intent.putExtra("goods_brandid", brand_id);
						intent.putExtra("come_from", 1);
						startActivity(intent);
						if(list_brand.get(arg2).isHasNews()){
							BrandDataHelper.getInstance(context).resetFollowNew(BRAND, brand_id);
							HardWare.getInstance(context).sendMessage(MessageConstant.BrandFollowNew);
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
			
			listview_brand.setOnScrollListener(new AbsListView.OnScrollListener() {	
				public void onScrollStateChanged(AbsListView arg0, int arg1) {			
				}
				
				public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
					try{
						if(last_brand != arg1){
							last_brand = arg1;
							PullRefreshListView.syncFree(
									arg1, arg2, arg3, adapter_brand.getData());
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
		}
		
		adapter_brand.setIsShowImage(showImage);
		adapter_brand.setShowDefaultImage(false);
		fL_brand.removeAllViews();
		fL_brand.addView(listview_brand);
		if(imagesnotifyer != null){
			imagesnotifyer.Clear();
		}
		
		startGetData(BRAND);		
	}

	/**
	 * Reads the followed items directly in this call. An empty or null result skips
	 * SearchFinished: the counter is set to "0" and the adapter is emptied. A toast appears only
	 * when that tab is the current one, so onResume's load of the hidden tab shows no toast.
	 */
	private void startGetData(int which){	
		HardWare.sendMessage(handler, MessageConstant.SHOW_DIALOG);
		
		if(PEARL == which){
			list_goods = dataprovider.getFollows(1);
			HardWare.sendMessage(handler, MessageConstant.CLOSE_DIALOG);
			if((list_goods != null) && (list_goods.size() > 0)){
				// arg1 1 equals PEARL, which routes the message to the goods branch of the
				// handler.
				HardWare.sendMessage(handler, MessageConstant.SearchFinished,
						1,0,null);
			}else{
				tv_goods_num.setText("0");							
				adapter_goods.setData(list_goods != null ? list_goods.toArray() : new Object[0]);
				adapter_goods.notifyDataSetChanged();
				if(PEARL == cur_Which){
					Toast.makeText(context, "暂无关注的商品信息!", Toast.LENGTH_SHORT).show();
				}
			}
		}else if(BRAND == which){
			list_brand = dataprovider.getFollows(2);
			HardWare.sendMessage(handler, MessageConstant.CLOSE_DIALOG);
			if((list_brand != null) && (list_brand.size() > 0)){
				// arg1 2 equals BRAND, which routes the message to the brand branch.
				HardWare.sendMessage(handler, MessageConstant.SearchFinished,
						2,0,null);
			}else{
				tv_brand_num.setText("0");
				adapter_brand.setData(list_brand != null ? list_brand.toArray() : new Object[0]);
				adapter_brand.notifyDataSetChanged();
				if(BRAND == cur_Which){
					Toast.makeText(context, "暂无关注的品牌信息!", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	protected void onResume() {
		// Reloads both tabs every time the activity comes to the foreground, including right after
		// onCreate.
		showContent(ALL);
		
		super.onResume();
	}
	
	protected void onPause() {

		super.onPause();
	}
	protected void onDestroy() {
		if(pDialog != null) pDialog.dismiss();
		// The hashCode string matches the MapKey of goods detail requests, so any request still
		// pending is cancelled.
		HardWare.sendMessage(WccApplication.getHandler(),
				MessageConstant.RequireCancel, "" + hashCode());
		try{
			if(imagesnotifyer != null){
				imagesnotifyer.Clear();
			}
			// Calls Release on every item of both live lists before dropping them; any exception
			// here is swallowed, so the views below are still removed.
			if(list_goods != null){
				int len = list_goods.size();
				for(int i=0;i<len;i++){
					PearlBaseInfo obj = list_goods.get(i);
					obj.Release();
				}
				list_goods.clear();
				list_goods = null;
			}
			if(list_brand != null){
				int len = list_brand.size();
				for(int i=0;i<len;i++){
					PearlBaseInfo obj = list_brand.get(i);
					obj.Release();
				}
				list_brand.clear();
				list_brand = null;
			}
		}catch(Exception e){
			
		}
		
		fL_goods.removeAllViews();
		fL_brand.removeAllViews();
		app = null;
		
		super.onDestroy();
	}
}
