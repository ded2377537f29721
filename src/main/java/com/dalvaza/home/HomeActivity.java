/*
 * Builds the home screen as a paged banner whose first page is a grid of action buttons, followed
 * by three help images, plus a second banner bar filled by putBanner. makeAction turns a numeric
 * code into an ActionHolder pairing a title, an icon and a click listener. The actions list keeps
 * these holders in display order, and ImageAdapter reads that list by position to draw and wire
 * each grid cell. A Handler registered with the application's hardware object under this
 * activity's hashCode shows adverts or refreshes the grid, and onDestroy unregisters it with the
 * same key.
 */
package com.dalvaza.home;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.dalvaza.BaseActivity;
import com.dalvaza.PreferencesActivity;
import com.dalvaza.R;
import com.dalvaza.WccApplication;
import com.dalvaza.WccGridView;
import com.cydalia.datacenter.WccConfigure;
import com.cydalia.datacenter.WccReportManager;
import com.cydalia.util.HardWare;
import com.cydalia.util.IndicatorBar;
import com.cydalia.util.MessageConstant;
import com.cydalia.util.WccBannerBar;
import com.cydalia.util.WccConstant;
import com.cydalia.util.WccImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页窗口
 * 1.首页窗口响应类
 * 2.生成首页窗口的按钮
 * 3.生成启动轮播条
 * 4.显示广告
 */

public class HomeActivity extends BaseActivity{
	private WccBannerBar homeHolder;
	List<ActionHolder> actions;
	private RelativeLayout layout;
	private ImageAdapter adapter;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Its only use is as the first argument to putBanner for the main banner bar.
		int page = 1;
		
		setContentView(R.layout.home);

		// Inflated without a parent and kept in a field, because makeHomeItemsView later finds the
		// grid inside it and returns it as the first banner page.
		layout = (RelativeLayout) LayoutInflater.from(HomeActivity.this).inflate(R.layout.home_items, null);
		
		IndicatorBar selector = (IndicatorBar)findViewById(R.id.home_selectors);
		ViewFlipper flipper = (ViewFlipper)findViewById(R.id.home_items);
		
		// The order of these adds is the order of the grid cells. Each code must match a case in
		// makeAction: an unknown code adds null, and getView would then fail when it reads that
		// entry.
		actions = new ArrayList<ActionHolder>();
		actions.add(makeAction(1));
		actions.add(makeAction(2));
		actions.add(makeAction(3));
		actions.add(makeAction(20));
		actions.add(makeAction(17));
		actions.add(makeAction(8));
		actions.add(makeAction(9));
		actions.add(makeAction(5));
		
		// The ninth cell is either code 13 or the settings entry, code 50, depending on
		// checkSpecialDistNoSoftware. Both use the same icon.
		if (WccConstant.checkSpecialDistNoSoftware() == false) {
			actions.add(makeAction(13));
		}else {
			actions.add(makeAction(50));
		}
		
		homeHolder = new WccBannerBar(HomeActivity.this, selector, flipper);
		homeHolder.init(false, true, false, true, false);
		
		// Must come after homeHolder is created, since makeHomeItemsView reads
		// homeHolder.detector.
		homeHolder.addView(makeHomeItemsView());
		homeHolder.addView(homeHolder.makeWccImageView(null, R.drawable.help1));
		homeHolder.addView(homeHolder.makeWccImageView(null, R.drawable.help2));
		homeHolder.addView(homeHolder.makeWccImageView(null, R.drawable.help3));
		homeHolder.show();
		
		WccBannerBar banner = (WccBannerBar)findViewById(R.id.main_bannerbar);
		banner.init(true, true, false, false, true);
		putBanner(page, banner);
		
		handler = new Handler()
		 {
             @Override
             public void handleMessage(Message msg) {
             	// Any exception, including a ClassCastException from a message whose obj is not an
             	// Integer, is printed and does not leave handleMessage.
             	try {
             		switch (msg.what) {
					 // onCreate posts this code with obj 1. setAdverts runs only when
					 // getIsShowNotice returns true and the type is exactly 1.
					 case 11469105:
						if(WccConfigure.getIsShowNotice(HomeActivity.this)){
							int type = (Integer)msg.obj;
							if(type == 1){
		 	            		 setAdverts(type);
		 	            	 }
						}
						break;
					 // notifyDataSetChanged makes the grid ask getView again, so cells are
					 // re-bound from the current actions list.
					 case MessageConstant.GotExtFunc:
						 if(adapter!=null){
							 adapter.notifyDataSetChanged();
						 }
						 break;
					 default:
						 break;
					 }
	                 
	                 super.handleMessage(msg);
             	} catch (Exception e) {
             		e.printStackTrace();
             	}
             }
		 };
		 ((WccApplication)getApplication()).getHardware().RegisterHandler(handler, hashCode());
		 // Sent only after registration, so the handler already exists when this message is
		 // delivered.
		 HardWare.sendMessage(handler, 11469105, Integer.valueOf(1));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		try
		{
			((WccApplication)getApplication()).getHardware().UnRegisterHandler(hashCode());
		}catch(Exception e){}
		
