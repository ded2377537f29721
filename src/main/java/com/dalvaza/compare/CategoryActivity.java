/*
 * Shows commodity, medicine and anti-counterfeit category lists under a tab bar, loads the
 * category sheet on a worker thread, and opens a search, agricultural market or anti-counterfeit
 * screen when a row is tapped. Picking a tab goes through showContentView, which builds that tab's
 * ListView and adapter on first use, swaps the list into the content frame and calls startGetData.
 * On the first fetch, DataThread shows the progress dialog through the handler, gets the sheet,
 * asks sendMessage to post the message for the current tab, then closes the dialog. The handler
 * fills the matching adapter and sets that tab's loaded flag, so later visits to a loaded tab post
 * nothing.
 */
package com.dalvaza.compare;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.dalvaza.R;
import com.dalvaza.WccActivity;
import com.dalvaza.WccApplication;
import com.dalvaza.search.AgriMarketActivity;
import com.dalvaza.search.AntifakeActivity;
import com.dalvaza.search.SearchMainActivity;
import com.dalvaza.search.SearchResultActivity;
import com.cydalia.datacenter.CategoryInfo;
import com.cydalia.datacenter.CategorySheet;
import com.cydalia.datacenter.HotKeyInfo;
import com.cydalia.datacenter.WccReportManager;
import com.cydalia.util.DataConverter;
import com.cydalia.util.HardWare;
import com.cydalia.util.MessageConstant;
import com.cydalia.util.WccListAdapter;
import com.cydalia.util.WccTabBar;
import com.cydalia.util.WccViewHolder;

import java.util.List;

public class CategoryActivity extends WccActivity {
	
	/**
	 * Same values as the tab indices 0 to 2 held in which_btn_pressed and used as tab tags.
	 */
	public final static int Sort_Goods = 0;
	public final static int Sort_Drugs = 1;
	public final static int Sort_Actifake = 2;

	private String TAG = "CategoryActivity";

	/**
	 * Category sheet filled in by DataThread; it stays null until the first fetch finishes, and
	 * startGetData uses that null to decide whether to fetch.
	 */
	private CategorySheet categoryInfo;

	private FrameLayout content;

	private Button back;
	private Button search;

	private Handler handler;

	private ListView goodsView;
	private ListView drugView;
	private ListView antifakeView;

	/**
	 * Tab on screen: 0 commodity, 1 medicine, 2 anti-counterfeit; sendMessage reads it to choose
	 * which data message to post.
	 */
	private int which_btn_pressed = 0;
	
	private WccListAdapter goodsAdapter; 
	private WccListAdapter drugAdapter;
	private WccListAdapter antifakeAdapter;
	
	/**
	 * Set by the handler once a tab's adapter has received its data, so returning to that tab does
	 * not refill it.
	 */
	private boolean goodsLoaded = false;
	private boolean drugLoaded = false;
	private boolean antifakeLoaded = false;

