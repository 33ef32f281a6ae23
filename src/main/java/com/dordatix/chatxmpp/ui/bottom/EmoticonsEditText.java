/*
 * An input field that sends every setText through EmoticonsTextView.replaceEmoticons, so emoticon
 * codes are drawn as images sized to the field's own text size.
 */
package com.dordatix.chatxmpp.ui.bottom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Input field that shows emoticon codes as images (see EmoticonsTextView); getText() still holds
 * the codes, which is what is sent.
 */
public class EmoticonsEditText extends EditText {

	public EmoticonsEditText(Context context) {
		super(context);
	}

	public EmoticonsEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmoticonsEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// getTextSize is in pixels, so each image is a square matching the current font size.
		super.setText(EmoticonsTextView.replaceEmoticons(getContext(), text, (int) getTextSize()), type);
	}
}
