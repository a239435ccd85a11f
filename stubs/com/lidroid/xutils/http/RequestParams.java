/*
 * Stand-in for xUtils 2's RequestParams (com.lidroid.xutils, a library no registry serves): the body
 * and headers of a request that HttpUtils sends.
 */
package com.lidroid.xutils.http;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;

public class RequestParams {

    private HttpEntity bodyEntity;
    private final List<String[]> headers = new ArrayList<String[]>();

    public void setBodyEntity(HttpEntity bodyEntity) {
        this.bodyEntity = bodyEntity;
    }

    public HttpEntity getBodyEntity() {
        return bodyEntity;
    }

    public void addHeader(String name, String value) {
        headers.add(new String[] { name, value });
    }

    public List<String[]> getHeaders() {
        return headers;
    }
}
