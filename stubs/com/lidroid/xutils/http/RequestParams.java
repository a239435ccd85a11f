/*
 * Stand-in for xUtils 2's RequestParams (com.lidroid.xutils, a library no registry serves): the body
 * of a request that HttpUtils sends.
 */
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;

public class RequestParams {

    private HttpEntity bodyEntity;

    public void setBodyEntity(HttpEntity bodyEntity) {
        this.bodyEntity = bodyEntity;
    }

    public HttpEntity getBodyEntity() {
        return bodyEntity;
    }
}
