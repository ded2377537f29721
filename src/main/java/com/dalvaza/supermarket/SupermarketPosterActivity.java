/*
 * Shows promotion posters for a brand or store in a paged two-column grid, with a search box and a
 * store-name list that refetch the grid filtered by store. Requests go out as messages to the
 * application-wide handler, and answers come back on this activity's own Handler, which is
 * registered under its hash code. onCreate builds and sizes the views, and onResume starts the
 * first fetch. A SearchFinished message reads the current BrandInfo from the agent stored under
 * `key`, then shows either the grid or a no-data or error state. onDestroy cancels pending work
 * under the same key and releases the agent and caches.
 */
package com.dalvaza.supermarket;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvaza.BaseActivity;
import com.dalvaza.PullToRefreshView;
import com.dalvaza.R;
import com.dalvaza.WccApplication;
import com.dalvaza.brand.BrandConfigure;
import com.dalvaza.brand.BrandDataProvider;
import com.dalvaza.brand.BrandInfo;
import com.dalvaza.brand.BrandInfoAgent;
import com.dalvaza.brand.PearlBaseInfo;
import com.dalvaza.brand.WccBrandAgent;
import com.cydalia.datacenter.ImagesNotifyer;
import com.cydalia.datacenter.ListPageAble;
import com.cydalia.datacenter.WccReportManager;
import com.cydalia.util.HardWare;
import com.cydalia.util.MessageConstant;
import com.cydalia.util.Validator;
import com.cydalia.util.WccImageView;
import com.cydalia.util.WccListAdapter;
import com.cydalia.util.WccMapCache;
import com.cydalia.util.WccViewHolder;

import java.util.List;

public class SupermarketPosterActivity extends BaseActivity 
{

	private final String TAG = SupermarketPosterActivity.class.getSimpleName();
	private Handler handler;
	private WccApplication app;
	private ImagesNotifyer imagesnotifyer;
	/**
	 * Grid item count after the last showData; when above zero, the next showData scrolls near it
	 * so an appended page continues where the user was. Requesting page 1 resets it to 0.
	 */
	private int last_index = 0;
	private ProgressDialog pDialog;
	private final Context context = this;
	/**
	 * This activity's hash code as a string; it tags every request, the agent lookup and each
	 * RequireCancel message, so those calls must all use the same value.
	 */
	private String key;
	protected BrandDataProvider dataprovider;
	private WccListAdapter adapter_poster;
	private GridView gridview_poster;
	private PullToRefreshView pullview_poster;
	private boolean showImage = true;
	/**
	 * Set once a non-empty page has been shown; after that, onResume only redraws the adapter
	 * instead of fetching again.
	 */
	private boolean getPostered = false;
	private RelativeLayout layout;
	private WccImageView nodata_img;
	/**
	 * One-based page number sent as PageNum; onMore advances it to the next remote page, and new
	 * searches set it back to 1.
	 */
	private int pageNum_poster = 1;
	/**
	 * First visible grid position seen at the last scroll callback, so freeing only runs when that
	 * position changes.
	 */
	private int last_poster = 0;
	private ListPageAble<PearlBaseInfo> listPage_poster;
	/**
	 * Sent with every request as ResultCache and freed in onDestroy.
	 */
	private WccMapCache resultCache = new WccMapCache();
	private BrandInfoAgent agent;
	private BrandInfo brandInfo;
	
	private Button btn_search;
	private InputMethodManager imm;
	private EditText et_name;
	private ListView listViewStore;
	private StoreAdapter listAdapter_store;
	/**
	 * True while the store list covers the grid; the back key then closes the list instead of
	 * leaving the screen.
	 */
	private boolean isInStoreList = false;
	/**
	 * Store names in list order; a list position indexes straight into this array, and position 0
	 * means no filter.
	 */
	private String[] array_store;
	private WccImageView img_cancel;
	private String SearchName;
	private String brand_id;	//品牌门店ID
	
	private int posterGridViewSpace;	//宣传照片两列间的间隙
	private int posterGridViewPadding;
	private int screenWidth;
	private int posterImageWidth;
	private int posterImageHeight;
	/**
	 * String form of the first poster item; an ImageChanged message with this key also redraws the
	 * whole adapter.
	 */
	private String firstProImage;
	
