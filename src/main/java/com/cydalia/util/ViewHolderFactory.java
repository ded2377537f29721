/*
 * Builds and fills the row views for many list screens, keyed by the integer holder types in
 * WccViewHolder.HolderType. createConvertView inflates the layout for a type, and createHolder
 * wraps that view in the matching holder class, whose constructor looks up its child views once.
 * Each later bind calls the holder's setInfo with an ImageAble item, which the holder casts to its
 * own data class. Holders fill fields inherited from WccViewHolder, such as layout, imageview,
 * nameview and frame, and most pass image loading to the base setInfo together with the Handler
 * and ImagesNotifyer. Taps either start an activity directly or send a message to the supplied
 * Handler, and some holders store per-row state on the item or on view tags so a recycled row can
 * be bound again.
 */
package com.cydalia.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvaza.R;
import com.dalvaza.WccApplication;
import com.dalvaza.award.SupplyInfo;
import com.dalvaza.brand.BrandConfigure;
import com.dalvaza.brand.BrandDataHelper;
import com.dalvaza.brand.BrandDetailActivity;
import com.dalvaza.brand.PearlBaseActivity;
import com.dalvaza.brand.PearlBaseInfo;
import com.dalvaza.brand.ShowcaseInfo;
import com.dalvaza.brand.WccBrandGallery;
import com.dalvaza.brand.WccBrandItem;
import com.dalvaza.horoscope.HoroscopeItemInfo;
import com.dalvaza.pay.PayRechargeDetailActivity;
import com.dalvaza.pay.PayRechargeResultActivity;
import com.dalvaza.pay.RechargeInfo;
import com.cydalia.datacenter.AgriProductInfo;
import com.cydalia.datacenter.AntifakeItem;
import com.cydalia.datacenter.AudioInfo;
import com.cydalia.datacenter.BehaviorInfo;
import com.cydalia.datacenter.CategoryInfo;
import com.cydalia.datacenter.CityDataHelper;
import com.cydalia.datacenter.CommodityInfo;
import com.cydalia.datacenter.ImageAble;
import com.cydalia.datacenter.ImagesNotifyer;
import com.cydalia.datacenter.MallGroupInfo;
import com.cydalia.datacenter.ProductInfo;
import com.cydalia.datacenter.SoftWareItemInfo;
import com.cydalia.datacenter.StoreInfo;
import com.cydalia.datacenter.TopicInfo;
import com.cydalia.datacenter.WccReportManager;

import java.util.List;

/**
 * Holds no state of its own. Several holder classes below are inner classes rather than static
 * ones, so they can only be created through an instance of this factory, which createHolder
 * supplies because it is an instance method.
 */
public class ViewHolderFactory {

	/**
	 * Picks the holder class for Type and hands it the already inflated row view. Returns null
	 * when convertView is null or Type has no case. Some types share a class and differ only by an
	 * extra mode argument: the five comment types all build BehaviorHolder with code 1, 2, 3, 6 or
	 * 7, and the two exposure types build ExposureHolder with 0 or 1. Several cases ignore
	 * isShowImage and pass a fixed true or false instead.
	 */
	public WccViewHolder createHolder(View convertView, int Type, boolean isShowImage,
			Context con) {

		// A null view short-circuits every case, so callers must first inflate with
		// createConvertView for the same Type.
		if (convertView != null) {
			switch (Type) {
			case WccViewHolder.HolderType.Topic:
				return new ExposureHotHolder(convertView, isShowImage, con);

			case WccViewHolder.HolderType.Commodity:
				return new CommodHolder(convertView, isShowImage);
			case WccViewHolder.HolderType.CommodityQuality:
				return new CommodityQualityHolder(convertView, isShowImage, con);
			case WccViewHolder.HolderType.Behavior:
				// Code 2 makes a later audio play report under the Commodity category; see the
				// fromType checks in BehaviorHolder.
				return new BehaviorHolder(convertView, isShowImage, 2);
			case WccViewHolder.HolderType.CommentsTopic:
				// Code 1 selects the Topic report category.
				return new BehaviorHolder(convertView, isShowImage, 1);

			case WccViewHolder.HolderType.Category:
				// Category rows always pass true for the image flag, whatever the caller asked
				// for.
				return new CategoryHolder(convertView, true);
			case WccViewHolder.HolderType.BehaviorAntifake:
				// Code 3 selects the Antifake report category, which carries no city id, unlike
				// codes 6 and 7.
				return new BehaviorHolder(convertView, isShowImage, 3);
			case WccViewHolder.HolderType.Antifake:
				return new AntifakeHolder(convertView, isShowImage);
			case WccViewHolder.HolderType.BlackExposure:
				// Mode 0 renders the row as an unqualified item with a hazard rating. Any other
				// mode, such as the 1 passed for RedExposure, renders it as qualified.
				return new ExposureHolder(convertView, isShowImage, 0, con);
			case WccViewHolder.HolderType.CommentsBrand:
				// Code 6 reports plays as NewPromotion together with the selected city.
				return new BehaviorHolder(convertView, isShowImage, 6);
			case WccViewHolder.HolderType.RedExposure:
				return new ExposureHolder(convertView, isShowImage, 1, con);
			case WccViewHolder.HolderType.CommentsMall:
				// Code 7 reports plays as Supermarket together with the selected city.
				return new BehaviorHolder(convertView, isShowImage, 7);

			case WccViewHolder.HolderType.CheckableBehavior:
				return new CheckableBehaviorHolder(convertView, isShowImage);

			case WccViewHolder.HolderType.PayRecord:
				// Pay record rows pass false for the image flag.
				return new PayRecordHolder(convertView, false);

			/******************************** 产品品牌 *****************************************/
			case WccViewHolder.HolderType.ContactAddr:
				// These three holders take the view, but their constructors look up no children
				// and their setInfo bodies are empty.
				return new ContactAddrHolder(convertView, true);
			case WccViewHolder.HolderType.ShoppingOrder:
				return new ShoppingOrderHolder(convertView, true);
			case WccViewHolder.HolderType.TradeRecord:
				return new TradeRecordHolder(convertView, true);
			case WccViewHolder.HolderType.BrandBoutique:
				// The gallery holders keep the passed Context so that taps on gallery items can
				// start activities.
				return new BrandBoutiqueHolder(convertView, true, con);
			case WccViewHolder.HolderType.BrandFocus_Goods:
			case WccViewHolder.HolderType.BrandFocus_Brand:
				// Both follow types share one holder. Type is passed through so the holder can
				// choose between the pearl name and the brand name, and between the matching id
				// and follow kind when a follow is removed.
				return new BrandFocusHolder(convertView, isShowImage,Type, con);

			case WccViewHolder.HolderType.BrandDetail_Promotion:
			case WccViewHolder.HolderType.BrandDetail_Hot:
			case WccViewHolder.HolderType.BrandDetail_New:
				// The three detail tabs share one holder and pass no Type, so promotion, hot and
				// new cells are bound the same way.
				return new BrandDetailHolder(convertView, isShowImage, con);
				/*******************************************************************************/

			case WccViewHolder.HolderType.BrandSupply:
				// Supply rows take their image size from each SupplyInfo.
				return new SupplyViewHolder(convertView, isShowImage,con);

			/******************************* 附加功能 *************************************/
			case WccViewHolder.HolderType.Horoscope:
				return new HoroscopeHolder(convertView, isShowImage);
			case WccViewHolder.HolderType.AgriProduct:
				return new AgriProductHolder(convertView, isShowImage);
			case WccViewHolder.HolderType.CommonSoft:
				return new CommonSoftHolder(convertView, isShowImage, con);
			case WccViewHolder.HolderType.Hisense:
				return new HisenseViewHolder(convertView, isShowImage, con);
			case WccViewHolder.HolderType.SupermarketCommodity:
				return new SupermarketCommodityHolder(convertView, true, con);
			case WccViewHolder.HolderType.SupermarketPoster:
				return new SupermarketPosterHolder(convertView, true, con);
			case WccViewHolder.HolderType.SupermarketCollection:
				return new SupermarketCollectionHolder(convertView, isShowImage, con);
			// Unknown types leave the switch and fall through to the null return.
			default:
				break;
			}
		}
		return null;
	}

