/*
 * Wraps one shared Gson instance for turning JSON into objects, raw maps or lists and back.
 */
package com.evberia.app.weibo.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * 利用Gson实现Java对象和Json字符串互转
 */
public class GsonUtil{
	
	/**
	 * A single Gson is reused by every method; Gson instances are thread-safe.
	 */
	private static Gson gson = new Gson() ;
	
	/**
	 * 获取Gson
	 * @return
	 */
	public static Gson getGson(){
		return gson ;
	}
	
	/**
	 * 将json字符串转Object类型
	 * @param json
	 * @param clazz
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static Object getObject(String json , Class clazz){
		return gson.fromJson(json, clazz);
	}
	
	/**
	 * 将json字符串转Map类型
	 * @param json
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static Map getMap(String json){
		// With the raw Map target, JSON numbers come back as Double, so {"id":5} gives id 5.0.
		return gson.fromJson(json, Map.class);
	}
	
	/**
	 * 将json字符串转List类型 
	 * @param json
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static List getList(String json){
		// Elements likewise become maps, strings or Double values.
		return gson.fromJson(json, List.class) ;
	}
	
	/**
	 * java对象转换json
	 * @param src
	 * @param typeOfSrc
	 * @return
	 */
	public static String getJson(Object src,Type typeOfSrc){
		// typeOfSrc keeps generic element types that the object's runtime class alone does not
		// carry.
		return gson.toJson(src,typeOfSrc);
	}
	
	/**
	 * java对象转换json,不知道json类型时
	 * @param src
	 * @return
	 */
	public static String getJson(Object src){
		return gson.toJson(src);
	}
}
