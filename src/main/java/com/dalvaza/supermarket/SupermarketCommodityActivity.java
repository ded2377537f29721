/*
 * Shows a paged list of showcase items for one hall type, with keyword search and a category
 * picker. Each request goes out as a message carrying a parameter map (key, callback handler,
 * page, keyword, cache) to the application handler. Replies arrive on the activity's Handler,
 * which toggles the progress dialog and, when a search finishes, calls prepareData to read the
 * current ExhibitionHall from BrandDataProvider. prepareData then chooses between showData, which
 * builds the pull-refresh list inside fLayout, and showNoData. The fields pageNum, SearchName and
 * listPageAble carry paging state between the search box, the category picker and the refresh
 * callbacks, and onDestroy cancels requests for key and frees the agent.
 */
package com.dalvaza.supermarket;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalvaza.PullRefreshListView;
import com.dalvaza.R;
import com.dalvaza.WccActivity;
import com.dalvaza.WccApplication;
import com.dalvaza.brand.BrandConfigure;
import com.dalvaza.brand.BrandDataProvider;
import com.dalvaza.brand.ExhibitionHall;
import com.dalvaza.brand.ExhibitionHallAgent;
import com.dalvaza.brand.ShowcaseInfo;
import com.dalvaza.brand.WccBrandAgent;
import com.cydalia.datacenter.ImagesNotifyer;
import com.cydalia.datacenter.ListPageAble;
import com.cydalia.datacenter.WccConfigure;
import com.cydalia.datacenter.WccReportManager;
import com.cydalia.util.HardWare;
import com.cydalia.util.MessageConstant;
import com.cydalia.util.Validator;
import com.cydalia.util.WccImageView;
import com.cydalia.util.WccListAdapter;
import com.cydalia.util.WccMapCache;
import com.cydalia.util.WccViewHolder;

/**
 * 商品页面
 */
public class SupermarketCommodityActivity extends WccActivity  {
	private static final String TAG = "SupermarketCommodityActivity";
	/**
	 * Page data of the latest result. It stays null until prepareData first finds an
	 * ExhibitionHall, and onResume and the dialog's cancel listener test it for null to tell
	 * whether anything has loaded yet.
	 */
	protected ListPageAble<ShowcaseInfo> listPageAble; 
	
	private FrameLayout fLayout;
	
	/**
	 * Category names shown in list_store. The item click handler treats index 0 as the unfiltered
	 * choice and uses every other entry directly as the search keyword.
	 */
	private String[] array_store = null;
	
	private ImagesNotifyer imagesNotifyer;
	
	private ProgressDialog pDialog;
	//更新UI
	private Handler handler;
	
	//商品分类列表
	private ListView list_store;
	protected WccListAdapter listAdapter;
	private PullRefreshListView listview;
	private ExhibitionHall exhibitions;
	private int type;
	
	//当前页码
	private int pageNum = 1;
	/**
	 * First visible row seen by the previous onScroll call; asyncFree runs only when this value
	 * changes.
	 */
	private int last = 0;
	/**
	 * Sent in every request map under ResultCache and freed in onDestroy.
	 */
	private WccMapCache resultCache = new WccMapCache();
	private StoreAdapter listAdapter_store;

    //获得安卓系统虚拟键盘所对应的系统服务
    private InputMethodManager imm;
    //清除搜索关键字
    private WccImageView img_cancel;
    private Button btn_search;
    
    private EditText et_name;

	
	private String SearchName;
	private WccImageView img_nodata;

	/**
	 * Identifies this screen's requests: it is sent as MapKey, used for RequireCancel, and
	 * combined with type to look up and free the ExhibitionHallAgent.
	 */
	private String key = "";
	private final Context context = this;
	
