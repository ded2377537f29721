/*
 * Shows and edits the signed-in user's profile: nickname, gender, birthday with its constellation,
 * head image and an optional password change, then submits the changes. onCreate builds the views
 * and a Handler, then either renders the cached UserInfo or sends a type 103 data request whose
 * reply comes back to that Handler. Saving packs the edited UserDetailInfo into a type 107
 * request, and its reply is routed through the same Handler to ShowUserInfoChangeResult. Image
 * picking chains camera or gallery into CutPictureActivity through onActivityResult. Requests are
 * keyed by this instance's hash code and are cancelled in onDestroy.
 */
package com.dalvaza.user;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvaza.R;
import com.dalvaza.WccActivity;
import com.dalvaza.WccApplication;
import com.cydalia.datacenter.DataProvider;
import com.cydalia.datacenter.ImagesManager;
import com.cydalia.datacenter.UserDetailInfo;
import com.cydalia.datacenter.UserInfo;
import com.cydalia.datacenter.WccConfigure;
import com.cydalia.util.ConstellationProphet;
import com.cydalia.util.DataConverter;
import com.cydalia.util.FileManager;
import com.cydalia.util.HardWare;
import com.cydalia.util.MessageConstant;
import com.cydalia.util.Validator;
import com.cydalia.util.VeDate;
import com.cydalia.util.WccImageView;
import com.cydalia.util.WccMapCache;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

public class UserDetailInfoActivity extends WccActivity {

