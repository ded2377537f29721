/*
 * Runs a camera barcode scanner: the surface callbacks open the shared camera driver, and
 * CaptureActivityHandler drives a cycle between the preview, the decode thread and the autofocus
 * requests. When a frame decodes, handleDecodeExternally names the format, beeps for EAN and UPC
 * codes, and passes the text to processScanResult. That method opens either an anti-fake inquiry
 * screen or the Hisense screen, or opens nothing for the other listed formats. Manual entry goes
 * through BarcodeInputActivity and comes back by onActivityResult. The surface must be destroyed,
 * or close called, so the decode thread is joined before the camera driver is released.
 */
package com.dalvaza.scan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvaza.R;
import com.dalvaza.WccActivity;
import com.dalvaza.WccApplication;
import com.dalvaza.compare.AntifakeInquireActivity;
import com.dalvaza.compare.HisenseActivity;
import com.dalvaza.compare.WccCommodityActivity;
import com.dalvaza.horoscope.HoroscopeView;
import com.cydalia.common.Gc2dResult;
import com.cydalia.common.GcResult;
import com.cydalia.datacenter.BarcodeInfo;
import com.cydalia.datacenter.CommodityInfo;
import com.cydalia.datacenter.ExtFuncConfigInfo;
import com.cydalia.datacenter.ImageAble;
import com.cydalia.datacenter.ImagesManager;
import com.cydalia.datacenter.ImagesNotifyer;
import com.cydalia.datacenter.MallGroupInfo;
import com.cydalia.datacenter.WccConfigure;
import com.cydalia.listener.OnImageUpdateListener;
import com.cydalia.match.ccmatch_result_t;
import com.cydalia.util.HardWare;
import com.cydalia.util.MessageConstant;
import com.cydalia.util.WccConstant;
import com.cydalia.util.WccImageView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

public final class BarcodeScanActivity extends WccActivity implements SurfaceHolder.Callback {

	public static String TAG = "BarScan";
	/**
	 * Vibration length in milliseconds, passed to Vibrator.vibrate on each product-code hit.
	 */
	private static final long VIBRATE_DURATION = 200L;
	/**
	 * Request code used to match the manual-input result in onActivityResult.
	 */
	private static final int kInputRequestCode = 0;
	/**
	 * SUCCESS lets restartPreviewAndDecode start a cycle, PREVIEW means a frame request or
	 * autofocus is pending, and DONE is set once the handler quits.
	 */
	private enum State {
		PREVIEW, SUCCESS, DONE
	}

	private WccImageView btn_flash_switch;
	private WccImageView btn_input;
	private WccImageView btn_cancel;
	private Button btnBack;
	private ViewfinderView viewfinderView;
	/**
	 * True while the preview surface exists, so that beginPreview and surfaceCreated open the
	 * camera only once per surface.
	 */
	private boolean hasSurface;
	/**
	 * Created in initCamera and cleared in close; it also receives DecodeFail and ImageChanged
	 * messages sent from this activity.
	 */
	private CaptureActivityHandler handler;
	private boolean playBeep = true;
	private boolean vibrate;

	private LinearLayout barscan_bottomlayout;
	private Button hisense_btn;
	private TextView hisense_name_tv;
	private WccImageView hisense_img;
	private TextView hisense_super_tv;
	private TextView hisense_cost_tv;

	private Bitmap bmp_flashOn;
	private Bitmap bmp_flashOff;
	private Bitmap bmp_cancel;
	private Bitmap bmp_input;
	private Bitmap bmp_scan_info;

	private SurfaceView surfaceView;
	private BarcodeInfo barcodeInfo;
	private List<MallGroupInfo> malls;
	private MallGroupInfo mall;
	private CommodityInfo commodityDetailInfo;
	/**
	 * Taken from the launching intent and forwarded to BarcodeInputActivity.
	 */
	private int scanType;
	private MediaPlayer mediaPlayer;

	ProgressDialog pd;

	/**
	 * Camera identifier from the launching intent, which a manual-input result may replace; passed
	 * to openDriver.
	 */
	private String camera;
	/**
	 * Hold the last decoded text and format so the Hisense button can broadcast them.
	 */
	private String hisense_result;
	private String hisense_type;
	private ImagesNotifyer imagesnotifyer;

