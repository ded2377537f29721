/*
 * Shows a pick list of districts and business areas and returns the user's choice to the caller.
 * onCreate reads the incoming "selected_area" and "selected_bcname" extras, loads district names
 * from BrandDataProvider, and setInfo builds the rows. Tapping a district row expands its areas
 * beneath it through addOneArea, and a second tap collapses it. Tapping a leaf row fills in
 * area/bcName and finishes with RESULT_OK, while back finishes with RESULT_CANCELED. The shared
 * isSelected flag makes only the first row that matches the incoming choice show the selected
 * icon.
 */
package com.dalvaza.brand;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalvaza.R;
import com.dalvaza.WccActivity;
import com.dalvaza.WccApplication;
import com.cydalia.datacenter.LandMarkInfo;
import com.cydalia.util.Validator;
import com.cydalia.util.WccImageView;

public class WccLandMarkActivity extends WccActivity {

	public static final String OneCity = "全市";
	public static final String OneArea = "全区";
	
	public static final String NearbyAreas = "附近";
	public static final String HotAreas = "热门商区";
	public static final String AllAreas = "全部商区";
	
	protected BrandDataProvider dataprovider;
	private LandMarkInfo landMark;
	private LayoutInflater inflater;
	
	String TAG = "WccLandMarkActivity";
	
	private final Handler mHandler = new Handler();
	
	//	前置条件
	private String area;
	private String bcName;
	
	//	界面
	private Button back;
	private TextView titleView;

	private LinearLayout contents_layout;
	private RelativeLayout layout;
	
	ScrollView scrollview;
	
	private View.OnClickListener areaListener;
	private View.OnClickListener nodeListener;
	
	/**
	 * Set once a row shows the selected icon, so later matching rows are not marked as well.
	 */
	boolean isSelected = false;