	private String TAG ="UserDetailInfoActivity";
	private UserDetailInfo userDetailInfo;
	private Bitmap bitmap=null;
	private ProgressDialog pd;
	private Button btn_back;
	private Button btn_save;
	private TextView tv_userAccountId;
	private EditText et_nickname;
	private TextView tv_birtyday;
	private TextView tv_constellation;
	private RelativeLayout layout_birthday;
	private RelativeLayout layout_headimg;
	private RelativeLayout layout_changepwd;
	private RadioButton radiobtn_male;
	private RadioButton radiobtn_female;
	private WccImageView img_head;
	/**
	 * birthday is the value the date picker opens on, and birthday_old is the last accepted value,
	 * restored when a chosen date lies after curDate.
	 */
	private Date birthday;
	private Date birthday_old;
	/**
	 * Set once in updateView. Every chosen birthday is compared with this moment, not with the
	 * time of choosing.
	 */
	private Date curDate;
	private String FilePath = "";
	/**
	 * Starts as the current time and is the picker's fallback start date when birthday cannot be
	 * read. onDateSet overwrites its year, month and day.
	 */
	private Calendar HistoryDate = Calendar.getInstance();
	private DatePickerDialog.OnDateSetListener datesetListener;
	private File PHOTO_DIR;
	private CharSequence[] chooseitems = { "拍照", "相册"};
	private Handler handler;
	String key;
	/**
	 * Set only after a successful crop. With tmpBmp it decides whether saving writes the new image
	 * file.
	 */
	private boolean imgChanged = false;
	String new_pwd ;
	public static final int Photo_Back = 106;
	private Bitmap tmpBmp;
	/**
	 * True only when updateView had to reload a recycled bitmap. beforeExit then frees that image.
	 */
	private boolean shouldFree = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userdetailinfo);

		findViews(); //初始化各种控件
		// One key per activity instance. It tags the load request, and key + "change" tags the
		// save request, so beforeExit can cancel both.
		key = "" + this.hashCode();
		shouldFree = false;
		pd = new ProgressDialog(this);
		pd.setMessage("正在保存...");
		// Cancelling the progress dialog, for example with Back while saving, closes the whole
		// screen rather than only the dialog.
		pd.setCancelable(true);
		pd.setCanceledOnTouchOutside(false);
		pd.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				UserDetailInfoActivity.this.finish();
			}
		});

		// Caps the nickname by DataConverter.getChBytelen: at 17 or more it removes the last typed
		// character. The warn_flag hysteresis shows the toast once and re-arms only after the
		// length falls to 15 or less, so a length of 16 neither trims nor re-arms.
		et_nickname.addTextChangedListener(new TextWatcher() {
			CharSequence str_text = "";
			int start = 0;
			int end = 0;
			@Override
			public void onTextChanged(CharSequence s, int startIndex, int before, int count) {
				str_text = s;
			}
			@Override
			public void beforeTextChanged(CharSequence s, int startIndex, int count, int after) {
				str_text = s;
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				start = et_nickname.getSelectionStart();
				end = et_nickname.getSelectionEnd();
				try
				{
					if (DataConverter.getChBytelen(str_text.toString()) >= 17)
					{
						if(warn_flag)
						{
							Toast.makeText(UserDetailInfoActivity.this, "您输入的字数已达到最大限制!", Toast.LENGTH_SHORT).show();
							warn_flag = false;
						}
		
						((Editable) str_text).delete(start-1, end);
						int tempSelection=start-1;
						et_nickname.setText(str_text);
						et_nickname.setSelection(tempSelection);
					}else if(DataConverter.getChBytelen(str_text.toString()) <= 15){
						warn_flag = true;
					}
				}catch(Exception e)
				{e.printStackTrace();}
			}
		}
		);

		// Runs on the UI thread. It serves the async data replies, the date picker result, the
		// progress dialog and the broadcast finish request, and swallows any exception so one bad
		// message cannot crash the screen.
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				try {
					switch(msg.what)
					{
					case Photo_Back:
						try {
							Intent intent = new Intent(UserDetailInfoActivity.this, FixPhotoBugActivity.class);
							UserDetailInfoActivity.this.startActivity(intent);
						} catch (Exception e)
						{
						}
						break;
	
					case MessageConstant.SHOW_DIALOG:
						if(pd!=null)
							pd.show();
						break;
					case MessageConstant.CLOSE_DIALOG:
						if(pd!=null && pd.isShowing())
							pd.dismiss();
						break;
					case MessageConstant.SearchFinished:
						// arg1 tells the two replies apart: 103 answers the profile load from
						// onCreate, and 107 answers the save from btn_save.
						if(msg.arg1 == 103)
						{
							UserInfo userinfo = (UserInfo)msg.obj;
							if(userinfo != null)
							{
								userDetailInfo=userinfo.getDetailinfo();
								updateView();
							}
						
						}else if(msg.arg1 == 107)
						{
							String result = (String) msg.obj;
							ShowUserInfoChangeResult(result);
						}
						break;
					case MessageConstant.MainMessage.FinishActivity:
						try {
							// Only the "AccountDetailInfo" finish broadcast closes this screen.
							// Other values such as "AccountLoginOut" are ignored here.
							if("AccountDetailInfo".equals((String)msg.obj))
								finish();
						} catch (Exception e) {
						}
						break;
					case MessageConstant.DateMsg.CHOOSE_DATE:
						// A date after curDate is rejected and birthday reverts to birthday_old.
						// Either way both text views are refreshed from the resulting value, so a
						// rejected pick leaves the previous date on screen.
						HistoryDate = (Calendar) msg.obj;
						birthday = HistoryDate.getTime();
						if (birthday.after(curDate)){
							birthday = birthday_old;
							Toast.makeText(UserDetailInfoActivity.this, "设置有误,生日不能大于系统时间,请检查后重试!", Toast.LENGTH_SHORT).show();
						}else{
							birthday_old = birthday;
						}
		
						tv_birtyday.setText(VeDate.getDay(birthday));
						tv_constellation.setText(ConstellationProphet.tellme(birthday));
						tv_birtyday.postInvalidate();
						tv_constellation.postInvalidate();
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
			// Registered under this.hashCode(), the same id UnRegisterHandler uses in beforeExit.
			// This lets HardWare broadcasts such as FinishActivity reach this Handler.
			HardWare.getInstance(this.getApplicationContext()).RegisterHandler(handler,this.hashCode());
			setListeners();
			UserInfo userinfo=DataProvider.getInstance(getApplicationContext()).getCurUserInfo();
			// Uses the cached user when present. Otherwise it asks the application handler to load
			// the user, and the result arrives as SearchFinished with arg1 103 and runs
			// updateView.
			if(userinfo!=null)
			{
				userDetailInfo=userinfo.getDetailinfo();
				updateView();
			}else{
				WccMapCache mapArgs = new WccMapCache();
				mapArgs.put("MapKey", key);
				mapArgs.put("Callback", handler);
				mapArgs.put("DataType", 103);
				HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireData, mapArgs);
			}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void findViews()
	{
		btn_back=(Button)findViewById(R.id.btn_userdetailinfo_back);
		btn_save=(Button)findViewById(R.id.btn_userdetailinfo_save);
		tv_userAccountId=(TextView)findViewById(R.id.tv_userdetailinfo_accountnumber);
		et_nickname=(EditText)findViewById(R.id.et_userdetailinfo_nickname);
		tv_birtyday=(TextView)findViewById(R.id.tv_userdetailinfo_birthday);
		tv_constellation=(TextView)findViewById(R.id.tv_userdetailinfo_constellation);
		layout_birthday=(RelativeLayout)findViewById(R.id.rL_userdetailinfo_birthday);
		layout_headimg=(RelativeLayout)findViewById(R.id.rL_userdetailinfo_image);
		layout_headimg.setFocusable(true);
		layout_changepwd=(RelativeLayout)findViewById(R.id.rL_userdetailinfo_changepwd);
		radiobtn_male=(RadioButton)findViewById(R.id.radiobtn_userdetailinfo_male);
		radiobtn_female=(RadioButton)findViewById(R.id.radiobtn_userdetailinfo_female);
		img_head=(WccImageView)findViewById(R.id.image_userdetailinfo);
	}
	
	private void setListeners()
	{
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				((WccApplication)UserDetailInfoActivity.this.getApplication()).getHardware().sendMessage(MessageConstant.UserPhotoChanged);
				UserDetailInfoActivity.this.finish();
			}
		});
		btn_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Saving does nothing until the profile has loaded, because userDetailInfo stays
				// null until then.
				if (userDetailInfo != null)
				{
					String str_nickname ="";
					str_nickname = et_nickname.getText().toString().replace(" ", "");
					// Validation uses the text with spaces removed, and setNickName below stores
					// that same text.
					if (!Validator.isEffective(str_nickname) || "我查查".equals(str_nickname)){
						Toast.makeText(UserDetailInfoActivity.this, "昵称输入不合法,请重新输入！", Toast.LENGTH_SHORT).show();
						return;
					}
					// Writes the new image to the profile's image path and reloads it into
					// ImagesManager's cache before the request is sent. It does this only when a
					// crop actually produced a bitmap.
					if (imgChanged && tmpBmp != null)
					{
						userDetailInfo.setImageChanged(true);
						try {
							userDetailInfo.setBitmap(tmpBmp);
							ImagesManager.SaveBitmap(tmpBmp, userDetailInfo.getImageFilePath());
							ImagesManager.getInstance().ForceLoadBitmap(userDetailInfo.getImageFilePath(), 2);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Fills a missing password from the stored one under "wcc". A password screen
					// result may already have set it to the old password.
					if (userDetailInfo.getPassword() == null)
					{
						userDetailInfo.setPassword(DataProvider.getInstance(getApplicationContext()).getUserPwd("wcc"));
					}
					userDetailInfo.setNickName(str_nickname);
					userDetailInfo.setBirthday(tv_birtyday.getText().toString());
					//提交个人资料修改
					if(radiobtn_female.isChecked()){
						userDetailInfo.setFemale();
					}else{
						userDetailInfo.setMale();
					}
					// The reply comes back as SearchFinished with arg1 107. new_pwd stays null
					// unless the password screen returned result 11469104.
					WccMapCache mapArgs = new WccMapCache();
					mapArgs.put("MapKey", key + "change");
					mapArgs.put("Callback", handler);
					mapArgs.put("DataType", 107);
					mapArgs.put("DetailInfo", userDetailInfo);
					mapArgs.put("NewPwd", new_pwd);
					HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireData, mapArgs);
				}
			}
		});
		layout_birthday.setOnClickListener(new BirthdayListener());
		layout_headimg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showItemsSelection();
			}

		});
		layout_changepwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserDetailInfoActivity.this,UserChangePwdActivity.class);
				UserDetailInfoActivity.this.startActivityForResult(intent,11469103);
			}
		});
	}

	
	/**
	 * Fills every control from userDetailInfo and always recreates datesetListener, so
	 * BirthdayListener needs this to have run first. A recycled cached bitmap is reloaded, and
	 * shouldFree records that this screen now owns the copy.
	 */
	private void updateView()
	{
		if(userDetailInfo != null)
		{
			bitmap=userDetailInfo.getBitmap();	//先获取头像图片
			if(bitmap != null && bitmap.isRecycled()){
				bitmap = userDetailInfo.LoadBitmap();
				shouldFree = true;
			}
			userDetailInfo.setImageChanged(false);
			curDate =  new Date(System.currentTimeMillis());	//获取当前系统时间
			birthday = userDetailInfo.getBirthday();
			birthday_old = birthday;
			if(Validator.isEffective(userDetailInfo.getBindedPhone()))
			{
				tv_userAccountId.setText(userDetailInfo.getBindedPhone());
			}else{
				tv_userAccountId.setText("暂无");
			}
			tv_birtyday.setText(userDetailInfo.getStrBirthday());
			tv_constellation.setText(userDetailInfo.getConstellation());
		
			if(!userDetailInfo.isMale()){
				radiobtn_female.setChecked(true);
			}else{
				radiobtn_male.setChecked(true);
			}
			et_nickname.setText(userDetailInfo.getNickName().replace(" ", ""));
			Editable etext = et_nickname.getText();
			int position = etext.length();
			Selection.setSelection(etext, position);	//游标始终插入在EditText的末尾
		}

		// The picker callback only stores the date in HistoryDate and posts CHOOSE_DATE. The
		// future-date check and the display update then run in the Handler.
		datesetListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)	//时间选择的回调
			{
				HistoryDate.set(Calendar.YEAR, year);
				HistoryDate.set(Calendar.MONTH, monthOfYear);
				HistoryDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				HardWare.sendMessage(handler, MessageConstant.DateMsg.CHOOSE_DATE, HistoryDate);
			}
		};
		if (bitmap != null)
		{
			img_head.setImageBitmap(bitmap);
		}
		else 
		{
			img_head.setImageResource(R.drawable.bg_default_headicon);
		}
	}
	/**
	 * Maps the save reply code. "0" succeeds: it stores new_pwd if any and closes. "1" and "254"
	 * show errors. "100" logs out and moves to the login screen. "255" shows a generic failure,
	 * and any other code is silently ignored.
	 */
	void ShowUserInfoChangeResult(String result)
	{
		if ("0".equals(result))
		{
			Toast.makeText(getApplicationContext(), "个人资料保存成功", Toast.LENGTH_SHORT).show();
			if (new_pwd != null)
			{
				userDetailInfo.setPassword(new_pwd);
				DataProvider.getInstance(getApplicationContext()).saveUserPwd(new_pwd, "wcc");
			}
			finish();
		}else if ("1".equals(result))
		{
			Toast.makeText(getApplicationContext(), "密码错误，保存个人资料失败", Toast.LENGTH_SHORT).show();
		}else if ("100".equals(result))
		{
			Toast.makeText(getApplicationContext(), "登录异常，请重新登录并操作!", Toast.LENGTH_SHORT).show();
			// Clears the login state and cached user, opens login, and broadcasts FinishActivity
			// with "AccountLoginOut" to other registered screens before closing this one.
			WccConfigure.setUserLoginOut(getApplicationContext());
			DataProvider.getInstance(getApplicationContext()).freeUserInfo();
			Intent intent = new Intent (this,WccLoginActivity.class);
			startActivity(intent);
			HardWare.getInstance(getApplicationContext()).sendMessage(MessageConstant.MainMessage.FinishActivity,"AccountLoginOut");
			this.finish();
		}else if ("254".equals(result))
		{
			Toast.makeText(getApplicationContext(), "网络服务异常，保存个人资料失败", Toast.LENGTH_SHORT).show();
		}else if ("255".equals(result))
		{
			Toast.makeText(getApplicationContext(), "保存个人资料失败", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void showItemsSelection()
	{
		// Both photo sources need mounted external storage. Otherwise only an insert-card dialog
		// appears and nothing is picked.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/.cydalia");
			if(!PHOTO_DIR.exists()){
				PHOTO_DIR.mkdir();
			}
			AlertDialog.Builder photoChoose = new AlertDialog.Builder(this);
			photoChoose.setTitle("请选择头像");
			photoChoose.setItems(chooseitems, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					switch (item){
					case 0://拍照
						try {
							Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
							// The camera writes to FileManager.getExTempImgPath(), the same path
							// onActivityResult reads and the crop result is loaded from.
							intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(FileManager.getExTempImgPath())));
							UserDetailInfoActivity.this.startActivityForResult(intent, 11469901);
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case 1://相册
						try {
							Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
							intent.addCategory(Intent.CATEGORY_OPENABLE);
							intent.setType("image/*");
							UserDetailInfoActivity.this.startActivityForResult(intent, 11469902);
						} catch (Exception e) {
						}
						break;
					default:
						break;
					}
				}
			});
			photoChoose.show();
		}else {
			AlertDialog.Builder dialog_fail = new AlertDialog.Builder(this);
			dialog_fail.setTitle("请插入SD卡！");
			dialog_fail.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dialog_fail.show();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request codes form a chain. Camera 11469901 or gallery 11469902 leads to crop
		// 11469903, which posts Photo_Back. 11469103 is the password screen.
		switch (requestCode) {
			case 11469103:		//修改密码
				if (resultCode == 11469104)
				{
					if (data != null)
					{
						if (userDetailInfo != null)
						{
							userDetailInfo.setPassword(data.getStringExtra("old_pwd"));
						}
						new_pwd =  data.getStringExtra("new_pwd");
					}
				}
				break;
			case 11469901:	//拍照完成
				try{
					// On the X10i model the photo path is read from the returned content URI's
					// DATA column when an intent comes back. If that URI is null, FilePath keeps
					// its earlier value.
					if (Build.MODEL.equals("X10i"))
					{
						if (data != null)
						{
							Uri uri1 = data.getData();
							if (uri1 != null) 
							{
								String[] proj = { MediaStore.Images.Media.DATA };
								Cursor actualimagecursor = managedQuery(uri1, proj, null, null, null);
								int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
								actualimagecursor.moveToFirst();
								String img_path = actualimagecursor.getString(actual_image_column_index);
								FilePath = img_path;
							}
						}else{
							FilePath = FileManager.getExTempImgPath();
						}
					}else{
						FilePath = FileManager.getExTempImgPath();
					}
					File saveFile = new File(FilePath);
					// A cancelled capture, or a missing or empty file, starts no crop.
					if(resultCode == RESULT_OK && saveFile.exists()){
						// A cancelled capture, or a missing or empty file, starts no crop.
						if(saveFile.length() != 0){
							Intent intent = new Intent(this,CutPictureActivity.class);
							Uri originalUri = Uri.fromFile(new File(FilePath));
							intent.putExtra("image", originalUri);
							startActivityForResult(intent, 11469903);
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			case 11469902:	//获取完图像的回调
				try {
					Uri originalUri = data.getData();
					if(originalUri != null)
					{
						Intent intent = new Intent();
						intent.setClass(this, CutPictureActivity.class);
						intent.putExtra("image", originalUri);
						startActivityForResult(intent, 11469903);
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				break;
			case 11469903://处理完图像后回调
				// Result code 3 marks a finished crop. The cropped image is read back from the
				// temp image path, and only a successful load marks the image as changed.
				if(resultCode == 3)	//裁剪成功的图像
				{
					String name = FileManager.getExTempImgPath();
					tmpBmp = ImagesManager.getInstance().ForceLoadBitmap(name, 2);
					if (tmpBmp != null)
					{
						img_head.setImageBitmap(tmpBmp);
						imgChanged=true;
					}
				}
				// Posted whatever the crop outcome, so FixPhotoBugActivity starts after every
				// return from the crop screen.
				HardWare.sendMessage(handler, UserDetailInfoActivity.Photo_Back);
				break;
			default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Shared by the nickname watcher. It is true while the length-limit toast may still be shown.
	 */
	private boolean warn_flag = true;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			HardWare.getInstance(getApplicationContext()).sendMessage(MessageConstant.UserPhotoChanged);
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onDestroy() {
		// Dismissing the progress dialog before the window goes away avoids leaving a dialog
		// attached to a destroyed activity.
		if(pd != null) pd.dismiss();
		beforeExit();
		super.onDestroy();
	}
	private void beforeExit() {
		// Cancels both the load and the save requests by their keys, so late replies are not
		// delivered for this instance.
		HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireCancel, key);
		HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireCancel, key+"change");
		try {
			img_head.setImageResource(R.drawable.bg_default_headicon);
			img_head.invalidate();
			// Frees the cached head image only when updateView reloaded it, since otherwise the
			// bitmap belongs to the shared cache.
			if (shouldFree){
				ImagesManager.getInstance().freeImage(userDetailInfo.getImageFilePath(), 2);
			}
		} catch (Exception e) {
		}
		HardWare.getInstance(this.getApplicationContext()).UnRegisterHandler(this.hashCode());
	}
	
	/**
	 * Opens a date picker on the current birthday. Date.getMonth() is zero-based like the picker's
	 * month, and the year needs 1900 added. The day is taken as the last two decimal digits of
	 * VeDate.getMMdd. If any of this throws, for example when birthday is null, the picker opens
	 * on HistoryDate.
	 */
	class BirthdayListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			DatePickerDialog datepicker = null;
			try{
				int year = birthday.getYear() + 1900;
				int month = birthday.getMonth();
				int day = VeDate.getMMdd(birthday) % 100;
				datepicker = 
						new DatePickerDialog(UserDetailInfoActivity.this,
								datesetListener,year,month,day);
			}catch(Exception e){
				datepicker = 
						new DatePickerDialog(UserDetailInfoActivity.this,
						datesetListener,
						HistoryDate.get(Calendar.YEAR),
						HistoryDate.get(Calendar.MONTH),
						HistoryDate.get(Calendar.DAY_OF_MONTH));
			}
			// Passing the dialog as its own button listener makes the "选择" button behave like the
			// picker's set button, so onDateSet fires and posts the chosen date.
			datepicker.setButton("选择", datepicker);
			datepicker.show();
		}
	}
}
