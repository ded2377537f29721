/*
 * Shows a paged list of items for one category, whose type code and display name come from the
 * intent extras. startSearch requests the next page under this activity's key. On SearchFinished
 * with arg1 13, the sheet is read from the DataProvider agent for that key, and showAntifakes
 * places either a fail message or a pull-to-refresh list in searchContents. Pulling for more calls
 * startSearch again, and tapping an item opens CommentsActivity and records a click report.
 * onDestroy cancels the request, then releases and frees the agent.
 */
package com.dalvaza.search;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.dalvaza.PullRefreshListView;
import com.dalvaza.WccApplication;
import com.dalvaza.compare.CommentsActivity;
import com.cydalia.datacenter.AntifakeItem;
import com.cydalia.datacenter.AntifakeSheet;
import com.cydalia.datacenter.DataProvider;
import com.cydalia.datacenter.WccReportManager;
import com.cydalia.util.HardWare;
import com.cydalia.util.MessageConstant;
import com.cydalia.util.WccListAdapter;
import com.cydalia.util.WccMapCache;
import com.cydalia.util.WccViewHolder;

public class AntifakeActivity extends SearchActivity {
	private String TAG = "AntifakeActivity";	
	
	private PullRefreshListView antifakeListView;
	
	private String key;
	
	private WccListAdapter antifakeAdapter;
	
	private AntifakeSheet antifakeSheet;
	
	private String type;
	
	private String name;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent data = getIntent();
		type = data.getStringExtra("antifake_type");
		name = data.getStringExtra("antifake_name");
		search_title.setText(name);
		
		key = "" + hashCode();
		handler = new Handler() {
            public void handleMessage(Message msg) {
            	try{
	            	DataProvider dataprovider = ((WccApplication)getApplication()).getDataProvider();  
	                switch (msg.what) {
	                	case MessageConstant.SearchFinished: // data loaded
							// Other SearchFinished replies leave the stored sheet unchanged but
							// still redraw the screen.
							if (13 == msg.arg1) {
								antifakeSheet = dataprovider.getAntifakeSheetAgent(key).getCurData();
							}
							showAntifakes();
							break;
	                	case MessageConstant.SHOW_DIALOG: // request started
							if (pd != null) {
								pd.show();
							}
							break;
						case MessageConstant.CLOSE_DIALOG: // request finished
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							break;
	                }
	                super.handleMessage(msg);
            	} catch (Exception e) {}
            }
        };
        startSearch();
	}
	
	private void startSearch() {	
		WccMapCache mapArgs = new WccMapCache();
		// The page number is 1 before any result; after that it comes from the sheet, so each
		// onMore asks for the page after the last one loaded, for example page 2 after the first
		// reply.
		String PageNum = (antifakeSheet==null) ? "1" : ("" + antifakeSheet.getNextRemotePageNum());
        mapArgs.put("MapKey", key);
        mapArgs.put("Callback", handler);
        mapArgs.put("DataType", 13);
        mapArgs.put("MainCate", type);
        mapArgs.put("PageNum", PageNum);
        HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireData, mapArgs);
    }
	
	private void showAntifakes() {
		// An empty or missing sheet replaces all of searchContents with the fail info, even if a
		// list was shown before.
		if (null == antifakeSheet || antifakeSheet.getSize() == 0) {
			searchContents.removeAllViews();
			searchContents.addView(makeFailInfo());
		} else {
			if (antifakeListView == null) {
				// The list and its adapter are created only once, while the listeners below are
				// set again on every call, replacing the previous ones.
				antifakeListView = new PullRefreshListView(this, 30, false, true);
				if (antifakeAdapter == null) 
					antifakeAdapter = new WccListAdapter(LayoutInflater.from(getApplicationContext()), handler, null, WccViewHolder.HolderType.Antifake, false);			
				antifakeListView.setAdapter(antifakeAdapter);
			}
			antifakeListView.setCacheColorHint(0);
			antifakeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int pos, long id) {
					// position 0 is the pull-refresh header
					if (pos != 0) {
						// One is subtracted to map the list position past the header to the
						// adapter index, so tapping position 1 reads item 0.
						AntifakeItem item = (AntifakeItem)antifakeAdapter.getItem(pos-1);
						String name = item.getName();
						try {
							// A fixed trailing phrase is cut from the name when present, so
							// TopicName holds only the text before it; names without the phrase
							// pass unchanged.
							int index = name.lastIndexOf("的防伪验证");
							if (index != -1)
								name = name.substring(0, index);
						} catch (Exception e) {}
						
						Intent intent = new Intent(AntifakeActivity.this, CommentsActivity.class);
						intent.putExtra("antifakeId", item.getId());
						intent.putExtra("FromType", "4");
						intent.putExtra("TopicName", name);
						startActivity(intent);
						
						// The click report is added after the new activity is started and records
						// the item's id.
						WccReportManager.getInstance(AntifakeActivity.this)
							.addReport(AntifakeActivity.this, "Click.Antifake", "Classify", item.getId());
					}
				}
			});
			antifakeListView.setOnRefreshListener(new PullRefreshListView.OnRefreshListener() {
				public void onRefresh() {
				}

				// Loading more reuses startSearch, which takes its page number from the current
				// sheet.
				public void onMore() {
					startSearch();
				}

				public void onGetPageData() {
					
				}
				public void onScroll(int firstVisibleItem, int visibleItemCount,
						int totalItemCount) {}
			});
			
			antifakeListView.setData(antifakeSheet);
			antifakeListView.onComplete();
			searchContents.removeAllViews();
			searchContents.addView(antifakeListView);
		}
		
		searchContents.invalidate();
	}
	@Override
	protected void onDestroy() {
		// Cancellation and agent release run before super.onDestroy; ReleaseData is guarded so
		// that freeAgent still runs if it throws.
		HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireCancel, key);
		try {
			DataProvider dataprovider = DataProvider.getInstance(getApplicationContext());  
			dataprovider.getAntifakeSheetAgent(key).ReleaseData();
		} catch (Exception e) {}
		DataProvider.getInstance(getApplicationContext()).freeAgent(key);
		super.onDestroy();
	}
}
