/*
 * Lists the stores that supply one coupon and opens a store's detail screen when a row is tapped.
 * onCreate looks up the views, attaches listeners and then calls getInfo, which finds the coupon
 * from the intent extras and attaches the adapter. The click listener reads suppliers only when a
 * row is tapped, so it can be attached before the list is filled. The row count comes from the
 * coupon's supplier count, and the rows come from the suppliers list.
 */
package com.dalvaza.vendor;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvaza.R;
import com.dalvaza.WccActivity;
import com.dalvaza.WccApplication;
import com.cydalia.datacenter.CouponInfo;
import com.cydalia.datacenter.CouponItemInfo;
import com.cydalia.datacenter.StoreInfo;

import java.util.List;

public class CouponSupplierActivity extends WccActivity {
	private ListView listView_couponsupplier;
	CouponItemInfo coupon;
	List<StoreInfo> suppliers;
	int ItemPos = 0;
	String Invoker;
	listAdapter_supplier listAdapter;
	Button quit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.couponsupplier);
		findViews();
		setListeners();
		getInfo();
	}
	void findViews(){
		listView_couponsupplier = (ListView) findViewById(R.id.couponsupplier_list);
		quit = (Button) findViewById (R.id.btn_coupon_back);
	}
	
	void setListeners(){
		listView_couponsupplier.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Rows with a null store id do nothing. Others pass that id as vsid_result
				// together with the fixed RequireAction value.
				if(suppliers.get(position).getId()!=null){
					Intent intent = new Intent(CouponSupplierActivity.this,VendorDetailActivity.class);
					intent.putExtra("vsid_result", suppliers.get(position).getId());		//VSid
					intent.putExtra("RequireAction",11469302);
					startActivity(intent);
				}
			}
			
		});
		
		quit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}

	/**
	 * The invoker extra picks the source. CouponDetail or QRCode use the current data of the city
	 * coupon agent named by AgentKey, and UserInfo uses the current user's coupons. Any other
	 * value leaves coupon null, so the list has no rows.
	 */
	private void getInfo(){
		CouponInfo couponinfo = null;
		Intent intent = getIntent();
		ItemPos = intent.getIntExtra("position", 0);
		Invoker = intent.getStringExtra("invoker");
		String Agentkey  = intent.getStringExtra("AgentKey");
		if("CouponDetail".equals(Invoker) || "QRCode".equals(Invoker)){
			couponinfo = ((WccApplication)getApplication()).getDataProvider().getCityCouponAgent(Agentkey).getCurData();				
		}
		else if("UserInfo".equals(Invoker)){
			couponinfo = ((WccApplication)getApplication()).getDataProvider().getCurUserInfo().getCouponinfo();
		}
		if(couponinfo!=null){
			int size =couponinfo.getSize();
			// An out-of-range position, such as 4 with 3 coupons, leaves coupon null instead of
			// throwing.
			if(ItemPos >= 0 && ItemPos < size)
				coupon = couponinfo.getItem(ItemPos);
			if(coupon!=null){
				suppliers = coupon.getSuppliers();
			}
		}
		listAdapter=new listAdapter_supplier();
		listView_couponsupplier.setAdapter(listAdapter);
		listView_couponsupplier.setDividerHeight(1);
		
	}
	public class listAdapter_supplier extends BaseAdapter{
		private LayoutInflater mInflater = LayoutInflater.from(((WccApplication)getApplication()).getContext());
		ViewHolder viewHolder;
		@Override
		public int getCount() {
			// The count comes from getSupplierSize, while getView takes each row from the
			// suppliers list fetched in getInfo.
			return coupon!=null?coupon.getSupplierSize():0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(suppliers==null)
				return null;
			StoreInfo supplier_item = suppliers.get(position); 
			String supplier_name = supplier_item.getName();
			
			// New rows are inflated once and keep their ViewHolder in the tag. Recycled rows reuse
			// it, so only the background and the name are set each time.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.couponsupplier_item, null);
				viewHolder = new ViewHolder();
				viewHolder.layout = (LinearLayout) convertView.findViewById(R.id.couponsupplier_item_view);
				viewHolder.textView_name = (TextView)convertView.findViewById(R.id.couponsupplier_item_name);
				viewHolder.textView_addr =  (TextView)convertView.findViewById(R.id.couponsupplier_item_addr);
				viewHolder.layout.setBackgroundResource(R.drawable.bg_color_list);
				convertView.setTag(viewHolder);
			}
			else 
				viewHolder = (ViewHolder) convertView.getTag();
			viewHolder.layout.setBackgroundResource(R.drawable.bg_color_list);
			viewHolder.textView_name.setText(supplier_name);
			
			return convertView;
		}
		
		class ViewHolder{
			LinearLayout layout;
			TextView textView_name;
			TextView textView_addr;
		}
		
	}

}
