/*
 * Displays a product name and a list of checking-method texts taken from the launching intent's
 * check_name and check_methods extras, or a placeholder message when there are no methods.
 * onCreate wires the views, reads the extras, then fills the screen, and the inner adapter reads
 * the methods array field directly.
 */
package com.dalvaza.compare;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvaza.R;
import com.dalvaza.WccActivity;

public class CheckTrueOrFalseActivity extends WccActivity{
	
	//顶部返回按钮
	private Button btn_back;
	//产品名称
	private TextView tv_commodity_name;
	//列表
	private ListView listView;
	//无信息标题
	private TextView tv_noinfo;
	//数据
	private String[] strarray_methods;
	//商品名称
	private String str_commodityname;
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checktrueorfalse);
		findViews();
		setListeners();
		// getInfo has to run before setInfo, which reads the fields it sets.
		getInfo();
		setInfo();
	}
	
	private void findViews(){
		btn_back = (Button) findViewById(R.id.btn_check_back);
		tv_commodity_name = (TextView) findViewById(R.id.tv_check_commodityname);
		listView = (ListView) findViewById(R.id.check_methods_list);
		tv_noinfo = (TextView) findViewById(R.id.tv_check_noinfo);
	}
	
	private void setListeners(){
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CheckTrueOrFalseActivity.this.finish();
			}
		});
	}
	
	/**
	 * Missing extras leave the fields null; setInfo treats a null array as having no data.
	 */
	private void getInfo(){
		try{
			Intent intent = getIntent();
			str_commodityname = intent.getStringExtra("check_name");
			strarray_methods = intent.getStringArrayExtra("check_methods");
		}catch(Exception e){
			
		}
	}
	
	private void setInfo(){
		tv_commodity_name.setText(str_commodityname+"的真假识别方法");
		listView.setAdapter(new listAdapter_check(this));
		listView.setClickable(false);
		// A null or empty array shows the placeholder text; otherwise the list is made visible.
		if(strarray_methods == null || strarray_methods.length == 0){
			tv_noinfo.setText("暂无该商品的验真假信息！");
			tv_noinfo.setVisibility(View.VISIBLE);
		}else{
			listView.setVisibility(View.VISIBLE);
		}
	}
	
	
	public final class ViewHolder_check{
		public TextView textView;
	}
	/**
	 * Adapter over strarray_methods; isEnabled returns false so rows cannot be selected.
	 */
	public class listAdapter_check extends BaseAdapter {
	    private LayoutInflater mInflater;
	    Context myContext ;
	    public listAdapter_check(Context c) {
	    	myContext = c ;
	        mInflater = LayoutInflater.from(c);
	 
	    }
		@Override
		public int getCount() {
			// A null array counts as zero rows, so getView is not asked for any position.
			return strarray_methods == null ? 0 : strarray_methods.length;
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
		public boolean isEnabled(int i){
			return false;
		}
		
		ViewHolder_check viewHolder ;
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String str_method = "";
			if(strarray_methods != null){
				str_method = strarray_methods[position];
			}
			
			// New rows inflate the item layout and keep their TextView in the view's tag; recycled
			// rows read it back instead of looking it up again.
			if (convertView == null) {
            	convertView = mInflater.inflate(R.layout.check_methods_item, null);
				 
 	            viewHolder = new ViewHolder_check();
 	            
 	            viewHolder.textView = (TextView)convertView.findViewById(R.id.tv_check_methods);
 	            
 	            convertView.setTag(viewHolder);
 	        }
            else
             {
                 viewHolder = (ViewHolder_check) convertView.getTag();
             }
			
			viewHolder.textView.setText(str_method);
			
			return convertView;
		}
	}
	
}
