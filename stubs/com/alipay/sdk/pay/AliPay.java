/*
 * Stand-in for the app's Alipay payment (not rebuilt: a payment service; there is no Alipay here).
 * pay() answers unpaid: a "支付失败" toast, and the order or recharge stays unpaid. Only a test's
 * call to answerPaid(true) makes it answer paid, routed as the WeChat result is: an order to the
 * pay result screen (with the order's extras), a recharge (extra "recharge") to the balance screen.
 */
package com.alipay.sdk.pay;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

public class AliPay {

    private static boolean paid;
    private final Activity activity;

    /** For tests only: whether the next payments are answered as paid. */
    public static void answerPaid(boolean answer) {
        paid = answer;
    }

    public AliPay(Activity activity) {
        this.activity = activity;
    }

    public void pay(Intent order) {
        if (!paid) {
            Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent next = new Intent();
        if (order.hasExtra("recharge")) {
            next.setClassName(activity, "com.evdeza.MyBalance");
        } else {
            next.setClassName(activity, "com.evdeza.PayResultActivity");
            next.putExtras(order);
        }
        activity.startActivity(next);
    }
}
