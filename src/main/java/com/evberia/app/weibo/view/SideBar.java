/*
 * Draws "#" and the letters A to Z evenly down its height and maps a touch to one of them. While
 * the finger is down, it shows that letter in the attached TextView and asks the ListView's
 * adapter, which must be a SectionIndexer, for the row to jump to. Lifting or cancelling hides the
 * TextView.
 */
package com.evberia.app.weibo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * 通讯录右侧的字母索引: 触摸到的字母显示在 TextView 中, 列表跳到该字母的第一行
 */
public class SideBar extends View {

	private static final String LETTERS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ListView listView;
	private TextView textView;

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.parseColor("#666666"));
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight() / (float) LETTERS.length();
		for (int i = 0; i < LETTERS.length(); i++) {
			// Each letter has a slot of height h, and placing its baseline at 80% of the slot
			// keeps the glyph inside.
			canvas.drawText(LETTERS.substring(i, i + 1), getWidth() / 2f, h * i + h * 0.8f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			if (textView != null) {
				textView.setVisibility(View.INVISIBLE);
			}
			return true;
		}
		// With a 540 px bar, slots are 20 px high, so y 50 gives index 2, the letter B.
		int index = (int) (event.getY() / getHeight() * LETTERS.length());
		// Clamping keeps drags above or below the bar on "#" or Z.
		char letter = LETTERS.charAt(Math.max(0, Math.min(index, LETTERS.length() - 1)));
		if (textView != null) {
			textView.setText(String.valueOf(letter));
			textView.setVisibility(View.VISIBLE);
		}
		if (listView != null) {
			int position = ((SectionIndexer) listView.getAdapter()).getPositionForSection(letter);
			// A result of -1 leaves the list where it is.
			if (position != -1) {
				listView.setSelection(position);
			}
		}
		return true;
	}
}
