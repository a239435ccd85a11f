/*
 * Stand-in for the WeChat SDK (not rebuilt: a payment service; there is no WeChat app here).
 * sendReq does what the WeChat app would do after a payment: it starts the app's
 * <package>.wxapi.WXPayEntryActivity with the result, which handleIntent hands to onResp.
 * The answer is unpaid (errCode -1) unless a test has called answerPaid(true).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {

    private static final String ERR_CODE = "wxapi_errCode";
    private static boolean paid;

    /** For tests only: whether the next payments are answered as paid. */
    public static void answerPaid(boolean answer) {
        paid = answer;
    }

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                Intent result = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
                result.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                result.putExtra(ERR_CODE, paid ? 0 : -1);
                context.startActivity(result);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(ERR_CODE)) {
                    return false;
                }
                BaseResp resp = new BaseResp() {
                };
                resp.errCode = intent.getIntExtra(ERR_CODE, -1);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
