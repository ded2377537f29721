package com.dalvaza.search;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalvaza.R;
import com.dalvaza.WccActivity;

/**
 * Common base of the search result screens: a title bar and a content frame that the subclasses
 * fill, and the progress dialog their handlers show while a request runs.
 */
public class SearchActivity extends WccActivity {
	
	protected Handler handler;
	
	protected ProgressDialog pd;
	
	protected TextView search_title;
	
	protected FrameLayout searchContents;
	
	protected View searchResults;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		
		search_title = (TextView) findViewById(R.id.search_title);
		searchContents = (FrameLayout) findViewById(R.id.searchContents);
		Button back = (Button) findViewById(R.id.search_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		pd = new ProgressDialog(this);
		pd.setMessage("正在搜索...");
		pd.setCancelable(true);
		pd.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * The no-data view, shown at once. It is the shared fail view, so it is not clickable.
	 */
	protected View makeFailInfo() {
		View view = makeFailView(false, null);
		showFailView(false);
		return view;
	}

	@Override
	protected void onDestroy() {
		if(pd != null) pd.dismiss();
		super.onDestroy();
	}
}
