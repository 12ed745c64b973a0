/*
 * Static helpers that send Apache HttpClient GET and POST requests and turn the replies into a
 * String, NetResult or NetResultTwo. Every request goes through a newly built DefaultHttpClient
 * with 10-second timeouts. The POST variants append the raw content to the URL as a query string
 * instead of sending a body. Failures are reported as sentinel strings or error codes rather than
 * thrown, except in getContent and queryStringForPost2. Two variants run the request on an
 * AsyncTask and block the caller with get().
 */
package com.dalnovio.util;

import android.os.AsyncTask;
import android.util.Log;

import com.dalnovio.datastruct.NetResult;
import com.dalnovio.datastruct.NetResultTwo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ProxySelector;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.concurrent.ExecutionException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SystemDefaultRoutePlanner;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpUtil
{

	/**
	 * No method in this class reads these bases; callers build full URLs from them before calling
	 * the query methods.
	 */
	public final static String BASE_URL = "http://192.168.16.104:8001/yc_0916_json_start/";
	public final static String BASE_IMG_URL = "http://192.168.16.104:8001/img/";
	public final static String BASE_HEAD_IMG_URL = "http://192.168.16.104:8001/img_head/";

	/**
	 * 获取一个GET请求
	 */
	public static HttpGet getHttpGet(String url)
	{
		return new HttpGet(url);
	}

	/**
	 * 获取一个POST请求
	 * 
	 * @param url
	 * @return
	 */
	public static HttpPost getHttpPost(String url)
	{
		return new HttpPost(url);
	}

	/**
	 * 获取返回信息
	 * 
	 * @param request
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static HttpResponse getHttpResponse(HttpUriRequest request) throws ClientProtocolException, IOException
	{   
		// Each call builds a fresh client, and the route planner makes it use whatever proxy the
		// default ProxySelector reports.
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams,10000);//设置请求超时10s  
		HttpConnectionParams.setSoTimeout(httpParams,10000); 
		DefaultHttpClient client = new DefaultHttpClient(httpParams); 
		client.setRoutePlanner(new SystemDefaultRoutePlanner(ProxySelector.getDefault()));
		return client.execute(request);
	} 
	
	/**
	 * The status code is not checked, so error pages come back as content, and a response without
	 * an entity yields an empty string.
	 */
	public static String getContent(String url) throws ClientProtocolException,
			IOException {
		StringBuilder sb = new StringBuilder();
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams,10000);//设置请求超时10s  
		HttpConnectionParams.setSoTimeout(httpParams,10000); 
		DefaultHttpClient client = new DefaultHttpClient(httpParams);
		client.setRoutePlanner(new SystemDefaultRoutePlanner(ProxySelector.getDefault()));
		HttpGet get = new HttpGet(url);
		HttpResponse response = client.execute(get);
		HttpEntity entity = response.getEntity();
		if (entity != null) {
			BufferedReader br = new BufferedReader(new InputStreamReader(
					entity.getContent(), "UTF-8"), 8192);
			String line = null;
			while ((line = br.readLine()) != null) {
				// Line breaks are normalized: a body "a\r\nb" becomes "a\nb\n", always with a
				// trailing newline.
				sb.append(line + "\n");
			}
			br.close();
		}
		return sb.toString();
	}

	/**
	 * HttpClient抓取URL特定内容
	 * 
	 * @param url
	 * @return
	 */
	public static String queryStringForPost(String url)
	{
		// 根据地址创建请求
		HttpPost request = HttpUtil.getHttpPost(url);
		String result = null;
		try
		{
			// 获取响应
			HttpResponse response = HttpUtil.getHttpResponse(request);
			// Any non-200 status leaves result null, which is different from the network-error
			// text returned when an exception occurs.
			if (response.getStatusLine().getStatusCode() == 200)
			{
				result = EntityUtils.toString(response.getEntity());
			}
		}
		catch (ClientProtocolException e)
		{
			e.printStackTrace();
			result="网络异常！";
		}
		catch (IOException e)
		{
			e.printStackTrace();
			result="网络异常！";
		}
		return result;
	}

	/**
	 * 以POST方式请求 strUrl?content
	 * @param strUrl
	 * @param content
	 * @return
	 * @throws InterruptedException
	 */
	public static String queryStringForPost(String strUrl,String content) throws InterruptedException
	{
		HttpResponse response;
		
		// Null content becomes empty, so the URL still ends in "?": strUrl "x/list" gives
		// "x/list?".
		if (content != null)
		{
			try
			{
				// Encodes the content to UTF-8 bytes and decodes them again with the platform
				// default charset; the text is not URL-escaped before it is appended.
				content = new String(content.getBytes("utf-8"));
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			content = "";
		}
		String url=strUrl+"?"+content;
		url=url.trim();
		MyLog.i("dalnovio_url:   "+url);
		// 根据地址创建请求
		HttpPost request = HttpUtil.getHttpPost(url);
		
		String result = null;
		try
		{
			// 获取响应
			response= HttpUtil.getHttpResponse(request);
			if (response==null)
			{
				result="网络异常！";
			}
			else if (response.getStatusLine().getStatusCode() == 200)
			{
				result = EntityUtils.toString(response.getEntity());
			}
			
		}
		catch (ClientProtocolException e)
		{
			e.printStackTrace();
			// ClientProtocolException is a subclass of IOException, so its catch must come first;
			// otherwise every failure would be reported as "timeout".
			result = "网络异常！";
		}
		catch (IOException e)
		{
			e.printStackTrace();
			result = "timeout";
		}
		return result;
	}
	/**
	 * 以POST方式请求 strUrl?content，返回NetResult
	 * @param strUrl
	 * @param content
	 * @return
	 * @throws InterruptedException
	 */
	public static NetResult queryStringForPostNetResult(String strUrl, String content)
			throws InterruptedException
	{
		HttpResponse response;
		// A non-200 status leaves nr as its constructor built it; codemsg "ok" together with a
		// result marks success.
		NetResult nr = new NetResult();
		if (content != null)
		{
			try
			{
				content = new String(content.getBytes("utf-8"));
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			content = "";
		}
		String url = strUrl + "?" + content;
		url = url.trim();
		MyLog.i("dalnovio_url:   " + url);
		// 根据地址创建请求
		HttpPost request = HttpUtil.getHttpPost(url);

		String result = null;
		try
		{
			// 获取响应
			response = HttpUtil.getHttpResponse(request);
			if (response == null)
			{
				result = "网络异常！";
				nr.setCodemsg(result);
			}
			if (response.getStatusLine().getStatusCode() == 200)
			{
				result = EntityUtils.toString(response.getEntity());
				if(result!=null){
					nr.setCodemsg("ok");
					nr.setResult(result);
				}
				else
					nr.setCodemsg("结果为空");

			}

		}
		catch (ClientProtocolException e)
		{
			e.printStackTrace();
			result = "网络异常！";
			nr.setCodemsg(result);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			result = "timeout";
			nr.setCodemsg(result);
		}
		return nr;
	}
	
	/**
	 * 以POST方式请求 strUrl?content，返回NetResultTwo
	 * @param strUrl
	 * @param content
	 * @return
	 * @throws InterruptedException
	 */
	public static NetResultTwo queryStringForPostNetResultTwo(String strUrl, String content)
			throws InterruptedException
	{
		HttpResponse response;
		// For a non-200 status, validate stays false and no error code is set.
		NetResultTwo nr = new NetResultTwo();
		if (content != null)
		{
			try
			{
				content = new String(content.getBytes("utf-8"));
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
				// An encoding failure returns before any request is sent, and ERROR_ENCODE is the
				// only thing set on nr.
				nr.setErrorCode(ConstantUtil.ERROR_ENCODE);
				return nr;
			}
		}
		else
		{
			content = "";
		}
		String url = strUrl + "?" + content;
		url = url.trim();
		MyLog.i("dalnovio_url:   " + url);
		// 根据地址创建请求
		HttpPost request = HttpUtil.getHttpPost(url);

		String result = null;
		try
		{
			// 获取响应
			response = HttpUtil.getHttpResponse(request);
			if (response == null)
			{
				nr.setErrorCode(ConstantUtil.ERROR_NET);
			}
			else{
				if (response.getStatusLine().getStatusCode() == 200)
				{
					result = EntityUtils.toString(response.getEntity());
					if(result!=null){
						// This is the only path that sets validate to true; the catch blocks below
						// distinguish protocol errors (ERROR_NET) from other I/O failures,
						// timeouts included (ERROR_TIMEOUT).
						nr.setValidate(true);
						nr.setResult(result);
					}
					
						
					else{
						nr.setErrorCode(ConstantUtil.ERROR_EMPTY);
						
					}

				}
			}
		}
		catch (ClientProtocolException e)
		{
			e.printStackTrace();
			nr.setErrorCode(ConstantUtil.ERROR_NET);
			
		}
		catch (IOException e)
		{
			e.printStackTrace();
			nr.setErrorCode(ConstantUtil.ERROR_TIMEOUT);
			
		}
		return nr;
	}

	/**
	 * Goes through getContent, so exceptions reach the caller and a non-200 body is returned as
	 * content; the logged URL is the untrimmed one.
	 */
	public static String queryStringForPost2(String strUrl,String content) throws Exception
	{
	
		if (content != null)
		{
			try
			{
				content = new String(content.getBytes("utf-8"));
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			content = "";
		}
		String url=strUrl+"?"+content;
		MyLog.i("\nurl:   "+url);
		// 根据地址创建请求
		return HttpUtil.getContent(url.trim());
	}

	/**
	 * HttpClient抓取URL特定内容
	 * 
	 * @param request
	 *            POST请求
	 * @return
	 */
	public static String queryStringForPost(HttpPost request)
	{
		String url = null;

		try
		{
			// get() blocks the calling thread until doInBackground finishes; if the wait is
			// interrupted or the task throws, the method returns null.
			url = new AsyncTask<String, Integer, String>()
			{
				String result = null;

				@Override
				protected String doInBackground(String... params)
				{
					try
					{
						// 获取响应
						HttpResponse response = HttpUtil.getHttpResponse(request);
						// 若状态码为200 ok
						if (response.getStatusLine().getStatusCode() == 200)
						{
							// 取出响应字符串
							result = EntityUtils.toString(response.getEntity());
						}
					}
					catch (ClientProtocolException e)
					{
						e.printStackTrace();
						result="网络异常！";
					}
					catch (IOException e)
					{
						e.printStackTrace();
						result="网络异常！";
					}
					return result;
				}
			}.execute("").get();

		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		catch (ExecutionException e)
		{
			e.printStackTrace();
		}
		return url;
	}

	/**
	 * HttpClient抓取URL特定内容
	 * 
	 * @param url
	 *            请求地址
	 * @return
	 */
	public static String queryStringForGet(final String url)
	{
		// 根据地址创建请求
		final HttpGet request = HttpUtil.getHttpGet(url);
		String result = null;
		try
		{
			// Like the POST version above, this blocks the caller on get(); a non-200 status or a
			// failed wait returns null.
			result = new AsyncTask<String, Integer, String>()
					{
				String result = null;

				@Override
				protected String doInBackground(String... params)
				{
					try
					{
						// 获取响应
						HttpResponse response = HttpUtil.getHttpResponse(request);
						if (response.getStatusLine().getStatusCode() == 200)
						{
							result = EntityUtils.toString(response.getEntity());
						}
					}
					catch (ClientProtocolException e)
					{
						e.printStackTrace();
						result="网络异常！";
					}
					catch (IOException e)
					{
						e.printStackTrace();
						result="网络异常！";
					}
					return result;
				}
					}.execute(url).get();
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		catch (ExecutionException e)
		{
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * 得到本地IP
	 * @return
	 */
	public static String getLocalIpAddress()
	{   
		try
		{   
			// Returns the first non-loopback address found across all interfaces, which may be
			// IPv6; "" means no such address or a SocketException.
			for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();)
			{   
				NetworkInterface intf = (NetworkInterface) en.nextElement();   
				for (Enumeration enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();)
				{   
					InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();   
					if (!inetAddress.isLoopbackAddress())
					{   
						return inetAddress.getHostAddress().toString();   
					}   
				}   
			}   
		}
		catch (SocketException ex){   
			Log.e("ifo", ex.toString());   
		}   
		return "";   
	}
}
