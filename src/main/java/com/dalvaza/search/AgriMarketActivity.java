/*
 * Shows a list of market names. onCreate inflates the result layout into searchContents, installs
 * a Handler, and then calls startSearch. startSearch posts a data request to the application
 * handler, carrying this activity's key and that Handler as the callback. When the reply arrives
 * as SearchFinished with arg1 15, the sheet in msg.obj is stored, and showMarkets renders either a
 * retry view or the market list. Tapping a market opens AgriProductsActivity with its name, and
 * onDestroy asks for the pending request to be cancelled by the same key.
 */
package com.dalvaza.search;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvaza.R;
import com.dalvaza.WccApplication;
import com.cydalia.datacenter.AgriMarketsSheet;
import com.cydalia.util.HardWare;
import com.cydalia.util.MessageConstant;
import com.cydalia.util.WccMapCache;

public class AgriMarketActivity extends SearchActivity {
    
    private TextView agriTitle;
    
    private FrameLayout agriFrame;
    
    private ListView agriListView;
    
    private AgriMarketAdapter agriMarketAdapter;
    
    private AgriMarketsSheet agriMarketSheet;
    
    String key;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The key is built from this instance's hash code and tags the request sent in
		// startSearch, and onDestroy uses it to cancel that request, so it must be set before
		// startSearch first runs.
		key = "" + hashCode();
		
		// searchResults must be inflated before the findViewById calls below and before it is
		// added to searchContents.
		searchResults = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.searchagriresult,null);
		agriTitle = (TextView)searchResults.findViewById(R.id.agri_title);
		agriFrame = (FrameLayout)searchResults.findViewById(R.id.agri_list);
		
		search_title.setText("农副产品市场");
		if (null != searchResults) {
			searchContents.removeAllViews();
			searchContents.addView(searchResults);
		}	
		
		// The Handler is created before startSearch because the request carries it as its
		// callback; it receives dialog show and close messages as well as results.
		handler = new Handler() {
            
            public void handleMessage(Message msg) {
            	try{
	                switch (msg.what) {
	                	case MessageConstant.SearchFinished: // data loaded
							// Only replies for data type 15, the type requested in startSearch,
							// are taken; other SearchFinished messages change nothing. msg.obj may
							// be null, which showMarkets treats as a failure.
							if (msg.arg1 == 15) {
								agriMarketSheet = (AgriMarketsSheet) msg.obj;
								showMarkets();
							}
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
            	} catch (Exception e) {e.printStackTrace();}
            }
        };
        startSearch();
	}
	
	private void startSearch() {
		// Each call builds a fresh argument map with the same key, so the retry button can resend
		// an identical request.
		WccMapCache mapArgs = new WccMapCache();
        mapArgs.put("MapKey", key);
        mapArgs.put("Callback", handler);
        mapArgs.put("DataType", 15);
        HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireData, mapArgs);
    }
	
	private void showMarkets() {
		// A null sheet and an empty sheet both lead to the retry view; showFailView receives true
		// only when the sheet is null, so a reply with no object and one with zero markets are
		// reported differently.
		if (null == agriMarketSheet || agriMarketSheet.getSize() == 0) {
			agriFrame.removeAllViews();
			agriFrame.addView(makeFailView(true, new View.OnClickListener(){
				public void onClick(View arg0) {
					startSearch();
				}
			}));
			showFailView( agriMarketSheet!=null ? false : true);
		} else {
			agriTitle.setText(agriMarketSheet.getName());
			
			// The ListView, its adapter and its listeners are created only on the first non-empty
			// result; later results reuse them and only swap the adapter's data array.
			if (agriListView == null) {
				agriListView = new ListView(this);
				agriListView.setDivider(getResources().getDrawable(R.color.bg_list_divider_color));
	            agriListView.setDividerHeight(1);
				
	            if (agriMarketAdapter == null) 
					agriMarketAdapter = new AgriMarketAdapter();
				agriListView.setAdapter(agriMarketAdapter);
			
	            agriListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Intent intent = new Intent(AgriMarketActivity.this, AgriProductsActivity.class);
						// position indexes the adapter's data array directly because this ListView
						// has no header rows.
						intent.putExtra("market_name", (String)agriMarketAdapter.data[position]);
						startActivity(intent);
					}
				});
	            
	            agriListView.setOnScrollListener(new AbsListView.OnScrollListener() {
					public void onScrollStateChanged(AbsListView view, int scrollState) {}
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {}
	            });
			}
			
			agriMarketAdapter.data = agriMarketSheet.getStrMarkets();
			agriFrame.removeAllViews();
			agriFrame.addView(agriListView);
		}
		
		searchResults.invalidate();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Asks the application handler to cancel any request still tagged with this activity's
		// key.
		HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireCancel, key);
	}
	
	/**
	 * The adapter works over a plain array of market names; data stays null until the first
	 * result, and getCount then reports zero rows.
	 */
	private class AgriMarketAdapter extends BaseAdapter {
		
		public Object[] data = null;
		public LayoutInflater inflater = LayoutInflater.from(((WccApplication)getApplication()).getContext());

		@Override
		public int getCount() {
			return (data == null) ? 0 : data.length;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A null array or an out-of-range position yields no view rather than an exception.
			if (data == null || position < 0 || position >= data.length)
				return null;
			
			ViewHolder holder = null;
			// New rows inflate the item layout once and cache their child views in a ViewHolder
			// tag; recycled rows read that tag back, so every row created here must carry it.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.antifake_item, null);
				holder = new ViewHolder();	
				holder.layout = (LinearLayout) convertView.findViewById(R.id.lL_antifake_item);
				holder.name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.fLayout = (FrameLayout) convertView.findViewById(R.id.cell_image_frame);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Each row is reset on every call, hiding the image frame and restoring the background
			// before the name is set, so recycled rows carry no leftover state.
			holder.fLayout.setVisibility(View.GONE);
			holder.layout.setBackgroundResource(R.drawable.bg_color_list);
			holder.name.setText((String)data[position]);
			
			return convertView;
		}
		
		private final class ViewHolder {
			private LinearLayout layout;
			private TextView name;			
			private FrameLayout fLayout;
		}
	}
}
