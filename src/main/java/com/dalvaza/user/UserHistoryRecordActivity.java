/*
 * Shows a user's history in tabbed lists, with one PullRefreshListView and adapter for each
 * history type and the current type kept in curHistoryType. A worker thread run by startSearch
 * fetches the data and hands it to the UI handler, which stores it in userHistoryInfo and shows
 * the list for the type it was fetched for. The edit button first switches the screen to a
 * checkbox edit mode. A second press collects the keys of the checked rows, or of every row when
 * none is checked, into DeletekeysList, deletes them from the database and posts DELETE_SUCCESS so
 * the handler drops the same rows from memory. Row 0 of each list view is not a data row, so data
 * index i sits at list position i+1 throughout.
 */
package com.dalvaza.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvaza.PullRefreshListView;
import com.dalvaza.R;
import com.dalvaza.WccActivity;
import com.dalvaza.WccApplication;
import com.dalvaza.compare.LogisticsDetailActivity;
import com.dalvaza.compare.WccCommodityActivity;
import com.dalvaza.search.SearchResultActivity;
import com.cydalia.datacenter.AudioInfo;
import com.cydalia.datacenter.BehaviorInfo;
import com.cydalia.datacenter.CommodityInfo;
import com.cydalia.datacenter.DataBaseHelper;
import com.cydalia.datacenter.ExpressInfo;
import com.cydalia.datacenter.HotKeyItemInfo;
import com.cydalia.datacenter.ImageAble;
import com.cydalia.datacenter.ImagesNotifyer;
import com.cydalia.datacenter.UserHistoryInfo;
import com.cydalia.datacenter.WccReportManager;
import com.cydalia.listener.OnImageUpdateListener;
import com.cydalia.util.DataConverter;
import com.cydalia.util.HardWare;
import com.cydalia.util.MessageConstant;
import com.cydalia.util.Validator;
import com.cydalia.util.ViewHolderFactory;
import com.cydalia.util.WccImageView;
import com.cydalia.util.WccListAdapter;
import com.cydalia.util.WccTabBar;
import com.cydalia.util.WccViewHolder;

import java.util.ArrayList;
import java.util.List;

public class UserHistoryRecordActivity extends WccActivity {

	private final String TAG = UserHistoryRecordActivity.class.getSimpleName();
	/**
	 * Set in onCreate and returned by getInstance(), so it refers to the most recently created
	 * instance of this screen. Cleared in onDestroy if it still refers to that instance.
	 */
	private static UserHistoryRecordActivity instance;

	/**
	 * btn_back is visible only in edit mode and leaves it; btn_edit enters edit mode on its first
	 * press and asks to confirm deletion on its second.
	 */
	private Button btn_back, btn_edit;
	private FrameLayout layout_list_contents;
	private TextView tv_title_name;
	/**
	 * True while the screen is in delete (edit) mode; adapters read it to show a checkbox instead
	 * of the arrow, and the item-click listeners read it to choose between toggling a row and
	 * opening it.
	 */
	private boolean isCheckAble = false;

	/**
	 * Keys of the rows to delete for the current type: barcodes for scans, ids for searches,
	 * express ids for expresses, and pkids for comments. It is filled when a deletion is confirmed
	 * and cleared after the handler has applied DELETE_SUCCESS.
	 */
	private ArrayList<String> DeletekeysList = null;

	private Handler handler;

	private UserHistoryInfo userHistoryInfo;
	/**
	 * Passed to the data provider with the history type; every call to startSearch in this class
	 * passes "0".
	 */
	private String TimeStamp;

	/**
	 * History type codes. They match the tab tags "1" to "3", the arg1 of GET_HISTORYINFO_SUCCESS
	 * messages and the last field of the "Show" reports.
	 */
	private final int SCAN_HISTORY = 1;
	private final int SEARCH_HISTORY = 2;
	private final int EXPRESS_HISTORY = 3;
	private final int COMMENT_HISTORY = 4;
	private int curHistoryType = 1;

	public static final int GET_HISTORYINFO_FAIL = 103;
	public static final int GET_HISTORYINFO_SUCCESS = 104;
	public static final int DELETE_SUCCESS = 107;

	/**
	 * Set when a fetch for that type has been shown, so a later tab switch in showHistoryContents
	 * redraws from userHistoryInfo instead of fetching again. onResume resets the scan, search and
	 * express flags.
	 */
	private boolean scanLoaded = false, searchLoaded = false,
			expressLoaded = false, commentLoaded = false;

	private listAdapter_scan adapter_scan;
	private listAdapter_search adapter_search;
	private listAdapter_express adapter_express;
	private WccListAdapter adapter_comment;
	private PullRefreshListView listView_comment;

	/**
	 * Chosen in the confirm dialog: true when no row was checked, so every row of the current type
	 * is deleted. The DELETE_SUCCESS handler then also sets that type's list in userHistoryInfo to
	 * null.
	 */
	boolean deleteAll = false;
	/**
	 * Set to true when a scan item without a usable name is opened.
	 */
	boolean isNeedRefresh = false;

	/**
	 * Filled by AudioPlayKeeper messages; msg.obj is kept in whichever of these two fields its
	 * cast succeeds for.
	 */
	AudioInfo curPlayingAudioinfo;
	ViewHolderFactory.CheckableBehaviorHolder curPlayingholder;
	private boolean showImage;

	private PullRefreshListView listView_scan;
	private PullRefreshListView listView_search;
	private PullRefreshListView listView_express;

	/**
	 * Maps image keys to row views, so an ImageChanged message can redraw the view that shows the
	 * image that has just loaded.
	 */
	ImagesNotifyer imagesnotifyer;

