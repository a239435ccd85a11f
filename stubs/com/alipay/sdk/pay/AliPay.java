/*
 * Stand-in for the app's Alipay payment (not rebuilt: a payment service; there is no Alipay here).
 * pay() answers unpaid: a "支付失败" toast, and the order or recharge stays unpaid.
 */
package com.alipay.sdk.pay;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

public class AliPay {

    private final Activity activity;

    public AliPay(Activity activity) {
        this.activity = activity;
    }

    public void pay(Intent order) {
        Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
    }
}
