/*
 * Shows a brand search screen filtered by a district and landmark picked in WccLandMarkActivity,
 * plus a brand category spinner set up by the base class. The fields area and bcName are restored
 * from the saved bundle and cleared on resume when the selected city differs from cur_city.
 * startGetData sends them as District and LandMark arguments. A changed pick comes back through
 * onActivityResult, which resets pageNum to 1, reloads and files a report.
 */
package com.dalvaza.brand;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Spinner;

import com.dalvaza.R;
import com.cydalia.datacenter.WccReportManager;
import com.cydalia.util.Validator;
import com.cydalia.util.WccMapCache;

public class BrandSearchActivity extends BrandBaseActivity
{
	private Button select_area;
	private String area, bcName;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if(savedInstanceState != null)
		{
			area = savedInstanceState.getString("area");
			bcName = savedInstanceState.getString("bcName");
		}
		else
		{
			area = null;
			bcName = null;
		}

		setContentView(R.layout.brand_search);

		findViews();
		setListeners();

		// The key is unique to this instance, and onDestroy frees the brand categories under the
		// same key.
		key = hashCode() + "@";
		type = 2;

		LoadBrandCates();
	}

	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		outState.putString("area", area);
		outState.putString("bcName", bcName);
	}

	protected void onResume()
	{
		String city = BrandConfigure.getSelectedCityId(this);

		// Switching cities clears both filters, so setAreaText falls back to the default label.
		if(cur_city.equals(city) == false)
		{
			area = null;
			bcName = null;
		}

		setAreaText();

		super.onResume();
	}

	private void findViews()
	{
		layout = (FrameLayout) findViewById(R.id.brand_search_list);
		select_area = (Button) findViewById(R.id.select_area);
		select_brand_type = (Spinner) findViewById(R.id.select_type);

		layout.addView(makeFailView(true, new View.OnClickListener()
		{
			public void onClick(View v)
			{
				startGetData();
			}
		}));
	}

	private void setListeners()
	{
		select_area.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent = new Intent(BrandSearchActivity.this, WccLandMarkActivity.class);

				intent.putExtra("selected_area", area);
				intent.putExtra("selected_bcname", bcName);

				startActivityForResult(intent, 0);
			}
		});

		setBrandCatesListener(this);
	}

	/**
	 * Null-aware string equality: two nulls are equal, one null against a value is not, and
	 * otherwise equals decides; for example isEqual(null, "x") is false.
	 */
	private boolean isEqual(String a, String b)
	{
		boolean result = true;

		if(a == null && b == null)
		{
		}
		else if(a == null && b != null)
		{
			result = false;
		}
		else if(a != null && b == null)
		{
			result = false;
		}
		else if(a.equals(b) == false)
		{
			result = false;
		}

		return result;
	}

	private void setAreaText()
	{
		// Label precedence is landmark first, then district, then the fixed default label when
		// Validator.isEffective rejects both.
		if(Validator.isEffective(bcName))
		{
			select_area.setText(bcName);
		}
		else if(Validator.isEffective(area))
		{
			select_area.setText(area);
		}
		else
		{
			select_area.setText("\u5168\u90e8\u5546\u533a");
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch(requestCode)
		{
		case 0:
			if(resultCode == Activity.RESULT_OK && data != null)
			{
				String newArea, newBcName;

				newArea = data.getStringExtra("selected_area");
				newBcName = data.getStringExtra("selected_bcname");

				// Reloads only when either value changed, so returning the same pick keeps the
				// current list and page.
				if(isEqual(newArea, area) == false || isEqual(newBcName, bcName) == false)
				{
					area = newArea;
					bcName = newBcName;

					setAreaText();

					// A new filter starts again from the first page.
					pageNum = 1;

					startGetData();

					// This local key shadows the field; it is the landmark if set, else the
					// district, else null.
					String key = null;

					if(bcName != null)
					{
						key = bcName;
					}
					else if(area != null)
					{
						key = area;
					}

					WccReportManager.getInstance(this).addReport(this, "Search.Business", "NewPromotion", key,
							BrandConfigure.getSelectedCityId(this));
				}
			}
			break;
		}
	}

	protected void startGetData()
	{
		WccMapCache mapArgs = prepareArgs();
		// Each filter is added only when non-null, so an unset area sends no District argument at
		// all.
		if(brand_type != null)
		{
			mapArgs.put("BrandCate", brand_type);
		}
		if(area != null)
		{
			mapArgs.put("District", area);
		}
		if(bcName != null)
		{
			mapArgs.put("LandMark", bcName);
		}

		startGetDataThread(mapArgs);
	}

	protected void onDestroy()
	{
		// Frees the categories loaded under this instance's key before the base class tears down.
		dataprovider.freeBrandCates(key);
		super.onDestroy();
	}
}
