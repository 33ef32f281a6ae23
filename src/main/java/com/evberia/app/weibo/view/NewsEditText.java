/*
 * An edit box that mixes text and images: each image lives in the text as its file path, with an
 * ImageSpan drawing the picture over those characters. insertImgForText adds one image at the
 * cursor, and setSpanContent rebuilds spans for every path found in saved text. Both go through
 * setImageSpan for decoding and scaling. A tap on a span's characters reports its path through
 * OnClickEDImage.
 */
package com.evberia.app.weibo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 图文混排输入框: 图片以其本地路径的文字插入正文, 文字上盖一个显示该图片的 ImageSpan,
 * 所以 getText().toString() 里仍是路径。点击图片回调 OnClickEDImage。
 */
public class NewsEditText extends EditText {

	public interface OnClickEDImage {
		void onClickED(View widget, String path);
	}

	private OnClickEDImage onClickEDImage;

	public NewsEditText(Context context) {
		super(context);
	}

	public NewsEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NewsEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnClickEDImage(OnClickEDImage onClickEDImage) {
		this.onClickEDImage = onClickEDImage;
	}

	/**
	 * 在光标处插入图片; bitmap 为空时从 path 读取。图片按比例缩到 maxWidth x maxHeight 以内。
	 */
	public void insertImgForText(Bitmap bitmap, String path, int maxWidth, int maxHeight) {
		SpannableString ss = new SpannableString(path);
		setImageSpan(ss, bitmap, path, 0, maxWidth, maxHeight);
		// With no cursor, getSelectionStart is -1, so the image goes at the start.
		getText().insert(Math.max(getSelectionStart(), 0), ss);
	}

	/**
	 * 设置正文, 并为其中的图片路径(与发布时解析的路径相同)重新盖上图片
	 */
	public void setSpanContent(String text, int maxWidth, int maxHeight) {
		SpannableString ss = new SpannableString(text);
		// The lazy pattern matches from a slash, through a fixed directory segment, up to the
		// first dot followed by three word characters. Each match gets its own span at its start
		// offset.
		Matcher m = Pattern.compile("/.*?/unicomwork/.*?\\.\\w{3}").matcher(text);
		while (m.find()) {
			setImageSpan(ss, null, m.group(), m.start(), maxWidth, maxHeight);
		}
		setText(ss);
	}

	private void setImageSpan(SpannableString ss, Bitmap bitmap, String path, int start, int maxWidth, int maxHeight) {
		if (bitmap == null) {
			// A path that cannot be decoded is left as plain text with no span.
			bitmap = BitmapFactory.decodeFile(path);
			if (bitmap == null) {
				return;
			}
		}
		// Scaling only ever shrinks. A 2000x1000 image in a 500x500 box gets min(0.25, 0.5) = 0.25
		// and draws at 500x250, while a 300x200 image stays at scale 1.
		float scale = Math.min(1f, Math.min(maxWidth / (float) bitmap.getWidth(), maxHeight / (float) bitmap.getHeight()));
		BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
		drawable.setBounds(0, 0, (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale));
		// The path is stored as the span's source so that a tap can return it.
		ss.setSpan(new ImageSpan(drawable, path), start, start + path.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A layout is needed to map the touch point to a text offset.
		if (event.getAction() == MotionEvent.ACTION_UP && onClickEDImage != null && getLayout() != null) {
			int offset = getOffsetForPosition(event.getX(), event.getY());
			// A zero-length query returns the spans touching that offset, and the first one found
			// is reported.
			ImageSpan[] spans = getText().getSpans(offset, offset, ImageSpan.class);
			if (spans.length > 0) {
				onClickEDImage.onClickED(this, spans[0].getSource());
			}
		}
		// The event is still passed on, so the cursor moves as usual.
		return super.onTouchEvent(event);
	}
}
