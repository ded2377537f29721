/*
 * Shows the user's saved promotion items in a list and lets them open or unfollow each one. On
 * every resume, showContent builds the adapter once, then startGetData reloads the list from
 * BrandDataProvider.getFollows(3) and posts messages to this activity's Handler, which fills the
 * adapter. Tapping a row either offers to unfollow an expired item, which posts
 * PosterCollectCancel back to the same Handler, or sends a RequireBrandData request to the
 * application handler with this Handler as callback; a SearchFinished reply then opens
 * PearlBaseActivity. list_poster is shared by the click listener, the Handler and onDestroy, which
 * releases every item.
 */
package com.dalvaza.supermarket;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.dalvaza.BaseActivity;
import com.dalvaza.R;
import com.dalvaza.WccApplication;
import com.dalvaza.brand.BrandConfigure;
import com.dalvaza.brand.BrandDataHelper;
import com.dalvaza.brand.BrandDataProvider;
import com.dalvaza.brand.BrandInfoAgent;
import com.dalvaza.brand.PearlBaseActivity;
import com.dalvaza.brand.PearlBaseInfo;
import com.dalvaza.brand.WccBrandAgent;
import com.dalvaza.brand.WccBrandItem;
import com.cydalia.datacenter.ImagesNotifyer;
import com.cydalia.datacenter.WccReportManager;
import com.cydalia.util.HardWare;
import com.cydalia.util.MessageConstant;
import com.cydalia.util.WccListAdapter;
import com.cydalia.util.WccMapCache;
import com.cydalia.util.WccViewHolder;

import java.util.List;

public class SupermarketCollectionActivity extends BaseActivity{
	static final String TAG="SupermarketCollectionActivity";
	/**
	 * Alias for this, so anonymous inner classes can reach the activity as a Context.
	 */
	private final Context context=this;
	private Button btn_back;
	private BrandInfoAgent agent;
	protected BrandDataProvider dataprovider;
	private ListView listView_poster;
	/**
	 * Replaced on each reload, so row positions and removal indexes always refer to the latest
	 * list.
	 */
	private List<PearlBaseInfo> list_poster;
	
	private WccListAdapter adapter_poster;
	private boolean showImage = true;
	private ImagesNotifyer imagesnotifyer;
	
	private ProgressDialog pDialog;
	
