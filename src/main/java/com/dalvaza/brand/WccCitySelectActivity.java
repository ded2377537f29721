/*
 * Lists cities of one kind, brand or mall, chosen by the CityType extra, grouped under
 * first-letter headings from each city's pinyin. onCreate needs its order: views and listeners
 * first, then the saved city id, then getInfo loads the list and creates the inflater and click
 * listener that setInfo uses to render. Searching replaces the list and renders again. Tapping a
 * city stores it, broadcasts a change if it differs, reports the choice and finishes with
 * RESULT_OK.
 */
package com.dalvaza.brand;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvaza.R;
import com.dalvaza.WccActivity;
import com.cydalia.datacenter.CityInfo;
import com.cydalia.datacenter.WccReportManager;
import com.cydalia.util.HardWare;
import com.cydalia.util.MessageConstant;
import com.cydalia.util.WccImageView;
import com.cydalia.util.WccSearchBarSimple;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WccCitySelectActivity  extends WccActivity
{  
	 private Button back;

	 private LayoutInflater inflater;
	
	 private LinearLayout contents_layout;
	 private WccSearchBarSimple searchBar;
	 
	 protected BrandDataProvider dataprovider;

	 private List<CityInfo> list; 
	 private HashMap<String,List<CityInfo>> map;
	 
	 private List<String> keyList;
	
	 String CurSelectCityId;
	
	 private View.OnClickListener cityListener;
	 private TextView titleView;
	 
	 // 1 = brand cities, 2 = mall cities
	 int CityType = 1;
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState); 
        setContentView(R.layout.brand_city_select);
        // Any value besides 1 or 2 leaves the list null, so only the empty-list toast shows.
        CityType = getIntent().getIntExtra("CityType", 1);
        findViews();
        setListeners();
        // Read before rendering because addItem compares each row id against it to pick the
        // selected icon.
        CurSelectCityId = BrandConfigure.getSelectedCityId(this);
        getInfo();
        setInfo();

        
    }
	
	protected void onResume() 
	{
		super.onResume();
	}
	
	private void findViews()
	{
		back = (Button)findViewById(R.id.city_back);
		contents_layout = (LinearLayout)findViewById(R.id.city_contents_layout);
		searchBar = (WccSearchBarSimple)findViewById(R.id.city_search_bar);
		titleView  = (TextView)findViewById(R.id.city_titlename);
		titleView.setText("城市列表");
	}
	
	private void setListeners()
	{
		searchBar.setHint("请输入城市(汉字或拼音首字母)");
		searchBar.setSearchClickListener(new  BrandSearchClickListener(searchBar));
		searchBar.clear();
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	class BrandSearchClickListener extends WccSearchBarSimple.SearchClickListener
	{
		BrandSearchClickListener(WccSearchBarSimple wccSearchBar) 
		{
			wccSearchBar.super();
		}

		/**
		 * An empty keyword reloads the full list for the current type; otherwise the provider
		 * matches with the same type.
		 */
		public void startSearch(String KeyWords, int searchType) 
		{
			if(KeyWords == null || KeyWords.length() == 0)
			{
				if(CityType == 1)
					list = dataprovider.getBrandCitys(getApplicationContext());
				else if(CityType == 2)
					list = dataprovider.getMallCitys(getApplicationContext());
			}
			else
				list = dataprovider.getCitysByKey(getApplicationContext(), KeyWords,CityType);
			setInfo();
		}

		public void storeKeywords(String keyword) 
		{
			
		}
	
	}
	
	private void getInfo()
	{
		inflater = LayoutInflater.from(this);
        dataprovider = BrandDataProvider.getInstance(this);
        if(CityType == 1)
			list  =  dataprovider.getBrandCitys(this);
		else if(CityType == 2)
			list  =  dataprovider.getMallCitys(this);
		else
			list = null;
			
        cityListener = new View.OnClickListener() 
	    {
		    public void onClick(View v) 
		    {
		    	// The row's ViewHolder, set in addItem, carries the city id; citySelected finishes
		    	// the activity, and the report category follows CityType.
		    	ViewHolder holder = (ViewHolder)v.getTag();
		    	WccImageView detail = holder.detail;
		    	citySelected(holder);
			    detail.setImageResource(R.drawable.selected);
			    if(CityType == 1)
			    	WccReportManager.getInstance(WccCitySelectActivity.this).addReport(WccCitySelectActivity.this, "Switch.City", "NewPromotion", holder.id);
			    else if(CityType == 2)
			    	WccReportManager.getInstance(WccCitySelectActivity.this).addReport(WccCitySelectActivity.this, "Switch.City", "Supermarket", holder.id);
		 
		    }
	    };
	}
	
	private void addItem(LinearLayout parent,String name,String id,boolean proceed, View.OnClickListener listener)
	{
		LinearLayout item_layout  =  (LinearLayout)inflater.inflate(R.layout.wcc_topic_subject_item,null);
		TextView item_title = (TextView)item_layout.findViewById(R.id.subject_item_title);
		
		WccImageView item_detail = (WccImageView)item_layout.findViewById(R.id.subject_item_detail);
		
		TextView  item_time = (TextView)item_layout.findViewById(R.id.subject_item_time);
		WccImageView item_image = (WccImageView)item_layout.findViewById(R.id.subject_item_image);
		// When proceed is true the row shows an arrow instead of a selection mark; addAllCity
		// always passes false.
		if(proceed)
		{
			item_detail.setImageResource(R.drawable.arrow_right_nor);
			
		}else{
			if(CurSelectCityId.equals(id))
				item_detail.setImageResource(R.drawable.selected);
			else
				item_detail.setImageResource(R.drawable.unselected);
		}
		
		item_title.setText(name);
		
		item_time.setVisibility(View.GONE);
		item_image.setImageResource(R.drawable.empty);
		item_layout.setOnClickListener(listener);
		ViewHolder holder = new ViewHolder();
		holder.detail = item_detail;
		holder.title = item_title;
		holder.name = name;
		holder.id = id;
		// The holder lets the shared click listener know which row was tapped.
		item_layout.setTag(holder);
		parent.addView(item_layout);

	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean ret = true;
		// Back closes the activity and reports the key as not handled; other keys go to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK ) 
		{
			this.finish();
			ret = false;
		}else 
			ret = super.onKeyDown(keyCode, event);

		
	
		return  ret;
	}
	
	private void  citySelected(ViewHolder holder)
	{
		String id = holder.id;
		// Stores and broadcasts only a real change; a tap on the current city still returns
		// RESULT_OK and closes.
		if(id!=null&&!id.equals(CurSelectCityId))
		{
			BrandConfigure.setSelectedCityId(this,id);
			HardWare.getInstance(getApplicationContext()).sendMessage(MessageConstant.CityChanged, true);
		}
		setResult(RESULT_OK);
		finish();
	}
	
	private void setInfo()
	{
		// Cleared first so a search replaces the shown rows instead of appending; an empty result
		// leaves the list blank with a toast.
		contents_layout.removeAllViews();
		if(list == null|| list.size() == 0)
		{
			Toast.makeText(this, "暂无相应城市!", Toast.LENGTH_SHORT).show();
			return;
		}
		
		makeMap();
		addAllCity(cityListener);
		
		contents_layout.requestFocus();
	}
	
	/**
	 * Groups cities by the upper-cased first pinyin letter; cities without pinyin share one
	 * heading with no letter. keyList keeps first-appearance order, so headings follow the list
	 * rather than the alphabet: Shanghai, Beijing, Suzhou gives S (Shanghai, Suzhou) then B
	 * (Beijing).
	 */
	private void makeMap()
	{
		if(list == null)
			return;
		
		// The map and key list are reused across renders and cleared each time.
		if(map == null)
			map = new HashMap<String, List<CityInfo>>();
		else
			map.clear();
		if(keyList == null)
			keyList = new ArrayList<String>();
		else
			keyList.clear();
		int len = list.size();
		for (int i = 0; i < len; i++) 
		{
			CityInfo city = list.get(i);
			String pinyin = city.getPinyin();
			String key = "";
			if(pinyin!=null&&pinyin.length()>=1)
			{
				key = pinyin.substring(0, 1).toUpperCase();
			}
			List<CityInfo> cityList = map.get(key);
			
			if(cityList == null)
			{
				cityList = new ArrayList<CityInfo>();
				cityList.add(city);
				map.put(key, cityList);
				keyList.add(key);
			}
			else
			{
				cityList.add(city);
			}
		}
	}
	
	/**
	 * Each key becomes a section header followed by one row per city; an exception stops the loop,
	 * leaving the sections added so far.
	 */
	private void addAllCity(View.OnClickListener listener)
	{
		try
		{
			int size = keyList.size();
			for (int i = 0; i < size; i++) 
			{
				LinearLayout subject_layout  =  (LinearLayout)inflater.inflate(R.layout.wcc_topic_subject,null);
				TextView  subject_title = (TextView)subject_layout.findViewById(R.id.topic_subject_title);
				String key = keyList.get(i);
				subject_title.setText(key);
				List<CityInfo> cityList = map.get(key);
				int len = cityList.size();
				for (int j = 0; j < len; j++) 
				{
					CityInfo city = cityList.get(j);
					addItem(subject_layout, city.getName(), city.getId(), false, listener);
				}
				contents_layout.addView(subject_layout);
			}
		
			
		}catch(Exception e)
		{
			e.printStackTrace();
			
		}
	}
	
	protected void onDestroy()
	{
		super.onDestroy();
		searchBar.Release();
	}
	/**
	 * Per-row data stored as the row's tag: the selection icon, title view, name and city id.
	 */
	public static class ViewHolder 
	{
		public WccImageView detail;
		public TextView title;
		public String name;
		public String id;
	}
}
