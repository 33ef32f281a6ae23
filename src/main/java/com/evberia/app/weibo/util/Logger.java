package com.evberia.app.weibo.util;

/**
 * 日志工具类，同聊天模块的Logger。
 */
public class Logger extends com.dordatix.chatxmpp.util.Logger {
}
