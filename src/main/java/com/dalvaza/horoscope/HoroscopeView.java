/*
 * Shows a horoscope screen with two swappable layouts: a grid of constellation items and a detail
 * page for one constellation. onCreate inflates both layouts, wires the listeners, registers a
 * Handler and posts a data request to the application handler. The SearchFinished reply stores the
 * Horoscope and opens either the grid or, when a match key was passed in, the detail page
 * directly. A grid tap runs a zoom-in overlay animation whose end opens the detail page and then a
 * zoom-out overlay onto its image. Image loads report back through ImageListener as ImageChanged
 * messages on the same Handler, and onDestroy cancels the request and releases views and data.
 */
package com.dalvaza.horoscope;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalvaza.R;
import com.dalvaza.WccActivity;
import com.dalvaza.WccApplication;
import com.dalvaza.compare.MyCommentActivity;
import com.dalvaza.more.ShareActivity;
import com.cydalia.datacenter.DataProvider;
import com.cydalia.datacenter.ImageAble;
import com.cydalia.datacenter.ImagesNotifyer;
import com.cydalia.datacenter.WccConfigure;
import com.cydalia.datacenter.WccReportManager;
import com.cydalia.listener.OnImageUpdateListener;
import com.cydalia.match.Match;
import com.cydalia.util.DataConverter;
import com.cydalia.util.HardWare;
import com.cydalia.util.MessageConstant;
import com.cydalia.util.Validator;
import com.cydalia.util.ViewHolderFactory;
import com.cydalia.util.WccImageView;
import com.cydalia.util.WccListAdapter;
import com.cydalia.util.WccMapCache;
import com.cydalia.util.WccScreenShots;
import com.cydalia.util.WccViewHolder;

import java.util.List;

public class HoroscopeView extends WccActivity{
	String TAG = "HoroscopeMainView";
	private String company;
	private String barcode;    
	/**
	 * Passed to the comment screen; when Validator does not find it effective, the detail page
	 * hides the share title and the comment button.
	 */
	private String pkid="";
	private View mailview,detailview;
	private GridView grid;
	private WccImageView bulletinImg;
	private TextView bulletin,title,title2;
	private TextView annotitle,annotation;
	private ScrollView scroll;
	private TextView tv_title1,tv_title2;
	private Button btn_con1,btn_con2,btn_comment;
	private TextView  tv_type1,tv_type2,tv_type3,tv_type4;
	private RatingBar rBar1,rBar2,rBar3,rBar4;
	private WccImageView  ItemDetailImg;
	private TextView shareTitle;
	private Button close,close2,back;
	private Button share_qq,share_sina;
	private TextView tv_name;
	private WccListAdapter adapter;
	/**
	 * Overlay images used only by the zoom animations: img_anim sits in the grid layout and
	 * img_anim2 in the detail layout.
	 */
	private WccImageView img_anim,img_anim2;
	/**
	 * toString of the first grid item; an ImageChanged message whose tag equals it forces a full
	 * adapter refresh, not just a single view update.
	 */
	private String firstImage;
	/**
	 * Set on a grid tap and read by ZoomInListener once the zoom-in ends, so it must be assigned
	 * before the animation starts.
	 */
	private String SelectedConstellationName;
	private Horoscope horoscope;
	private HoroscopeItemInfo iteminfo;
	
	private ImagesNotifyer imagesnotifyer;
	private Handler handler;
	/**
	 * Excerpt of the current annotation, rebuilt by showItemDetailView and placed in front of the
	 * fixed share text.
	 */
	private String share_content_init= "";
	private String share_content="";
	private int status_bar_height =-1;
	
	/** 设置显示 **/
	double oriwidth;
	/**
	 * Overlay size shared by both zoom animations; it starts at 80% of the screen width with
	 * height 1.25 times that, and each animated grid tap replaces it with the grid width and the
	 * tapped image's aspect ratio.
	 */
	double oriheight;
	
