/*
 * Shows the comments for one subject (a topic, an item, an antifake guide, a brand or a mall),
 * chosen from the intent extras, in a pull-to-refresh list. startGetData posts a RequireData
 * request tagged with this instance's key to the application handler. The result comes back as
 * SearchFinished on the local handler, and showComments then reads it from the CommentsAgent
 * stored under that same key. In antifake mode a WebView header shows the guide page, and a play
 * button drives the guide's own audio. Shake events step through audio items in playNext using
 * nextplayingPos. onDestroy cancels the request and frees the agent under the key.
 */
package com.dalvaza.compare;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvaza.PullRefreshListView;
import com.dalvaza.R;
import com.dalvaza.WccActivity;
import com.dalvaza.WccApplication;
import com.dalvaza.brand.BrandConfigure;
import com.dalvaza.user.OtherPeopleAccountActivity;
import com.dalvaza.user.WccLoginActivity;
import com.cydalia.datacenter.AudioInfo;
import com.cydalia.datacenter.BehaviorInfo;
import com.cydalia.datacenter.CommentsAgent;
import com.cydalia.datacenter.CommentsInfo;
import com.cydalia.datacenter.DataProvider;
import com.cydalia.datacenter.ImagesNotifyer;
import com.cydalia.datacenter.WccConfigure;
import com.cydalia.datacenter.WccReportManager;
import com.cydalia.util.HardWare;
import com.cydalia.util.ImageTextViewHor;
import com.cydalia.util.MessageConstant;
import com.cydalia.util.Validator;
import com.cydalia.util.ViewHolderFactory;
import com.cydalia.util.WccAlertDialogBuilder;
import com.cydalia.util.WccListAdapter;
import com.cydalia.util.WccMapCache;
import com.cydalia.util.WccShakerControl;
import com.cydalia.util.WccViewHolder;

import java.net.URLDecoder;
import java.util.List;

public class CommentsActivity extends WccActivity{
	private static final String TAG = "CommentsActivity";
	
	private PullRefreshListView listView;
	private WccListAdapter adapter;
	
