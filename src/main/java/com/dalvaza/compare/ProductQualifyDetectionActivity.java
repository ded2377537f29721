/*
 * Shows the quality-inspection results of the commodity whose barcode is stored under the
 * "barcode_info" extra, as a numbered list coloured by result. getInfo must run before the adapter
 * is set because it fills the info list the adapter reads. A news row appears only when the
 * commodity has media reports, and it opens NewsReportActivity with the same key. Tapping a result
 * opens ExposureDetailInfoActivity and logs a "Show.QcDetail" report. The barcode is freed in
 * onDestroy, so it stays available to NewsReportActivity while this screen lives.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvaza.R;
import com.dalvaza.WccActivity;
import com.dalvaza.WccApplication;
import com.cydalia.datacenter.BarcodeInfo;
import com.cydalia.datacenter.InspectResultInfo;
import com.cydalia.datacenter.MediaInfo;
import com.cydalia.datacenter.WccReportManager;

import java.util.List;

public class ProductQualifyDetectionActivity extends WccActivity {

	private Button btn_back;
	private ListView listView_qualify;
	private TextView textView;
	private RelativeLayout rLayout_news;

	private Intent intent;
	private String product_name;
	private String key;
	private BarcodeInfo barcodeinfo;
	private List<MediaInfo> list_mediaInfo;
	private List<InspectResultInfo> info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.product_qualify_detection);

		findViews();
		setListeners();

		// getInfo reads the extras from this field, so it has to be assigned first.
		intent = getIntent();
		getInfo();
		// When getInfo found no barcode, info is still null and the adapter reports zero rows.
		listView_qualify.setAdapter(new listAdapter_qualify(this));
		listView_qualify.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			String str_type = "";
			String str_id = "";
			boolean isPassed = false;

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// isPassed is reset on every click and becomes true only for the "qualified"
				// result; "unqualified", null or any other value leaves it false.
				str_type = info.get(position).getResult();
				isPassed = false;
				if ("合格".equals(str_type)) {
					isPassed = true;
				} else if ("不合格".equals(str_type)) {
					isPassed = false;
				}
				str_id = info.get(position).getId();
				Intent intent = new Intent(ProductQualifyDetectionActivity.this, ExposureDetailInfoActivity.class);
				intent.putExtra("isPassed", isPassed);
				intent.putExtra("exposureid", str_id);
				// Tells the detail screen not to make the name clickable.
				intent.putExtra("nameClickable", false);
				startActivity(intent);
				// The report is logged after the detail screen is started, with the inspect id as
				// its value.
				WccReportManager.getInstance(ProductQualifyDetectionActivity.this).addReport(ProductQualifyDetectionActivity.this, "Show.QcDetail", "Barcode", str_id);
			}
		});

	}

	private void getInfo() {

		product_name = intent.getStringExtra("product_name");
		key = intent.getStringExtra("barcode_info");
		textView.setText(product_name);

		barcodeinfo = ((WccApplication) getApplication()).getDataProvider().getCurBarcodeInfo(key);
		// finish does not stop onCreate, which still sets the adapter and listener afterwards.
		if (barcodeinfo == null) finish();
		else {
			info = barcodeinfo.getCommodity().getInspects();
			list_mediaInfo = barcodeinfo.getCommodity().getMediaReports();
			// With no reports the news row keeps the visibility set in the layout.
			if (list_mediaInfo != null && list_mediaInfo.size() > 0) {
				rLayout_news.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Freeing here, not in getInfo, keeps the barcode looked up by key until this screen is
		// destroyed; any exception is ignored.
		super.onDestroy();
		try {
			((WccApplication) getApplication()).getDataProvider().freeBarcode(key);
		} catch (Exception e) {
		}
	}

	private void findViews() {
		textView = (TextView) findViewById(R.id.tv_qualify_produce_name);
		btn_back = (Button) findViewById(R.id.btn_qualify_detection_back);
		listView_qualify = (ListView) findViewById(R.id.product_qualify_list);
		rLayout_news = (RelativeLayout) findViewById(R.id.rL_qualify_detection_news);
	}

	private void setListeners() {

		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		rLayout_news.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(ProductQualifyDetectionActivity.this, NewsReportActivity.class);
				// Passes the data-provider key, not the barcode itself, so NewsReportActivity can
				// look up the same BarcodeInfo.
				intent.putExtra("key", key);
				startActivity(intent);

			}
		});

	}

	public final class ViewHolder_qualify {

		public TextView textView;

	}

	public class listAdapter_qualify extends BaseAdapter {
		Context myContext;
		private LayoutInflater mInflater;
		ViewHolder_qualify viewHolder;

		public listAdapter_qualify(Context context) {

			myContext = context;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {

			return (info != null) ? info.size() : 0;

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
		public View getView(int position, View convertView, ViewGroup viewgroup) {

			InspectResultInfo inspectInfo = info.get(position);
			// Rows are numbered from 1, e.g. position 0 is shown as "1." before its detail text.
			int number = position + 1;
			if (inspectInfo == null) return null;

			String str_product_detail = inspectInfo.getDetail();
			String str_type = inspectInfo.getResult();

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.qualify_item, null);
				viewHolder = new ViewHolder_qualify();

				viewHolder.textView = (TextView) convertView.findViewById(R.id.tv_qualify);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder_qualify) convertView.getTag();
			}

			// Results other than the two known values keep whatever text colour the recycled row
			// view last had.
			if ("合格".equals(str_type)) {

				viewHolder.textView.setTextColor(getResources().getColorStateList(R.color.qualifiedtowhite));
			} else if ("不合格".equals(str_type)) {

				viewHolder.textView.setTextColor(getResources().getColorStateList(R.color.unqualifiedtowhite));
			}
			viewHolder.textView.setText(number + "." + str_product_detail);

			return convertView;
		}

	}

}
