/*
 * Shows the detail screen for one promotion item: the item arrives as a Parcelable from the
 * launching intent, or from saved state after recreation, and fills the title, price or
 * description block, note cards, follow icon and image banner. Unless the screen was opened from
 * the supermarket list, onCreate then requests extra detail by posting a RequireBrandData message
 * to the application handler. The request carries this activity's handler and a fresh
 * PearlDetailInfo, and the SearchFinished reply makes processDetailInfo read that same object to
 * show the coupon, guide text and stores button. The view lookup must run before the listeners and
 * before getData, because getData hides views and sets the pmid, brand_type and from_supermarket
 * values that everything later reads.
 */
package com.dalvaza.brand;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.dalvaza.R;
import com.dalvaza.WccActivity;
import com.dalvaza.WccApplication;
import com.cydalia.datacenter.IdNameItemInfo;
import com.cydalia.datacenter.ImageAble;
import com.cydalia.datacenter.WccReportManager;
import com.cydalia.util.DataConverter;
import com.cydalia.util.HardWare;
import com.cydalia.util.IndicatorBar;
import com.cydalia.util.MessageConstant;
import com.cydalia.util.Validator;
import com.cydalia.util.WccAlertDialogBuilder;
import com.cydalia.util.WccBannerBar;
import com.cydalia.util.WccImageView;
import com.cydalia.util.WccMapCache;
import com.cydalia.util.WccScreenShots;

import java.util.ArrayList;
import java.util.List;

public class PearlBaseActivity extends WccActivity 
{
	private String TAG = "PearlBaseActivity";
	
	/**
	 * Decimal string of this instance's hash code, sent as "MapKey" in the detail request to tell
	 * this screen's request apart from others.
	 */
	private String thisKey;
	
	private WccApplication app;
	
	private WccImageView btn_focus; 
	private WccImageView btn_share;
	private WccImageView detail; 
	
	private Button back;
	private Button brand;
	private TextView tv_title;
	private TextView goodsName;
	private TextView desc;
	private TextView extraDesc;
	private LinearLayout descLayout;
	private LinearLayout layout;
	private LinearLayout contents_layout;
	private LinearLayout goods_coupon_layout;
	private RelativeLayout goods_coupon_layout_below;
	private TextView goods_coupon_description;
	
	private String pmid;
	private String brandId;
	
	private Handler handler;
	private ProgressDialog pd;
	private PearlBaseInfo goodsInfo;
	private PearlDetailInfo detailInfo;
	private BrandDataHelper helper;
	
	private WccBannerBar homeHolder;
	/**
	 * Follow-record category passed to every helper follow call: 1 for normal promotions, 3 for
	 * supermarket items, set in getData.
	 */
	private int brand_type;
	/**
	 * Guards the share button: true while a new share dialog may open, cleared once one is shown,
	 * and set again by the dialog's back key, by a DismissWccAlertDialog message, or by onResume.
	 */
	private boolean flag_share = true; 
	
	/**
	 * Read from the intent in getData; when true, the detail request is skipped, the brand and
	 * store buttons are hidden, and the report category and share wording change.
	 */
	private boolean from_supermarket = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
        setContentView(R.layout.goods_detail);
		
		thisKey = "" + this.hashCode();
		
		helper = BrandDataHelper.getInstance(this);
		findViews();
		setListeners();
		app = (WccApplication)getApplication();
		
