/*
 * Base Android activity that requests a paged exhibition list and a brand-category list by posting
 * argument maps to the application handler, then shows the results in a pull-to-refresh list added
 * to `layout`. Each map names this activity's `handler` as callback. Replies arrive there as
 * SearchFinished, dialog and image messages, told apart by the DataType in arg1, and lead to
 * prepareData, processBrandCates, the progress dialog or the image notifier. Subclasses must set
 * `key`, `type` and `layout` after super.onCreate and before onResume, where the first load
 * starts. Category handling also needs `select_brand_type` set and setBrandCatesListener called.
 * onDestroy cancels both requests and releases the agent and every held object.
 */
package com.dalvaza.brand;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.Spinner;

import com.dalvaza.PullRefreshListView;
import com.dalvaza.R;
import com.dalvaza.WccActivity;
import com.dalvaza.WccApplication;
import com.cydalia.datacenter.ImagesNotifyer;
import com.cydalia.datacenter.ListPageAble;
import com.cydalia.datacenter.WccReportManager;
import com.cydalia.util.HardWare;
import com.cydalia.util.MessageConstant;
import com.cydalia.util.WccListAdapter;
import com.cydalia.util.WccMapCache;
import com.cydalia.util.WccViewHolder;

import java.util.ArrayList;
import java.util.List;

public class BrandBaseActivity extends WccActivity {

	String TAG = "BrandBaseActivity";
	protected Handler handler;

	/**
	 * First visible row last seen by onScroll, so asyncFree runs once per change of scroll
	 * position rather than on every scroll event.
	 */
	private int last = 0;

	protected WccListAdapter adapter;
	private ProgressDialog   pd;
	/**
	 * Page-able list taken from the current agent data; null means nothing is loaded, which makes
	 * onResume request data.
	 */
	protected ListPageAble<ShowcaseInfo> showList;
	private ImagesNotifyer	 imagesnotifyer;
	private PullRefreshListView listview;
	protected FrameLayout layout;
	protected Spinner select_brand_type;
	protected ArrayAdapter<String> typesAdapter;
	protected BrandCates cates;
	protected String brand_type;
	protected int type;
	protected int pageNum = 1;
	/**
	 * Spinner position whose filter is applied; starts at 0, the "全部类型" entry.
	 */
	protected int last_type_pos = 0;
	/**
	 * Position saved in the bundle, or -1 when there is none; it is applied only once categories
	 * arrive, since the spinner holds one entry until then.
	 */
	protected int restored_type_pos = -1;
	protected BrandDataProvider dataprovider;
	protected WccApplication app;
	protected String cur_city;
	protected String key;
	/**
	 * Passed with every exhibitions request and freed in onDestroy.
	 */
	WccMapCache resultCache = new WccMapCache();
	/**
	 * Given to the list's setFootMode; with 2, the progress dialog appears only for page 1 loads.
	 */
	int footMode = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// brand_type null means no category filter.
		if (savedInstanceState != null) {
			brand_type = savedInstanceState.getString("brand_type");
			restored_type_pos = savedInstanceState.getInt("last_type_pos");
		} else {
			this.brand_type = null;
			restored_type_pos = -1;
		}
		
		app = (WccApplication) getApplication();

		imagesnotifyer = new ImagesNotifyer();

		// Snapshot compared in onResume to notice a city change.
		cur_city = BrandConfigure.getSelectedCityId(this);

		dataprovider = BrandDataProvider.getInstance(app);