	private ProgressDialog pd;
	private WccTabBar wccTabBar;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category);
		which_btn_pressed = 0;
		findViews();
		setListeners();
		initializeTabBar();

		pd = new ProgressDialog(this);
		pd.setMessage("正在获取信息...请稍候！");
		pd.setCancelable(true);
		pd.setCanceledOnTouchOutside(false);
		// Cancelling only dismisses the dialog; the worker thread keeps running and its data
		// message still arrives.
		pd.setOnCancelListener(new DialogInterface.OnCancelListener(){
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
		
		goodsLoaded = false;
		drugLoaded  = false;
		antifakeLoaded = false;
		
		// Created in onCreate, so it runs on the UI thread and the adapter and dialog work posted
		// from DataThread happens there.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// Exceptions are printed instead of thrown, so one failing update does not stop
				// later messages being handled.
				try {
					switch (msg.what) {
					// goods categories ready
					case MessageConstant.CategoryMsg.GotGoodsData:
						
						goodsAdapter.setData(getGoodsCategorys());
						goodsAdapter.notifyDataSetChanged();
						goodsLoaded = true;
						
						break;
					// drug categories ready
					case MessageConstant.CategoryMsg.GotDrugData:
						
						drugAdapter.setData(getDrugCategorys());
						drugAdapter.notifyDataSetChanged();
						drugLoaded = true;
						
						break;
					// antifake categories ready
					case MessageConstant.CategoryMsg.GotAntifakeData:
						
						antifakeAdapter.setData(getAntifakeCategorys());
						antifakeAdapter.notifyDataSetChanged();
						antifakeLoaded = true;
						
						break;
					// show progress dialog
					case MessageConstant.SHOW_DIALOG:
						if (pd!=null)
						{
							pd.show();
						}
						break;
					// dismiss progress dialog
					case MessageConstant.CLOSE_DIALOG:
						if (pd!=null)
						{
							pd.dismiss();
						}
						break;
					// exit
					case MessageConstant.ACTIVITY_CLOSE:
						finish();
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				super.handleMessage(msg);
			}
		};
		((WccApplication) getApplication()).getHardware().RegisterHandler(
				handler, hashCode());
		
		// Opens the first tab, which also starts the initial data fetch.
		showContentView(which_btn_pressed);
	}

	private void findViews() {
		content = (FrameLayout) findViewById(R.id.categoryContent);
		search = (Button) findViewById(R.id.btn_category_search);
		back = (Button) findViewById(R.id.category_back);
		wccTabBar = (WccTabBar) findViewById(R.id.tabbar_category);
	}

	private void setListeners() {
		search.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(CategoryActivity.this,
						SearchMainActivity.class);
				intent.putExtra("from_category", true);
				startActivity(intent);
				
				WccReportManager.getInstance(CategoryActivity.this).
				addReport(CategoryActivity.this, "Search", "Classify", null);
			}
		});

		back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void initializeTabBar()
	{
		// Each tag string is parsed back to an int in MyTabClickListener.showContent, so the tags
		// must stay 0, 1 and 2 to match which_btn_pressed.
		wccTabBar.addTab("商品分类", -1, "0", new MyTabClickListener(wccTabBar, "0"));
		wccTabBar.addTab("药品分类", -1, "1", new MyTabClickListener(wccTabBar, "1"));
		wccTabBar.addTab("防伪分类", -1, "2", new MyTabClickListener(wccTabBar, "2"));
		wccTabBar.setFillTabDone();
	}

	/**
	 * Returns the commodity categories with their icons set, or null when the sheet is not loaded
	 * yet or has no commodity entries; the other two getters follow the same pattern.
	 */
	private Object[] getGoodsCategorys() {
		if (categoryInfo == null)
			return null;

		int commodityCount = categoryInfo.getSizeOfCommodityCates();
		if (commodityCount > 0) {
			List<CategoryInfo> listCatInfo = categoryInfo.getCommodityCates();
			setCategoryDrawableResIds(listCatInfo);
			return listCatInfo.toArray();
		}
		return null;
	}

	private Object[] getDrugCategorys() {

		if (categoryInfo == null)
			return null;

		int drugCount = categoryInfo.getSizeOfMedicineCates();
		if (drugCount > 0) {
			List<CategoryInfo> listCatInfo = categoryInfo.getMedicineCates();
			setCategoryDrawableResIds(listCatInfo);
			return listCatInfo.toArray();
		}
		return null;
	}

	private Object[] getAntifakeCategorys() {

		if (categoryInfo == null)
			return null;

		int antifakeCount = categoryInfo.getSizeOfSpecialCates();
		if (antifakeCount > 0) {
			List<CategoryInfo> listCatInfo = categoryInfo.getSpecialCates();
			setCategoryDrawableResIds(listCatInfo);

			return listCatInfo.toArray();
		}
		return null;
	}
	
	/**
	 * Posts a data message only for the visible tab, and only if it is not loaded yet; for example
	 * on tab 1 with drugLoaded false it posts GotDrugData, while on tab 0 with goodsLoaded true it
	 * posts nothing. Called from DataThread and from the UI thread.
	 */
	private void sendMessage()
	{
		if(which_btn_pressed == 0 && !goodsLoaded){
			HardWare.sendMessage(handler, MessageConstant.CategoryMsg.GotGoodsData);
		}
		else if(which_btn_pressed == 1 && !drugLoaded){
			HardWare.sendMessage(handler, MessageConstant.CategoryMsg.GotDrugData);
		}
		else if(which_btn_pressed == 2 && !antifakeLoaded){
			HardWare.sendMessage(handler, MessageConstant.CategoryMsg.GotAntifakeData);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Dismissed before the activity goes away so the dialog does not outlive its window.
		if(pd != null) pd.dismiss();
		super.onDestroy();
		// Exceptions while unregistering or clearing references are swallowed so the rest of
		// destruction is not interrupted.
		try {
			((WccApplication) getApplication()).getHardware()
					.UnRegisterHandler(hashCode());
			goodsView = null;
			drugView = null;
			antifakeView = null;
			
			goodsAdapter = null;
			drugAdapter = null;
			antifakeAdapter = null;
			
		} catch (Exception e) {
		}
	}
	
	private class MyTabClickListener extends WccTabBar.TabClickListener
	{
		protected MyTabClickListener(WccTabBar wccTabBar, String TAG)
		{
			// WccTabBar.TabClickListener is an inner class of WccTabBar, so its constructor has to
			// be invoked on a tab bar instance through this qualified super call.
			wccTabBar.super(TAG);
		}
		
		@Override
		public void showContent(String Tag) {
			int index = DataConverter.parseInt(Tag);
			// Tapping the tab already on screen does nothing, so its list is not re-added and no
			// new Show report is sent.
			if(which_btn_pressed!=index)
			{
				which_btn_pressed = index;
				showContentView(index);
			}
		}
		
	}
	
	/**
	 * Shows the list for the given tab and records a Show report whose label is the tab index plus
	 * one (0 gives "1"); any other value does nothing.
	 */
	private void showContentView(int which)
	{
		if(which == 0)
		{	
			showGoodsContent();
			WccReportManager.getInstance(this).
				addReport(this, "Show", "Classify", "1");
		}
		else if(which == 1)
		{
			showDrugContent();
			WccReportManager.getInstance(this).
				addReport(this, "Show", "Classify", "2");
		}
		else if(which == 2)
		{
			showAntifakeContent();
			WccReportManager.getInstance(this).
				addReport(this, "Show", "Classify", "3");
		}
	}
	
	/**
	 * Fetches the sheet on a worker thread only while it is null; otherwise the data is already in
	 * memory and sendMessage just fills the current tab if needed.
	 */
	private void startGetData()
	{
		if( categoryInfo == null)
		{
			Thread workThread;	
			workThread = new Thread(new DataThread());
			workThread.start();	
		}
		else
		{
			sendMessage();
		}
	}
	
	private void showGoodsContent()
	{
		// The list and adapter are built once and kept, so switching tabs reuses them along with
		// their data.
		if (goodsView == null) {
			goodsView = new ListView(this);
			if(goodsAdapter == null)
				goodsAdapter = new WccListAdapter(LayoutInflater
				.from(getApplicationContext()), handler, null, WccViewHolder.HolderType.Category, true);
			
			goodsView.setAdapter(goodsAdapter);
			goodsView.setFadingEdgeLength(0);
			goodsView.setDivider(getResources().getDrawable(R.color.bg_list_divider_color));
			goodsView.setDividerHeight(1);
			
			goodsView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id){
					
					// Agricultural main categories open the market screen; every other row opens
					// search results keyed by commodity type and row position.
					if(((CategoryInfo)goodsAdapter.getItem(position)).isAgriMainCate(0)){
						Intent intent = new Intent(CategoryActivity.this,
								AgriMarketActivity.class);
						startActivity(intent);

					}else{
						
						Intent intent = new Intent(CategoryActivity.this,
								SearchResultActivity.class);
						intent.putExtra("keyword_type", HotKeyInfo.getCommodityType());
						intent.putExtra("keyword_catepos", position);
						startActivity(intent);
					}

				}
			});
		}
		// Only one list sits in the frame at a time.
		content.removeAllViews();
		content.addView(goodsView);
		
		startGetData();
	}
	
	private void showDrugContent()
	{
		if (drugView == null) {
			drugView = new ListView(this);
			if(drugAdapter == null)
				drugAdapter = new WccListAdapter(LayoutInflater
						.from(getApplicationContext()), handler, null, WccViewHolder.HolderType.Category, true);
			
			drugView.setAdapter(drugAdapter);
			drugView.setFadingEdgeLength(0);
			drugView.setDivider(getResources().getDrawable(R.color.bg_list_divider_color));
			drugView.setDividerHeight(1);
			
			drugView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						public void onItemClick(AdapterView<?> adapterview,
								View view, int pos, long id) {

							Intent intent = new Intent(CategoryActivity.this,
									SearchResultActivity.class);
							CategoryInfo categoryData = (CategoryInfo) drugAdapter
									.getItem(pos);
							// The name of the first main category becomes the result screen's
							// title.
							intent.putExtra("search_title", categoryData
									.getMainCategorys()[0]);
							intent.putExtra("keyword_type", HotKeyInfo.getMedicineType());
							intent.putExtra("keyword_catepos", pos);
							startActivity(intent);
						}
					});
		}
		content.removeAllViews();
		content.addView(drugView);
		startGetData();
	}
	
	private void showAntifakeContent()
	{
		if (antifakeView == null) {
			antifakeView = new ListView(this);
			if(antifakeAdapter == null)
				antifakeAdapter = new WccListAdapter(LayoutInflater
					.from(getApplicationContext()), handler, null, WccViewHolder.HolderType.Category, true);
		
			antifakeView.setAdapter(antifakeAdapter);
			antifakeView.setFadingEdgeLength(0);
			antifakeView.setDivider(getResources().getDrawable(R.color.bg_list_divider_color));
			antifakeView.setDividerHeight(1);
			antifakeView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> adapterview, View view,
						int pos, long id) {
					CategoryInfo categoryData = (CategoryInfo) antifakeAdapter
							.getItem(pos);
					Intent intent = new Intent(CategoryActivity.this,
							AntifakeActivity.class);
					// The anti-counterfeit screen receives the id and name of the row's first main
					// category.
					intent.putExtra("antifake_type", categoryData
							.getMainCategoryId(0));
					intent.putExtra("antifake_name", categoryData
							.getMainCategorys()[0]);
					startActivity(intent);
				}
			});
		}
		content.removeAllViews();
		content.addView(antifakeView);
		startGetData();
	}

	/**
	 * Runs on a worker thread; the handler messages before and after the blocking fetch show and
	 * close the dialog on the UI thread.
	 */
	public class DataThread implements Runnable {

		public void run() {
			try {
				HardWare.sendMessage(handler,
						MessageConstant.SHOW_DIALOG);
				categoryInfo = ((WccApplication) getApplication())
						.getDataProvider().getCategorySheet();
				sendMessage();
				HardWare.sendMessage(handler,
						MessageConstant.CLOSE_DIALOG);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	


	/**
	 * Sets each category's icon from the name of its first main category, changing the list's
	 * elements in place; a null list is left alone.
	 */
	public static void setCategoryDrawableResIds(List<CategoryInfo> cates)
	{
		if (cates != null) {
			final int n = cates.size();
			for (int i = 0; i < n; i++) {
				CategoryInfo cate = cates.get(i);
				String name = cate.getMainCategorys()[0];
				cate.setDrawableResid(getCategoryDrawableId(name));
			}
		}
	}

	/**
	 * Maps a category name to its icon by exact string match, falling back to default_bmp for any
	 * name not listed; name must not be null because equals is called on it.
	 */
	public static int getCategoryDrawableId(String name) {
		return (name.equals("图书音像") ? R.drawable.category_6
				: name.equals("农副产品") ? R.drawable.category_2 
				: name.equals("食品饮料") ? R.drawable.category_1
				: name.equals("家居百货") ? R.drawable.category_9
				: name.equals("母婴玩具") ? R.drawable.category_3
				: name.equals("厨卫清洁") ? R.drawable.category_4
				: name.equals("服装鞋帽") ? R.drawable.category_7
				: name.equals("美容护理") ? R.drawable.category_5
				: name.equals("家用电器") ? R.drawable.category_8
				: name.equals("精品名烟") ? R.drawable.antifake_2
				: name.equals("特色名酒") ? R.drawable.antifake_1
				: name.equals("其他防伪") ? R.drawable.antifake_3
				: name.equals("中枢神经") ? R.drawable.med_1
				: name.equals("其他用药") ? R.drawable.med_2
				: name.equals("呼吸系统") ? R.drawable.med_3
				: name.equals("妇科用药") ? R.drawable.med_4
				: name.equals("心脑血管") ? R.drawable.med_5
				: name.equals("泌尿系统") ? R.drawable.med_6
				: name.equals("清热解毒") ? R.drawable.med_7
				: name.equals("皮肤用药") ? R.drawable.med_8
				: name.equals("维矿物质") ? R.drawable.med_9
				: name.equals("肝胆胰类") ? R.drawable.med_10
				: name.equals("胃肠疾病") ? R.drawable.med_11
				: name.equals("解热镇痛") ? R.drawable.med_12
		                                 : R.drawable.default_bmp);
	}
}