		super.onDestroy();
	}
	
	/**
	 * Builds the dialog but does not show it, so the caller must call show on the result. The "取消"
	 * button's listener does nothing, and the caller's listener is attached to the "切换" button.
	 */
	public static AlertDialog ShowCityAsynedAlert(Context con, String title, String message,DialogInterface.OnClickListener listener){
		AlertDialog.Builder alertdlg = new AlertDialog.Builder(con);
		alertdlg.setTitle(title);
		alertdlg.setMessage(message);
		if("f_hisense_2012".equals("f_ZTE_2012")){
			alertdlg.setPositiveButton("取消", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			alertdlg.setNegativeButton("切换", listener);
		}else{
			alertdlg.setNegativeButton("取消", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			alertdlg.setPositiveButton("切换", listener);
		}
		
		return alertdlg.create();
	}
	
	private View makeHomeItemsView(){
		//找到控件，生成控件
		WccGridView wccGrid = (WccGridView) layout.findViewById(R.id.home_items_view);
		// Gives the grid the same gesture detector as the banner, so touches over the grid go to
		// that detector too.
		wccGrid.setGestureDetector(homeHolder.detector);
		adapter = new ImageAdapter();
		wccGrid.setAdapter(adapter);
		//设置监听
		wccGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() 
	    {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View v,int position, long id) 
	        {
	        	//直接触发item视图自身的点击事件
	            v.performClick();
	        }
	    });
				
		return layout;
	}
	
	//制作首页体验动作按钮
	ActionHolder makeAction(int act) {
		ActionHolder holder = null;
		switch (act) {
			case 1: {
				holder =  new ActionHolder(
						new View.OnClickListener() {
					        @Override
							public void onClick(View v) {
                                try {
                                    // If an OutOfMemoryError occurs, only a toast is shown. The
                                    // report on the next line is still added whether or not the
                                    // launch succeeded.
                                    startActivity(MakeAdvActionIntent(HomeActivity.this, 1));
                                } catch (OutOfMemoryError oom) {
                                    oom.printStackTrace();
                                    Toast.makeText(HomeActivity.this,"警告！当前系统可用内存不足...无法打开摄像头！", Toast.LENGTH_SHORT).show();
                                }
								WccReportManager.getInstance(HomeActivity.this).addReport(HomeActivity.this, "Access", "Barcode", null);
					        }
					    },
						"比质比价",
						R.drawable.home_scan1);
				break;
			}
			case 2: {
				holder =  new ActionHolder(
					new View.OnClickListener() {
				        @Override
						public void onClick(View v) {

                            try {
                                // Same handling as case 1: the toast appears on OutOfMemoryError,
                                // and the QRCode report is added either way.
                                startActivity(MakeAdvActionIntent(HomeActivity.this, 2));
                            } catch (OutOfMemoryError oom) {
                                oom.printStackTrace();
                                Toast.makeText(HomeActivity.this,"警告！当前系统可用内存不足...无法打开摄像头！", Toast.LENGTH_SHORT).show();
                            }

							WccReportManager.getInstance(HomeActivity.this).addReport(HomeActivity.this, "Access", "QRCode", null);
				        }
				    },
					"二维码",
					R.drawable.home_scan2);
				break;
			}
			case 3: {
				holder =  new ActionHolder(
					new View.OnClickListener() {
				        @Override
						public void onClick(View v) {
							startActivity(MakeAdvActionIntent(HomeActivity.this, 3));
							
							WccReportManager.getInstance(HomeActivity.this).addReport(HomeActivity.this, "Access", "Express", null);
				        }
				    },
					"快递查询",
					R.drawable.home_scan3);
				break;
			}
			
			case 8: {
				holder =  new ActionHolder(
				new View.OnClickListener() {
			        @Override
					public void onClick(View v) {
			        	
			        	startActivity(MakeAdvActionIntent(HomeActivity.this, 8));
			        	
			        }
			    },
					"曝光栏",
					R.drawable.home_share);
				break;
			}
			case 5: {
				holder =  new ActionHolder(
				new View.OnClickListener() {
			        @Override
					public void onClick(View v) {
			        	startActivity(MakeAdvActionIntent(HomeActivity.this, 5));
			        }
			    },
					"看热闹",
					R.drawable.home_look);
				break;
			}

			case 9: {
				holder =  new ActionHolder(
					new View.OnClickListener() {
				        @Override
						public void onClick(View v) {
				        	startActivity(MakeAdvActionIntent(HomeActivity.this, 9));
				        }
				    },
					"分类搜索",
					R.drawable.home_category);
				break;
			}	
			case 17: {
				holder =  new ActionHolder(
						new View.OnClickListener() {
					        @Override
							public void onClick(View v) {
					        	startActivity(MakeAdvActionIntent(HomeActivity.this, 17));
					        }
					    },
					    "我逛逛",
					    R.drawable.home_promotion);
				break;
			} 
			case 20: {
				holder =  new ActionHolder(
						new View.OnClickListener() {
					        @Override
							public void onClick(View v) {
					        	try
					        	{
					        		// Any exception from the launch is dropped, so the Supermarket
					        		// report is added even when no activity starts.
					        		startActivity(MakeAdvActionIntent(HomeActivity.this, 20));
					        	}catch(Exception e){}
					        	WccReportManager.getInstance(HomeActivity.this).addReport(HomeActivity.this, "Click.Index", "Supermarket", null);
					        }
					    },
					    "超市促销",
					    R.drawable.home_supermarket);
				break;
			}
			case 50: {
				holder =  new ActionHolder(
						new View.OnClickListener() {
					        @Override
							public void onClick(View v) {
					        	try
					        	{
					        		startActivity(new Intent(HomeActivity.this, PreferencesActivity.class));
					        	}catch(Exception e){}
					        }
					    },
					    "设置",
					    R.drawable.home_software);
				break;
			}
			case 13: {
				holder =  new ActionHolder(
						new View.OnClickListener() {
					        @Override
							public void onClick(View v) {
					        	startActivity(MakeAdvActionIntent(HomeActivity.this, 13));
					        }
					    },
					    "常用软件",
					    R.drawable.home_software);
				break;
			}
		}
		return holder;
	}
	
	/**
	 * Holds one grid action: the listener the cell gets, the text shown under the icon, and the
	 * drawable resource id. Values are fixed at construction.
	 */
	class ActionHolder{
		View.OnClickListener Clicklistener;
		String Title;
		int ImageRes;
		
		public ActionHolder(View.OnClickListener listener,String title, int resource) {
			Clicklistener =listener;
			Title = title;
			ImageRes = resource;
		}
		
		public int getImageRes() {
			return ImageRes;
		}
		
		public String getTitle() {
			return Title;
		}
		
		public View.OnClickListener getClicklistener() {
			return Clicklistener;
		}
	}
	
	public class ImageAdapter extends BaseAdapter {
		/**
		 * Created from the application's context, and evaluated when the adapter is constructed in
		 * makeHomeItemsView.
		 */
		private LayoutInflater inflater = LayoutInflater.from(((WccApplication)getApplication()).getContext());
		
		@Override
		public int getCount() {
			// A null list counts as zero cells. Otherwise there is one cell per action, such as
			// nine with the codes added in onCreate.
			return actions==null?0:actions.size();
		}
	
		@Override
		public Object getItem(int position) {
			// Returns null, so callers cannot get an ActionHolder through getItem. Cell contents
			// come only from actions.get inside getView.
			return null;
		}
	
		@Override
		public long getItemId(int position) {
			// Every item reports id 0. onItemClick does not use the id.
			return 0;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
		   // New cells are inflated once and tagged with a ViewHolder. Recycled cells reuse the
		   // tagged views instead of calling findViewById again.
		   if (convertView == null) {
		    convertView = inflater.inflate(R.layout.home_item, null);
		    holder = new ViewHolder();
		    holder.itemImage = (WccImageView) convertView.findViewById(R.id.ItemImage);
		    holder.itemName = (TextView)convertView.findViewById(R.id.ItemText);
		    convertView.setTag(holder);
		   }else {
		    holder = (ViewHolder) convertView.getTag();
		   }
		   
		   holder.itemImage.setImageResource(actions.get(position).getImageRes());
		   holder.itemName.setText(actions.get(position).getTitle());
		   holder.itemName.setTextColor(Color.BLACK);
		   // Reassigned on every bind, because a recycled cell may still carry the listener of the
		   // position it showed before.
		   convertView.setOnClickListener(actions.get(position).getClicklistener());
		
		   return convertView;
		}
	
		private final class ViewHolder {
			private WccImageView itemImage;
			private TextView itemName;
		}	
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Returns false without calling super, so the Back key gets no handling from this
				// activity or from BaseActivity.
				return false;
			default:
				return super.onKeyDown(keyCode, event);
		}
	}
}