	private Context appContext;
	String key;
	
	/**
	 * -1 means no match was requested and the grid is shown first; any other value opens the
	 * matching detail page once data arrives.
	 */
	int matchKey = -1;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appContext = this.getApplicationContext();
		// The activity's hashCode as text tags the data request, so onDestroy can cancel the same
		// request with RequireCancel.
		key = "" + hashCode();
        Intent dataIntent = this.getIntent();
        company = dataIntent.getStringExtra("horoscope_companyname");
        barcode = dataIntent.getStringExtra("horoscope_barcode");
        pkid = dataIntent.getStringExtra("pkid");
        matchKey = dataIntent.getIntExtra("match_key", -1);
        
    	imagesnotifyer = new ImagesNotifyer();
        handler = new Handler()
        {
			@Override
			public void handleMessage(Message msg)
			{
				try
				{
					switch(msg.what)
					{
						case MessageConstant.ImageChanged:
							// The tag is the toString of the ImageAble whose image finished
							// loading, as sent by ImageListener.
							String tag = (String)msg.obj;
							imagesnotifyer.UpdateView(tag);
							
							if(tag.equals(firstImage))
							{
								adapter.notifyDataSetChanged();
							}							
							break;
						case MessageConstant.SearchFinished:
							int nRet = msg.arg1;
							// Only result 23 is handled, the same value sent as DataType in the
							// request below; other results are dropped.
							if(nRet == 23)//主界面刷新完成
							{
								horoscope = (Horoscope)msg.obj;
								if(matchKey == -1)
									showMainView();
								else
									showItemDetailView(Match.getMatchDiscriptionCN(matchKey));
							}
							break;
						case MessageConstant.ACTIVITY_CLOSE:
							HoroscopeView.this.finish();
							break;
						default:
							break;
					}
					// Any exception in a branch, such as a null tag or an adapter not yet set, is
					// caught and printed so the Handler keeps running.
					super.handleMessage(msg);

				} catch(Exception e)
				{
					e.printStackTrace();
				}
			}
        };

        // Both layouts must be inflated before setListeners, because the listeners attach to the
        // buttons and grid these calls look up.
        findMainView();
        findDetailView();
        setListeners();
        
        // Registered under hashCode so onDestroy can unregister with the same key.
        HardWare.getInstance(appContext).RegisterHandler(handler, hashCode());
		setContentView(mailview);
        // The adapter shares the Handler and ImagesNotifyer, so item images it loads are routed
        // back through handleMessage.
        adapter = new WccListAdapter(LayoutInflater.from(appContext) , handler , imagesnotifyer , WccViewHolder.HolderType.Horoscope,true);
        grid.setAdapter(adapter);
        
