/*
 * Composes and sends a weibo post to the "sina" or "tencent" platform, optionally with a picture
 * taken from a screenshot, the camera or the gallery. onCreate reads the text, platform and flags
 * from the Intent, wires the views and builds the progress dialog and mProgressHandler. The share
 * button loads the stored tokens and starts runnable_sendweibo on a worker thread. That thread
 * posts OPEN_DIALOG, CLOSE_DIALOG and a result message back through the static handler to the UI
 * thread. ShowResult then either finishes the activity or re-enables the button. The static
 * context and mProgressHandler are shared by the worker thread and cleared in onDestroy.
 */
package com.dalvaza.compare;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalvaza.R;
import com.dalvaza.WccActivity;
import com.dalvaza.WccApplication;
import com.cydalia.datacenter.ImagesManager;
import com.cydalia.datacenter.RemoteServer;
import com.cydalia.util.HardWare;
import com.cydalia.util.Validator;
import com.cydalia.util.WccImageView;
import com.cydalia.util.WccScreenShots;

import java.io.File;

public class WeiboSendActivity extends WccActivity{
	private static final String TAG			= "WeiboSendActivity";
	
	/** Handler 消息 */
	public static final int OPEN_DIALOG 		=	100;
	public static final int CLOSE_DIALOG 	=	101;
	public static final int SHARE_SUCCESS	=	102;
	public static final int SHARE_FAIL		=	103;
	/**
	 * SHARE_REPEAT through SHARE_NOSYNWEIBO have no case in mProgressHandler's switch, so they
	 * reach its default branch and do nothing.
	 */
	public static final int SHARE_REPEAT		=	104;
	public static final int SHARE_PWD_ERROR	=	105;
	public static final int SHARE_NONETWORK	=	106;
	public static final int SHARE_LOGIN_EXCEPTION	=	107;
	public static final int SHARE_NOSYNWEIBO		=	108;
	
	/** 微博分享参数 */
	public static final String EXTRA_ACCESS_TOKEN 	  = "com.weibo.android.accesstoken";
	public static final String EXTRA_TOKEN_SECRET 	  = "com.weibo.android.token.secret";
	public static final String EXTRA_WEIBO_CONTENT 	  = "com.weibo.android.content";
	public static final String EXTRA_PIC_URI 		  = "com.weibo.android.pic.uri";
	
	/**
	 * The token fields are filled from SharedPreferences on each share click and read by the
	 * worker thread; a missing key yields an empty string.
	 */
	private String str_sina_access_token = "";
	private String str_tencent_access_token = "";
	private String str_openid = "";
	private String str_openkey = "";
	private String str_platform = "";
	/**
	 * Set from the Intent in onCreate and rewritten by the text watcher after every edit.
	 */
	private static String weibo_content;
	private boolean flag_tongyi      = false;					// 是否同意发送完微博之后加电子币
	private boolean flag_btn_pressed = false;					// 分享键是否已经按下
	private boolean isScreenShot	 = false; 					// 是否启用截屏
	private boolean hasPicture 	     = false;					// 是否带有图片，默认不带图片
	private String FilePath 		 = "";						// 用户选择的图片路径
	/**
	 * Starts at the screenshot path and is replaced by the chosen file's path when a picture comes
	 * from the gallery or the camera's returned Uri.
	 */
	private String UploadPath 		 = WccScreenShots.detailPath;
	private ProgressDialog pd;
	private Button btn_start, 									// 分享按钮
				   btn_back,
				   btn_editpic;									// 编缉图片按钮
	private InputMethodManager input;
	private EditText Edit;
	private WccImageView image;
	private Bitmap bitmap;
	/**
	 * These are static so runnable_sendweibo can reach the handler; onDestroy clears them only
	 * while this instance still owns context.
	 */
	public static Context context;
	public static Handler mProgressHandler;
	
	/** 隐藏输入法 **/
	private void hideInput() {
		View view = getCurrentFocus();
		if (view != null) {
			IBinder iBinder = view.getWindowToken();
			if (iBinder != null) {
				input.hideSoftInputFromWindow(iBinder, 2);
			}
		}
	}
	
