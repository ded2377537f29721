/*
 * Shows the stores that carry a product, read from the launching Intent, as a list sorted from
 * nearest to farthest from the device's current location. onCreate takes the location first and
 * then, in order, reads the extras, finds the views, sets the back listener and builds the list.
 * Each row shows the store name and its distance in metres or kilometres, and a tap opens
 * StoreMapActivity for that store and records a click report. If building the list throws, the
 * activity finishes.
 */
package com.dalvaza.brand;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvaza.R;
import com.dalvaza.WccActivity;
import com.cydalia.datacenter.WccReportManager;
import com.cydalia.util.HardWare;
import com.cydalia.util.WccImageView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PearlDetailActivity extends WccActivity {
	private String TAG = "PearlDetailActivity";

	private Button back;

	private LinearLayout subjects_layout;

	private LayoutInflater inflater;
	
	private TextView tv_title;
	
	/**
	 * Stays 0,0 when no location is available; distances are then measured from that point.
	 */
	private double curlat = 0;
    private double curlng = 0;
    
   private List<BrandStore> stores;
	private String brandName;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_detail_info);
		
		// Read before setInfo because both the sort and the distance text use curlat and curlng.
		Location location = HardWare.getInstance(getApplicationContext()).getCurLocation();
		if(location != null){
			curlat = location.getLatitude();
			curlng = location.getLongitude();
		}
		
		getData();
		findViews();
		setListeners();
		setInfo();

	}

	@Override
	protected void onResume() {
		super.onResume();

	}
	
	private void getData(){
		Intent data = getIntent();
		 // The list comes from the "brand_store" extra and may be null, which setInfo handles by
		 // hiding the section.
		 stores = data.getParcelableArrayListExtra("brand_store");
		 brandName = data.getStringExtra("brand_name");
	}
	
	   private void findViews()
	    {
	    	back = (Button) findViewById(R.id.goods_detail_info_back);
	    	subjects_layout = (LinearLayout) findViewById(R.id.goods_subjects_layout);
	    	tv_title = (TextView) findViewById(R.id.goods_detail_info_name);
	    	tv_title.setText("适用门店");
	    }
	    
	    private void setListeners()
	    {
	    	
	        back.setOnClickListener(new View.OnClickListener() {
	            
	            @Override
	            public void onClick(View v) {
	            	PearlDetailActivity.this.finish();
	            }
	        });
	    }
	    
	    
	    private void setInfo()
	    {
	    	try{
		    	inflater = LayoutInflater.from(PearlDetailActivity.this);

				//Subjects		
				if(stores == null || stores.size() <=0)
				{
					subjects_layout.setVisibility(View.GONE);
				}
				
				else{		
					// One section is inflated for all stores, with the store count in its title,
					// for example 适用门店(4家) for four stores.
					LinearLayout subject_layout = (LinearLayout) inflater.inflate(R.layout.wcc_topic_subject1, null);
					TextView subject_title = (TextView) subject_layout.findViewById(R.id.topic_subject_title);
					subject_title.setText("适用门店"+"("+stores.size()+"家)");					
								
					int len = stores.size();
					Comparator comp = new MyComparator(); 
					// Sorts the Intent's list in place by distance, so row j is the j-th nearest
					// store.
					Collections.sort(stores, comp); 
					for(int j = 0;j < len; j++){
						final BrandStore store = stores.get(j);
						LinearLayout subject_item_layout = (LinearLayout) inflater.inflate(R.layout.wcc_topic_subject_item1, null);
						TextView subject_item_title = (TextView) subject_item_layout.findViewById(R.id.subject_item_title);
						TextView subject_item_time = (TextView) subject_item_layout.findViewById(R.id.subject_item_time);
						View rl_subject_item = subject_item_layout.findViewById(R.id.rL_topic_subject_item);
						WccImageView image = (WccImageView) subject_item_layout.findViewById(R.id.subject_item_image);
						View spliter = subject_item_layout.findViewById(R.id.subject_item_spliter);
						// The first row has no divider above it, and the last row gets the closing
						// background.
						if (j == 0) 
							spliter.setVisibility(View.GONE);
						
						if(len - 1 == j){
							rl_subject_item.setBackgroundResource(R.drawable.bg_list_below1);
						}
						image.setImageResource(R.drawable.store_marker);
						subject_item_title.setText(store.getName());
						// A distance of zero or less shows as unknown. Below 1000 the metres are
						// truncated, so 856.9 shows 856米. Otherwise the kilometres are truncated
						// to one decimal: 2567.8 → 25.678 → 25 → 2.5公里.
						if(store.getDistance(curlat, curlng) <= 0){
							subject_item_time.setText("距离未知");
						}else{
							double distance = store.getDistance(curlat, curlng);
							long ld = (long)distance;
							if(ld < 1000){
								subject_item_time.setText(ld+"米");
							}else{
								distance = ((long)(distance/100))/10.0;
								subject_item_time.setText(distance+"公里");
							}
						}
						// The store is kept on the row so the shared listener can read it back
						// with getTag.
						rl_subject_item.setTag(store);
						rl_subject_item.setOnClickListener(new View.OnClickListener() {					
							@Override
							public void onClick(View v) {
								BrandStore store = (BrandStore)v.getTag();
								try{
								      Intent intent = new Intent(PearlDetailActivity.this,StoreMapActivity.class); 
								      // The map screen receives the store under the key
								      // "band_store", as spelled here.
								      intent.putExtra("band_store",store);
								      intent.putExtra("brand_name",brandName);
								      startActivity(intent);
								}catch(OutOfMemoryError oom){
									oom.printStackTrace();
									Toast.makeText(PearlDetailActivity.this, "警告！当前系统可用内存不足...无法打开地图！", Toast.LENGTH_SHORT).show();
								}
								// Runs after the try, so the click is reported even when the map
								// failed to open for lack of memory.
								WccReportManager.getInstance(PearlDetailActivity.this).addReport(PearlDetailActivity.this, "Click.Address", "NewPromotion", store.getId(), BrandConfigure.getSelectedCityId(PearlDetailActivity.this));	
							}
						});	
						subject_layout.addView(subject_item_layout);
					}
					subjects_layout.addView(subject_layout);
				}
				
				
	    	}catch (Exception e) {
	    		e.printStackTrace();
	    		// Any failure while building the list closes the screen instead of showing it
	    		// half-built.
	    		this.finish();
	    	}
			
	    }
	    
		

		@Override
		protected void onDestroy() {
			// Detaches the store rows before the activity is destroyed.
			subjects_layout.removeAllViews();
			super.onDestroy();
		}

		//按与当前位置的距离由近到远排序
		public class MyComparator implements Comparator{
			@Override
			public int compare(Object o1,Object o2){
				BrandStore s1=(BrandStore)o1;
				BrandStore s2=(BrandStore)o2;
				// Double.compare orders stores by distance from curlat, curlng; stores whose
				// distance is zero or negative, shown as unknown, sort first.
				return Double.compare(s1.getDistance(curlat,curlng), s2.getDistance(curlat, curlng));
			}  
		}
}