	//  ********************************  系统相关  ********************************  

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wcc_subject_detail);
		
		findViews();
		setListeners();
		
		Intent intent = getIntent();
		// Both values are also used in addOneArea and addAllArea to find which row to pre-mark as
		// selected.
		area = intent.getStringExtra("selected_area");
		bcName= intent.getStringExtra("selected_bcname");
		isSelected = false;
		
		getInfo();

		setInfo();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	//  ********************************  界面相关  ********************************  
	
	private void findViews() {
		back = (Button) findViewById(R.id.subject_back);
		contents_layout = (LinearLayout) findViewById(R.id.subject_contents_layout);
		
		titleView = (TextView) findViewById(R.id.subject_titlename);
		titleView.setText("商区列表");
		
		layout = (RelativeLayout)findViewById(R.id.subject_title_layout);
		layout.setVisibility(View.GONE);
		
		scrollview = (ScrollView) findViewById(R.id.subject_contents_scrollview);
	}

	private void setListeners() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setActivityResult(RESULT_CANCELED);
			}
		});
	}
	
	/**
	 * Also creates the inflater, which addItem needs, so this must run before setInfo. Passing
	 * null asks the provider for the top-level district list.
	 */
	private void getInfo() {
		inflater = LayoutInflater.from(this);
		
		dataprovider = BrandDataProvider.getInstance((WccApplication)getApplication());
		landMark = dataprovider.getLandMarkInfo(null);
	}

	/**
	 * Inflates one row, sets its icon by hasMore (arrow for an expandable row, empty circle for a
	 * leaf) and stores a ViewHolder as its tag for the listeners. The row is returned so callers
	 * can pre-mark it or expand it.
	 */
	private View addItem(LinearLayout parent, String text, boolean hasMore, View.OnClickListener listener){
		LinearLayout item_layout = (LinearLayout) inflater.inflate(R.layout.wcc_topic_subject_item, null);

		TextView item_title;
		WccImageView item_detail;
		TextView item_time;
		WccImageView item_image;
		
		item_title = (TextView) item_layout.findViewById(R.id.subject_item_title);
		
		item_detail = (WccImageView) item_layout.findViewById(R.id.subject_item_detail);
		
		item_time = (TextView) item_layout.findViewById(R.id.subject_item_time);
		
		item_image = (WccImageView) item_layout.findViewById(R.id.subject_item_image);
		
		if(!hasMore) {
			item_detail.setImageResource(R.drawable.unselected);
		}else {
			item_detail.setImageResource(R.drawable.arrow_right_nor);
		}
		item_title.setText(text);
		item_time.setVisibility(View.GONE);
		item_image.setImageResource(R.drawable.empty);

		item_layout.setOnClickListener(listener);
		
		ViewHolder holder = new ViewHolder();
		holder.detail = item_detail;
		holder.text   = text;
		holder.expanded = false;
		item_layout.setTag(holder);
		
		parent.addView(item_layout);
		
		return item_layout;
	}
	
	/**
	 * Only RESULT_OK and RESULT_CANCELED set a result; any other value just finishes. Extras are
	 * added only when Validator.isEffective accepts them, so a city-wide pick returns an OK result
	 * with no extras.
	 */
	private void setActivityResult(int param){
		if(param == RESULT_OK){
			Intent data = new Intent();
			if(Validator.isEffective(area)){
				data.putExtra("selected_area", area);
			}
			if(Validator.isEffective(bcName)){
				data.putExtra("selected_bcname", bcName);
			}
			this.setResult(param, data);
		}else if(param == RESULT_CANCELED){
			this.setResult(param);
		}
		finish();
	}

	//	********************************  处理相关  ********************************  
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean ret;
		
		if (keyCode == KeyEvent.KEYCODE_BACK){
			setActivityResult(RESULT_CANCELED);
			// The activity has already finished, so the key is reported as not handled.
			ret = false;
		}else{
			ret = super.onKeyDown(keyCode, event);
		}
		
		return ret;
	}
	
	private void setInfo(){
		
		// Expands or collapses the "nearby" row. Unlike areaListener, it leaves area and bcName as
		// they are.
		View.OnClickListener nearbyListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LinearLayout subject_layout = (LinearLayout) v;
				resetArea(subject_layout);
				ViewHolder holder = (ViewHolder) subject_layout.getTag();
				WccImageView detail = holder.detail;
				
				if( holder.expanded ){					
					holder.expanded = false;
					detail.setImageResource(R.drawable.arrow_right_nor);
				}else{
					String text = holder.text;
					int count = addOneArea(subject_layout, text, nodeListener);
					if(count > 0){
						detail.setImageResource(R.drawable.arrow_down);
						holder.expanded = true;
						contents_layout.invalidate();
					}
				}
			}
		};
		
		// Leaf click: marks the row and returns at once. Labels are trimmed because sub-rows get
		// four leading spaces. OneCity clears both values, OneArea keeps the area set when its
		// district was expanded, and any other label becomes bcName.
		nodeListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewHolder holder = (ViewHolder) v.getTag();
				WccImageView detail = holder.detail;
				detail.setImageResource(R.drawable.selected);
				isSelected = true;
				
				String text = holder.text.trim();
				if(text.equals(OneCity)){
					area = null;
					bcName = null;
				}else if(text.equals(OneArea)){
					// 全区：保留当前区域，不指定商区
				}else{
					bcName = text;
				}
				
				setActivityResult(RESULT_OK);
			}
		};
		
		// Child rows are always removed first, so a collapse only flips the flag and icon.
		// addOneArea runs before bcName is cleared, so an expansion can still pre-mark the
		// incoming business area.
		areaListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LinearLayout subject_layout = (LinearLayout) v;
				resetArea(subject_layout);

				ViewHolder holder = (ViewHolder) subject_layout.getTag();
				WccImageView detail = holder.detail;
				
				if(holder.expanded){
					holder.expanded = false;
					detail.setImageResource(R.drawable.arrow_right_nor);
				}else{
					String this_area = holder.text;
					int count = addOneArea(subject_layout, this_area, nodeListener);
					if(count > 0){
						detail.setImageResource(R.drawable.arrow_down);
						holder.expanded = true;
						contents_layout.invalidate();
					}
					area = this_area;
					bcName= null;
				}
			}
		};
		
		BrandDataProvider service = BrandDataProvider.getInstance( (WccApplication)getApplication());
		boolean cityFlag = service.isCitySyned2();
		
		if(cityFlag){
			addItem(contents_layout, NearbyAreas , true, nearbyListener);
		}
		
		String[] areaNames = landMark.getDistricts();
		if(areaNames != null){
			int len = areaNames.length;
			if(len != 0){
				// A leading HotAreas entry becomes its own titled section of leaf rows, and the
				// remaining names go into the all-areas section.
				if(HotAreas.equals(areaNames[0])){
					addOneArea(contents_layout, areaNames[0], nodeListener);
					if(len > 1){
						addAllArea(areaNames, 1, areaListener);
					}
				}else{
					addAllArea(areaNames, 0, areaListener);
				}
			}
		}
	}
	
	/**
	 * Keeps child 0, the row's own content, and drops the sub-rows added by an earlier expansion.
	 */
	private void resetArea(LinearLayout subject_layout){
		int count = subject_layout.getChildCount();
		if(count > 1){
			subject_layout.removeViews(1, count - 1);
		}
	}
	
	/**
	 * Returns how many business areas the district has, or 0 on any exception, which the listeners
	 * treat as "do not expand".
	 */
	private int addOneArea(LinearLayout parent, String area, View.OnClickListener listener) {
		int len = 0;
		
		try {
			int top_base = contents_layout.getTop();
			int top = parent.getTop();
			// Distance of the expanded row below the top of the list, used below to scroll newly
			// added rows into view.
			int fix = top - top_base;
			
			landMark = dataprovider.getLandMarkInfo(area);
			String[] bcNames;
			boolean hasMore = false;
			bcNames = landMark.getLandMarks();
			len = bcNames.length;
			
			// Hot areas form a separate titled block with leaf rows and return early, skipping the
			// OneArea row and the scroll logic.
			if( HotAreas.equals(area) ){
				LinearLayout subject_layout = (LinearLayout) inflater.inflate(R.layout.wcc_topic_subject, null);
				TextView subject_title = (TextView) subject_layout.findViewById(R.id.topic_subject_title);
				subject_title.setText(area);
				
				for(int i = 0 ; i < len; i++){
					String bc = bcNames[i];
					View one = addItem(subject_layout, bc, hasMore, listener);
					if( bc.equals(bcName) && one != null){
						if(!isSelected){
							ViewHolder holder = (ViewHolder) one.getTag();
							if(holder != null){
								holder.detail.setImageResource(R.drawable.selected);
								isSelected = true;
							}
						}
					}
				}
				
				parent.addView(subject_layout);
				return len;
			}else if( NearbyAreas.equals(area)){
				// 附近：不添加“全区”项
			}else{
				View one = addItem(parent, "    " + OneArea, hasMore, listener);
				// OneArea is pre-marked when this district is the incoming area and no business
				// area was given.
				if(area.equals(this.area) && bcName == null && one != null){
					if(!isSelected){
						ViewHolder holder = (ViewHolder) one.getTag();
						if(holder != null){
							holder.detail.setImageResource(R.drawable.selected);
							isSelected = true;
						}
					}
				}
				
				// Example: if the row is 300 px down and 60 px tall, fix drops to 240, 180, 120,
				// 60 and then 0, so four scrolls of 60 px are posted before it stops.
				fix -= parent.getHeight();
				if(fix > 0){
					mHandler.post(new ScrollRunnable(parent.getHeight()));
				}
			}
				
			for(int i = 0 ; i < len; i++){
				String bc = bcNames[i];
				View one = addItem(parent, "    " + bc, hasMore, listener);
				if(area.equals(this.area) && bc.equals(bcName) && one != null){
					if(!isSelected){
						ViewHolder holder = (ViewHolder) one.getTag();
						if(holder != null){
							holder.detail.setImageResource(R.drawable.selected);
							isSelected = true;
						}
					}
				}
				fix -= parent.getHeight();
				if(fix > 0){
					mHandler.post(new ScrollRunnable(parent.getHeight()));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			len = 0;
		}
		
		return len;
	}
	
	private void addAllArea(String[]districts, int initialIdx, View.OnClickListener listener){
		try {
			int len = districts.length;
			LinearLayout subject_layout = (LinearLayout) inflater.inflate(R.layout.wcc_topic_subject, null);
			TextView subject_title = (TextView) subject_layout.findViewById(R.id.topic_subject_title);
			subject_title.setText(AllAreas);
			// initialIdx is 1 when the first name was already shown as the hot-areas block.
			for(int i = initialIdx ; i < len ; i++){
				String area = districts[i];
				View one;
				// The city-wide entry is a leaf that returns immediately rather than expanding.
				if(area.equals(OneCity)){
					one = addItem(subject_layout, area, false, nodeListener);
				}else{
					one = addItem(subject_layout, area, true, listener);
					// Auto-expands the incoming district through its listener. Besides expanding,
					// this sets area and clears bcName, as a real tap would.
					if(!isSelected && area.equals(this.area)){
						if(listener != null && one != null){
							listener.onClick(one);
						}
					}
				}
			}
			
			contents_layout.addView(subject_layout);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	//  ********************************  数据类定义  ********************************  
	
	public static class ViewHolder {
		public WccImageView detail;
        public String  text;
        public boolean expanded;
	}
	
	/**
	 * Posted to the handler so the scroll runs after the current click handling, when the new rows
	 * have been added.
	 */
	class ScrollRunnable implements Runnable {
		int y;
		
		ScrollRunnable(int y) {
			this.y = y;
		}
		
		@Override
		public void run() {
			scrollview.scrollBy(0, y);
		}
	}
}