	private WccApplication application;
	/**
	 * True while the category picker covers the content; onKeyDown consumes Back only in this
	 * state.
	 */
	private boolean isInStoreList = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.supermarket_commodity);
		// The same hashCode registers the handler below, so the request key and the handler
		// registration both belong to this instance.
		key = hashCode()+"";
		// Fixed for the activity's lifetime; every request sends it as HallType, and the agent
		// lookup and freeAgent use it.
		type = 4;
		
		application = (WccApplication)getApplication();
		imagesNotifyer = new ImagesNotifyer();
        imm =(InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
	   
		pDialog = new ProgressDialog(this);
		pDialog.setMessage("正在获取促销商品信息...");
		pDialog.setCancelable(true);
		pDialog.setCanceledOnTouchOutside(false);
		// Cancelling the dialog cancels the pending request by key, then shows any earlier data,
		// or the error view when nothing has loaded yet.
		pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				//取消数据请求
				HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireCancel, key);
				if(listPageAble == null)
					showNoData(true);
				else
					showData();
			}
		});
		
		// Messages are filtered on arg1, so only Exhibitions-type events change this screen; any
		// exception while handling a message is printed and dropped.
		handler = new Handler(){
			public void handleMessage(Message msg) {
				try {
					super.handleMessage(msg);
					switch (msg.what) {
						case MessageConstant.ImageChanged : //更新图片
							imagesNotifyer.UpdateView((String) msg.obj);
							break;
						//开始获取数据时显示进度框
						case MessageConstant.SHOW_DIALOG:
							// The list stays hidden while loading and becomes visible again on
							// CLOSE_DIALOG.
							if(WccBrandAgent.DataType.Exhibitions == msg.arg1){
								if(pDialog!=null)
									pDialog.show();
								if(listview!=null)
									listview.setVisibility(View.GONE);
							}
							break;
						//获取数据结束
						case MessageConstant.CLOSE_DIALOG : 
							if(WccBrandAgent.DataType.Exhibitions == msg.arg1){
						    	if(pDialog!=null)
						    		pDialog.dismiss();
						    	if(listview!=null)
								listview.setVisibility(View.VISIBLE);
							}
							break;
							
						case MessageConstant.SearchFinished : // 数据更新
							if(WccBrandAgent.DataType.Exhibitions == msg.arg1)
								prepareData();
							break;
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		};
		// Registered before onResume sends the first request, so its replies can reach this
		// handler; onDestroy unregisters with the same hashCode.
		HardWare.getInstance(getApplicationContext()).RegisterHandler(handler, hashCode());
		
		findViews();
		
		setListeners();
		
		WccReportManager.getInstance(this).addReport(this,"Switch.Commodity", "Supermarket", null,
				BrandConfigure.getSelectedCityId(this));
}
	
	private void findViews(){
		fLayout = (FrameLayout)findViewById(R.id.fL_supermarket_commodity);
		img_nodata = (WccImageView) findViewById(R.id.img_nodata);
		
		list_store = (ListView)findViewById(R.id.listView_store_commodity);
		
		img_cancel = (WccImageView) findViewById(R.id.img_cancel);
		btn_search = (Button) findViewById(R.id.btn_search);
		et_name = (EditText) findViewById(R.id.et_name);
	}
	
	private void setListeners(){
		//清空输入框，并显示全部商品
		img_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				et_name.setText("");
				//另一种情况不做处理
				if(Button.GONE == btn_search.getVisibility()){
					try {
						if(exhibitions == null || exhibitions.getCategorysName()!=null){
							pageNum = 1;
						}
						startGetData(null);
					} catch (Exception e) {}
				}
			}
		});
		
		//搜索数据
		btn_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				String name = et_name.getText().toString().trim();
				// A non-empty keyword starts a search; an empty one only closes the category
				// picker when categories exist. In both cases hideButton returns the box to its
				// resting state.
				if(Validator.isEffective(name)){
					try {
						if(exhibitions == null || exhibitions.getCategorysName()!=null){
							pageNum = 1;
							
						}
						startGetData(name);
					} catch (Exception e) {}
				}
				else{
					try {
						if(exhibitions.getCategorysName()!=null){
							hideListStore();
						}
					} catch (Exception e) {}
				}
				hideButton(name);
			}
		});
	
		//当EditText获得焦点时，显示搜索或取消按钮
		et_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View view, boolean hasFouce) {
				// Gaining focus reveals the button and, when the loaded hall has category names,
				// opens the category picker.
				if(hasFouce)
				{
					btn_search.setVisibility(Button.VISIBLE);
					try {
						if(exhibitions.getCategorysName()!=null){
							showListStore();
						}
					} catch (Exception e) {}
				}
			}
		});
		
		et_name.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The button label switches between its search and cancel modes depending on
				// whether the trimmed text is effective, and the clear icon shows only while there
				// is text.
				if(Validator.isEffective(s.toString().trim())){
					btn_search.setText("搜索");
					img_cancel.setVisibility(View.VISIBLE);
				}else{
					btn_search.setText("取消");
					img_cancel.setVisibility(View.GONE);
				}
			}
		});
	}
	
	
	//恢复原状（点击搜索、取消之后）
	private void hideButton(String string){
		// Called after search, cancel, a category pick or Back: hides the button, drops focus,
		// rewrites the box with the chosen keyword or empties it, and closes the keyboard.
		btn_search.setVisibility(Button.GONE);
		et_name.clearFocus();
		if(Validator.isEffective(string)){
			// setText fires afterTextChanged, which updates the button label and the clear icon
			// again.
			et_name.setText(string);
			img_cancel.setVisibility(View.VISIBLE);
		}else{
			et_name.setText("");
		}
		try {
			// The token is taken from et_name, since getCurrentFocus() can be null after clearFocus.
			// Any failure to hide the keyboard is ignored.
			imm.hideSoftInputFromWindow(et_name.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {}
	}
	
	private void startGetData(String string){
		// Saved so that load-more and the error-image retry can repeat the same keyword.
		SearchName = string;
		final WccMapCache mapArgs = new WccMapCache();
		mapArgs.put("MapKey", key);
		mapArgs.put("Callback", handler);
		mapArgs.put("DataType", WccBrandAgent.DataType.Exhibitions);
		mapArgs.put("CityId", WccConfigure.getSelectedCityId(application));
        mapArgs.put("HallType", type);
        mapArgs.put("BrandSearchKey", SearchName);
        // Sent as a string. Callers set pageNum first, for example 1 for a new search or
        // listPageAble.getNextRemotePageNum() for load-more.
        mapArgs.put("PageNum", ""+pageNum);
        mapArgs.put("ResultCache", resultCache);
		HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireBrandData, mapArgs);
	}
	
	private void prepareData(){
		// Each result resets the layout: the picker is hidden, the content frame is shown and the
		// no-data image is hidden.
		list_store.setVisibility(View.GONE);
		fLayout.setVisibility(View.VISIBLE);
		img_nodata.setVisibility(View.GONE);
		
		// The agent is found by the key and type pair, and onDestroy frees the same pair.
		ExhibitionHallAgent Agent = BrandDataProvider.getInstance(application).getExhibitionHallAgent(key,type);
		exhibitions = Agent.getCurData();
		
		// When no hall is returned, listPageAble keeps its previous value, so earlier page data
		// can still be shown.
		if(exhibitions != null){
			listPageAble = exhibitions.getShowsListPageAble();
		}
		// Missing or empty data goes to showNoData, and the agent's error flag chooses between the
		// retry image and the no-data path.
		if(listPageAble!=null && listPageAble.size() != 0)
			showData();
		else 
			showNoData(Agent.hasError());
		isInStoreList = false;
	}
	
	//显示商品分类列表
	private void showListStore(){
		// The adapter and click listener are created once; later calls only refresh the names.
		if(listAdapter_store==null){
			listAdapter_store = new StoreAdapter();
			list_store.setAdapter(listAdapter_store);
			list_store.setDividerHeight(1);
			
			list_store.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int location,
						long arg3) {
					RadioButton radioBtn = (RadioButton) view.findViewById(R.id.radioBtn);
					radioBtn.setChecked(true);
					list_store.setVisibility(ListView.GONE);
					// Row 0 loads the unfiltered list with a null keyword. Any other row searches
					// by its own name from page 1; for example, tapping position 2 sends
					// array_store[2] as BrandSearchKey with PageNum "1".
					if(location == 0){
						hideButton(null);
						pageNum = 1;
						startGetData(null);
					}else{
						hideButton(array_store[location]);
						pageNum = 1;
						startGetData(array_store[location]);
					}
					
				}
			});
		}
		
		// Names are read again from the current hall each time the picker opens, so the picker
		// follows the latest result.
		array_store = exhibitions.getCategorysName();
		listAdapter_store.data = array_store;
		listAdapter_store.notifyDataSetChanged();
		
		fLayout.setVisibility(View.GONE);
		list_store.setVisibility(View.VISIBLE);
		img_nodata.setVisibility(View.GONE);
		
		isInStoreList = true;
	}
	
	//商品分类列表
	private class StoreAdapter extends BaseAdapter{
		private StoreViewHolder viewHolder;
		private LayoutInflater mInflater;
		private Object[] data;

		public StoreAdapter(){
			mInflater= LayoutInflater.from(((WccApplication)getApplication()).getContext());

		}

		@Override
		public int getCount() {
			return data == null ? 0 : data.length;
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
			View view = null;
			// Returns a null view when there is no data or the position is out of range.
			if(data!=null &&position>=0&&position<data.length){
				String name = (String) data[position];
				if(convertView == null){
					convertView = mInflater.inflate(R.layout.supermarket_store_item, null);
					viewHolder = new StoreViewHolder();
					viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_store_name);
					viewHolder.rBtn = (RadioButton) convertView.findViewById(R.id.radioBtn);
					convertView.setTag(viewHolder);
				}else{
					viewHolder = (StoreViewHolder) convertView.getTag();
				}
				
				// The radio state mirrors the search box: a row is checked when its name equals
				// the box text exactly, and with an empty box only the row matching the fixed
				// literal label is checked.
				if(Validator.isEffective(name)){
					viewHolder.tv_name.setText(name);
					
					String str_et = et_name.getText().toString();
					//有关键字输入
					if(Validator.isEffective(str_et)){
						if(name.equals(et_name.getText().toString())){
							viewHolder.rBtn.setChecked(true);
						}else{
							viewHolder.rBtn.setChecked(false);
						}
					}else{//未输入关键字
						if("全部".equals(name)){
							viewHolder.rBtn.setChecked(true);
						}else{
							viewHolder.rBtn.setChecked(false);
						}
					}
				}
				view = convertView;
			}
			return view;
		}
	}
	
	private class StoreViewHolder{
		public TextView tv_name;
		public RadioButton rBtn;
	}
	
	//隐藏商品分类列表
	private void hideListStore(){
		list_store.setVisibility(ListView.GONE);
		fLayout.setVisibility(View.VISIBLE);
		img_nodata.setVisibility(View.GONE);
		
		isInStoreList = false;
	}
	
	//显示数据为空的视图
	private void showNoData(boolean b){
		fLayout.setVisibility(View.GONE);
		// true shows the error image, which retries page 1 with the last keyword when tapped.
		// false with a keyword opens a modal dialog naming that keyword, and false without one
		// shows the no-data image.
		if(b){
			img_nodata.setVisibility(View.VISIBLE);
			img_nodata.setImageResource(R.drawable.haserror);
			img_nodata.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// Clears the old list out of the frame before the retry request.
					fLayout.removeAllViews();
					pageNum=1;
					startGetData(SearchName);
				}
			});
		}
		else{
			String name = et_name.getText().toString();
			if(Validator.isEffective(name)){
				
				AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		        dialog.setCancelable(false);
		        dialog.setMessage(HardWare.fromHtml("您查找的<font color=\"#ff0000\">"+name+"</font>的数据暂未收录,我查查正在努力搜集,请继续关注!"));
		        dialog.setNegativeButton("确定",new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		        dialog.show();
		        
			}else{
				img_nodata.setVisibility(View.VISIBLE);
				img_nodata.setImageResource(R.drawable.nodata);
			}
		}
	}
	
	//显示搜索到的数据
	private void showData(){
		// The list and its adapter are built on the first call and reused on every later call.
		if(listview == null){
			listview = new PullRefreshListView(this, 3, false, true);
			if (listAdapter == null) {
				listAdapter = new WccListAdapter(LayoutInflater.from(application),
						handler, imagesNotifyer, WccViewHolder.HolderType.SupermarketCommodity,
						true,this);
				listview.setAdapter(listAdapter);
				listview.setDivider(null);
			}
			
			listview.setOnRefreshListener(new PullRefreshListView.OnRefreshListener() {

				@Override
				public void onScroll(int firstVisibleItem,int visibleItemCount, int totalItemCount) {
					try {
						// Runs only when the first visible row changes: scrolling from row 10 to
						// row 11 triggers asyncFree, while a repeated 11 does not.
						if (last != firstVisibleItem) {
							last = firstVisibleItem;
							listview.asyncFree(firstVisibleItem, visibleItemCount,
									totalItemCount - 2,
									listAdapter.getData());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onRefresh() {
					pageNum = 1;
					startGetData(null);
				}

				@Override
				public void onMore() {
					// A load-more request takes its page from listPageAble, while refresh resets
					// to page 1. Load-more keeps the last keyword, while refresh sends a null
					// keyword and fetches the unfiltered list.
					pageNum = listPageAble.getNextRemotePageNum();
					startGetData(SearchName);
				}

				@Override
				public void onGetPageData() {
	
				}
			});
		}
		
		if(imagesNotifyer != null)
			imagesNotifyer.Clear();
		listAdapter.setShowDefaultImage(false);
		if(listPageAble != null){
			listview.setPageSize(listPageAble.getPageSize());
			// addData receives the current pageNum together with the page size, so the list can
			// place this page among the pages it already holds.
			listview.addData(listPageAble, pageNum,listPageAble.getPageSize());
			listview.onComplete();
			
			// The list view is detached and re-added to fLayout on every refill.
			fLayout.removeAllViews();
			fLayout.addView(listview);
			fLayout.setVisibility(View.VISIBLE);
		}else{
			showNoData(true);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (imagesNotifyer != null) {
				imagesNotifyer.Clear();
			}
			if(resultCache!=null)
				resultCache.freeAll();
			// Pending requests are cancelled by key before the handler is unregistered by
			// hashCode, so late replies are not delivered here.
			HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireCancel, key);
			HardWare.getInstance(this.getApplicationContext()).UnRegisterHandler(hashCode());
			
			ExhibitionHallAgent Agent = BrandDataProvider.getInstance(application).getExhibitionHallAgent(key,type);
			if(Agent!=null){
				Agent.setAction(0);
				Agent.ReleaseData();
			}
			// The agent's free key is key and type joined as text; for example, key "12345" with
			// type 4 gives "123454".
			BrandDataProvider.getInstance(application).freeAgent(key+type);
			fLayout.removeAllViews();
			
			if(pDialog!=null)
				pDialog.dismiss();
			handler = null;
			application = null;
			imagesNotifyer = null;
			pDialog = null;
			listPageAble = null;
			
			listAdapter = null;
			listview = null;
			fLayout = null;
			array_store = null;
		} catch (Exception e) {}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		// The first load happens here rather than in onCreate, and only while listPageAble is
		// null, so returning to the screen after a successful load does not fetch again.
		if(listPageAble==null)
			startGetData(null);
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		// With the picker open, Back closes it, restores the box with the trimmed text or empties
		// it, and returns true to consume the key; otherwise the default handling runs.
		if(keyCode == KeyEvent.KEYCODE_BACK && isInStoreList){
			hideListStore();
			String string = et_name.getText().toString().trim();
			if(Validator.isEffective(string)){
				hideButton(string);
			}else{
				hideButton(null);
			}
			b = true;
		}else{
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}
}
