/*
 * Shows one topic's detail screen: a banner of rotating images, content sections with source
 * links, report lists, and share and report actions. onCreate reads the sheet index and agent key
 * from the intent. getInfo takes the topic from the cached sheet, and setInfo builds every view
 * from it. The anonymous Handler receives the async results: ImageChanged messages from
 * ImageListener add banner images as their bitmaps arrive, and a SearchFinished reply with arg1 43
 * swaps in a topic that startGetData requested. A reference count on the topic's tops is raised in
 * setInfo and lowered in freeInfo, which runs before info is replaced and in onDestroy.
 */
package com.dalvaza.compare;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.dalvaza.R;
import com.dalvaza.WccActivity;
import com.dalvaza.WccApplication;
import com.cydalia.datacenter.IdNameItemInfo;
import com.cydalia.datacenter.ImageAble;
import com.cydalia.datacenter.MediaInfo;
import com.cydalia.datacenter.MediaSheetInfo;
import com.cydalia.datacenter.TopicInfo;
import com.cydalia.datacenter.TopicSheetAgent;
import com.cydalia.datacenter.TopicSheetInfo;
import com.cydalia.datacenter.WccReportManager;
import com.cydalia.listener.OnImageUpdateListener;
import com.cydalia.util.DataConverter;
import com.cydalia.util.HardWare;
import com.cydalia.util.ImageTextView;
import com.cydalia.util.MessageConstant;
import com.cydalia.util.WccAlertDialogBuilder;
import com.cydalia.util.WccImageView;
import com.cydalia.util.WccMapCache;
import com.cydalia.util.WccScreenShots;

import java.io.File;
import java.util.List;

