/*
 * Shows paged search results for a keyword or a category in one of three modes, chosen from the
 * "keyword_type" extra: commodities, medicines or agricultural products. onCreate builds the
 * layout for the mode with a tap-to-retry fail view, installs a Handler and calls startSearch.
 * startSearch posts a RequireData request to the application handler, carrying this activity's
 * handler as the callback and a map key made of hashCode plus a per-mode suffix. When
 * SearchFinished comes back with a matching arg1, the show method for the mode reads the sheet
 * from the DataProvider agent under that same key, then either fills a lazily built
 * PullRefreshListView or shows the fail view. The SearchContentChange flag and pageNum are shared
 * by startSearch, the list's onMore and the spinners; they decide whether a request restarts at
 * page 1 or continues with the sheet's next remote page, and onDestroy cancels and frees all three
 * agents.
 */
package com.dalvaza.search;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalvaza.PullRefreshListView;
import com.dalvaza.R;
import com.dalvaza.WccApplication;
import com.dalvaza.compare.WccCommodityActivity;
import com.cydalia.datacenter.AgriProductInfo;
import com.cydalia.datacenter.AgriProductSheetAgent;
import com.cydalia.datacenter.CategoryInfo;
import com.cydalia.datacenter.CategorySheet;
import com.cydalia.datacenter.CommodityInfo;
import com.cydalia.datacenter.CommoditySheetAgent;
import com.cydalia.datacenter.CommoditysSheet;
import com.cydalia.datacenter.DataProvider;
import com.cydalia.datacenter.HotKeyInfo;
import com.cydalia.datacenter.ImagesNotifyer;
import com.cydalia.datacenter.MedicineSheetAgent;
import com.cydalia.util.DataConverter;
import com.cydalia.util.HardWare;
import com.cydalia.util.MessageConstant;
import com.cydalia.util.Validator;
import com.cydalia.util.WccListAdapter;
import com.cydalia.util.WccMapCache;
import com.cydalia.util.WccViewHolder;

public class SearchResultActivity extends SearchActivity{

	/**
	 * Null when the screen is opened from a category rather than a typed keyword; the spinners and
	 * the title logic branch on this.
	 */
	private String keyword;
	/**
	 * Defaults to 1 when the extra is missing; the HotKeyInfo predicates on this value pick the
	 * mode in every method below.
	 */
	private int type;
	/**
	 * Identity hash of this activity; with the suffix "CSA", "MSA" or "APSA" it names the agent
	 * used for requests, cancels, result lookup and release.
	 */
	private int key;
	private LayoutInflater inflater;
	private int width;
	
	private FrameLayout goodsFrame;
	private FrameLayout agriFrame;
	private PullRefreshListView goodsListView;
	private PullRefreshListView medicineListView;
	private PullRefreshListView agriListView;
	private Spinner selectGoodsCategory;
	private Spinner selectGoodsSubCategory;
	private ArrayAdapter<CharSequence> goodsCategoryAdapter;
	private ArrayAdapter<CharSequence> goodsSubCategoryAdapter;
	private CommoditysSheet goodsSheet;
	private CommoditysSheet medicineSheet;
	private CommoditysSheet agriProductsSheet;
	private CategoryInfo categoryInfo;
	private CategorySheet categorySheet;
	/**
	 * Index into categoryInfo's main categories, or -1 for none; startSearch then sends a null
	 * MainCate.
	 */
	private int goodsCategoryPos;
	/**
	 * Index into the current main category's subcategories, or -1 for the whole category; the
	 * spinner shows it shifted by one.
	 */
	private int goodsSubCategoryPos;
	private int drugCategoryPos;
	private WccListAdapter goodsListAdapter;
	private WccListAdapter medicineListAdapter;
	private WccListAdapter agriProductsAdapter;
	private TextView agriTitle1;
	private RelativeLayout titleBar;
	
	int CurDataType;
	
	String TAG = "SearchResultActivity";
	
	/**
	 * True makes the next startSearch restart at page 1 and hide the list; false continues from
	 * the sheet's next remote page, and startSearch sets it back to true after using it.
	 */
	boolean SearchContentChange = true;
	
	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		imagesnotifyer = new ImagesNotifyer();
		
