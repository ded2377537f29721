/*
 * Lets the user write a comment, optionally with a star rating and a recorded voice clip, and
 * sends it for the item named by the intent extras. onCreate reads the extras, wires the views,
 * caps the text at 300 characters and builds a cancelable progress dialog and the handler that
 * receives replies. Submitting checks the input, packs a WccMapCache request that names myHandler
 * as its callback, and posts it to the application handler. Replies come back to myHandler as
 * SearchFinished messages, and SHOW_DIALOG and CLOSE_DIALOG messages toggle the progress dialog
 * and isSubmmiting. The key string tags every request from this instance, so dialog cancel and
 * onDestroy can cancel them.
 */
package com.dalvaza.compare;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Toast;

import com.dalvaza.R;
import com.dalvaza.WccActivity;
import com.dalvaza.WccApplication;
import com.dalvaza.user.WccLoginActivity;
import com.cydalia.audio.AudioRecordControl;
import com.cydalia.datacenter.UserDetailInfo;
import com.cydalia.datacenter.UserInfo;
import com.cydalia.datacenter.WccConfigure;
import com.cydalia.util.FileManager;
import com.cydalia.util.HardWare;
import com.cydalia.util.MessageConstant;
import com.cydalia.util.Validator;
import com.cydalia.util.WccMapCache;

public class MyCommentActivity extends WccActivity{
	
	private final String TAG = "MyCommentActivity";

	private Button btn_back;
	private Button btn_submit;
	
	private EditText et_mycomment;
	private RatingBar ratingBar;
	
	private AudioRecordControl audioControl;
	
	private ProgressDialog pd;
	private String str_comment = "";
	private String str_userpoint = "";
	/**
	 * Stays "0" until a submit overwrites it with the whole-number rating.
	 */
	private String point = "0";
	/**
	 * Blocks repeat submits; SHOW_DIALOG sets it, and CLOSE_DIALOG or cancelling the dialog clears
	 * it.
	 */
	private boolean isSubmmiting = false;
	/**
	 * Keeps the limit toast to one showing per overflow; it is set again only once the text is
	 * back to 299 characters or fewer.
	 */
	private boolean warn_flag = true;
	private String pkid;
	String antifakeId;
	String brandId,mallId;
	
	private String topicId;
	
	private UserInfo userinfo;
	private UserDetailInfo userDetailInfo;
	private InputMethodManager inputMethod;
	
	private Handler myHandler;
	
	String key;
	
