/*
 * Shows a splash screen, optionally swapping the main image for a festival image named in
 * preferences, then moves on to MainActivity. onCreate starts a background thread that prepares a
 * Looper and waits up to two seconds on its own thread object. After the wait it either finishes,
 * if the activity was paused, or calls feeAlert. feeAlert shows a notice dialog until the user
 * ticks its checkbox under the current key, and then startNext opens MainActivity and finishes. A
 * touch ends the wait early, onPause sets userStop and wakes the thread, and onDestroy posts
 * STOP_THREAD to quit the thread's Looper.
 */
package com.dalvaza;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydalia.datacenter.FestivalFlashInfo;
import com.cydalia.util.FileManager;
import com.cydalia.util.WccConstant;
import com.cydalia.util.WccImageView;

public class StartupActivity extends Activity {

    /**
     * Besides running the splash delay, this thread object is the monitor that its own wait and
     * the notifyAll calls in stop() and onTouchEvent share.
     */
    private Thread mSplashThread;
    /**
     * Written by stop() under the mSplashThread lock and read by the splash thread after its wait,
     * to choose between finishing and showing the dialog.
     */
    private boolean userStop;
    private WccImageView mainImg;
    private RelativeLayout extra;
    private WccImageView extraImg;
    private WccImageView qqImg;

