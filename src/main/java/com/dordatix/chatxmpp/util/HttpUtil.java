/*
 * A lazily built, shared HttpClient with a pooled thread-safe connection manager, used by a POST
 * variant and a GET variant. On status 200 the UTF-8 body is parsed from JSON into
 * HttpResponseBean. Any other status returns a fresh bean whose code is the HTTP status as a
 * string. Protocol and I/O failures are rethrown as plain Exception, so callers must catch
 * Exception.
 */
package com.dordatix.chatxmpp.util;

import android.util.Log;

import com.dordatix.chatxmpp.bean.HttpResponseBean;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * HTTP请求调用类
 * 绝大数调用方式采用post，接口调用内容采用json方式传输
 *
 */
public class HttpUtil {
	private static HttpClient singletonHttpClient = null;
	public static final String DEFAULT_ENCODING = "UTF-8"; // 默认编码
	private static final String TAG = "HttpUtil";
	
	/**
	 * Synchronized so that concurrent first calls build only one client; every later call returns
	 * the same instance.
	 */
	public static synchronized HttpClient getHttpClient() { // 使得HttpClient单例化  
        if (null == singletonHttpClient) {
            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, DEFAULT_ENCODING);
            // Timeouts below: wait up to 1 s for a pooled connection, 2 s to connect, and 40 s for
            // socket reads.
            HttpProtocolParams.setUseExpectContinue(params, true);
            // 从连接池中取连接的超时时间  
            ConnManagerParams.setTimeout(params, 1000);
            // 连接超时  
            HttpConnectionParams.setConnectionTimeout(params, 2000);
            // 请求超时   
            HttpConnectionParams.setSoTimeout(params, 40000);
 
            SchemeRegistry schReg = new SchemeRegistry();
            schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
            // The thread-safe manager lets the single shared client serve requests from several
            // threads at once.
            ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);
            singletonHttpClient = new DefaultHttpClient(conMgr, params);
        }
        return singletonHttpClient;
    }
	
	/**
	 * post请求
	 * @param url 接口地址,url后参数均采用json方式
	 * @param json 请求的内容
	 * @return 获取接口返回内容
	 * @throws Exception
	 */
	public static HttpResponseBean post(String url,String json) throws Exception
	{		
		try {
			HttpResponseBean returnBean = new HttpResponseBean();
			HttpClient httpClient = getHttpClient();			
			HttpPost httpPost = new HttpPost(url);
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type", "application/x-www-form-urlencoded");			
			
			// The body is the json string's UTF-8 bytes as-is.
			ByteArrayEntity byteArrayEntity = new ByteArrayEntity(json.getBytes(DEFAULT_ENCODING));
			
			httpPost.setEntity(byteArrayEntity);
			
			HttpResponse httpResponse = httpClient.execute(httpPost);
			
			// Only an exact 200 is parsed; for example, a 404 returns a bean whose code is "404"
			// and which has no other data.
			if( 200 == httpResponse.getStatusLine().getStatusCode())//默认http返回成功
			{
				Logger.v(TAG, "response code=200 begin");
				String temp = new String(EntityUtils.toByteArray(httpResponse.getEntity()),DEFAULT_ENCODING);
				Logger.v(TAG, "response code=200 mid");
				returnBean =(HttpResponseBean)GsonUtil.getObject(temp, HttpResponseBean.class);
				Logger.v(TAG, "response code=200 end");
			}else {
				Logger.e(TAG, "response error=" + httpResponse.getStatusLine().getStatusCode());
				returnBean.setCode("" + httpResponse.getStatusLine().getStatusCode());	
				if (httpResponse.getEntity() != null) {
					// Consuming the entity returns the connection to the pool. Left unconsumed, it
					// stays leased and later requests wait out the 1 s pool timeout.
					httpResponse.getEntity().consumeContent(); // gives the connection back to the pool
				}
			}
			Log.v(TAG, "response =" + GsonUtil.getJson(returnBean));
			return returnBean;
		} catch (ClientProtocolException e) {
			Logger.e(TAG, "", e);
			throw new Exception("ClientProtocolException");
		} catch (IOException e) {
			Logger.e(TAG, "", e);
			throw new Exception("IOException");
		}		
	}
	
	/**
	 * Sends the same request as the two-argument post, without logging, and wraps any failure with
	 * its cause kept.
	 */
	public static HttpResponseBean post(String url, String json, String p) throws Exception
	{		
		try {
			HttpResponseBean returnBean = new HttpResponseBean();
			HttpClient httpClient = getHttpClient();			
			HttpPost httpPost = new HttpPost(url);
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type", "application/x-www-form-urlencoded");			
			
			ByteArrayEntity se = new ByteArrayEntity(json.getBytes(DEFAULT_ENCODING));
			
			httpPost.setEntity(se);
			
			HttpResponse httpResponse = httpClient.execute(httpPost);
			
			if( 200 == httpResponse.getStatusLine().getStatusCode())
			{
				returnBean =(HttpResponseBean)GsonUtil.getObject(new String(EntityUtils.toByteArray(httpResponse.getEntity()),DEFAULT_ENCODING), HttpResponseBean.class);
			}else {
				returnBean.setCode("" + httpResponse.getStatusLine().getStatusCode());	
				if (httpResponse.getEntity() != null) {
					httpResponse.getEntity().consumeContent();
				}
			}
			
			return returnBean;
		} catch (Exception e) {
			throw new Exception("网络访问异常",e);
		}
		
	}
	
	/**
	 * The whole body is read before the status is checked, so the connection is released for every
	 * status. A non-200 body appears only in the debug log.
	 */
	public static HttpResponseBean get(String url) throws Exception
	{		
		try {
			HttpResponseBean returnBean = new HttpResponseBean();
			HttpClient httpClient = getHttpClient();			
			HttpGet httpGet = new HttpGet(url);
			
			HttpResponse httpResponse = httpClient.execute(httpGet);
			
			Logger.d(TAG, "" + httpResponse.getStatusLine().getStatusCode());
			String temp = new String(EntityUtils.toByteArray(httpResponse.getEntity()),DEFAULT_ENCODING);
			Logger.d(TAG, temp);
			if( 200 != httpResponse.getStatusLine().getStatusCode())
			{
				returnBean.setCode("" + httpResponse.getStatusLine().getStatusCode());	
			}else {
				returnBean =(HttpResponseBean)GsonUtil.getObject(temp, HttpResponseBean.class);
			}
			return returnBean;
		} catch (Exception e) {
			throw new Exception("网络访问异常",e);
		}
	}
}
