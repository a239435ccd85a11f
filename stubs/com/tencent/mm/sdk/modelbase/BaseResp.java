/*
 * Stand-in for the WeChat SDK (not rebuilt: a payment service): the WeChat app's answer.
 * errCode 0 is success; anything else a failure (-1 error, -2 cancelled).
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;
}