		Intent intent = getIntent();
		keyword = intent.getStringExtra("keyword_string");
		type = intent.getIntExtra("keyword_type", 1);
		String title = intent.getStringExtra("search_title");
		key = this.hashCode();
		if(keyword != null){
			// The title extra is applied after the keyword, so it wins when both are present; each
			// is passed through TrimLongerString with a limit of 12.
			search_title.setText(DataConverter.TrimLongerString(keyword, 12));
		}
		if(title != null){
			search_title.setText(DataConverter.TrimLongerString(title, 12));
		}
		
		width = HardWare.getScreenWidth(this);
		
		inflater = LayoutInflater.from(this);
		
		// Medicine mode only places the fail view here; showMedicine later adds its list straight
		// into searchContents.
		if(HotKeyInfo.isMedicineType(type)){
			drugCategoryPos = intent.getIntExtra("keyword_catepos", -1);
			categorySheet = ((WccApplication)getApplication()).getDataProvider().getCategorySheet();
			searchContents.removeAllViews();
			searchContents.addView(makeFailView(true, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startSearch();
				}
			}));
		}else if(HotKeyInfo.isAgriType(type)){
			// The fail view is added before searchResults, so both are children of searchContents
			// and showAgriProducts toggles only searchResults.
			searchResults = (RelativeLayout)inflater.inflate(R.layout.searchagriresult, null);
			agriTitle1 = (TextView)searchResults.findViewById(R.id.agri_title1);
			agriFrame = (FrameLayout)searchResults.findViewById(R.id.agri_list);
			titleBar = (RelativeLayout)searchResults.findViewById(R.id.title_bar);
			
			searchContents.removeAllViews();
			searchContents.addView(makeFailView(true, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startSearch();
				}
			}));
			searchContents.addView(searchResults);
		}else if(HotKeyInfo.isCommodityType(type)){
			goodsCategoryPos = intent.getIntExtra("keyword_catepos", -1);
			String maincateId = intent.getStringExtra("keyword_mainId");
			// A main category id takes precedence over the position extra: the info is looked up
			// by id and the position is then recomputed from that id.
			if(Validator.isEffective(maincateId)){
				categoryInfo = ((WccApplication)getApplication()).getDataProvider().getCommodityCategoryInfo(maincateId);
				goodsCategoryPos = categoryInfo.getMainCategoryPos(maincateId);
			}else{
				categoryInfo = ((WccApplication)getApplication()).getDataProvider().getCommodityCategoryInfo(goodsCategoryPos);
			}
			goodsSubCategoryPos = -1;
			String subcateId = intent.getStringExtra("keyword_subid");
			// The subcategory id is only resolved when a main category is known; otherwise
			// goodsSubCategoryPos stays -1.
			if(Validator.isEffective(subcateId) && goodsCategoryPos!=-1){
				goodsSubCategoryPos = categoryInfo.getSubCategoryPos(subcateId);
			}
			
			searchResults = (RelativeLayout)inflater.inflate(R.layout.searchgoodsresult, null);
			selectGoodsCategory = (Spinner)searchResults.findViewById(R.id.select_goods_type);
			selectGoodsSubCategory = (Spinner)searchResults.findViewById(R.id.select_goods_subtype);
			goodsFrame = (FrameLayout)searchResults.findViewById(R.id.search_goods_results);
			
			android.widget.LinearLayout.LayoutParams lp = 
					(android.widget.LinearLayout.LayoutParams) selectGoodsCategory.getLayoutParams();
			// Each spinner is given half the screen width; the cast requires both spinners to sit
			// in a LinearLayout.
			lp.width = width/2;
			selectGoodsCategory.setLayoutParams(lp);
			android.widget.LinearLayout.LayoutParams lp2 = 
					(android.widget.LinearLayout.LayoutParams) selectGoodsSubCategory.getLayoutParams();
			lp2.width = width/2;
			selectGoodsSubCategory.setLayoutParams(lp2);
			
			// Without a keyword the title becomes the chosen main category's name, e.g. position 2
			// shows getMainCategorys()[2].
			if(keyword == null && goodsCategoryPos >= 0){
				String[] category = categoryInfo.getMainCategorys();
				search_title.setText(category[goodsCategoryPos]);
			}
			// The main spinner is built first because showSubCategorySpinner reads
			// goodsCategoryPos and categoryInfo, which that spinner's listener may change.
			showCategorySpinner();
			showSubCategorySpinner();

				selectGoodsCategory.setVisibility(View.VISIBLE);
				selectGoodsSubCategory.setVisibility(View.VISIBLE);
				searchContents.removeAllViews();
				// The goods fail view lives inside goodsFrame, the same frame that showGoods later
				// adds the list to.
				goodsFrame.addView(makeFailView(true, new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						startSearch();
					}}));
				searchContents.addView(searchResults);
			
		}
		
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg){
				try {
					switch(msg.what){
					// arg1 is compared with the DataType sent by startSearch (10, 11 or 12), so a
					// finished search for another mode is ignored.
					case MessageConstant.SearchFinished:
						if(HotKeyInfo.isCommodityType(type)
								&& 10 == msg.arg1){
							showGoods();
						}
						else if(HotKeyInfo.isMedicineType(type)
								&& 11 == msg.arg1){
							showMedicine();
						}
						else if(HotKeyInfo.isAgriType(type)
								&& 12 == msg.arg1){
							showAgriProducts();
						}
						break;
					case MessageConstant.SHOW_DIALOG:
						// The progress dialog is only shown for the first page, so loading more
						// rows does not pop it up.
						if(pd != null && pageNum == 1)
							pd.show();
						break;
					case MessageConstant.CLOSE_DIALOG:
						if(pd != null && pd.isShowing())
							pd.dismiss();
						break;
					case MessageConstant.ImageChanged:
						imagesnotifyer.UpdateView((String)msg.obj);
						break;
					case MessageConstant.ACTIVITY_CLOSE:
						SearchResultActivity.this.finish();
						break;
					default:
						break;
					}
					super.handleMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// Registered under the same hashCode used for key; onDestroy unregisters it by that id.
		HardWare.getInstance(getApplicationContext()).RegisterHandler(handler, this.hashCode());
		
		SearchContentChange = true;
		
		// Cancelling the dialog asks the application handler to cancel the request for the current
		// mode's agent, then renders whatever that agent already holds.
		pd.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				if(HotKeyInfo.isCommodityType(type)){
					HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireCancel, key+"CSA");
					showGoods();
				}
				else if(HotKeyInfo.isMedicineType(type)){
					HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireCancel, key+"MSA");
					showMedicine();
				}
				else if(HotKeyInfo.isAgriType(type)){
					HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireCancel, key+"APSA");
					showAgriProducts();
				}
			}
		});
		
		startSearch();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * 1 for a fresh search, otherwise the page being loaded; it also gates the dialog and whether
	 * an agent error hides a non-empty sheet.
	 */
	int pageNum = 1;
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// All three keys are cancelled whatever the mode, so no request for this activity outlives
		// it.
		HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireCancel, key+"CSA");
		HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireCancel, key+"MSA");
		HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireCancel, key+"APSA");
		
		try {
			// The handler is unregistered before the sheets are released, so no later message
			// reaches the show methods. Any exception in this block ends the remaining release
			// steps.
			HardWare.getInstance(getApplicationContext()).UnRegisterHandler(this.hashCode());
			agriProductsSheet=null;
			goodsSheet=null;
			if(imagesnotifyer != null)
				imagesnotifyer.Clear();
			DataProvider dp = DataProvider.getInstance(getApplicationContext());
			CommoditySheetAgent comagent = dp.getCommoditySheetAgent(key+"CSA");
			comagent.ReleaseData();
			
			AgriProductSheetAgent apagent = dp.getAgriProductSheetAgent(key+"APSA");
			apagent.ReleaseData();
			
			MedicineSheetAgent csagent = dp.getMedicineSheetAgent(key+"MSA");
			csagent.ReleaseData();
			
			dp.freeAgent(key+"CSA");
			dp.freeAgent(key+"MSA");
			dp.freeAgent(key+"APSA");
			// resultCache is created in startSearch and passed with every request, so it is freed
			// once here.
			if(resultCache!=null)resultCache.freeAll();
		} catch (Exception e) {
		}
		
	}
	
	WccMapCache resultCache; 
	
	@SuppressWarnings("unchecked")
	private void startSearch(){
		// The fail view is hidden before each request; the show methods bring it back if the
		// result is empty or failed.
		hideFailView();
		
		// Created lazily once and reused, so every page request of this activity shares the same
		// cache.
		if(resultCache == null){
			resultCache = new WccMapCache();
		}
		
		String maincate = null;
		String subcate = null;
		// The request map carries the keyword, the cache, the agent key, the callback handler, the
		// data type, the category filters, the type and the page as a string.
		WccMapCache data = new WccMapCache();
		data.put("KeyWords", keyword);
		data.put("ResultCache", resultCache);
		if(HotKeyInfo.isCommodityType(type)){
			data.put("MapKey", key+"CSA");
			data.put("Callback", handler);
			data.put("DataType", 10);
			
			// A position of -1 leaves maincate or subcate null, which is sent as-is to mean no
			// filter.
			if(goodsCategoryPos>=0){
				maincate = categoryInfo.getMainCategoryId(goodsCategoryPos);
			}
			if(goodsSubCategoryPos>=0){
				subcate = categoryInfo.getSubCategoryId(goodsSubCategoryPos);
			}
			
			data.put("MainCate", maincate);
			data.put("SubCate", subcate);
			data.put("Type", "1");
			if(SearchContentChange){
				pageNum = 1;
				if(goodsListView != null) goodsListView.setVisibility(View.GONE);
			}
			else{
				// Continuing a list: if the sheet reports next remote page 3, page 3 is requested
				// and the flag is reset so the next search starts fresh. goodsSheet is set by
				// showGoods, which also builds the list that triggers onMore.
				pageNum = goodsSheet.getNextRemotePageNum();
				SearchContentChange = true;
			}
			data.put("PageNum", pageNum+"");
			
			HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireData, data);
 
		}
		else if(HotKeyInfo.isMedicineType(type)){
			data.put("MapKey", key+"MSA");
			data.put("Callback", handler);
			data.put("DataType", 11);

			if(drugCategoryPos>=0){
				// For medicines the filter is the first main category id of the medicine category
				// item at drugCategoryPos.
				maincate = categorySheet.getMedicineCateItem(drugCategoryPos).getMainCategoryId(0);
			}
			data.put("MainCate", maincate);
			// A non-empty keyword sends HotKeyInfo's medicine type; a null or empty keyword sends
			// "2".
			if(keyword != null && !"".equals(keyword)){
				data.put("Type", ""+HotKeyInfo.getMedicineType());
			}else{
				data.put("Type", "2");
			}
			if(SearchContentChange){
				pageNum = 1;
				if(medicineListView != null) medicineListView.setVisibility(View.GONE);
			}
			else{
				pageNum = medicineSheet.getNextRemotePageNum();
				SearchContentChange = true;
			}
			data.put("PageNum", pageNum+"");
			
			HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireData, data);
		}else if(HotKeyInfo.isAgriType(type)){
			data.put("MapKey", key+"APSA");
			data.put("Callback", handler);
			data.put("DataType", 12);
			
			data.put("Type", ""+HotKeyInfo.getAgriType());
			if(SearchContentChange){
				pageNum = 1;
				if(agriListView != null) agriListView.setVisibility(View.GONE);
			}
			else{
				// Same paging step as the other modes, using the agri sheet's next remote page.
				pageNum = agriProductsSheet.getNextRemotePageNum();
				SearchContentChange = true;
			}
			data.put("PageNum", pageNum+"");
			
			HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireData, data);
		}
	}
	
	/**
	 * The spinner's leading entry maps to -1; e.g. position 3 becomes subcategory index 2. A
	 * search starts only when the index really changes, so re-selecting the same entry does
	 * nothing.
	 */
	private AdapterView.OnItemSelectedListener goodsOnItemSelectedListener = new AdapterView.OnItemSelectedListener(){
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			
			// the first entry stands for all subcategories
			int pos = position-1;
			if(pos != goodsSubCategoryPos){
				SearchContentChange = true;
				goodsSubCategoryPos = pos;
				startSearch();
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};
	
	/**
	 * Built only once; a change of main category clears only the subcategory adapter, not this
	 * one.
	 */
	private void showCategorySpinner(){
		if(goodsCategoryAdapter == null){
			String[] mainCate=null;
			if(keyword != null){
				// With a keyword, newStringArray is called with 1 and slot 0 is then overwritten
				// with the leading entry, so every real category sits one position later than its
				// index.
				mainCate = DataConverter.newStringArray(1, categoryInfo.getMainCategorys(), false);
				mainCate[0] = "全分类";
			}else{
				mainCate = categoryInfo.getMainCategorys();
			}
			goodsCategoryAdapter = new ArrayAdapter<CharSequence>(this, 
					R.layout.spinner_layout, mainCate);
			goodsCategoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			selectGoodsCategory.setAdapter(goodsCategoryAdapter);
			selectGoodsCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// with a keyword the list starts with an extra "all categories" entry
					if(keyword!=null)position--;
					if(position != goodsCategoryPos){
						
						DataProvider dp = DataProvider.getInstance(getApplicationContext());
						
						// An agricultural main category opens AgriMarketActivity instead of
						// filtering here, and the spinner is put back on the previous category (+1
						// when a keyword is present) before returning, so the state stays
						// unchanged.
						boolean isAgri = categoryInfo.isAgriMainCate(position);
						
						if(isAgri){
							Intent intent = new Intent(SearchResultActivity.this, AgriMarketActivity.class);
							startActivity(intent);
							
							if(keyword != null){
								selectGoodsCategory.setSelection(goodsCategoryPos+1);
							}else{
								selectGoodsCategory.setSelection(goodsCategoryPos);
							}
							return;
						}
						// categoryInfo is reloaded for the new position and the subcategory
						// adapter is dropped so showSubCategorySpinner rebuilds it from the new
						// subcategories.
						categoryInfo = dp.getCommodityCategoryInfo(position);
						goodsSubCategoryPos = -1;
						goodsSubCategoryAdapter = null;
						
						goodsCategoryPos = position;
						SearchContentChange = true;
						
						if(keyword == null && goodsCategoryPos >= 0){
							String[] category = categoryInfo.getMainCategorys();
							search_title.setText(category[goodsCategoryPos]);
						}
						
						showSubCategorySpinner();
						startSearch();
					}}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}});
			// This initial selection matches goodsCategoryPos after the listener's offset, so the
			// selection callback does not start a second search.
			if(keyword == null){
				selectGoodsCategory.setSelection(goodsCategoryPos);	
			}else{
				selectGoodsCategory.setSelection(goodsCategoryPos+1);
			}
		}
	}
	
	/**
	 * Rebuilt only when goodsSubCategoryAdapter is null, which happens on creation and after a
	 * main category change.
	 */
	private void showSubCategorySpinner(){
		if(goodsSubCategoryAdapter == null){
				String[] subCate ;
				// With no main category the list holds only the leading entry, so the only choice
				// is the whole category.
				if(goodsCategoryPos == -1){
					subCate = new String[1];
				}else{
					subCate = DataConverter.newStringArray(1, categoryInfo.getSubCategorys(), false);
				}
				
				subCate[0] = "全子类";
				goodsSubCategoryAdapter = new ArrayAdapter<CharSequence>(this, 
						R.layout.spinner_layout, subCate);
				goodsSubCategoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				selectGoodsSubCategory.setAdapter(goodsSubCategoryAdapter);
				selectGoodsSubCategory.setOnItemSelectedListener(goodsOnItemSelectedListener);
				// Shifted by one because of the leading entry; at -1 the spinner keeps its default
				// first entry.
				if(goodsSubCategoryPos >= 0){
					selectGoodsSubCategory.setSelection(goodsSubCategoryPos+1);
				}
		}
	}
	
	ImagesNotifyer imagesnotifyer;
	
	/**
	 * Only onMore and onScroll act; onMore clears SearchContentChange so startSearch requests the
	 * sheet's next page instead of page 1.
	 */
	private PullRefreshListView.OnRefreshListener refreshListener = new PullRefreshListView.OnRefreshListener(){
		@Override
		public void onRefresh() {
		}
		
		@Override
		public void onGetPageData(){
		}

		@Override
		public void onMore() {
			SearchContentChange = false;
			if(HotKeyInfo.isCommodityType(type)){
				CurDataType = 10;
			}else if(HotKeyInfo.isMedicineType(type)){
				CurDataType = 11;
			}else if(HotKeyInfo.isAgriType(type)){
				CurDataType = 12;
			}
			else{
				CurDataType = 0;
			}
			startSearch();
		}
		@Override
		public void onScroll(int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {
			try{
				// asyncFree is called only when the first visible row changes, with the total
				// reduced by 2; agricultural lists are not passed to it.
				if(last != firstVisibleItem ){
					last = firstVisibleItem;
					if(HotKeyInfo.isCommodityType(type)){
						goodsListView.asyncFree(firstVisibleItem, visibleItemCount, totalItemCount-2, goodsListAdapter.getData());
					}else if(HotKeyInfo.isMedicineType(type)){
						medicineListView.asyncFree(firstVisibleItem, visibleItemCount, totalItemCount-2, medicineListAdapter.getData());
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};
	
	 /**
	  * First visible row seen at the last onScroll call.
	  */
	 private int last=0;
	 
	 private void showMedicine(){
		 MedicineSheetAgent drugSheetAgent = DataProvider.getInstance(this).
					getMedicineSheetAgent(String.valueOf(key)+"MSA");
		 medicineSheet = drugSheetAgent.getCurData();
		 
		 // Rows are shown when the sheet is non-empty and either this is a later page or the agent
		 // has no error; e.g. page 1 with an error shows the fail view, while page 2 with an error
		 // keeps the rows and passes the error to onComplete.
		 if(medicineSheet != null && medicineSheet.getSize() != 0 &&
				 (pageNum!=1||!drugSheetAgent.hasError())){
			 
			 // The list, its adapter and its click listener are created once and reused for later
			 // pages and searches.
			 if(medicineListView == null){
				 medicineListView = new  PullRefreshListView(this, 30, false, true);
				 medicineListView.setFootMode(PullRefreshListView.FootViewMode.ClickAble);
				 if(medicineListAdapter == null){
					 medicineListAdapter = new WccListAdapter(LayoutInflater.from(getApplicationContext()), 
								handler, imagesnotifyer,WccViewHolder.HolderType.Commodity,true);
					 medicineListView.setAdapter(medicineListAdapter);
				 }
				 medicineListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// Position 0 is ignored and other positions are shifted down by one to
						// index the adapter.
						if(arg2 != 0){
							CommodityInfo item = 
									(CommodityInfo) medicineListAdapter.getItem(arg2-1);
								Intent intent = new Intent(SearchResultActivity.this, 
										WccCommodityActivity.class);
								intent.putExtra("scan_result", item.getBarcode());
								intent.putExtra("pkid_result", item.getPkid());
								intent.putExtra("RequireAction", 11469302);
								startActivity(intent);
								// Leaving the flag false makes the next startSearch continue
								// paging rather than restart.
								SearchContentChange = false;
						}
					}}); 
				 medicineListView.setOnRefreshListener(refreshListener);
				 searchContents.addView(medicineListView);
			 }
			 // The image notifier is cleared before the list is refilled.
			 if(imagesnotifyer != null)
				 imagesnotifyer.Clear();
			 medicineListView.setVisibility(View.VISIBLE);
			 medicineListAdapter.setIsShowImage(DataProvider.getInstance(this).checkShowImage());
			 medicineListView.setData(medicineSheet);
			 medicineListView.onComplete(drugSheetAgent.hasError());
		 }else {
			 // The argument is false only when a sheet exists and the agent had no error, i.e. the
			 // result was simply empty; otherwise it is true.
			 showFailView(medicineSheet != null && !drugSheetAgent.hasError()?false:true);
			 
			 if(medicineListView != null)
				 medicineListView.setVisibility(View.GONE);
		}
		searchContents.invalidate();
	}
	private void showGoods(){
		CommoditySheetAgent goodsSheetAgent = DataProvider.getInstance(this).
				getCommoditySheetAgent(String.valueOf(key)+"CSA");
		goodsSheet = goodsSheetAgent.getCurData();
		// Both spinners stay visible whether rows or the fail view are shown, so the user can
		// change the filter.
		selectGoodsCategory.setVisibility(View.VISIBLE);
		selectGoodsSubCategory.setVisibility(View.VISIBLE);
		if(goodsSheet != null && goodsSheet.getSize() != 0 && 
				(pageNum != 1 || !goodsSheetAgent.hasError())){

			if(goodsListView == null){
				 goodsListView = new  PullRefreshListView(this, 30, false, true);
				 goodsListView.setFootMode(PullRefreshListView.FootViewMode.ClickAble);
				 if(goodsListAdapter == null){
					 goodsListAdapter = new WccListAdapter(LayoutInflater.from(getApplicationContext()), 
								handler, imagesnotifyer, 
								WccViewHolder.HolderType.Commodity, true);
					 goodsListView.setAdapter(goodsListAdapter);
				 }
				 goodsListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						if(arg2 != 0){
							CommodityInfo item = 
									(CommodityInfo) goodsListAdapter.getItem(arg2-1);
								if(item != null){
									Intent intent = new Intent(SearchResultActivity.this, 
											WccCommodityActivity.class);
									intent.putExtra("scan_result", item.getBarcode());
									intent.putExtra("pkid_result", item.getPkid());
									intent.putExtra("RequireAction", 11469302);
									startActivity(intent);
									SearchContentChange = false;
								}
						}
					}}); 
				 goodsListView.setOnRefreshListener(refreshListener);
				 // The goods list goes into goodsFrame, under the spinners, not into
				 // searchContents.
				 goodsFrame.addView(goodsListView);
			}
			if(imagesnotifyer != null)
					imagesnotifyer.Clear();
			goodsListAdapter.setIsShowImage(DataProvider.getInstance(this).checkShowImage());
			goodsListView.setVisibility(View.VISIBLE);
			goodsListView.setData(goodsSheet);
			goodsListView.onComplete(goodsSheetAgent.hasError());
			 
		}else{
			 showFailView(goodsSheet != null && !goodsSheetAgent.hasError()?false:true);
			 
			 if(goodsListView != null)
				 goodsListView.setVisibility(View.GONE);
		}
		searchContents.invalidate();
	}
	
	private void showAgriProducts(){
		AgriProductSheetAgent agriProductSheetAgent = DataProvider.getInstance(this).
				getAgriProductSheetAgent(String.valueOf(key)+"APSA");
		agriProductsSheet = agriProductSheetAgent.getCurData();
		 
		 // Same rule as the other modes: non-empty, and either a later page or no agent error.
		 if(agriProductsSheet != null && agriProductsSheet.getSize() != 0 &&
				 (pageNum != 1 || !agriProductSheetAgent.hasError())){
			 if(agriListView == null){
				 agriListView = new  PullRefreshListView(this, 30, false, true);
				 agriListView.setFootMode(PullRefreshListView.FootViewMode.ClickAble);
				 if(agriProductsAdapter == null){
					 agriProductsAdapter = new WccListAdapter(LayoutInflater.from(getApplicationContext()), 
								handler, imagesnotifyer,WccViewHolder.HolderType.AgriProduct,false);
					 agriListView.setAdapter(agriProductsAdapter);
				 }
				 agriListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						if(arg2 != 0){
							AgriProductInfo item = 
									(AgriProductInfo) agriProductsAdapter.getItem(arg2-1);
							Intent intent = new Intent(SearchResultActivity.this,
									AgriProductsActivity.class);
							intent.putExtra("market_name", item.getMyStoreName());
							startActivity(intent);
							SearchContentChange = false;
						}
					}}); 
				 agriListView.setOnRefreshListener(refreshListener);
				 agriFrame.addView(agriListView);
			 }
			 if(imagesnotifyer != null)
				 imagesnotifyer.Clear();
			 // The whole agri layout is shown again, since the failure branch hides it.
			 searchResults.setVisibility(View.VISIBLE);
			 agriListView.setData(agriProductsSheet);
			 agriListView.onComplete(agriProductSheetAgent.hasError());
			 agriTitle1.setVisibility(View.VISIBLE);
			 titleBar.setVisibility(View.VISIBLE);
			 
		 }else{
			 // Same fail-view argument as the other modes, written as the inverse test.
			 showFailView(agriProductsSheet == null || agriProductSheetAgent.hasError()?true:false);
			 
			 if(searchResults != null)
				 searchResults.setVisibility(View.GONE);
		}
		 
		// searchResults is inflated in onCreate for agri mode, so it exists whenever this runs.
		searchResults.invalidate();
	}
	
}