public class ExposureTopicDetailActivity extends WccActivity{
	private static final String TAG = "ExposureTopicDetailActivity";
	ScrollView topicScroll;
	private Button back;
	private Button comment;
	private TextView topic_title;
	private TextView topic_time;
	private TextView topic_scope;
	private RatingBar topic_ratingbar;
	private LinearLayout topic_contents_layout;
	private LinearLayout topic_subjects_layout;
	/**
	 * Position of the topic within the agent's current sheet, taken from the "topicindex" extra;
	 * it defaults to 0 when the extra is absent.
	 */
	private int index = 0;
	/**
	 * Number of banner images added to the flipper since the last setInfo; flipping starts only
	 * once it passes 1.
	 */
	private int imageCount = 0;
	private ViewFlipper flipper;
	private TopicInfo info;
	private ImageTextView	sms;
	private ImageTextView	email;
	private ImageTextView	weibo;
	private ImageTextView	disclose;
	private Handler handler;
	private String shareContent;
	private ProgressDialog pd;
	private LayoutInflater inflater;
	private String agentkey;
	/**
	 * Set to the string form of hashCode() in onCreate and sent as "MapKey" with each data
	 * request, so replies can be matched to this activity.
	 */
	String key;
	/**
	 * The item order matters: position 0 selects the Sina share and position 1 the QQ share in the
	 * weibo dialog handler.
	 */
	private CharSequence[] chooseitems = {"新浪微博分享","腾讯微博分享"};
	/**
	 * Set in onDestroy so ImageChanged messages that arrive after teardown are ignored instead of
	 * adding views to a destroyed screen.
	 */
	private boolean isExit = false;
	/**
	 * Stays true while the share chooser dialog is open so repeated taps do not stack dialogs; the
	 * dialog's dismiss listener clears it.
	 */
	private boolean weiboPressed = false;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.wcctopicdetail);
        // The same hashCode() identity is used to register and unregister the handler with the
        // hardware object.
        this.key = "" + hashCode();
		Intent data = getIntent();
        index = data.getIntExtra("topicindex", 0);
        agentkey = data.getStringExtra("topickey");
        findViews();
        // setListeners depends on findViews having run first, because every listener is attached
        // to a view that findViews looks up.
        setListeners();
        
        imageCount = 0;
        shareContent = "";
        isExit = false;
        weiboPressed = false;
        
        pd = new ProgressDialog(this);
        pd.setMessage("正在获取信息...请稍候！");
        pd.setCancelable(true);
        pd.setCanceledOnTouchOutside(false);
        // Cancelling the progress dialog, for example with the back key, closes the whole screen
        // rather than leaving it half loaded.
        pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
        
		handler = new Handler(){
			public void handleMessage(Message msg) {
				try
				{
					switch(msg.what)
					{
					case MessageConstant.SearchFinished:
						{
							switch(msg.arg1)
							{
							// 43 is the DataType that startGetData sends, so only replies to this
							// screen's topic requests replace the shown topic.
							case 43:
								{
									if(msg.obj != null)
									{
										// The old topic's tops reference is released before info
										// is overwritten; otherwise its count would never drop.
										freeInfo();
										info = (TopicInfo)msg.obj;
			            				setInfo();
									}
								}
								break;					
							}
						}
						break;
				
					case MessageConstant.SHOW_DIALOG:
						if(pd != null)
							pd.show();
						break;
					case MessageConstant.CLOSE_DIALOG:
						if(pd != null)
							pd.dismiss();
						break;
					case MessageConstant.ImageChanged:
						// Late image callbacks can arrive after onDestroy; the isExit check stops
						// them from touching views.
						if(!isExit)
						{
							MediaInfo media = (MediaInfo)msg.obj;
				    		Bitmap bmp = media.LoadBitmap();
				    		if(bmp != null)
				    		{
				    			flipper.setVisibility(View.VISIBLE);
				    			WccImageView imageView = new WccImageView(ExposureTopicDetailActivity.this);
								imageView.setImageBitmap(bmp);
								imageView.setScaleType(ImageView.ScaleType.FIT_XY);
								flipper.addView(imageView);
								imageCount ++;
								// Rotation needs at least two images. The first arrival gives a
								// count of 1 and the view stays static; the second gives 2 and
								// starts flipping every 5000 ms.
								if(imageCount > 1)
								{
									flipper.startFlipping();
						        	flipper.setFlipInterval(5000);
								}
				    		}
						}
						break;
					}
				}catch(Exception e){}
				super.handleMessage(msg);
			}
		};
		((WccApplication)getApplication()).getHardware().RegisterHandler(handler, hashCode());
        // The inflater must be set before setInfo, which inflates every content and subject row.
        inflater = LayoutInflater.from(this);
		
        // setInfo runs even when getInfo has already called finish; its own catch then handles the
        // missing topic and calls finish again.
        getInfo();
        setInfo();
        
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	private void findViews()
	{
		topicScroll = (ScrollView)findViewById(R.id.topic_scrollview);
		
		back = (Button) findViewById(R.id.topic_back);
		comment = (Button) findViewById(R.id.topic_comment);
		topic_title = (TextView) findViewById(R.id.topic_title);
		topic_time = (TextView) findViewById(R.id.topic_time);
		topic_scope = (TextView) findViewById(R.id.topic_scope);
		topic_ratingbar = (RatingBar) findViewById(R.id.topic_ratingbar);
		topic_contents_layout = (LinearLayout) findViewById(R.id.topic_contents_layout);
		topic_subjects_layout = (LinearLayout) findViewById(R.id.topic_subjects_layout);
		flipper = (ViewFlipper)findViewById(R.id.topic_banner);
		sms 		= (ImageTextView) findViewById(R.id.itv_topic_sms);
		email 		= (ImageTextView) findViewById(R.id.itv_topic_email);
		weibo 	= (ImageTextView) findViewById(R.id.itv_topic_weibo);
		disclose 	= (ImageTextView) findViewById(R.id.itv_topic_disclose);
	}
	
	private void setListeners()
	{
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ExposureTopicDetailActivity.this,CommentsActivity.class);
				intent.putExtra("topic_id", info.getTopicId());
				intent.putExtra("TopicName", info.getTitle());
				intent.putExtra("FromType", "1");
				startActivity(intent);
			}
		});
		
		sms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// A usage report is sent only when the SMS app starts; on failure the toast is
					// shown and the method returns before reporting.
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setType("vnd.android-dir/mms-sms");
					intent.putExtra("sms_body", shareContent);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "找不到可使用的短信系统，赶紧去设置一下吧", Toast.LENGTH_SHORT).show();
					return;
				}
				WccReportManager.getInstance(ExposureTopicDetailActivity.this).addReport(ExposureTopicDetailActivity.this,"Share.Sms","Topic",info.getTopicId());
			}
		});
		
		email.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The screenshot is attempted first, but its failure does not stop the email from
				// being sent.
				try{
					WccScreenShots.takeScreenShotAndSave(ExposureTopicDetailActivity.this);
				}catch(Exception ex)
				{
					ex.printStackTrace();
				}
				
				try
				{
					Intent intent1 = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:"));             
			        intent1.putExtra(Intent.EXTRA_TEXT, shareContent);     
			        intent1.putExtra(Intent.EXTRA_SUBJECT, info.getTitle());
			        // The screenshot is attached, and the MIME type set to octet-stream, only when
			        // WccScreenShots recorded a path.
			        if(WccScreenShots.detailPath != null)
			        {
			        	intent1.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(new File(WccScreenShots.detailPath)));
			        	intent1.setType("application/octet-stream"); 
			        }
			        startActivity(intent1);
				}catch(Exception e)
				{
					e.printStackTrace();
					AlertDialog.Builder b = new AlertDialog.Builder(ExposureTopicDetailActivity.this);
					b.setTitle("提示");
					b.setMessage("请先创建电子邮件帐户后再使用！");
					b.setPositiveButton("确定", new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int which) {}
					});
					b.show();
				}
				
				// This sits after the try/catch, so the mail share is reported even when no email
				// app could be started.
				WccReportManager.getInstance(ExposureTopicDetailActivity.this).addReport(ExposureTopicDetailActivity.this,"Share.Mail","Topic",info.getTopicId());
			}
		});
		weibo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Guards against a second tap while the chooser is still showing.
				if(!weiboPressed)
				{
					weiboPressed = true;
					try{
						WccScreenShots.takeScreenShotAndSave(ExposureTopicDetailActivity.this);
					}catch(Exception ex)
					{
						ex.printStackTrace();
					}
					
					try
					{
						WccAlertDialogBuilder bulider = new WccAlertDialogBuilder(ExposureTopicDetailActivity.this, chooseitems, "请选择分享方式", shareContent, null, true);	
						bulider.setHandler(new WccAlertDialogBuilder.ItemHandler() {
							@Override
							public void itemOnClick(WccAlertDialogBuilder obj, int which) {
								switch(which)
								{
								case 0:
									{
										obj.sinaWeiboShare();
										WccReportManager.getInstance(ExposureTopicDetailActivity.this).addReport(ExposureTopicDetailActivity.this,"Share.Sina","Topic",info.getTopicId());
									}
									break;
								case 1:
									{
										obj.qqWeiboShare(); 
										WccReportManager.getInstance(ExposureTopicDetailActivity.this).addReport(ExposureTopicDetailActivity.this,"Share.QQ","Topic",info.getTopicId());
									}
									break;
								}
							}
						});
						// On the first back-key press (repeat count 0) the listener dismisses the
						// dialog, and the dismiss listener then clears weiboPressed so sharing can
						// be opened again.
						AlertDialog dialog = bulider.show();
						dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
							
							@Override
							public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
								boolean result = false;
								if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
								{
									dialog.dismiss();
									result = true;
								}
								return result;
							}
						});
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								weiboPressed = false;
							}
						});
					}catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		});
		disclose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try
				{
					// Opens an email draft to a fixed recipient with a preset subject; no usage
					// report is sent for this action.
					Intent uriIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:report@shop.example"));
					uriIntent.putExtra(Intent.EXTRA_SUBJECT, "我要举报不良商品");
					startActivity(uriIntent);
				}catch(Exception e)
				{
					e.printStackTrace();
					AlertDialog.Builder b = new AlertDialog.Builder(ExposureTopicDetailActivity.this);
					b.setTitle("提示");
					b.setMessage("请先创建电子邮件帐户后再使用！");
					b.setPositiveButton("确定", new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int which) {}
					});
					b.show();
				}
			}
		});
	}
	
	/**
	 * Fetches the topic sheet agent from the data provider by agentkey and takes item index from
	 * its current data; any failure along the way, such as a missing agent or a bad index, closes
	 * the screen.
	 */
	private void getInfo()
	{
		try{
			TopicSheetAgent agent = ((WccApplication)getApplication()).getDataProvider().getTopicSheetAgent(agentkey); 
			TopicSheetInfo totalData = agent.getCurData();
			info = totalData.getItem(index);
		}catch(Exception e)
		{
			e.printStackTrace();
			finish();
		}
	}
	
	/**
	 * Rebuilds the whole screen from info. Containers and the flipper are emptied first, so a
	 * second call (after a SearchFinished reply) replaces the earlier views instead of adding to
	 * them. A section whose data is null is hidden.
	 */
	private void setInfo()
	{
		topic_contents_layout.removeAllViews();
		topic_subjects_layout.removeAllViews();
		topic_contents_layout.setVisibility(View.VISIBLE);
		topic_subjects_layout.setVisibility(View.VISIBLE);
		imageCount = 0;
		flipper.removeAllViews();	
		try
		{
			shareContent = info.getShareUrl();
			comment.setText("评论");
			topic_title.setText(info.getTitle());
			topic_time.setText(info.getUpdateTime());
			topic_scope.setText(DataConverter.StringFilter(info.getScope()));
			try {
				// The level string is parsed as a float; if parsing fails the rating bar keeps its
				// previous value and the rest of the screen still fills.
				topic_ratingbar.setRating(Float.parseFloat(info.getLevel()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			MediaSheetInfo tops = info.getTops();
			if(tops != null)
			{
				// Marks this screen as a user of the tops images; freeInfo undoes it.
				info.addTopsRef();
				int size = tops.getSize();
				for(int i = 0 ; i < size ; i ++)
				{
					MediaInfo media = tops.getItem(i);
					// Bitmaps already loaded are shown now; for the others the ImageListener later
					// posts ImageChanged, and the handler appends them to the banner.
					Bitmap bmp = media.LoadBitmap(new ImageListener(media));
					if(bmp != null)
					{
						flipper.setVisibility(View.VISIBLE);
						WccImageView imageView = new WccImageView(ExposureTopicDetailActivity.this);
						imageView.setImageBitmap(bmp);
						imageView.setScaleType(ImageView.ScaleType.FIT_XY);
						flipper.addView(imageView);
						imageCount ++;
					}
				}
				// Only the images available right away are counted here; when images arrive later,
				// the handler applies the same two-image rule.
				if(imageCount > 1)
				{
					flipper.startFlipping();
		        	flipper.setFlipInterval(5000);
				}
			
			}else{
				flipper.setVisibility(View.GONE);
			}
			MediaSheetInfo events = info.getEvents();
			if(events != null)
			{
				int size = events.getSize();
				for(int i = 0 ; i < size ; i ++)
				{
					MediaInfo media = events.getItem(i);
					LinearLayout content_layout = (LinearLayout) inflater.inflate(R.layout.wcc_topic_content1, null);
					TextView topic_content_title = (TextView) content_layout.findViewById(R.id.topic_content_title);
					TextView topic_content  = (TextView) content_layout.findViewById(R.id.topic_content);
					topic_content_title.setText(media.getTitle());
					topic_content.setText(DataConverter.StringFilter(media.getDescription()));
					List<IdNameItemInfo> details = media.getDetails();
					if(details != null && details.size() > 0)
					{
						// Only the first detail is used, as a clickable "source" row. Its URL is
						// stored in the tag and opened in the web view on tap, and the null time
						// hides the time field.
						IdNameItemInfo in = details.get(0);
						String url = in.getMediaPath();
						LinearLayout sub_layout = (LinearLayout) content_layout.findViewById(R.id.topic_content_sub_layout);
						LinearLayout subject_item_layout = makeSubjectItem("来源: " + in.getName(), null);
						RelativeLayout rl_subject_item = (RelativeLayout) subject_item_layout.findViewById(R.id.rL_topic_subject_item);
						rl_subject_item.setBackgroundDrawable(null);
						rl_subject_item.setTag(url);
						rl_subject_item.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								String url = (String)v.getTag();
								HardWare.startWebView(url, ExposureTopicDetailActivity.this);
							}
						});
						sub_layout.addView(subject_item_layout);
					}
					topic_contents_layout.addView(content_layout);
				}
			}else{
				topic_contents_layout.setVisibility(View.GONE);
			}
			List<MediaSheetInfo> reports = info.getReports();
			if(reports != null)
			{
				int size = reports.size();
				for(int i = 0 ; i < size ; i ++)
				{
					MediaSheetInfo subject = reports.get(i);
					LinearLayout subject_layout = (LinearLayout) inflater.inflate(R.layout.wcc_topic_subject1, null);
					TextView topic_subject_title = (TextView) subject_layout.findViewById(R.id.topic_subject_title);
					topic_subject_title.setText(subject.getTitle());
					int len = subject.getSize();
					for(int j = 0; j < len; j++)
					{
						MediaInfo media = subject.getItem(j);
						// The description is overwritten with the subject title so the click
						// handler can pass it on as "subject_title".
						media.setDescription(subject.getTitle());
						LinearLayout subject_item_layout = makeSubjectItem(media.getTitle(), media.getReleaseTime());
						View spliter = subject_item_layout.findViewById(R.id.subject_item_spliter);
						// The divider is hidden on the first row and the last row gets the bottom
						// background. With three items, row 0 has no divider and row 2 gets the
						// background.
						if(j == 0)
							spliter.setVisibility(View.GONE);
						RelativeLayout rl_subject_item = (RelativeLayout) subject_item_layout.findViewById(R.id.rL_topic_subject_item);
						if(len-1 == j)
							rl_subject_item.setBackgroundResource(R.drawable.bg_list_below1);
						rl_subject_item.setTag(media);
						rl_subject_item.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								MediaInfo media = (MediaInfo)v.getTag();
								String Type = media.getType();
								String url = media.getWebSite();
								List<IdNameItemInfo> details = media.getDetails();
								// A type "1" item with a URL opens only the web view.
								if(url != null && "1".equals(Type))
									HardWare.startWebView(url, ExposureTopicDetailActivity.this);
								else if(media.getBnid() != null && "6".equals(Type))
								{
									// A type "6" item with a bnid requests that topic; the reply
									// comes back as SearchFinished 43 and replaces this screen's
									// content in place.
									startGetData(media.getBnid());
								}else{
									// Otherwise each detail becomes a name and a newline-joined
									// text of its properties. For example, properties ["a","b"]
									// give "a\nb", and a detail with no properties leaves its
									// contents entry null. Nothing opens when the item has no
									// details.
									if(details != null)
									{
										int size = details.size();
										if(size > 0)
										{
											String[] names = new String[size];
											String[] contents = new String[size];
											for(int j = 0; j < size; j++)
											{
												IdNameItemInfo detail = details.get(j);
												names[j] = detail.getName();
												List<String> properties = detail.getProperties();
												if(properties != null && properties.size() > 0)
												{
													int num = properties.size();
													contents[j] = properties.get(0);
													for(int i = 1; i < num; i++)
													{
														contents[j] += "\n" + properties.get(i);
													}
												}
											}
											Intent intent = new Intent(ExposureTopicDetailActivity.this, ExposureSubjectDetailActivity.class);
											intent.putExtra("subject_title", media.getDescription());
											intent.putExtra("subject_name", media.getTitle());
											intent.putExtra("subject_time", media.getReleaseTime());
											intent.putExtra("subject_names", names);
											intent.putExtra("subject_contents", contents);
											startActivity(intent);
										}
									}
								}
							}
						});
						subject_layout.addView(subject_item_layout);
					}
					topic_subjects_layout.addView(subject_layout);
				}
			}else{
				topic_subjects_layout.setVisibility(View.GONE);
			}
		}catch(Exception e)
		{
			e.printStackTrace();
			finish();
		}
		// Returns to the top after a rebuild, since the new topic's content starts there.
		topicScroll.fullScroll(ScrollView.FOCUS_UP);
	}
	
	/**
	 * Inflates one subject row and sets its title; when time is null the time view is hidden
	 * rather than left empty.
	 */
	private LinearLayout makeSubjectItem(String title, String time)
	{
		LinearLayout subject_item_layout = (LinearLayout) inflater.inflate(R.layout.wcc_topic_subject_item1, null);
		TextView subject_item_title = (TextView) subject_item_layout.findViewById(R.id.subject_item_title);
		TextView subject_item_time = (TextView) subject_item_layout.findViewById(R.id.subject_item_time);
		subject_item_title.setText(title);
		if(time != null)
			subject_item_time.setText(time);
		else
			subject_item_time.setVisibility(View.GONE);
		return subject_item_layout;
	}
	
	 /**
	  * Packs the request (reply key, callback handler, DataType 43, agent key and topic id) into a
	  * WccMapCache and sends it as RequireData to the application-wide handler, which answers on
	  * this activity's handler.
	  */
	 private void startGetData(String TopicId)
  	 {
      	int DataType = 43;
      	WccMapCache mapArgs = new WccMapCache();
      	mapArgs.put("MapKey", key);
		mapArgs.put("Callback", handler);
      	mapArgs.put("DataType", DataType);
      	mapArgs.put("AgentKey", agentkey);
      	mapArgs.put("TopicId", TopicId);
      	HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireData, mapArgs);
  	 }
	
	/**
	 * Lowers the topic's tops reference count and calls tmpRelease on the tops once it reaches
	 * zero or below; errors, such as tops being null, are only logged.
	 */
	private void freeInfo()
	{
		try{
			if (info != null) {
				info.decTopsRef();
				if(info.getTopsRef() <= 0)
					info.getTops().tmpRelease();
			}
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * isExit is set first so image messages still queued are ignored. Then the dialog is closed,
	 * the topic's tops reference is released, and the hardware registration made in onCreate is
	 * removed.
	 */
	@Override
	protected void onDestroy() {
		isExit = true;
		if(pd != null)
			pd.dismiss();
		handler = null;
		freeInfo();
		((WccApplication)getApplication()).getHardware().UnRegisterHandler(hashCode());
		super.onDestroy();
	}
	
	/**
	 * Tied to one image source. When the image finishes loading, it posts ImageChanged with that
	 * source as the message object, and the handler then reads the bitmap again without a
	 * listener.
	 */
	class ImageListener implements OnImageUpdateListener
    {
    	ImageAble info;
    	ImageListener(ImageAble Image)
    	{
    		info = Image;
    	}
    	@Override
		public void OnImageUpdate() 
    	{
    		if(info != null)
    			HardWare.sendMessage(handler, MessageConstant.ImageChanged, info);
		}
    }
}
