package com.dalvaza.scan;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.cydalia.datacenter.WccConfigure;

import java.io.IOException;

/**
 * The scanner's camera. getInstance opens nothing; the camera is opened by openDriver and released
 * by closeDriver. Preview frames and focus results are handed out one at a time as messages.
 */
@SuppressWarnings("deprecation")
public final class CameraManager {

	private static CameraManager cameraManager;

	private final Context context;
	private Camera camera;
	private boolean previewing;
	private Point screenResolution;
	private Point cameraResolution;
	private Rect framingRect;
	private Handler previewHandler;
	private int previewMessage;
	private Handler autoFocusHandler;
	private int autoFocusMessage;

	public static synchronized CameraManager getInstance(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager(context);
		}
		return cameraManager;
	}

	private CameraManager(Context context) {
		this.context = context;
	}

	/**
	 * cameraId is the number of the camera to open; without one the camera chosen in the settings
	 * is used. A number the device does not have opens the default back camera.
	 */
	public void openDriver(SurfaceHolder holder, String cameraId) throws IOException {
		if (camera == null) {
			camera = openCamera(cameraId != null ? cameraId : WccConfigure.getCameraSelect(context));
			camera.setPreviewDisplay(holder);
			Camera.Size size = camera.getParameters().getPreviewSize();
			cameraResolution = new Point(size.width, size.height);
			framingRect = null;
		}
	}

	private Camera openCamera(String cameraId) {
		int id = 0;
		try {
			id = Integer.parseInt(cameraId);
		} catch (NumberFormatException e) {
		}
		if (id > 0 && id < Camera.getNumberOfCameras()) {
			return Camera.open(id);
		}
		return Camera.open();
	}

	public void closeDriver() {
		if (camera != null) {
			camera.release();
			camera = null;
			previewing = false;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			camera.stopPreview();
			previewHandler = null;
			autoFocusHandler = null;
			previewing = false;
		}
	}

	public boolean isPreview() {
		return previewing;
	}

	/**
	 * The next preview frame goes to handler as message what, with arg1 = width, arg2 = height and
	 * obj = the frame bytes (Y plane first).
	 */
	public void requestPreviewFrame(Handler handler, int what) {
		if (camera != null && previewing) {
			previewHandler = handler;
			previewMessage = what;
			camera.setOneShotPreviewCallback(previewCallback);
		}
	}

	private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		public void onPreviewFrame(byte[] data, Camera camera) {
			Handler handler = previewHandler;
			if (handler != null) {
				previewHandler = null;
				handler.obtainMessage(previewMessage, cameraResolution.x, cameraResolution.y, data).sendToTarget();
			}
		}
	};

	/**
	 * When focusing ends, message what (obj = success) reaches handler 1.5 s later, so a handler
	 * that asks again keeps the camera focusing while it scans.
	 */
	public void requestAutoFocus(Handler handler, int what) throws IOException {
		if (camera != null && previewing) {
			autoFocusHandler = handler;
			autoFocusMessage = what;
			camera.autoFocus(autoFocusCallback);
		}
	}

	private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
		public void onAutoFocus(boolean success, Camera camera) {
			Handler handler = autoFocusHandler;
			if (handler != null) {
				autoFocusHandler = null;
				Message message = handler.obtainMessage(autoFocusMessage, Boolean.valueOf(success));
				handler.sendMessageDelayed(message, 1500L);
			}
		}
	};

	public void turnOnOffFlash(boolean onOff) {
		if (camera == null) {
			return;
		}
		try {
			Camera.Parameters parameters = camera.getParameters();
			parameters.setFlashMode(onOff ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
			camera.setParameters(parameters);
		} catch (Exception e) {
			// a camera without a lamp refuses the flash mode
			e.printStackTrace();
		}
	}

	/**
	 * The scan frame on the screen: three fifths of the screen in each direction, centred.
	 */
	public Rect getFramingRect() {
		if (framingRect == null) {
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			screenResolution = new Point(metrics.widthPixels, metrics.heightPixels);
			int width = screenResolution.x * 3 / 5;
			int height = screenResolution.y * 3 / 5;
			int left = (screenResolution.x - width) / 2;
			int top = (screenResolution.y - height) / 2;
			framingRect = new Rect(left, top, left + width, top + height);
		}
		return framingRect;
	}

	/**
	 * The scan frame in the coordinates of a preview frame, which is shown stretched over the
	 * whole screen.
	 */
	public Rect getCameraRectFromScreenRect() {
		Rect rect = new Rect(getFramingRect());
		rect.left = rect.left * cameraResolution.x / screenResolution.x;
		rect.right = rect.right * cameraResolution.x / screenResolution.x;
		rect.top = rect.top * cameraResolution.y / screenResolution.y;
		rect.bottom = rect.bottom * cameraResolution.y / screenResolution.y;
		return rect;
	}

	public BaseLuminanceSource buildLuminanceSource(byte[] data, int width, int height, Rect rect) {
		return new BaseLuminanceSource(data, width, rect.left, rect.top, rect.width(), rect.height());
	}
}