    /**
     * Set by startNext before launching MainActivity, so the onPause that launch causes does not
     * call stop().
     */
    private boolean startNewActivity = false;
    private TextView extraTxt;
    private WccApplication app;
    /**
     * Stays non-null when the festival image was shown, or when isShouldDisplay returned a value
     * other than 0 or 1; startNext releases it.
     */
    private FestivalFlashInfo info;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.startup);
        // Preference key for the "don't show again" flag; a key never written reads as false in
        // feeAlert, so the dialog appears.
        key = "fee_checked6.1.0";
        app = (WccApplication) getApplication();
        mainImg = (WccImageView) findViewById(R.id.startup);
        extra = (RelativeLayout) findViewById(R.id.extra_layout);
        extraImg = (WccImageView) findViewById(R.id.extra_img);
        extraTxt = (TextView) findViewById(R.id.extra_txt);
        qqImg = (WccImageView) findViewById(R.id.qq_logo);
        loadFlash();

        if ("f_hisense_2012".equals("goapk")) {
            extra.setVisibility(View.VISIBLE);
            extraImg.setImageResource(R.drawable.anzhi);
        }

        userStop = false;
        startNewActivity = false;

        mSplashThread = new Thread() {
            @Override
            public void run() {
                try {
                    // The Handler below binds to this thread's Looper, so Looper.prepare must run
                    // first or new Handler() throws.
                    Looper.prepare();
                    handler = new Handler() {
                        public void handleMessage(Message msg) {
                            try {
                                super.handleMessage(msg);
                                switch (msg.what) {
                                case STOP_THREAD:
                                    // Quitting the Looper ends the Looper.loop call in run, so the
                                    // splash thread returns.
                                    Looper.myLooper().quit();
                                default:
                                    break;
                                }
                            } catch (Exception e) {
                            }
                        }
                    };

                    try {
                        // Inside the anonymous Thread, this is the thread object itself, the same
                        // monitor stop() and onTouchEvent notify; wait returns after 2000 ms or on
                        // an earlier notify.
                        synchronized (this) {
                            wait(2000L);
                        }
                    } catch (InterruptedException ex) {
                    }
                    if (userStop) {
                        finishAll();
                    } else {
                        feeAlert();
                        // Blocks here, keeping the thread and its Handler alive, until STOP_THREAD
                        // quits the Looper.
                        Looper.loop();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception during the splash sequence closes the activity instead of
                    // leaving a blank screen.
                    finishAll();
                }
            }
        };
        mSplashThread.start();
    }

    /**
     * Assigned in feeAlert and reused by onDismiss; loadFlash uses its own local variable of the
     * same name.
     */
    private SharedPreferences sharepre;
    private String key; // 每次切换新版本都会提示

    private void loadFlash() {
        SharedPreferences sharepre = PreferenceManager
                .getDefaultSharedPreferences(app);
        String start = sharepre.getString("flash_start", "");
        String end = sharepre.getString("flash_end", "");
        String url = sharepre.getString("flash_url", "");
        // All three preference values must be non-empty; if any is missing, no festival info is
        // built and the default image stays.
        if (!start.equals("") && !end.equals("") && !url.equals("")) {
            info = new FestivalFlashInfo();
            info.setStartDay(start);
            info.setEndDay(end);

            int ret = info.isShouldDisplay();
            // Return value 0 loads the cached image and shows it; 1 deletes the local file and
            // clears the stored URL.
            if (ret == 0) {
                info.setDirPath(FileManager.getExEternalImagesPath(),
                        FileManager.getRootIn());
                info.setImageUrl(url, 0, true);
                // Loads synchronously on the UI thread; a null result drops info so startNext has
                // nothing to release.
                Bitmap bmp = info.syncLoadBitmap();
                
                if (bmp != null) {
                	mainImg.setImageBitmap(bmp);
                }else {
                	info = null;
                }
                
                
            } else if (ret == 1) {
                info.setDirPath(FileManager.getExEternalImagesPath(),
                        FileManager.getRootIn());
                info.setImageUrl(url, 0, true);
                info.RemoveLocalImage();
                info = null;
                SharedPreferences.Editor editor = sharepre.edit();
                editor.putString("flash_url", "");
                // Once flash_url is empty, the check above fails on later launches and this
                // cleanup does not repeat.
                editor.commit();
            }
        }
    }

    private boolean loadHelp() {
        return false;
    }

    private void finishAll() {
        finish();
    }

    private void startNext() {
        startNewActivity = true;
        // loadHelp returns false, so MainActivity is started every time.
        if (!loadHelp()) {
            Intent intent = new Intent();

            intent.setClass(this, MainActivity.class);

            startActivity(intent);
        }

        try {
            if (info != null) {
                info.Release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        finishAll();
    }

    private void feeAlert() {
        sharepre = PreferenceManager.getDefaultSharedPreferences(this);
        // Read with a default of false, so an unset key counts as not yet accepted.
        final boolean isChecked = sharepre.getBoolean(key, false);
        if (!isChecked) {
            View v = LayoutInflater.from(this).inflate(R.layout.warndialog,
                    null);
            TextView tv1 = (TextView) v.findViewById(R.id.w_content1);
            TextView tv2 = (TextView) v.findViewById(R.id.w_content2);
            String str1 = "客户端完全免费, 在使用过程中仅会产生流量费, 具体费用请咨询当地运营商。";
            String str2 = "\n    1. 4.0以上系统会有一个 '不保留活动' 选项, 千万不要勾选它! \n"
                    + "    2. 安全软件能限制网络访问和硬件操作, 如果您不能正常联网或扫描, 请检查相关设置! \n"
                    + "    3. 条码很容易伪造, 扫描条码识别出商品不能说明是真品, 您可以参考商品信息里的 '真伪' 来判断! \n"
                    + "    4. 默认显示公告和广告, 您可以在 '公告广告显示' 里更改为不显示! \n"
                    + "    5. 如果扫描预览图像旋转了一定角度, 您可以在 '扫描设置' 试试 '摄像头旋转' 的其他值! ";
            // When either WccConstant check is true, only the first two tips are shown.
            if (WccConstant.checkSpecialModelNoFlash() || WccConstant.checkSpecialDistNoAdvertise()) {
                str2 = "\n    1. 4.0以上系统会有一个 '不保留活动' 选项, 千万不要勾选它! \n"
                        + "    2. 安全软件能限制网络访问和硬件操作, 如果您不能正常联网或扫描, 请检查相关设置! ";
            }

            final CheckBox checkBox = (CheckBox) v
                    .findViewById(R.id.checkbox);

            tv1.setText(str1);
            String strOK;
            if ("f_zte_2012".equals("f_hisense_2012")) {
                tv2.setVisibility(View.GONE);
            } else if ("f_moto_2012".equals("f_hisense_2012")) {
                String str11 = getResources().getString(R.string.feed_tips2);
                tv1.setText(str11);
                checkBox.setVisibility(View.GONE);
                tv2.setVisibility(View.GONE);
            } else {
                tv2.setLineSpacing(0f, 1.15f);
                tv2.setText(str2);
            }
            AlertDialog.Builder b = new AlertDialog.Builder(this);
            b.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface dialog, int keyCode,
                        KeyEvent event) {
                    // Consumes the search key while the dialog is up; every other key returns
                    // false and gets default handling.
                    if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                        return true;
                    }
                    return false;
                }
            });
            if ("f_moto_2012".equals("f_hisense_2012")) {
                b.setTitle(getResources().getString(R.string.feed_tips4));
                strOK = getResources().getString(R.string.feed_tips5);
            } else {
                b.setTitle(getResources().getString(R.string.welcome));
                strOK = getResources().getString(R.string.confirm);
            }

            b.setView(v);
            // Back or a tap outside cancels the dialog, and the cancel listener sends that through
            // onDismiss, so both paths lead to MainActivity.
            b.setCancelable(true);
            b.setPositiveButton(strOK,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onDismiss(checkBox);
                        }
                    });
            b.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    onDismiss(checkBox);
                }
            });
            b.show();
        } else {
            startNext();
        }
    }

    /**
     * Saves the checkbox state under key; an unticked box stores false, so the dialog appears
     * again on the next launch.
     */
    private void onDismiss(CheckBox checkBox) {
        if ("f_moto_2012".equals("f_hisense_2012")) {
            sharepre.edit().putBoolean(key, true).commit();
        } else {
            sharepre.edit().putBoolean(key, checkBox.isChecked()).commit();
        }
        startNext();
    }

    /**
     * Wakes the splash thread when the screen is touched
     */
    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        // Only ACTION_DOWN wakes the thread, but returning true consumes every touch event.
        if (evt.getAction() == MotionEvent.ACTION_DOWN) {
            synchronized (mSplashThread) {
                // Wakes the wait without setting userStop, so the splash thread moves straight on
                // to feeAlert.
                mSplashThread.notifyAll();
            }
        }
        return true;
    }

    /**
     * Swallows the back key while the splash screen is shown
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        // The back key is swallowed so the splash cannot be left early; other keys go to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, msg);
        }
    }

    private final int STOP_THREAD = 1;
    /**
     * Created on the splash thread and null until that thread reaches its creation.
     */
    private Handler handler;

    private void stop() {
        synchronized (mSplashThread) {
            // The flag is set and the waiter notified under the same lock the wait holds, so the
            // thread sees userStop when it wakes.
            userStop = true;
            mSplashThread.notifyAll();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses caused by startNext launching MainActivity are excluded, so the thread is not
        // stopped by its own navigation.
        if (!startNewActivity) {
            stop();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        try {
            // handler is null if the splash thread never created it; in that case there is no
            // Looper to quit.
            if (handler != null) {
                Message.obtain(handler, STOP_THREAD).sendToTarget();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

}
