/*
 * Shows the encyclopedia entry for one product. onCreate posts a SearchFinished message with arg1
 * 41 to the activity's own handler, which fetches the current item from the dictionary agent found
 * by the intent's key and passes it to showInfo. setInfo then inflates one row per explanation,
 * and a row gets a read-aloud button when it has a media path. All read buttons share the single
 * MediaPlayer field mp and the btn_last marker, so pressing a different button tears down the
 * previous player. onDestroy releases the player and the agent's data, then frees the agent.
 */
package com.dalvaza.compare;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvaza.R;
import com.dalvaza.WccActivity;
import com.dalvaza.WccApplication;
import com.cydalia.datacenter.DataProvider;
import com.cydalia.datacenter.IdNameItemInfo;
import com.cydalia.datacenter.WccDictionaryAgent;
import com.cydalia.datacenter.WccDictionaryItem;
import com.cydalia.datacenter.WccReportManager;
import com.cydalia.util.DataConverter;
import com.cydalia.util.HardWare;
import com.cydalia.util.MessageConstant;
import com.cydalia.util.Validator;
import com.cydalia.util.WccAlertDialogBuilder;

import java.util.List;

public class WccCyclopediaActivity extends WccActivity {
	private final String TAG = WccCyclopediaActivity.class.getSimpleName();
	private Intent intent;
	private String str_pkid;// 产品ID
	private String key;// 百科代理商对应的键值
	private String str_commodity_name;// 产品名称

	private WccDictionaryItem dictionaryItem;// 百科产品对象
	/**
	 * Both stay empty until showInfo fills them; the share button falls back to a formatted string
	 * when str_share is not usable.
	 */
	private String str_name = "";
	private String str_share = "";
	private List<IdNameItemInfo> list_info;
	private Handler handler;
	private ProgressDialog pDialog;
	private MediaPlayer mp = null;
	/**
	 * Overwritten by every row in setInfo, so each button's listener captures its own final copy
	 * instead of reading this field.
	 */
	private String str_path = "";