	/**
	 * Handles only SHOW_DIALOG and CLOSE_DIALOG for the progress dialog; any exception while
	 * handling finishes the activity.
	 */
	Handler mainhandler = null;
	FrameLayout mainLayout;
	private RelativeLayout banner_and_info;

	/**
	 * Music stream volume read before initBeepSound raises it, and written back in onDestroy.
	 */
	int lastVolume;
	AudioManager mAudioManager;

	boolean HasNewIntent = true;
	private String str_commodity_name="";

	/**
	 * In the rotated layout, all five bitmaps are decoded and turned 180 degrees. Otherwise only
	 * the two flash bitmaps exist and the other three stay null, which is why onDestroy checks
	 * them. The camera is not touched here; it opens from onResume.
	 */
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		try {
			System.gc();
		} catch (Exception e) {
		}

		super.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		

		Intent intent = getIntent();
		scanType = intent.getIntExtra("ScanType", 0);
		camera = intent.getStringExtra("camera");
		
        // Stores the requested camera in configuration before any layout or camera work starts.
        WccConfigure.setHisenseCamera(getApplicationContext(), camera);

		if (HardWare.needRotate180Layout()) {
			setContentView(R.layout.barcodescan_180);
			bmp_flashOn = ImagesManager.Rotate(ImagesManager.decodeResource(this, R.drawable.scan_flash_on), 180f);
			bmp_flashOff = ImagesManager.Rotate(ImagesManager.decodeResource(this, R.drawable.scan_flash_off), 180f);
			
			bmp_scan_info  = ImagesManager.Rotate(ImagesManager.decodeResource(this, R.drawable.scan_info), 180f);
			bmp_cancel = ImagesManager.Rotate(ImagesManager.decodeResource(this, R.drawable.goback_nor), 180f);
			bmp_input = ImagesManager.Rotate(ImagesManager.decodeResource(this, R.drawable.goinput_nor), 180f);
		}
		else {
			setContentView(R.layout.barcodescan);
			bmp_flashOn = ImagesManager.decodeResource(this, R.drawable.scan_flash_on);
			bmp_flashOff = ImagesManager.decodeResource(this, R.drawable.scan_flash_off);
		}
		

        mainLayout = (FrameLayout) findViewById(R.id.barcode_scan_view);
        
