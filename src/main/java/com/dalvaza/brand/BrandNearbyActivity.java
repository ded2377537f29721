/*
 * Shows the nearby tab's brand list within a distance chosen from a spinner, optionally filtered
 * by brand category, using the loading and paging support of BrandBaseActivity. distances holds
 * the spinner labels and real_distances the values sent in requests, matched by index. Picking a
 * new distance resets pageNum to 1 and reloads, and the chosen index and value are kept across
 * recreation.
 */
package com.dalvaza.brand;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.Spinner;

import com.dalvaza.R;
import com.cydalia.util.WccMapCache;

public class BrandNearbyActivity extends BrandBaseActivity {
	private String distance;
	private int last_distance_pos = 0;
	private String[] distances = { "500米", "1公里", "2公里", "5公里", "10公里",
			"20公里" };
	/**
	 * Index-aligned with distances: position 0 shows "500米" and sends "0.5".
	 */
	private String[] real_distances = { "0.5", "1", "2", "5", "10", "20" };
	private Spinner select_distance;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			distance = savedInstanceState.getString("distance");
			last_distance_pos = savedInstanceState.getInt("last_distance_pos");
		} else {
			// A fresh start uses the last entry, i.e. position 5 and distance "20".
			last_distance_pos = real_distances.length - 1;
			distance = real_distances[real_distances.length - 1];
		}

		setContentView(R.layout.brand_nearby);
		// Per-instance key, also used in onDestroy to free the brand categories loaded for this
		// screen.
		key = this.hashCode() + "@";
		type = 3;
		findViews();
		setListeners();
		LoadBrandCates();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("distance", distance);
		outState.putInt("last_distance_pos", last_distance_pos);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void findViews() {
		layout = (FrameLayout) findViewById(R.id.brand_nearby_list);
		select_distance = (Spinner) findViewById(R.id.select_distance);
		select_brand_type = (Spinner) findViewById(R.id.select_brand_type);

		// 初始界面显示失败
		layout.addView(makeFailView(true, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startGetData();
			}
		}));

	}

	private void setListeners() {
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
				this, R.layout.spinner_layout, distances);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		select_distance.setAdapter(adapter);
		// The spinner starts on the saved or default position, so the first selection callback
		// matches last_distance_pos and makes no request.
		select_distance.setSelection(last_distance_pos, false);
		select_distance
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Picking the current position again is ignored.
						if (last_distance_pos != position) {
							last_distance_pos = position;
							distance = real_distances[position];
							pageNum = 1;
							startGetData();
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
		setBrandCatesListener(this);

	}

	@Override
	protected void startGetData() {
		WccMapCache mapArgs = prepareArgs();

		mapArgs.put("Distance", distance);
		// SortType is always 1 for this tab.
		mapArgs.put("SortType", 1);

		// Without a chosen brand type the request carries no BrandCate filter.
		if (brand_type != null) {
			mapArgs.put("BrandCate", brand_type);
		}
		startGetDataThread(mapArgs);
	}

	protected void onDestroy() {
		dataprovider.freeBrandCates(key);
		super.onDestroy();
	}
}
