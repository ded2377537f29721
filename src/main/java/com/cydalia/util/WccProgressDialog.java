/*
 * Dialog that shows a looping frame animation and an optional message, docked at the bottom of the
 * screen at full screen width. The constructors only store the context and message; the views are
 * looked up in onCreate. Until onCreate runs, setMeeage, startAnim and stopAnim have no views to
 * act on. Only the message given to the constructor is applied when the dialog is created.
 */
package com.cydalia.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvaza.R;

public class WccProgressDialog extends Dialog {
	private String TAG = "WccProgressDialog";
	
	private TextView tvMessage;
	private ImageView imgAnim;
	private Context context;
	private String message;
	private AnimationDrawable anim;
	
	public WccProgressDialog(Context context){
		super(context);
		init(context, 0, null);
	}
	
	public WccProgressDialog(Context context, int theme) {
		super(context, theme);
		init(context, theme, null);
	}
	
	public WccProgressDialog(Context context, String message) {
		super(context);
		init(context, 0, message);
	}
	
	private void init(Context context,int theme,String message) {
		this.context = context;
		this.message = message;
		// The back key can cancel the dialog, but a touch outside it cannot.
		setCancelable(true);
		setCanceledOnTouchOutside(false);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		window.setContentView(R.layout.wccprogressdialog);
		WindowManager.LayoutParams params = window.getAttributes();
		// Multiplying by 320 and dividing by 320 leaves the value unchanged, so the width is the
		// full screen width.
		params.width = HardWare.getScreenWidth(context)*320/320;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.BOTTOM;
		window.setAttributes(params);
		findViews();
		setInfos();
	}
	
	private void findViews() {
		imgAnim = (ImageView)findViewById(R.id.img_anim);
		// The drawable from R.anim.loading is cast to AnimationDrawable and set to loop, so it
		// must be a frame animation.
		imgAnim.setImageResource(R.anim.loading);
		tvMessage = (TextView)findViewById(R.id.tv_message);
		anim = (AnimationDrawable)imgAnim.getDrawable();
		anim.setOneShot(false);
		
	}
	
	private void setInfos(){
		setMeeage(message);
	}
	
	public void setMeeage(String message) {
		// The text is changed only after onCreate, and only for a message Validator.isEffective
		// accepts; otherwise the layout's text stays. This does not update the stored message
		// field.
		if(tvMessage!=null && Validator.isEffective(message))
			tvMessage.setText(message);
	}
	
	public void startAnim(){
		if(anim!=null){
			// AnimationDrawable.start does nothing while the animation is already running, so
			// stopping first makes each call restart it.
			anim.stop();
			anim.start();
		}
	}
	
	public void stopAnim(){
		if(anim!=null)
			anim.stop();
	}
}
