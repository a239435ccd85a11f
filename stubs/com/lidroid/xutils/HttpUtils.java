/*
 * Stand-in for xUtils 2's HttpUtils (com.lidroid.xutils, a library no registry serves): send() does
 * the request with httpclient on a worker thread and calls the callback back on the main thread,
 * onSuccess with the body for a 2xx answer, else onFailure.
 */
package com.lidroid.xutils;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * Unlike xUtils 2, this stub starts a new thread for each request instead of using a thread pool,
 * and send() returns nothing rather than an HttpHandler that could cancel the request. The
 * callback only ever gets onSuccess or onFailure, both posted to the main thread.
 */
public class HttpUtils {

    private static final int DEFAULT_TIMEOUT = 15000;

    private final int timeout;
    private final Handler main = new Handler(Looper.getMainLooper());

    public HttpUtils() {
        this(DEFAULT_TIMEOUT);
    }

    public HttpUtils(int connTimeout) {
        this.timeout = connTimeout;
    }

    public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
            final RequestCallBack<String> callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final ResponseInfo<String> info = execute(method, url, params);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(info);
                        }
                    });
                } catch (final HttpException e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(e, e.getMessage());
                        }
                    });
                }
            }
        }, "HttpUtils").start();
    }

    private ResponseInfo<String> execute(HttpRequest.HttpMethod method, String url, RequestParams params)
            throws HttpException {
        HttpRequestBase request;
        if (method == HttpRequest.HttpMethod.POST) {
            HttpPost post = new HttpPost(url);
            if (params != null && params.getBodyEntity() != null) {
                post.setEntity(params.getBodyEntity());
            }
            request = post;
        } else {
            request = new HttpGet(url);
        }
        // Not HttpClients.createDefault(): its SSL factory fails to load beside android-all's org.apache.http.
        DefaultHttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), timeout);
        HttpConnectionParams.setSoTimeout(client.getParams(), timeout);
        try {
            HttpResponse response = client.execute(request);
            int code = response.getStatusLine().getStatusCode();
            String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
            if (code < 200 || code >= 300) {
                throw new HttpException(code + " " + response.getStatusLine().getReasonPhrase(), null);
            }
            return new ResponseInfo<String>(body);
        } catch (java.io.IOException e) {
            throw new HttpException(e.toString(), e);
        } finally {
            client.getConnectionManager().shutdown();
        }
    }
}