	/**
	 * Inflates the row layout that the matching holder constructor expects. Holders find their
	 * children by id, so a type's layout here and its holder in createHolder must agree. Returns
	 * null for a null inflater or a Type with no case. No parent is passed to inflate, so the
	 * layout's root gets no LayoutParams from its XML attributes.
	 */
	public View createConvertView(LayoutInflater inflater, int Type) {

		View convertView = null;
		if (inflater != null) {
			switch (Type) {
			// Commodity, category and both exposure types share the generic list cell. Their
			// holders all look up common_listview, cell_image and the cell_title and
			// cell_sub_title ids in it.
			case WccViewHolder.HolderType.Commodity:
			case WccViewHolder.HolderType.Category:
			case WccViewHolder.HolderType.BlackExposure:
			case WccViewHolder.HolderType.RedExposure:
				convertView = inflater.inflate(R.layout.commonlist, null);
				break;

			// All five comment types share behavior_item, which matches the single BehaviorHolder
			// class they map to.
			case WccViewHolder.HolderType.Behavior:
			case WccViewHolder.HolderType.BehaviorAntifake:
			case WccViewHolder.HolderType.CommentsTopic:
			case WccViewHolder.HolderType.CommentsBrand:
			case WccViewHolder.HolderType.CommentsMall:
				convertView = inflater.inflate(R.layout.behavior_item, null);
				break;
				
			case WccViewHolder.HolderType.Horoscope:
				convertView = inflater.inflate(R.layout.horoscope_item, null);
				break;
				
			// The checkable history row has its own layout, which carries the checkbox that is
			// bound to the base checkBox field.
			case WccViewHolder.HolderType.CheckableBehavior:
				convertView = inflater.inflate(
						R.layout.user_commenthistory_item, null);
				break;


			case WccViewHolder.HolderType.PayRecord:
				convertView = inflater.inflate(R.layout.payrecordlist, null);
				break;

			case WccViewHolder.HolderType.Antifake:
				convertView = inflater.inflate(R.layout.antifake_item, null);
				break;

			case WccViewHolder.HolderType.CommodityQuality:
				convertView = inflater.inflate(R.layout.commodityquality_item, null);
				break;

			case WccViewHolder.HolderType.Topic:
				convertView = inflater.inflate(R.layout.hottopic_item, null);
				break;
			/******************************** 产品品牌 *****************************************/
			case WccViewHolder.HolderType.BrandFocus_Goods:
			case WccViewHolder.HolderType.BrandFocus_Brand:
				convertView = inflater.inflate(R.layout.brandfocus_item, null);
				break;
			case WccViewHolder.HolderType.BrandDetail_Promotion:
			case WccViewHolder.HolderType.BrandDetail_Hot:
			case WccViewHolder.HolderType.BrandDetail_New:
				convertView = inflater.inflate(R.layout.branddetail_item, null);
				break;
			// Both gallery types inflate wcc_brand_gallery. It holds the brand_gallery, arrow and
			// title views that BrandBoutiqueHolder and SupermarketCommodityHolder read.
			case WccViewHolder.HolderType.BrandBoutique:
			case WccViewHolder.HolderType.SupermarketCommodity:
				convertView  = inflater.inflate(R.layout.wcc_brand_gallery, null);
				break;
				
			/******************************** 产品品牌 *****************************************/
				
			case WccViewHolder.HolderType.BrandSupply:
				convertView = inflater.inflate(R.layout.supplyinfo_item, null);
				break;

			/******************************* 附加功能 *************************************/
			case WccViewHolder.HolderType.AgriProduct:
				convertView = inflater.inflate(R.layout.agriproductslist, null);
				break;
			case WccViewHolder.HolderType.CommonSoft:
				convertView = inflater.inflate(R.layout.commonsoftware_item, null);	
				break;
			case WccViewHolder.HolderType.SupermarketPoster:
				convertView = inflater.inflate(R.layout.supermarket_poster_item, null);	
				break;
			case WccViewHolder.HolderType.SupermarketCollection:
				convertView = inflater.inflate(R.layout.supermarket_collection_item, null);	
				break;
			case WccViewHolder.HolderType.Hisense:
				convertView = inflater.inflate(R.layout.hisenseinfo_item, null);
				break;
			default:
				break;
			}
		}
		return convertView;
	}

	/***************************************************************************************************/
	// 评论条目
	public static class BehaviorHolder extends WccViewHolder {

		/**
		 * Holds the comment text. A long comment is capped at four lines, and the lL_more row
		 * signals that more text is hidden.
		 */
		TextView actionview;
		private TextView timeview;
		private TextView tv_seconds;
		public View layout_voice;
		private RatingBar ratingBar;
		private TextView playcount;
		public View layout_play;
		public ProgressBar probar;
		/**
		 * Audio of the item bound last. The play listener reads this field at tap time rather than
		 * a copy taken at bind time, so a recycled row always acts on the audio of its current
		 * item.
		 */
		public AudioInfo audio;
		/**
		 * Report category code set by createHolder: 1 Topic, 2 Commodity, 3 Antifake, 6
		 * NewPromotion, 7 Supermarket. Any other code plays audio without filing a report.
		 */
		int fromType;
		Context context;
		/**
		 * The visibility of this row is the only record of whether the comment is collapsed. Both
		 * click handlers read it through isShown to decide whether to expand or collapse.
		 */
		LinearLayout lL_more;

		/**
		 * Takes the Context from the row view itself. fromType is stored even when convertView is
		 * null, but all view fields then stay unset.
		 */
		public BehaviorHolder(View convertView, boolean isShowImage,
				int FromType) {

			if (convertView != null) {
				this.context = convertView.getContext();
				layout = (LinearLayout) convertView
						.findViewById(R.id.behavior_item_view);
				imageview = (WccImageView) convertView
						.findViewById(R.id.img_behavior_item);
				frame = (FrameLayout) convertView.findViewById(R.id.img_behavior_frame);
				nameview = (TextView) convertView
						.findViewById(R.id.tv_behavior_item_username);
				actionview = (TextView) convertView
						.findViewById(R.id.tv_behavior_item_content);
				timeview = (TextView) convertView
						.findViewById(R.id.tv_behavior_item_time);
				
				tv_seconds = (TextView) convertView.findViewById(R.id.tv_time_seconds);
				layout_voice = (LinearLayout) convertView
						.findViewById(R.id.lL_behavior_item_voice);
				layout_play = (LinearLayout) convertView
						.findViewById(R.id.lL_behavior_item_play);
				ratingBar = (RatingBar) convertView
						.findViewById(R.id.ratingBar_behavior_item);
				playcount = (TextView) convertView
						.findViewById(R.id.tv_behavior_item_voice_count);
				
				probar = (ProgressBar) convertView
						.findViewById(R.id.pBar_behavior_item);
				lL_more = (LinearLayout) convertView.findViewById(R.id.lL_comments_more);
			}
			this.fromType = FromType;
			
		}