	private CommentsInfo commentsInfo;
	private ImagesNotifyer imagesnotifyer;
	private FrameLayout layout;
	private Handler handler;
	private Button btn_back;
	private Button btn_comment;
	private TextView title;
	LinearLayout lv_antifake_content;
	private RelativeLayout rL_helpinfo;
	private String topicId;
	private String pkid;
	private ProgressDialog pd;
	String brandId;
	String mallId;
	boolean isAntifake; 
	WebView antifake_content_webview;
	LinearLayout lv_antifake_bottom;
	ProgressBar antifake_probar;
	TextView antifake_title;
	Button btn_antifake_play;
	WccShakerControl shaker;	
	String antifakeId;
	private ImageTextViewHor itvh_share;
	private ImageTextViewHor itvh_comment;
	String TopicName;
	String fromType;
	private String key;
	private Context context;
	/**
	 * Sentinel meaning no play position has been chosen yet; it equals 2147483647/8 = 268435455,
	 * far above any list size, and playNext treats it like the end of the list and restarts.
	 */
	final int INFINITE = (Integer.MAX_VALUE/8);
	/**
	 * Set by onActivityResult after the compose screen returns RESULT_OK, so onResume reloads page
	 * 1 to include the new comment.
	 */
	boolean needReload = false;
	/**
	 * The audio last reported by an AudioPlayKeeper message; AudioStop stops it and onDestroy
	 * releases it.
	 */
	AudioInfo curPlayingAudioinfo;
	ViewHolderFactory.BehaviorHolder curPlayingholder;
	/**
	 * Index in commentsInfo's data of the next item playNext tries; in antifake mode -1 stands for
	 * the guide's own audio, played before the list.
	 */
	int nextplayingPos;
	boolean isAutoPlaying;
	/**
	 * True while the share dialog may be opened; it is cleared when the dialog opens and set again
	 * on back key, DismissWccAlertDialog or onResume.
	 */
	private boolean flag_share; // 分享防止重复弹框
	private String str_weibo_content;
	/**
	 * 1 for the first load or a refresh; SHOW_DIALOG and the network-error toast act only on page
	 * 1, so paging relies on the list footer instead.
	 */
	private int pageNum = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.commoditycomment);	
        this.nextplayingPos = INFINITE;
		// Tags every data request, cancel and agent lookup of this instance, so the same string
		// must reach startGetData, showComments, the cancel messages and freeAgent.
		key = hashCode() +"";
		
		// 分享标志
		flag_share = true;
		// 分享内容
		str_weibo_content = "";
		
		Intent intent = getIntent();
		pkid = intent.getStringExtra("barcode_info");
		topicId = intent.getStringExtra("topic_id");
		brandId = intent.getStringExtra("brandId");
		mallId = intent.getStringExtra("mallId");
		isAntifake = intent.getBooleanExtra("isAntifake", false);
		antifakeId = intent.getStringExtra("antifakeId");
		// Any antifakeId forces antifake mode even when the isAntifake extra is false.
		if (antifakeId != null) {
			isAntifake = true;
		}
		isAutoPlaying = intent.getBooleanExtra("isAutoPlaying", false);

		TopicName = intent.getStringExtra("TopicName");
		
		fromType = intent.getStringExtra("FromType");
		
		imagesnotifyer = new ImagesNotifyer();
		if (!isAntifake) {
			// Outside antifake mode the footer is made clickable, which is what fires onMore to
			// load the next page.
			listView = new PullRefreshListView(this, 30, true, true);
		    listView.setFootMode(PullRefreshListView.FootViewMode.ClickAble);
		} else {
			// Antifake list: a header holding the guide WebView and a caption row is built, then
			// added as a non-selectable header.
			listView = new PullRefreshListView(this, 30);
			 LinearLayout tmpLayout = new LinearLayout(this);
	         tmpLayout.setOrientation(LinearLayout.VERTICAL);
	         AbsListView.LayoutParams listLp = new AbsListView.LayoutParams(
	                                               AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
	         tmpLayout.setLayoutParams(listLp);
	         LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
	                 LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			 lp.gravity = Gravity.CENTER;
	         antifake_content_webview = new WebView(this);
	         antifake_content_webview.getSettings().setDefaultTextEncodingName("utf-8");
	         antifake_content_webview.getSettings().setJavaScriptEnabled(true);
			 antifake_content_webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			 
			 //设置webview加载的页面 
			 antifake_content_webview.setWebViewClient(new WccWebViewClient()); 
	         antifake_content_webview.setLayoutParams(lp);
	         tmpLayout.addView(antifake_content_webview);
	         TextView info = new TextView(this);
	         info.setText("防伪评论");
	         info.setTextSize(18);
	         info.setTextColor(Color.WHITE);
	         info.setBackgroundColor(0x7f333377);
	         info.setLayoutParams(lp);
	         info.setGravity(Gravity.CENTER);
	         tmpLayout.addView(info);
	         tmpLayout.setBackgroundColor(0xff262f39);
	         // Added before setAdapter is called further down, an order that older Android list
	         // views require for header views.
	         listView.addHeaderView(tmpLayout, null, false);
		}
		
		// findViews reads isAntifake and the id extras, and setListeners needs listView, so both
		// must run after the extras are parsed and the list is built.
		findViews();
		setListeners();
		
		pd = new ProgressDialog(this);
		pd.setMessage("正在获取信息...");
		pd.setCancelable(true);
		pd.setCanceledOnTouchOutside(false);
		// Cancelling the progress dialog shows whatever data is already current and cancels the
		// outstanding request for this key.
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				showComments();
				HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireCancel, key);				
			}
		});
		
		// Receives both data and audio messages on the main thread; the whole switch sits in a try
		// so a failing message is only logged.
		handler = new Handler(){
		
			@Override
			public void handleMessage(Message msg) {
				try{
					switch(msg.what){
					case MessageConstant.ImageChanged:
						imagesnotifyer.UpdateView((String) msg.obj);
						break;		
					case MessageConstant.SearchFinished:
						showComments();
						break;
					case MessageConstant.SHOW_DIALOG:
						// Only the first page shows the blocking dialog; later pages are signalled
						// by the list footer.
						if(pd != null && pageNum == 1)
							pd.show();
						break;
					case MessageConstant.CLOSE_DIALOG:
						if(pd != null)
							pd.dismiss();
						break;
					case MessageConstant.AudioLoadFinished:
					case MessageConstant.AudioPlaying:
						if(isAntifake)
						    updateAntifakePlayView();
						adapter.notifyDataSetChanged();
						break;
					case MessageConstant.AudioPlayCompleted:
						if(isAntifake)
						    updateAntifakePlayView();
						adapter.notifyDataSetChanged();
						break;
					case MessageConstant.SensorChanged:
						hideShakerHelpImage();
						playNext();
						break;
					case MessageConstant.AudioLoadFailure:
						Toast.makeText(getApplicationContext(), "下载失败,稍后重试", Toast.LENGTH_SHORT).show();
						if(isAntifake)
						    updateAntifakePlayView();
						adapter.notifyDataSetChanged();
						break;
					case MessageConstant.AudioLoading:
						if(isAntifake)
						    updateAntifakePlayView();
						adapter.notifyDataSetChanged();
						break;
					// The cast decides which field keeps the object: an AudioInfo becomes the
					// current audio, and an object that fails the cast is stored as the current
					// holder.
					case MessageConstant.AudioPlayKeeper:
						try {
							curPlayingAudioinfo = (AudioInfo)msg.obj;
						} catch (Exception e) {
							curPlayingholder = (ViewHolderFactory.BehaviorHolder) msg.obj;
						}
						break;
					// A null object, as sent by onPause and the refresh listeners, always stops
					// the current audio; if the object is the audio already current, nothing is
					// stopped.
					case MessageConstant.AudioStop:
						AudioInfo nextPlayingAudio = (AudioInfo)msg.obj;
						if(curPlayingAudioinfo != null && nextPlayingAudio != null && curPlayingAudioinfo.equals(nextPlayingAudio))
							break;						
						if(curPlayingAudioinfo != null){
							curPlayingAudioinfo.stopDownload();
							curPlayingAudioinfo.stopPlay();
						}
						if(isAntifake)
							updateAntifakePlayView();
						adapter.notifyDataSetChanged();
						break;
					case MessageConstant.EnteringNest:
						EnteringAct( (String) msg.obj);
						break;
					// 分享防止重复弹框
					case MessageConstant.MainMessage.DismissWccAlertDialog:
						flag_share = true;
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
		((WccApplication)getApplication()).getHardware().RegisterHandler(handler, hashCode());
		
		// Row layout: antifake mode uses the antifake holder, otherwise fromType "7", "6", "1" or
		// "2" selects the mall, brand, topic or item holder.
		if(isAntifake){
		      adapter = new WccListAdapter(LayoutInflater.from(getApplicationContext()),
				handler, imagesnotifyer, WccViewHolder.HolderType.BehaviorAntifake, true);
		}else{
			if ("7".equals(fromType)) {
				// 商城
				adapter = new WccListAdapter(
						LayoutInflater.from(getApplicationContext()), handler,
						imagesnotifyer, WccViewHolder.HolderType.CommentsMall, true);
			} else if ("6".equals(fromType)) {
				// 我查特卖
					adapter = new WccListAdapter(
							LayoutInflater.from(getApplicationContext()), handler,
							imagesnotifyer, WccViewHolder.HolderType.CommentsBrand, true);
			} else if ("1".equals(fromType)) {//from trend
				adapter = new WccListAdapter(
						LayoutInflater.from(getApplicationContext()), handler,
						imagesnotifyer, WccViewHolder.HolderType.CommentsTopic, true);
			} else if ("2".equals(fromType)) {//from compare
				adapter = new WccListAdapter(
						LayoutInflater.from(getApplicationContext()), handler,
						imagesnotifyer, WccViewHolder.HolderType.Behavior, true);
			}
		}
		
		listView.setAdapter(adapter);
		layout.addView(listView);
		
		startGetData(pageNum);
		
	}
	
	/**
	 * Help image is shown at most once across runs, since showing it clears the stored flag.
	 */
	private void showShakerHelpImage(){
		boolean show = WccConfigure.getIsShowShakerHelp(this);
		if(show){
			rL_helpinfo.setVisibility(View.VISIBLE);
			WccConfigure.setShowShakerHelp(this, false);
		}
	}
	
	/**
	 * Hiding also clears the stored flag, so a shake or auto play suppresses the help from then
	 * on.
	 */
	private void hideShakerHelpImage(){
		rL_helpinfo.setVisibility(View.GONE);
		WccConfigure.setShowShakerHelp(this, false);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(needReload){
			pageNum = 1;
			startGetData(pageNum);
		}
		needReload = false;
		// 分享防止重复弹框 
		flag_share = true;
	}
	
	@Override
	protected void onPause() {
		// Leaving the screen stops any playing audio through the same AudioStop path the handler
		// uses.
		HardWare.sendMessage(handler, MessageConstant.AudioStop);
		super.onPause();
	}
	
	private void findViews(){
		shaker = (WccShakerControl) findViewById(R.id.comment_shakercontrol);
		shaker.setVisibility(View.GONE);
		btn_back = (Button)findViewById(R.id.btn_commoditydis_back);
		btn_comment = (Button)findViewById(R.id.btn_commoditydis_comment);
		layout = (FrameLayout)findViewById(R.id.lL_commoditycomment_list);
		title = (TextView)findViewById(R.id.tv_commoditydis_titlename);
		btn_antifake_play = (Button) findViewById(R.id.btn_comment_play);
		antifake_probar = (ProgressBar) findViewById(R.id.pBar_comment_audio);
		lv_antifake_bottom = (LinearLayout) findViewById(R.id.lL_identify_bottom);
		lv_antifake_content = (LinearLayout)findViewById(R.id.lL_identify_content);//防伪指南中含有正文部分
		itvh_share = (ImageTextViewHor) findViewById(R.id.itvh_share);
		itvh_comment = (ImageTextViewHor) findViewById(R.id.itvh_comment);
		antifake_title = (TextView) findViewById(R.id.tv_identify_title);
		rL_helpinfo = (RelativeLayout) findViewById(R.id.rL_shaker_help);

		/**
		 * 设置失败页面的点击刷新事件,并添加到布局中
		 */
		layout.addView(makeFailView(true, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startGetData(pageNum);

			}
		}));
		if(isAntifake){
			title.setText("真伪鉴定");
			btn_comment.setVisibility(View.GONE);
			lv_antifake_bottom.setVisibility(View.VISIBLE);
			lv_antifake_content.setVisibility(View.VISIBLE);
		}else{
			title.setText("商品评论");
			btn_comment.setVisibility(View.VISIBLE);
			btn_antifake_play.setVisibility(View.GONE);
			lv_antifake_bottom.setVisibility(View.GONE);
			lv_antifake_content.setVisibility(View.GONE);
		}
		// Subject overrides the mode title in order topicId, then brandId, then mallId.
		if(topicId!=null){
			title.setText("热点评论");
		}else if(brandId!=null){
			title.setText("品牌评论");
		}else if(mallId!=null){
			title.setText("评论");
		}
	}
	private void setListeners(){
		   
		listView.setOnRefreshListener(new PullRefreshListView.OnRefreshListener() {
			
			@Override
			public void onScroll(int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
			
			@Override
			public void onRefresh() {
				// Audio is stopped before reloading because the rows holding it are about to be
				// replaced.
				HardWare.sendMessage(handler, MessageConstant.AudioStop);
				pageNum = 1;
				startGetData(pageNum);
			}
			
			@Override
			public void onMore() {
				HardWare.sendMessage(handler, MessageConstant.AudioStop);
				// Next page number comes from the loaded data, so this needs commentsInfo to have
				// been set by an earlier load.
				pageNum = commentsInfo.getNextRemotePageNum();
				startGetData(pageNum);
			}

			@Override
			public void onGetPageData() {
				
			}
		});

		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 // Result is set before finish so the caller receives the comment count.
				 setResult();
				 finish();
			}
		});

		btn_comment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CommentsActivity.this, MyCommentActivity.class);
				// In antifake mode pkid is not sent alone but appended to antifake_id; for
				// antifakeId "A1" and pkid "P9" the extra becomes "A1&pkid=P9".
				if( pkid != null && !isAntifake){
					intent.putExtra("barcode_info", pkid);
				}
				if( topicId != null){
					intent.putExtra("topic_id", topicId);
				}
				if( antifakeId != null){
					String subarg = "";
					if (pkid != null) {
						subarg = "&pkid="+pkid;
					}
					intent.putExtra("antifake_id", antifakeId + subarg);
				}
				if( brandId != null){
					intent.putExtra("brandId", brandId);
				}
				if (mallId != null) {
					intent.putExtra("mallId", mallId);
				}
				// Request code 0 matches the check in onActivityResult that triggers the reload.
				startActivityForResult(intent, 0 );
				
			}
		});
		
		itvh_comment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HardWare.sendMessage(handler, MessageConstant.AudioStop);
				Intent intent = new Intent(CommentsActivity.this, MyCommentActivity.class);
				if( antifakeId != null){
					String subarg = "";
					if (pkid != null) {
						subarg = "&pkid="+pkid;
					}
					intent.putExtra("antifake_id", antifakeId + subarg);
				}
				startActivityForResult(intent, 0 );
				
			}
		});
        
		itvh_share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 分享对话框未弹出时重新取内容
				if ( flag_share ) {

					if(commentsInfo != null){

						String str_url = commentsInfo.getShareUrl();

					    str_weibo_content = String.format(getResources().getString(R.string.str_share_11),
					    		TopicName,str_url);

					    String str_subject = "我查查条码比价"+TopicName+"商品真伪鉴定";

					    WccAlertDialogBuilder bulider = new WccAlertDialogBuilder(CommentsActivity.this, null, "请选择分享方式", str_weibo_content, str_subject);
					    bulider.setHandler(new WccAlertDialogBuilder.ItemHandler() {

							@Override
							public void itemOnClick(WccAlertDialogBuilder obj,
									int which) {
									// fromType "3" reports under Antifake with pkid; any other
									// type reports under Classify with antifakeId. Each of the
									// four choices sets its own action name, and any other index
									// keeps the default.
									String Act = "Share.Sina";
									String Class = "Antifake";
									String Id = pkid;
									if (!"3".equals(fromType)) {
										Class = "Classify";
										Id = antifakeId;
									}
									switch(which){
									case 0:
										obj.sinaWeiboShare();
										Act = "Share.Sina";
										break;
									case 1:
										obj.qqWeiboShare();
										Act = "Share.QQ";
										break;
									case 2:
										obj.smsShare();
										Act = "Share.Sms";
										break;
									case 3:
										obj.mailShare();
										Act = "Share.Mail";
										break;
									}
									WccReportManager.getInstance(context).addReport(context, Act, Class, Id);
							}});

					    AlertDialog dialog = bulider.show();
					    // Only the first back press (repeat count 0) dismisses the dialog and
					    // re-enables sharing; repeats fall through to default handling.
					    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
							public boolean onKey(DialogInterface dialog, int keyCode,
									KeyEvent event) {
								if (keyCode == KeyEvent.KEYCODE_BACK &&
									      event.getRepeatCount() == 0) {
									dialog.dismiss();
									flag_share = true;
									return true;
									}
							    else return false;
							}
					});
					    flag_share = false;
					}
				}
			}
		});
		
		btn_antifake_play.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggles the guide audio: starts it if idle, otherwise stops both download and
				// playback. Only a start is reported, keyed by caid when valid, else by topic id.
				if (commentsInfo != null) {
					AudioInfo audio = commentsInfo.getAudio();
					if (audio != null) {
						if(!audio.isPlaying()){
							audio.play();
							if(Validator.isEffective(commentsInfo.getCaid())){
								WccReportManager.getInstance(context).addReport(context, "Click.Antifake", "Antifake", commentsInfo.getCaid());
							}else{
								WccReportManager.getInstance(context).addReport(context, "Play.Antifake", "Classify", commentsInfo.getTopicId());
							}
						}else{
							audio.stopDownload();
							audio.stopPlay();
						}
					}

				}
			}
		});
	}
	
	/**
	 * Fail view appears only when nothing has ever loaded; a failed reload keeps the previous
	 * commentsInfo on screen, because new data replaces it only when non-null.
	 */
	private void showComments(){
		boolean showHelpTips = false;
		CommentsAgent agent = DataProvider.getInstance(this).getCommentsAgent(key);
		CommentsInfo tmpComments = agent.getCurData();
		if(commentsInfo == null && tmpComments == null){
			showFailView(true);
			listView.setVisibility(View.GONE);
			
		}else {
			hideFailView();
			if(tmpComments != null){
				commentsInfo = tmpComments;
			}
			
			// Errors on later pages are not toasted; they go to listView.onComplete below.
			if(pageNum == 1 && agent.hasError()){
				Toast.makeText(context, "网络服务异常,刷新失败", Toast.LENGTH_SHORT).show();
			}

			if(commentsInfo.size() == 0){
				Toast.makeText(context, "暂无评论!", Toast.LENGTH_SHORT).show();
			}
			
			if(isAntifake &&commentsInfo.getDescription()!= null && antifake_content_webview != null){
				//防伪正文
				antifake_content_webview.loadUrl(commentsInfo.getDescriptionUrl());
			}

			if(isAntifake){
				// antifakeId is taken from the loaded data, so later requests and the compose
				// screen use the id returned by the server.
				antifakeId = commentsInfo.getTopicId();
				String name = commentsInfo.getTopicTitle();
				if (Validator.isEffective(name)) {
					TopicName = name;
					antifake_title.setText(TopicName + "防伪指南");
				}
			} 
			
			// With guide audio the play button replaces the comment button, and setInvoker routes
			// the audio's messages to this handler.
			if(commentsInfo.getAudio() != null){
				//当有语音的时候
				btn_antifake_play.setVisibility(View.VISIBLE);
				btn_comment.setVisibility(View.GONE);
				AudioInfo audio = commentsInfo.getAudio();
				audio.setInvoker(getApplicationContext(), handler);
				// Auto play happens once: the click starts the guide audio, and nextplayingPos 0
				// makes the next shake begin at the first comment.
				if(this.isAutoPlaying){
					hideShakerHelpImage();
					btn_antifake_play.performClick();
					this.nextplayingPos = 0;
					this.isAutoPlaying = false;
				}
			}

			listView.setVisibility(View.VISIBLE);
			listView.setPageSize(commentsInfo.getPageSize());
			listView.setData(commentsInfo);
			// Footer is told of an error only for a failed later page.
			listView.onComplete(agent.hasError() && pageNum!=1);
			int audioCount = commentsInfo.getAudioCount();
			if(audioCount > 0){
				showHelpTips = true;
			}
		}
		// Shake help appears only when the loaded data holds at least one audio item.
		if(showHelpTips){
			 showShakerHelpImage();
		}
	}
	
	/**
	 * Shows the progress bar while the guide audio downloads; otherwise shows the button with a
	 * play or pause image matching playback.
	 */
	void updateAntifakePlayView() {
		if (commentsInfo != null) {
			AudioInfo audio = commentsInfo.getAudio();
			if (audio != null) {
				if (audio.isDownloadRunning()) {
					antifake_probar.setVisibility(View.VISIBLE);
					btn_antifake_play.setVisibility(View.GONE);
				}
				else {
					if(!audio.isPlaying()){
						btn_antifake_play.setBackgroundResource(R.drawable.btn_play_round);
					}else{
						btn_antifake_play.setBackgroundResource(R.drawable.btn_pause_round);
					}
					btn_antifake_play.setVisibility(View.VISIBLE);
					antifake_probar.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * Worked example, antifake with 3 items where only item 1 has audio: INFINITE becomes -1, so
	 * the guide audio plays and the position becomes 0. The next shake scans from 0, plays item 1
	 * and leaves 2. The next scans 2, finds none, reaches 3 = size, wraps to -1 and plays the
	 * guide again.
	 */
	void playNext(){
		if (commentsInfo != null) {
			List<BehaviorInfo> data = commentsInfo.getDatas();
			int size = 0;	
			if(data != null){
				size = data.size();
			}
			// End of list or no position yet restarts at the guide slot in antifake mode, else at
			// the first item.
			if(this.nextplayingPos == INFINITE || this.nextplayingPos == size){
				if (isAntifake) {
					this.nextplayingPos = -1;
				} else {
					this.nextplayingPos = 0;
				}
			}
			if(isAntifake && nextplayingPos == -1
					&& commentsInfo.getAudio() != null){
				btn_antifake_play.performClick();
				nextplayingPos++;
				// Scroll is posted so it runs after the current message is handled.
				handler.post(new Runnable(){
					public void run() {
						listView.scrollToPosition(nextplayingPos);						
					}					
				});				
				return;
			}
			
			// -1 with no guide audio falls back to the first item.
			if(nextplayingPos == -1){
				nextplayingPos = 0;
			}
			// Items without audio are skipped; the first with audio is played and the method
			// returns.
			while(nextplayingPos < size){
				if(data.get(nextplayingPos).getAudio() != null){
					int fisrtPos = listView.getFirstVisiblePosition();
					int lastPos = listView.getLastVisiblePosition();
					// The list scrolls to nextplayingPos+1 unless nextplayingPos lies within the
					// visible range.
					if(nextplayingPos >= fisrtPos && nextplayingPos+1 < lastPos){
						//do nothing;
					}else{
						listView.scrollToPosition(nextplayingPos+1);	
					}
					try {
						data.get(nextplayingPos).getAudio().setInvoker(context, handler);
						data.get(nextplayingPos).getAudio().play();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Report category depends on mode and fromType; mall and brand types also send
					// the selected city id.
					if (isAntifake) {
				 		WccReportManager.getInstance(context).addReport(context, "Play.Comment", "Antifake", data.get(nextplayingPos).getCommentId());
				 	} else {
				 		if ("7".equals(fromType)) {
				 			WccReportManager.getInstance(context).addReport(context, "Play.Comment", "Supermarket", data.get(nextplayingPos).getCommentId(), BrandConfigure.getSelectedCityId(this));
				 		} else if ("6".equals(fromType)) {
				 			WccReportManager.getInstance(context).addReport(context, "Play.Comment", "NewPromotion", data.get(nextplayingPos).getCommentId(), BrandConfigure.getSelectedCityId(this));
				 		} else if ("1".equals(fromType)) {
				 			WccReportManager.getInstance(context).addReport(context, "Play.Comment", "Topic", data.get(nextplayingPos).getCommentId());
				 		} else if ("2".equals(fromType)) {
				 			WccReportManager.getInstance(context).addReport(context, "Play.Comment", "Commodity", data.get(nextplayingPos).getCommentId());
				 		}
				 	}
					// Advance past the item just played so the next shake starts after it.
					nextplayingPos++;
					return;
				}
				nextplayingPos++;
			}
			
			// In antifake mode, reaching the end wraps to the guide audio in the same call.
			if(isAntifake && nextplayingPos == size){
				nextplayingPos = -1;
			}
			// Outside antifake mode the position stays at size here, and the next call resets it
			// to 0 through the check above.
			if(isAntifake && nextplayingPos == -1
				&& commentsInfo.getAudio() != null){
				btn_antifake_play.performClick();
				nextplayingPos++;
				handler.post(new Runnable(){
					public void run() {
						listView.scrollToPosition(nextplayingPos);						
					}					
				});				
			}
		}
	}

	/**
	 * Opens another user's account page; an invalid id or the user's own id does nothing, and a
	 * logged-out user is sent to login with need_back set.
	 */
	void EnteringAct( String urid){
		if (!Validator.isEffective(urid)) return;
		if (WccConfigure.getIsUserLogin(getApplicationContext()))
		{
			String str_cur_userid = WccConfigure.getUserId(getApplicationContext());
			if ( !str_cur_userid.equals(urid) )
			{
				Intent intent = new Intent( this, OtherPeopleAccountActivity.class);
				intent.putExtra("otheraccount_urid", urid);
				startActivity(intent);
			}
		}else{
			Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent( this, WccLoginActivity.class);
			intent.putExtra("need_back", true);
			startActivity(intent);
		}
	}
	
	/**
	 * Request map: Id comes from the first non-null of topicId, pkid, antifakeId, brandId and
	 * mallId, and none at all sends no Id. The reply comes to handler as SearchFinished, keyed by
	 * key.
	 */
	private void startGetData(int page){
		WccMapCache mapArgs = new WccMapCache();
		mapArgs.put("MapKey", key);
		mapArgs.put("Callback", handler);
		mapArgs.put("DataType", 53);
		mapArgs.put("FromType", fromType);
		if( topicId != null)
		{
			//话题的评论
			mapArgs.put("Id", topicId);
		}else if(pkid != null){
			//商品的评论
			mapArgs.put("Id", pkid);
		}else if (antifakeId != null) {
			//防伪指南的评论
			mapArgs.put("Id", antifakeId);
		}else if(brandId != null){
			//品牌的评论
			mapArgs.put("Id", brandId);
		}else if(mallId != null){
			//商场的评论
			mapArgs.put("Id", mallId);
		}
		// Page is sent only outside antifake mode, so the guide always loads as one page.
		if(!isAntifake){
			//防伪指南没有分页
			mapArgs.put("Page", page+"");
		}
		HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireData, mapArgs);
	}
	
	/**
	 * Without loaded comments no result is set, so the caller gets the default result.
	 */
	private void setResult(){
		if(commentsInfo != null){
			Intent data = new Intent();
			data.putExtra("comments_num", commentsInfo.getNum());
			setResult(RESULT_OK, data);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 0 && resultCode == RESULT_OK){
			needReload = true;
		}
	}
	
	/**
	 * Back key goes through btn_back so the result is set before finishing.
	 */
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ){
		// 响应用户点击的后退键，后退键的代码是 “keyCode==KeyEvent.KEYCODE_BACK” 。
		// 所以，当“返回键”被按下时，进入该条件语句。	
		
		boolean result;
		if ( keyCode == KeyEvent.KEYCODE_BACK ){
			btn_back.performClick();
			result = true;
		}
		else
			result = super.onKeyDown(keyCode, event);
		
		return result;
	}
	
	@Override
	protected void onDestroy() {
		// Pending request is cancelled first, then audio, handler registration, images, dialog and
		// agent are released, with any failure logged and super.onDestroy still called.
		HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireCancel, key);	
		try{
			if( curPlayingAudioinfo != null){
				curPlayingAudioinfo.Release();
			}
			curPlayingAudioinfo = null;
			curPlayingholder = null;
			HardWare.getInstance(this).UnRegisterHandler(hashCode());
			if(imagesnotifyer != null){
				imagesnotifyer.Clear();
			}
			if(pd != null && pd.isShowing()){
				pd.dismiss();
			}
			antifake_content_webview = null;
			handler = null;
			// Failures while releasing agent data are ignored so freeAgent still runs for this
			// key.
			try {
				((WccApplication)getApplication()).getDataProvider().getCommentsAgent(key).ReleaseData();
			} catch (Exception e) {
			}
			((WccApplication)getApplication()).getDataProvider().freeAgent(key);
			HardWare.unbindDrawables(layout);
		}catch(Exception e){
			e.printStackTrace();
		}	
		super.onDestroy();
	}

	/**
	 * Handles every link in the guide page: call, mail and SMS links become intents, and the rest
	 * open through HardWare.startWebView.
	 */
	private class WccWebViewClient extends WebViewClient {
    	@Override
    	public boolean shouldOverrideUrlLoading(WebView view, String url) {	
    		
    		// Old-style call links are rewritten to the tel scheme so the check below treats them
    		// as phone numbers.
    		if( url.contains("wtai://wp/mc;") ){
				url = url.replace("wtai://wp/mc;", "tel:");
			}
			
    		int end = url.indexOf(":");
    		String ref = "";
			if(end!=-1) ref = url.substring(0,end).toLowerCase();
			
			if(ref.equals( "tel" )){
				try {
					Intent i = new Intent( Intent.ACTION_DIAL, Uri.parse( url.toLowerCase() ) );
					startActivity(i);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if(ref.equals("mailto")){
				try{
					Intent i = new Intent( Intent.ACTION_SENDTO, Uri.parse( url ) );
	    			startActivity( i );
				}catch (Exception e) {
					e.printStackTrace();
				}
			}else if(ref.equals("sms")||ref.equals("smsto")){
				try {
					// Body text is the decoded part after the first "="; for
					// "sms:123?body=hi%20there" this gives "hi there". If building or starting the
					// intent fails, the plain messaging screen opens instead.
					String[] strSMS = url.split("\\=");
					Intent i = null;
					if(url.contains("body")){
						String putsms = URLDecoder.decode(strSMS[1].toString());
						i = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
						i.putExtra("sms_body", putsms);
					}else{
						i = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
						i.putExtra("sms_body", "");
					}
					startActivity(i);
				} catch (Exception e) {
					e.printStackTrace();
					Intent intent= new Intent(Intent.ACTION_VIEW);
					intent.setType("vnd.android-dir/mms-sms");
					startActivity(intent);
				}
			}else{
				String new_url = url;
				if(ref.equals("")){
					new_url = "http://"+url;
				}
				HardWare.startWebView(new_url, CommentsActivity.this);
			}
		    // Always true, so the WebView never loads a link itself; each link leaves through an
		    // intent or HardWare.startWebView.
		    return true;
    	}
    }
	
}