	private LinearLayout lL_CyclopediaInfo;
	private Button btn_back;
	private Button btn_share;
	private TextView tv_name;
	private Button btn_last;// 存储最后一次操作的Button

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wcccyclopedia);
		initialize();
		findViews();
		// setListeners uses the buttons that findViews looks up, and the message sent next needs
		// the handler built in initialize.
		setListeners();
		// 直接加载百科数据
		HardWare.sendMessage(handler, MessageConstant.SearchFinished, 41, 0, null);
	}

	private void initialize() {
		intent = getIntent();
		str_pkid = intent.getStringExtra("pkid_result");
		key = intent.getStringExtra("key");
		str_commodity_name = intent.getStringExtra("commodity_name");

		pDialog = new ProgressDialog(this);
		pDialog.setMessage("正在获取百科信息...");
		// Cancelling the progress dialog finishes the whole activity rather than just hiding the
		// dialog.
		pDialog.setCancelable(true);
		pDialog.setCanceledOnTouchOutside(false);
		pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		// The data provider is read once, when the handler is created, and reused for every
		// message.
		handler = new Handler() {
			DataProvider dataprovider = ((WccApplication) getApplication()).getDataProvider();

			public void handleMessage(Message msg) {
				try {
					switch (msg.what) {
					case MessageConstant.SHOW_DIALOG:
						if ((pDialog != null)) {
							pDialog.show();
						}
						break;
					// There is no break here, so CLOSE_DIALOG falls through and also loads data
					// when arg1 is 41.
					case MessageConstant.CLOSE_DIALOG:
						if (pDialog != null) {
							pDialog.dismiss();
						}
						// 关闭进度框后继续处理数据
					case MessageConstant.SearchFinished:
						// 41 marks encyclopedia data and matches the value onCreate sends.
						if (msg.arg1 == 41) {
							// 百科
							WccDictionaryAgent agent = dataprovider.getWccDictionaryAgent(key);
							dictionaryItem = agent.getCurData();
							showInfo(dictionaryItem);
						}
						break;
					}
				} catch (Exception e) {
				}
				super.handleMessage(msg);
			}
		};
	}

	private void findViews() {
		btn_back = (Button) findViewById(R.id.btn_wcccyclopedia_back);
		btn_share = (Button) findViewById(R.id.btn_wcccyclopedia_share);
		tv_name = (TextView) findViewById(R.id.tv_wcccyclopedia_name);
		lL_CyclopediaInfo = (LinearLayout) findViewById(R.id.lL_wcccyclopedia_detailinfo);
	}

	private void setListeners() {
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		btn_share.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// When the item gave no usable note, the share text comes from str_share_4 with
				// the product name inserted.
				if (!Validator.isEffective(str_share)) {
					str_share = String.format(getResources().getString(R.string.str_share_4), str_commodity_name);
				}
				final WccAlertDialogBuilder bulider = new WccAlertDialogBuilder(WccCyclopediaActivity.this, null, "请选择分享方式", str_share, null);
				bulider.setHandler(new WccAlertDialogBuilder.ItemHandler() {
					public void itemOnClick(WccAlertDialogBuilder obj, int which) {
						// Choices 0 to 3 map to Sina Weibo, QQ Weibo, SMS and mail. Each one files
						// a report tagged Baike with the product id, and any other index does
						// nothing.
						switch (which) {
						case 0:
							obj.sinaWeiboShare();
							WccReportManager.getInstance(WccCyclopediaActivity.this).addReport(WccCyclopediaActivity.this, "Share.Sina", "Baike", str_pkid);
							break;
						case 1:
							obj.qqWeiboShare();
							WccReportManager.getInstance(WccCyclopediaActivity.this).addReport(WccCyclopediaActivity.this, "Share.QQ", "Baike", str_pkid);
							break;
						case 2:
							obj.smsShare();
							WccReportManager.getInstance(WccCyclopediaActivity.this).addReport(WccCyclopediaActivity.this, "Share.Sms", "Baike", str_pkid);
							break;
						case 3:
							obj.mailShare();
							WccReportManager.getInstance(WccCyclopediaActivity.this).addReport(WccCyclopediaActivity.this, "Share.Mail", "Baike", str_pkid);
							break;
						default:
							break;
						}
					}
				});
				bulider.show();
			}
		});
	}

	private void showInfo(WccDictionaryItem info) {
		if (info != null) {
			str_name = info.getTitle();
			str_share = info.getNote();
			list_info = info.getExplains();
		}
		// A null item or a null explanation list shows the toast and hides sharing. An empty list
		// still reaches setInfo, which then adds no rows.
		if (info != null && list_info != null) {
			setInfo();
		} else {
			Toast.makeText(this, "暂时无法获取相关的百科信息!", Toast.LENGTH_SHORT).show();
			btn_share.setVisibility(View.GONE);
		}
	}

	private void setInfo() {
		if (Validator.isEffective(str_name)) {
			tv_name.setText(str_name);// 百科名称
		}

		int size = list_info.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				try {
					IdNameItemInfo info = list_info.get(i);
					if (info != null) {
						String str_title = info.getName();
						String str_content = info.getDescription();
						str_path = info.getMediaPath();
						LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.wcccyclopedia_detail_item, null);
						TextView tv_title = (TextView) layout.findViewById(R.id.tv_wcccyclopedia_item_title);
						TextView tv_content = (TextView) layout.findViewById(R.id.tv_wcccyclopedia_item_content);
						// A row without a usable media path keeps the read button in its layout
						// default state with no listener.
						if (Validator.isEffective(str_path)) {
							final String path = str_path;
							final Button btn_read = (Button) layout.findViewById(R.id.btn_wcccyclopedia_item_read);
							btn_read.setVisibility(View.VISIBLE);
							btn_read.setOnClickListener(new View.OnClickListener() {
								// Every button keeps its own flags, starting in the stopped state,
								// while the player itself is shared.
								boolean isReading = false;// 是否正在播放音频
								boolean isPausing = false;// 是否暂停了播放
								boolean isStoping = true;// 是否点击了停止

								public void onClick(View v) {
									// If another button was pressed last, these flags are reset to
									// stopped so that the shared player is rebuilt for this path.
									if (btn_last != btn_read) {
										isReading = false;
										isPausing = false;
										isStoping = true;
									}
									if (mp == null) {// mp还没有设置资源
										btn_last = btn_read;// 记录最后操作的按钮
										mp = new MediaPlayer();
										try {
											mp.setDataSource(path);
										} catch (Exception e) {
										}
									} else {
										// Example: A is playing and B is pressed. B's flags are
										// stopped, so A's player is released, A's label is reset,
										// and a new player is loaded with B's path.
										if (isStoping && (!isReading) && (!isPausing)) {// 点击了停止或是刚开始的时候,没有点击暂停或播放
											mp.release();
											btn_last.setText("语音朗读");
											mp = new MediaPlayer();
											try {
												mp.setDataSource(path);
											} catch (Exception e) {
											}
										}
										btn_last = btn_read;
									}
									// prepare is synchronous, so this click blocks until the
									// source is ready, then playback starts and the label switches
									// to stop.
									if (isStoping) {
										try {
											mp.prepare();
											mp.start();
											isReading = true;
											isPausing = false;
											isStoping = false;
											btn_read.setText("停止播放");
										} catch (Exception e) {
											e.printStackTrace();
											// 播放出错,则改正按钮状态,释放资源
											btn_read.setText("语音朗读");
											mp.release();
										}
									} else if (mp != null) {
										// A press while playing pauses, and the label goes back to
										// read-aloud even though the position is kept.
										if (isReading) {// 正在播放时,则暂停
											try {
												mp.pause();
												isReading = false;
												isPausing = true;
												isStoping = false;
												btn_read.setText("语音朗读");
											} catch (Exception e) {
												// 播放出错,则改正按钮状态,释放资源
												e.printStackTrace();
												btn_read.setText("语音朗读");
												mp.release();
											}
										} else if (isPausing) {
											try {
												mp.start();// 外边已经prepare()过了,所以这里直接start
												isReading = true;
												isPausing = false;
												isStoping = false;
												btn_read.setText("停止播放");
											} catch (Exception e) {
												// 播放出错,则改正按钮状态,释放资源
												e.printStackTrace();
												btn_read.setText("语音朗读");
												mp.release();
											}
										}
									}
									// The listener is set again on every press. On completion the
									// player is released and the field is cleared, so the next
									// press creates a fresh player.
									mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
										@Override
										public void onCompletion(MediaPlayer mp) {
											btn_read.setText("语音朗读");
											mp.release();// 释放的是回调传入的播放器
											isReading = false;
											isPausing = false;
											isStoping = true;
											WccCyclopediaActivity.this.mp = null;
										}
									});
								}
							});
						}
						if (Validator.isEffective(str_title)) {
							tv_title.setText(DataConverter.StringFilter(str_title));
						}
						if (Validator.isEffective(str_content)) {
							tv_content.setText(HardWare.fromHtml(DataConverter.StringFilter(str_content)));
						}
						lL_CyclopediaInfo.addView(layout);
					}
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
			}
		}
	}

	/**
	 * The player is released before the views are removed. The agent's data is released before the
	 * agent is freed by the same key.
	 */
	protected void onDestroy() {
		if(pDialog != null) pDialog.dismiss();
		if (mp != null) {
			mp.release();
			mp = null;
		}
		try {
			lL_CyclopediaInfo.removeAllViews();
			lL_CyclopediaInfo = null;
		} catch (Exception e) {
		}
		try {
			((WccApplication) getApplication()).getDataProvider().getWccDictionaryAgent(key).ReleaseData();
		} catch (Exception e) {
		}
		((WccApplication) getApplication()).getDataProvider().freeAgent(key);
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back releases the player and finishes without calling the default key handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mp != null) {
				mp.release();
			}
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
