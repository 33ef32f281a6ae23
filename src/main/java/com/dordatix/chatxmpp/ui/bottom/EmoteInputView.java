/*
 * Inflates its grid into itself and backs it with an adapter over two shared lists: mEmoticons
 * gives each position its code, and mEmoticonsId gives each code its drawable. setEditText must be
 * called before the first tap, because onItemClick writes through mEditText.
 */
package com.dordatix.chatxmpp.ui.bottom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dordatix.chatxmpp.BaseApplication;
import com.dordatix.chatxmpp.util.GetItemId;

/**
 * Emoticon panel of the chat bottom bar: a grid of BaseApplication.mEmoticons; a tap inserts the
 * emoticon's code at the cursor of the EditText given by setEditText.
 */
public class EmoteInputView extends LinearLayout implements AdapterView.OnItemClickListener {
	private EmoticonsEditText mEditText;

	public EmoteInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View v = LayoutInflater.from(context).inflate(
				GetItemId.getLayoutResIDByName(context, "chatbottom_emotionbar"), this);
		GridView gv = (GridView) v.findViewById(GetItemId.getIdResIDByName(context, "emotionbar_gv_display"));
		gv.setAdapter(new EmoteAdapter());
		gv.setOnItemClickListener(this);
	}

	public void setEditText(EmoticonsEditText editText) {
		mEditText = editText;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String key = BaseApplication.mEmoticons.get(position);
		// getSelectionStart is -1 when the field has no selection, and that case inserts at the
		// start; selected text is kept, not replaced.
		int start = Math.max(mEditText.getSelectionStart(), 0);
		String text = mEditText.getText().toString();
		// With text "ab", selection at 1 and code "K", the text becomes "aKb" and the cursor moves
		// to 2, just after the code.
		mEditText.setText(text.substring(0, start) + key + text.substring(start));
		mEditText.setSelection(start + key.length());
	}

	private class EmoteAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return BaseApplication.mEmoticons.size();
		}

		@Override
		public Object getItem(int position) {
			return BaseApplication.mEmoticons.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view is reused; otherwise the item is inflated against the grid without
			// being attached.
			ImageView iv = (ImageView) convertView;
			if (iv == null) {
				iv = (ImageView) LayoutInflater.from(getContext()).inflate(
						GetItemId.getLayoutResIDByName(getContext(), "listitem_emote"), parent, false);
			}
			// Unboxes the id mapped to this position's code, so every code in mEmoticons needs an
			// entry in mEmoticonsId.
			iv.setImageResource(BaseApplication.mEmoticonsId.get(BaseApplication.mEmoticons.get(position)));
			return iv;
		}
	}
}