	private WccApplication app;
	private String firstProImage;
	private Handler handler;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (WccApplication) getApplication();
		setContentView(R.layout.supermarket_collection);
		imagesnotifyer = new ImagesNotifyer();
		dataprovider=BrandDataProvider.getInstance(app);
		findViews();
		setListeners();
		pDialog=new ProgressDialog(context);
		pDialog.setMessage("正在获取收藏的促销信息...");
		pDialog.setCancelable(true);
		pDialog.setCanceledOnTouchOutside(false);
		pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {			
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		// Created on the main thread in onCreate, so handleMessage runs on the UI thread; the
		// reload signals, the adapter's messages and the reply to the app-level request all arrive
		// here.
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try
				{
					switch(msg.what)
					{
					case MessageConstant.SearchFinished:
						// A SearchFinished whose arg1 is PearlBase is the reply to a row tap; any
						// other SearchFinished is taken as the reload signal and refreshes the
						// adapter from list_poster.
						if(msg.arg1==WccBrandAgent.DataType.PearlBase)
						{
							// The detail screen opens only when the reply carries an object with
							// pictures; a null object or null pictures shows a toast instead.
							if(msg.obj != null && ((PearlBaseInfo)msg.obj).getPearlPics() != null)
							{
								Intent intent=new Intent(context,PearlBaseActivity.class);
								intent.putExtra("pearlbase_info", (PearlBaseInfo)msg.obj);
								intent.putExtra("from_supermarket", true);
								startActivity(intent);

							}else
							{
								Toast.makeText(getApplicationContext(), "网络服务异常", Toast.LENGTH_SHORT).show();
							}
						
							break;
						}
						adapter_poster.setData(list_poster.toArray());
						adapter_poster.notifyDataSetChanged();
						listView_poster.setSelection(0);
						break;
					case MessageConstant.SHOW_DIALOG:
						 // Requests of type BrandFollow leave the progress dialog untouched, both
						 // when showing and when closing it.
						 if(pDialog!=null && msg.arg1 != WccBrandAgent.DataType.BrandFollow)
						 {
							 pDialog.show();
						 }
						 break;
					case MessageConstant.CLOSE_DIALOG:
						 if(pDialog!=null && msg.arg1 != WccBrandAgent.DataType.BrandFollow)
						 {
							 pDialog.dismiss();
						 }
						 break;
					case MessageConstant.ImageChanged:
		 			   {
		 				   String imageContent = (String) msg.obj;
		 				   imagesnotifyer.UpdateView(imageContent);
		 				   if (imageContent.equals(firstProImage)) {
		 					   adapter_poster.notifyDataSetChanged();
		 				   }
		 	        	   break;		 		   
		 			   }
					case MessageConstant.PosterCollectCancel:
						if(list_poster!=null){
							try{
								// arg1 is the index taken with indexOf at click time; an index of
								// -1 throws, the inner catch swallows it, and the list stays
								// unchanged.
								PearlBaseInfo info=list_poster.remove(msg.arg1);
								adapter_poster.setData(list_poster.toArray());
								adapter_poster.notifyDataSetChanged();
								// The removed item is released only after the adapter has been
								// given the new array without it.
								if(info!=null){
									info.Release();
								}
							}catch(Exception e){}
						}
						break;
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		};
	WccReportManager.getInstance(this).addReport(this, "Switch.Fav", "Supermarket", null, BrandConfigure.getSelectedCityId(this));
	}
	
	/**初始化组件*/
	private void findViews()
	{
		btn_back=(Button)findViewById(R.id.btn_poster_back);
		listView_poster=(ListView)findViewById(R.id.listView);
	}
	
	/**为各组件加监听事件*/
	private void setListeners()
	{
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		// Runs before super.onResume, so the list is reloaded every time the activity comes back
		// to the foreground.
		showContent();
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	private void showContent(){
		// The adapter and click listener are built only on the first resume; later resumes only
		// reset the display flags and reload the data.
		if(adapter_poster==null){
			adapter_poster=new WccListAdapter(LayoutInflater.from(context), handler, imagesnotifyer, WccViewHolder.HolderType.SupermarketCollection ,this.showImage,context);
			listView_poster.setAdapter(adapter_poster);
			listView_poster.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				// Field rather than local so the dialog buttons see the item from the tap that
				// opened them.
				PearlBaseInfo info;
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					info=list_poster.get(arg2);
					// A remaining time of zero or less counts as ended: the dialog offers keep or
					// unfollow, while a live item triggers a detail request.
					if(info.getRemainTime()<=0){
						AlertDialog.Builder b=new AlertDialog.Builder(SupermarketCollectionActivity.this);
						b.setMessage("您收藏的商品促销已结束，是否取消收藏？");
						b.setPositiveButton("继续保留", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
							}
						});
						b.setNegativeButton("取消收藏", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								BrandDataHelper.getInstance(context).deleteFollow(3, info.getPearlId1());
								handler.obtainMessage(MessageConstant.PosterCollectCancel, list_poster.indexOf(info), 0, info).sendToTarget();
							}
						});
						b.show();
					}else{
						WccMapCache mapArgs = new WccMapCache();
						// Inside the anonymous listener, hashCode() is the listener's, not the
						// activity's.
						mapArgs.put("MapKey", hashCode() + "");
						mapArgs.put("Callback",handler);
						mapArgs.put("DataType", WccBrandAgent.DataType.PearlBase);
						mapArgs.put("Pearl", info);
						mapArgs.put("BrandType", WccBrandItem.BrandType.PEARL_IN_MALL);
						HardWare.sendMessage(WccApplication.getHandler(),MessageConstant.RequireBrandData , mapArgs);
					}
				}
			});
		}
		this.adapter_poster.setIsShowImage(showImage);		
		this.adapter_poster.setShowDefaultImage(false);
		if(imagesnotifyer!=null){
			imagesnotifyer.Clear();
		}
		startGetData();
	}
	/**发送获取数据消息*/
	private void startGetData()
	{
		list_poster=dataprovider.getFollows(3);
		// CLOSE_DIALOG is posted before SearchFinished, and the Handler processes them in that
		// order.
		HardWare.sendMessage(handler, MessageConstant.CLOSE_DIALOG);
		if(list_poster!=null&&list_poster.size()>0){
			HardWare.sendMessage(handler, MessageConstant.SearchFinished);
		}else{
			// A null or empty result clears the adapter and shows a toast, and no SearchFinished
			// is sent.
			adapter_poster.setData(null);
			adapter_poster.notifyDataSetChanged();
			Toast.makeText(context, "暂无收藏的促销信息!", Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	protected void onDestroy() {
		// Dismissed before super.onDestroy so the dialog's window is not left attached to a
		// destroyed activity.
		if(pDialog != null) pDialog.dismiss();
		super.onDestroy();
		try
		{
			if(imagesnotifyer!=null){
				imagesnotifyer.Clear();
			}
			if(list_poster!=null){
				int size=list_poster.size();
				// Every item is released before the list is cleared; any exception is swallowed so
				// teardown still reaches app=null.
				for(int i=0;i<size;i++){
					list_poster.get(i).Release();
				}
				list_poster.clear();
				list_poster=null;
			}
			if(agent!=null)
			{
				agent.setAction(0);
				agent.ReleaseData();
			}
		}catch(Exception e){}
		app=null;
	}
}