	WccTabBar historyTab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userhistoryrecord);
		// getInstance returns this reference; onDestroy clears it only if it still points here.
		instance = this;
		
		imagesnotifyer = new ImagesNotifyer();
		
		// All four lists use multiple-choice mode so that checked rows can be read with
		// isItemChecked when deleting.
		listView_scan = new PullRefreshListView(this,30, false,false);
		listView_scan.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		listView_search = new PullRefreshListView(this,30, false,false);
		listView_search.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		listView_express = new PullRefreshListView(this,30, false,false);
		listView_express.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		listView_comment = new PullRefreshListView(this,30, false,false);
		listView_comment.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		
		// findViews must run before setListeners, which uses btn_back and btn_edit.
		findViews();
		setListeners();

		// Created before the handler and the listeners that use it.
		DeletekeysList = new ArrayList<String>();

		// Runs on the UI thread and receives fetch results, delete completions, image updates and
		// audio events. Any exception inside is caught and only printed, so a bad message cannot
		// crash the screen.
		handler = new Handler() {
			public void handleMessage(final Message msg) {
				try{
					switch (msg.what) {
					case GET_HISTORYINFO_FAIL:
						Toast.makeText(UserHistoryRecordActivity.this,
								"抱歉！获取信息失败", Toast.LENGTH_SHORT).show();
						break;
					case GET_HISTORYINFO_SUCCESS:
						// arg1 holds the type the fetch was started for; a result for another type
						// is ignored.
						if (msg.arg1 != curHistoryType)
							break;
						userHistoryInfo = (UserHistoryInfo) msg.obj;
						if (curHistoryType == SCAN_HISTORY) {
							scanLoaded = true;
							showScanHistory(true);
						} else if (curHistoryType == SEARCH_HISTORY) {
							searchLoaded = true;
							showSearchHistory(true);
						} else if (curHistoryType == EXPRESS_HISTORY) {
							expressLoaded = true;
							showExpressHistory(true);
						} else if (curHistoryType == COMMENT_HISTORY) {
							commentLoaded = true;
							showCommentHistory(true);
						}
						break;
					case DELETE_SUCCESS:

						// Removes in memory the rows that commitDelete has just removed from the
						// database, using the list views' checked states that are still set from
						// the selection.
						if (DeletekeysList != null) {
							switch (curHistoryType) {
							case SCAN_HISTORY:
								List<CommodityInfo> scanList = userHistoryInfo
										.getScans();
								if (scanList != null) {
									int size = scanList.size();
									// Walks from the end so that removing an index does not shift
									// the ones still to be visited. For example, with 3 scans and
									// list positions 1 and 3 checked, index 2 goes first and then
									// index 0; walking upwards, removing index 0 would first move
									// the item at index 2 down to index 1.
									for (int pos = size - 1; pos >= 0; --pos) {
										// Each row is unchecked before its item is removed,
										// because the list view keeps checked flags by position; a
										// flag left set would mark whichever item moves into that
										// position.
										if (listView_scan.isItemChecked(pos + 1)) {
											listView_scan.setItemChecked(pos + 1,
													false);
											CommodityInfo deleted = scanList
													.remove(pos);
											deleted.Release();
										}
									}
								}

								// With deleteAll every row was deleted, so the type's list is set
								// to null and the show method then takes its empty branch.
								if (deleteAll) {
									userHistoryInfo.Scans = null;
								}
								showScanHistory(true);
								break;
							case SEARCH_HISTORY:
								List<HotKeyItemInfo> searchList = userHistoryInfo
										.getSearchs();

								if (searchList != null) {
									int size = searchList.size();
									for (int pos = size - 1; pos >= 0; --pos) {
										if (listView_search.isItemChecked(pos + 1)) {
											listView_search.setItemChecked(pos + 1,
													false);
											searchList.remove(pos);
										}
									}
								}

								if (deleteAll) {
									userHistoryInfo.Searchs = null;
								}
								showSearchHistory(true);
								break;
							case EXPRESS_HISTORY:
								List<ExpressInfo> expressList = userHistoryInfo
										.getExpresses();

								if (expressList != null) {
									int size = expressList.size();
									for (int pos = size - 1; pos >= 0; --pos) {
										if (listView_express.isItemChecked(pos + 1)) {
											listView_express.setItemChecked(pos + 1,
													false);
											ExpressInfo deleted = expressList
													.remove(pos);
											deleted.Release();
										}
									}
								}

								if (deleteAll) {
									userHistoryInfo.Expresses = null;
								}
								showExpressHistory(true);
								break;
							case COMMENT_HISTORY:
								List<BehaviorInfo> commentList = userHistoryInfo
										.getComments();

								if (commentList != null) {
									int size = commentList.size();
									for (int pos = size - 1; pos >= 0; --pos) {
										if (listView_comment.isItemChecked(pos + 1)) {
											listView_comment.setItemChecked(pos + 1,
													false);
											BehaviorInfo deleted = commentList
													.remove(pos);
											deleted.Release();
										}
									}
								}

								if (deleteAll) {
									userHistoryInfo.Comments = null;
								}
								showCommentHistory(true);
								break;
							default:
								break;
							}
							// The keys have been applied, so the list is emptied for the next
							// deletion.
							DeletekeysList.clear();
						}
						break;

					case MessageConstant.ImageChanged:
						// msg.obj is the key that ImageListener sent, which is the same toString()
						// key under which the adapter stored the row view with putTag.
						imagesnotifyer.UpdateView((String) msg.obj);
						break;
					case MessageConstant.AudioPlayKeeper:
						// msg.obj carries either an AudioInfo or a CheckableBehaviorHolder; when
						// the cast to AudioInfo fails with a ClassCastException, the object is
						// kept as the playing holder instead.
						try {
							curPlayingAudioinfo = (AudioInfo)msg.obj;
						} catch (Exception e) {
							curPlayingholder = (ViewHolderFactory.CheckableBehaviorHolder) msg.obj;
						}
						break;
					case MessageConstant.AudioLoadFailure:
						Toast.makeText(getApplicationContext(), "下载语音失败,稍后重试", Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
					}
					super.handleMessage(msg);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		};
		
		adapter_scan = new listAdapter_scan();
		listView_scan.setAdapter(adapter_scan);
		
		adapter_search = new listAdapter_search();
		listView_search.setAdapter(adapter_search);
		
		adapter_express = new listAdapter_express();
		listView_express.setAdapter(adapter_express);

		// The comment list uses the shared adapter with a checkable behavior holder, which gets
		// this handler for its audio and image messages; its final argument is the adapter's
		// showImage flag.
		adapter_comment = new WccListAdapter(listView_comment, LayoutInflater.from(getApplicationContext()), handler, imagesnotifyer, WccViewHolder.HolderType.CheckableBehavior,true);
		listView_comment.setAdapter(adapter_comment);
		
		historyTab = (WccTabBar)findViewById(R.id.history_tabbar);
		
		// Each tab's tag string is parsed back into a history type by HistoryTabClickListener, so
		// "1", "2" and "3" select scan, search and express.
		historyTab.addTab("扫描", -1, "1", new HistoryTabClickListener(historyTab,"1"));
		historyTab.addTab("搜索", -1, "2", new HistoryTabClickListener(historyTab,"2"));
		historyTab.addTab("快递", -1, "3", new HistoryTabClickListener(historyTab,"3"));
		
		historyTab.setFillTabDone();
		
		// Registered under this activity's hashCode; onDestroy unregisters with the same key.
		HardWare.getInstance(getApplicationContext()).RegisterHandler(handler, hashCode());

		WccReportManager.getInstance(this).addReport(this, "Show", "History","1");
	}

	/**
	 * Returns the most recently created instance, or null once it has been destroyed.
	 */
	public static UserHistoryRecordActivity getInstance() {
		return instance;
	}
	
	/**
	 * Cleared by the item-click listeners when they open another screen, so returning from that
	 * screen skips one reload; onResume sets it back to true after each check.
	 */
	private boolean needReload = true;
	@Override
	protected void onResume() {
		super.onResume();
		
		// Read on each resume so that a changed image setting affects the next rows bound.
		showImage = ((WccApplication)getApplication()).getDataProvider().checkShowImage();
		
		if(needReload){
			// A full reload: clears the image mappings, drops the cached history, resets the
			// loaded flags and releases the provider's history data before fetching the current
			// type again.
			if(imagesnotifyer != null)
				imagesnotifyer.Clear();
			userHistoryInfo = null;
			scanLoaded = false;
			searchLoaded = false;
			expressLoaded = false;
			free();
			startSearch("0");
		}
		needReload = true;
	}
	
	/**
	 * Asks the application's data provider to release the history data it holds.
	 */
	public void free(){
		((WccApplication)this.getApplication()).getDataProvider().freeHistoryInfo();
	}
	
	@Override
	protected void onDestroy() {
		
		if(imagesnotifyer != null)
			imagesnotifyer.Clear();
		
		// Only clears the static reference if no newer instance has replaced it.
		if(instance == this)
			instance = null;
		
		// Unregistering and freeing run inside a try whose failures are ignored, so
		// super.onDestroy is always reached.
		try{
			((WccApplication)this.getApplication()).getHardware().UnRegisterHandler(hashCode());
			userHistoryInfo = null;
			free();
		}catch(Exception e){}
		super.onDestroy();
	}

	private void findViews() {
		btn_back = (Button) findViewById(R.id.btn_userhistoryrecord_back);
		btn_edit = (Button) findViewById(R.id.btn_userhistoryrecord_edit);
		layout_list_contents = (FrameLayout) findViewById(R.id.fL_userhistoryrecord_contents);
		tv_title_name = (TextView) findViewById(R.id.tv_userhistoryrecord_titlename);
	}

	private void setListeners() {

		listView_scan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,  int position, long id) {
				
				// Position 0 is not a data row, so clicks on it are ignored; data item i is at
				// position i+1.
				if (position == 0)
					return;

				// In browse mode a multiple-choice list still toggles the clicked row's checked
				// state, so each branch that opens a screen unchecks the row afterwards.
				if (!isCheckAble) {
					CommodityInfo scanItemInfo = (CommodityInfo) adapter_scan.getItem(position-1);
					if (scanItemInfo != null) {
						Intent intent = new Intent(UserHistoryRecordActivity.this,   WccCommodityActivity.class); 
						
						String barcode = scanItemInfo.getBarcode();
						// An item with a non-empty barcode is opened by its barcode; otherwise its
						// pkid is sent.
						if (barcode != null && !barcode.equals("")) {
							intent.putExtra("scan_result", barcode);
						} else {
							intent.putExtra("pkid_result", scanItemInfo.getPkid());
						}
					
						// The RequireAction extra takes one of two values, depending on whether
						// the item has a usable name.
						if (!Validator.isEffective(scanItemInfo.getName())) {
							isNeedRefresh = true;
							intent.putExtra("RequireAction", 11469301);
						} else {
							intent.putExtra("RequireAction", 11469302);
						}
						startActivity(intent);
						// Keeps onResume from reloading the history when the user comes back from
						// the opened screen.
						needReload = false;
					}
					listView_scan.setItemChecked(position, false);
				} else if (isCheckAble) {
					// In edit mode the row's checkbox is toggled and the list view's checked state
					// is set to match it; that state is what the delete code reads.
					CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox_userscanhistory);
					checkBox.toggle();
					listView_scan.setItemChecked(position, checkBox.isChecked() ? true
							: false);
				}
			}
		});

		listView_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,  int position, long id) {
				
				if (position == 0)
					return;
				
				if (!isCheckAble) {
					// The search keyword with its type and category ids is passed to
					// SearchResultActivity to repeat the search.
					HotKeyItemInfo info = (HotKeyItemInfo) adapter_search.getItem(position-1);

					if (info != null) {
						
						Intent intent = new Intent(UserHistoryRecordActivity.this,  SearchResultActivity.class);  
						intent.putExtra("keyword_type", info.getKeyType());
						intent.putExtra("keyword_string", info.getHotKey());
						intent.putExtra("keyword_mainId", info.getMainCategoryId());
						intent.putExtra("keyword_subid", info.getSubCategoryId());
						startActivity(intent);
						needReload = false;
					}
					listView_search.setItemChecked(position, false);
				} else if (isCheckAble) {
					CheckBox checkBox = (CheckBox) view
							.findViewById(R.id.checkbox_usersearchhistory);
					checkBox.toggle();
					listView_search.setItemChecked(position, checkBox.isChecked() ? true
							: false);
				}
			}
		});

		listView_express.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,  int position, long id) {
				
				if (position == 0)
					return;
				
				if (!isCheckAble) {
					ExpressInfo info = (ExpressInfo) adapter_express.getItem(position-1);

					if (info != null) {
						// Opens the logistics detail for the express id, sent as a manual input
						// with its company name.
						Intent intent = new Intent( UserHistoryRecordActivity.this,  LogisticsDetailActivity.class ); 
						intent.putExtra("scan_result", info.getExpressId());
						intent.putExtra("result_type", "MAN_INPUT");
						intent.putExtra("expressName", info.getCompanyName());
						startActivity(intent);
						needReload = false;
					}
					listView_express.setItemChecked(position, false);
				} else if (isCheckAble) {
					CheckBox checkBox = (CheckBox) view
							.findViewById(R.id.checkbox_userexpresshistory);
					checkBox.toggle();
					listView_express.setItemChecked(position, checkBox.isChecked() ? true
							: false);
				}
			}
		});

		listView_comment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,  int position, long id) {
				
				if (position == 0)
					return;
				
				if (!isCheckAble) {
					// In browse mode a comment row only stops any playing audio, and only when the
					// item has audio attached; nothing else is opened.
					BehaviorInfo info = (BehaviorInfo) adapter_comment.getItem(position-1);
					AudioInfo audio = info.getAudio();
					if(audio != null) {
						HardWare.sendMessage(handler, MessageConstant.AudioStop);
						listView_comment.setItemChecked(position, false);
					}
				} else if (isCheckAble) {
					CheckBox checkBox = (CheckBox) view
							.findViewById(R.id.checkbox_usercommenthistory);
					checkBox.toggle();
					listView_comment.setItemChecked(position, checkBox.isChecked() ? true
							: false);
				}
			}
		});

		// Hidden until ShowEditInterface shows it in edit mode.
		btn_back.setVisibility(View.GONE);

		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Outside edit mode the button does nothing; inside it, it leaves edit mode
				// without deleting.
				if (!isCheckAble) {
					return;
				} else if (isCheckAble) {
					onBack();
				}
			}
		});

		btn_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing can be edited before the first fetch has stored userHistoryInfo;
				// UpdateDeleteKeysArray also depends on it being non-null.
				if (userHistoryInfo == null)
					return;
				if (!isCheckAble) {
					// First press: enters edit mode only if the current type has rows, then
					// redraws the list so its rows show checkboxes.
					if (curHistoryType == SCAN_HISTORY && adapter_scan != null) {
						if (userHistoryInfo.getSizeOfScans() == 0) {
							Toast.makeText(
									UserHistoryRecordActivity.this,
									"暂无扫描历史记录！", Toast.LENGTH_LONG).show();
							return;
						}
						ShowEditInterface();

						adapter_scan.notifyDataSetChanged();

						Toast.makeText(UserHistoryRecordActivity.this,
								"提示:不选择,则默认删除所有扫描历史记录!",
								Toast.LENGTH_LONG).show();
					} else if (curHistoryType == SEARCH_HISTORY
							&& adapter_search != null) {
						if (userHistoryInfo.getSizeOfSearchs() == 0) {
							Toast.makeText(
									UserHistoryRecordActivity.this,
									"暂无搜索历史记录！", Toast.LENGTH_LONG).show();
							return;
						}
						ShowEditInterface();

						adapter_search.notifyDataSetChanged();

						Toast.makeText(UserHistoryRecordActivity.this,
								"提示:不选择,则默认删除所有搜索历史记录!",
								Toast.LENGTH_LONG).show();
					} else if (curHistoryType == EXPRESS_HISTORY
							&& adapter_express != null) {
						if (userHistoryInfo.getSizeOfExpresses() == 0) {
							Toast.makeText(
									UserHistoryRecordActivity.this,
									"暂无快递历史记录！", Toast.LENGTH_LONG).show();
							return;
						}
						ShowEditInterface();

						adapter_express.notifyDataSetChanged();

						Toast.makeText(UserHistoryRecordActivity.this,
								"提示:不选择,则默认删除所有快递历史记录!",
								Toast.LENGTH_LONG).show();
					} else if (curHistoryType == COMMENT_HISTORY
							&& adapter_comment != null) {
						if (userHistoryInfo.getSizeOfComments() == 0) {
							Toast.makeText(
									UserHistoryRecordActivity.this,
									"暂无评论历史记录！", Toast.LENGTH_LONG).show();
							return;
						}
						
						// Audio is stopped before the comment rows switch to their checkbox
						// layout.
						HardWare.sendMessage(handler, MessageConstant.AudioStop);
						
						ShowEditInterface();
						
						// The shared comment adapter keeps its own checkbox flag, so it is synced
						// with isCheckAble here.
						adapter_comment.sethasCheckView(isCheckAble);
						adapter_comment.notifyDataSetChanged();

						Toast.makeText(UserHistoryRecordActivity.this,
								"提示:不选择,则默认删除所有评论历史记录!",
								Toast.LENGTH_LONG).show();
					}
				} else if (isCheckAble) {
					// Second press: previews the selection (action 2 leaves DeletekeysList
					// unchanged) to choose between the "delete all" and "delete selected" messages
					// before the user confirms.
					dialog_del = new AlertDialog.Builder(UserHistoryRecordActivity.this);

					int result = 0;
					switch (curHistoryType) {
					case SCAN_HISTORY:

						if (adapter_scan != null) {
							result = UpdateDeleteKeysArray(
									adapter_scan.getData(), SCAN_HISTORY, 2);
						}
						// Result 1 means there is nothing to delete, 2 means nothing is checked so
						// everything goes, and 0 means some rows are checked.
						if (result == 1) {
							Toast.makeText(UserHistoryRecordActivity.this,
									"暂无扫描历史记录，无法删除", Toast.LENGTH_SHORT)
									.show();
							return;
						} else if (result == 2) {
							deleteAll = true;
							dialog_del.setMessage("确定要删除所有扫描历史记录吗？");
						} else if (result == 0) {
							deleteAll = false;
							dialog_del.setMessage("确定要删除所选的扫描历史记录吗？");
						}
						break;
					case SEARCH_HISTORY:

						if (adapter_search != null) {
							result = UpdateDeleteKeysArray(
									adapter_search.getData(), SEARCH_HISTORY, 2);
						}
						if (result == 1) {
							Toast.makeText(UserHistoryRecordActivity.this,
									"暂无搜索历史记录，无法删除", Toast.LENGTH_SHORT)
									.show();
							return;
						} else if (result == 2) {
							deleteAll = true;
							dialog_del.setMessage("确定要删除所有搜索历史记录吗？");
						} else if (result == 0) {
							deleteAll = false;
							dialog_del.setMessage("确定要删除所选的搜索历史记录吗？");
						}
						break;
					case EXPRESS_HISTORY:

						if (adapter_express != null) {
							result = UpdateDeleteKeysArray(
									adapter_express.getData(), EXPRESS_HISTORY, 2);
						}
						if (result == 1) {
							Toast.makeText(UserHistoryRecordActivity.this,
									"暂无快递历史记录，无法删除", Toast.LENGTH_SHORT)
									.show();
							return;
						} else if (result == 2) {
							deleteAll = true;
							dialog_del.setMessage("确定要删除所有快递历史记录吗？");
						} else if (result == 0) {
							deleteAll = false;
							dialog_del.setMessage("确定要删除所选的快递历史记录吗？");
						}
						break;
					case COMMENT_HISTORY:

						if (adapter_comment != null) {
							result = UpdateDeleteKeysArray(
									adapter_comment.getData(), COMMENT_HISTORY, 2);
						}
						if (result == 1) {
							Toast.makeText(UserHistoryRecordActivity.this,
									"暂无评论历史记录，无法删除", Toast.LENGTH_SHORT)
									.show();
							return;
						} else if (result == 2) {
							deleteAll = true;
							dialog_del.setMessage("确定要删除所有评论历史记录吗？");
						} else if (result == 0) {
							deleteAll = false;
							dialog_del.setMessage("确定要删除所选的评论历史记录吗？");
						}
						break;
					default:
						break;
					}

					// On confirmation the selection is collected again, this time with action 1,
					// so the checked keys are added to DeletekeysList.
					DialogInterface.OnClickListener confirmDelete = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteAll = false;
							int result = 0;
							switch (curHistoryType) {
							case SCAN_HISTORY:
								if (adapter_scan != null) {
									result = UpdateDeleteKeysArray(
											adapter_scan.getData(), SCAN_HISTORY, 1);
								}
								if (result == 2) {
									deleteAll = true;
								} else if (result == 0) {
									deleteAll = false;
								}
								break;
							case SEARCH_HISTORY:
								if (adapter_search != null) {
									result = UpdateDeleteKeysArray(
											adapter_search.getData(), SEARCH_HISTORY,
											1);
								}
								if (result == 2) {
									deleteAll = true;
								} else if (result == 0) {
									deleteAll = false;
								}
								break;
							case EXPRESS_HISTORY:
								if (adapter_express != null) {
									result = UpdateDeleteKeysArray(
											adapter_express.getData(), EXPRESS_HISTORY,
											1);
								}
								if (result == 2) {
									deleteAll = true;
								} else if (result == 0) {
									deleteAll = false;
								}
								break;
							case COMMENT_HISTORY:
								if (adapter_comment != null) {
									result = UpdateDeleteKeysArray(
											adapter_comment.getData(), COMMENT_HISTORY,
											1);
								}
								if (result == 2) {
									deleteAll = true;
								} else if (result == 0) {
									deleteAll = false;
								}
								break;
							default:
								break;
							}

							// When nothing was checked, DeletekeysList is rebuilt from every item
							// of the current type, using the same key kinds that
							// UpdateDeleteKeysArray collects.
							if (curHistoryType == SCAN_HISTORY && deleteAll) {
								DeletekeysList.clear();
								List<CommodityInfo> list = userHistoryInfo
										.getScans();
								int len = list.size();
								for (int pos = 0; pos < len; pos++) {
									DeletekeysList.add(list.get(pos).getBarcode());
								}
							} else if (curHistoryType == SEARCH_HISTORY && deleteAll) {
								DeletekeysList.clear();
								List<HotKeyItemInfo> list = userHistoryInfo
										.getSearchs();
								int len = list.size();
								for (int pos = 0; pos < len; pos++) {
									DeletekeysList.add(list.get(pos).getId());
								}
							} else if (curHistoryType == EXPRESS_HISTORY && deleteAll) {
								DeletekeysList.clear();
								List<ExpressInfo> list = userHistoryInfo
										.getExpresses();
								int len = list.size();
								for (int pos = 0; pos < len; pos++) {
									DeletekeysList.add(list.get(pos)
											.getExpressId());
								}
							} else if (curHistoryType == COMMENT_HISTORY && deleteAll) {
								DeletekeysList.clear();
								List<BehaviorInfo> list = userHistoryInfo
										.getComments();
								int len = list.size();
								for (int pos = 0; pos < len; pos++) {
									DeletekeysList.add(list.get(pos).getPkid());
								}
							}

							// Deletes from the database and posts DELETE_SUCCESS, which removes
							// the checked rows in memory.
							commitDelete();
						}
					};

					if("f_hisense_2012".equals("f_ZTE_2012")){
						dialog_del.setNegativeButton("确定", confirmDelete);
						dialog_del.setPositiveButton("取消", null);
					}else{
						dialog_del.setPositiveButton("确定", confirmDelete);
						dialog_del.setNegativeButton("取消", null);
					}
					dialog_del.show();
				}
			}
		});
	}

	/**
	 * Enters edit mode: the adapters read isCheckAble when they bind rows, so callers must notify
	 * the current adapter afterwards.
	 */
	public void ShowEditInterface() {
		isCheckAble = true;
		btn_edit.setText("确定删除");
		btn_back.setVisibility(View.VISIBLE);
		tv_title_name.setText("删除记录");
	}

	/**
	 * Reads the checked rows of the list for type into delete keys and returns 0, 1 or 2 as the
	 * comment inside explains. It needs userHistoryInfo to be non-null. For example, with 5 scans,
	 * positions 2 and 4 checked and DeletekeysList empty, it collects the barcodes at indices 1
	 * and 3 and returns 0; action 1 adds them to DeletekeysList, while action 2 discards them.
	 */
	int UpdateDeleteKeysArray(List<Object> list, int type, int action) {
		// return value explain:
		// 0:update DeleteKeysList successfully
		// 1: history size zero then return
		// 2:user select all by default ,keys == null

		switch (type) {
		// An empty history of the requested type returns 1 before the list is read.
		case SCAN_HISTORY:
			if (userHistoryInfo.getSizeOfScans() == 0) {
				return 1;
			}
			break;
		case SEARCH_HISTORY:
			if (userHistoryInfo.getSizeOfSearchs() == 0) {
				return 1;
			}
			break;
		case EXPRESS_HISTORY:
			if (userHistoryInfo.getSizeOfExpresses() == 0) {
				return 1;
			}
			break;
		case COMMENT_HISTORY:
			if (userHistoryInfo.getSizeOfComments() == 0) {
				return 1;
			}
			break;
		default:
			break;
		}

		if (list != null) {
			int len = list.size();
			if (len > 0) {
				ArrayList<String> tmpArrayList = new ArrayList<String>();
				for (int pos = 0; pos < len; ++pos) {
					switch (type) {
					case SCAN_HISTORY:
						// isItemChecked is asked for pos + 1 because data index pos is shown at
						// list position pos + 1.
						if (listView_scan.isItemChecked(pos + 1))
							tmpArrayList
									.add(((CommodityInfo) list.get(pos)).getBarcode());
						break;
					case SEARCH_HISTORY:
						if (listView_search.isItemChecked(pos + 1))
							tmpArrayList
									.add(((HotKeyItemInfo) list.get(pos)).getId());
						break;
					case EXPRESS_HISTORY:
						if (listView_express.isItemChecked(pos + 1))
							tmpArrayList
									.add(((ExpressInfo) list.get(pos)).getExpressId());
						break;
					case COMMENT_HISTORY:
						if (listView_comment.isItemChecked(pos + 1))
							tmpArrayList
									.add(((BehaviorInfo) list.get(pos)).getPkid());
						break;
						
					default:
						break;
					}
				}

				// Keys collected earlier for another type are dropped before keys of this type are
				// added.
				if (tmpArrayList.size() > 0 && type != curHistoryType) {
					DeletekeysList.clear();
				}

				// The size is taken before the add or discard, so an earlier non-empty
				// DeletekeysList also counts as a selection and yields 0.
				int size = tmpArrayList.size() + DeletekeysList.size();

				if (action == 1)
					DeletekeysList.addAll(tmpArrayList);
				else if (action == 2)
					tmpArrayList.clear();

				if (size <= 0)
					return 2;// by default,add all to DeleteKeysList
				else
					return 0;
			}
		}
		// Reached when list is null or empty.
		return 1;
	}

	/**
	 * Called after a tab switch: fetches the current type if it has not been loaded yet, otherwise
	 * redraws it from userHistoryInfo, and reports the view with the type's number.
	 */
	void showHistoryContents() {
		switch (curHistoryType) {
		case SCAN_HISTORY:
			if(!scanLoaded)
				startSearch("0");
			else
				showScanHistory(true);
			WccReportManager.getInstance(this).addReport(this, "Show", "History","1");
			break;
		case SEARCH_HISTORY:
			if(!searchLoaded)
				startSearch("0");
			else
				showSearchHistory(true);
			WccReportManager.getInstance(this).addReport(this, "Show", "History","2");
			break;
		case EXPRESS_HISTORY:
			if(!expressLoaded)
				startSearch("0");
			else
				showExpressHistory(true);
			WccReportManager.getInstance(this).addReport(this, "Show", "History","3");
			break;
		case COMMENT_HISTORY:
			if(!commentLoaded)
				startSearch("0");
			else
				showCommentHistory(true);
			WccReportManager.getInstance(this).addReport(this, "Show", "History","4");
			break;
		default:
			break;
		}
	}

	/**
	 * With an empty or missing list it clears the content frame and shows a notice instead. With
	 * ResetData it swaps this list into the frame; every call in this class passes true.
	 */
	private void showScanHistory(boolean ResetData) {
		if (userHistoryInfo.Scans == null || userHistoryInfo.Scans.getSize() == 0) {
			layout_list_contents.removeAllViews();
			Toast.makeText(UserHistoryRecordActivity.this, "暂无扫描历史记录！",
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (isCheckAble) {
			Toast.makeText(UserHistoryRecordActivity.this,
					"提示:不选择,则默认删除所有扫描历史记录!", Toast.LENGTH_LONG).show();
		}
		
		// Row views are about to be rebound, so old image-key mappings are dropped before new ones
		// are added by getView.
		if(imagesnotifyer != null)
			imagesnotifyer.Clear();

		// The paging state and the size are set on every call, even when the data itself is not
		// replaced.
		listView_scan.setNoMoreData(userHistoryInfo.Scans.isNoMoreDatas());
		listView_scan.setDataSize(userHistoryInfo.Scans.getSize());
		
		if(ResetData){
			listView_scan.setData(userHistoryInfo.Scans);
			listView_scan.onComplete();
			layout_list_contents.removeAllViews();
			layout_list_contents.addView(listView_scan);
		}
	}

	private void showSearchHistory(boolean ResetData) {
		if (userHistoryInfo.Searchs == null || userHistoryInfo.Searchs.getSize() == 0) {
			layout_list_contents.removeAllViews();
			Toast.makeText(UserHistoryRecordActivity.this, "暂无搜索历史记录！",
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (isCheckAble) {
			Toast.makeText(UserHistoryRecordActivity.this,
					"提示:不选择,则默认删除所有搜索历史记录!", Toast.LENGTH_LONG).show();
		}

		if(imagesnotifyer != null)
			imagesnotifyer.Clear();

		listView_search.setNoMoreData(userHistoryInfo.Searchs.isNoMoreDatas());
		listView_search.setDataSize(userHistoryInfo.Searchs.getSize());

		if(ResetData){
			listView_search.setData(userHistoryInfo.Searchs);
			listView_search.onComplete();
			layout_list_contents.removeAllViews();
			layout_list_contents.addView(listView_search);
		}
	}

	private void showExpressHistory(boolean ResetData) {
		if (userHistoryInfo.Expresses == null || userHistoryInfo.Expresses.getSize() == 0) {
			layout_list_contents.removeAllViews();
			Toast.makeText(UserHistoryRecordActivity.this, "暂无快递历史记录！",
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (isCheckAble) {
			Toast.makeText(UserHistoryRecordActivity.this,
					"提示:不选择,则默认删除所有快递历史记录!", Toast.LENGTH_LONG).show();
		}
		
		if(imagesnotifyer != null)
			imagesnotifyer.Clear();

		listView_express.setNoMoreData(userHistoryInfo.Expresses.isNoMoreDatas());
		listView_express.setDataSize(userHistoryInfo.Expresses.getSize());
		
		if(ResetData){
			listView_express.setData(userHistoryInfo.Expresses);
			listView_express.onComplete();
			layout_list_contents.removeAllViews();
			layout_list_contents.addView(listView_express);
		}
	}

	private void showCommentHistory(boolean ResetData) {
		// The adapter's checkbox flag is synced first, so that it is also updated when the list
		// turns out to be empty.
		if (adapter_comment != null) {
			adapter_comment.sethasCheckView(isCheckAble);
		}
		
		if (userHistoryInfo.Comments == null || userHistoryInfo.Comments.getSize() == 0) {
			layout_list_contents.removeAllViews();
			Toast.makeText(UserHistoryRecordActivity.this, "暂无评论历史记录！",
					Toast.LENGTH_SHORT).show();
			return;
		}
		listView_comment.setNoMoreData(userHistoryInfo.Comments.isNoMoreDatas());
		listView_comment.setDataSize(userHistoryInfo.Comments.getSize());
		
		if(ResetData){
			listView_comment.setData(userHistoryInfo.Comments);
			listView_comment.onComplete();
			layout_list_contents.removeAllViews();
			layout_list_contents.addView(listView_comment);
		}
	}

	/**
	 * Runs on a worker thread. It fetches history info and reports it through the handler. An
	 * exception or a null result both post GET_HISTORYINFO_FAIL.
	 */
	public Runnable getUserHistoryThread = new Runnable() {
		@Override
		public void run() {
			try {
				// curHistoryType is read when the thread runs and sent with the result. The
				// SUCCESS branch drops a result whose type is no longer current.
				final int type = curHistoryType;
				UserHistoryInfo info = ((WccApplication)getApplication()).getDataProvider().getUserHistoryInfo(""
						+ type, TimeStamp);

				if (info != null) {
					// The type travels in arg1 so that the handler can drop results for a tab that
					// is no longer shown.
					Message.obtain(handler, GET_HISTORYINFO_SUCCESS, type, 0, info).sendToTarget();
				} else {

					Message.obtain(handler, GET_HISTORYINFO_FAIL).sendToTarget();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// The failure is posted only when the handler exists.
				if (handler != null)
					Message.obtain(handler, GET_HISTORYINFO_FAIL).sendToTarget();
			}
		}
	};

	/**
	 * Every call starts a new thread. Results are applied to userHistoryInfo on the UI thread.
	 */
	private void startSearch(String timeStamp) {
		// The timestamp is stored in a field that the worker thread reads when it runs, so
		// concurrent calls share one value.
		TimeStamp = timeStamp;
		new Thread(getUserHistoryThread).start();
	}

	/**
	 * Deletes DeletekeysList from the database table of the current scan, search or express type,
	 * then posts DELETE_SUCCESS so the handler updates the lists in memory. If the database call
	 * throws, the exception is swallowed and no message is posted, so the rows stay on screen.
	 */
	private void commitDelete() {
		if (DeletekeysList == null)
			return;
		try {
			switch (curHistoryType) {
			case SCAN_HISTORY:
				DataBaseHelper.getInstance(this).deleteScanHist(
						DeletekeysList);
				break;
			case SEARCH_HISTORY:
				DataBaseHelper.getInstance(this).deleteSearchHist(
						DeletekeysList);
				break;
			case EXPRESS_HISTORY:
				DataBaseHelper.getInstance(this).deleteExpressHist(
						DeletekeysList);
				break;
			default:
				break;
			}

			Message.obtain(handler, DELETE_SUCCESS).sendToTarget();
		} catch (Exception exc) {
		}
	}

	/**
	 * Leaves edit mode: restores the titles, hides btn_back and redraws the current list so its
	 * rows show arrows again. Checked states in the list view are kept.
	 */
	private void onBack() {
		isCheckAble = false;
		btn_edit.setText("删除记录");
		btn_back.setVisibility(Button.GONE);
		if (curHistoryType == SCAN_HISTORY && adapter_scan != null) {
			adapter_scan.notifyDataSetChanged();
		} else if (curHistoryType == SEARCH_HISTORY && adapter_search != null) {
			adapter_search.notifyDataSetChanged();
		} else if (curHistoryType == EXPRESS_HISTORY && adapter_express != null) {
			adapter_express.notifyDataSetChanged();
		} else if (curHistoryType == COMMENT_HISTORY && adapter_comment != null) {
			adapter_comment.sethasCheckView(isCheckAble);
			adapter_comment.notifyDataSetChanged();
		}
		tv_title_name.setText("历史记录");
	}

	/**
	 * Returns true when the screen is not in edit mode; otherwise it leaves edit mode and returns
	 * false.
	 */
	public boolean onBackKeyPressed() {
		if (!isCheckAble) {
			return true;
		} else {
			onBack();
		}
		return false;
	}
	
	AlertDialog.Builder dialog_del;

	/**
	 * Maps a tab tag to a history type and redraws only when the type actually changes.
	 */
	class HistoryTabClickListener extends WccTabBar.TabClickListener{
		protected HistoryTabClickListener(WccTabBar wccTabBar,String TAG) {
			// TabClickListener is an inner class of WccTabBar, so its constructor needs an
			// enclosing instance; this qualified super call supplies wccTabBar.
			wccTabBar.super(TAG);
		}
		
		@Override
		public void showContent(String Tag){
			// The tag is parsed with DataConverter.parseInt, so tab tag "2" selects
			// SEARCH_HISTORY.
			int index = DataConverter.parseInt(Tag);
			
			if(curHistoryType != index){
				curHistoryType = index;
				showHistoryContents();
			}
		}
	}
	
	/**
	 * Passed to LoadBitmap; when the image arrives it posts ImageChanged with the item's
	 * toString() key to the UI handler, which redraws the matching view.
	 */
	class ImageListener implements OnImageUpdateListener{

		ImageAble info;
		
		ImageListener(ImageAble Image){
			info = Image;
		}
		
		@Override
		public void OnImageUpdate() {
			if(info != null)
				HardWare.sendMessage(handler, MessageConstant.ImageChanged, info.toString());
		}
	}
	
	/**
	 * Caches the views of one scan row, so that a reused row view does not need its findViewById
	 * lookups again.
	 */
	public final class ViewHolder_scan {
		private LinearLayout layout;
		private FrameLayout frame;
		public WccImageView imageView;
		public TextView tv_goods_name;
		public TextView tv_goods_price;

		public CheckBox checkBox;
		public WccImageView img_arrow;

		public TextView tv_goods_time;
	}
	
	/**
	 * Binds scan history items (CommodityInfo) to rows, showing the checkbox or the arrow
	 * depending on isCheckAble.
	 */
	public class listAdapter_scan extends WccListAdapter {

		private ViewHolder_scan viewHolder;

		public listAdapter_scan() {
			super(LayoutInflater.from(UserHistoryRecordActivity.this), null, null, 0, showImage);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			viewHolder = null;
			// Out-of-range positions and null items return no view.
			if(data == null || position < 0 || position >= data.size())
				return null;
			
			CommodityInfo scanItemInfo = (CommodityInfo) (data.get(position));

			if (scanItemInfo == null)
				return null;

			// A new row view is inflated only when none is offered for reuse; a reused view brings
			// its holder in its tag.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.user_scanhistory_item, null);

				viewHolder = new ViewHolder_scan();
				viewHolder.layout = (LinearLayout) convertView
						.findViewById(R.id.userscanhistory_layout);
				viewHolder.frame = (FrameLayout) convertView
						.findViewById(R.id.img_userscanhistory_frame);
				viewHolder.imageView = (WccImageView) convertView
						.findViewById(R.id.img_userscanhistory_item);
				viewHolder.tv_goods_name = (TextView) convertView
						.findViewById(R.id.tv_userscanhistory_goodsname);
				viewHolder.tv_goods_price = (TextView) convertView
						.findViewById(R.id.tv_userscanhistory_goodsprice);
				viewHolder.checkBox = (CheckBox) convertView
						.findViewById(R.id.checkbox_userscanhistory);
				viewHolder.img_arrow = (WccImageView) convertView
						.findViewById(R.id.img_userscanhistory_arrows);
				viewHolder.tv_goods_time = (TextView) convertView
						.findViewById(R.id.tv_userscanhistory_time);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder_scan) convertView.getTag();
			}

			if(showImage){
				// The view is registered under the item's key before loading, so an image that
				// arrives later can find it; until then the default bitmap is shown.
				imagesnotifyer.putTag(scanItemInfo.toString(), scanItemInfo, viewHolder.imageView);
				Bitmap bitmap = scanItemInfo.LoadBitmap(new ImageListener(scanItemInfo));
				viewHolder.frame.setVisibility(View.VISIBLE);
				if(bitmap != null){
					viewHolder.imageView.setImageBitmap(bitmap);
				}else{
					viewHolder.imageView.setImageResource(R.drawable.default_bmp);
				}
			}else{
				viewHolder.frame.setVisibility(View.GONE);
			}

			viewHolder.layout.setBackgroundResource(R.drawable.bg_color_list);

			// Items without a usable name show their barcode instead.
			if (Validator.isEffective(scanItemInfo.getName())) {
				viewHolder.tv_goods_name.setText(scanItemInfo.getName());
			} else {
				viewHolder.tv_goods_name.setText(
						scanItemInfo.getBarcode());
			}
			
			String str_goodsprice_low = scanItemInfo.getLowerPrice();
			String str_goodsprice_high = scanItemInfo.getHigherPrice();
			// Price text: if both prices are valid and equal, one price is shown (low "12", high
			// "12" gives "￥12"); if they differ, a range (low "12", high "15" gives "￥12~15"); if
			// only one is valid, that one; otherwise the average price, or nothing.
			if (Validator.isPriceEffective(str_goodsprice_low) && Validator.isPriceEffective(str_goodsprice_high)) {
				if (str_goodsprice_high.equals(str_goodsprice_low)) {
					viewHolder.tv_goods_price.setText("￥" + str_goodsprice_low);
				} else {
					viewHolder.tv_goods_price.setText("￥" + str_goodsprice_low + "~"
							+ str_goodsprice_high);
				}
			} else if (Validator.isPriceEffective(str_goodsprice_low)) {
				viewHolder.tv_goods_price.setText("￥" + str_goodsprice_low);
			} else if (Validator.isPriceEffective(str_goodsprice_high)) {
				viewHolder.tv_goods_price.setText("￥" + str_goodsprice_high);
			} else {
				String price = scanItemInfo.getAvePrice();
				if (Validator.isPriceEffective(price)) {
					viewHolder.tv_goods_price.setText("￥" + price);
				} else {
					viewHolder.tv_goods_price.setText("");
				}
			}
			viewHolder.tv_goods_time.setText(scanItemInfo.getScanDay());

			// show the checkbox in edit mode, the arrow otherwise
			if (isCheckAble) {
				viewHolder.img_arrow.setVisibility(View.GONE);
				viewHolder.checkBox.setVisibility(View.VISIBLE);
			} else if (!isCheckAble) {
				viewHolder.checkBox.setVisibility(View.GONE);
				viewHolder.img_arrow.setVisibility(View.VISIBLE);
			}

			// Set on every bind because row views are reused; the list view's checked state at
			// position + 1 is the source of truth.
			viewHolder.checkBox.setChecked(listView_scan.isItemChecked(
					position + 1) ? true : false);

			return convertView;
		}
	}
	
	/**
	 * Caches the views of one search row.
	 */
	public final class ViewHolder_search {
		private LinearLayout layout;
		public TextView tv_goods_name;
		public CheckBox checkBox;
		public WccImageView img_arrow;
		public TextView tv_time;
		public TextView tv_goods_type;
		public TextView tv_goods_count;
	}
	
	/**
	 * Binds search history items (HotKeyItemInfo) to rows, showing the keyword, the hit count, the
	 * description or type, and the search day.
	 */
	public class listAdapter_search extends WccListAdapter {

		private ViewHolder_search viewHolder;

		public listAdapter_search() {
			super(LayoutInflater.from(UserHistoryRecordActivity.this), null, null, 0, showImage);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if(data == null || position < 0 || position >= data.size())
				return null;
			
			String str_time = "";
			String str_type = "";
			String str_description = "";
			String str_count = "";

			HotKeyItemInfo item = (HotKeyItemInfo) (data.get(position));

			if (item != null) {
				str_type = item.getKeyTypeCN();
				str_description = item.getDescription();
				str_time = item.getSearchDay();
				str_count = item.getCount();
			}

			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.user_searchhistory_item, null);

				viewHolder = new ViewHolder_search();
				viewHolder.layout = (LinearLayout) convertView
						.findViewById(R.id.usersearchhistory_layout);
				viewHolder.tv_goods_name = (TextView) convertView
						.findViewById(R.id.tv_usersearchhistory_goodsname);
				viewHolder.checkBox = (CheckBox) convertView
						.findViewById(R.id.checkbox_usersearchhistory);
				viewHolder.img_arrow = (WccImageView) convertView
						.findViewById(R.id.img_usersearchhistory_arrows);
				viewHolder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_usersearchhistory_time);
				viewHolder.tv_goods_type = (TextView) convertView
						.findViewById(R.id.tv_usersearchhistory_goodyype);
				viewHolder.tv_goods_count = (TextView) convertView
						.findViewById(R.id.tv_usersearchhistory_goodscount);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder_search) convertView.getTag();
			}

			viewHolder.layout.setBackgroundResource(R.drawable.bg_color_list);

			viewHolder.tv_goods_name.setText(item.getHotKey());
			// A valid count is shown in parentheses, otherwise the field is blanked so a reused
			// view does not keep an old value.
			if (Validator.isEffective(str_count)) {
				viewHolder.tv_goods_count.setText("(" + str_count + ")");
			} else {
				viewHolder.tv_goods_count.setText("");
			}
			// The description is preferred; the Chinese type label is used when there is no valid
			// description.
			if (Validator.isEffective(str_description)) {
				viewHolder.tv_goods_type.setText(str_description);
			} else {
				viewHolder.tv_goods_type.setText(str_type);
			}
			viewHolder.tv_time.setText(str_time);

			// show the checkbox in edit mode, the arrow otherwise
			if (isCheckAble) {
				viewHolder.img_arrow.setVisibility(View.GONE);
				viewHolder.checkBox.setVisibility(View.VISIBLE);
			} else if (!isCheckAble) {
				viewHolder.checkBox.setVisibility(View.GONE);
				viewHolder.img_arrow.setVisibility(View.VISIBLE);
			}
			// Restores the checkbox from the list view's checked state, because the row view may
			// be a reused one.
			viewHolder.checkBox.setChecked(listView_search.isItemChecked(
					position + 1) ? true : false);

			return convertView;
		}
	}
	
	/**
	 * Caches the views of one express row.
	 */
	public final class ViewHolder_express {
		private LinearLayout layout;
		private FrameLayout frame;
		public WccImageView img_express;
		public TextView tv_time;
		public TextView tv_express_name;
		public TextView tv_express_number;

		public CheckBox checkBox;
		public WccImageView img_arrow;
	}
	
	/**
	 * Binds express history items (ExpressInfo) to rows, showing the company, the number in
	 * parentheses, the day and an optional image.
	 */
	public class listAdapter_express extends WccListAdapter {

		private ViewHolder_express viewHolder;

		public listAdapter_express() {
			super(LayoutInflater.from(UserHistoryRecordActivity.this), null, null, 0, showImage);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if(data == null || position < 0 || position >= data.size())
				return null;
			
			ExpressInfo info = (ExpressInfo) (data.get(position));

			if (info == null)
				return null;
			
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.user_expresshistory_item, null);

				viewHolder = new ViewHolder_express();
				viewHolder.layout = (LinearLayout) convertView
						.findViewById(R.id.lL_userexpresshistory_item);
				viewHolder.tv_express_name = (TextView) convertView
						.findViewById(R.id.tv_userexpresshistory_expressname);
				viewHolder.tv_express_number = (TextView) convertView
						.findViewById(R.id.tv_userexpresshistory_expressnumber);
				viewHolder.checkBox = (CheckBox) convertView
						.findViewById(R.id.checkbox_userexpresshistory);
				viewHolder.img_arrow = (WccImageView) convertView
						.findViewById(R.id.img_userexpresshistory_arrows);
				viewHolder.frame = (FrameLayout) convertView
						.findViewById(R.id.img_userexpresshistory_frame);
				viewHolder.img_express = (WccImageView) convertView
						.findViewById(R.id.img_userexpresshistory_item);
				viewHolder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_userexpresshistory_time);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder_express) convertView.getTag();
			}
			
			if (showImage) {
				// Same image flow as the scan rows: the view is registered under the item's key,
				// and the default bitmap stays until the listener reports the loaded image.
				imagesnotifyer.putTag(info.toString(), info, viewHolder.img_express);
				Bitmap bitmap = info.LoadBitmap(new ImageListener(info));
				viewHolder.frame.setVisibility(View.VISIBLE);
				if (bitmap != null) {
					viewHolder.img_express.setImageBitmap(bitmap);
				} else {
					viewHolder.img_express.setImageResource(R.drawable.default_bmp);
				}
			} else {
				viewHolder.frame.setVisibility(View.GONE);
			}
			
			viewHolder.layout.setBackgroundResource(R.drawable.bg_color_list);
			
			viewHolder.tv_express_name.setText(info.getCompanyName());
			viewHolder.tv_express_number.setText("(" + info.getExpressId()
					+ ")");
			viewHolder.tv_time.setText(info.getExpressDay());

			// show the checkbox in edit mode, the arrow otherwise
			if (isCheckAble) {
				viewHolder.img_arrow.setVisibility(View.GONE);
				viewHolder.checkBox.setVisibility(View.VISIBLE);
			} else if (!isCheckAble) {
				viewHolder.checkBox.setVisibility(View.GONE);
				viewHolder.img_arrow.setVisibility(View.VISIBLE);
			}
			// Restores the checkbox from the list view's checked state at position + 1, because
			// the row view may be a reused one.
			viewHolder.checkBox.setChecked(listView_express.isItemChecked(
					position + 1) ? true : false);

			return convertView;
		}
	}
}
