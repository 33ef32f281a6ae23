package com.evberia.app.weibo.util;

/**
 * 网络工具类，同聊天模块的NetworkUtils。
 */
public class NetworkUtils extends com.dordatix.chatxmpp.util.NetworkUtils {
}
