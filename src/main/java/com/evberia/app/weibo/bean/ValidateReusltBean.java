/*
 * Empty BaseBean subclass with no fields, so instances carry no data.
 */
package com.evberia.app.weibo.bean;

public class ValidateReusltBean extends BaseBean {

}
