package com.evberia.app.weibo.bean;

/**
 * 签到记录（DataProvider.saveSignHistory 的 sign_history）。
 */
public class SignHistory extends BaseBean {

}
