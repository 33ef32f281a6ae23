/*
 * Adapts the chat module's image downloader to this package's own DefaultImageType; download maps
 * each constant by name to the parent's enum, so the names must match.
 */
package com.evberia.app.weibo.util;

import android.content.Context;
import android.widget.ImageView;

/**
 * 异步加载图片，同聊天模块的ImageDownloader。
 * DefaultImageType在这里再声明一次，因为调用方按本类导入它（import只认规范名）。
 */
public class ImageDownloader extends com.dordatix.chatxmpp.util.ImageDownloader {

	public enum DefaultImageType {
		FACEICON, LISTITEM, STOREIV
	}

	public ImageDownloader(Context context) {
		super(context);
	}

	public void download(String url, ImageView imageView, DefaultImageType type) {
		download(url, imageView, com.dordatix.chatxmpp.util.ImageDownloader.DefaultImageType.valueOf(type.name()));
	}
}
