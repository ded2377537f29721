/*
 * Shows price quotes for the products of one market, whose name arrives in the market_name extra.
 * startSearch posts a first-page request tagged with this activity's key. On SearchFinished,
 * showProducts reads the result from the DataProvider agent registered under that key rather than
 * from the message, then renders a retry view or a list. onDestroy cancels the request, releases
 * the agent's data and frees the agent, all by the same key.
 */
package com.dalvaza.search;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvaza.R;
import com.dalvaza.WccApplication;
import com.cydalia.datacenter.AgriProductSheetAgent;
import com.cydalia.datacenter.CommoditysSheet;
import com.cydalia.datacenter.DataProvider;
import com.cydalia.datacenter.HotKeyInfo;
import com.cydalia.util.HardWare;
import com.cydalia.util.MessageConstant;
import com.cydalia.util.WccListAdapter;
import com.cydalia.util.WccMapCache;
import com.cydalia.util.WccViewHolder;

public class AgriProductsActivity extends SearchActivity {
    
    private RelativeLayout title;
    
    private TextView agriTitle1;
    
    private String marketName;
    
    private FrameLayout agriFrame;
    
    private ListView agriListView;
    
    private WccListAdapter agriProductsAdapter;
    
    private CommoditysSheet agriProductsSheet;
    
    private String key;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is null when the launching intent lacks the extra; the value is put into the
		// request unchanged.
		marketName = getIntent().getStringExtra("market_name");
		key = "" + hashCode();
		
		search_title.setText("农副产品报价");
		searchResults = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.searchagriresult,null);
		agriTitle1 = (TextView)searchResults.findViewById(R.id.agri_title1);
		agriFrame = (FrameLayout)searchResults.findViewById(R.id.agri_list);
		title = (RelativeLayout)searchResults.findViewById(R.id.title_bar);
		
		if (null != searchResults) {
			searchContents.removeAllViews();
			searchContents.addView(searchResults);
		}	
		
		handler = new Handler() {
            
            public void handleMessage(Message msg) {
            	try{
	                switch (msg.what) {
	                	// Any SearchFinished message triggers a redraw regardless of arg1, because
	                	// the data is read from the agent stored under the key rather than from
	                	// msg.obj.
	                	case MessageConstant.SearchFinished: // data loaded
							showProducts();
							break;
	                    case MessageConstant.SHOW_DIALOG: // request started
							if (pd != null) {
								pd.show();
							}
							break;
						case MessageConstant.CLOSE_DIALOG: // request finished
							if (pd != null) {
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
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireCancel, key);
		agriProductsSheet = null;
		// ReleaseData is wrapped so that a failure there still lets freeAgent run below.
		try {
			DataProvider.getInstance(getApplicationContext()).getAgriProductSheetAgent(key).ReleaseData();
		} catch (Exception e) {}
		DataProvider.getInstance(getApplicationContext()).freeAgent(key);
	}
	
	private void startSearch() {
		WccMapCache mapArgs = new WccMapCache();
		// The request always asks for page 1; this screen never requests further pages.
		mapArgs.put("Type", HotKeyInfo.getAgriType() + "");
        mapArgs.put("PageNum", "1");
        mapArgs.put("MarketName", marketName);
        mapArgs.put("MapKey", key);
        mapArgs.put("Callback", handler);
        mapArgs.put("DataType", 12);
        HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireData, mapArgs);
    }
	
	private void showProducts() {
		// The agent is looked up by the same key that startSearch sent, so the two must stay in
		// step.
		AgriProductSheetAgent agent = DataProvider.getInstance(this).getAgriProductSheetAgent(key);
		agriProductsSheet = agent.getCurData();
		if (null == agriProductsSheet || agriProductsSheet.getSize() == 0) {
			agriFrame.removeAllViews();
			agriFrame.addView(makeFailView(true, new View.OnClickListener(){
				public void onClick(View arg0) {
					startSearch();
				}
			}));
			// Whether the fail view reports an error comes from the agent's own error flag, not
			// from whether the sheet is null.
			showFailView(agent.hasError());
		} else {		
			// The list and its adapter are built and filled only once, on the first non-empty
			// result.
			if (agriListView == null) {
				agriListView = new ListView(this);
				agriListView.setFadingEdgeLength(0);
				agriListView.setDivider(getResources().getDrawable(R.color.bg_list_divider_color));
	            agriListView.setDividerHeight(1);
				
	            if (agriProductsAdapter == null) 
	            	agriProductsAdapter = new WccListAdapter(LayoutInflater.from(getApplicationContext()), handler, null, WccViewHolder.HolderType.AgriProduct, false);
	            agriProductsAdapter.setData(agriProductsSheet.toArray());
				agriListView.setAdapter(agriProductsAdapter);
			}
			
			// The title bar and second title keep their layout visibility until a non-empty result
			// arrives.
			title.setVisibility(View.VISIBLE);
			agriTitle1.setVisibility(View.VISIBLE);
			agriFrame.removeAllViews();
			agriFrame.addView(agriListView);
		}
		
		searchResults.invalidate();
	}
}
