/*
 * Builds the "more" screen. onCreate inflates the layout and binds every row. It then makes each
 * row focusable and gives it a click handler that launches another activity, opens the dialer or
 * opens a web page. onResume refreshes what can change while the screen is away: the new-version
 * badge, the selected city name, the version text, and which of the recharge and update rows are
 * visible. getCurrentDate supplies a zero-padded date string for the version text. findViews must
 * run first, because setFocus, setListeners and onResume all dereference the fields it fills.
 */
package com.dalvaza.more;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvaza.BaseActivity;
import com.dalvaza.CitySelectedActivity;
import com.dalvaza.PreferencesActivity;
import com.dalvaza.R;
import com.dalvaza.UpdateVersionActivity;
import com.dalvaza.WccApplication;
import com.cydalia.datacenter.WccConfigure;
import com.cydalia.datacenter.WccReportManager;
import com.cydalia.util.WccConstant;
import com.cydalia.util.WccImageView;
import com.cydalia.util.WccWebView;

import java.util.Calendar;
import java.util.TimeZone;

public class MoreActivity extends BaseActivity {
	private TextView version;
	
	private LinearLayout switchCity;
	private TextView curCity;
	private LinearLayout setting;
	private RelativeLayout update;
	private LinearLayout share;
	
	private LinearLayout exchange;
	private LinearLayout recharge;
	private LinearLayout help;
	private LinearLayout feedback;
	private LinearLayout service;
	private LinearLayout cooperate;
	private LinearLayout about;
	private LinearLayout statement;
	
