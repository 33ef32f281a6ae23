/*
 * Every conversion goes through one shared Gson instance. getMap and getList parse into untyped
 * collections, where Gson turns JSON numbers into Double. The getJson overload with a Type keeps
 * generic type information that the plain overload loses.
 */
package com.dordatix.chatxmpp.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * json工具类
 * 需要导入google-gson包。
 */
public class GsonUtil {
	
	private static Gson gson = new Gson();
	
	public static Gson getGson() {
		return gson;
	}
	
	public static Object getObject(String json,Class c)
	{
		return gson.fromJson(json, c);
	}
	
	public static Map getMap(String json)
	{
		return gson.fromJson(json, Map.class);
	}
	
	public static List getList(String json)
	{
		return gson.fromJson(json, List.class);
	}
	
	public static String getJson(Object src,Type typeOfSrc)
	{
		return gson.toJson(src, typeOfSrc);
	}
	
	public static String getJson(Object src)
	{
		return gson.toJson(src);
	}
	
}
