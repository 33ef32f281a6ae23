/*
 * Holds the server's common reply and always hands data back as JSON text or null, ready for a
 * second Gson parse.
 */
package com.evberia.app.weibo.bean;

import com.google.gson.JsonElement;

/**
 * 服务器返回的通用结果：code（"000" 为成功）、description、data。
 * data 通常是一段 JSON 文本（字符串），调用方再解析一次；若服务器直接给出对象或数组，
 * getData 返回它的 JSON 文本。
 */
public class ResultBaseBean {

	private String code;
	private String description;
	private JsonElement data;

	public String getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	public String getData() {
		if (data == null || data.isJsonNull()) {
			return null;
		}
		// A JSON string yields its content without quotes; an object or array is re-serialized, so
		// callers get parseable text either way.
		return data.isJsonPrimitive() ? data.getAsString() : data.toString();
	}
}