	private WccImageView update_image;
	/**
	 * Reread on each onResume rather than once in onCreate, so the badge is refreshed whenever the
	 * screen returns to the front.
	 */
	private boolean hasNew = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moredialog);
		
		// Order matters: setFocus and setListeners call methods on the fields that findViews
		// assigns, so running them earlier would throw a NullPointerException.
		findViews();
		setFocus();
		setListeners();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		hasNew = WccConfigure.getHasNew(getApplicationContext());
	  	if(hasNew){
	  		update_image.setVisibility(View.VISIBLE);
	  	}else{
	  		update_image.setVisibility(View.GONE);
	  	}
		
		// The city name is reread here rather than in onCreate, so a city chosen after the
		// switchCity row opens CitySelectedActivity can appear when this screen resumes.
		curCity.setText(WccConfigure.getSelectedCityName(this.getApplicationContext()));
		String ver = "6.1.0";
		if("f_hisense_2012".equals("f_moto_2012") || "f_hisense_2012".equals("f_gionee_2012") ) {
			// When this branch runs, the version gets a space and getCurrentDate's zero-padded
			// date appended.
			ver = ver + " " + getCurrentDate();
		}
		// The company_info string resource acts as a format pattern, and its placeholder receives
		// ver.
		String info = String.format(getResources().getString(R.string.company_info), ver);
		version.setText(info);	
		
		// Recharge is shown only when the provider's extra-function config reports a pay-phone
		// value of exactly 1; any other value hides it.
		if(((WccApplication)getApplication()).getDataProvider().getExtFuncConfig().getPayPhone() ==1) {
			recharge.setVisibility(View.VISIBLE);
		} else {
			recharge.setVisibility(View.GONE);
		}
		
		if("f_hisense_2012".equals("s_moto_2012")) {
			recharge.setVisibility(View.GONE);
		}
		
		// This check runs last so it can override the earlier visibility settings: the update row
		// is hidden and the recharge row takes the bottom-item background in its place.
		if(WccConstant.checkSpecialDistNoUpdate()){
			recharge.setBackgroundResource(R.drawable.moreinfo_item_bottom);
			update.setVisibility(View.GONE);
		}
	}
	
	private void findViews() {
		curCity = (TextView) findViewById(R.id.moreinfo_switchcity_city);
		switchCity = (LinearLayout) findViewById(R.id.moreinfo_switchcity);
		setting = (LinearLayout) findViewById(R.id.moreinfo_setting);
		update = (RelativeLayout) findViewById(R.id.moreinfo_update);
		share = (LinearLayout) findViewById(R.id.moreinfo_share);
		
		exchange  = (LinearLayout) findViewById(R.id.moreinfo_exchange);
		recharge = (LinearLayout) findViewById(R.id.moreinfo_recharge);
		help = (LinearLayout) findViewById(R.id.moreinfo_help);
		feedback = (LinearLayout) findViewById(R.id.moreinfo_feedback);
		service = (LinearLayout) findViewById(R.id.moreinfo_service);
		cooperate = (LinearLayout) findViewById(R.id.moreinfo_cooperate);
		about = (LinearLayout) findViewById(R.id.moreinfo_about);
		statement = (LinearLayout) findViewById(R.id.moreinfo_statement);
		
		version = (TextView) findViewById(R.id.moreinfo_version_txt);      
		update_image = (WccImageView) findViewById(R.id.moreinfo_update_icon);
	}
	
	/**
	 * Makes every row reachable by focus navigation, such as a D-pad or keyboard, not only by
	 * touch.
	 */
	private void setFocus() {
		switchCity.setFocusable(true);

		setting.setFocusable(true);
	 
		update.setFocusable(true);
	 
		share.setFocusable(true);
	 
		recharge.setFocusable(true);
		exchange.setFocusable(true);
		help.setFocusable(true);    
		feedback.setFocusable(true);
		service.setFocusable(true);  
	
		cooperate.setFocusable(true);  
	
		about.setFocusable(true);   
		statement.setFocusable(true);
	}
	
	private void setListeners() {
		switchCity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MoreActivity.this, CitySelectedActivity.class);
				startActivity(intent);
			}
		});

		setting.setOnClickListener(new View.OnClickListener() {
			 
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MoreActivity.this, PreferencesActivity.class);
				startActivity(intent);
			}
		});
		update.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MoreActivity.this, UpdateVersionActivity.class);
				startActivity(intent);
			}
		});
		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MoreActivity.this, ShareActivity.class);
				intent.putExtra("sms_body", "^_^，这是一个测试！");
				startActivity(intent);
			}
		});

		exchange.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			  try{
				// Any exception from building or starting this intent is swallowed, so the
				// Show/Prize report below is still recorded on every click even when nothing
				// opens.
				Intent intent = MakeAdvActionIntent(MoreActivity.this, 18);
				startActivity(intent);
			  }catch (Exception e) {
			  }	
			  
              WccReportManager manager = WccReportManager.getInstance(MoreActivity.this);
	          manager.addReport(MoreActivity.this, "Show", "Prize", null);
			}
		});

		recharge.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike the exchange and service rows, this launch has no try/catch, so a failure
				// from getPayRecharge or startActivity propagates.
				Intent intent = getPayRecharge(MoreActivity.this);
				startActivity(intent);
			}
		});
		
		help.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MoreActivity.this, WccWebView.class);
				// The help page is a bundled asset file, passed to WccWebView through the
				// webview_url extra.
				intent.putExtra("webview_url", "file:///android_asset/wcc_help.html");
				startActivity(intent);
			}
		});
		
		feedback.setOnClickListener(new View.OnClickListener() {
  
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(MoreActivity.this, FeedbackActivity.class);
				startActivity(intent);
			}
		});    
		
		service.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// ACTION_DIAL only opens the dialer with the number filled in and does not
					// place the call. Any exception, such as no app handling the intent, is
					// ignored.
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
							+ "400 555 0100"));
					startActivity(intent);
				} catch (Exception e) {

				}
			}
		});
		
		cooperate.setOnClickListener(new View.OnClickListener() {
		 
			@Override
			public void onClick(View v) {
				// The cooperate, about and statement rows all open AboutWccActivity and differ
				// only in the action extra they pass.
				Intent intent = new Intent(MoreActivity.this, AboutWccActivity.class);
				intent.putExtra("action", "cooperate");
				startActivity(intent);
			}
		});  
 
		about.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MoreActivity.this, AboutWccActivity.class);
				intent.putExtra("action", "about");
				startActivity(intent);
			}
		});   
		statement.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MoreActivity.this, AboutWccActivity.class);
				intent.putExtra("action", "statement");
				startActivity(intent);
			}
		});
	}

    /**
     * Builds the local date as the year followed by a two-digit month and a two-digit day, putting
     * a leading zero before any value below 10. Calendar.MONTH counts from 0, hence the +1. The
     * four branches cover every month/day combination, so the result is never null. For month 3
     * and day 12, the third branch yields the year plus "0312".
     */
    public String getCurrentDate() {
    	
    	TimeZone tz = TimeZone.getDefault();
    	Calendar ca = Calendar.getInstance(tz); 
    	
    	String strYear = String.valueOf(ca.get(Calendar.YEAR));
        String strMonth = String.valueOf(ca.get(Calendar.MONTH)+1);
        String strDate = String.valueOf(ca.get(Calendar.DATE));
        String  SysDate = null;
        
        if((ca.get(Calendar.MONTH)+1)<=9 && ca.get(Calendar.DATE)<=9) {
        	 SysDate = strYear + "0" + strMonth + "0" + strDate;
        } else if ((ca.get(Calendar.MONTH)+1)>9 && ca.get(Calendar.DATE)>9) {
        	 SysDate = strYear + strMonth + strDate;
        } else if((ca.get(Calendar.MONTH)+1)<=9 && ca.get(Calendar.DATE)>9) {
        	 SysDate = strYear + "0" + strMonth + strDate;
        } else if ((ca.get(Calendar.MONTH)+1)>9 && ca.get(Calendar.DATE)<=9) {
        	 SysDate = strYear + strMonth + "0" + strDate;
        }
        
    	return SysDate;
    }
}
