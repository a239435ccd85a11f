/*
 * Posts a JSON string with the UTF-8 JSON content type and returns the response text. Both public
 * methods funnel into post and differ only in how they treat a null JSON object.
 */
package com.evdeza.network;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/* 描述:向服务器POST JSON,返回应答正文;状态不是200时返回"",网络错误抛出IOException */
public class HttpRequestUtil {

	public static String httpJsonPostmethod(JSONObject json, String url) throws IOException {
		// A null json throws NullPointerException here; httpNullJsonPostmethod accepts null.
		return post(json.toString(), url);
	}

	/** 参数可以为null(此时不带正文) */
	public static String httpNullJsonPostmethod(JSONObject json, String url) throws IOException {
		// A null json sends an empty string body that still carries the JSON content type.
		return post(json == null ? "" : json.toString(), url);
	}

	private static String post(String body, String url) throws IOException {
		HttpPost httpPost = new HttpPost(url);
		StringEntity entity = new StringEntity(body, "UTF-8");
		entity.setContentType("application/json; charset=utf-8");
		httpPost.setEntity(entity);
		// A new client is built for every request; nothing is reused between calls.
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpResponse httpResponse = httpClient.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				// UTF-8 is only the fallback, used when the response does not name a charset.
				return EntityUtils.toString(httpResponse.getEntity(), "utf-8");
			}
			// Any other status, including other 2xx codes, gives "", which callers cannot tell
			// apart from an empty 200 body.
			return "";
		} finally {
			// Runs on success, on a non-200 status and on an exception alike. The body is already
			// read into a String before the connection manager shuts down.
			httpClient.getConnectionManager().shutdown();
		}
	}
}
