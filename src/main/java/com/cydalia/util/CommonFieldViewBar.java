package com.cydalia.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalia.datacenter.CommonFieldInfo;

/**
 * One row of decoded content: the field's type label, then its data.
 */
public class CommonFieldViewBar extends LinearLayout {

	private TextView tv_type;
	private TextView tv_data;

	public CommonFieldViewBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		tv_type = new TextView(context);
		tv_type.setPadding(10, 10, 10, 10);
		addView(tv_type, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		tv_data = new TextView(context);
		tv_data.setPadding(0, 10, 10, 10);
		addView(tv_data, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	public void setCommonFieldInfo(CommonFieldInfo info) {
		tv_type.setText(info.getTypeCN() + ":");
		tv_data.setText(info.getData());
	}
}