	private List<PearlBaseInfo> data;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		app = (WccApplication)this.getApplication();
		setContentView(R.layout.supermarket_poster);		
		imagesnotifyer = new ImagesNotifyer();
		dataprovider = BrandDataProvider.getInstance(app);
		// Order matters here: findViews must run before initLayout and setListeners, because both
		// use the views it looks up.
		key = this.hashCode() + "";
		imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		
		findViews();
		initLayout();
		setListeners();		
		
		pDialog = new ProgressDialog(context);
		pDialog.setMessage("正在获取促销海报信息...");
		pDialog.setCancelable(true);
		pDialog.setCanceledOnTouchOutside(false);
		
		// Cancelling the progress dialog sends RequireCancel for this key, then falls back to
		// whatever is already loaded, or to the empty state if nothing is.
		pDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireCancel, key);
				if (brandInfo == null || data == null || data.size() <= 0) 
				{
					showNoData(true);
				}
				else
				{
					showData();
				}
			}
			
		});
		
		handler = new Handler() {
			public void handleMessage(Message msg){
				super.handleMessage(msg);
				try {  
	                switch (msg.what) 
	                { 
		                case  MessageConstant.ImageChanged:
		                {		
		                	// This local shadows the field `key` and holds the image key carried
		                	// by the message.
		                	String key = (String) msg.obj;
			           	   	imagesnotifyer.UpdateView(key);
			           	   	if (key.equals(firstProImage)) 
			           	   	{
			           	   		adapter_poster.notifyDataSetChanged();
							}
		                   
		                   break;
		                }
		                case  MessageConstant.SearchFinished:
		                {		
		                	// Only answers for the Brand data type are handled; a search answer of
		                	// any other type is ignored.
		                	if (WccBrandAgent.DataType.Brand == msg.arg1) 
		                	{
		                		isInStoreList = false;
		                		listViewStore.setVisibility(View.GONE);
		                		pullview_poster.setVisibility(View.VISIBLE);
		                		layout.setVisibility(View.GONE);
		                		
		                		agent = dataprovider.getBrandInfoAgent(key);
		    					// Each check below stops at the first missing level (BrandInfo,
		    					// promo page, item list) and passes the agent's error flag on, so
		    					// a failed request shows the error image instead of the empty one.
		    					brandInfo = agent.getCurData();
		    					
		    					if (brandInfo == null) 
		    					{
		    						showNoData(agent.hasError());
									break;
								}
		    					
		    					listPage_poster = brandInfo.getPromos();
		    					
		    					if (listPage_poster == null || listPage_poster.size() <= 0) 
		    					{
									showNoData(agent.hasError());
									break;
								}
		    					
		    					data = listPage_poster.getDatas();
		    					
		    					if (data == null || data.size() == 0) 
		    					{
		    						showNoData(agent.hasError());
								}
		    					else
		    					{
		    						showData();
		    					}
							}
			                break;
		                }
		                case  MessageConstant.SHOW_DIALOG: 
		                {
		                	// Requests of the BrandFollow type neither open nor close the progress
		                	// dialog.
		                	if ((pDialog != null)&&(msg.arg1 != WccBrandAgent.DataType.BrandFollow))
		                		pDialog.show();	 		
		                	break;		         
		                }  		               
		                case  MessageConstant.CLOSE_DIALOG:
		                {			           	
		                	if ((pDialog != null)&&(msg.arg1 != WccBrandAgent.DataType.BrandFollow))
		                		pDialog.dismiss();
		                	break;
		                }
	               }
				} catch ( Exception e) {
						e.printStackTrace();			
				}
			}	
		};
		
		// Registered under this.hashCode(); onDestroy unregisters with the same number.
		app.getHardware().RegisterHandler(handler, this.hashCode());
		
		WccReportManager.getInstance(this).addReport(this, "Switch.Poster", "Supermarket", null, BrandConfigure.getSelectedCityId(this));

	}
	
	private void initLayout() 
	{
		screenWidth = HardWare.getScreenWidth(this);		
		// Worked example: a 480-pixel width gives space 20 and padding 20, so each image is (480 -
		// 20 - 40) / 2 = 210 wide and 210 / 3 * 4 = 280 high. The division comes first, so a width
		// of 211 still gives 70 * 4 = 280.
		if (screenWidth <= 320) 
		{
			posterGridViewSpace = 10;
			posterGridViewPadding = 10;
		}
		else if (screenWidth <= 480) 
		{
			posterGridViewSpace = 20;
			posterGridViewPadding = 20;
		}
		else
		{
			posterGridViewSpace = 30;
			posterGridViewPadding = 30;
		}
		
		posterImageWidth = (screenWidth - posterGridViewSpace - posterGridViewPadding*2)/2;
		posterImageHeight = posterImageWidth/3*4;
		pullview_poster.setPadding(posterGridViewPadding, posterGridViewPadding, posterGridViewPadding, posterGridViewPadding);
		gridview_poster.setHorizontalSpacing(posterGridViewSpace);
		gridview_poster.setVerticalSpacing(posterGridViewSpace);
		
	}

	private void findViews() 
	{
		pullview_poster = (PullToRefreshView) this.findViewById(R.id.pull_refresh_view);
		gridview_poster = (GridView) this.findViewById(R.id.poster_gridview);
		layout = (RelativeLayout) this.findViewById(R.id.nodata_layout);
		nodata_img = (WccImageView) this.findViewById(R.id.nodata_img);//无数据图片
		listViewStore = (ListView) findViewById(R.id.listView_store_poster);
		
		img_cancel = (WccImageView) findViewById(R.id.img_cancel);
		btn_search = (Button) findViewById(R.id.btn_search);
		
		et_name = (EditText) findViewById(R.id.et_name);
	}

	private void setListeners() 
	{
		// Marks header and footer refreshes as finished before any load has run.
		pullview_poster.onHeaderRefreshComplete();
		pullview_poster.onFooterRefreshComplete();
	
		img_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				et_name.setText("");
				// Only acts when the search button is hidden, that is, when the user is not
				// editing; clearing the text then fetches the unfiltered list.
				if (View.GONE == btn_search.getVisibility()) 
				{
					try
					{
						// brandInfo is null until the first answer arrives; the list is then
						// requested all the same.
						if (brandInfo != null && brandInfo.getCategorysName() != null) 
						{
							pageNum_poster = 1;
						}
						startGetData(null);
					} catch (Exception e) 
					{
						//without shops
					}
				}
				
			}
		});
		
		btn_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				String name = et_name.getText().toString().trim();
				// Non-empty text starts a filtered fetch; with empty text the text watcher has
				// relabelled the button as cancel, so it only closes the store list.
				if (Validator.isEffective(name)) 
				{
					try
					{
						if (brandInfo != null && brandInfo.getCategorysName() != null) 
						{
							pageNum_poster = 1;
						}
						startGetData(name);
					} catch (Exception e) 
					{
						//without shops
					}

				}
				else
				{
					try 
					{
						if (brandInfo.getCategorysName() != null) 
						{
							hideListStore();
						}
					} catch (Exception e) 
					{
						//without shops
					}
				}
				// Always runs afterwards, so the button is hidden and the keyboard closed in both
				// branches.
				hideButton(name);
			}
		});
		
		et_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Focusing the field shows the search button and, if the brand has store names,
				// the store list over the grid.
				if (hasFocus) 
				{
					btn_search.setVisibility(View.VISIBLE);
					try 
					{
						if (brandInfo.getCategorysName() != null) 
						{
							showListStore();
						}
					} catch (Exception e) 
					{
// without shops
					}
				}
			}
		});
		
		et_name.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) 
			{
				// Keeps the button label and the clear icon in step with the text: search plus
				// icon for non-blank text, cancel without icon otherwise.
				if (Validator.isEffective(s.toString().trim()))
				{
					btn_search.setText("搜索");
					img_cancel.setVisibility(View.VISIBLE);
				}
				else 
				{
					btn_search.setText("取消");
					img_cancel.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Ends editing: hides the search button, drops focus and writes the chosen store name back to
	 * the field; a null or blank name clears it.
	 */
	private void hideButton(String store)
	{
		btn_search.setVisibility(View.GONE);
		et_name.clearFocus();
		if (Validator.isEffective(store)) 
		{
			et_name.setText(store);
			img_cancel.setVisibility(View.VISIBLE);
		}
		else
		{
			et_name.setText("");
		}
		try 
		{
			// The token is taken from et_name, since getCurrentFocus can be null after clearFocus.
			imm.hideSoftInputFromWindow(et_name.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) 
		{
		}
	}

	/**
	 * 某记详情页
	 * 
	 * @param item
	 */
	private void startGoodsDetailActivity(PearlBaseInfo item,int type) {
	    Intent intent = new Intent(this,SupermarketPosterDisplayActivity.class);

		// Only the item id reaches the detail screen, as the DetailId extra.
		intent.putExtra("DetailId", item.getId());
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		// showContent runs on every resume, so returning to the screen redraws or refetches the
		// grid.
		showContent();
		super.onResume();
	}



	@Override
	protected void onPause() {
		
		super.onPause();
	}

	private void showContent() {
		// The adapter and its listeners are built once; later calls only reset flags and refresh.
		if (adapter_poster == null) 
		{
			adapter_poster = new WccListAdapter(LayoutInflater.from(context), handler, imagesnotifyer,WccViewHolder.HolderType.SupermarketPoster,showImage,context);
			gridview_poster.setAdapter(adapter_poster);
			gridview_poster.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					// Grid positions map one to one onto items in the current promo page.
					PearlBaseInfo item = listPage_poster.getItem(arg2);
					if (item != null) 
					{
						startGoodsDetailActivity(item, 1);
					}	
				}});
			pullview_poster.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
				@Override
				public void onRefresh() {
				}

				@Override
				public void onMore() {
					// Pull-up loading asks the page for its next remote page number and then
					// fetches with no store name.
					pageNum_poster = listPage_poster.getNextRemotePageNum();
					startGetData(null);
				}

				@Override
				public void onGetPageData() 
				{
				}

				@Override
				public void onScroll(int firstVisibleItem, int visibleItemCount, int pageSize) 
				{
					try 
					{
						if (last_poster != firstVisibleItem) 
						{
							last_poster = firstVisibleItem;
							// Asks the pull view to release items outside the visible window;
							// errors are only printed so scrolling keeps working.
							PullToRefreshView.free(firstVisibleItem, visibleItemCount, pageSize-2, adapter_poster.getData());
						}
					} catch (Exception e) 
					{
						e.printStackTrace();
					}
				}
			});
		}

		adapter_poster.setIsShowImage(showImage);		
		adapter_poster.setShowDefaultImage(false);
	
		if (imagesnotifyer != null)
			imagesnotifyer.Clear();
		
		// The first fetch keeps repeating on each resume until some page has shown at least one
		// poster.
		if (!getPostered) 
		{			
			startGetData(null);
		}
		else
		{
			adapter_poster.notifyDataSetChanged();
		}
	}

	private void startGetData(String name) 
	{
		// Page 1 is a fresh result, so the scroll position used when appending is reset.
		if (1 == pageNum_poster) 
		{
			last_index = 0;
		}
		// Kept so the error image can retry the same search later.
		SearchName = name;
		WccMapCache mapArgs = new WccMapCache();
		mapArgs.put("MapKey", key);
		mapArgs.put("Callback", handler);
		mapArgs.put("DataType", WccBrandAgent.DataType.Brand);
		// A set store id selects ShowType 5 and sends BrandStoreId; otherwise ShowType 4 sends the
		// searched name as BrandStoreName, which may be null.
		if (brand_id != null) 
		{
			mapArgs.put("ShowType", 5);
			mapArgs.put("BrandStoreId", brand_id);
		}
		else
		{
			mapArgs.put("ShowType", 4);
			mapArgs.put("BrandStoreName", SearchName);
		}
		mapArgs.put("PageNum", pageNum_poster + "");
		mapArgs.put("ResultCache", resultCache);
		HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireBrandData, mapArgs);
	}

	private void showNoData(boolean hasError) {

		// The grid is hidden in every branch. The error branch shows a tappable retry image, a
		// non-empty search shows a dialog naming the searched text, and otherwise the plain
		// no-data image is shown.
		pullview_poster.setVisibility(View.GONE);
		if (hasError)
		{
			layout.setVisibility(View.VISIBLE);
			nodata_img.setImageResource(R.drawable.haserror);
		    nodata_img.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) 
				{
					layout.setVisibility(View.GONE);
					// Retry restarts from page 1 using the last searched name.
					pageNum_poster = 1;
					startGetData(SearchName);
				}
			});
		} 
		else 
		{
			String name = et_name.getText().toString();
			if (Validator.isEffective(name)) 
			{
				AlertDialog.Builder dialog = new AlertDialog.Builder(context);  
			    dialog.setCancelable(false);
			    dialog.setMessage(HardWare.fromHtml("您查找的"+"<font color=\"#ff0000\">"+name+"</font>"+"的数据暂未收录,我查查正在努力搜集,请继续关注!"));  
			    dialog.setNegativeButton("确定", new DialogInterface.OnClickListener() 
			    {  
			        @Override  
			        public void onClick(DialogInterface dialog, int which) 
			        {    
			        }
			    });  
			    dialog.show();  
			}
			else
			{
				layout.setVisibility(View.VISIBLE);
				nodata_img.setImageResource(R.drawable.nodata);
			}
		}
	}

	private void showData() {

		layout.setVisibility(View.GONE);
		pullview_poster.setVisibility(View.VISIBLE);
		
		if (imagesnotifyer != null)
			imagesnotifyer.Clear();

		// The size comes from the page object, while the loop below walks `data`; the callers only
		// reach here when `data` is non-empty, so data.get(0) has an item.
		int num = listPage_poster.size();
		
		pullview_poster.setNoMoreData(listPage_poster.isNoMoreDatas());
		// Pull-up loading is on and pull-down refresh is off, with a page size of 6 passed to the
		// pull view.
		pullview_poster.setPageSize(6);
		pullview_poster.setNeedGetMoreData(true);
		pullview_poster.setNeedGetNewData(false);
		pullview_poster.setDataSize(num);
		pullview_poster.setGridView(gridview_poster);
		pullview_poster.setOnScrollListener();
		
		if (num > 0) 
		{
			getPostered = true;
		}
		
		// Every item gets the image size computed in initLayout before the adapter draws it.
		for (int i = 0; i < data.size(); i++) 
		{
			data.get(i).setWidth(posterImageWidth);
			data.get(i).setHeight(posterImageHeight);
		}
		firstProImage = data.get(0).toString();
		adapter_poster.setData(data.toArray());
		
		// Worked example: after a first page of 6, last_index is 6; when the next answer holds 12
		// items, the grid scrolls to position 8 and last_index becomes 12.
		if (last_index > 0) 
		{
			// Below API level 8, smoothScrollToPosition is not available, so the grid jumps with
			// setSelection instead.
			if (Build.VERSION.SDK_INT >= 8)
			{
				gridview_poster.smoothScrollToPosition(last_index+2);
			}
			else
			{
				gridview_poster.setSelection(last_index+2);
				gridview_poster.clearFocus();
			}
		}
		adapter_poster.notifyDataSetChanged();
		last_index = num;
	}
	
	private void showListStore()
	{
		// The store adapter and its click handler are created the first time the list opens.
		if (listAdapter_store == null) 
		{
			listAdapter_store = new StoreAdapter();
			listViewStore.setAdapter(listAdapter_store);
			listViewStore.setDividerHeight(1);
			
			listViewStore.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3)
				{
					RadioButton radioBtn = (RadioButton)view.findViewById(R.id.radioBtn);
					radioBtn.setChecked(true);
					listViewStore.setVisibility(View.GONE);
					// Position 0 fetches all posters; any other position fetches page 1 filtered
					// by that store name.
					if (position == 0) 
					{
						hideButton(null);
						pageNum_poster = 1;
						startGetData(null);
					}
					else
					{
						hideButton(array_store[position]);
						pageNum_poster = 1;
						startGetData(array_store[position]);
					}
				}
			});
		}
		
		// The names are read again each time the list opens, so the list follows the latest
		// BrandInfo.
		array_store = brandInfo.getCategorysName();
		listAdapter_store.data = array_store;
		listAdapter_store.notifyDataSetChanged();
		
		pullview_poster.setVisibility(View.GONE);
		listViewStore.setVisibility(View.VISIBLE);
		layout.setVisibility(View.GONE);
		isInStoreList = true;
	}
	
	private void hideListStore()
	{
		listViewStore.setVisibility(View.GONE);
		pullview_poster.setVisibility(View.VISIBLE);
		layout.setVisibility(View.GONE);
		isInStoreList = false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Only request code 0 is handled, and only a non-zero comments_num updates the comment
		// count on the current BrandInfo.
		if (requestCode == 0) 
		{
			if (resultCode == RESULT_OK && data != null)
			{
				int num = data.getIntExtra("comments_num", 0);
				if (0 != num) 
				{
					brandInfo.setCommentCount(num + "");
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		if(pDialog != null) pDialog.dismiss();
		super.onDestroy();

		// Cancels pending requests for this key, unregisters the handler under the number used in
		// onCreate, then frees the notifier, the cache and the agent.
		HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireCancel, key);
		HardWare.getInstance(this).UnRegisterHandler(this.hashCode());
		this.listPage_poster = null;

		if (imagesnotifyer != null)
			imagesnotifyer.Clear();

		if (resultCache != null) {
			resultCache.freeAll();
		}
		if (agent != null) {
			agent.setAction(0);
			agent.ReleaseData();
		}
		dataprovider.freeAgent(key);
		array_store = null;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean handled;	
		// Back closes an open store list and restores the field text, or clears a blank one,
		// without leaving the screen.
		if ((keyCode == KeyEvent.KEYCODE_BACK)&&(isInStoreList)) 
		{
			hideListStore();
			String name = et_name.getText().toString().trim();
			if (Validator.isEffective(name)) 
			{
				hideButton(name);
			}
			else
			{
				hideButton(null);
			}
		
			handled = true;
		}
		else 
			handled = super.onKeyDown(keyCode, event);		
		return handled;
	}
	/**
	 * Lists store names with a radio button; getItem and getItemId carry no data, so the click
	 * handler reads array_store directly.
	 */
	private class StoreAdapter extends BaseAdapter
	{
		private Object[] data;
		private LayoutInflater mInflater;
		private StoreViewHolder viewHolder;
		
		public StoreAdapter() 
		{
			mInflater = LayoutInflater.from(((WccApplication)SupermarketPosterActivity.this.getApplication()).getContext());
		}
		
		@Override
		public int getCount() {
			return data==null?0:data.length;
		}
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

			// A position outside the array yields no view.
			if (data == null || position < 0 || position >= data.length)
				return null;
			
			String name = (String) data[position];
			
			// A new row is inflated only when no view can be recycled, and its views are kept in
			// the tag for reuse.
			if (convertView == null) 
			{
				convertView = mInflater.inflate(R.layout.supermarket_store_item, null);
				viewHolder = new StoreViewHolder();
				viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_store_name);
				viewHolder.rBtn = (RadioButton) convertView.findViewById(R.id.radioBtn);
				convertView.setTag(viewHolder);
			} 
			else 
			{
				viewHolder = (StoreViewHolder) convertView.getTag();
			}
			
			// The row whose name equals the field text is checked; when the field is blank, the
			// row labelled 全部 is checked instead.
			if (Validator.isEffective(name)) 
			{
				viewHolder.tv_name.setText(name);
				String str_et = et_name.getText().toString();//输入框里的值
				if (Validator.isEffective(str_et)) 
				{
					if ((name).equals(et_name.getText().toString())) 
					{
						viewHolder.rBtn.setChecked(true);
					}
					else
					{
						viewHolder.rBtn.setChecked(false);
					}
				}
				else 
				{
					if ("全部".equals(name)) 
					{
						viewHolder.rBtn.setChecked(true);
					}
					else
					{
						viewHolder.rBtn.setChecked(false);
					}
				}
			}
			
			return convertView;
		}
	}
	
	/**
	 * Holds one row's name text and radio button so that a recycled view skips findViewById.
	 */
	private class StoreViewHolder
	{
		public TextView tv_name;
		public RadioButton rBtn;
	}
}
