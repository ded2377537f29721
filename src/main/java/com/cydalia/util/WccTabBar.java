package com.cydalia.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvaza.R;

/**
 * Horizontal strip of text tabs; every child is one tab. Clicking a tab selects it and calls its
 * listener's showContent with the listener's tag. setFillTabDone selects the first tab.
 */
public class WccTabBar extends LinearLayout {

	// Backgrounds of the first, middle and last tab, not selected and selected: dark enough for the white labels the callers give.
	private int[] bgNormal = { R.drawable.bg_tabbar_nor, R.drawable.bg_tabbar_nor, R.drawable.bg_tabbar_nor };
	private int[] bgSelected = { R.drawable.bg_tabbar_sel, R.drawable.bg_tabbar_sel, R.drawable.bg_tabbar_sel };

	public WccTabBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	/**
	 * Adds a tab showing title in textColor (-1 is white). The tab carries tag as its view tag.
	 */
	public void addTab(String title, int textColor, String tag, TabClickListener listener) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setTextColor(textColor);
		tab.setGravity(Gravity.CENTER);
		tab.setTag(tag);
		tab.setOnClickListener(listener);
		addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
	}

	/**
	 * One drawable per position, used both selected and not: it shows the selection through its
	 * state_selected.
	 */
	public void setBackgroundResource(int left, int middle, int right) {
		bgNormal = new int[] { left, middle, right };
		bgSelected = bgNormal;
	}

	/**
	 * Call after the last addTab: selects the first tab, which shows its content.
	 */
	public void setFillTabDone() {
		if (getChildCount() > 0)
			getChildAt(0).performClick();
	}

	private void selectTab(View selected) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View tab = getChildAt(i);
			int pos = (i == 0) ? 0 : (i == count - 1 ? 2 : 1);
			tab.setSelected(tab == selected);
			tab.setBackgroundResource(tab == selected ? bgSelected[pos] : bgNormal[pos]);
		}
	}

	public abstract class TabClickListener implements View.OnClickListener {
		private String tag;

		protected TabClickListener(String tag) {
			this.tag = tag;
		}

		public void onClick(View v) {
			selectTab(v);
			showContent(tag);
		}

		public abstract void showContent(String tag);
	}
}
