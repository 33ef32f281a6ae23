/*
 * Text view built on EmoticonsTextView whose setters compose one styled line from labelled
 * segments such as a name, a "#type#" tag and a message. Each setter appends the segments one by
 * one to a SpannableStringBuilder. It marks each segment's range, starting where the previous one
 * ended, with an AbsoluteSizeSpan in dip and a ForegroundColorSpan, then passes the result to
 * super.setText. The span offsets are kept by hand, so every segment's length must be added in the
 * same order the text is appended. A null argument fails with a NullPointerException when its
 * segment is appended or measured.
 */
package com.evberia.app.weibo.view;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import com.dordatix.chatxmpp.ui.bottom.EmoticonsTextView;

public class InboxTextView extends EmoticonsTextView {

	public InboxTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public InboxTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InboxTextView(Context context) {
		super(context);
	}

	/**
	 * Builds "name：#ctype#msg"; for example "ab", "news" and "hi" give spans [0,3) for "ab：",
	 * [3,9) for "#news#" and [9,11) for "hi", all at 18 dip.
	 */
	public void setTextNTC(String username,String ctype,String msg){
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		String name = username + "：";
		ssb.append(name);
		int starNC = 0;
		int endNC = name.length();
		// EXCLUSIVE_EXCLUSIVE keeps text later inserted at a segment's edge from taking that
		// segment's style.
		ssb.setSpan(new AbsoluteSizeSpan(18, true), starNC, endNC, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#018bd6")), starNC, endNC, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		String wbCtype = "#" + ctype + "#";
		ssb.append(wbCtype);
		int starTW = endNC;
		int endTW = starTW+wbCtype.length();
		ssb.setSpan(new AbsoluteSizeSpan(18, true), starTW, endTW, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), starTW, endTW, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		// The message segment starts exactly where the tag ended, so no separator is added between
		// them.
		ssb.append(msg);
		int starMS = endTW;
		int endMS = starMS + msg.length();
		ssb.setSpan(new AbsoluteSizeSpan(18, true), starMS, endMS, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#888888")), starMS, endMS, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		super.setText(ssb);
	}
	public void setTextNC(String displayName,String content){
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		String name = "@" + displayName;
		ssb.append(name);
		int starNC = 0;
		int endNC = name.length();
		ssb.setSpan(new AbsoluteSizeSpan(18, true), starNC, endNC, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#7ECEF4")), starNC, endNC, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		String msg = content;
		ssb.append(msg);
		int starMS = endNC;
		int endMS = starMS + msg.length();
		ssb.setSpan(new AbsoluteSizeSpan(18, true), starMS, endMS, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#888888")), starMS, endMS, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		super.setText(ssb);
	}
	/**
	 * Same layout without a name: the tag starts at 0 and is drawn at 20 dip, larger than the
	 * 18-dip message.
	 */
	public void setTextTC(String ctype,String msg){
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		
		String wbCtype = "#" + ctype + "#";
		ssb.append(wbCtype);
		int starTW = 0;
		int endTW = starTW+wbCtype.length();
		ssb.setSpan(new AbsoluteSizeSpan(20, true), starTW, endTW, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), starTW, endTW, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		ssb.append(msg);
		int starMS = endTW;
		int endMS = starMS + msg.length();
		ssb.setSpan(new AbsoluteSizeSpan(18, true), starMS, endMS, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#888888")), starMS, endMS, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		super.setText(ssb);
	}
	
	/**
	 * Builds "displayName：content" at 16 dip; unlike the other setters it uses
	 * INCLUSIVE_EXCLUSIVE, so text inserted at a segment's start takes that segment's style.
	 */
	public void setTextCommentNC(String displayName,String content){
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		String name = displayName;
		ssb.append(name);
		int starNC = 0;
		int endNC = name.length();
		ssb.setSpan(new AbsoluteSizeSpan(16, true), starNC, endNC, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#7593bc")), starNC, endNC, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		
		// The full-width colon is counted in the content segment, so it takes the content colour
		// rather than the name colour.
		String msg = "：" + content;
		ssb.append(msg);
		int starMS = endNC;
		int endMS = starMS + msg.length();
		ssb.setSpan(new AbsoluteSizeSpan(16, true), starMS, endMS, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#222222")), starMS, endMS, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		
		super.setText(ssb);
	}
	/**
	 * Builds "displayName回复toDisplayName：content", reusing star and end as a moving cursor; for
	 * example "ab", "cd" and "ok" give spans [0,2), [2,4), [4,6) and [6,9).
	 */
	public void setTextCommentNC(String displayName,String toDisplayName,String content){
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		String name = displayName;
		ssb.append(name);
		int star = 0;
		int end = name.length();
		ssb.setSpan(new AbsoluteSizeSpan(16, true), star, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#7593bc")), star, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		String huifu = "回复";
		ssb.append(huifu);
		star = end;
		end += huifu.length();
		ssb.setSpan(new AbsoluteSizeSpan(16, true), star, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#222222")), star, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		// The target name uses the same colour as the first name, so both names stand out from the
		// dark reply word and message.
		String toName = toDisplayName;
		ssb.append(toName);
		star = end;
		end += toName.length();
		ssb.setSpan(new AbsoluteSizeSpan(16, true), star, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#7593bc")), star, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		String msg = "：" + content;
		ssb.append(msg);
		star = end;
		end += msg.length();
		ssb.setSpan(new AbsoluteSizeSpan(16, true), star, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#222222")), star, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		super.setText(ssb);
	}
}
