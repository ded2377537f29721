package com.cydalia.util;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that breaks its text into lines itself, character by character, so mixed Chinese,
 * digits and Latin fill each line to the view's width instead of wrapping at word ends.
 */
public class AutoSplitTextView extends TextView {

	private CharSequence rawText;

	public AutoSplitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		rawText = text;
		super.setText(splitText(text), type);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw && rawText != null)
			super.setText(splitText(rawText), BufferType.NORMAL);
	}

	private CharSequence splitText(CharSequence text) {
		int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
		if (text == null || width <= 0)
			return text;
		Paint paint = getPaint();
		StringBuilder out = new StringBuilder();
		String[] lines = text.toString().replace("\r", "").split("\n", -1);
		for (int i = 0; i < lines.length; i++) {
			if (i > 0)
				out.append('\n');
			String line = lines[i];
			int start = 0;
			for (int end = 1; end <= line.length(); end++) {
				if (end - start > 1 && paint.measureText(line, start, end) > width) {
					out.append(line, start, end - 1).append('\n');
					start = end - 1;
				}
			}
			out.append(line, start, line.length());
		}
		return out.toString();
	}
}
