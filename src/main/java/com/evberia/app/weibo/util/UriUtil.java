package com.evberia.app.weibo.util;

/**
 * 本地存储目录，同聊天模块的UriUtil（含LocalDirType）。
 */
public class UriUtil extends com.dordatix.chatxmpp.util.UriUtil {
}