		pd = new ProgressDialog(this);
		pd.setMessage("正在加载数据...");
		// Cancelling the loading dialog, for example with the back key, also closes the whole
		// activity.
		pd.setCancelable(true);
		pd.setCanceledOnTouchOutside(false);
		pd.setOnCancelListener(new DialogInterface.OnCancelListener(){
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				PearlBaseActivity.this.finish();
			}
		});
				
		// Created in onCreate, so it is bound to the main thread's looper and may touch views; the
		// outer try makes a failing message print a stack trace instead of crashing the screen.
		handler = new Handler(){
			@Override
            public void handleMessage(Message msg) {
				try {
					super.handleMessage(msg);
				
	                switch (msg.what) {
	                
	                case MessageConstant.SearchFinished:
	                    // Only replies for the pearl-detail data type are handled; SearchFinished
	                    // messages carrying any other arg1 are ignored.
	                    if( msg.arg1 == WccBrandAgent.DataType.PearlDetail ){
	                    	processDetailInfo();
	                    }
	                    break;
	                case MessageConstant.SHOW_DIALOG:
	                	if( pd != null ) pd.show();
	                	break;
	                case MessageConstant.CLOSE_DIALOG:
	                	if( pd != null 
	                			&& pd.isShowing() ){
	                		pd.dismiss();
	                	}
	                	break;
	                case MessageConstant.ACTIVITY_CLOSE:
	                	finish();
	                	break;	 
	                
	                case MessageConstant.MainMessage.DismissWccAlertDialog:
						try {
							String cmd = (String)msg.obj;
							
							// Only this exact command string re-enables sharing; any other
							// payload, or one that is not a String, is ignored by the inner catch.
							if("DismissWccAlertDialog".equals(cmd)){
								flag_share = true;
							}
						}
						catch (Exception e) {}
					break;
	                
	                default:
	                    break;
	                }
				}catch (Exception e) { e.printStackTrace(); }
			}
		};
		
		// Must run before any touch arrives, because dispatchTouchEvent dereferences homeHolder.
		prepareFlipper();
		
		// getData throws if neither saved state nor the intent supplies an item, since it reads
		// ids from goodsInfo without a null check.
		getData(savedInstanceState);
		setData();

		// Registered under the same hash code that onDestroy uses to unregister.
		app.getHardware().RegisterHandler(handler, this.hashCode());
		
		// Paired with the false call in onDestroy.
		BrandConfigure.setGoodsActivity(this, true);
		
		/*Request GoodsDetailInfo*/
		if( !from_supermarket ){
			// In the supermarket case detailInfo stays null, so processDetailInfo does nothing for
			// it.
			detailInfo = new PearlDetailInfo();
    		WccMapCache mapArgs = new WccMapCache();
			mapArgs.put("MapKey", thisKey);
			mapArgs.put("Callback", handler);
			mapArgs.put("DataType", WccBrandAgent.DataType.PearlDetail); 
			mapArgs.put("PearlId", pmid); 
			mapArgs.put("PearlDetail", detailInfo);
			HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireBrandData, mapArgs);
		}
		
		if( !from_supermarket )
			WccReportManager.getInstance(PearlBaseActivity.this).addReport(this, "Click.Promotion", "NewPromotion", pmid, 
					BrandConfigure.getSelectedCityId(this));
		else
			WccReportManager.getInstance(PearlBaseActivity.this).addReport(this, "Click.Promotion", "Supermarket", pmid, 
					BrandConfigure.getSelectedCityId(this));
		
	}
	
	/**
	 * Runs when the detail reply arrives. Note lines are joined with newlines into one card, so
	 * ["A", "B"] becomes "A\nB". Each call appends another card to contents_layout. An empty or
	 * null store list hides the stores button.
	 */
	private void processDetailInfo() {
		if( detailInfo != null ){
			if(detailInfo.hasCoupon()){
				goods_coupon_layout.setVisibility(View.VISIBLE);
				goods_coupon_description.setText(detailInfo.getCouponTitle());
			}
			else {
				goods_coupon_layout.setVisibility(View.GONE);
			}
			
			IdNameItemInfo item = detailInfo.getNoteItem();
			if( item != null ){
				List<String> strs = item.getProperties(); 
				int  len = strs.size();
				if( len > 0 ){
					String guide = strs.get(0);
					for( int i = 1; i < len; i++ ){
						guide += "\n"+strs.get(i);
					}
					
					TextView tv_content = makeTextView(guide);
					contents_layout.addView(tv_content);
					contents_layout.setVisibility(View.VISIBLE);
				}
				else {
					contents_layout.setVisibility(View.GONE);
				}
			}
			else {
				contents_layout.setVisibility(View.GONE);
			}
			
			List<BrandStore> stores = detailInfo.getStores();
			if( stores == null || stores.size() == 0 ){
				detail.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets getData take the item from the bundle instead of the intent after the activity is
		// recreated.
		outState.putParcelable("goodsInfo", goodsInfo);
	}
	
	private void findViews(){
		back = (Button)findViewById(R.id.goods_detail_back);
		brand = (Button)findViewById(R.id.goods_brand);
		tv_title = (TextView)findViewById(R.id.goods_detail_title);
		goodsName = (TextView)findViewById(R.id.goods_name);
		desc = (TextView)findViewById(R.id.goods_detail_desc);
		extraDesc = (TextView)findViewById(R.id.goods_detail_extra_desc);
		descLayout = (LinearLayout)findViewById(R.id.goods_desc_layout);
		layout = (LinearLayout)findViewById(R.id.goods_detail_layout);
		btn_focus = (WccImageView)findViewById(R.id.goods_images_focus);
		btn_share = (WccImageView)findViewById(R.id.goods_images_share);
		detail = (WccImageView)findViewById(R.id.goods_images_detail);
		contents_layout = (LinearLayout)findViewById(R.id.goods_contents_layout);
		goods_coupon_layout = (LinearLayout)findViewById(R.id.goods_coupon_layout);
		goods_coupon_layout_below = (RelativeLayout)findViewById(R.id.goods_coupon_layout_below);
		goods_coupon_description = (TextView)findViewById(R.id.goods_coupon_description);
	}
	
	private void setListeners(){
		back.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				PearlBaseActivity.this.finish();			
			}	
		});
		
		
		brand.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// If BrandConfigure reports a brand screen already open, finishing returns to it
				// rather than stacking a second one; otherwise a new brand screen opens with
				// come_from 3.
				boolean val = BrandConfigure.hasBrandActivity(PearlBaseActivity.this);
				
				if( val ){
					PearlBaseActivity.this.finish();		
				}
				else {
					Intent intent = new Intent(PearlBaseActivity.this, BrandDetailActivity.class);	
					intent.putExtra("goods_brandid", brandId);
					intent.putExtra("come_from", 3);
					PearlBaseActivity.this.startActivity(intent);
				}
			}
		});
		
		detail.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				try{
					Intent intent = new Intent(PearlBaseActivity.this, PearlDetailActivity.class);
					if( goodsInfo != null ){
						String brandName = goodsInfo.getBrandName();
						if( Validator.isEffective(brandName) )
							intent.putExtra("brand_name", brandName);
					}
					// The cast requires getStores to return an ArrayList; any other list type, or
					// a null detailInfo, throws inside the try and the tap only prints a stack
					// trace.
					intent.putParcelableArrayListExtra("brand_store", (ArrayList<? extends Parcelable>) detailInfo.getStores());
					PearlBaseActivity.this.startActivity(intent);
					WccReportManager.getInstance(PearlBaseActivity.this).addReport(PearlBaseActivity.this, "Click.Blist", "NewPromotion", pmid, 
							BrandConfigure.getSelectedCityId(PearlBaseActivity.this));
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
		
		goods_coupon_layout_below.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				Log.d(TAG, "......coupon onClick");
				try{
					Intent intent = new Intent(PearlBaseActivity.this, BrandCouponActivity.class);
					intent.putExtra("goods_couponid", detailInfo.getCouponId());
					PearlBaseActivity.this.startActivity(intent);
				}catch(Exception e){
					e.printStackTrace();
				}
				
				// Outside the try, so this report line still reads detailInfo even when starting
				// the coupon screen failed.
				WccReportManager.getInstance(PearlBaseActivity.this).addReport(PearlBaseActivity.this, "Click.ICoupon", "NewPromotion", detailInfo.getCouponId(), 
						BrandConfigure.getSelectedCityId(PearlBaseActivity.this));
			}
		});
		
		
		btn_focus.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Follow records use PearlId1, while reports and the detail request use PearlId2
				// (pmid).
				String prid = goodsInfo.getPearlId1();
				// Toggles: an already-followed item is removed, otherwise it is stored with the
				// selected city; the icon and goodsInfo's flag are updated to match, and only
				// adding sends a report.
				if( helper.isFollowed(brand_type, prid) ) {
					helper.deleteFollow(brand_type, prid);
					Toast.makeText(PearlBaseActivity.this, "取消关注成功!", Toast.LENGTH_SHORT).show();
					
					goodsInfo.setIsFollowed(false);
					btn_focus.setImageResource(R.drawable.goods_unfocus);
				}
				else {
					helper.putFollow(brand_type, goodsInfo, BrandConfigure.getSelectedCityId(getApplicationContext()));
					Toast.makeText(PearlBaseActivity.this, "添加关注成功!", Toast.LENGTH_SHORT).show();
					
					goodsInfo.setIsFollowed(true);
					btn_focus.setImageResource(R.drawable.goods_focus);
					
					if( from_supermarket )
						WccReportManager.getInstance(PearlBaseActivity.this).addReport(PearlBaseActivity.this, "Add.Com", "Supermarket", pmid, 
								BrandConfigure.getSelectedCityId(PearlBaseActivity.this));
					else
						WccReportManager.getInstance(PearlBaseActivity.this).addReport(PearlBaseActivity.this, "Click.AddFav", "NewPromotion", pmid, 
								BrandConfigure.getSelectedCityId(PearlBaseActivity.this));
				}
			}
		});
		
		btn_share.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if(flag_share){
					try {
						// A failed screenshot is ignored so the share dialog still opens.
						WccScreenShots.takeScreenShotAndSave(PearlBaseActivity.this);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					String descInfo = goodsInfo.getDiscrip();
					String oprice = goodsInfo.getHigherPrice();
					String dprice = goodsInfo.getLowerPrice();
					
					String title = goodsInfo.getBrandName() + goodsInfo.getPearlName();
					
					String content;
					// Supermarket items use str_share_12 with title and description; others use
					// str_share_8 with title, original and current price when both prices are
					// present, else str_share_9 with title and description.
					if( from_supermarket ){
						content = String.format(getResources().getString(R.string.str_share_12), title, descInfo);
					}
					else {
						if( Validator.isEffective(oprice) && Validator.isEffective(dprice) )
							content = String.format(getResources().getString(R.string.str_share_8), title, oprice, dprice);
						else content = String.format(getResources().getString(R.string.str_share_9), title, descInfo);
					}
					
					WccAlertDialogBuilder bulider = 
						new WccAlertDialogBuilder(PearlBaseActivity.this, null, "请选择分享方式", content, "我查查分享", true);
					bulider.setHandler(new WccAlertDialogBuilder.ItemHandler(){
						public void itemOnClick(WccAlertDialogBuilder obj, int which) {
							// Item index 0 to 3 selects Sina Weibo, QQ Weibo, SMS or mail; each
							// also sends a share report under the current category, and any other
							// index does nothing.
							switch(which){
								case 0:
									obj.sinaWeiboShare();
									if( from_supermarket )
										WccReportManager.getInstance(PearlBaseActivity.this).addReport(PearlBaseActivity.this, "Share.Sina", "Supermarket", pmid, 
												BrandConfigure.getSelectedCityId(PearlBaseActivity.this));
									else
										WccReportManager.getInstance(PearlBaseActivity.this).addReport(PearlBaseActivity.this, "Share.Sina", "NewPromotion", pmid, 
												BrandConfigure.getSelectedCityId(PearlBaseActivity.this));
									break;
								case 1:
									obj.qqWeiboShare();
									if( from_supermarket )
										WccReportManager.getInstance(PearlBaseActivity.this).addReport(PearlBaseActivity.this, "Share.QQ", "Supermarket", pmid, 
												BrandConfigure.getSelectedCityId(PearlBaseActivity.this));
									else
										WccReportManager.getInstance(PearlBaseActivity.this).addReport(PearlBaseActivity.this, "Share.QQ", "NewPromotion", pmid, 
												BrandConfigure.getSelectedCityId(PearlBaseActivity.this));
									break;
								case 2:
									obj.smsShare();
									if( from_supermarket )
										WccReportManager.getInstance(PearlBaseActivity.this).addReport(PearlBaseActivity.this, "Share.Sms", "Supermarket", pmid, 
												BrandConfigure.getSelectedCityId(PearlBaseActivity.this));
									else
										WccReportManager.getInstance(PearlBaseActivity.this).addReport(PearlBaseActivity.this, "Share.Sms", "NewPromotion", pmid, 
												BrandConfigure.getSelectedCityId(PearlBaseActivity.this));
									break;
								case 3:
									obj.mailShare();
									if( from_supermarket )
										WccReportManager.getInstance(PearlBaseActivity.this).addReport(PearlBaseActivity.this, "Share.Mail", "Supermarket", pmid, 
												BrandConfigure.getSelectedCityId(PearlBaseActivity.this));
									else
										WccReportManager.getInstance(PearlBaseActivity.this).addReport(PearlBaseActivity.this, "Share.Mail", "NewPromotion", pmid, 
												BrandConfigure.getSelectedCityId(PearlBaseActivity.this));
									break;
							}
						}
					});	
					AlertDialog dialog = bulider.show();
					dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
					{
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
						{
							// Acting only on the first back-key event (repeat count 0) closes the
							// dialog once and re-enables sharing; other keys fall through to the
							// default handling.
							if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 ) 
							{
								dialog.dismiss();
								flag_share = true;
								return true;
							}
							
							return false;
						}
					});
					
					// Cleared after the dialog is shown, so further taps are ignored until one of
					// the resets listed on the field runs.
					flag_share = false;
				}
			}
		});
	}
	
	private void prepareFlipper(){
		IndicatorBar selector = (IndicatorBar)findViewById(R.id.goods_images_selectors);
		ViewFlipper flipper = (ViewFlipper)findViewById(R.id.goods_images_flipper);
		homeHolder = new WccBannerBar(this, selector, flipper);
		homeHolder.init(false, true, false, true, false);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch on the screen is first fed to the banner's gesture detector, so swipes can
		// flip images even outside the banner, and then dispatched normally.
		homeHolder.detector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	
	private void getData(Bundle savedInstanceState){
		Intent data = getIntent();
				
		from_supermarket = data.getBooleanExtra("from_supermarket", false);
			
		// Supermarket items have no store list or brand page, so those two buttons are hidden
		// before setData runs.
		if( from_supermarket ){
			detail.setVisibility(View.GONE);
			brand.setVisibility(View.GONE);
			brand_type = 3;
		}
		else {
			brand_type = 1;
		}
				
		// Saved state wins over the intent extra, so a recreated screen keeps the item it saved,
		// including its follow flag.
		if( savedInstanceState != null )
			goodsInfo = (PearlBaseInfo)savedInstanceState.getParcelable("goodsInfo"); 
		else 
			goodsInfo = (PearlBaseInfo)data.getParcelableExtra("pearlbase_info");
		
		pmid = goodsInfo.getPearlId2();
		brandId = goodsInfo.getBrandId();
	}
	
	/**
	 * Builds one note card: full width, 16-unit text, 8 extra units of line spacing, centred, with
	 * a 5-pixel top margin and the brand detail background.
	 */
	private TextView makeTextView(String str){
		TextView remark = new TextView(this);
		remark.setText(DataConverter.StringFilter(str));
		remark.setTextSize(16);
		remark.setLineSpacing(8, 1.0f);
		remark.setTextColor(Color.BLACK);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		lp.topMargin = 5;
		remark.setLayoutParams(lp);
		remark.setBackgroundResource(R.drawable.bg_brand_detail);
		return remark;
	}
	
	/**
	 * Fills the static parts from goodsInfo. Supermarket items build their notes from description,
	 * start and end times and store text; other items take prices and notes straight from
	 * goodsInfo.
	 */
	private void setData(){
		if( goodsInfo != null ){
			String descInfo = null;
			String oprice = null;
			String dprice = null;
			
			List<String> note = null;
			
			if( Validator.isEffective(goodsInfo.getBrandName()) )
				tv_title.setText(DataConverter.TrimLongerString(goodsInfo.getBrandName(), 12));
			
			goodsName.setText(DataConverter.StringFilter(goodsInfo.getPearlName()));
			if( from_supermarket ){
				descInfo = goodsInfo.getDiscrip();
				String start = goodsInfo.getStartTime();
				String end = goodsInfo.getEndTime();
				note = new ArrayList<String>();
				
				// The description gets a promotion label only when it is present.
				if( Validator.isEffective(descInfo) ) descInfo = "促销信息: " + descInfo;
				
				String time = null;
				// With only a start, one line results; with both, the end follows on a second
				// line; with only an end, just the end line appears; with neither, no time note is
				// added.
				if( Validator.isEffective(start) ) time = "促销开始: " + start;
				if( Validator.isEffective(end) ){
					if( time == null ) time = "促销截止: " + end;
					else time += "\n促销截止: " + end;
				}
				if( time != null )
					note.add(time);
					
				// Store text becomes a separate note, indented on its own line under a label.
				String stores = goodsInfo.getStrStores();
				if( Validator.isEffective(stores) ){
					note.add("适用范围: \n    " + stores);
				}
			}
			else {
				descInfo = goodsInfo.getDiscrip();
				oprice = goodsInfo.getHigherPrice();
				dprice = goodsInfo.getLowerPrice();
				note = goodsInfo.getNote();
			}
			
			
			// Both prices show the current price plus a struck-through original; otherwise the
			// description shows alone; with neither, the whole block is hidden. Supermarket items
			// leave both prices null, so they never take the first branch.
			if( Validator.isEffective(oprice) && Validator.isEffective(dprice) ){
				desc.setVisibility(View.VISIBLE);
				desc.setText("现价: " + dprice);
				extraDesc.setVisibility(View.VISIBLE);
				// Strike-through is added to the existing paint flags.
				extraDesc.getPaint().setFlags(extraDesc.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); 
				extraDesc.setText("原价: " + oprice);
			}
			else if( Validator.isEffective(descInfo) ){
				desc.setVisibility(View.VISIBLE);
				desc.setText(DataConverter.StringFilter(descInfo));
				extraDesc.setVisibility(View.GONE);
			}
			else {
				descLayout.setVisibility(View.GONE);
			}
			
			// Each note string gets its own card in the main layout, appended after any cards
			// already there.
			if( note != null && note.size() > 0 ){
				int size = note.size();
				for( int i = 0; i < size; i++ ){
					TextView remark = makeTextView(note.get(i));
					layout.addView(remark);
				}
			}
			
			
			// The initial icon comes from the helper's stored follow state, not from goodsInfo's
			// follow flag.
			if( helper.isFollowed(brand_type, goodsInfo.getPearlId1()) ){
				btn_focus.setImageResource(R.drawable.goods_focus);
			}
			else {
				btn_focus.setImageResource(R.drawable.goods_unfocus);
			}
		}
	}
	
	/**
	 * Rebuilds the banner from scratch. Images are square and 40 pixels narrower than the screen,
	 * so a 720-pixel screen gives 680 by 680. With no pictures, or when asked, a single default
	 * image is shown; otherwise the list is loaded with the default image as placeholder.
	 */
	private void setFlipperImage(boolean showDefaultImage){
		if( homeHolder == null ) prepareFlipper();
	    WccImageView imageholder = null;
	    
	    int screenWidth = HardWare.getScreenWidth(this);
		int imgWidth = screenWidth - 40; 
		int imgHeight = imgWidth; 
		
		List<ImageAble> pics = null;
		if( goodsInfo != null ) pics = goodsInfo.getPearlPics();
		
		homeHolder.clear();
		homeHolder.setWidth(imgWidth);
		homeHolder.setHeight(imgHeight);
		
		if( showDefaultImage || pics == null || pics.size() == 0 ){
			imageholder = homeHolder.makeWccImageView(null, R.drawable.default_bmp); 
		    homeHolder.addView(homeHolder.addMyView(imageholder));
		    homeHolder.show();
		}
		else {
			homeHolder.setImageList(pics);
			homeHolder.loadBanner(R.drawable.default_bmp);
		}
	}
	
	@Override
	protected void onResume() {
		// Runs on every return to the screen: sharing is re-enabled and the banner is cleared and
		// reloaded.
		flag_share=true;
		setFlipperImage(false);
	    super.onResume();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	    super.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// Dismissing first keeps the dialog's window from outliving the activity.
		if(pd != null) pd.dismiss();
		// Cleanup failures, such as a null goodsInfo or banner, are swallowed so the steps after
		// this block still run.
		try {	
			homeHolder.close();
			
			goodsInfo.tempRealsePealPics();
			
			app.getHardware().UnRegisterHandler(this.hashCode());	
		}
		catch(Exception e){}
		
		BrandConfigure.setGoodsActivity(this, false);
		
		goodsInfo = null;
		// Drops the note cards added by setData before the activity is torn down.
		layout.removeAllViews();
		
		super.onDestroy();
	}
	
}
