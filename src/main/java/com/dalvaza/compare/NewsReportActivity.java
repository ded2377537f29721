/*
 * Shows the media reports for the barcode named by the "key" extra. getInfo looks up the
 * BarcodeInfo in the data provider and frees that key at once. The activity toasts and finishes
 * when the barcode, its commodity or its report list is missing or empty. Each row shows a
 * report's title and its description after a source label. Tapping a row opens the report's
 * website through HardWare.startWebView.
 */
package com.dalvaza.compare;

import android.content.Context;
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
import android.widget.Toast;

import com.dalvaza.R;
import com.dalvaza.WccActivity;
import com.dalvaza.WccApplication;
import com.cydalia.datacenter.BarcodeInfo;
import com.cydalia.datacenter.CommodityInfo;
import com.cydalia.datacenter.MediaInfo;
import com.cydalia.util.HardWare;

import java.util.List;

public class NewsReportActivity extends WccActivity {

	private Button btn_back;
	private Intent intent;
	private String key = "";
	private BarcodeInfo barcodeInfo;
	private CommodityInfo commodityInfo;
	/**
	 * Filled by getInfo; both the adapter and the click listener index into it by list position.
	 */
	private List<MediaInfo> list_mediaInfo;
	private ListView listView;

	private final String TAG = "NewsReportActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.newsreport);

		findViews();
		setListeners();
		intent = getIntent();
		key = intent.getStringExtra("key");

		// getCount reads list_mediaInfo when the list asks for it, so setting the adapter before
		// getInfo still shows the loaded reports.
		listView.setAdapter(new listAdapter_newsreport(this));
		listView.setDividerHeight(1);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Overwritten on every click with the site of the tapped report.
			String str_url = "";

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MediaInfo info = list_mediaInfo.get(position);
				str_url = info.getWebSite();
				HardWare.startWebView(str_url, NewsReportActivity.this);//打开网站
			}
		});
		getInfo();

	}

	private void findViews() {

		btn_back = (Button) findViewById(R.id.btn_newsreport_back);
		listView = (ListView) findViewById(R.id.list_newsreport);
	}

	private void setListeners() {

		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private void getInfo() {

		// freeBarcode runs right after the lookup, so this screen works only from the references
		// it takes during getInfo.
		barcodeInfo = ((WccApplication) getApplication()).getDataProvider().getCurBarcodeInfo(key);
		((WccApplication) getApplication()).getDataProvider().freeBarcode(key);

		// Each of the three missing cases (no barcode, no commodity, null or empty report list)
		// ends the same way: a "no data" toast and finish.
		if (barcodeInfo != null) {
			commodityInfo = barcodeInfo.getCommodity();
			if (commodityInfo != null) {
				list_mediaInfo = commodityInfo.getMediaReports();
				if (list_mediaInfo != null && list_mediaInfo.size() > 0) {
					//nothing to do
				} else {
					Toast.makeText(this, "暂无相关数据!", Toast.LENGTH_SHORT).show();
					// finish only asks for the activity to close, and onCreate still returns
					// normally after it.
					finish();
				}
			} else {
				Toast.makeText(this, "暂无相关数据!", Toast.LENGTH_SHORT).show();
				finish();
			}
		} else {
			Toast.makeText(this, "暂无相关数据!", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	public final class ViewHolder_newsreport {

		public TextView tv_content;
		public TextView tv_source;
		public LinearLayout layout;

	}

	public class listAdapter_newsreport extends BaseAdapter {
		Context myContext;
		private LayoutInflater mInflater;
		ViewHolder_newsreport viewHolder;

		public listAdapter_newsreport(Context context) {

			myContext = context;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// A null report list gives an empty list rather than an error.
			return (list_mediaInfo == null) ? 0 : list_mediaInfo.size();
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
		public View getView(final int position, View convertView, ViewGroup viewgroup) {

			MediaInfo info = list_mediaInfo.get(position);
			// A null entry in the report list yields no row view for that position.
			if (info == null) return null;

			String str_content = info.getTitle();
			String str_source = info.getDescription();

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.newsreport_item, null);
				viewHolder = new ViewHolder_newsreport();

				viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_newsreport_item_content);//内容
				viewHolder.tv_source = (TextView) convertView.findViewById(R.id.tv_newsreport_item_source);//来源
				viewHolder.layout = (LinearLayout) convertView.findViewById(R.id.lLayout_newsreport_item);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder_newsreport) convertView.getTag();
			}

			viewHolder.tv_content.setText(str_content);
			// The description is shown after a "source:" label.
			viewHolder.tv_source.setText("来源:" + str_source);

			viewHolder.layout.setBackgroundResource(R.drawable.bg_color_list);
			return convertView;
		}
	}

}