	/**
	 * Filled from results[3] of a reply and joined as key + "@" + audioName to cancel the matching
	 * audio upload.
	 */
	private String audioName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycomment);
		// The instance hash code as a string, sent as MapKey and reused as the cancel tag.
		key = this.hashCode() + "";
		
		Intent intent = getIntent();
		
		pkid = intent.getStringExtra("barcode_info");
		topicId = intent.getStringExtra("topic_id");
		antifakeId = intent.getStringExtra("antifake_id");
		brandId = intent.getStringExtra("brandId");
		mallId = intent.getStringExtra("mallId");
		
		findViews();
		setListeners();
			
		ViewGroup.LayoutParams linearParams = et_mycomment.getLayoutParams(); //取控件当前的布局参数
		linearParams.height=HardWare.getScreenHeight(this)/3;// 控件的高设成屏幕高度的三分之一
		et_mycomment.setLayoutParams(linearParams);
		
		et_mycomment.addTextChangedListener(new TextWatcher() {
			CharSequence str_text = "";
			int start = 0;
			int end = 0;
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				str_text = s;
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				str_text = s;
			}
			public void afterTextChanged(Editable s) {
				//设置光标位
				start = et_mycomment.getSelectionStart();
				end = et_mycomment.getSelectionEnd();
				
				// From 301 characters on, the characters from one before the cursor up to the
				// selection end are deleted and the cursor moves back one. For example, typing a
				// 301st character at the end gives start 301, so index 300 is removed and the
				// cursor lands at 300.
				int maxLen = 300;
				
				if (antifakeId != null) {
				}
				try{
					if (str_text.length()>=(maxLen+1)) {
						// 提示用户已经达到最大字数限制
						if (warn_flag) {
							Toast.makeText(MyCommentActivity.this,"您输入的字数已达到最大限制!", Toast.LENGTH_SHORT).show(); 
							warn_flag = false;
						}
						// 删除超出的字符
						((Editable) str_text).delete(start-1, end);
						//再把游标移到当前位置
						int tempSelection = start - 1;
						et_mycomment.setText(str_text);
						et_mycomment.setSelection(tempSelection);
					}else if(str_text.length() <= (maxLen-1)){
						warn_flag = true;
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
		
        // 创建进度对话框
        pd = new ProgressDialog(this);
        pd.setMessage("正在提交评论...");
        pd.setCancelable(true);
        pd.setCanceledOnTouchOutside(false);
        // Cancelling sends two cancels, one for the comment request and one for the audio upload
        // tagged with audioName.
        pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				isSubmmiting = false;
				// 取消提交评论及音频上传任务
				HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireCancel, key); 
				HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireCancel, key + "@" + audioName); 
				
			}
		});
        
        // 消息处理器
		myHandler = new Handler() {
			public void handleMessage(Message msg) {
				try {
					super.handleMessage(msg);
					switch (msg.what) {
					case MessageConstant.SearchFinished:
						// arg1 17 matches the DataType of the submit request, and showMsgByResult
						// decodes the reply.
						if (msg.arg1 == 17) {
							String[] results = (String[]) msg.obj;
							showMsgByResult(results);
						}else if(msg.arg1 == 18){
							String[] results = (String[]) msg.obj;
							if (results != null && results.length >= 2) {
								if (Validator.isEffective(results[1])) {
									Toast.makeText(MyCommentActivity.this, results[1], Toast.LENGTH_SHORT).show();
								}
								if ("0".equals(results[0])) {
									MyCommentActivity.this.setResult(RESULT_OK);
									MyCommentActivity.this.finish();
								}
							}
						}
						break;
					case MessageConstant.SHOW_DIALOG:
						if(pd != null){
							pd.show();
						}
						isSubmmiting = true;
						break;
					case MessageConstant.CLOSE_DIALOG:
						if(pd != null){
							pd.dismiss();
						}
						isSubmmiting = false;
						break;
					default:
						break;
					}
				} catch (Exception e) {
				}
			}
		};
		
		inputMethod = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		et_mycomment.clearFocus();

	}
	
	private void findViews(){
		btn_back = (Button)findViewById(R.id.btn_mycomment_back);
		btn_submit = (Button)findViewById(R.id.btn_mycomment_submit);
		
		et_mycomment = (EditText)findViewById(R.id.edit_mycomment);
		// The hint naming the 5 to 300 character range is shown only for the antifake case.
		if (antifakeId != null) {
			et_mycomment.setHint("评论(5~300个字)");
		}
		
		audioControl = (AudioRecordControl)findViewById(R.id.audiorecordconrol_bar);
		
		LinearLayout score = (LinearLayout)findViewById(R.id.lL_mycomment_score);
		ratingBar=(RatingBar) findViewById(R.id.ratingBar_mycomment);
		// The rating row appears only when a barcode_info extra was given, and submit demands a
		// rating only in that same case.
		if (pkid != null) {
			score.setVisibility(View.VISIBLE);
		}else{
			score.setVisibility(View.GONE);
		}
	}
	
	private void setListeners(){
		//设置返回按钮
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// 定义评论提交按钮
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
            	if(isSubmmiting){
                	return;
                }
				
				try {
					inputMethod.hideSoftInputFromWindow(et_mycomment.getWindowToken(), 0);
				} catch (Exception e) {
				}
				
				str_comment = et_mycomment.getText().toString();
				// Spaces and newlines are stripped before the length check, so the 5-character
				// minimum counts only the other characters, and the stripped text is what gets
				// sent.
				str_comment = str_comment.replace(" ", "");
				str_comment = str_comment.replace("\n", "");
				
				// Fractional ratings are cut down, so 3.5 stars becomes 3.
				int point_int=(int) ratingBar.getRating();
				if (point_int<=0 && pkid != null) {
					Toast.makeText(MyCommentActivity.this, "请给商品打个分吧!", Toast.LENGTH_SHORT).show();
					return;
				}
				point = point_int+"";
				
				// Recording and playback stop before hasAudio is read, so the check sees the
				// finished clip.
				audioControl.stopRecording();
				audioControl.stopPlay();
				boolean hasAudio = audioControl.hasAudio() && !audioControl.isAbort();
				// A kept voice clip lets a comment shorter than 5 characters through.
				if(!hasAudio && str_comment.length() < 5){
					Toast.makeText(MyCommentActivity.this, "您的评论过于简单,多写点吧(5个字符以上)", Toast.LENGTH_SHORT).show();
					return;
				}
				// The checks run in order and each later one overrides the earlier, so mallId
				// beats brandId, topicId and antifakeId. With none of them, type 1 uses pkid.
				int type = 1;
				String id = pkid;
				if (antifakeId != null) {
					type = 2;
					id = antifakeId;
				}
				if (topicId != null) {
					type = 3;
					id = topicId;
				}
				if (brandId != null) {
					type = 4;
					id = brandId;
				}
				if (mallId != null) {
					type = 5;
					id = mallId;
				}
				
				WccMapCache mapArgs = new WccMapCache();
				mapArgs.put("MapKey", key);
				mapArgs.put("Callback", myHandler);
				mapArgs.put("DataType", 17);
				mapArgs.put("Type", type);
				mapArgs.put("Id", id);
				mapArgs.put("Comments", str_comment);
				mapArgs.put("Points", point);
				mapArgs.put("HasAudio", hasAudio);
				if(hasAudio){
					String filepath = audioControl.getAudioFilePath();
					String duration = ""+ audioControl.getDuration();
					// A zero duration is sent as "1".
					if("0".equals(duration)){
						duration = "1";
					}
					// The MD5 of the audio file travels with its path and duration.
					String md5 = FileManager.getMD5(filepath);
					
					mapArgs.put("FilePath", filepath);
					mapArgs.put("Duration", duration);
					mapArgs.put("MD5", md5);
				}
				// The application handler does the request asynchronously and answers through the
				// Callback handler in the map.
				HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireData, mapArgs);
				
			}
		});
	}
	
	private void showMsgByResult(String[] results){
		
		// The code reads four entries: [0] error number, [1] user points, [2] message, [3] audio
		// name. A shorter or null array is treated as a network failure and offers a retry.
		if (results != null && results.length >= 4) {
			String errno = results[0];
    		String msg = results[2];
    		audioName = results[3];
			if ("0".equals(errno)) {

				// The returned points are saved to the configuration and the current user detail
				// only while a user is logged in.
				if(WccConfigure.getIsUserLogin(getApplicationContext())){
					str_userpoint = results[1];
					WccApplication ac = (WccApplication)getApplication();
					userinfo = ac.getDataProvider().getCurUserInfo();

					WccConfigure.setUserPoints(getApplicationContext(), str_userpoint);
					if (userinfo != null) {
						userDetailInfo = userinfo.getDetailinfo();
					}
					if(userinfo != null && userDetailInfo != null){
						userDetailInfo.setCurScore(str_userpoint);
					}
				}
				
				if (Validator.isEffective(msg)) {
					Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
				}
				
				setResult(RESULT_OK);
				finish();
			} else if("254".equals(errno)){
				Toast.makeText(this, "网络服务异常,提交评论失败!", Toast.LENGTH_SHORT).show();
				showAlertDlg();
			}else if("1".equals(errno) || "2".equals(errno) || "3".equals(errno) || "4".equals(errno)){
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			}else if("100".equals(errno)){
				Toast.makeText(this, "登录异常，请重新登录！", Toast.LENGTH_SHORT).show();
				// For code 100 the login state and cached user info are cleared before the login
				// screen opens with need_back.
				WccConfigure.setUserLoginOut(getApplicationContext());
				WccApplication application = (WccApplication)this.getApplication();
				application.getDataProvider().freeUserInfo();
				
				Intent intent = new Intent(this, WccLoginActivity.class);
				intent.putExtra("need_back", true);
				startActivity(intent);
			}else if("255".equals(errno)){
				Toast.makeText(this, "未知错误,提交评论失败!", Toast.LENGTH_SHORT).show();
				showAlertDlg();
				
			}else {
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, "网络服务异常,提交评论失败!", Toast.LENGTH_SHORT).show();
			showAlertDlg();
		}
	}
	
	/**
	 * Retry calls performClick on the submit button, so it reruns every check, including the
	 * isSubmmiting guard.
	 */
	void showAlertDlg(){
		 AlertDialog.Builder b = new AlertDialog.Builder(this);
         b.setMessage("提交失败,请重试");
         b.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int which) {
             }
         });
         b.setPositiveButton("重试", new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int whichButton) {
            	// 重新提交
            	 btn_submit.performClick();
             }
         });
         b.setCancelable(true);
         b.show();
	}
	
	@Override
	protected void onPause() {
		// Stops recording and playback when the screen leaves the foreground.
		audioControl.stopRecording();
		audioControl.stopPlay();
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// Cancels pending requests with the same tags as a dialog cancel, releases the audio
		// control, dismisses a showing dialog and unbinds drawables from the root layout.
		HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireCancel, key); 
		HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireCancel, key + "@" + audioName); 
		audioControl.stopRecording();
		audioControl.stopPlay();
		audioControl = null;
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		
		HardWare.unbindDrawables(findViewById(R.id.WccMyCommentLayout));
		super.onDestroy();
	}
}
