/*
 * Lists express delivery companies in an expandable list and lets the user either pick one or edit
 * which companies sit in the top group. getAndProcessData loads the top, common and other lists
 * from the application's database. It then rebuilds the parallel groupList and childList: a top
 * group, one group per uppercase first pinyin letter of the common companies, and an "other"
 * group. showExpressInfo and setAllState hand those lists to the adapter as arrays and expand
 * every group. Tapping a company opens the scanner when the launch intent carried no barcode, or
 * the logistics detail screen with the barcode when it did. Finished image loads come back through
 * the handler and redraw the list.
 */
package com.dalvaza.compare;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvaza.R;
import com.dalvaza.WccApplication;
import com.dalvaza.scan.BarcodeScanActivity;
import com.cydalia.datacenter.DataBaseHelper;
import com.cydalia.datacenter.ExpressBaseInfo;
import com.cydalia.datacenter.ImageAble;
import com.cydalia.datacenter.ImagesNotifyer;
import com.cydalia.datacenter.WccReportManager;
import com.cydalia.listener.OnImageUpdateListener;
import com.cydalia.util.HardWare;
import com.cydalia.util.MessageConstant;
import com.cydalia.util.Validator;
import com.cydalia.util.WccImageView;
import com.cydalia.util.WccSearchBarSimple;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExpressInquiryActivity extends Activity {

	private final String TAG = ExpressInquiryActivity.class.getSimpleName();
	private WccApplication app;

	private Button btn_back, btn_edit, btn_finish;
	private TextView title;
	private WccSearchBarSimple searchBar;
	private ExpandableListView listView;
	private ExpandableListViewaAdapter adapter;
	private ImagesNotifyer imagesnotifyer;

	/**
	 * Both values come from the launching intent's extras. Whether barcode is null decides where a
	 * non-edit child tap navigates.
	 */
	private String barcode;
	private String format;

	private Handler handler;

	/**
	 * These hold the raw query results for the three sections. saveCustomList decides what to
	 * write by comparing each item's selection flag with the list it came from.
	 */
	private List<ExpressBaseInfo> top;
	private List<ExpressBaseInfo> common;
	private List<ExpressBaseInfo> other;
	/**
	 * Maps a first-letter key to the common companies that have that key. keyList records the keys
	 * in first-seen order, so letter groups follow the query order rather than hash order.
	 */
	private HashMap<String, List<ExpressBaseInfo>> map;
	private List<String> keyList;

	/**
	 * These lists run in parallel: index i of groupList is a header label and index i of childList
	 * holds its companies. The child click listener indexes childList by group position, so both
	 * must match the arrays last passed to the adapter.
	 */
	private List<String> groupList = null;
	private List<List<ExpressBaseInfo>> childList = null;

	/**
	 * While this is true, the back button and back key leave edit mode instead of closing the
	 * screen.
	 */
	private boolean inEdit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expressinquiry);
		app = (WccApplication) this.getApplication();
		findViews();
		setListeners();

		Intent intent = getIntent();
		barcode = intent.getStringExtra("scan_result");
		format = intent.getStringExtra("result_type");

		// The handler handles close requests and image-loaded notices. It is registered with the
		// application's hardware object under this activity's hashCode, and onDestroy unregisters
		// it under the same key.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				try {
					switch (msg.what) {
					// close request addressed to this screen
					case MessageConstant.MainMessage.FinishActivity: {
						final String tag = (String) msg.obj;
						// Close requests with any other tag are ignored.
						if ("ExpressInquiry".equals(tag)) {
							ExpressInquiryActivity.this.finish();
							beforeExit();
						}
						break;
					}
					// an item image finished loading
					case MessageConstant.ImageChanged: {
						// msg.obj is the item's toString key, as posted by ImageListener, and
						// matches the key that getChildView tagged on the image view.
						imagesnotifyer.UpdateView((String) msg.obj);
						adapter.notifyDataSetChanged();
						break;
					}
					}
				} catch (Exception ex) {
				}
				super.handleMessage(msg);
			}
		};
		app.getHardware().RegisterHandler(handler, this.hashCode());
		// This must exist before the adapter draws rows, because getChildView calls putTag on it.
		imagesnotifyer = new ImagesNotifyer();
		// A null keyword loads every company for the first display.
		getAndProcessData(null);
		showExpressInfo();
		listView.requestFocus();
	}

	/**
	 * Groups companies by the uppercase first character of their pinyin. Entries with null or
	 * empty pinyin go into no group. Example: pinyin shunfeng, yuantong, shentong in that order
	 * gives keyList [S, Y], with S holding the first and third companies.
	 */
	private void makeMap(List<ExpressBaseInfo> infoList) {
		// The map and key list are reused across searches, so they are cleared rather than
		// replaced.
		if (null == map)
			map = new HashMap<String, List<ExpressBaseInfo>>();
		else
			map.clear();

		if (null == keyList)
			keyList = new ArrayList<String>();
		else
			keyList.clear();

		int len = infoList.size();
		for (int i = 0; i < len; i++) {
			ExpressBaseInfo info = infoList.get(i);
			String name = info.getPinyin();
			if (null != name && name.length() != 0) {
				String key = name.substring(0, 1).toUpperCase();
				List<ExpressBaseInfo> tmpList = map.get(key);
				if (null == tmpList) {
					tmpList = new ArrayList<ExpressBaseInfo>();
					tmpList.add(info);
					map.put(key, tmpList);
					keyList.add(key);
				} else
					tmpList.add(info);
			}
		}
	}

	private void getData(String keyword) {
		// A null or empty keyword runs the unfiltered queries; any other keyword runs the keyword
		// versions of all three.
		if (null == keyword || keyword.length() == 0) {
			top = app.getOtherDatabase().getTopExpress();
			common = app.getOtherDatabase().getCommonExpress();
			other = app.getOtherDatabase().getOtherExpress();
		} else {
			top = app.getOtherDatabase().getTopExpress(keyword);
			common = app.getOtherDatabase().getCommonExpress(keyword);
			other = app.getOtherDatabase().getOtherExpress(keyword);
		}
	}

	/**
	 * Groups are added in a fixed order: top, then the common letters, then other. A null or empty
	 * section adds no group, so the group count ranges from zero to two plus the number of
	 * letters.
	 */
	private void getAndProcessData(String keyword) {
		getData(keyword);

		if (groupList == null)
			groupList = new ArrayList<String>();
		else
			groupList.clear();

		if (childList == null)
			childList = new ArrayList<List<ExpressBaseInfo>>();
		else
			childList.clear();

		if (null != top && top.size() > 0) {
			int size = top.size();
			// Every top item starts selected, so edit mode shows it checked and saveCustomList can
			// detect an uncheck.
			for (int i = 0; i < size; i++)
				top.get(i).setSelected(true);
			groupList.add("常用");
			childList.add(top);
		}

		if (null != common && common.size() > 0) {
			makeMap(common);
			int size = keyList.size();
			for (int i = 0; i < size; i++) {
				String key = keyList.get(i);
				List<ExpressBaseInfo> infoList = map.get(key);
				groupList.add(key);
				// The list added here is the same object stored in map, so later changes to it
				// show in both places.
				childList.add(infoList);
			}
		}

		if (null != other && other.size() > 0) {
			groupList.add("其他");
			childList.add(other);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void findViews() {
		btn_back = (Button) findViewById(R.id.btn_expressinquiry_back);
		btn_edit = (Button) findViewById(R.id.btn_expressinquiry_edit);
		btn_finish = (Button) findViewById(R.id.btn_expressinquiry_finish);
		listView = (ExpandableListView) findViewById(R.id.list_expressinquiry);
		title = (TextView) findViewById(R.id.tv_expressinquiry_titlename);
		searchBar = (WccSearchBarSimple) findViewById(R.id.express_search_bar);
		btn_edit.setVisibility(View.VISIBLE);
		btn_finish.setVisibility(View.GONE);
	}

	/**
	 * Reloads the unfiltered data first, which drops any search filter and replaces the lists, and
	 * with them any selections not yet saved. It then switches the header buttons and title and
	 * marks each item's edit state.
	 */
	private void setAllState(boolean isEdit) {
		getAndProcessData(null);
		if (isEdit) {
			btn_edit.setVisibility(View.GONE);
			btn_finish.setVisibility(View.VISIBLE);
			title.setText("快递编辑");
			inEdit = true;
		} else {
			btn_edit.setVisibility(View.VISIBLE);
			btn_finish.setVisibility(View.GONE);
			title.setText("快递查询");
			inEdit = false;
		}

		// Edit state is set on each item because getChildView and the child click listener read it
		// from the item, not from inEdit.
		int len = childList.size();
		for (int i = 0; i < len; i++) {
			List<ExpressBaseInfo> infoList = childList.get(i);
			int size = infoList.size();
			for (int j = 0; j < size; j++) {
				ExpressBaseInfo info = infoList.get(j);
				info.setEditState(isEdit);
			}
		}

		adapter.setData(groupList.toArray(), childList.toArray());
		adapter.notifyDataSetChanged();
		expandAll();
	}

	private void setListeners() {
		searchBar.setHint("请输入快递公司（汉字或拼音）");
		searchBar
				.setSearchClickListener(new ExpressSearchClickListener(searchBar));
		searchBar.clear();
		// Back behaves like the back key in onKeyDown: in edit mode it leaves edit mode, otherwise
		// it closes the screen.
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (inEdit) {
					setAllState(false);
					searchBar.setVisibility(View.VISIBLE);
				} else {
					ExpressInquiryActivity.this.finish();
					beforeExit();
				}
			}
		});

		btn_edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The search bar is cleared and hidden in edit mode, since setAllState always
				// shows unfiltered data.
				searchBar.clear();
				searchBar.setVisibility(View.GONE);
				setAllState(true);
			}
		});

		btn_finish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Selections must be saved before setAllState reloads, because the reload replaces
				// the lists that hold them.
				saveCustomList();
				setAllState(false);
				searchBar.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Writes only changes. An unchecked top item is removed from the top group, and a checked
	 * common or other item is added to it. Checked top items and unchecked others cause no write.
	 */
	private void saveCustomList() {
		int size = 0;
		int i = 0;
		if (null != top) {
			size = top.size();
			for (i = 0; i < size; i++) {
				ExpressBaseInfo info = top.get(i);
				if (!info.isSelected())
					DataBaseHelper.getInstance(app).updateTopExpress(
							info.getCompanyName(), false);
			}
		}

		if (null != common) {
			size = common.size();
			for (i = 0; i < size; i++) {
				ExpressBaseInfo info = common.get(i);
				if (info.isSelected())
					DataBaseHelper.getInstance(app).updateTopExpress(
							info.getCompanyName(), true);
			}
		}

		if (null != other) {
			size = other.size();
			for (i = 0; i < size; i++) {
				ExpressBaseInfo info = other.get(i);
				if (info.isSelected())
					DataBaseHelper.getInstance(app).updateTopExpress(
							info.getCompanyName(), true);
			}
		}
	}

	private void updateView(ExpressBaseInfo info, View v) {
		// v is a row built by getChildView, so its tag is an ExpressHolder. The item's flag and
		// the checkbox are toggled together.
		ExpressHolder holder = (ExpressHolder) v.getTag();
		holder.check.setVisibility(View.VISIBLE);
		if (info.isSelected()) {
			info.setSelected(false);
			holder.check.setChecked(false);
		} else {
			info.setSelected(true);
			holder.check.setChecked(true);
		}
	}

	private void showExpressInfo() {
		if (null != imagesnotifyer)
			imagesnotifyer.Clear();
		// The adapter and click listener are created only on the first call; later calls, such as
		// after a search, just rebind the data.
		if (null == adapter) {
			adapter = new ExpandableListViewaAdapter(this);
			listView.setAdapter(adapter);
			listView.setDividerHeight(1);
			listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

				@Override
				public boolean onChildClick(ExpandableListView parent, View v,
						int groupPosition, int childPosition, long id) {

					List<ExpressBaseInfo> list = childList.get(groupPosition);
					ExpressBaseInfo info = list.get(childPosition);
					// In edit mode a tap toggles the selection; otherwise it navigates.
					if (info.inEditState())
						updateView(info, v);
					else {
						try {
							// With no barcode, the scanner opens with ScanType 3 and the company
							// name. With a barcode, the company, barcode and format go to the
							// detail screen and this screen closes.
							if (barcode == null) {
								Intent intent = new Intent(ExpressInquiryActivity.this, BarcodeScanActivity.class);
								intent.putExtra("ScanType", 3);
								intent.putExtra("expressName", info.getCompanyName());
								ExpressInquiryActivity.this.startActivity(intent);
							} else {
								Intent intent = new Intent(
										ExpressInquiryActivity.this,
										LogisticsDetailActivity.class);
								intent.putExtra("expressName",
										info.getCompanyName());
								intent.putExtra("scan_result", barcode);
								intent.putExtra("result_type", format);
								ExpressInquiryActivity.this
										.startActivity(intent);
								ExpressInquiryActivity.this.finish();
							}
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
							Toast.makeText(ExpressInquiryActivity.this,
									"警告！当前系统可用内存不足...无法打开摄像头！",
									Toast.LENGTH_SHORT).show();
						}
						// A report is logged for every non-edit tap, including one where the error
						// above was caught.
						WccReportManager.getInstance(ExpressInquiryActivity.this).addReport(ExpressInquiryActivity.this, "Show","Express",info.getCompanyName());
					}
					return true;
				}
			});
		}

		if (groupList != null && groupList.size() > 0) {
			adapter.setData(groupList.toArray(), childList.toArray());
			adapter.notifyDataSetChanged();
			expandAll();
		} else {
			adapter.setData(null, null);
			adapter.notifyDataSetChanged();
			Toast.makeText(this, "对不起, 没有找到符合条件的快递公司！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Every group is expanded, so headers act as section labels and each company is visible.
	 */
	private void expandAll() {
		if (null != groupList) {
			int size = groupList.size();
			for (int i = 0; i < size; i++)
				listView.expandGroup(i);
		}
	}

	/**
	 * Posts ImageChanged to this activity's handler with the item's toString key once its image
	 * updates; with a null item it posts nothing.
	 */
	class ImageListener implements OnImageUpdateListener {

		ImageAble info;

		ImageListener(ImageAble Image) {
			info = Image;
		}

		@Override
		public void OnImageUpdate() {
			if (info != null) {
				HardWare.sendMessage(handler, MessageConstant.ImageChanged,
						info.toString());
			}
		}

	}

	/**
	 * Caches a row's child views, stored as the row view's tag.
	 */
	static class ExpressHolder {
		public WccImageView imageview;
		public TextView nameview;
		public LinearLayout layout;
		public CheckBox check;
	}

	/**
	 * Reads groups and childs as Object arrays given to setData. childs[i] must be a List of
	 * ExpressBaseInfo matching groups[i]. With null arrays, every count is zero.
	 */
	class ExpandableListViewaAdapter extends BaseExpandableListAdapter {

		Activity activity;
		LayoutInflater inflater;
		Object[] groups;
		Object[] childs;
		/**
		 * One holder field is reassigned on each getChildView call rather than kept per row.
		 */
		ExpressHolder holder;

		public void setData(Object[] groupData, Object[] childData) {
			groups = groupData;
			childs = childData;
		}

		public ExpandableListViewaAdapter(Activity activity) {
			this.activity = activity;
			inflater = LayoutInflater.from(this.activity);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			Object child = null;
			if (null != childs && childs.length != 0) {
				List<ExpressBaseInfo> list = (List<ExpressBaseInfo>) childs[groupPosition];
				if (null != list && list.size() != 0) {
					child = list.get(childPosition);
				}
			}
			return child;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are just positions, and hasStableIds reports false.
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// Returns null when no item exists at the position. Otherwise it reuses convertView
			// through its holder tag.
			View view = null;
			ExpressBaseInfo info = (ExpressBaseInfo) getChild(groupPosition,
					childPosition);
			if (null != info) {
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.expressinfo_item,
							null);
					holder = new ExpressHolder();
					holder.layout = (LinearLayout) convertView
							.findViewById(R.id.express_item_layout);
					holder.nameview = (TextView) convertView
							.findViewById(R.id.tv_express_item_name);
					holder.imageview = (WccImageView) convertView
							.findViewById(R.id.img_express_item);
					holder.check = (CheckBox) convertView
							.findViewById(R.id.express_item_select);
					convertView.setTag(holder);
				} else
					holder = (ExpressHolder) convertView.getTag();

				holder.layout.setBackgroundResource(R.drawable.bg_color_list);
				// Tags the image view with the item's key, so a later ImageChanged message can
				// find the view to refresh.
				imagesnotifyer.putTag(info.toString(), info, holder.imageview);
				Bitmap bmp = info.LoadBitmap(new ImageListener(info));
				// A null or recycled bitmap shows the default image. The listener passed in is
				// what later posts ImageChanged.
				if (null != bmp && !bmp.isRecycled()) {
					holder.imageview.setImageBitmap(bmp);
				} else
					holder.imageview.setImageResource(R.drawable.default_bmp);
				String result = info.getCompanyName();
				// A name that fails Validator.isEffective is replaced by a fixed fallback label.
				if (!Validator.isEffective(result))
					result = "未知";
				holder.nameview.setText(result);

				// The checkbox appears only in edit state and mirrors the item's selection flag.
				if (info.inEditState()) {
					holder.check.setVisibility(View.VISIBLE);
					if (info.isSelected())
						holder.check.setChecked(true);
					else
						holder.check.setChecked(false);
				} else
					holder.check.setVisibility(View.GONE);

				view = convertView;
			}
			return view;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			int count = 0;
			if (null != childs && childs.length != 0) {
				List<ExpressBaseInfo> list = (List<ExpressBaseInfo>) childs[groupPosition];
				if (null != list && list.size() != 0) {
					count = list.size();
				}
			}
			return count;
		}

		@Override
		public Object getGroup(int groupPosition) {
			Object group = null;
			if (null != groups && groups.length != 0) {
				group = groups[groupPosition];
			}
			return group;
		}

		@Override
		public int getGroupCount() {
			int count = 0;
			if (null != groups && groups.length != 0)
				count = groups.length;
			return count;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		/**
		 * Headers are plain TextViews built in code; a recycled convertView is reused as one.
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View view;
			String string = (String) getGroup(groupPosition);
			if (string == null)
				view = null;
			else {
				TextView text;
				if (convertView == null) {
					AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					text = new TextView(activity);
					text.setLayoutParams(lp);
					text.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
					// Padding is given in pixels, while setTextSize(18) is in scaled pixels by
					// default.
					text.setPadding(65, 10, 0, 10);
					text.setTextColor(Color.BLUE);
					text.setTextSize(18);
					text.setBackgroundColor(Color.WHITE);
				} else {
					text = (TextView) convertView;
				}
				text.setText(string);
				view = text;
			}
			return view;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	class ExpressSearchClickListener extends WccSearchBarSimple.SearchClickListener {

		ExpressSearchClickListener(WccSearchBarSimple searchBar) {
			// The qualified superclass constructor call is needed because SearchClickListener is
			// an inner class of WccSearchBarSimple.
			searchBar.super();
		}

		@Override
		public void startSearch(String keyWords, int type) {
			// Runs the keyword queries and shows the result, with a toast when nothing matches.
			getAndProcessData(keyWords);
			showExpressInfo();

		}

		@Override
		public void storeKeywords(String keywords) {

		}
	}

	/**
	 * Empties the adapter before releasing each item, so the list no longer points at released
	 * items. It then clears all lists and sets them to null.
	 */
	private void beforeExit() {
		try {
			if (null != adapter) {
				adapter.setData(null, null);
				adapter.notifyDataSetChanged();
			}

			if (null != imagesnotifyer)
				imagesnotifyer.Clear();

			if (null != groupList) {
				groupList.clear();
				groupList = null;
			}

			if (null != childList) {
				int len = childList.size();
				for (int i = 0; i < len; i++) {
					List<ExpressBaseInfo> list = childList.get(i);
					int size = list.size();
					for (int j = 0; j < size; j++) {
						ExpressBaseInfo info = list.get(j);
						if (info != null)
							info.Release();
					}
				}

				childList.clear();
				childList = null;
			}

			map.clear();
			map = null;
			keyList.clear();
			keyList = null;
			top.clear();
			top = null;
			common.clear();
			common = null;
			other.clear();
			other = null;
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bol = false;
		// The back key is handled here and false is returned for it. Other keys go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (inEdit) {
				setAllState(false);
				searchBar.setVisibility(View.VISIBLE);
			} else {
				ExpressInquiryActivity.this.finish();
				beforeExit();
			}
		} else {
			bol = super.onKeyDown(keyCode, event);
		}
		return bol;
	}

	@Override
	protected void onDestroy() {
		try {
			// Releases the search bar and removes the handler under the same hashCode key used
			// when it was registered.
			searchBar.Release();
			((WccApplication) getApplication()).getHardware().UnRegisterHandler(this.hashCode());
		} catch (Exception e) {
		}
		super.onDestroy();
	}

}