        // The request carries the reply Handler under Callback and the key under MapKey; the reply
        // comes back as SearchFinished.
        WccMapCache requestMap = new WccMapCache();
		requestMap.put("MapKey", key);
        requestMap.put("Callback", handler);
		requestMap.put("DataType", 23);
		requestMap.put("EventName", company);
		requestMap.put("Barcode", barcode);
		HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireData, requestMap);
		
		// Default overlay size: on a 720-pixel-wide screen this gives 576 by 720.
		oriwidth = HardWare.getScreenWidth(appContext)*0.8;
        oriheight = oriwidth*1.25;
		status_bar_height =  HardWare.getStatusBarHeight(appContext);
    }
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	private void findMainView()
	{
		mailview = LayoutInflater.from(appContext).inflate(R.layout.horoscopemain, null);
		close = (Button) mailview.findViewById(R.id.horoscope_close);
		grid = (GridView) mailview.findViewById(R.id.horoscope_grid);
		bulletinImg = (WccImageView) mailview.findViewById(R.id.horoscope_img);
		bulletin = (TextView)mailview.findViewById(R.id.horoscope_bulletin);
		title = (TextView) mailview.findViewById(R.id.horoscope_title);
		img_anim = (WccImageView)mailview.findViewById(R.id.horoscope_img_anim);
	}

	private void findDetailView()
	{
		detailview = LayoutInflater.from(appContext).inflate(R.layout.horoscopedetail, null);
		scroll = (ScrollView) detailview.findViewById(R.id.horoscope_detail_scroll);
		img_anim2 = (WccImageView)detailview.findViewById(R.id.horoscope_img_anim);
		close2 = (Button) detailview.findViewById(R.id.horoscope_detail_close);
		back = (Button) detailview.findViewById(R.id.horoscope_detail_back);
		share_sina = (Button) detailview.findViewById(R.id.horoscope_detail_share_sina);
		share_qq = (Button) detailview.findViewById(R.id.horoscope_detail_share_qq);
		btn_comment = (Button) detailview.findViewById(R.id.horoscope_detail_comment);
		title2 = (TextView) detailview.findViewById(R.id.horoscope_detail_title);
		annotitle = (TextView) detailview.findViewById(R.id.horoscope_detail_annotation_title);
		annotation = (TextView) detailview.findViewById(R.id.horoscope_detail__annotation_content);
		shareTitle  = (TextView) detailview.findViewById(R.id.horoscope_detail_share_title);
		ItemDetailImg= (WccImageView)detailview.findViewById(R.id.horoscopedetail_img);
		//星座运势
		tv_title1 = (TextView)detailview.findViewById(R.id.tv_constellation_title1);
		tv_title2 = (TextView)detailview.findViewById(R.id.tv_constellation_title2);
		btn_con1 = (Button)detailview.findViewById(R.id.btn_constellation_1);
		btn_con2 = (Button)detailview.findViewById(R.id.btn_constellation_2);
		tv_type1 = (TextView)detailview.findViewById(R.id.tv_type1_name);
		tv_type2 = (TextView)detailview.findViewById(R.id.tv_type2_name);
		tv_type3 = (TextView)detailview.findViewById(R.id.tv_type3_name);
		tv_type4 = (TextView)detailview.findViewById(R.id.tv_type4_name);
		rBar1 = (RatingBar)detailview.findViewById(R.id.ratingbar_type1_level);
		rBar2 = (RatingBar)detailview.findViewById(R.id.ratingbar_type2_level);
		rBar3 = (RatingBar)detailview.findViewById(R.id.ratingbar_type3_level);
		rBar4 = (RatingBar)detailview.findViewById(R.id.ratingbar_type4_level);
		
		tv_name = (TextView)detailview.findViewById(R.id.tv_constellation_name);
	}

	private void setListeners()
	{
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id)
			{
				// The adapter holds the array built from horoscope.getResults in showMainView, so
				// positions map straight to HoroscopeItemInfo items.
				HoroscopeItemInfo info = (HoroscopeItemInfo)adapter.getItem(position);
				SelectedConstellationName = info.getConstellationName();
				// Device models whose name starts with MI- skip the animation and open the detail
				// page at once.
				if(Build.MODEL.startsWith("MI-")) {
					showItemDetailView(SelectedConstellationName);
                    return;
                }
				img_anim.setVisibility(View.VISIBLE);
				// Target overlay width is half the screen; with a 720-pixel screen and a 480-pixel
				// grid the zoom ends at scale 360/480 = 0.75.
				double destwidth = (double)HardWare.getScreenWidth(appContext)*0.5;
				oriwidth = parent.getWidth();
				// Keeps the tapped image's aspect ratio: a 300x400 image in a 480-wide grid gives
				// an overlay of 480 by 640.
				oriheight = oriwidth*info.getHeight()/info.getWidth();
				img_anim.getLayoutParams().width = (int) oriwidth;
 				img_anim.getLayoutParams().height = (int)oriheight;
				img_anim.setImageBitmap(info.getBitmap()); 
				// The grid cell's own image view supplies the start position and size;
				// ZoomInListener opens the detail page when this ends.
				img_anim.startAnimation(makeZoomIn(((ViewHolderFactory.HoroscopeHolder)view.getTag()).imageview,oriwidth,oriheight,destwidth/oriwidth));
			}
        });
		
		close.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				HoroscopeView.this.finish();
			}
		});
		
		close2.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				HoroscopeView.this.finish();
			}
		});
		
		back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showMainView();
			}
		});
		
		share_sina.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				//通过截屏是方式分享
				WccScreenShots.takeScreenShotAndSave(HoroscopeView.this);
				
				// Token data saved under this preferences file decides whether to post directly or
				// run authorization first.
				SharedPreferences  sina_sharedPre = getSharedPreferences ("sina_token_info", MODE_PRIVATE);
				String sina_access_token = sina_sharedPre.getString("sina_access_token", "");
				String sina_expires_in = sina_sharedPre.getString("sina_expires_in", "0");
				long sina_time_old = sina_sharedPre.getLong("sina_time_old",0);//计算时间，计算sina验证是否过期
				long sina_time_now = System.currentTimeMillis();
				// True while the token is still valid: with expires_in "7200" and a saved time T,
				// it holds until T plus 7,200,000 ms.
				boolean sina_outofdate = sina_time_now<(DataConverter.parseInt(sina_expires_in)*1000+sina_time_old);
				
				share_content=share_content_init+"#扫条码,查运势#我在@示例扫码应用 扫描了示例饮品星座包 @示例饮品好心情";
				if(Validator.isEffective(sina_access_token)&&sina_outofdate)
				{
					//证书已经有了就直接发送新浪微博
					ShareActivity.startWeiboSendActivity(HoroscopeView.this, "sina", share_content, true, true);
				}else
				{
					// Without a usable token the authorization flow is started with the same
					// content instead of the send screen.
					ShareActivity.sina_authroized(HoroscopeView.this, share_content, true, true);
				}
				
				// The share report is only added once data has arrived, since the barcode comes
				// from the Horoscope.
				if(horoscope!=null){
					WccReportManager.getInstance(appContext).addReport(
							appContext, 
							"Share.Sina",
							"Event", 
							horoscope.getBarcode());
				}
			}
		});
		
		share_qq.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				//通过截屏是方式分享
				WccScreenShots.takeScreenShotAndSave(HoroscopeView.this);
				
				// Same token check as the sina branch, read from its own preferences file and
				// keys.
				SharedPreferences  tencent_sharedPre = getSharedPreferences ("tencent_token_info", MODE_PRIVATE);
				String tencent_access_token = tencent_sharedPre.getString("tencent_access_token", "");
				String tencent_expires_in = tencent_sharedPre.getString("tencent_expires_in", "0");
				long tencent_time_old = tencent_sharedPre.getLong("tencent_time_old",0);//计算时间，计算qq验证是否过期
				long tencent_time_now = System.currentTimeMillis();
				boolean tencent_outofdate = tencent_time_now<(DataConverter.parseInt(tencent_expires_in)*1000+tencent_time_old);
				
				share_content=share_content_init+"扫条码,查运势#我在@示例扫码应用 扫描了示例饮品星座包 @example_drinks";
				if(Validator.isEffective(tencent_access_token)&& tencent_outofdate)
				{
					//证书已经有了就直接发送腾讯微博
					ShareActivity.startWeiboSendActivity(HoroscopeView.this,"tencent",share_content, true,true);
				}else
				{
					ShareActivity.tencent_authroized(HoroscopeView.this,share_content, true,true);
				}
				// Reported as Share.QQ with the horoscope barcode, only when data is present.
				if(horoscope!=null){
					WccReportManager.getInstance( appContext).addReport(
							appContext,
							"Share.QQ",
							"Event", 
							horoscope.getBarcode());
				}
			}
		});
		btn_comment.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent_comment=new Intent(appContext, MyCommentActivity.class);
				// pkid may be empty here, but then showItemDetailView has already hidden this
				// button.
				intent_comment.putExtra("barcode_info", pkid);
				startActivity(intent_comment);
			}
		});
	}
	
	void showMainView()
	{
		// The layout is set before the null check, so the grid briefly shows even when the
		// activity then finishes.
		setContentView(mailview);
		if(horoscope == null)
		{
			this.finish();
			return;
		}
		
		List<HoroscopeItemInfo> datas =  horoscope.getResults();
    	if(datas != null && datas.size()>0)
    	{
        	// Saved to match ImageChanged tags; with empty or null results the adapter keeps its
        	// previous data.
        	firstImage = datas.get(0).toString();
    		adapter.setData(datas.toArray());
    	}
		
		adapter.notifyDataSetChanged();
		// Registers the bulletin image under the horoscope's tag so a later ImageChanged with that
		// tag updates it.
		imagesnotifyer.putTag(horoscope.toString(), horoscope, bulletinImg);
		// LoadBitmap may return a bitmap right away; otherwise the listener posts ImageChanged
		// when it is ready.
		Bitmap bmp = horoscope.LoadBitmap(new ImageListener(handler , horoscope));
		if(bmp!=null&&!bmp.isRecycled())
		{
			bulletinImg.setImageBitmap(bmp);
		}
		title.setText(horoscope.getTitle());
		bulletin.setText(horoscope.getBulletin());
	}
	
	void showItemDetailView(String Name)
	{
		// A null name, for example from an unknown match key, leaves the current screen unchanged.
		if(Name != null)
		{
			setContentView(detailview);
			// Scrolls back to the top because the same detail view is reused for every
			// constellation.
			scroll.scrollTo(0, 0);
			tv_name.setText(Name);
			if(!Validator.isEffective(pkid)){
				shareTitle.setVisibility(View.GONE);
				btn_comment.setVisibility(View.GONE);
			}
			
			if(horoscope != null)
			{
				// Looks up the item by name; when it is missing the page shows only the name and
				// keeps earlier content.
				iteminfo = horoscope.getHoroscope(Name);
				
				if(iteminfo!=null)
				{
					title2.setText(iteminfo.getTitle());
					annotitle.setText(iteminfo.getAnnotationTitle());
					annotation.setText(HardWare.fromHtml(iteminfo.getAnnotation()));
					shareTitle.setText(WccConfigure.getShareContentTitle(appContext));
					// Takes the text after the second line break up to and including the first
					// full stop: "A\nB\nC。D" gives index1 1, index2 3, index3 6, so substring(4,
					// 7) is "C。".
					share_content_init=annotation.getText().toString();
					try{
						int index1=share_content_init.indexOf("\n");
						int index2=share_content_init.indexOf("\n", index1+1);
						int index3=share_content_init.indexOf("。");//分隔符
						if(-1!=index2&& -1!=index3)
						{
							share_content_init=share_content_init.substring(index2+1, index3+1);
						}else
							if(-1!=index1&& -1!=index3){
								share_content_init=share_content_init.substring(index1+1, index3+1);
							}else{
								// With no full stop index3 is -1, so substring(0, 0) yields an
								// empty excerpt.
								share_content_init=share_content_init.substring(0, index3+1);
							}
						
					}catch(Exception e)
					{
						// Reached when the full stop comes before the chosen line break, making
						// substring throw; the excerpt then falls back to the text up to the first
						// full stop.
						e.printStackTrace();
						int index3=share_content_init.indexOf("。");//分隔符
						if(-1!=index3){
							 share_content_init=share_content_init.substring(0, index3+1);
						}
					}
					/* 运势 **/
					String[] fates = iteminfo.getDivineFate();
					if(fates!=null)
					{
						int size = fates.length;
						for(int i=0;i<size;i++)
						{
							// Each fate entry is "name@level"; its position picks one of the four
							// rows in addFateItem.
							String[] fate = fates[i].split("@");
							addFateItem(i,fate[0],fate[1]);
						}
					}
					
					/* 配对 **/
					String[] cons = iteminfo.getDivineConstellations();
					if(cons!=null)
					{
						int size = cons.length;
						for(int i=0;i<size;i++)
						{
							// Each pairing entry is "title@name"; only the first two entries fill
							// the two buttons and later ones are ignored.
							final String[] con = cons[i].split("@");
							if(i==0)
							{
								tv_title1.setText(con[0]);
								btn_con1.setText(con[1]);
								btn_con1.setOnClickListener(new View.OnClickListener()
								{
									@Override
									public void onClick(View v)
									{
										// Re-entering with the partner's name reloads the whole
										// detail page for that constellation.
										showItemDetailView(con[1]);
									}
								});
							}
							else
								if(1==i)
							{
								tv_title2.setText(con[0]);
								btn_con2.setText(con[1]);
								btn_con2.setOnClickListener(new View.OnClickListener()
								{
									@Override
									public void onClick(View v)
									{
										showItemDetailView(con[1]);
									}
								});
							}
						}
					}
					// Tagging before LoadBitmap ensures that a late ImageChanged for this item
					// finds the detail image view.
					imagesnotifyer.putTag(iteminfo.toString(), iteminfo, ItemDetailImg);
					Bitmap bmp = iteminfo.LoadBitmap(new ImageListener(handler , iteminfo));
					if(bmp!=null&&!bmp.isRecycled())
						ItemDetailImg.setImageBitmap(bmp);
				}
			}
		}
	}
	
	/**
	 * Fills one of four fixed rows; an index above 3 matches no case and is ignored.
	 */
	private void addFateItem(int index,String name,String level)
	{
		switch(index)
		{
			case 0:
				tv_type1.setText(name);
				// Star count and rating both come from the level, so every shown star is filled:
				// level "3" gives three full stars.
				rBar1.setNumStars(DataConverter.parseInt(level));
				rBar1.setRating(DataConverter.parseInt(level));
				break;
			case 1:
				tv_type2.setText(name);
				rBar2.setNumStars(DataConverter.parseInt(level));
				rBar2.setRating(DataConverter.parseInt(level));
				break;
			case 2:
				tv_type3.setText(name);
				rBar3.setNumStars(DataConverter.parseInt(level));
				rBar3.setRating(DataConverter.parseInt(level));
				break;
			case 3:
				tv_type4.setText(name);
				rBar4.setNumStars(DataConverter.parseInt(level));
				rBar4.setRating(DataConverter.parseInt(level));
				break;
		}
	}
	
	/**
	 * Builds a one-second scale-plus-move animation for the overlay, from the thumbnail's place
	 * and size to the screen centre; returns null when no source view exists.
	 */
	private Animation makeZoomIn(View oldview,double oriWidth,double oriHeight,double toScale)
	{
		AnimationSet animationSet = null;
		if(oldview == null)
		{
			return null;
		}
			
		int[] location = new int[2];
		oldview.getLocationOnScreen(location);
		// Centre of the source view on screen; the half width is integer-divided before adding.
		double srcCenterX = location[0]+oldview.getWidth()/2;
		double srcCenterY = location[1]+oldview.getHeight()/2;
		
		double destCenterX = (double)HardWare.getScreenWidth(appContext)/2;
		// The target centre adds the status bar height to the screen height before halving.
		double destCenterY = (double)(HardWare.getScreenHeight(appContext)+status_bar_height)/2;
		
		double fromScale=1;
		double fromx,fromy,tox,toy;
		
		//缩放从原大小开始
		fromScale = (float)oldview.getWidth()/oriWidth;
		tox =0;
		toy =0;
		
		// Translation is relative to the overlay's own size: a thumbnail centred at x 120 with a
		// screen centre of 360 and a 480-wide overlay starts at -0.5 widths.
		fromx = (float)(srcCenterX-destCenterX)/oriWidth;
		fromy = (float)(srcCenterY-destCenterY)/oriHeight;

		/* 缩放动画 */
		animationSet = new AnimationSet(false);

		/* 缩放 */
		ScaleAnimation scaleAnimation = new ScaleAnimation((float) fromScale, (float) toScale, (float) fromScale,
				(float) toScale, ScaleAnimation.RELATIVE_TO_SELF, (float) 0.5, ScaleAnimation.RELATIVE_TO_SELF,
				(float) 0.5);
		// Scale pivots on the overlay's centre, so only the translation moves it across the
		// screen.
		scaleAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		scaleAnimation.setDuration(1000);
		animationSet.addAnimation(scaleAnimation);
		/* 移动 */
		TranslateAnimation translateAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF,(float)fromx,TranslateAnimation.RELATIVE_TO_SELF, (float) tox,TranslateAnimation.RELATIVE_TO_SELF, (float)fromy,TranslateAnimation.RELATIVE_TO_SELF, (float) toy);
		translateAnimation.setDuration(1000);
		animationSet.addAnimation(translateAnimation);

		// The end of this animation drives the switch to the detail page.
		animationSet.setAnimationListener(new ZoomInListener());
		
		return animationSet;
	}
	
	/**
	 * Mirror of makeZoomIn: starts centred at fromScale and shrinks and moves onto the given
	 * view's place and size.
	 */
	private Animation makeZoomOut(View oldview,double oriWidth,double oriHeight,double fromScale)
	{
		AnimationSet animationSet = null;
		if(oldview == null)
		{
			return null;
		}
			
		int[] location = new int[2];
		oldview.getLocationOnScreen(location);
		double srcCenterX = location[0]+oldview.getWidth()/2;
		double srcCenterY = location[1]+oldview.getHeight()/2;
		
		double destCenterX = (double)HardWare.getScreenWidth(appContext)/2;
		double destCenterY = (double)(HardWare.getScreenHeight(appContext)+status_bar_height)/2;
		
		double toScale=1;
		double fromx,fromy,tox,toy;
		
		//缩放回原大小
		toScale = (float)oldview.getWidth()/oriWidth;
		fromx =0;
		fromy =0;
		
		// The end offset is the target view's centre relative to the screen centre, in overlay
		// widths and heights.
		tox = (float)(srcCenterX-destCenterX)/oriWidth;
		toy = (float)(srcCenterY-destCenterY)/oriHeight;

		/* 缩放动画 */
		animationSet = new AnimationSet(false);

		/* 缩放 */
		ScaleAnimation scaleAnimation = new ScaleAnimation((float) fromScale, (float) toScale, (float) fromScale,
				(float) toScale, ScaleAnimation.RELATIVE_TO_SELF, (float) 0.5, ScaleAnimation.RELATIVE_TO_SELF,
				(float) 0.5);
		scaleAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		scaleAnimation.setDuration(1000);
		animationSet.addAnimation(scaleAnimation);
		/* 移动 */
		TranslateAnimation translateAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF,(float)fromx,TranslateAnimation.RELATIVE_TO_SELF, (float) tox,TranslateAnimation.RELATIVE_TO_SELF, (float)fromy,TranslateAnimation.RELATIVE_TO_SELF, (float) toy);
		translateAnimation.setDuration(1000);
		animationSet.addAnimation(translateAnimation);

		animationSet.setAnimationListener(new ZoomOutListener());
		
		return animationSet;
	}
	
	/**
	 * On zoom-in end, hides the overlay, opens the detail page and then starts the zoom-out onto
	 * the detail image.
	 */
	class ZoomInListener implements Animation.AnimationListener
	{
		@Override
		public void onAnimationEnd(Animation animation)
		{
			try {
				// getAnimation may be null, so any exception here is swallowed; the listener is
				// detached so it cannot fire again.
				img_anim.getAnimation().setAnimationListener(null);
			} catch (Exception e) {
			}
			img_anim.setVisibility(View.GONE);
			showItemDetailView(SelectedConstellationName);
			// Posting delays the zoom-out until this callback returns, after the detail layout has
			// been set as content.
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
							if(iteminfo!=null&&iteminfo.getBitmap()!=null){
								// The zoom-out is skipped on the same MI- models and when the item
								// has no bitmap.
								if(Build.MODEL.startsWith("MI-"))
            	            	{
									return;
            	            	}
								img_anim2.setVisibility(View.VISIBLE);
								img_anim2.getLayoutParams().width = (int) oriwidth;
				 				img_anim2.getLayoutParams().height = (int)oriheight;
								img_anim2.setImageBitmap(iteminfo.getBitmap());
								
								// Starts at half the screen width, matching the end scale of the
								// zoom-in so the two animations join.
								double destwidth = (double)HardWare.getScreenWidth(appContext)*0.5;
								img_anim2.startAnimation(makeZoomOut(ItemDetailImg,oriwidth,oriheight,
										destwidth/oriwidth));
						}
				}
			});
		}

		@Override
		public void onAnimationRepeat(Animation animation)
		{
			
		}

		@Override
		public void onAnimationStart(Animation animation)
		{
			
		}
	}
	
	/**
	 * Only hides the detail overlay when the zoom-out ends.
	 */
	class ZoomOutListener implements Animation.AnimationListener
	{
		@Override
		public void onAnimationEnd(Animation animation)
		{
			try {
				img_anim2.getAnimation().setAnimationListener(null);
			} catch (Exception e) {
			}
			
			img_anim2.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation)
		{
			
		}

		@Override
		public void onAnimationStart(Animation animation)
		{
			
		}
	}
	
	/**
	 * Releases the horoscope data held by DataProvider for this company and drops references;
	 * called from onDestroy.
	 */
	private void free()
	{
		DataProvider.getInstance(appContext).freeHoroscope(company);
		horoscope = null;
		iteminfo = null;
		// ImageListener instances keep their own Handler reference, so clearing this field does
		// not stop them from sending.
		handler = null;
		
		try {
			img_anim.getAnimation().setAnimationListener(null);
		} catch (Exception e) {
		}
		img_anim.clearAnimation();
		
		try {
			img_anim2.getAnimation().setAnimationListener(null);
		} catch (Exception e) {
		}
		img_anim2.clearAnimation();
		
		// Removes every registered tag-to-view pairing so later image callbacks update nothing.
		if(imagesnotifyer!=null)
			imagesnotifyer.Clear();
	}
	
	@Override
    protected void onDestroy()
    {
        super.onDestroy();
        
        // Cancels the pending request by the same key sent in onCreate, before free clears the
        // data.
        HardWare.sendMessage( WccApplication.getHandler() , MessageConstant.RequireCancel, key);
        
        free();
        
        HardWare.getInstance(appContext).UnRegisterHandler(this.hashCode());
        
        // Releases drawables of both layouts, since only one is attached at a time and the other
        // would otherwise be missed.
        HardWare.unbindDrawables(mailview);
        HardWare.unbindDrawables(detailview);
        mailview = null;
        detailview = null;
        
        appContext = null;
        
        System.gc();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back always closes the activity rather than returning from the detail page to the grid.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
    			this.finish();
    		return false;
    	}
		// Every other key returns true without calling super, so the activity consumes it.
		return true;
	}
    
	/**
	 * Bridges image load callbacks to the Handler, using the image object's toString as the
	 * message tag.
	 */
	class ImageListener implements OnImageUpdateListener
	{
		ImageAble info;
		Handler invoker;
		
		ImageListener(Handler Invoker , ImageAble Image)
    	{
			info = Image;
			invoker = Invoker;
    	}
		
		@Override
		public void OnImageUpdate()
		{
			// Sends to the Handler captured at creation, so the tag matches the one passed to
			// putTag for the same object.
			if(info!=null)HardWare.sendMessage( invoker , MessageConstant.ImageChanged, info.toString());
		}	
	}

}
