/*
 * Empty activity that closes itself in onCreate as soon as the base class has run.
 */
package com.dalvaza.user;

import android.app.Activity;
import android.os.Bundle;

/**
 * 启动后立即结束的空Activity。
 */

public class FixPhotoBugActivity extends Activity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