	/** create */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibosend);
		// context is assigned before setListeners and setImageInfo, whose click handlers and
		// dialogs use it.
		context = this;
		
		findViews();
		
		/** 取到传递过来的常用变量 */
		Intent intent = getIntent();
		weibo_content = intent.getStringExtra("weibo_content");
		str_platform = intent.getStringExtra("weibo_platform");
		flag_tongyi   = intent.getBooleanExtra("weibo_tongyi", false);
		isScreenShot  = intent.getBooleanExtra("isScreenShot", false);
		
		// 获取键盘服务
		input = (InputMethodManager) this
		.getSystemService(INPUT_METHOD_SERVICE);
		
		setListeners();
		
		// Narrows the text box to half the screen width before the initial text is filled in.
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) Edit
				.getLayoutParams();
		linearParams.width = HardWare.getScreenWidth(this) / 2;
		this.Edit.setLayoutParams(linearParams);
		this.Edit.setText(weibo_content);
		// Enforces the 140-character limit. Setting the text below fires this watcher again, so
		// any change here must leave the text within the limit or it will trim once more.
		Edit.addTextChangedListener(new TextWatcher() {
			CharSequence lenText = "";
			int start = 0;
			int end = 0;
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				lenText = s;
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			public void afterTextChanged(Editable s) {
				// 获取正在输入的地方的按标
				start = Edit.getSelectionStart();
				end = Edit.getSelectionEnd();
				// The check is "> 140", so the text is trimmed only once it passes 140. The
				// characters over the limit just before the cursor are removed.
				if (lenText.length() > 140) {
					Toast.makeText(WeiboSendActivity.this, "你输入的字数已经超过了限制",Toast.LENGTH_SHORT).show();
					// 删除错误输入
					int from = Math.max(0, start - (lenText.length() - 140));
					((Editable) lenText).delete(from, from + lenText.length() - 140);
					// 重新改变光标位置
					int tempSelection = from;
					Edit.setText(lenText);
					Edit.setSelection(tempSelection);
				}
				// The send thread reads Edit directly, so this static copy is not what gets
				// posted.
				weibo_content = Edit.getText().toString();				
			}
		});
		
		/** 初始化发送进度条 */
		this.pd = new ProgressDialog(this);
		this.pd.setMessage("正在发送...");
		this.pd.setCancelable(true);
		this.pd.setCanceledOnTouchOutside(false);
		// Cancelling the progress dialog re-enables the share button, as do ShowResult and the
		// failure messages in mProgressHandler.
		this.pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				flag_btn_pressed = false;
			}
		});
		
		/** 处理分享进度与结果 */
		mProgressHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					super.handleMessage(msg);
					switch (msg.what) {
					case OPEN_DIALOG:// 显示对话框
						if (pd != null)
							pd.show();
						break;
					case CLOSE_DIALOG:// 关闭对话框
						if (pd != null)
							pd.dismiss();
						break;
					// The server's result string alone decides success or failure in ShowResult,
					// which also clears flag_btn_pressed unless the activity finishes.
					case SHARE_SUCCESS:
						String strResult = (String) msg.obj; 		// 获取服务器端返回的分享结果
						ShowResult(strResult);
						break;
					case SHARE_FAIL:
						flag_btn_pressed = false;
						Toast.makeText(WeiboSendActivity.this, "分享微博失败，请稍后再试！", Toast.LENGTH_SHORT).show();
						break;
					case SHARE_NONETWORK:
						flag_btn_pressed = false;
						Toast.makeText(WeiboSendActivity.this, "网络服务异常，分享微博失败！", Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
					}
				}
				catch (Exception e) {
				}
			}
		};
		// Runs last because it needs image and btn_editpic from findViews.
		setImageInfo();
	}
	
	private void findViews() {
		this.btn_start = (Button) findViewById(R.id.btn_start);
		this.btn_back = (Button) findViewById(R.id.go_back);
		this.Edit = (EditText) findViewById(R.id.Edit);
		this.btn_editpic = (Button) findViewById(R.id.btn_editimage);
		this.image = (WccImageView) findViewById(R.id.img_screenshots);
	}
	
	private void setListeners() {
		this.btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		this.btn_start.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Guards against starting a second send thread while one is in progress. The flag
				// stays set until a result or failure is handled or the dialog is cancelled.
				if (!flag_btn_pressed) {
					flag_btn_pressed = true;
					hideInput();
					// Tokens are re-read on every press, so a token stored after an earlier
					// failure is used. For any other platform value the thread still runs, but no
					// request is made. str_result stays "", and ShowResult shows the generic
					// failure.
					if ("sina".equals(str_platform)) {
						SharedPreferences sharedPreferences = context.getSharedPreferences("sina_token_info", Context.MODE_PRIVATE);
						str_sina_access_token = sharedPreferences.getString("sina_access_token", "");
					}
					else if ("tencent".equals(str_platform)) {
						SharedPreferences sharedPreferences = context.getSharedPreferences("tencent_token_info", Context.MODE_PRIVATE);
						str_tencent_access_token = sharedPreferences.getString("tencent_access_token", "");
						str_openid 				 = sharedPreferences.getString("tencent_openid", "");
						str_openkey 			 = sharedPreferences.getString("tencent_openkey", "");
					}
					try {
						new Thread(runnable_sendweibo).start(); // 分享微博......
					} catch (Exception e) {
					}
				}
			}
		});
		
		this.btn_editpic.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The same button toggles: with a picture it clears the preview and deletes the
				// screenshot file; without one it opens the camera/gallery chooser.
				if (hasPicture == true) {
					image.setImageBitmap(null);
					deleteFile();
					// With hasPicture false the next send flags the post as having no picture,
					// whatever UploadPath still holds.
					hasPicture = false;
					btn_editpic.setText("添加图片");
				} else {
					showItemsSelection();
				}
			}
		});
	}
	
	/**
	 * Only screenshot mode loads a picture here; any earlier bitmap is recycled before decoding. A
	 * failed decode leaves hasPicture false and the button labelled for adding.
	 */
	private void setImageInfo() {
		if( isScreenShot ){
	 		if( bitmap != null && !bitmap.isRecycled() ){
	 			bitmap.recycle();
	 		}
	 		bitmap = ImagesManager.decodeFile(WccScreenShots.detailPath, 8);
	 		if( bitmap != null ){
	 			hasPicture = isScreenShot;
	 			image.setImageBitmap(bitmap);
	 		}
	 		else{
	 			hasPicture = false;
	 		}
	 	}
	 	if( hasPicture==true ){
	 		btn_editpic.setText("删除图片");
	 	}else{
	 		btn_editpic.setText("添加图片");
	 	}
	}
	
	/** 删除缓存文件 */
	private void deleteFile() {
		try {
			// The boolean result of delete is ignored; a missing file is not an error here.
			File deletefile = new File(WccScreenShots.detailPath);
			deletefile.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The handler is copied into a local at start, so the messages go to the handler that existed
	 * when the thread began even if onDestroy later clears the static field. The dialog is always
	 * closed before a result message is posted, on every path.
	 */
	private final Runnable runnable_sendweibo =  new Runnable() {
		public void run() {
			final Handler handler = mProgressHandler;
			try{
				if(HardWare.isNetworkAvailable(getApplicationContext())){
					HardWare.sendMessage(handler, OPEN_DIALOG);
					String str_result = "";						// 微博分享的请求处理结果
					// The text is read at send time, so edits made after pressing the button but
					// before this line are included.
					String str_content = Edit.getText().toString();
					if( "sina".equals(str_platform) ){
						// The last argument is 1 for sina and 2 for tencent; sina passes null for
						// the openid and openkey.
						str_result = RemoteServer.commitWeiboShare((WccApplication) getApplication(), str_content, str_sina_access_token, null, null, hasPicture, UploadPath, 1);
					}
					else if ( "tencent".equals(str_platform) ){
						str_result = RemoteServer.commitWeiboShare((WccApplication) getApplication(), str_content, str_tencent_access_token, str_openid, str_openkey, hasPicture, UploadPath, 2);
					}
					HardWare.sendMessage(handler, CLOSE_DIALOG);
					HardWare.sendMessage(handler, SHARE_SUCCESS, str_result);
				}
				else{
					HardWare.sendMessage(handler, CLOSE_DIALOG);
					HardWare.sendMessage(handler, SHARE_NONETWORK);
				}
			}catch(Exception e){
				HardWare.sendMessage(handler, CLOSE_DIALOG);
				HardWare.sendMessage(handler, SHARE_FAIL);
			}
		}
	};
	
	/** 微博分享成功，加电子币 */
	private final Runnable AddPointRunnable = new Runnable() {
		public void run() {
			try {
				RemoteServer.commitWeiboShareEvent(getApplicationContext(),"1");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/** 分享结果显示 */
	private void ShowResult(String result) {
		// On "0" the activity deletes the screenshot, optionally starts the reward thread and
		// finishes, so the button flag is not reset. Every other branch resets flag_btn_pressed so
		// the user can retry.
		if ("0".equals(result)) {
			Toast.makeText(WeiboSendActivity.this, "微博分享成功!",Toast.LENGTH_SHORT).show();
			deleteFile(); //删除本地截屏缓存文件
			if (flag_tongyi) {
				new Thread(AddPointRunnable).start(); //微博分享成功+电子币
			}
			finish();
		} 
		else if("254".equals(result)) {
			Toast.makeText(WeiboSendActivity.this, "网络服务异常,微博分享失败!",Toast.LENGTH_SHORT).show();
			flag_btn_pressed = false;
			return;
		}
		else if ("255".equals(result)) {
			Toast.makeText(WeiboSendActivity.this, "微博分享失败!",Toast.LENGTH_SHORT).show();
			flag_btn_pressed = false;
			return;
		} 
		else if ("403".equals(result)) {
			Toast.makeText(WeiboSendActivity.this, "微博分享失败,请重新授权!",Toast.LENGTH_SHORT).show();
			// A "403" clears every sina token entry, so the next press reads an empty
			// sina_access_token.
			SharedPreferences sina_sharedPre 	= context.getSharedPreferences("sina_token_info",Context.MODE_PRIVATE);
			sina_sharedPre.edit().clear().commit();
			flag_btn_pressed = false;
			return;
		} 
		else if ("400".equals(result)) {
			Toast.makeText(WeiboSendActivity.this,
					"微博分享失败,请不要重复发送!", Toast.LENGTH_SHORT).show();
			flag_btn_pressed = false;
			return;
		}
		else if ("36".equals(result)) {
			Toast.makeText(WeiboSendActivity.this, "微博分享失败,请重新授权!",Toast.LENGTH_SHORT).show();
			// A "36" clears the tencent token entries the same way, emptying the token, openid and
			// openkey on the next press.
			SharedPreferences tencent_sharedPre 	= context.getSharedPreferences("tencent_token_info",Context.MODE_PRIVATE);
			tencent_sharedPre.edit().clear().commit();
			flag_btn_pressed = false;
			return;
		}
		else if ("20019".equals(result)) {
			Toast.makeText(WeiboSendActivity.this, "微博分享失败,请不要重复发送!",Toast.LENGTH_SHORT).show();
		}
		else {
			Toast.makeText(WeiboSendActivity.this, "微博分享失败!",
					Toast.LENGTH_SHORT).show();
		}
		flag_btn_pressed = false;
	}
	
	/**退出时调用*/
	@Override
	protected void onDestroy() {
		// The dialog is dismissed first, and pending handler messages are dropped so no result
		// arrives after destruction.
		if(pd != null) pd.dismiss();
		// If a newer instance has already replaced context, its handler is left untouched.
		if (context == this) {
			if (mProgressHandler != null) {
				mProgressHandler.removeCallbacksAndMessages(null);
			}
			mProgressHandler = null;
			context = null;
		}
		try{
			// Releases drawables under the root layout and recycles the preview bitmap; an
			// exception here skips the remaining steps, including super.onDestroy.
			HardWare.unbindDrawables(findViewById(R.id.RelativeLayout_bg));
			if(bitmap != null && !bitmap.isRecycled()){
				bitmap.recycle();
				bitmap = null;
			}
			
			super.onDestroy();
			input = null;
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void showItemsSelection() {
		CharSequence[] chooseitems = {"拍照" ,"相册"};
		// The chooser appears only with external storage mounted; otherwise a dialog with a no-op
		// OK button is shown.
		boolean hasSDCard = Environment.getExternalStorageState().equals(
		Environment.MEDIA_MOUNTED);
		if (hasSDCard) {
			// 检查保存路径
			File Image_DIR = new File(WccScreenShots.filePath);
			if(!Image_DIR.exists()) {
				// mkdir creates only the last directory level, so the parent of
				// WccScreenShots.filePath must already exist.
				Image_DIR.mkdir();
			}
			// 选择相机还是相册对话框
			AlertDialog.Builder photoChoose = new AlertDialog.Builder(context);
			photoChoose.setTitle("请选择图片");
			photoChoose.setItems(chooseitems, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					switch (item) {
					case 0:
						try {
							Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							// The camera is told to write straight to the screenshot path, the
							// same file deleteFile removes.
							cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(WccScreenShots.detailPath)));
							// These request codes are matched by the cases in onActivityResult;
							// changing one means changing both.
							startActivityForResult(cameraIntent, 11469901);
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case 1:
						Intent photoIntent = new Intent("android.intent.action.GET_CONTENT");
						photoIntent.addCategory(Intent.CATEGORY_OPENABLE);
						photoIntent.setType("image/*");
						startActivityForResult(photoIntent, 11469904);
						break;
					}
				}
			});
			photoChoose.show();
		}
		else {
			AlertDialog.Builder dialog_fail = new AlertDialog.Builder(context);
			dialog_fail.setTitle("请插入SD卡！");
			dialog_fail.setPositiveButton("确定",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dialog_fail.show();
		}
	}
	
	// 回调函數
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 11469901:// 拍照
			try {
				Uri CameraUri;
				// On this model the photo path is resolved from the returned Uri through the
				// MediaStore DATA column; other models use detailPath, where the camera was asked
				// to write.
				if (Build.MODEL.equals("X10i")) {
					CameraUri = data.getData();
					if (CameraUri != null) {
						String[] proj = { MediaStore.Images.Media.DATA };
						// 获取游标
						Cursor actualimagecursor = managedQuery(CameraUri, proj,
								null, null, null);
						// 获得图片路径列的索引值
						int actual_image_column_index = actualimagecursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						// 将光标移至开头 ，这个很重要，不小心很容易引起越界
						actualimagecursor.moveToFirst();
						// 最后根据索引值获取图片路径
						FilePath = actualimagecursor
								.getString(actual_image_column_index);
					}
				} else {
					FilePath = WccScreenShots.detailPath;
				}

				File saveFile = new File(FilePath);
				// The file check, not resultCode, decides whether a picture is shown: it must
				// exist and be non-empty.
				if (saveFile.exists() && saveFile.length() != 0) {
					if (Build.MODEL.equals("X10i")) {
						showBitmap(FilePath);
						UploadPath = FilePath;
					} else {
						// A null path makes showBitmap fall back to detailPath. UploadPath is set
						// to the same file.
						showBitmap(null);
						UploadPath = WccScreenShots.detailPath;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 11469904:// 选择图片
			try {
				// A null data Intent throws here and the catch leaves the picture state unchanged.
				Uri originalUri = data.getData(); // 获得图片的uri
				if (originalUri != null) {
					Cursor cursor = this.getContentResolver().query(originalUri, null,
							null, null, null); // 查询游标
					try {
						cursor.moveToFirst();
						// The _data column is looked up by name and read as the file path.
						FilePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));// 获取图片的路径
					} finally {
						cursor.close();
					}
					// Only a path accepted by Validator.isEffective is previewed and used for
					// upload.
					if (Validator.isEffective(FilePath)) {
						showBitmap(FilePath); // 显示缩略图
						UploadPath = FilePath;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/** 显示选择图片 */
	private void showBitmap(String Path) {
		// A null or rejected path falls back to the screenshot file.
		if (!Validator.isEffective(Path)) {
			Path = WccScreenShots.detailPath;
		}
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle(); // 回收图片所占的内存
		}
		bitmap = ImagesManager.decodeFile(Path,8);
		// If decoding returns null, hasPicture and the button label keep their previous values.
		if (bitmap != null) {
			image.setImageBitmap(bitmap);
			btn_editpic.setText("删除图片");
			hasPicture = true;
		}
	}

}
