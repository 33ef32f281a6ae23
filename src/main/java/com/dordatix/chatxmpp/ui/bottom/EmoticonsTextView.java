/*
 * Turns emoticon codes in displayed text into pictures by laying ImageSpans over the matched
 * characters. Both this view and EmoticonsEditText send setText through replaceEmoticons. A regex
 * finds candidate codes, BaseApplication.mEmoticonsId maps each code to a drawable id, and codes
 * without an entry stay as plain text.
 */
package com.dordatix.chatxmpp.ui.bottom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dordatix.chatxmpp.BaseApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * TextView that shows each emoticon code ("[zem1]", "[zemoji_e01]", the keys of
 * BaseApplication.mEmoticonsId) as its image. Spans already on the text are kept.
 */
public class EmoticonsTextView extends TextView {
	/**
	 * Only the two bracketed forms ending in digits match; "[zem]" without digits is never looked
	 * up.
	 */
	private static final Pattern EMOTICON = Pattern.compile("\\[zem\\d+\\]|\\[zemoji_e\\d+\\]");

	public EmoticonsTextView(Context context) {
		super(context);
	}

	public EmoticonsTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmoticonsTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(replaceEmoticons(getContext(), text, (int) getTextSize()), type);
	}

	/**
	 * Returns the text with an image span (size x size px) over every known emoticon code.
	 */
	static CharSequence replaceEmoticons(Context context, CharSequence text, int size) {
		// Null or empty text is passed through unchanged, without building a span copy.
		if (TextUtils.isEmpty(text)) {
			return text;
		}
		// The builder copies the text along with its spans, while the matcher scans the unchanged
		// text; offsets line up because spans never alter the characters.
		SpannableStringBuilder ssb = new SpannableStringBuilder(text);
		Matcher m = EMOTICON.matcher(text);
		while (m.find()) {
			Integer resid = BaseApplication.mEmoticonsId.get(m.group());
			// An unmapped code or a zero id gets no image, and the code stays visible as text.
			if (resid != null && resid != 0) {
				Drawable d = context.getResources().getDrawable(resid);
				// ImageSpan lays out by the drawable's bounds, so they are set to a size-by-size
				// square first.
				d.setBounds(0, 0, size, size);
				ssb.setSpan(new ImageSpan(d), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return ssb;
	}
}