		/**
		 * Binds one BehaviorInfo. The base call loads the head image with the default head icon as
		 * placeholder, then the name, text, rating and audio controls are set. Info must be a
		 * BehaviorInfo or null, because the cast below sits outside the try. Work that depends on
		 * the rendered line count is deferred through Invoker.
		 */
		public void setInfo(final ImageAble Info, int position, final Handler Invoker,
				ImagesNotifyer Notifyer, boolean showImg) {
			super.setInfo(Info, position, Invoker, Notifyer, showImg,
					R.drawable.bg_default_headicon);
			
			final BehaviorInfo info = (BehaviorInfo) Info;
			
			if (info != null) {
				// Any exception below is caught and dropped, so binding stops at that point for
				// this row.
				try {
					
					String name = info.getNickName();

					// A missing nickname shows a fixed placeholder label instead of an empty name.
					if (!Validator.isEffective(name)) {
						name = "未知";
					}
					nameview.setText(name);
					// Tapping the author opens their profile (CommentsActivity handles 16711721).
					View.OnClickListener author = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The message carries getID() of the item captured at bind time as the
							// final info.
							HardWare.sendMessage(Invoker, MessageConstant.EnteringNest, info.getID());
						}
					};
					// Avatar and name share one listener, so tapping either has the same effect.
					imageview.setOnClickListener(author);
					nameview.setOnClickListener(author);
					// The text is cleared up front, so a failure in the steps below leaves it
					// empty instead of showing the previous item's comment.
					actionview.setText(null);

					timeview.setText(info.getActionDate());
					// The item's stored line count comes from a measurement made during an earlier
					// bind. Four lines or fewer, including the 0 stored for unmeasured items, hide
					// the more row before the new measurement runs.
					if(info.getLineCount() <=4){
						lL_more.setVisibility(View.GONE);
					}else{
						lL_more.setVisibility(View.VISIBLE);
					}
					
					// Expand and collapse are wired only when both the content and a comment id
					// are present. Otherwise the stored count is reset to 0 and the text is shown
					// with no toggle.
					if (Validator.isEffective(info.getContent())
							&& Validator.isEffective(info.getCommentId())) {
						// A count of 0 or below means the text has not been measured yet. The line
						// limit is lifted so the deferred measurement can see every line. An item
						// that was already measured keeps whatever limit the row last had.
						if (info.getLineCount() <= 0) {
							actionview.setMaxLines(Integer.MAX_VALUE);
						}
						actionview.setText(info.getContent());
						// Worked case for a seven-line comment. After measurement, the row shows
						// four lines and the more row. A tap while lL_more is shown lifts the
						// limit and hides the more row. The next tap finds it hidden and, since 7
						// is above 4, caps the text at four lines and shows the more row again.
						// Comments of four lines or fewer never change on tap.
						actionview.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if(lL_more.isShown()){
									actionview
									.setMaxLines(Integer.MAX_VALUE);
									actionview.setText(info.getContent());
									lL_more.setVisibility(View.GONE);
								}else if(info.getLineCount() > 4){
									actionview
									.setMaxLines(4);
									actionview.setText(info.getContent());
									lL_more.setVisibility(View.VISIBLE);
								}
							}
						});
						// Tapping the more row runs the same toggle as tapping the text, so the
						// two stay in step.
						lL_more.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if(lL_more.isShown()){
									actionview
									.setMaxLines(Integer.MAX_VALUE);
									actionview.setText(info.getContent());
									lL_more.setVisibility(View.GONE);
								}else if(info.getLineCount() > 4){
									actionview
									.setMaxLines(4);
									actionview.setText(info.getContent());
									lL_more.setVisibility(View.VISIBLE);
								}
								
							}
						});
						
						// Without an Invoker nothing measures the text, so the stored count and
						// the more row stay as set above.
						if (Invoker != null){
							// Posted rather than run inline, so the line count is read on a later
							// turn of the Invoker's queue and not in the same step that set the
							// text.
							Invoker.post(new Runnable() {
								
								@Override
								public void run() {
									// The measured count is limited by the current maxLines, so a
									// row already capped at four reports 4 even for longer text.
									int linecount = actionview.getLineCount();
									info.setLineCount(linecount);
									// When exactly four lines are reported and the more row is
									// showing, the cap had already clipped the text. Storing 5
									// keeps the item marked as longer than four lines. Example: a
									// nine-line comment bound into a capped row reports 4 with the
									// more row visible, so 5 is stored and the branch below keeps
									// it collapsed.
									if(linecount == 4){
										//判断是否起作用了。 lL_more.isShown()为true,说明起作用了
										if(lL_more.isShown()){
											info.setLineCount(linecount+1);
										}
									}

									// Five or more stored lines collapse the text to four and show
									// the more row. Anything else hides the more row.
									if(info.getLineCount() > 4){
										actionview
										.setMaxLines(4);
										lL_more.setVisibility(View.VISIBLE);
									}else{
										lL_more.setVisibility(View.GONE);
									}
								}
							});
						}
					}else{
						// Storing 0 marks the item as unmeasured for the next bind.
						info.setLineCount(0);
						actionview.setText(info.getContent());
						
					}
					
					// A grade of 0 or below hides the rating bar. For example, a grade of "4"
					// shows four stars.
					int grade = DataConverter.parseInt(info.getGrade());
					if (grade > 0) {
						ratingBar.setVisibility(View.VISIBLE);
						ratingBar.setRating(grade);
					} else {
						ratingBar.setVisibility(View.GONE);
					}
					audio = info.getAudio();
					// Items without audio hide the whole voice row in the else branch below.
					if (audio != null) {
						layout_voice.setVisibility(View.VISIBLE);
						audio.setInvoker(context, Invoker);
						playcount.setText("" + audio.getCount_play());
						int int_second = audio.getDuration();
						// ConvertTime2 formats the duration. When it yields nothing usable,
						// tv_seconds keeps whatever text the row had before.
						String str_second = DataConverter.ConvertTime2(int_second);
						if (Validator.isEffective(str_second))
						{
							tv_seconds.setText(str_second);
						}
						// While the audio is still downloading, the progress bar replaces the play
						// button. The button turns INVISIBLE, so it keeps its space. Otherwise the
						// button shows the play or pause background according to the current
						// playback state.
						if (audio.isDownloadRunning()) {
							probar.setVisibility(View.VISIBLE);
							layout_play.setVisibility(View.INVISIBLE);
						} else {
							if (!audio.isPlaying()) {
								layout_play
										.setBackgroundResource(R.drawable.button_play);
							} else {
								layout_play
										.setBackgroundResource(R.drawable.button_pause);
							}
							layout_play.setVisibility(View.VISIBLE);
							probar.setVisibility(View.INVISIBLE);
						}

						layout_play.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The field is null when this row was last bound to an item
								// without audio.
								if (null == audio) {
									return;
								}
								boolean isPlaying = audio.isPlaying();
								// A tap while stopped starts playback and files one report for the
								// list this row belongs to. A tap while playing stops both any
								// download and the playback.
								if (!isPlaying) {
									audio.play();
									// report the play by the list the comment comes from
									if(fromType == 3){
										// Antifake, Topic and Commodity reports carry only the
										// comment id. The Supermarket and NewPromotion reports,
										// codes 7 and 6, also carry the selected city id.
										WccReportManager.getInstance(context).addReport(context,"Play.Comment","Antifake", info.getCommentId());
									}else if(fromType == 7){
										WccReportManager.getInstance(context).addReport(context,"Play.Comment","Supermarket", info.getCommentId(), BrandConfigure.getSelectedCityId(context));
									}else if(fromType == 6){
										WccReportManager.getInstance(context).addReport(context,"Play.Comment","NewPromotion", info.getCommentId(), BrandConfigure.getSelectedCityId(context));
									}else if(fromType == 1){
										WccReportManager.getInstance(context).addReport(context,"Play.Comment","Topic", info.getCommentId());
									}else if(fromType == 2){
										WccReportManager.getInstance(context).addReport(context,"Play.Comment","Commodity", info.getCommentId());
									}
								} else {
									audio.stopDownload();
									audio.stopPlay();
								}
							}
						});
					} else {
						layout_voice.setVisibility(View.GONE);
					}

				} catch (Exception e) {

				}
			}
		}

	}
	/**
	 * Row holder for a user's own comment history. It binds the same BehaviorInfo as
	 * BehaviorHolder but shows fixed type and state labels, a single sound button and the base
	 * checkBox, with no line folding, rating or play reports.
	 */
	public static class CheckableBehaviorHolder extends WccViewHolder {

		private TextView actionview;
		private TextView timeview;
		public TextView tv_type;
		public TextView tv_state;
		public Button bt_sound;
		public ProgressBar probar;
		public AudioInfo audio;
		Context context;

		/**
		 * The Context comes from the row view, and the checkbox goes into the checkBox field
		 * inherited from WccViewHolder.
		 */
		CheckableBehaviorHolder(View convertView, boolean isShowImage) {

			if (convertView != null) {
				this.context = convertView.getContext();
				layout = (LinearLayout) convertView
						.findViewById(R.id.usercommenthistory_layout);
				imageview = (WccImageView) convertView.findViewById(R.id.img_userscanhistory_item);
				nameview = (TextView) convertView
						.findViewById(R.id.tv_usercommenthistory_username);
				actionview = (TextView) convertView
						.findViewById(R.id.tv_usercommenthistory_content);
				timeview = (TextView) convertView
						.findViewById(R.id.tv_usercommenthistory_time);
				bt_sound = (Button) convertView
						.findViewById(R.id.bt_usercommenthistory_broadcast);
				probar = (ProgressBar) convertView
						.findViewById(R.id.pBar_usercommenthistory);
				tv_type = (TextView) convertView
						.findViewById(R.id.tv_usercommenthistory_type);
				tv_state = (TextView) convertView
						.findViewById(R.id.tv_usercommenthistory_state);
				checkBox = (CheckBox) convertView
						.findViewById(R.id.checkbox_usercommenthistory);
			}
		}

		public void setInfo(ImageAble Info, int position, Handler Invoker,
				ImagesNotifyer Notifyer, boolean showImg) {
			super.setInfo(Info, position, Invoker, Notifyer, showImg,
					R.drawable.bg_default_headicon);

			BehaviorInfo info = (BehaviorInfo) Info;
			if (info != null) {
				try {

					String name = info.getNickName();

					if (!Validator.isEffective(name)) {
						name = "未知";
					}
					nameview.setText(name);
					// The type and state labels are fixed strings, the same for every item.
					tv_type.setText("商品评论");
					tv_state.setText("提交成功");

					// The date is set only together with non-empty content. For an item without
					// content, both views keep what the row showed before.
					if (Validator.isEffective(info.getContent())) {
						actionview.setText(info.getContent());
						timeview.setText(info.getActionDate());

					}

					audio = info.getAudio();
					if (audio != null) {
						audio.setInvoker(context, Invoker);
						// Unlike in BehaviorHolder, the button is GONE rather than INVISIBLE
						// during a download, so it gives up its space.
						if (audio.isDownloadRunning()) {
							probar.setVisibility(View.VISIBLE);
							bt_sound.setVisibility(View.GONE);
						} else {
							if (!audio.isPlaying()) {
								bt_sound
										.setBackgroundResource(R.drawable.button_play);
							} else {
								bt_sound
										.setBackgroundResource(R.drawable.button_pause);
							}
							bt_sound.setVisibility(View.VISIBLE);
							probar.setVisibility(View.GONE);
						}

						bt_sound.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Reads the audio field at tap time, so the button always controls
								// the audio of the item bound last.
								if (null == audio) {
									return;
								}
								boolean isPlaying = audio.isPlaying();
								if (!isPlaying) {
									audio.play();

								} else {
									audio.stopDownload();
									audio.stopPlay();
								}
							}
						});
					} else {
						bt_sound.setVisibility(View.GONE);
					}

				} catch (Exception e) {

				}
			}

		}

	}

	/**
	 * Binds a ShowcaseInfo into a horizontal WccBrandGallery with left and right arrows, and above
	 * it either a title or the top10 image. Taps on gallery items start BrandDetailActivity or
	 * PearlBaseActivity with the Context given to the constructor.
	 */
	static class BrandBoutiqueHolder extends WccViewHolder {

		private WccImageView top10;
		WccImageView left;
		WccImageView right;
		WccBrandGallery gallery;
		private RelativeLayout rl;
		Context context;

		/**
		 * The Context comes from the factory argument, not from the row view, and is stored only
		 * when convertView is present. It is used to start activities.
		 */
		BrandBoutiqueHolder(View convertView, boolean showImage, Context con) {

			if (convertView != null) {
				layout = (LinearLayout) convertView
						.findViewById(R.id.brand_gallery_layout);
				nameview = (TextView) convertView
						.findViewById(R.id.brand_gallery_title);
				left = (WccImageView) convertView
						.findViewById(R.id.brand_gallery_left);
				right = (WccImageView) convertView
						.findViewById(R.id.brand_gallery_right);
				top10 = (WccImageView) convertView.findViewById(R.id.brand_gallery_top10);
				rl = (RelativeLayout) convertView.findViewById(R.id.brand_items);
				gallery = (WccBrandGallery) convertView
						.findViewById(R.id.brand_gallery);

				this.context = con;
			}
		}

		/**
		 * The base setInfo is not called here. Item images reach the gallery through the Invoker
		 * and Notifyer handed to it below.
		 */
		public void setInfo(final ImageAble Info, int BackgroundType, final Handler Invoker,
				ImagesNotifyer Notifyer, boolean showImg) {

			final ShowcaseInfo info = (ShowcaseInfo) Info;
			// A null showcase, or one without pearls, returns before anything is touched, so the
			// row keeps its previous contents.
			if (info == null
					|| info.getPearls() == null
					|| info.getPearls().size() == 0) {
				return;
			}
			// Fixed background color, applied on every bind that has data.
			layout.setBackgroundColor(0xFF262F39);

			try {
				// Arrow images follow the gallery position. onLeft switches the left arrow to
				// arrow_no, onRight does the same for the right arrow, and onOther restores both
				// normal arrows.
				WccBrandGallery.OnLeftRightListener onLeftRightListener = new WccBrandGallery.OnLeftRightListener() {

					@Override
					public void onLeft() {
						left.setImageResource(R.drawable.arrow_no);

					}

					@Override
					public void onRight() {
						right.setImageResource(R.drawable.arrow_no);
					}

					@Override
					public void onOther() {
						left.setImageResource(R.drawable.arrow_left);
						right.setImageResource(R.drawable.arrow_right_nor);
					}
				};
				AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						// Empty items in the gallery ignore taps.
						WccBrandItem item = gallery.getItem(position);
						if (!item.isEmpty()) {
							int brandType = item.getBrandType();
							Intent intent = null;
							// A BRAND item opens the brand detail screen with its brand id. A
							// PEARL item is passed whole as a PearlBaseInfo, so items of that type
							// must be PearlBaseInfo instances. Any other brand type creates no
							// intent, and nothing starts.
							if (brandType == WccBrandItem.BrandType.BRAND) {
								intent = new Intent(
										BrandBoutiqueHolder.this.context,
										BrandDetailActivity.class);
								intent.putExtra("goods_brandid",
										item.getBrandId());
							} else if (brandType == WccBrandItem.BrandType.PEARL) {
								intent = new Intent(BrandBoutiqueHolder.this.context,
										PearlBaseActivity.class);
								intent.putExtra("pearlbase_info",
										(PearlBaseInfo) item);
							}
							if (intent != null)
								context.startActivity(intent);
						}
					}
				};
				
				// The gallery receives this bind's handler and image notifier. It is then sized
				// from the showcase's width and height with both listeners, and filled from the
				// showcase itself.
				gallery.setNotifyHandler(Invoker);
				gallery.setImagesNotifyer(Notifyer);
				gallery.init(info.getWidth(), info.getHeight(),
						onLeftRightListener, onItemClickListener);
				gallery.setContents(info);
				String name = info.getName();
				// A named showcase gets the gallery_bg background, a top padding of 12 and a
				// visible title. An unnamed one gets top10_bg, a top padding of 6 and the top10
				// image instead.
				if (name != null) {
					rl.setBackgroundResource(R.drawable.gallery_bg);
					rl.setPadding(0, 12, 0, 6);
					top10.setVisibility(View.GONE);
					nameview.setVisibility(View.VISIBLE);
					Object obj = nameview.getTag();
					// The view tag is a one-time flag: the minimum width is set on the first bind
					// only and then kept by the recycled view. Example: a first showcase 300 wide
					// sets a minimum of 310, which stays even when later showcases are narrower.
					if (obj == null || !(Boolean) obj) {
						nameview.setMinWidth(info.getWidth() + 10);
						nameview.setTag(true);
					}
					nameview.setText(name);
				} else {
					rl.setBackgroundResource(R.drawable.top10_bg);
					rl.setPadding(0, 6, 0, 6);
					top10.setVisibility(View.VISIBLE);
					Object obj = top10.getTag();
					if (obj == null || !(Boolean) obj) {
						top10.setMinimumWidth(info.getWidth() + 10);
						top10.setTag(true);
					}
					nameview.setVisibility(View.GONE);
				}
			} catch (Exception e) {

			}
		}

	}
	/**
	 * Inner holder for brand detail grid cells. A cell shows either a bottom text line or a
	 * crossed-out old price beside a current price, plus an optional coupon badge, and sizes its
	 * image from the item.
	 */
	public class BrandDetailHolder extends WccViewHolder {
		private LinearLayout lL_price;
		private TextView tv_oldprice;
		private TextView tv_newprice;
		private TextView tv_item;
		private WccImageView img_coupon;
		private PearlBaseInfo info;

		private String oldprice = "";
		private String newprice = "";
		private String str_good;

		/**
		 * Each cell gets a minimum height and width of half the screen width. On a screen 1080
		 * pixels wide, both minimums are 540.
		 */
		BrandDetailHolder(View convertView, boolean isShowImage,Context con) {

			if (convertView != null) {
				layout = (LinearLayout) convertView
						.findViewById(R.id.lL_branddetail_item);
				tv_item = (TextView) convertView
						.findViewById(R.id.tv_branddetail_item);
				lL_price = (LinearLayout) convertView
						.findViewById(R.id.lL_branddetail_price);
				tv_oldprice = (TextView) convertView
						.findViewById(R.id.tv_branddetail_oldprice);
				tv_newprice = (TextView) convertView
						.findViewById(R.id.tv_branddetail_newprice);
				imageview = (WccImageView) convertView.findViewById(R.id.img_branddetail_item_goods);
				img_coupon = (WccImageView) convertView.findViewById(R.id.img_branddetail_item_coupon);
				convertView.setMinimumHeight(HardWare.getScreenWidth(con) / 2);
				convertView.setMinimumWidth(HardWare.getScreenWidth(con) / 2);

			}
		}

		public void setInfo(ImageAble Info, int Position,Handler Invoker,
				ImagesNotifyer Notifyer, boolean showImage) {
			
			// The base call loads the item image, with default_bmp as placeholder, before the text
			// is filled.
			super.setInfo(Info, Position, Invoker, Notifyer, showImage,
					R.drawable.default_bmp);
			try {
				info = (PearlBaseInfo) Info;
				if (info != null) {
					str_good = info.getBottomText();
					oldprice = info.getHigherPrice();
					newprice = info.getLowerPrice();
					// Bottom text takes priority over prices. Prices need both values present, and
					// when neither condition holds the cell shows only the image.
					if (Validator.isEffective(str_good)) {
						tv_item.setText(str_good);
						lL_price.setVisibility(View.GONE);
						tv_item.setVisibility(View.VISIBLE);
					} else if (Validator.isEffective(oldprice)
							&& Validator.isEffective(newprice)) {
						// setFlags replaces the paint's flags with strike-through alone, which is
						// why anti-aliasing is switched back on right after. The same paint stays
						// on this TextView for later binds.
						Paint paint = tv_oldprice.getPaint();
						paint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
						paint.setAntiAlias(true);
						  tv_oldprice.setText("原价: "+oldprice);
						  tv_newprice.setText("现价: "+newprice);
						tv_item.setVisibility(View.GONE);
						lL_price.setVisibility(View.VISIBLE);
					} else {
						tv_item.setVisibility(View.GONE);
						lL_price.setVisibility(View.GONE);
					}
					// While the static BrandDetailActivity.isCoupon flag is true, the coupon badge
					// is left as it was. Only when the flag is false does each item's hasCoupon
					// decide.
					if(!BrandDetailActivity.isCoupon){
						if(info.hasCoupon()){
							img_coupon.setVisibility(View.VISIBLE);
						}else{
							img_coupon.setVisibility(View.GONE);
						}
					}
					
					// The image's parent must be a FrameLayout for this cast. The image is resized
					// to the item's own width and height.
					FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imageview.getLayoutParams();
					layoutParams.width = info.getWidth();
					layoutParams.height = info.getHeight();
					imageview.setLayoutParams(layoutParams);
					
				}
			} catch (Exception e) {

			}

		}
	}
	/**
	 * Row holder for followed goods or brands. Its cancel button asks for confirmation, deletes
	 * the follow through BrandDataHelper and reports the removal to the list's handler.
	 */
	public static class BrandFocusHolder extends WccViewHolder {
		private TextView tv_title_name;
		private TextView tv_city;
		private TextView tv_time;
		private TextView tv_icon_new;
		private Button btn_cancle;
		/**
		 * info, pos and handler are overwritten on each bind and read by the cancel listener when
		 * clicked, so they always refer to the row's current item.
		 */
		PearlBaseInfo info;
		int pos;
		Handler handler;
		Context context;
		int type;
	
		public BrandFocusHolder(View convertView, boolean isShowImage,int Type,Context con) {
			if (convertView != null) {
				layout = (LinearLayout) convertView.findViewById(R.id.lL_brandfocus_item);
				frame = (FrameLayout) convertView.findViewById(R.id.img_brandfocus_frame);
				imageview = (WccImageView) convertView.findViewById(R.id.img_brandfocus_item);
				nameview = (TextView) convertView.findViewById(R.id.tv_brandfocus_item_name);
				tv_title_name = (TextView) convertView.findViewById(R.id.tv_brandfocus_item_name_title);
				tv_city = (TextView) convertView.findViewById(R.id.tv_brandfocus_city);
				tv_time = (TextView) convertView.findViewById(R.id.tv_brandfocus_item_time);
				tv_icon_new = (TextView) convertView.findViewById(R.id.tv_brandfocus_item_icon);
				btn_cancle = (Button) convertView.findViewById(R.id.btn_brandfocus_item_cancel);
				this.context = con;
				// Type is the holder type code passed through by createHolder.
				this.type = Type;
			}
		}

		/**
		 * BackgroundType is treated as the row position: it is stored in pos and sent back with
		 * the removal message.
		 */
		public void setInfo(ImageAble Info, int BackgroundType, final Handler Invoker,
				ImagesNotifyer Notifyer, boolean showImage) {

			
			if (layout != null) {
				layout.setBackgroundResource(R.drawable.bg_color_list);
			}
			super.setInfoNoBg(Info, BackgroundType, Invoker, Notifyer,
					showImage, R.drawable.default_bmp);
			info = (PearlBaseInfo) Info;
			handler = Invoker;
			pos = BackgroundType;
			if (info != null) {
			
					// The name stays empty for any type other than the two handled, so the
					// placeholder text below is shown.
					String name = "";
					
					try {
						
						// 21: followed commodity, 22: followed brand
						if (21 == type) {
							name = info.getPearlName();
							tv_title_name.setText("品名: ");
						} else if (22 == type) {
							name = info.getBrandName();
							tv_title_name.setText("品牌: ");
						}
					
						
					// The city name comes from CityDataHelper by the item's city id. A failure
					// here is caught below and stops the rest of the bind.
					tv_city.setText(CityDataHelper.getInstance(context).GetCityInfoById(info.getCityId()).getName());
					String time = info.getFollowedTime();
					if (Validator.isEffective(name)) {
						nameview.setText(name);
					} else {
						nameview.setText("暂无");
					}
					if (Validator.isEffective(time)) {
						tv_time.setText(time);
					} else {
						tv_time.setText("暂无");
					}
					// INVISIBLE keeps the badge's space, so rows line up whether or not there is
					// news.
					if (info.isHasNews()) {
						tv_icon_new.setVisibility(View.VISIBLE);
					} else {
						tv_icon_new.setVisibility(View.INVISIBLE);
					}
					btn_cancle.setOnClickListener(new View.OnClickListener() {
						// Id and followType are fields of the listener. They are filled on each
						// click from the current item and read by the dialog's confirm handler.
						String Id = "";
						int followType;
						@Override
						public void onClick(View v) {
							// Example: a type 21 row deletes with getPearlId1 and follow kind 1,
							// and a type 22 row uses getBrandId and kind 2.
							if (21 == type) {
								Id = info.getPearlId1();
								followType = 1;
							} else if (22 == type) {
								Id = info.getBrandId();
								followType = 2;
							}
							AlertDialog.Builder dialog = new AlertDialog.Builder(
									context);
							dialog.setMessage("确定要删除此关注吗?");
							dialog.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int which) {
											// The follow is deleted first. Only then is the
											// handler told, with the row's type and position in
											// the message, so the receiver knows which list and
											// row changed.
											BrandDataHelper.getInstance(context)
													.deleteFollow(followType, Id);
											HardWare.sendMessage(handler,
													MessageConstant.NotifyDataSetChanged,type,pos,
													null);

										}
									});
							// The negative button does nothing beyond the dialog's own dismissal.
							dialog.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int which) {
											
										}
									});
							dialog.show();
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Row holder for recharge records. It shows the order id, status text, fee and time, a refresh
	 * button for some result codes, and a detail button when a saved image file exists.
	 */
	static class PayRecordHolder extends WccViewHolder {
		Handler	handler;
		private TextView tv_orderid;
		private TextView tv_status;
		private TextView tv_fee;
		private TextView tv_ordertime;
		private Button refresh;
		private Button detail;

		PayRecordHolder(View convertView, boolean isShowImage) {

			if (convertView != null) {
				layout = (LinearLayout) convertView
						.findViewById(R.id.payrecordlist_listview);
				tv_orderid = (TextView) convertView
						.findViewById(R.id.payrecordlist_orderid);
				tv_status = (TextView) convertView
						.findViewById(R.id.payrecordlist_status);
				tv_fee = (TextView) convertView
						.findViewById(R.id.payrecordlist_fee);
				tv_ordertime = (TextView) convertView
						.findViewById(R.id.payrecordlist_ordertime);
				refresh =(Button) convertView.findViewById(R.id.payrecordlist_refresh);
				detail = (Button) convertView.findViewById(R.id.payrecordlist_detail);
			}
		}

		public void setInfo(ImageAble Info, int BackgroundType, Handler Invoker,
				ImagesNotifyer Notifyer, boolean showImg) {
			// Kept so the refresh listener can pass it as the callback of the data request.
			handler = Invoker;
			super.setInfo(Info, BackgroundType, Invoker, Notifyer, showImg);

			RechargeInfo info = (RechargeInfo) Info;
			if (info != null) {
				try {
					String str_orderid = info.getRechargeOrderID();
					String str_status = info.getRechargeDesp();
					String str_fee = info.getRechargePrice();
					String str_ordertime = info.getRechargeOrderTime();
					int code = info.getRechargeCode(); 

					// 进行赋值
						if (code == 0
								|| code == 3) {
							refresh.setVisibility(View.VISIBLE);
						} else {
							refresh.setVisibility(View.GONE);
						}
						// The order id rides on the button's tag and is read back in onClick from
						// the clicked view.
						refresh.setTag(str_orderid);
						refresh.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								
									// Request arguments: the order id under both orderid and
									// MapKey, this row's handler as Callback, and a DataType of
									// 1002. The request goes to the application-wide handler
									// rather than to the list's handler.
									WccMapCache mapArgs = new WccMapCache();
									mapArgs.put("orderid", v.getTag());
									mapArgs.put("MapKey", v.getTag());
									mapArgs.put("Callback", handler);
									mapArgs.put("DataType", 1002);
									HardWare.sendMessage(
											WccApplication.getHandler(),
											MessageConstant.RequirePayChargeData,
											mapArgs);

							}
						});

						// getSaveBmpFilename maps the order id to a stored file name. A null
						// result hides the detail button, and a non-null one travels on the
						// button's tag as the bmp_file extra.
						final String filename = PayRechargeResultActivity
								.getSaveBmpFilename(str_orderid);
						if(filename != null){
							detail.setVisibility(View.VISIBLE);
						}else{
							detail.setVisibility(View.GONE);
						}
						detail.setTag(filename);
						detail.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// The Context is taken from the clicked view's root at tap time,
								// since this holder keeps none.
								Context con = v.getRootView().getContext();
								Intent intent = new Intent(con, PayRechargeDetailActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // the decor view's context is no activity on current Android
								intent.putExtra("bmp_file", (String)v.getTag());
								con.startActivity(intent);
							}
						});
						tv_orderid.setText(str_orderid);
						tv_status.setText(str_status);
						// The fee string is shown with a currency sign prepended and no other
						// formatting.
						tv_fee.setText("￥"+str_fee);
						tv_ordertime.setText(str_ordertime);
				} catch (Exception e) {
				}
			}

		}

	}
	/**
	 * Its constructor reads nothing from the view and setInfo is empty, so a bind leaves the row
	 * unchanged.
	 */
	class ContactAddrHolder extends WccViewHolder {

		ContactAddrHolder(View convertView, boolean isShowImage) {

		}

		public void setInfo(ImageAble Info, int BackgroundType, Handler Invoker,
				ImagesNotifyer Notifyer, boolean showImg) {
		}
	}

	/**
	 * Same empty constructor and setInfo as ContactAddrHolder.
	 */
	class ShoppingOrderHolder extends WccViewHolder {

		ShoppingOrderHolder(View convertView, boolean isShowImage) {

		}

		public void setInfo(ImageAble Info, int BackgroundType, Handler Invoker,
				ImagesNotifyer Notifyer, boolean showImg) {
		}

	}

	/**
	 * Same empty constructor and setInfo as ContactAddrHolder.
	 */
	class TradeRecordHolder extends WccViewHolder {

		TradeRecordHolder(View convertView, boolean isShowImage) {

		}

		public void setInfo(ImageAble Info, int BackgroundType, Handler Invoker,
				ImagesNotifyer Notifyer, boolean showImg) {
		}

	}

	/**
	 * Inner holder that shows a constellation's name, its date range and an image sized from the
	 * item.
	 */
	public class HoroscopeHolder extends WccViewHolder {

		private TextView name;
		TextView range;

		HoroscopeHolder(View convertView, boolean isShowImage) {

			if (convertView != null) {
				name = (TextView) convertView
						.findViewById(R.id.horoscope_item_name);
				imageview = (WccImageView) convertView
						.findViewById(R.id.horoscope_item_image);
				range = (TextView) convertView
						.findViewById(R.id.horoscope_item_time);
			}
		}

		public void setInfo(ImageAble Info, int BackgroundType,
				Handler Invoker, ImagesNotifyer Notifyer, boolean showImg) {
			
			// Null items skip the whole bind, including the base call.
			if(Info != null)
			try{
				// The cast comes before the base call, so an item of another type fails before any
				// image loading, and the error is only logged.
				HoroscopeItemInfo info = (HoroscopeItemInfo) Info;
				super.setInfo(Info, BackgroundType, Invoker, Notifyer, showImg,
						R.drawable.default_bmp);
				
				name.setText(info.getConstellationName());
				// The range text is looked up by constellation name through
				// ConstellationProphet.tellmeTheRange.
				range.setText(ConstellationProphet.tellmeTheRange(info
						.getConstellationName()));
				
				// Requires the image's parent to be a LinearLayout.
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageview
						.getLayoutParams();
				lp.width = info.getWidth();
				lp.height = info.getHeight();
				imageview.setLayoutParams(lp);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Category row in the generic list cell. The second sub-level block is hidden once, at
	 * construction, and the photo frame is hidden on each bind.
	 */
	static class CategoryHolder extends WccViewHolder {
		private TextView title1view;
		private WccImageView photoframe;
		LinearLayout level2;

		CategoryHolder(View convertView, boolean isShowImage) {
			if (convertView != null) {
				layout = (LinearLayout) convertView
						.findViewById(R.id.common_listview);
				imageview = (WccImageView) convertView.findViewById(R.id.cell_image);
				photoframe = (WccImageView) convertView.findViewById(R.id.photo_frame);
				frame = (FrameLayout) convertView.findViewById(R.id.cell_image_frame);
				nameview = (TextView) convertView.findViewById(R.id.cell_title);
				title1view = (TextView) convertView
						.findViewById(R.id.cell_sub_title1);
				level2 = (LinearLayout) convertView.findViewById(R.id.cell_sub_level2);
				level2.setVisibility(View.GONE);
			}
		}

		public void setInfo(ImageAble Info, int BackgroundType, Handler Invoker,
				ImagesNotifyer Notifyer, boolean showImg) {
			super.setInfo(Info, BackgroundType, Invoker, Notifyer, showImg);
			CategoryInfo info = (CategoryInfo) Info;

			// Only the first main category name is used as the title. The sub-category names go to
			// the first sub-title line.
			nameview.setText(info.getMainCategorys()[0]);
			title1view.setText(info.getSubCategoryNames());
			photoframe.setVisibility(View.GONE);
		}
	}

	/**
	 * Commodity row in the generic list cell, with three sub-title lines and a description filled
	 * by priority rules.
	 */
	static class CommodHolder extends WccViewHolder {
		private TextView title1view;
		private TextView title2view;
		private TextView title3view;
		private TextView discripview;
		private WccImageView img_frame;
		CommodHolder(View convertView, boolean isShowImage) {
			if (convertView != null) {
				layout = (LinearLayout) convertView
						.findViewById(R.id.common_listview);
				
				imageview = (WccImageView) convertView.findViewById(R.id.cell_image);
				frame = (FrameLayout) convertView.findViewById(R.id.cell_image_frame);
				img_frame = (WccImageView) convertView.findViewById(R.id.photo_frame);
				nameview = (TextView) convertView.findViewById(R.id.cell_title);
				title1view = (TextView) convertView
						.findViewById(R.id.cell_sub_title1);
				title2view = (TextView) convertView
						.findViewById(R.id.cell_sub_title2);
				title3view = (TextView) convertView
						.findViewById(R.id.cell_sub_title3);
				discripview = (TextView) convertView
						.findViewById(R.id.cell_discrip);
			}

		}

		public void setInfo(ImageAble Info, int BackgroundType,
				Handler Invoker, ImagesNotifyer Notifyer, boolean showImg) {
			super.setInfo(Info, BackgroundType, Invoker, Notifyer,showImg);
			// The photo-frame overlay gets photoframe2 whenever the cell has an image frame.
			if (frame != null) {
				img_frame.setImageResource(R.drawable.photoframe2);
			}
			CommodityInfo info = (CommodityInfo) Info;
			if (info != null) {
				try {
					
					// The name falls back to the barcode, then to an empty string. Example: an
					// item with no name and barcode 12345 shows 12345.
					String name = info.getName();

					if (!Validator.isEffective(name)) {
						name = info.getBarcode();
					}
					
					if (!Validator.isEffective(name)) {
						name = "";
					}

					nameview.setText(name);
					
					// When an OTC type is present, title1 shows it and title2 shows the lower and
					// higher prices with fixed labels, provided either price passes
					// isPriceEffective. The rules of the other branch are then skipped.
					if (Validator.isEffective(info.getOTCtype())) {
						
						title1view.setText(info.getOTCtype());
						title1view.setVisibility(View.VISIBLE);
						if (Validator.isPriceEffective(info.getLowerPrice())
								|| Validator.isPriceEffective(info
										.getHigherPrice())) {
							title2view.setText("进货价: "+"￥"+info.getLowerPrice()
									+ " 零售价: " +"￥"+ info.getHigherPrice());
							title2view.setVisibility(View.VISIBLE);
						} else {
							title2view.setVisibility(View.GONE);
						}

					} else {
						
						// Without an OTC type, title1 takes the first of: scan city, which also
						// puts the elapsed time in the description; scan count; store name. If
						// none is present, title1 is hidden.
						if(Validator.isEffective(info.getScanCity()))
						{
							title1view.setText(info.getScanCity());
							title1view.setVisibility(View.VISIBLE);
							discripview.setText(info.getElapseTime());
						}else if(Validator.isEffective(info.getScanCount())){
							title1view.setText("扫描次数    " + info.getScanCount());
							title1view.setVisibility(View.VISIBLE);
						}else if (Validator.isEffective(info.getMyStoreName())) {
							title1view.setText(info.getMyStoreName());
							title1view.setVisibility(View.VISIBLE);
						} else {
							title1view.setVisibility(View.GONE);
						}
						
						// title2 takes the first of: a price range, an inspection result, a
						// special price. The range needs both prices present. If both are present
						// but neither passes isPriceEffective, title2 is hidden without trying the
						// later options. Example: prices 3.5 and 5 show as ￥3.5～5.
						if (Validator.isEffective(info.getLowerPrice()) && Validator.isEffective(info.getHigherPrice())) {
							if (Validator.isPriceEffective(info.getLowerPrice())
									|| Validator.isPriceEffective(info
											.getHigherPrice())) {
								title2view.setText("￥"+info.getLowerPrice()
										+ "～" + info.getHigherPrice());
								title2view.setVisibility(View.VISIBLE);
							} else {
								title2view.setVisibility(View.GONE);
							}
						} else if (Validator.isEffective(info.getInspectResult())){
							title2view.setText(info.getInspectResult());
							title2view.setVisibility(View.VISIBLE);
						} else if(Validator.isPriceEffective(info.getSpecialPrice())){
							title2view.setText("特价: ￥" + info.getSpecialPrice());
							title2view.setVisibility(View.VISIBLE);
						}else{
							title2view.setVisibility(View.GONE);
						}
						// A valid original price is shown crossed out; setFlags leaves only
						// strike-through, so anti-aliasing is set again. When no original price is
						// present, title3 is not touched.
						if (Validator.isEffective(info.getOriPrice())) {
							if(Validator.isPriceEffective(info.getOriPrice()))
							{
								Paint paint = title3view.getPaint();
								paint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
								paint.setAntiAlias(true);
								title3view.setText("原价: ￥" + info.getOriPrice());
								title3view.setVisibility(View.VISIBLE);
							}else
								title3view.setVisibility(View.GONE);
						}
						
						// Rows from a store list show the store's distance from the inherited
						// CurLat and CurLng position. This replaces any elapsed time set above.
						if(info.getStoreInfo() != null)//附近列表
						{
							StoreInfo store = info.getStoreInfo();
							discripview.setText(store.getDistanceCN(CurLat,CurLng));
						}
						
					}
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Inspection exposure row in the generic list cell. whichExposure, set by createHolder, picks
	 * between an unqualified layout with a hazard rating and a qualified one.
	 */
	static class ExposureHolder extends WccViewHolder {
		private int whichExposure;
		private RatingBar rating;
		private TextView title1view;
		private TextView title2view;
		private TextView title3view;
		private TextView discripview;
		private Context context;
		private WccImageView img_frame;

		ExposureHolder(View convertView, boolean isShowImage, int which, Context context) {
			whichExposure = which;
			// The Context is kept even without a view; it is used to resolve text colors.
			this.context = context;
			if (convertView != null) {
				layout = (LinearLayout) convertView
						.findViewById(R.id.common_listview);
				frame = (FrameLayout) convertView
						.findViewById(R.id.cell_image_frame);
				rating = (RatingBar) convertView
						.findViewById(R.id.cell_ratingbar);
				imageview = (WccImageView) convertView.findViewById(R.id.cell_image);
				img_frame= (WccImageView) convertView.findViewById(R.id.photo_frame);
				nameview = (TextView) convertView.findViewById(R.id.cell_title);
				title1view = (TextView) convertView
						.findViewById(R.id.cell_sub_title1);
				title2view = (TextView) convertView
						.findViewById(R.id.cell_sub_title2);
				title3view = (TextView) convertView
						.findViewById(R.id.cell_sub_title3);
				discripview = (TextView) convertView
						.findViewById(R.id.cell_discrip);
			}
		}

		
		public void setInfo(ImageAble Info, int BackgroundType,
				Handler Invoker, ImagesNotifyer Notifyer, boolean showImg) {
			super.setInfo(Info, BackgroundType, Invoker, Notifyer,showImg);
			if(img_frame!=null){
				img_frame.setImageResource(R.drawable.photoframe2);
			}

			try {
				CommodityInfo info = (CommodityInfo) Info;
				if (info != null) {
					// Same fallback as in CommodHolder: name, then barcode, then an empty string.
					String name = info.getName();

					if (!Validator.isEffective(name)) {
						name = info.getBarcode();
					}
					
					if (!Validator.isEffective(name)) {
						name = "";
					}

					nameview.setText(name);
					// 0: unqualified commodity with hazard level, otherwise qualified
					if (whichExposure == 0) {
						title1view.setTextColor(context.getResources().getColor(R.color.wcc_red));
						title1view.setText(info.getInspectResult());
						title2view.setTextColor(context.getResources().getColor(R.color.wcc_gray));
						title2view.setText(info.getInspectDate());
						title3view.setText("危害级别: ");
						rating.setVisibility(View.VISIBLE);
						// parseFloat throws on a null or non-numeric level. The catch below then
						// skips the rest of the bind, including hiding the description.
						rating.setRating(Float.parseFloat(info.getInspectResultLevel()));
					} else {
						title1view.setTextColor(context.getResources().getColor(R.color.wcc_blue));
						title1view.setText("合格商品");
						title2view.setTextColor(context.getResources().getColor(R.color.wcc_gray));
						title2view.setText(info.getInspectDate());
						title3view.setVisibility(View.GONE);
						rating.setVisibility(View.GONE);
					}
					// The description line is hidden for both kinds.
					discripview.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	/**
	 * Inner holder for product quality rows: name, price range, a score shown as a rating, and a
	 * badge driven by isUnCertificated.
	 */
	class CommodityQualityHolder extends WccViewHolder {
		private TextView tv_name;
		private TextView tv_price;
		private TextView tv_noscore;
		private WccImageView img_quality;
		private RatingBar ratingBar;
		private ProductInfo info;
		
		/**
		 * Per-bind copies of the item's values, overwritten on each setInfo.
		 */
		private String name = "";
		private String price_high = "";
		private String price_low = "";
		private int score = 0;
		private boolean isQualified = true;
		
		CommodityQualityHolder(View convertView, boolean isShowImage, Context context) {
			if (convertView != null) {
				layout = (LinearLayout) convertView
						.findViewById(R.id.lL_commodityquality);
				tv_name = (TextView) convertView
						.findViewById(R.id.tv_commodityquality_name);
				tv_price = (TextView) convertView
						.findViewById(R.id.tv_commodityquality_price);
				tv_noscore = (TextView) convertView
						.findViewById(R.id.tv_commodityquality_noscore);
				ratingBar = (RatingBar) convertView
						.findViewById(R.id.ratingbar_commodityquality_level);
				img_quality = (WccImageView) convertView.findViewById(R.id.img_item_quality);
				imageview = (WccImageView) convertView.findViewById(R.id.img_commodityquality_item);
			}
		}

		public void setInfo(ImageAble Info, int Position,
				Handler Invoker, ImagesNotifyer Notifyer, boolean showImage) {

			if (Info != null) {
				try {
					info = (ProductInfo) Info;
					
					// The base call comes after the cast, so an item of another type is rejected
					// before the image is touched.
					super.setInfo(Info, Position, Invoker, Notifyer, showImage);
					name = info.getName();
					price_high = info.getHigherPrice();
					price_low = info.getLowerPrice();
					score = DataConverter.parseInt(info.getScoreIndex());
					// img_quality is shown when isUnCertificated returns true and hidden
					// otherwise.
					isQualified = info.isUnCertificated();
					if (Validator.isEffective(name)) {
						tv_name.setText(name);
					}
					// Both prices must pass isPriceEffective. The range is written low to high
					// after the item's currency symbol, for example the symbol followed by 12~20.
					// INVISIBLE keeps the line's space.
					if (Validator.isPriceEffective(price_high)
							&& Validator.isPriceEffective(price_low)) {
						tv_price.setText(info.getCurrnecySymbol()+price_low + "~"
								+ price_high);
						tv_price.setVisibility(View.VISIBLE);
					} else {
						tv_price.setVisibility(View.INVISIBLE);
					}
					// A score parsed as 0 hides the rating; any other value is shown as that many
					// stars. tv_noscore is hidden either way.
					if (score == 0) {
						tv_noscore.setVisibility(View.GONE);
						ratingBar.setVisibility(View.GONE);
					} else {
						tv_noscore.setVisibility(View.GONE);
						ratingBar.setRating(score);
						ratingBar.setVisibility(View.VISIBLE);
					}
					if (isQualified) {
						img_quality.setVisibility(View.VISIBLE);
					} else {
						img_quality.setVisibility(View.GONE);
					}

				} catch (Exception e) {

				}
			}
		}

	}

	/**
	 * Inner holder for software list items, with a price button that reports the tapped item to
	 * the list's handler.
	 */
	class CommonSoftHolder extends WccViewHolder {
		private Button tv_price;
		private TextView tv_name;
		private TextView tv_summary;
		private Handler handler;
		private SoftWareItemInfo info;
		CommonSoftHolder(View convertView, boolean isShowImage, Context context) {
			if (convertView != null) {
				imageview = (WccImageView) convertView.findViewById(R.id.img_commonsoftware_item);
				tv_summary = (TextView) convertView
						.findViewById(R.id.tv_commonsoftware_item_summary);
				tv_price = (Button) convertView
						.findViewById(R.id.tv_commonsoftware_item_price);
				tv_name = (TextView) convertView
						.findViewById(R.id.tv_commonsoftware_item_name);
			}
		}

		public void setInfo(ImageAble Info, int BackgroundType,
				Handler Invoker, ImagesNotifyer Notifyer, boolean showImg) {
			if (Info != null) {
				try {
					info = (SoftWareItemInfo) Info;
					super.setInfo(Info, BackgroundType, Invoker, Notifyer, showImg,R.drawable.default_bmp);
					
					String str_name = info.getName();
					String str_summary = info.getTitle();
					String str_price = info.getDecimalPrice();
					
					// The handler is taken from the first bind only and kept for later binds.
					if(handler == null){
						handler = Invoker;
					}
					
					// Summary, price and name are each set only when present, so an empty value
					// leaves the row's previous text.
					if(Validator.isEffective(str_summary)){
						tv_summary.setText(str_summary);
					}
					if(Validator.isEffective(str_price)){
						// Only the exact string 0.00 shows the free label; 0 or 0.0 would be shown
						// as is.
						if("0.00".equals(str_price)){
							tv_price.setText("免费");
						}else{
							tv_price.setText(str_price);
						}
					}
					if(Validator.isEffective(str_name)){
						tv_name.setText(str_name);
					}
					// The listener reads the info field at tap time, so it sends whichever item
					// this row was bound to last. Message code 12 goes to the stored handler.
					tv_price.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(info != null){
								HardWare.sendMessage(handler, 12, info);
							}
						}
					});
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}
	/**
	 * Hot-topic row with title, update time, filtered scope text, an optional danger rating and a
	 * top badge.
	 */
	static class ExposureHotHolder extends WccViewHolder {
		private RatingBar rating;
		private TextView tv_discription;
		private TextView tv_area;
		private TextView tv_time;
		private WccImageView img_frame;
		private WccImageView img_top;
		private LinearLayout lL_danger;

		ExposureHotHolder(View convertView, boolean isShowImage,Context con) {
			if (convertView != null) {
				layout = (LinearLayout) convertView.findViewById(R.id.lL_hottopic);
				frame = (FrameLayout) convertView
						.findViewById(R.id.fL_img);
				rating = (RatingBar) convertView
						.findViewById(R.id.ratingbar);
				imageview = (WccImageView) convertView.findViewById(R.id.img_hot);
				img_frame= (WccImageView) convertView.findViewById(R.id.img_frame);
				tv_area = (TextView) convertView.findViewById(R.id.tv_affect_area);
				tv_discription = (TextView) convertView.findViewById(R.id.tv_discrip);
				tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				lL_danger = (LinearLayout) convertView.findViewById(R.id.lL_dangerous);
				img_top = (WccImageView) convertView.findViewById(R.id.img_top);
				
			}

			
		}

		
		public void setInfo(ImageAble Info, int BackgroundType,
				Handler Invoker, ImagesNotifyer Notifyer, boolean showImg) {
			super.setInfo(Info, BackgroundType, Invoker, Notifyer,showImg);
			if(img_frame!=null){
				img_frame.setImageResource(R.drawable.photoframe2);
			}
			
			try {
				TopicInfo info = (TopicInfo) Info;
				if (info != null) {
					
					tv_discription.setText(info.getTitle());
					tv_time.setText(info.getUpdateTime());
					// The scope text goes through DataConverter.StringFilter before display.
					tv_area.setText(DataConverter.StringFilter(info.getScope()));
					
					// The level must parse as a float. The danger row shows only when a level is
					// present.
					if(Validator.isEffective(info.getLevel())){
						rating.setRating(Float.parseFloat(info.getLevel()));
						lL_danger.setVisibility(View.VISIBLE);
					}else{
						lL_danger.setVisibility(View.GONE);
					}
					// Items marked as topped show the img_top badge.
					if(info.isTopAble()){
						img_top.setVisibility(View.VISIBLE);
					}else{
						img_top.setVisibility(View.GONE);
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Inner holder for exchangeable supply items, showing the point cost and the remaining count.
	 */
	class SupplyViewHolder extends WccViewHolder {
		private TextView tv_points;
		private TextView tv_count;
		private int points ;
		private int count ;

		SupplyViewHolder(View convertView, boolean isShowImage,Context con) {
			if (convertView != null) {
				layout = (LinearLayout) convertView
						.findViewById(R.id.lL_supplyinfo_item);
				tv_points = (TextView) convertView
						.findViewById(R.id.tv_supplyinfo_points);
				tv_count = (TextView) convertView
						.findViewById(R.id.tv_supplyinfo_count);
				imageview = (WccImageView) convertView.findViewById(R.id.img_supplyinfo_item);
				
			}
		}

		public void setInfo(ImageAble Info, int BackgroundType,
				Handler Invoker, ImagesNotifyer Notifyer, boolean showImg) {
			if (Info != null) {
				try {
					SupplyInfo info  = (SupplyInfo) Info;
					super.setInfo(Info, BackgroundType, Invoker, Notifyer, showImg,R.drawable.default_bmp);
					// The exchange list background is applied after the base call.
					layout.setBackgroundResource(R.drawable.bg_list_exchange);
					points = info.getCost();
					count = info.getCount();
					// The numbers become text by string concatenation; for example, a cost of 500
					// shows 500.
					tv_points.setText(points+"");
					tv_count.setText(count+"");
					// The image's parent must be a RelativeLayout. The image is resized to the
					// item's size.
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageview
							.getLayoutParams();
					lp.width = info.getWidth();
					lp.height = info.getHeight();
					imageview.setLayoutParams(lp);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Agricultural price row showing the market name, product name, price range and average price.
	 */
	static class AgriProductHolder extends WccViewHolder {
		private TextView marketview;
		private TextView price1view;
		private TextView price2view;

		AgriProductHolder(View convertView, boolean isShowImage) {
			if (convertView != null) {
				layout = (LinearLayout) convertView
						.findViewById(R.id.agri_listview);
				nameview = (TextView) convertView.findViewById(R.id.cell_name);
				marketview = (TextView) convertView
						.findViewById(R.id.market_title);
				price1view = (TextView) convertView
						.findViewById(R.id.cell_price1);
				price2view = (TextView) convertView
						.findViewById(R.id.cell_price2);
			}
		}

		public void setInfo(ImageAble Info, int BackgroundType,
				Handler Invoker, ImagesNotifyer Notifyer, boolean showImg) {
			super.setInfo(Info, BackgroundType, Invoker, Notifyer, showImg);
			AgriProductInfo info = (AgriProductInfo) Info;
			if (info != null) {
				try {
					String market = info.getMyStoreName();
					// The market line is hidden when no store name is present.
					if (Validator.isEffective(market)) {
						marketview.setText(market);
						marketview.setVisibility(View.VISIBLE);
					} else {
						marketview.setVisibility(View.GONE);
					}

					String name = info.getName();

					if (!Validator.isEffective(name)) {
						name = "未知";
					}
					nameview.setText(name);

					// The range needs both prices present and at least one passing
					// isPriceEffective; otherwise price1view keeps its previous text. Example:
					// prices 2 and 3.5 show as ￥2~3.5.
					if (Validator.isEffective(info.getLowerPrice())
							&& Validator.isEffective(info.getHigherPrice())) {
						if (Validator.isPriceEffective(info.getLowerPrice())
								|| Validator.isPriceEffective(info
										.getHigherPrice())) {
							price1view.setText("￥"+info.getLowerPrice() + "~"
									+ info.getHigherPrice());
						}
					}
					// Without a valid average price, a fixed placeholder label is shown.
					if (Validator.isPriceEffective(info.getAvePrice())) {
						price2view.setText("￥" + info.getAvePrice());
					} else {
						price2view.setText("暂无");
					}
				} catch (Exception e) {
				}
			}
		}

	}

	/**
	 * Inner holder for anti-counterfeit items, showing a framed image and a name.
	 */
	class AntifakeHolder extends WccViewHolder {
		private WccImageView img_frame;
		AntifakeHolder(View convertView, boolean isShowImage) {
			if (convertView != null) {
				layout = (LinearLayout) convertView
						.findViewById(R.id.lL_antifake_item);
				frame = (FrameLayout) convertView
				.findViewById(R.id.cell_image_frame);
				imageview = (WccImageView) convertView.findViewById(R.id.cell_image);
				img_frame = (WccImageView) convertView.findViewById(R.id.photo_frame);
				nameview = (TextView) convertView.findViewById(R.id.tv_name);
			}
		}

		public void setInfo(ImageAble Info, int BackgroundType,
				Handler Invoker, ImagesNotifyer Notifyer, boolean showImg) {
			if (Info != null) {
				try {
					super.setInfo(Info, BackgroundType, Invoker, Notifyer,
							showImg);
					// Without an image notifier, the whole image frame is hidden.
					if(Notifyer == null){
						frame.setVisibility(View.GONE);
					}
					if(img_frame != null){
						img_frame.setImageResource(R.drawable.photoframe2);
					}
					AntifakeItem info  = (AntifakeItem)Info;
					nameview.setText(info.getName());
				} catch (Exception e) {

				}
			}
		}

	}

	/**
	 * Inner holder for mall group items, showing a name and a price.
	 */
	class HisenseViewHolder extends WccViewHolder {
		private TextView tv_name, tv_price;

		HisenseViewHolder(View convertView, boolean isShowImage,Context con) {
			if (convertView != null) {
				layout = (LinearLayout) convertView
						.findViewById(R.id.lL_hisense_item);
				tv_name = (TextView) convertView
						.findViewById(R.id.tv_hisense_name);
				tv_price = (TextView) convertView
						.findViewById(R.id.tv_hisense_price);
				imageview = (WccImageView) convertView.findViewById(R.id.img_hisense_item);
				
			}
		}

		public void setInfo(ImageAble Info, int BackgroundType,
				Handler Invoker, ImagesNotifyer Notifyer, boolean showImg) {
			if (Info != null) {
				try {
					super.setInfo(Info, BackgroundType, Invoker, Notifyer,
							showImg, R.drawable.default_bmp);
					MallGroupInfo info = (MallGroupInfo) Info;

					if (info != null) {
						tv_name.setText(info.getName());
						// When the demo price is not null, it is shown instead of the decimal
						// price.
						if (info.getDemoPrice() != null) {
							tv_price.setText(info.getDemoPrice());
						}else{
							tv_price.setText(info.getDecimalPrice());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}
	/**
	 * Gallery row for the supermarket, similar to BrandBoutiqueHolder. It does call the base
	 * setInfo, opens only BRAND and PEARL_IN_MALL items, marks its intents as coming from the
	 * supermarket and has no top10 image.
	 */
	class SupermarketCommodityHolder extends WccViewHolder {

		private WccBrandGallery gallery;
		private WccImageView img_left;
		private WccImageView img_right;
		private RelativeLayout rLayout;
		private TextView tv_name;
		private Context context;
		
		SupermarketCommodityHolder(View convertView, boolean showImage, Context con) {

			if (convertView != null) {
				layout = (LinearLayout) convertView
						.findViewById(R.id.brand_gallery_layout);
				tv_name = (TextView) convertView
						.findViewById(R.id.brand_gallery_title);
				img_left = (WccImageView) convertView
						.findViewById(R.id.brand_gallery_left);
				img_right = (WccImageView) convertView
						.findViewById(R.id.brand_gallery_right);
				rLayout = (RelativeLayout) convertView.findViewById(R.id.brand_items);
				gallery = (WccBrandGallery) convertView
						.findViewById(R.id.brand_gallery);

				this.context = con;
			}
		}

		public void setInfo(final ImageAble Info, int Position, final Handler Invoker,
				ImagesNotifyer Notifyer, boolean showImage) {

			final ShowcaseInfo info = (ShowcaseInfo) Info;
			// Empty showcases return before the base call, leaving the row untouched.
			if (info == null
					|| info.getPearls() == null
					|| info.getPearls().size() == 0) {
				return;
			}
			super.setInfo(info, Position, Invoker, Notifyer,
					showImage);
			layout.setBackgroundColor(0xFF262F39);

			try {
				WccBrandGallery.OnLeftRightListener onLeftRightListener = new WccBrandGallery.OnLeftRightListener() {

					@Override
					public void onLeft() {
						img_left.setImageResource(R.drawable.arrow_no);

					}

					@Override
					public void onRight() {
						img_right.setImageResource(R.drawable.arrow_no);
					}

					@Override
					public void onOther() {
						img_left.setImageResource(R.drawable.arrow_left);
						img_right.setImageResource(R.drawable.arrow_right_nor);
					}
				};
				AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						WccBrandItem item = gallery.getItem(position);
						if (!item.isEmpty()) {
							int brandType = item.getBrandType();
							Intent intent = null;
							// Both intents carry from_supermarket set to true. Other item types
							// start nothing.
							if (brandType == WccBrandItem.BrandType.BRAND) {
								intent = new Intent(
										context,
										BrandDetailActivity.class);
								intent.putExtra("goods_brandid",
										item.getBrandId());
								intent.putExtra("from_supermarket", true);
							} else if (brandType == WccBrandItem.BrandType.PEARL_IN_MALL) {
								intent = new Intent(context,
										PearlBaseActivity.class);
								intent.putExtra("pearlbase_info",
										(PearlBaseInfo) item);
								intent.putExtra("from_supermarket", true);
							}
							if (intent != null)
								context.startActivity(intent);
						}
					}
				};
				
				gallery.setNotifyHandler(Invoker);
				gallery.setImagesNotifyer(Notifyer);
				gallery.init(info.getWidth(), info.getHeight(),
						onLeftRightListener, onItemClickListener);
				gallery.setContents(info);
				String name = info.getName();
				if (name != null) {
					rLayout.setBackgroundResource(R.drawable.gallery_bg);
					rLayout.setPadding(0, 12, 0, 6);
					tv_name.setVisibility(View.VISIBLE);
					Object obj = tv_name.getTag();
					// Same one-time tag flag as in BrandBoutiqueHolder: the minimum title width
					// comes from the first showcase bound to this view.
					if (obj == null || !(Boolean) obj) {
						tv_name.setMinWidth(info.getWidth() + 10);
						tv_name.setTag(true);
					}
					tv_name.setText(name);
				}
			} catch (Exception e) {

			}
		}

	}
	/**
	 * Supermarket poster row. The title and date come from the item's note list, and the image and
	 * its overlay are sized from the item.
	 */
	static class SupermarketPosterHolder extends WccViewHolder {
		private TextView tv_poster_title,tv_poster_date;
		private PearlBaseInfo info;
		private View view,view2;
		private List<String> note;
		SupermarketPosterHolder(View convertView, boolean showImage, Context con) {
			
			if (convertView != null) {
				layout = (LinearLayout) convertView
						.findViewById(R.id.lL_poster_item);
				tv_poster_title = (TextView) convertView
						.findViewById(R.id.tv_poster_title);
				tv_poster_date = (TextView) convertView
						.findViewById(R.id.tv_poster_date);
				imageview = (WccImageView) convertView
						.findViewById(R.id.img_poster_item);
								
				view = convertView
						.findViewById(R.id.poster_state_grayness);
				view2 = convertView
						.findViewById(R.id.poster_state_grayness2);
			}
		}
		
		public void setInfo(ImageAble Info, int Position,Handler Invoker,
				ImagesNotifyer Notifyer, boolean showImage) {
			
			super.setInfo(Info, Position, Invoker, Notifyer, showImage,
					R.drawable.default_bmp);
			if(Info != null)
			try {
				info = (PearlBaseInfo) Info;
				// The note list must hold at least two entries: index 0 is the title and index 1
				// the date. A shorter list throws, and the catch skips the rest of the bind.
				note = info.getNote();
				// isClick is fixed at true, so the grayness overlays are always hidden.
				boolean isClick = true;//待确定方法后实现
				
				if (Validator.isEffective(note.get(0))) {
					tv_poster_title.setText(note.get(0));
				}
				if (Validator.isEffective(note.get(1))) {
					tv_poster_date.setText(note.get(1));
				}
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imageview.getLayoutParams();
				layoutParams.width = info.getWidth();
				layoutParams.height = info.getHeight();
				imageview.setLayoutParams(layoutParams);

				// The overlay's params object is resized in place to the item's size.
				FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) view.getLayoutParams();
				layoutParams1.width = info.getWidth();
				layoutParams1.height = info.getHeight();

				if (!isClick) {//看过了的那条纪要,变得肮脏了
					view.setVisibility(View.VISIBLE);
					view2.setVisibility(View.VISIBLE);
				} else {//新鲜.崭新的面貌
					view.setVisibility(View.GONE);
					view2.setVisibility(View.GONE);
				}

			} catch (Exception e) {

			}
			
		}
	}
	
	/**
	 * Row holder for supermarket collections, with a cancel button that confirms, deletes the
	 * collection entry and reports its position.
	 */
	static class SupermarketCollectionHolder extends WccViewHolder {
		private TextView title,city,date;
		private Button cancelCollect;
		PearlBaseInfo info;
		Handler handler;
		Context context;

		SupermarketCollectionHolder(View convertView, boolean showImage, Context con) {
			
			if (convertView != null) {
				layout = (LinearLayout) convertView
						.findViewById(R.id.supermarket_collection_list);
				frame=(FrameLayout) convertView.findViewById(R.id.cell_image_frame);
				imageview=(WccImageView) convertView.findViewById(R.id.cell_image);
				nameview = (TextView) convertView
						.findViewById(R.id.info1);
				title = (TextView) convertView
						.findViewById(R.id.info2);
				city = (TextView) convertView
						.findViewById(R.id.city);
				date = (TextView) convertView
						.findViewById(R.id.date);
				cancelCollect = (Button) convertView
						.findViewById(R.id.cancel_collect);
				this.context = con;
			}
			
		}
		
		public void setInfo(ImageAble Info, final int Position,Handler Invoker,
				ImagesNotifyer Notifyer, boolean showImage) {
			
			if(Info != null)
			try {
				super.setInfo(Info, Position, Invoker, Notifyer, showImage);
				// A null notifier hides the image frame.
				if(Notifyer==null){
					frame.setVisibility(View.GONE);
				}
				// The handler is taken from the first bind only.
				if(handler == null){
					handler = Invoker;
				}
				info = (PearlBaseInfo) Info;
				nameview.setText(info.getBrandName());
				title.setText(info.getPearlName());
				city.setText(CityDataHelper.getInstance(context).GetCityInfoById(info.getCityId()).getName());
				// Positive remaining time shows the start and end dates, in one of three forms
				// depending on which are present, in one fixed text color. Otherwise an ended
				// notice is shown in another fixed color.
				if(info.getRemainTime() > 0){//未过期
					date.setTextColor(0xFF767676);
					// When neither date is present, the text is left as it was.
					if(Validator.isEffective(info.getStartTime()) && Validator.isEffective(info.getEndTime())){
						date.setText("促销开始: " + info.getStartTime() + "\n促销截止: " + info.getEndTime());
					}else if(Validator.isEffective(info.getStartTime())){
						date.setText("促销开始: " + info.getStartTime());
					}else if(Validator.isEffective(info.getEndTime())){
						date.setText("促销截止: " + info.getEndTime());
					}
				}else{//过期
					date.setTextColor(0xFFD5395C);
					date.setText("促销已结束");
				}

				// Position is captured as a final parameter at bind time, while info is read from
				// the field when tapped.
				cancelCollect.setOnClickListener(new View.OnClickListener() {
					String Id = "";
					int followType;

					@Override
					public void onClick(View v) {
						if(info != null){
							Id = info.getPearlId1();
							followType = 3;
							
							AlertDialog.Builder dialog = new AlertDialog.Builder(
									context);
							dialog.setMessage("确定要删除该收藏吗?");
							dialog.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int which) {
											// Collections are deleted with follow kind 3 and the
											// pearl's first id. Then the handler gets
											// PosterCollectCancel with the bound position and 0.
											BrandDataHelper.getInstance(context)
													.deleteFollow(followType, Id);
											HardWare.sendMessage(handler,
													MessageConstant.PosterCollectCancel,Position,0);
											
										}
									});
							dialog.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int which) {
											
										}
									});
							dialog.show();
						}
					}
				});

			} catch (Exception e) {

			}
			
		}
	}

}
