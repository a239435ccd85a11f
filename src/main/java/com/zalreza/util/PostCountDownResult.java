package com.zalreza.util;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import android.util.Log;

/**
 * Posts the cancel of an unpaid order whose countdown has run out.
 */
public class PostCountDownResult {
	private final String TAG = getClass().getName();

	/** Posts {deviceId, orderNum} to url; returns the reply, or "" when the request fails. */
	public String Upload(String url, String deviceId, String orderNum) {
		String resultString = "";
		HttpPost httpPost = new HttpPost(url);
		JSONObject postData = new JSONObject();
		try {
			postData.put("deviceId", deviceId);
			postData.put("orderNum", orderNum);
			httpPost.setEntity(new StringEntity(postData.toString()));
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				resultString = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.e(TAG, resultString);
		return resultString;
	}
}
