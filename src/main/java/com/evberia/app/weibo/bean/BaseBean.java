/*
 * Serializable base class for the beans, with a fixed serialVersionUID.
 */
package com.evberia.app.weibo.bean;

import java.io.Serializable;

public class BaseBean implements Serializable {

	private static final long serialVersionUID = -8124974465015283179L;

}