		// Flash switch
		btn_flash_switch = (WccImageView) findViewById(R.id.btn_flash_switch);
		btn_input = (WccImageView) findViewById(R.id.btn_input);
		btn_cancel = (WccImageView) findViewById(R.id.btn_cancel);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		imagesnotifyer = new ImagesNotifyer();
		barscan_bottomlayout = (LinearLayout) findViewById(R.id.barscan_bottomlayout);
		barscan_bottomlayout.setVisibility(View.GONE);
		hisense_name_tv = (TextView) findViewById(R.id.hisense_name_tv);
		hisense_btn = (Button) findViewById(R.id.hisense_btn);
		hisense_img = (WccImageView) findViewById(R.id.hisense_img);
		hisense_super_tv = (TextView) findViewById(R.id.hisense_super_tv);
		hisense_cost_tv = (TextView) findViewById(R.id.hisense_cost_tv);
		// Broadcasts the commodity name loaded by a SearchFinished message, together with the last
		// decoded text and format, then closes the scanner.
		hisense_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent("com.cydalia.hisense.food");
				intent.putExtra("result", str_commodity_name);
				intent.putExtra("barcode", hisense_result);
				intent.putExtra("type", hisense_type);
                sendBroadcast(intent);
                finish();
			}
		});

		if (HardWare.needRotate180Layout()) {
			WccImageView scan_info = (WccImageView) findViewById(R.id.scan_info);
			scan_info.setImageBitmap(bmp_scan_info);
			btn_input.setImageBitmap(bmp_input);
			btn_cancel.setImageBitmap(bmp_cancel);
		}
		
		// The saved flash preference picks the first icon; CaptureActivityHandler applies the same
		// preference to the camera when it starts.
		if (WccConfigure.getBarcodeFlashMode(getApplicationContext())){
			btn_flash_switch.setImageBitmap(bmp_flashOn); 
		}
		else{
			btn_flash_switch.setImageBitmap(bmp_flashOff); 
		}

		btn_flash_switch.setOnClickListener(onBtnSwitchClickListener);
		btn_input.setOnClickListener(onBtnInputClickListener);
		btn_cancel.setOnClickListener(onBtnRotateClickListener);

		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		hasSurface = false;
		handler = null;

		// Cancelling the dialog, for example with back, dismisses it and ends the activity.
		pd = new ProgressDialog(this);
		pd.setMessage("正在查询，请稍候......");
		pd.setCancelable(true);
		pd.setCanceledOnTouchOutside(false);
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				BarcodeScanActivity.this.finish();
			}
		});

		mainhandler = new Handler() {

			public void handleMessage(Message msg) {
				try {
					super.handleMessage(msg);
					switch (msg.what) {
					case MessageConstant.SHOW_DIALOG: // show progress dialog
						if (pd != null) {
							pd.show();
						}
						break;
					case MessageConstant.CLOSE_DIALOG: // dismiss progress dialog
						if (pd != null) {
							pd.dismiss();
						}
						break;
					default:
						break;
					}
				} catch (Exception e) {
					finish();
				}
			}
		};


	}

	/**
	 * 停止自动亮度调节
	 * 
	 * @param activity
	 */
	public static void stopAutoBrightness(Activity activity) {
		// Writes a global system setting, so it needs the platform's write-settings permission and
		// affects every app.
		Settings.System.putInt(activity.getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
	}

	/**
	 * 设置activity的屏幕亮度
	 * 
	 * @param activity
	 * @param brightness
	 *            亮度值 0-255
	 */
	public static void setBrightness(Activity activity, int brightness) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// Maps 0 to 255 onto the window's 0.0 to 1.0 brightness. For example, 128 gives about
		// 0.502.
		lp.screenBrightness = Float.valueOf(brightness) * (1f / 255f);
		activity.getWindow().setAttributes(lp);
	}

	/**
	 * 设置屏幕亮度，并保存
	 * 
	 * @param resolver
	 *            ContentResolver对象
	 * @param brightness
	 *            屏幕亮度值
	 */
	public static void saveBrightness(ContentResolver resolver, int brightness) {
		// Writes the system-wide brightness and then notifies observers registered on that
		// setting's URI.
		Uri uri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
		Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS,
				brightness);
		// 通知改变
		resolver.notifyChange(uri, null);
	}

	public final View.OnClickListener onBtnInputClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(BarcodeScanActivity.this, BarcodeInputActivity.class);
			intent.putExtra("ScanType", scanType);
			BarcodeScanActivity.this.startActivityForResult(intent, kInputRequestCode);
		}
	};

	public final View.OnClickListener onBtnRotateClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * The stored preference is the source of truth; each tap flips it, swaps the icon and switches
	 * the camera flash to match.
	 */
	public final View.OnClickListener onBtnSwitchClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			boolean onOff = WccConfigure
					.getBarcodeFlashMode(getApplicationContext());
			if (onOff == true) {
				WccConfigure.setBarcodeFlashMode(getApplicationContext(),
						false);
				btn_flash_switch.setImageBitmap(bmp_flashOff);
				((WccApplication) getApplication()).getCamera().turnOnOffFlash(
						false);
			} else {
				WccConfigure.setBarcodeFlashMode(getApplicationContext(), true);
				btn_flash_switch.setImageBitmap(bmp_flashOn);
				((WccApplication) getApplication()).getCamera().turnOnOffFlash(
						true);
			}
		}
	};

	/**
	 * An OK result with data runs the typed code through the same processScanResult path as a
	 * camera decode. A cancel closes the scanner, and any other result code leaves it open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case kInputRequestCode:
			if (resultCode == Activity.RESULT_OK && data != null) {
				String result = data.getStringExtra("scan_result");
				String type = data.getStringExtra("result_type");
				String bmpName = data.getStringExtra("barcode_bitmap");
				
				camera = data.getStringExtra("camera");
				
				processScanResult(this, result, type, bmpName);
			} else if (resultCode == Activity.RESULT_CANCELED) {
				finish();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Either opens the camera now or defers that to surfaceCreated, depending on whether the
	 * surface survived the pause.
	 */
	private void beginPreview() {
		// 继续扫描
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			// The activity was paused but not stopped, so the surface still
			// exists.
			// Therefore surfaceCreated() won't be called, so init the camera
			// here.
			initCamera(surfaceHolder);
		} else {
			// Install the callback and wait for surfaceCreated() to init the
			// camera.
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		// The viewfinder is made visible again in both branches, so a resumed scan always shows
		// it.
		resetStatusView();
		playBeep = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Hides the flash toggle on models that the check lists as having no flash.
		if (WccConstant.checkSpecialModelNoFlash()) {
			btn_flash_switch.setVisibility(View.GONE);
		}
		
		surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		if (surfaceView != null) {
			beginPreview();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Dismisses the dialog before super.onDestroy so it is not left attached to a dying window.
	 * The stream volume raised for the beep is restored, and the flash bitmaps are recycled
	 * unconditionally because onCreate always decodes them.
	 */
	@Override
	protected void onDestroy() {
		if(pd != null) pd.dismiss();
		super.onDestroy();
		if (mAudioManager != null) {
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, lastVolume, 0);
		}
		mAudioManager = null;
		bmp_flashOn.recycle();
		bmp_flashOff.recycle();
		if (bmp_scan_info != null){
			bmp_scan_info.recycle();
		}
		if (bmp_input != null){
			bmp_input.recycle();
		}
		
		if (bmp_cancel != null){
			bmp_cancel.recycle();
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * Stops the decode handler first, which blocks until the decode thread ends, and only then
	 * closes the camera driver, so no frame request reaches a closed camera.
	 */
	private void close() {
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		((WccApplication) getApplication()).getCamera().closeDriver();
		
		try {
			System.gc();
		} catch (Exception e) {
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	/**
	 * The guard keeps a repeated callback from opening the driver twice.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	/**
	 * Stops viewfinder drawing before the camera is closed, and clears hasSurface so the next
	 * beginPreview installs the callback again.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		viewfinderView.stopDraw();
		close();
		hasSurface = false;
	}

	/**
	 * Match code 12 opens the commodity screen with a fixed EAN-13 code; any other code opens the
	 * horoscope view carrying the match key.
	 */
	private void handleMatch(ccmatch_result_t result) {
		Intent intent = null;
		
		if (result.match == 12){
			intent = new Intent(this, WccCommodityActivity.class);
			intent.putExtra("scan_result", "6925303773106");
			intent.putExtra("result_type", "EAN-13");
			intent.putExtra("RequireAction", 11469301);
		}
		else{
			intent = new Intent(this, HoroscopeView.class);
			intent.putExtra("horoscope_companyname", "tongyi");
			intent.putExtra("horoscope_barcode", "6925303722500");
			intent.putExtra("match_key", result.match);
		}
		

		startActivity(intent);
		finish();
	}

	/**
	 * Passes only the decoder result that matches whichLib, leaving the other argument null. Any
	 * other whichLib value does nothing.
	 */
	private void handleDecode(int whichLib, GcResult g_rawResult,
			Gc2dResult g_2dResult, String barcode) {
		
		// 11469202: raw 1D decoder result, 11469204: 2D decoder result
		if (whichLib == 11469202){
			handleDecodeExternally(whichLib, g_rawResult, null, barcode);
		}
		else if (whichLib == 11469204){
			handleDecodeExternally(whichLib, null, g_2dResult, barcode);
		}
	}
	
	/**
	 * For a raw 1D result, the bytes become text through convertDataToString and the numeric type
	 * becomes a format name. An unknown type leaves the format empty, sends no DecodeFail, and so
	 * goes on to precessOther. For a 2D result, both values come straight from the result object.
	 * Either way the text and format are stored for the Hisense button before processing.
	 */
	private void handleDecodeExternally(int whichLib, GcResult g_rawResult, Gc2dResult g_2dResult, String barcode) {
		String resultString = "";
		String resultFormat = "";
		if (whichLib == 11469202){
			resultString = convertDataToString(g_rawResult.result);
			// product codes beep; other formats ask the decoder to keep scanning
			switch (g_rawResult.type) {
			case 8:
				resultFormat = "EAN-8";
				playBeepSoundAndVibrate();
				break;
			case 9:
				resultFormat = "UPC-8";
				playBeepSoundAndVibrate();
				break;
			case 12:
				resultFormat = "UPC-12";
				playBeepSoundAndVibrate();
				break;
			case 13:
				resultFormat = "EAN-13";
				playBeepSoundAndVibrate();
				break;
			case 39:
				resultFormat = "Code39";
				// Scanning resumes through DecodeFail, and processScanResult then opens nothing
				// for this format because it is in its skip list.
				HardWare.sendMessage(handler, MessageConstant.BarcodeDecodeMsg.DecodeFail);
				break;
			case 64:
				resultFormat = "QR_CODE";
				HardWare.sendMessage(handler, MessageConstant.BarcodeDecodeMsg.DecodeFail);
				break;
			case 128:
				resultFormat = "Code128";
				HardWare.sendMessage(handler, MessageConstant.BarcodeDecodeMsg.DecodeFail);
				break;
			case 129:
				resultFormat = "WEPC";
				HardWare.sendMessage(handler, MessageConstant.BarcodeDecodeMsg.DecodeFail);
				break;
			case 130:
				resultFormat = "DM_CODE";
				HardWare.sendMessage(handler, MessageConstant.BarcodeDecodeMsg.DecodeFail);
				break;
			default:
				break;
			}
		}
		else if (whichLib == 11469204){
			resultString = g_2dResult.getResult();
			resultFormat = g_2dResult.getFormat();
		}
		
		hisense_result = resultString;
		hisense_type = resultFormat;
		
		processScanResult(this, resultString, resultFormat, barcode);
	}

	/**
	 * Only codes that are not EAN-13 or EAN-8, and only when a config exists, are tested for an
	 * anti-fake prefix. For example, a Code128 text such as "ABC123" checks "ABC". A match opens
	 * AntifakeInquireActivity; everything else opens HisenseActivity with the bitmap name.
	 */
	private static Intent precessOther(Activity act, String response, String type, ExtFuncConfigInfo config, String bmpName){
		
		Intent intent;
		boolean bIsAutiFakeCode = false;
		if(null != config && !(type.equals("EAN-13") || type.equals("EAN_13")
				|| type.equals("EAN-8") || type.equals("EAN_8")))
		{
			// The prefix is the first three characters, which substring requires the response to
			// have.
			String  preFix =  response.substring(0, 3);
			bIsAutiFakeCode = config.isAntifakeCode(preFix);
		}
		if(bIsAutiFakeCode)
		{			
			intent = new Intent(act, AntifakeInquireActivity.class);
		}
		else
		{
			intent = new Intent(act, HisenseActivity.class);
			intent.putExtra("barcode_bitmap", bmpName);
		}
		
		return intent;
	}
	
	/**
	 * The caller's activity receives the new screen and is finished, so a matched format ends the
	 * scan. For a skipped format no intent is built and the scanner stays open.
	 */
	public void processScanResult(Activity act, String response, String type, String bmpName) {
		ExtFuncConfigInfo config = ((WccApplication) act.getApplication()).getDataProvider().getExtFuncConfig();
		// The trimmed text is what both the prefix test and the "scan_result" extra use.
		String barcode = response.trim();
		Intent intent = null;
		// these formats open no result screen
		if (type.equals("QR_CODE") || type.equals("DM_CODE")
				|| type.equals("WEPC") || type.equals("Code39")
				|| type.equals("Code128") || type.equals("CODE_39")
				|| type.equals("CODE_128") || type.equals("MAN_INPUT")
				|| type.equals("HCODE")) {
		} else {
			intent = precessOther(act, barcode, type, config, bmpName);
		}

		if (intent != 
				null) {
			intent.putExtra("scan_result", barcode);
			intent.putExtra("result_type", type);
			intent.putExtra("RequireAction", 11469301);
			act.startActivity(intent);
			act.finish();
		}
	}

	private void resetStatusView() {
		viewfinderView.setVisibility(View.VISIBLE);
	}

	/**
	 * On a first failure, the driver is closed, the screen is forced to portrait, and after 100 ms
	 * one more open is tried. If that also fails, the camera layout is hidden and a dialog offers
	 * only closing; the early return means no decode handler is created.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			((WccApplication) getApplication()).getCamera().openDriver(surfaceHolder, camera);
		} catch (Exception e) {
			try {
				close();
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				Thread.sleep(100);
				((WccApplication) getApplication()).getCamera().openDriver(surfaceHolder, camera);
			} catch (Exception ee) {
				ee.printStackTrace();

				mainLayout.setVisibility(View.GONE);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

				AlertDialog.Builder alertdlg;
				alertdlg = new AlertDialog.Builder(this);
				alertdlg.setTitle("无法打开设备");
				alertdlg.setMessage("请检查您的相机是否正常, \n您可以重启手机后再次尝试。");
				alertdlg.setPositiveButton("关闭",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								BarcodeScanActivity.this.finish();
							}
						});
				alertdlg.show();
				return;
			}
		}

		// Reusing an existing handler keeps a second decode thread from starting on the same
		// camera.
		if (handler == null) {
			handler = new CaptureActivityHandler(
					(WccApplication) getApplication());
		}
		
		Rect framingRect = ((WccApplication) getApplication()).getCamera().getFramingRect();
        banner_and_info = (RelativeLayout) findViewById(R.id.banner_and_info);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)banner_and_info.getLayoutParams();
        // The banner is as wide as the gap left of the framing rectangle. For example, a framing
        // rectangle starting at x = 120 gives a 120-pixel banner.
        params.width = framingRect.left;
        banner_and_info.setLayoutParams(params);
	}

	/**
	 * Built only once per activity. The first call saves the music volume, raises it, and prepares
	 * the beep from a raw resource. If the data source cannot be set, mediaPlayer is released and
	 * stays null, and the next call tries again.
	 */
	private void initBeepSound() {
		try {
			if (mediaPlayer == null) {
			
				setVolumeControlStream(AudioManager.STREAM_MUSIC);
				mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
				lastVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				// Sets the stream to 80 percent of its maximum, truncated. For example, a maximum
				// of 15 gives 12.
				mAudioManager.setStreamVolume(
						AudioManager.STREAM_MUSIC,
						(int) (mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.8),
						0);
		
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.setOnCompletionListener(null);
				AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
				try {
					mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
					file.close();
					mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
					mediaPlayer.prepare();
				} catch (IOException e) {
					mediaPlayer.release();
					mediaPlayer = null;
				}
			}
		} catch (Exception ee) {
			ee.printStackTrace();
		}
	}

	/**
	 * Player-level volume applied on top of the raised stream volume.
	 */
	private static final float BEEP_VOLUME = 0.10f;

	/**
	 * Re-reads the beep and vibrate settings on every hit, so changes apply without a restart. If
	 * the player could not be prepared, the start call throws and the catch swallows it, and
	 * vibration is then skipped as well.
	 */
	private void playBeepSoundAndVibrate() {
		try {
			playBeep = WccConfigure.getIsPlayBeep(getApplicationContext());
			if (playBeep) {
				initBeepSound();
				mediaPlayer.start();
			}

			vibrate = WccConfigure.getIsVibrate(getApplicationContext());
			if (vibrate) {
				Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(VIBRATE_DURATION);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	public void drawInRange(boolean inRange) {
		viewfinderView.drawInRange(inRange);
	}

	/**
	 * Back finishes the activity only while the camera reports an active preview; otherwise it
	 * falls through to the default handling. The camera and focus keys are always consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (((WccApplication) getApplication()).getCamera().isPreview()) {
				finish();
				return true;
			}
			break;

		case KeyEvent.KEYCODE_CAMERA:
		case KeyEvent.KEYCODE_FOCUS:
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public Handler getHandler() {
		return handler;
	}

	/**
	 * Runs on the main thread and owns the decode thread. Each DecodeFail, or each success from a
	 * non-raw decoder, asks the camera for one more preview frame, so decoding continues one frame
	 * at a time until quitSynchronously.
	 */
	private class CaptureActivityHandler extends Handler {
		private DataThread decodeThread;
		private State state;
		public CaptureActivityHandler(WccApplication app) {
			// Starting in SUCCESS is what allows the restartPreviewAndDecode call below to begin
			// the first cycle.
			state = State.SUCCESS;
			decodeThread = new DataThread(app, this);
			decodeThread.start();
			((WccApplication) getApplication()).getCamera().startPreview();
			((WccApplication) getApplication()).getCamera().turnOnOffFlash(
					WccConfigure.getBarcodeFlashMode(BarcodeScanActivity.this));
			restartPreviewAndDecode();
		}

		@Override
		public void handleMessage(Message message) {
			try {
				super.handleMessage(message);
				switch (message.what) {
				case MessageConstant.BarcodeDecodeMsg.DecodeSuccess: // decode succeeded
					int which = message.arg1;
					state = State.SUCCESS;
					DecodeThread.DecodeResult result = (DecodeThread.DecodeResult) message.obj;
					String barcode = result.bmpName;
					
					// Only raw 1D results reach handleDecode. Results from any other decoder are
					// dropped, and the next frame is requested.
					if (which == 11469202){
						handleDecode(which, (GcResult) result.obj, null, barcode);
					} else {
						state = State.PREVIEW;
						((WccApplication) getApplication()).getCamera().requestPreviewFrame(decodeThread.getHandler(), MessageConstant.BarcodeDecodeMsg.DECODE);
					}
					break;
				case MessageConstant.BarcodeDecodeMsg.DecodeFail: // decode failed: request the next preview frame
					state = State.PREVIEW;
					((WccApplication) getApplication()).getCamera().requestPreviewFrame(decodeThread.getHandler(), MessageConstant.BarcodeDecodeMsg.DECODE);
					break;
				case MessageConstant.BarcodeDecodeMsg.INRANGE:
					drawInRange(true);
					break;
				case MessageConstant.BarcodeDecodeMsg.OUTRANGE:
					drawInRange(false);
					break;
				case MessageConstant.SearchFinished: // commodity info loaded
					// Only search results with arg1 equal to 5 are shown. A null error type or
					// "255" hides the bottom panel; any other value fills it from the commodity
					// and its first mall.
					if (5 == message.arg1) {
						barcodeInfo = (BarcodeInfo) message.obj;
						if (barcodeInfo.getErrorType() == null
								|| barcodeInfo.getErrorType().equals("255")) {
							barscan_bottomlayout.setVisibility(View.GONE);
						} else {
							if (imagesnotifyer != null) {
								imagesnotifyer.Clear();
							}
							commodityDetailInfo = barcodeInfo.getCommodity();
							malls = barcodeInfo.getAllMalls();
							// Reads the first mall, so this branch needs a non-empty mall list;
							// otherwise the exception is caught and printed, leaving the panel as
							// it was.
							mall = malls.get(0);
							String supermarket = mall.getName();
							String cost = mall.getPrice();

							str_commodity_name = commodityDetailInfo.getName();

							barscan_bottomlayout.setVisibility(View.VISIBLE);
							hisense_name_tv.setText(str_commodity_name);
							hisense_super_tv.setText(supermarket);
							hisense_cost_tv.setText(cost);
							// The view is registered under mall.toString(), the same key that
							// ImageListener later sends, so ImageChanged can find it.
							imagesnotifyer.putTag(mall.toString(),
									mall, hisense_img);
							Bitmap bmp = mall.LoadBitmap(new ImageListener(mall));
							if (bmp == null || bmp.isRecycled()) {
								hisense_img.setImageResource(R.drawable.default_bmp);
							} else {
								hisense_img.setImageBitmap(bmp);
							}
						}

					}
					break;
				case MessageConstant.ImageChanged: // image downloaded
					imagesnotifyer.UpdateView((String) message.obj);
					break;
				case MessageConstant.BarcodeDecodeMsg.AUTOFOCUS: // autofocus
					// Autofocus is requested again only while previewing, which stops the
					// autofocus loop once a result is accepted or the handler quits.
					if (state == State.PREVIEW) {
						try {
							((WccApplication) getApplication()).getCamera()
									.requestAutoFocus(this, MessageConstant.BarcodeDecodeMsg.AUTOFOCUS);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Does nothing unless the state is SUCCESS, so a second call cannot queue two frame
		 * requests.
		 */
		private void restartPreviewAndDecode() {
			if (state == State.SUCCESS) {
				state = State.PREVIEW;
				((WccApplication) getApplication()).getCamera().requestPreviewFrame(decodeThread.getHandler(),
						MessageConstant.BarcodeDecodeMsg.DECODE);
				try {
					Message message = obtainMessage(MessageConstant.BarcodeDecodeMsg.AUTOFOCUS, Boolean.valueOf(true));
					// The first autofocus waits 1500 ms after the preview starts.
					sendMessageDelayed(message, 1500L);
				} catch (Exception e) {
				}
				drawViewfinder();
			}
		}

		/**
		 * Removing queued decode results means none is handled after the camera stops. The join
		 * blocks the calling thread until the decode thread exits; an interrupt is ignored and the
		 * thread reference is dropped anyway.
		 */
		public void quitSynchronously() {
			state = State.DONE;
			((WccApplication) getApplication()).getCamera().stopPreview();
			removeMessages(MessageConstant.BarcodeDecodeMsg.DecodeSuccess);
			removeMessages(MessageConstant.BarcodeDecodeMsg.DecodeFail);
			// ask the decode thread to quit
			HardWare.sendMessage(decodeThread.getHandler(), MessageConstant.BarcodeDecodeMsg.QUIT_DECODE);
			try {
				decodeThread.join();
			} catch (InterruptedException e) {
			}

			decodeThread = null;
		}
	}


	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Forwards an image-ready event to the decode handler as ImageChanged, keyed by the item's
	 * string form; a null item sends nothing.
	 */
	class ImageListener implements OnImageUpdateListener {
		ImageAble info;

		ImageListener(ImageAble info) {
			this.info = info;
		}

		public void OnImageUpdate() {
			if (info != null) {
				HardWare.sendMessage(handler, MessageConstant.ImageChanged, info.toString());
			}
		}
	}
	
	/**
	 * Returns null if the chosen charset is not supported, since the exception is only printed.
	 */
	public static String convertDataToString(byte[] codeBytes) {
		String resultStr = null;
		try {
			String encoding = getDataEncoding(codeBytes, 0, codeBytes.length);
			resultStr = new String(codeBytes, 0,  codeBytes.length, encoding);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return resultStr;
	}
	
	private static String getDataEncoding(byte[] bytes, int offset, int length) {
		return ((isUtf8Data(bytes, offset, length))?"UTF-8":"GB2312");
	}
	
	/**
	 * Walks the bytes from offset, treating every byte at or above 0x80 as a lead byte that must
	 * be in 0xC0 to 0xFD. The lead byte decides how many continuation bytes follow (0xE0 and up:
	 * 2, 0xF0: 3, 0xF8: 4, 0xFC: 5, otherwise 1), and each of those must be 0x80 to 0xBF. For
	 * example, E4 B8 AD passes, while D6 D0 fails because D0 is not a continuation byte, so GB2312
	 * is chosen.
	 */
	private static boolean isUtf8Data(byte[] bytes, int offset, int length) {
		boolean utf8Encoding = false;
		
		int dataLen = bytes.length;
		int workIdx = offset;
		int maxLoop = length;
		
		while (workIdx < dataLen && maxLoop > 0) {
			int idx = workIdx++;
			maxLoop --;
			
			byte data = bytes[idx];
			if (data < 0) {
				// Signed byte comparison: every negative byte is 0x80 or higher, and the casts put
				// the bounds in the same signed range.
				if (!(data >= ((byte)0xc0) && data <= ((byte)0xfd))) {
					return utf8Encoding;
				}
				int cn = 1;
				if ((data) >= ((byte)0xfc))
					cn = 5;
				else if ((data) >= ((byte)0xf8))
					cn = 4;
				else if ((data) >= ((byte)0xf0))
					cn = 3;
				else if ((data) >= ((byte)0xe0))
					cn = 2;
				// A lead byte whose continuation bytes would run past the array counts as not
				// UTF-8.
				if (workIdx + cn > dataLen) 
					return utf8Encoding;
				for (int i = 0; i < cn; i++) {
					idx = workIdx++;
					data = bytes[idx];
					if (!(data < ((byte)0xc0)))
						return utf8Encoding;
				}
			}
		}
		
		// Reached only when every multi-byte sequence checked out; input with no byte at or above
		// 0x80, including an empty array, counts as UTF-8.
		utf8Encoding = true;
		
		return utf8Encoding;
	}
}
