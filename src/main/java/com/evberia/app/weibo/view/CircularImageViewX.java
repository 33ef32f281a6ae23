/*
 * A circular image view that offers only the attribute-set constructor, for use where a layout
 * supplies attributes.
 */
package com.evberia.app.weibo.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 登录、签到界面用的圆形头像
 */
public class CircularImageViewX extends CircularImageView {

	public CircularImageViewX(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
