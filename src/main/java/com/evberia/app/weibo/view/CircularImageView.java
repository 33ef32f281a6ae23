/*
 * Draws the image clipped to the circle inscribed in the view, centred, with a radius of half the
 * shorter side.
 */
package com.evberia.app.weibo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像: 按控件内切圆裁剪后绘制
 */
public class CircularImageView extends ImageView {

	private final Path path = new Path();

	public CircularImageView(Context context) {
		super(context);
	}

	public CircularImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircularImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The one Path is reused on every draw, and reset clears the previous circle so a resized
		// view gets its new bounds; a 200x100 view gets radius 50 at (100, 50).
		path.reset();
		path.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		canvas.clipPath(path);
		super.onDraw(canvas);
	}
}