		pd = new ProgressDialog(this);
		pd.setMessage("正在加载数据...");
		pd.setCancelable(true);
		pd.setCanceledOnTouchOutside(false);
		// Cancelling sends RequireCancel for `key` to stop the pending exhibitions request, then
		// shows the fail view if nothing is loaded, otherwise redisplays the list already held.
		pd.setOnCancelListener(new DialogInterface.OnCancelListener(){

			@Override
			public void onCancel(DialogInterface dialog) {
				HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireCancel, key);
				if(showList == null || showList.size() == 0){
					showFailView(true);
				}else{
					hideFailView();
					showData(false);
				}
			}

		});
		
		// Receives replies for requests whose map named it as Callback; arg1 holds the DataType
		// that tells exhibitions from categories. Any exception is caught and printed so a bad
		// message does not end the activity.
		handler = new Handler() {
			public void handleMessage(Message msg) {

				try {

					super.handleMessage(msg);

					int mResponse = msg.arg1;
					switch (msg.what) {

					case MessageConstant.SearchFinished:
						// Exhibition data is read back from the provider, not from msg.obj.
						if (mResponse == WccBrandAgent.DataType.Exhibitions) {
							BrandBaseActivity.this.prepareData(dataprovider);
						}
						else if (mResponse == WccBrandAgent.DataType.BrandCates) {
							BrandBaseActivity.this.cates = (BrandCates)msg.obj;
							BrandBaseActivity.this.processBrandCates();
						}
						break;

					case MessageConstant.SHOW_DIALOG:
						if (mResponse == WccBrandAgent.DataType.Exhibitions
								&& pd != null) {						
							// Same as "not (footMode 2 and pageNum above 1)": with footMode 2, a
							// load-more for page 3 shows no dialog, while a page 1 load does.
							if(footMode != 2 || 
							  (footMode == 2 && pageNum == 1)){
								pd.show();
							}
						}
						break;

					case MessageConstant.CLOSE_DIALOG:
						if (mResponse == WccBrandAgent.DataType.Exhibitions
								&& pd != null && pd.isShowing()) {
							pd.dismiss();
						}
						break;

					case MessageConstant.ImageChanged:
						String mImageKey = (String) msg.obj;
						imagesnotifyer.UpdateView(mImageKey);
						break;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		
		
	}
	
	/**设置品牌分类**/
	protected void LoadBrandCates() {

		// The "@brandcate" suffix gives the category request its own key, so it can be cancelled
		// apart from the exhibitions request, as onDestroy does.
		WccMapCache mapArgs = new WccMapCache();
		mapArgs.put("MapKey",key + "@brandcate");
		mapArgs.put("Callback", handler);
		mapArgs.put("DataType", WccBrandAgent.DataType.BrandCates);

		mapArgs.put("CityId", BrandConfigure.getSelectedCityId(this.app));
	
		HardWare.sendMessage(WccApplication.getHandler(),
				MessageConstant.RequireBrandData, mapArgs);
	}
	
	/**
	 * Appends names after the fixed "全部类型" entry, so spinner position i holds names[i-1]. If names
	 * is null the spinner stays disabled. Requires setBrandCatesListener to have created
	 * typesAdapter.
	 */
	protected void processBrandCates(){
		if(cates != null){
			String[] names = cates.getCategorys();
			if(names != null){
				int len = names.length;
				for(int i=0; i < len; ++i)//第一个为"全部类型"
					typesAdapter.add(names[i]);
				select_brand_type.setEnabled(true);
				// last_type_pos is set before setSelection so the listener sees an unchanged
				// position and does not fetch again.
				if(restored_type_pos != -1){
					this.last_type_pos = restored_type_pos;
					select_brand_type.setSelection(last_type_pos,false);
				}
			}
		}
	}
	
	/**
	 * Needs select_brand_type already found; the spinner starts with one entry and stays disabled
	 * until processBrandCates adds categories.
	 */
	protected void setBrandCatesListener(Context con){
		// Apply the adapter to the spinner
		List<String> list = new ArrayList<String>();
		list.add("全部类型");
	    typesAdapter = new ArrayAdapter<String>(con, R.layout.spinner_layout, list);
	    typesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    select_brand_type.setAdapter(typesAdapter);
		//select
	    select_brand_type.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long arg3) {
				// Skips repeated selections, including the spinner's first callback at position 0,
				// since last_type_pos starts at 0.
				if(last_type_pos != position){
				    last_type_pos = position;				    
				    if(position == 0)//全部
				    	brand_type = null;
				    else
				    	brand_type = typesAdapter.getItem(position);
				    // Resets to page 1 so the new category's results replace the list.
				    pageNum = 1;
				    startGetData();//更改类型，重置然后重新取数据
				    WccReportManager.getInstance(BrandBaseActivity.this).addReport(
							BrandBaseActivity.this, "Search.Classify","NewPromotion",brand_type,BrandConfigure.getSelectedCityId(BrandBaseActivity.this));
				}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				return;
				
			}
	    	
	    });
	    select_brand_type.setEnabled(false);
	}
	
	/**
	 * A null agent gives the fail view. Otherwise an empty list, or an error while loading page 1,
	 * hides the list and shows the fail view; any other case shows the list and passes the error
	 * flag on as a load-more failure. Example: page 2 fails while page 1 rows exist, so showList
	 * is non-empty with pageNum 2, giving showData(true).
	 */
	protected void prepareData(BrandDataProvider dataprovider) {

		ExhibitionHallAgent Agent = dataprovider.getExhibitionHallAgent(key, type);

		if (Agent == null) {
			showFailView(true);
		} else {
			ExhibitionHall exhibitions = Agent.getCurData();
			// When the agent has no current data, showList keeps its previous value.
			if (exhibitions != null)
				showList = exhibitions.getShowsListPageAble();

			if (showList == null || showList.size() == 0 || (pageNum == 1 && Agent.hasError())) {
				if (listview != null) {				
					listview.setVisibility(View.GONE);
				}
				showFailView(Agent.hasError());
			}else {
				hideFailView();
				showData(Agent.hasError());
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("brand_type", this.brand_type);
		outState.putInt("last_type_pos", this.last_type_pos);
	}

	@Override
	protected void onResume() {
		
		String city = BrandConfigure.getSelectedCityId(this);
		// A different city drops the list and returns to page 1, so the check below refetches.
		if (!cur_city.equals(city)) {
			cur_city = city;
			showList = null;
			pageNum = 1;
		}
		// Returning to this screen with a list already loaded does not refetch.
		if (showList == null) {
			startGetData();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	/**
	 * Builds the list view and adapter only once, adding the list to `layout`, then feeds showList
	 * at the current pageNum and passes FailLoadMore to onComplete.
	 */
	private void showData(boolean FailLoadMore) {
		if (listview == null) {
			listview = new PullRefreshListView(this, 3, false, true);
			listview.setFootMode(footMode);
			if (adapter == null) {
				adapter = new WccListAdapter(LayoutInflater.from(app), handler,imagesnotifyer, WccViewHolder.HolderType.BrandBoutique,true,this);
				listview.setAdapter(adapter);
				listview.setDivider(null);
			}
			listview.setOnRefreshListener(new PullRefreshListView.OnRefreshListener() {

				@Override
				public void onRefresh() {
					pageNum = 1;
					startGetData();
				}

				@Override
				public void onGetPageData() {

				}

				@Override
				public void onMore() {
					// Load-more asks the list for its next remote page number.
					pageNum = showList.getNextRemotePageNum();
					startGetData();
				}

				@Override
				public void onScroll(int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {

					try {
						if (last != firstVisibleItem) {
							last = firstVisibleItem;
							listview.asyncFree(firstVisibleItem,
									visibleItemCount, totalItemCount - 2,
									adapter.getData());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			});
			layout.addView(listview);
		}

		// Cleared before the list takes the new data.
		if (imagesnotifyer != null) {
			imagesnotifyer.Clear();
		}
		
		if (showList != null) {			
			listview.setVisibility(View.VISIBLE);	
			adapter.setShowDefaultImage(false);
			listview.setPageSize(showList.getPageSize());
			listview.addData(showList, pageNum, showList.getPageSize());
			listview.onComplete(FailLoadMore);
		} else {
			showFailView(true);
		}
	}

	/**
	 * Every page uses the same MapKey; PageNum is sent as a string.
	 */
	protected WccMapCache prepareArgs() {

		WccMapCache mapArgs = new WccMapCache();
		mapArgs.put("HallType", type);
		mapArgs.put("PageNum", String.valueOf(pageNum));
		mapArgs.put("MapKey", key);
		mapArgs.put("Callback", handler);
		mapArgs.put("DataType", WccBrandAgent.DataType.Exhibitions);

		mapArgs.put("CityId", BrandConfigure.getSelectedCityId(this.app));
		mapArgs.put("ResultCache", resultCache);

		return mapArgs;

	}

	protected void startGetDataThread(WccMapCache mapArgs) {

		hideFailView();
		HardWare.sendMessage(WccApplication.getHandler(),
				MessageConstant.RequireBrandData, mapArgs);
		// On page 1 the list is hidden until the reply arrives; later pages keep it visible while
		// loading more.
		if (pageNum == 1 && listview != null)
			listview.setVisibility(View.GONE);
	}

	protected void startGetData() {

		WccMapCache mapArgs = prepareArgs();
		startGetDataThread(mapArgs);
	}
	
	
	@Override
	protected void onDestroy() {

		if (imagesnotifyer != null) {
			imagesnotifyer.Clear();
		}

		if (resultCache != null) {
			resultCache.freeAll();
		}

		// Both requests are cancelled and the agent released while dataprovider is still set,
		// before the fields are nulled.
		HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireCancel, key);
		HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireCancel, key + "@brandcate");
		ExhibitionHallAgent Agent = dataprovider
				.getExhibitionHallAgent(key, type);
		if (Agent != null) {
			Agent.setAction(0);
			Agent.ReleaseData();
		}
		
		// key and type concatenate as strings: key "12345@" with type 1 frees "12345@1".
		dataprovider.freeAgent(key + type);
		layout.removeAllViews();
		select_brand_type = null;
		typesAdapter = null;
		cates = null;
		dataprovider = null;
		handler = null;
		app = null;
		imagesnotifyer = null;
		// Dismissed before the reference is dropped.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		pd = null;
		showList = null;
		adapter = null;
		listview = null;
		layout = null;
		super.onDestroy();
	}

}
