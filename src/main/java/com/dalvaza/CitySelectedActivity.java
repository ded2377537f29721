/*
 * Lets the user pick a city from three list levels (preferred cities, provinces, and one
 * province's cities) or from the city found by location. The list field and listType are set
 * together by each loader, so a tap position is read against the list currently shown; a province
 * tap loads its cities, and a city tap saves the choice and closes. The province button and the
 * back key move between levels. A handler registered with HardWare under this activity's hash code
 * refreshes the location city, and onDestroy unregisters it.
 */
package com.dalvaza;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cydalia.datacenter.CityDataHelper;
import com.cydalia.datacenter.CityInfo;
import com.cydalia.datacenter.WccConfigure;
import com.cydalia.util.HardWare;
import com.cydalia.util.MessageConstant;
import com.cydalia.util.Validator;

import java.util.List;

public class CitySelectedActivity extends WccActivity {
	private WccApplication app;
	private Button btnProvince;
	private ListView listview;
	private CityListAdapter citylistAdapter;
	private Button btnBack;
	private List<CityInfo> list;
	private TextView cityTitle;
	private Handler handler;
	/**
	 * Which of the three list levels is shown; decides what a tap, the province button and the
	 * back key do.
	 */
	private int listType = ListType.PreferCity;
	private LinearLayout lL_location_city;
	private TextView tv_location_city;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cityselect);
		app = (WccApplication) this.getApplication();

		// Handles messages delivered through HardWare; only AddrParseSuccessed is acted on, by
		// refreshing the location row, and any exception is swallowed.
		handler=new Handler(){
			@Override
			public void handleMessage(final Message msg) {
				try{    		
					super.handleMessage(msg);
					switch(msg.what){
						case MessageConstant.LocationMsg.AddrParseSuccessed://位置信息变化结束
							updateLocaionInfo();
							break;
		                              				
					}
				}catch(Exception e){

				}
			}    		

		};
		// Registered under this.hashCode(), the same key onDestroy uses to unregister.
		HardWare.getInstance(app).RegisterHandler(handler,this.hashCode());

		findViews();
		setListeners();
		// Shows the location city or a placeholder until AddrParseSuccessed arrives; getDefCity
		// then fills the list with preferred cities.
		updateLocaionInfo();
		getDefCity();
	}

	private void findViews() {
		listview = (ListView) findViewById(R.id.ListDefaultCity);
		btnProvince = (Button) findViewById(R.id.province_btn);
		btnBack = (Button) findViewById(R.id.city_back);
		cityTitle = (TextView) findViewById(R.id.TextDefaultCity);
		lL_location_city = (LinearLayout) findViewById(R.id.lL_location_city);
		tv_location_city = (TextView) findViewById(R.id.tv_location_cityname);

	}

	private void setListeners() {

		btnProvince.setOnClickListener(onBtnClick);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		lL_location_city.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The location row does nothing until a city name is known and matches a city in
				// CityDataHelper; only then is it saved and the screen closed.
				if(Validator.isEffective(location_cityname)){
					String cityID=""; 
					CityInfo cityInfo= CityDataHelper.getInstance(app).GetCityInfoByName(location_cityname);
					if(cityInfo!=null){
						cityID=cityInfo.getId();
					}
					if(Validator.isEffective(cityID)){
						citySelected(cityID, location_cityname);
						finish();
					}
				}
				
			}
		});

		citylistAdapter = new CityListAdapter();
		listview.setAdapter(citylistAdapter);
		listview.setOnItemClickListener(new ItemClickEvent());
	}

	/**
	 * Last location city name read from HardWare, empty until a location is known.
	 */
	private String location_cityname="";
	private void updateLocaionInfo(){
		location_cityname=HardWare.getInstance(app).getLocationCity();
		if(Validator.isEffective(location_cityname)){
			tv_location_city.setText(location_cityname);
		}else{
			tv_location_city.setText("正在定位城市...");
		}
	}
	
	private void citySelected(String id, String name) {
		// Saving and the CityChanged broadcast happen only when the id differs from the stored
		// one, so reselecting the current city sends nothing.
		if (!WccConfigure.getSelectedCityId(app).equals(id)) {
			WccConfigure.setSelectedCityId(app, id);
			WccConfigure.setSelectedCityName(app, name);
			app.getHardware().sendMessage(MessageConstant.CityChanged);
		}
	}

	private void getDefCity() {
		list = app.getDataProvider().getPreferCitysInfo();
		listType = ListType.PreferCity;
		cityTitle.setText(R.string.city_point);
		btnProvince.setText(R.string.city_sel_province);
		citylistAdapter.setData(list.toArray());
		citylistAdapter.notifyDataSetChanged();
		listview.setSelection(0);
	}

	private void getProvince() {
		list = app.getDataProvider().getProvincesInfo();
		listType = ListType.Province;
		cityTitle.setText(R.string.city_sel_province);

		btnProvince.setText(R.string.city_sel_point);
		citylistAdapter.setData(list.toArray());
		citylistAdapter.notifyDataSetChanged();
		listview.setSelection(0);
	}

	/**
	 * Must be called while list holds the provinces, since ProvinceListpos indexes it before list
	 * is replaced by that province's cities.
	 */
	private void getCitys(int ProvinceListpos) {
		if (list == null)
			return;
		String provinceId = list.get(ProvinceListpos).getId();
		String provinceName = list.get(ProvinceListpos).getName();
		list = app.getDataProvider().getCitysInfo(provinceId);
		listType = ListType.CityOfProvince;
		cityTitle.setText(provinceName);
		btnProvince.setText(R.string.city_sel_province);
		citylistAdapter.setData(list.toArray());
		citylistAdapter.notifyDataSetChanged();
		listview.setSelection(0);
	}

	private class ItemClickEvent implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, final View view, int pos,
				long id) {
			if (list == null) {
				return;
			}
			// Id and name are read at every level, but used only when the tapped row is a city.
			String cityId = list.get(pos).getId();
			String name = list.get(pos).getName();
			if (ListType.Province == listType) {
				getCitys(pos);
			} else if (listType == ListType.PreferCity) {
				citySelected(cityId, name);
				finish();
			} else if (listType == ListType.CityOfProvince) {
				citySelected(cityId, name);
				finish();
			} else {
				finish();
			}
		}
	}

	/**
	 * Toggles between provinces and preferred cities; from a province's city list it goes back to
	 * the provinces.
	 */
	private final View.OnClickListener onBtnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (listType == ListType.Province)
				getDefCity();
			else
				getProvince();
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res = false;
		
		// Back steps up one level: province cities to provinces, provinces to preferred cities,
		// preferred cities closes the screen; the key is always consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			switch(listType){
			case ListType.PreferCity:
				finish();				
				break;
			case ListType.Province:
				getDefCity();				
				break;
				
			case ListType.CityOfProvince:
				getProvince();
				break;
			}
			
			res = true;
		}else{
			res = super.onKeyDown(keyCode, event);
		}
		
		return res;
	}

	
	private interface ListType {
		int PreferCity = 0;
		int Province = 1;
		int CityOfProvince = 2;
	}

		@Override
		protected void onDestroy() {
			// Exceptions from teardown or unregistering are swallowed.
			try{
				super.onDestroy();
				HardWare.getInstance(app).UnRegisterHandler(this.hashCode());
			}catch(Exception e){
				
			}		
		}

	/**
	 * Adapter over a plain array of CityInfo set by setData; the click handler reads list rather
	 * than the adapter, so getItem returning null does not affect selection.
	 */
	private  class CityListAdapter extends BaseAdapter {                       
		public LayoutInflater inflater;
		private Object[] data = null;
		
		public CityListAdapter(){
			inflater=LayoutInflater.from(app);
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public void setData(Object[] input) {
			data = input;
		}

		@Override
		public int getCount() {
			return data == null ? 0 : data.length;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (data == null)
				return null;
			CityInfo info = (CityInfo) data[position];
			ViewHolder holder = null;
			// Rows are reused: a view is inflated and its two text views cached in a ViewHolder
			// tag only when convertView is null.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.citylistitem, null);

				holder = new ViewHolder();
				holder.Id = (TextView) convertView.findViewById(R.id.cityid);
				holder.Name = (TextView) convertView
						.findViewById(R.id.cityname);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.Id.setText(info.getId());
			holder.Name.setText(info.getName());


			return convertView;
		}

		private final class ViewHolder {
			private TextView Id;
			private TextView Name;
		}

	}
}
