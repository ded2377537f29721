/*
 * Shows the search entry screen and sends the user on to SearchResultActivity. On create it asks
 * the application handler for data type 4, the hot keywords. The request carries this screen's
 * handler as the callback and a key built from the activity's hash code, and onDestroy cancels
 * with the same key. When the answer arrives, the commodity hot words fill the grid and, together
 * with the stored history, the search bar's suggestions. Both a typed search and a tapped hot word
 * go through startSearch, which refuses an ineffective keyword before starting the result screen.
 */
package com.dalvaza.search;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.dalvaza.R;
import com.dalvaza.WccActivity;
import com.dalvaza.WccApplication;
import com.cydalia.datacenter.DataProvider;
import com.cydalia.datacenter.HotKeyInfo;
import com.cydalia.datacenter.HotKeyItemInfo;
import com.cydalia.util.HardWare;
import com.cydalia.util.MessageConstant;
import com.cydalia.util.Validator;
import com.cydalia.util.WccMapCache;
import com.cydalia.util.WccSearchBar;
import com.cydalia.util.WccSearchBarSimple;

import java.util.ArrayList;
import java.util.List;

/**
 * Search entry: a keyword box with its type spinner and the server's hot keywords. Both start
 * SearchResultActivity with the keyword and its type.
 */
public class SearchMainActivity extends WccActivity {
	private Button btn_back;
	private WccSearchBar searchBar;
	private GridView gv_hotkeys;
	
	private DataProvider dataprovider;
	private HotKeyInfo hotKeyInfo;
	private Handler handler;
	private String key;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchmain);
		dataprovider = ((WccApplication) getApplication()).getDataProvider();
		// A string form of this instance's hash code; onDestroy sends the same value with
		// RequireCancel, which ties the cancel to this screen's own request.
		key = "" + hashCode();
		
		findViews();
		setListeners();
		
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					switch (msg.what) {
					case MessageConstant.SearchFinished: // data loaded
						// arg1 carries the data type of the answer; only type 4, the one requested
						// below, is taken, and any other finished search is ignored here.
						if (msg.arg1 == 4) {
							hotKeyInfo = (HotKeyInfo) msg.obj;
							showHotKeys();
						}
						break;
					}
					super.handleMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		
		// Callback is where the answer is posted, and MapKey is the key that onDestroy cancels by.
		WccMapCache mapArgs = new WccMapCache();
		mapArgs.put("MapKey", key);
		mapArgs.put("Callback", handler);
		mapArgs.put("DataType", 4);
		HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireData, mapArgs);
	}
	
	private void findViews() {
		btn_back = (Button) findViewById(R.id.search_back);
		searchBar = (WccSearchBar) findViewById(R.id.searchBar);
		gv_hotkeys = (GridView) findViewById(R.id.goodsHotKeywords);
	}
	
	private void setListeners() {
		// Only the category screen opens this one as a page of its own, with a way back.
		btn_back.setVisibility(getIntent().getBooleanExtra("from_category", false) ? View.VISIBLE : View.GONE);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		searchBar.setHint("请输入搜索关键词");
		searchBar.setSearchClickListener(new MainSearchClickListener(searchBar));
		gv_hotkeys.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// hotKeyInfo is set by the time this runs, because the grid gets its adapter only
				// in showHotKeys, after the data arrived; position matches because getHotWords
				// built the adapter from this same list in the same order.
				HotKeyItemInfo item = hotKeyInfo.getCommodityHotKeyItem(position);
				if (item != null) {
					startSearch(item.getHotKey(), item.getKeyType());
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, so keywords stored during a search show up in the
		// suggestions; before the hot keys arrive, getHotWords gives an empty list.
		showKeywords();
	}
	
	@Override
	protected void onDestroy() {
		HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireCancel, key);
		super.onDestroy();
	}
	
	/**
	 * Only the commodity list is shown: its types (goods, medicine, farm produce) are the ones
	 * SearchResultActivity lists.
	 */
	private void showHotKeys() {
		List<String> words = getHotWords();
		gv_hotkeys.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, words));
		showKeywords();
	}
	
	private List<String> getHotWords() {
		List<String> words = new ArrayList<String>();
		// Before the server answers hotKeyInfo is null, which gives zero words rather than a
		// crash.
		int size = hotKeyInfo == null ? 0 : hotKeyInfo.getSizeOfCommodityHotKeys();
		for (int i = 0; i < size; i++) {
			words.add(hotKeyInfo.getCommodityHotKeyItem(i).getHotKey());
		}
		return words;
	}
	
	private void showKeywords() {
		searchBar.setKeywords(dataprovider.getHistoryKeywords(), getHotWords());
	}
	
	private void startSearch(String keyword, int type) {
		// An ineffective keyword only shows a toast; no result screen is started.
		if (!Validator.isEffective(keyword)) {
			Toast.makeText(this, "请输入搜索关键词!", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(SearchMainActivity.this, SearchResultActivity.class);
		intent.putExtra("keyword_type", type);
		intent.putExtra("keyword_string", keyword);
		startActivity(intent);
	}
	
	class MainSearchClickListener extends WccSearchBarSimple.SearchClickListener {
		
		MainSearchClickListener(WccSearchBarSimple searchBar) {
			// SearchClickListener is an inner class of WccSearchBarSimple, so its constructor
			// needs an enclosing bar instance; the qualified super call uses the bar passed in.
			searchBar.super();
		}
		
		@Override
		public void startSearch(String keyword, int type) {
			SearchMainActivity.this.startSearch(keyword, type);
		}
		
		@Override
		public void storeKeywords(String keyword) {
			// The check skips ineffective keywords and ones already stored, so this path adds each
			// keyword to the history at most once.
			if (Validator.isEffective(keyword) && !dataprovider.getHistoryKeywords().contains(keyword)) {
				dataprovider.addHistoryKeyword(keyword);
			}
		}
	}
}
