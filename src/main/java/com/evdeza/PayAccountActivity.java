/*
 * Shows what is still owed on an order and lets the user pay it from their account balance, which
 * needs a payment password, or through one of two external payment routes picked in a radio group.
 * On creation it reads the order figures from the launching Intent's extras and computes the
 * payable amount. It then fetches the balance and password status over HTTP and starts a countdown
 * that closes the screen when it runs out. The network callbacks report back by posting numbered
 * messages to the main handler, which updates views, opens dialogs or moves on to
 * PayResultActivity. Dialog buttons come back into onClick, which picks an action from the
 * button's current label. Wrong-password counting lives in the shared Constant fields and in a
 * lock flag saved in the user's SharedPreferences.
 */
package com.evdeza;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.pay.AliPay;
import com.evdeza.login.LoginUserUtils;
import com.evdeza.util.ActivityCollector;
import com.evdeza.util.Constant;
import com.evdeza.util.CustomAlertDialog;
import com.evdeza.util.LoadingDialog;
import com.evdeza.util.Utility;
import com.zalreza.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 余额支付界面
 **/
public class PayAccountActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds the balance as the server's string; initLeftpart parses it with Double.valueOf, so it
     * must stay numeric, and "0.00" fills it until the response arrives.
     */
    private String mineaccount;    // 用户账户余额
    /**
     * The same extras object is forwarded to PayResultActivity and to the payment screens, and
     * payClick adds keys to it in place.
     */
    private Bundle bundle;        // 从支付界面传入的Bundle对象
    private String amount;        // 用户计算后应付的款项
    private String discount;        // 用户可以获得的优惠
    private String orderNum;        // 用户的交易的订单号
    private String luckMoney;        // 用户获得的幸运币数量
    /**
     * Total minus discount minus lucky money, rounded to two places and floored at zero; it is
     * shown on screen and sent to balancePay.
     */
    private double realMoney; //订单实际应付款
    private TextView indentAmount_tv;    // 显示订单金额的TextView
    private TextView oweMoney_tv;    // 显示待支付金额的TextView
    private TextView recharge_tv2;  //显示红色的欠款金额
    private TextView accountAmount_tv;    // 显示用户账户余额的TextView
    private TextView tvTime;    // 显示支付倒计时的TextView
    private LinearLayout tvTime_ll;
    private RadioButton wxPay_rb;    // 用户选择微信支付的RadioButton
    private RadioButton aliPay_rb;    // 用户选择支付宝支付的RadioButton
    private CheckBox acpay_cb;    // 显示是否使用账户余额支付
    private RadioGroup radGroupChoice;    // 包括微信支付和支付宝支付的RadioGroup

    private Button accountpay_btn;

    private RelativeLayout rl_zfb;

    private RelativeLayout rl_weixin;

    private LoadingDialog loadingdialog;
    /**
     * The endpoint URLs are built once, when the activity instance is constructed, from
     * Constant.getBaseUrl().
     */
    private String url_balancePay = Constant.getBaseUrl() + "/api/app/balancePay";
    private String url_getCustomerBaseInfo = Constant.getBaseUrl() + "/api/app/getCustomerBaseInfo";
    private String url_lockPassword = Constant.getBaseUrl() + "/api/app/lockPassword";
    private String url_checkispay = Constant.getBaseUrl() + "/api/common/getOrderStatus";

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * Preference key for whether the password keyboard may be shown; false means locked until the
     * server reports a remaining lock time of "0".
     */
    private String KEYBOARDFLAG = "keyboardflag";
    /**
     * onResume reads a true value under this key as a signal to clear it and fetch the balance and
     * password status again.
     */
    private String ISPASSWORDSET = "ispasswordset";
    private CustomAlertDialog alertDialog;
    /**
     * Defaults to true, matching initLeftpart, which checks wxPay_rb when the balance is short;
     * payClick uses it to choose the external branch.
     */
    private boolean payByWeChat = true;

    /**
     * The value "IndentCollateActivity" makes CountDownTime grant a full five minutes instead of
     * measuring from the order time.
     */
    String fromWhere = "-1";

    private boolean counthread = true;

    Map<String, Object> map = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_account);
        // init must run before CountDownTime, because the countdown reads bundle and fromWhere,
        // which init assigns.
        init();
        CountDownTime();

    }

    @Override
    protected void setCustomActionBar() {
        super.setCustomActionBar();
        mActionBar.getCustomView().setBackgroundColor(getResources().getColor(R.color.white));
        mBackButton.setImageResource(R.drawable.backarrow);
        setTitle("支付");
    }

    public Bundle getBundle() {
        return bundle;
    }

    /**
     * 初始化界面控件对象
     **/
    private void init() {
        //显示正在加载对话框
        loadingdialog = new LoadingDialog(this);
        // The loading dialog stays up until the handler dismisses it on message 12, 15 or 19.
        loadingdialog.showDialog();
        Intent intent = getIntent();
        // The launching Intent must carry extras, since every read below goes through this bundle.
        Bundle bundle = intent.getExtras();
        this.bundle = bundle;
        preferences = LoginUserUtils.getUserSharedPreferences(this);

        tvTime = (TextView) findViewById(R.id.tvTime);
        tvTime_ll = (LinearLayout) findViewById(R.id.tvTime_ll);
        tvTime_ll.setVisibility(View.VISIBLE);
        // These values are parsed with Double.valueOf below, so a non-numeric string throws
        // NumberFormatException.
        amount = bundle.getString("totalAmount", "0");
        discount = bundle.getString("discountMoney", "0");
        orderNum = bundle.getString("orderNum", "0");
        fromWhere = bundle.getString("fromWhere", "-1");
        luckMoney = bundle.getString("luckyMoney", "0");
        if (luckMoney == null) {
            luckMoney = "0";
        }
        // Example: totalAmount "100", discountMoney "10" and luckyMoney "5" give 85.0; a discount
        // of "120" gives -20, which the next check clamps to 0.
        realMoney = Utility.round(Double.valueOf(amount) - Double.valueOf(discount) - Double.valueOf(luckMoney), 2);
        if (realMoney < 0) {
            realMoney = 0;
        }
        mineaccount = "0.00";
        indentAmount_tv = (TextView) findViewById(R.id.indentAmount_tv);
        indentAmount_tv.setText("" + realMoney);
        oweMoney_tv = (TextView) findViewById(R.id.oweMoney_tv);
        recharge_tv2 = (TextView) findViewById(R.id.recharge_tv2);
        oweMoney_tv.setText("" + realMoney);
        accountAmount_tv = (TextView) findViewById(R.id.accountAmount_tv);
        accountAmount_tv.setText(String.valueOf(mineaccount));
        wxPay_rb = (RadioButton) findViewById(R.id.wxPay_rb);
        aliPay_rb = (RadioButton) findViewById(R.id.aliPay_rb);
        rl_zfb = (RelativeLayout) findViewById(R.id.rl_zfb);
        rl_weixin = (RelativeLayout) findViewById(R.id.rl_weixin);
        // Tapping the whole row checks its radio button, which fires onCheckedChangeListener
        // exactly as a direct tap would.
        rl_zfb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // radGroupChoice is assigned further down in init, but this works because a click
                // can only arrive after init has finished.
                radGroupChoice.check(R.id.aliPay_rb);

            }
        });
        rl_weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radGroupChoice.check(R.id.wxPay_rb);
            }
        });
        radGroupChoice = (RadioGroup) findViewById(R.id.radGroupChoice);

        radGroupChoice.setOnCheckedChangeListener(onCheckedChangeListener);
        acpay_cb = (CheckBox) findViewById(R.id.acpay_cb);
        accountpay_btn = (Button) findViewById(R.id.accountpay_btn);
        // The request is asynchronous; its result reaches handler case 12, which fills the balance
        // and then calls initLeftpart.
        getAccount();
    }

    /**
     * 根据账户的余额来初始化页面的选择支付
     **/
    private void initLeftpart() {

        // Example: a realMoney of 85 against a balance of "50.00" disables the balance checkbox
        // and checks wxPay_rb, and the listener then shows 85 in red. A balance of "85" is not
        // greater than realMoney, so the balance branch is taken.
        if (realMoney > Double.valueOf(mineaccount)) {
            acpay_cb.setChecked(false);
            acpay_cb.setClickable(false);
            recharge_tv2.setTextColor(Color.RED);
            oweMoney_tv.setTextColor(Color.RED);
            radGroupChoice.check(R.id.wxPay_rb);

        } else {
            // An id of -1 clears the radio group; the listener's switch matches neither case, so
            // the external-route state is left unchanged.
            radGroupChoice.check(-1);
            oweMoney_tv.setTextColor(Color.GRAY);
            recharge_tv2.setTextColor(Color.GRAY);
            acpay_cb.setChecked(true);
            oweMoney_tv.setText("0");
            // The checkbox gets a click listener only here, so it responds only when the balance
            // covers the order.
            acpay_cb.setOnClickListener(this);

            // These are local lookups that shadow the field; the colors are string resources
            // parsed as color strings.
            TextView accountAmount_tv1 = (TextView) findViewById(R.id.accountAmount_tv1);
            TextView accountAmount_tv = (TextView) findViewById(R.id.accountAmount_tv);
            accountAmount_tv1.setTextColor(Color.parseColor(getString(R.string.accolor1)));
            accountAmount_tv.setTextColor(Color.parseColor(getString(R.string.accolor2)));
        }

    }


    /**
     * 通过网络得到用户的账户余额
     **/
    private void getAccount() {
        RequestParams params = new RequestParams();
        JSONObject json = new JSONObject();
        try {
            // The customer id comes from the per-user preferences, and an empty string is sent
            // when it is missing.
            json.put("customerId", preferences.getString("customerId", ""));
            Log.e("customerId", preferences.getString("customerId", ""));

            params.setBodyEntity(new StringEntity(json.toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The constructor argument is a 5000 ms connection timeout; each request method builds its
        // own HttpUtils.
        HttpUtils http = new HttpUtils(5000);


        http.send(HttpRequest.HttpMethod.POST,
                url_getCustomerBaseInfo, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        // Message 15 opens the error dialog, whose retry label leads onClick to
                        // call getAccount again.
                        Message msg = new Message();
                        msg.what = 15;
                        handler.sendMessage(msg);

                    }


                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        //返回一个json对象
                        String resultjson = responseInfo.result;
                        Log.e("getAccount", resultjson);
                        try {
                            JSONObject myJsonStr = new JSONObject(resultjson);
                            String returnCode = myJsonStr.getString("returnCode");
                            // Only returnCode "1" is a success. Any other code posts 15, while a
                            // JSONException posts nothing and leaves the loading dialog showing.
                            if (returnCode.equals("1")) {
                                JSONObject myJsonStrChild = myJsonStr
                                        .getJSONObject("returnContent");
                                //客户的账户余额
                                String balanceSymbol = myJsonStrChild.getString("balance");

                                //客户是否已设置密码
                                String payPwdCheck = myJsonStrChild.getString("payPwdCheck");
                                // "0" means no password is set, so payClick shows nopwdshowDialog
                                // instead of the keyboard. Any value other than "0" or "1" leaves
                                // the flag unchanged.
                                if ("0".equals(payPwdCheck)) {//未设置支付密码
                                    payPwdCheckFlag = true;
                                } else if ("1".equals(payPwdCheck)) { //已设置支付密码
                                    payPwdCheckFlag = false;
                                }

                                // The flag is set before the message is posted, so the handler and
                                // later clicks see the current password status.
                                Message msg = new Message();
                                msg.what = 12;
                                msg.obj = balanceSymbol;
                                handler.sendMessage(msg);


                            } else {
                                PayAccountActivity.this.handler.sendEmptyMessage(15);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                });
    }


    /**
     * 获取输入密码的剩余次数
     */
    private void getSurplusTimes() {
        RequestParams params = new RequestParams();
        JSONObject json = new JSONObject();
        try {
            // Only the customer id is sent; the server answers with the remaining lock time for
            // that customer.
            json.put("customerId", preferences.getString("customerId", ""));
            params.setBodyEntity(new StringEntity(json.toString()));
            Log.e("customerId", json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtils http = new HttpUtils(5000);


        http.send(HttpRequest.HttpMethod.POST,
                url_lockPassword, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {

                        PayAccountActivity.this.handler.sendEmptyMessage(15);

                    }


                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        //返回一个json对象
                        String resultjson = responseInfo.result;
                        Log.e("getSurplusTimes", resultjson);
                        try {
                            JSONObject myJsonStr = new JSONObject(resultjson);
                            String returnCode = myJsonStr.getString("returnCode");
                            // returnContent is a lock-time string that handler case 14 shows as
                            // is; "0" there means the lock has ended.
                            if (returnCode.equals("1")) {

                                String COUNT_TIME = myJsonStr.getString("returnContent");
                                Message msg = new Message();
                                msg.what = 14;
                                msg.obj = COUNT_TIME;
                                handler.sendMessage(msg);

                            } else {

                                PayAccountActivity.this.handler.sendEmptyMessage(15);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                });
    }

    boolean keyboardflag = true;

    /**
     * 通过网络判断输入的密码是否正确
     *
     * @param s
     */
    private void checkPWDisRight(String s) {
        // The button is disabled so the same payment cannot be submitted twice while the request
        // is running; the dialog and keyboard buttons enable it again.
        accountpay_btn.setEnabled(false);
        RequestParams params = new RequestParams();
        JSONObject json = new JSONObject();
        try {
            json.put("customerId", preferences.getString("customerId", ""));
            json.put("orderNum", orderNum);
            // realMoney is sent as its Java double text, for example "85.0".
            json.put("realMoney", realMoney + "");
            // The password leaves the device only as the MD5Util hash of what the user typed.
            json.put("payPassword", MD5Util.getMD5String(s));
            params.setBodyEntity(new StringEntity(json.toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtils http = new HttpUtils(5000);


        http.send(HttpRequest.HttpMethod.POST,
                url_balancePay, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        //处理服务器错误返回的方法
                        PayAccountActivity.this.handler.sendEmptyMessage(15);

                        // After a failed request, orderispay makes the next onResume ask
                        // getOrderStatus whether the order went through anyway.
                        orderispay = true;
                    }


                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        //返回一个json对象
                        String resultjson = responseInfo.result;
                        Log.e("PayAccountActivity", resultjson);
                        try {
                            JSONObject myJsonStr = new JSONObject(resultjson);

                            String returnCode = myJsonStr.getString("returnCode");
                            // "1" posts 13 and moves to the result screen, and "0" posts 16 as a
                            // wrong password. Any other code posts nothing, so the button stays
                            // disabled.
                            if (returnCode.equals("1")) {
                                JSONObject myJsonStrChild = myJsonStr
                                        .getJSONObject("returnContent");
                                String orderNum = myJsonStrChild.getString("orderNum");

                                Message msg = new Message();
                                msg.what = 13;
                                msg.obj = orderNum;
                                handler.sendMessage(msg);

                            } else if (returnCode.equals("0")) {
                                PayAccountActivity.this.handler.sendEmptyMessage(16);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                });
    }

    /**
     * 判断该订单是否支付成功
     */
    private void checkOrderisPay() {
        RequestParams params = new RequestParams();
        JSONObject json = new JSONObject();
        try {
            // Only the order number is sent to the status endpoint.
            json.put("orderNum", orderNum);

            params.setBodyEntity(new StringEntity(json.toString()));
            Log.e("orderNum", json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtils http = new HttpUtils(5000);


        http.send(HttpRequest.HttpMethod.POST,
                url_checkispay, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {

                        PayAccountActivity.this.handler.sendEmptyMessage(15);

                    }


                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        //返回一个json对象
                        String resultjson = responseInfo.result;
                        Log.e("checkOrderisPay", resultjson);
                        try {
                            JSONObject myJsonStr = new JSONObject(resultjson);
                            String returnCode = myJsonStr.getString("returnCode");
                            if (returnCode.equals("1")) {
                                String checkOrderisPay = myJsonStr.getString("returnContent");
                                // Only a returnContent of "1" leads anywhere (message 19); an
                                // unpaid status posts nothing and the screen stays as it is.
                                if ("1".equals(checkOrderisPay)) {//已支付成功，进入支付结果显示页面
                                    PayAccountActivity.this.handler.sendEmptyMessage(19);
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                });
    }

    /**
     * 设置支付密码
     */
    private void nopwdshowDialog() {
        // A fresh dialog is built here; onClick picks the action from each button's id and current
        // label, so the labels set below decide what a press does.
        initalerDialog();
        alertDialog.setSubTitle(getString(R.string.pleasesetpwd));
        alertDialog.getPositivityButton().setText(getString(R.string.cancelbutton));
        alertDialog.getNegativityButton().setText(getString(R.string.button_ok));
        alertDialog.show();
    }

    private void initalerDialog() {
        // Each call replaces the previous dialog reference, and both buttons report to this
        // activity's onClick.
        alertDialog = new CustomAlertDialog(this);
        alertDialog.getPositivityButton().setOnClickListener(this);
        alertDialog.getNegativityButton().setOnClickListener(this);
        // The dialog starts hidden until the caller has set its text and calls show.
        alertDialog.dismiss();

    }

    /**
     * 订单的支付方式按钮的监听，当点选的时候判断支付方式
     */
    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Both cases set the same view state and differ only in payByWeChat; unchecking
            // acpay_cb keeps balance payment and an external route from both being selected.
            switch (checkedId) {
                case R.id.wxPay_rb:
                    payByWeChat = true;
                    accountpay_btn.setEnabled(true);
                    acpay_cb.setChecked(false);
                    oweMoney_tv.setTextColor(Color.RED);
                    recharge_tv2.setTextColor(Color.RED);
                    oweMoney_tv.setText(String.valueOf(realMoney));
                    oweMoney_tv.setTextColor(Color.parseColor("#ff0000"));

                    break;
                case R.id.aliPay_rb:
                    payByWeChat = false;
                    accountpay_btn.setEnabled(true);
                    acpay_cb.setChecked(false);
                    oweMoney_tv.setTextColor(Color.RED);
                    recharge_tv2.setTextColor(Color.RED);
                    oweMoney_tv.setText(String.valueOf(realMoney));
                    oweMoney_tv.setTextColor(Color.parseColor("#ff0000"));

                    break;
            }
        }
    };
    /**
     * True only after the server reports payPwdCheck "0", meaning no payment password is set.
     */
    private boolean payPwdCheckFlag = false;
    /**
     * Set only when the balancePay request fails; onResume then queries the order status.
     */
    private boolean orderispay = false;
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Codes: 12 balance loaded, 13 balance payment accepted, 14 lock time received, 15
            // network or server error, 16 wrong password, 19 order confirmed paid.
            switch (msg.what) {
                case 12:
                    mineaccount = (String) msg.obj;
                    accountAmount_tv.setText(String.valueOf(mineaccount));

                    initLeftpart();
                    loadingdialog.dismiss();
                    break;
                case 13:
                    //成功
                    Constant.inputpasswords_time = 3;
                    Intent intent = new Intent(PayAccountActivity.this,
                            PayResultActivity.class);
                    // The bundle carries totalFee and ispay, which payClick added, and the
                    // activity finishes before the result screen opens.
                    intent.putExtras(bundle);
                    PayAccountActivity.this.finish();
                    PayAccountActivity.this.startActivity(intent);
                    break;
                case 14:
                    String COUNT_TIME = (String) msg.obj;
                    // The remaining lock time is also kept in the shared Constant.COUNT_TIME.
                    Constant.COUNT_TIME = COUNT_TIME;

                    initalerDialog();
                    alertDialog.setSubTitle("三次输入错误，请" + COUNT_TIME + "后再试！");
                    alertDialog.getPositivityButton().setText(getString(R.string.cancelbutton));
                    alertDialog.getNegativityButton().setText(getString(R.string.forgetpwd));

                    accountpay_btn.setEnabled(false);

                    // A non-"0" time shows the lock dialog and saves keyboardflag false. "0" ends
                    // the lock: three attempts are restored, the flag is saved as true and the
                    // button is enabled.
                    if (!"0".equals(COUNT_TIME)) {//不为0
                        alertDialog.show();
                        keyboardflag = false;
                        editor = preferences.edit();
                        editor.putBoolean(KEYBOARDFLAG, keyboardflag);
                        editor.commit();
                    } else {//为0
                        alertDialog.dismiss();
                        accountpay_btn.setEnabled(true);
                        Constant.inputpasswords_time = 3;
                        keyboardflag = true;
                        editor = preferences.edit();
                        editor.putBoolean(KEYBOARDFLAG, keyboardflag);
                        editor.commit();
                    }
                    break;
                case 15:
                    loadingdialog.dismiss();
                    initalerDialog();
                    alertDialog.setSubTitle(R.string.data_unormal);
                    alertDialog.getPositivityButton().setText(R.string.cancelbutton);
                    alertDialog.getNegativityButton().setText(R.string.replaydate);
                    alertDialog.show();

                    break;
                case 16:
                    initalerDialog();
                    // Example: the counter starts at 3. The first wrong entry makes it 2 and shows
                    // "2 left", and the second makes it 1. On the third, 1 is below 2, so the lock
                    // branch runs. The counter is not reset there, so any further 16 also locks.
                    if (Constant.inputpasswords_time >= 2) {
                        Constant.inputpasswords_time--;
                        alertDialog.setSubTitle("输入密码错误，还剩" + Constant.inputpasswords_time + "次！");
                        alertDialog.getPositivityButton().setText(getString(R.string.retry));
                        alertDialog.getNegativityButton().setText(getString(R.string.forgetpwd));
                        alertDialog.show();
                        // The pay button stays disabled until one of the dialog's buttons enables
                        // it again.
                        accountpay_btn.setEnabled(false);
                    } else {
                        // keyboardflag 为false,需要从服务器上获取输入次数是否该锁定了。
                        initalerDialog();
                        alertDialog.setSubTitle(R.string.keyboardlock);
                        alertDialog.getPositivityButton().setText(getString(R.string.cancelbutton));
                        alertDialog.getNegativityButton().setText(getString(R.string.forgetpwd));
                        alertDialog.show();
                        // The lock is saved to preferences, so the next payClick reads false and
                        // asks the server for the remaining time instead of showing the keyboard.
                        keyboardflag = false;
                        editor = preferences.edit();
                        editor.putBoolean(KEYBOARDFLAG, keyboardflag);
                        editor.commit();
                    }
                    break;
                case 19:
                    // Same navigation as case 13, except that the attempt counter is not reset
                    // here.
                    loadingdialog.dismiss();

                    final Intent pintent = new Intent(PayAccountActivity.this,
                            PayResultActivity.class);
                    pintent.putExtras(bundle);
                    PayAccountActivity.this.finish();
                    PayAccountActivity.this.startActivity(pintent);


                    break;

                default:
                    break;
            }
        }

    };
    Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Each remaining minute runs as a new 59-second timer;
                    // PayAccountCountDownTimer.onFinish posts this message while minute is still
                    // at least zero.
                    CountDownTimer timer = new PayAccountCountDownTimer(59000, 1000);
                    timer.start();
                    break;

                default:
                    break;
            }
        }
    };

    public void onClick(View v) {
        // CheckBox is a Button subclass, so this cast also succeeds for acpay_cb.
        Button btn = (Button) v;
        switch (v.getId()) {
            case R.id.alertDialog_ok_btn:
                accountpay_btn.setEnabled(true);
                if (btn.getText().equals(getString(R.string.cancelbutton))) {
                    alertDialog.dismiss();

                    // Cancel leaves the flow for HomeActivity only when a password exists and
                    // input is not locked; otherwise the dialog just closes.
                    if (!payPwdCheckFlag && keyboardflag) {//已设置支付密码 且未锁定
                        ActivityCollector.finishAll();
                        Intent intent = new Intent();
                        intent.setClass(this, HomeActivity.class);
                        startActivity(intent);
                    }
                } else if (btn.getText().equals(getString(R.string.retry))) {
                    alertDialog.dismiss();
                    showPassWordsKeyBoard();
                }

                break;
            case R.id.alertDialog_cancel_btn:
                accountpay_btn.setEnabled(true);
                // The replaydate label comes from case 15 and fetches the account again; any other
                // label on this button leads to the forgot-password screen.
                if (btn.getText().equals(getString(R.string.replaydate))) {
                    alertDialog.dismiss();
                    getAccount();
                } else {
                    //忘记密码
                    alertDialog.dismiss();

                    Intent intent = new Intent();
                    intent.setClass(this, ForgetSetPassword.class);
                    startActivity(intent);
                }


                break;

            case R.id.acpay_cb:
                // Choosing balance payment clears the radio group, which the listener ignores for
                // -1, and shows nothing owed.
                radGroupChoice.check(-1);
                oweMoney_tv.setTextColor(Color.GRAY);
                recharge_tv2.setTextColor(Color.GRAY);
                acpay_cb.setChecked(true);
                oweMoney_tv.setText("0");
                break;
        }
    }

    /**
     * 重写的支付按钮的监听
     **/
    public void payClick(View view) {
        // These extras are added before branching, so they reach PayResultActivity and the
        // external payment screens.
        bundle.putString("totalFee", amount);
        bundle.putString("ispay", "ispay");
        // The lock flag is read back from preferences on each click, because the handler saves
        // every change to it there.
        keyboardflag = preferences.getBoolean(KEYBOARDFLAG, true);
        switch (view.getId()) {
            case R.id.accountpay_btn:
                // isFastClick swallows any press within one second of the last accepted one.
                if (!Utils.isFastClick()) {
                    if (acpay_cb.isChecked()) {//账户支付
                        if (payPwdCheckFlag) {
                            nopwdshowDialog();
                        } else {
                            if (keyboardflag) {
                                showPassWordsKeyBoard();
                            } else {//已锁定，查询剩余锁定时间
                                // While locked, the server is asked for the remaining lock time,
                                // which handler case 14 shows.
                                getSurplusTimes();
                                accountpay_btn.setEnabled(true);
                            }
                        }
                    } else {
                        accountpay_btn.setEnabled(true);
                        bundle = getBundle();
                        bundle.putString("payAmount", String.valueOf(realMoney));
                        // The WeChat path stores the order number, count and fee, with
                        // payOrRechange 0, in the app-level "pay_source_tip" preferences before
                        // PayActivity opens.
                        SharedPreferences preferences = LoginUserUtils.getAppSharedPreferences(this, "pay_source_tip");
                        SharedPreferences.Editor editor = preferences.edit();
                        if (!payByWeChat) {//支付宝
                            Intent intent = new Intent();
                            intent.putExtras(bundle);
                            AliPay pay = new AliPay(this);
                            pay.pay(intent);
                        } else { //微信支付
                            editor.putInt("payOrRechange", 0);
                            // A missing key is stored as the string "null".
                            editor.putString("orderNum", bundle.getString("orderNum", "null"));
                            editor.putString("totalNum", bundle.getString("totalNum", "null"));
                            editor.putString("totalFee", bundle.getString("totalFee", "null"));
                            bundle.getString("orderNum", "null");
                            editor.commit();
                            preferences.getString("orderNum", "123");
                            Intent intent = new Intent(getApplicationContext(), PayActivity.class);
                            intent.putExtras(bundle);
                            finish();
                            startActivityForResult(intent, 0);

                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    private DialogWidget mDialogWidget;

    //显示键盘
    private void showPassWordsKeyBoard() {
        // The keyboard view is built by getDecorViewDialog, whose callbacks clear mDialogWidget
        // when they close it.
        mDialogWidget = new DialogWidget(this, getDecorViewDialog());
        Window window = mDialogWidget.getWindow();
        mDialogWidget.show();
        // Gravity is set on the dialog's window after show so that the keyboard sits at the bottom
        // of the screen.
        window.setGravity(Gravity.BOTTOM);
    }

    protected View getDecorViewDialog() {
        return PayPasswordView.getInstance("", this,
                new PayPasswordView.OnPayListener() {
                    @Override
                    public void onSurePay(String psw) {
                        // The keyboard is dismissed and its reference cleared before the password
                        // goes to checkPWDisRight.
                        mDialogWidget.dismiss();
                        mDialogWidget = null;
                        checkPWDisRight(psw);
                    }

                    @Override
                    public void onCancelPay() {
                        if (alertDialog != null) {
                            alertDialog.dismiss();
                        }
                        mDialogWidget.dismiss();
                        mDialogWidget = null;
                        // Cancelling re-enables the pay button, which checkPWDisRight or a dialog
                        // may have disabled.
                        accountpay_btn.setEnabled(true);
                    }

                    @Override
                    public void Jump() {
                        // The forgot-password screen opens over the keyboard without dismissing
                        // it.
                        Intent intent = new Intent();
                        intent.setClass(PayAccountActivity.this, ForgetSetPassword.class);
                        startActivity(intent);
                    }
                }).getView();
    }

    private boolean isCurrentFocus() {
        boolean flag = false;
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ComponentName component = manager.getRunningTasks(1).get(0).topActivity;
        Log.e("PayAccountActivity", component.getClassName());
        if (component.getClassName().equals(
                "com.evdeza.PayAccountActivity")) {

            flag = true;
        }
        return flag;
    }

    /**
     * 初始化5分钟的支付倒计时
     */
    private void CountDownTime() {
        String temp_currentTime;

        try {
            // The current time is corrected by HomePage.difference, then formatted and parsed
            // through DATE_FORMAT, so both dates have the same precision.
            temp_currentTime = Utility.DATE_FORMAT.format(System.currentTimeMillis() - HomePage.difference);
            String placeOrderTime = (String) bundle.get("placeOrderTime");
            Date currentDate = Utility.DATE_FORMAT.parse(temp_currentTime);
            Date orderDate = Utility.DATE_FORMAT.parse(placeOrderTime);
            // The order stays payable for 300000 ms (five minutes) after placeOrderTime.
            long diff = orderDate.getTime() + 300000 - currentDate.getTime();

            if (fromWhere.equals("IndentCollateActivity")) {
                // Coming from IndentCollateActivity always gives 300000, so minute is 5 and the
                // first timer is zero-length; its onFinish drops to minute 4 and starts the
                // 59-second cycles.
                diff = 300000;
            }

            // Example: an order placed at 10:00:00 and a current time of 10:02:15 give diff
            // 165000. That makes minute 2 and a 45-second first timer showing "02:45", followed by
            // 59-second runs for minutes 1 and 0. When diff is zero or less, no timer starts.
            if (diff > 0) {
                Log.e("PayAccountActivity", "currentTime=" + temp_currentTime + "placeOrderTime=" + placeOrderTime + "diff" + diff / 1000);
                minute = (int) (diff / 60000);
                long mLeftSecond = (diff / 1000) % 60;

                CountDownTimer timer = new PayAccountCountDownTimer(mLeftSecond * 1000, 1000);
                timer.start();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is consumed once: it is reset to false, then the balance and password status
        // are fetched again and any open dialogs are closed.
        if (preferences.getBoolean(ISPASSWORDSET, false)) {
            editor = preferences.edit();
            editor.putBoolean(ISPASSWORDSET, false);
            editor.commit();
            getAccount();
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            if (loadingdialog != null) {
                loadingdialog.dismiss();
            }
        }
        // This runs only after a failed balancePay request, to find out whether the order was paid
        // anyway.
        if (orderispay) {
            checkOrderisPay();
        }
    }

    class PayAccountCountDownTimer extends CountDownTimer {
        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public PayAccountCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }


        @Override
        public void onTick(long millisUntilFinished) {
            // The display joins the shared minute field and the remaining seconds; the leading "0"
            // assumes minute has one digit, which holds for values up to 9.
            String minStr = String.valueOf(minute);
            String secStr = String.valueOf(millisUntilFinished / 1000);
            if (secStr.length() < 2) {
                secStr = "0" + secStr;

            }

            secStr = "0" + minStr + ":" + secStr;
            tvTime.setText(secStr);

        }

        @SuppressLint("HandlerLeak")

        @Override
        public void onFinish() {
            // Each finished run uses up a minute. While minute is still zero or more, the next
            // 59-second run is started through timeHandler. Otherwise the display shows 00:00 and
            // the enclosing activity's finish closes the screen.
            minute--;

            if (minute >= 0) {
                // 当还有分钟时间的时候，重新开始一分钟的倒计时
                timeHandler.sendEmptyMessage(1);
            } else {
                minute = 2;
                tvTime.setText("00:00");
                finish();
            }

        }

    }

    /**
     * Shared by the timers; CountDownTime overwrites this initial 4 whenever the order still has
     * time left.
     */
    private int minute = 4;

    class payCountDownTimer extends CountDownTimer {

        public payCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @SuppressLint("HandlerLeak")

        @Override
        public void onFinish() {
            minute--;

            if (minute >= 0) {
                handler.sendEmptyMessage(1);
            } else {
                minute = 2;
            }

        }

        @Override
        public void onTick(long millisUntilFinished) {
            String minStr = String.valueOf(minute);
            String secStr = String.valueOf(millisUntilFinished / 1000);
            if (secStr.length() < 2) {
                secStr = "0" + secStr;

            }

            secStr = "0" + minStr + ":" + secStr;
            tvTime.setText(secStr);

        }

    }

    /**
     * Static, so all instances share one last-click time; it only changes when a click is
     * accepted.
     */
    private static long lastClickTime;

    public static class Utils {
        /**
         * 是否是快速点击
         *
         * @return
         */
        public synchronized static boolean isFastClick() {
            // Example: a click at t=0 is accepted and stored, one at t=600 is rejected without
            // updating the time, and one at t=1200 is accepted because 1200 minus 0 reaches 1000.
            long time = System.currentTimeMillis();
            if (time - lastClickTime < 1000) {
                return true;
            } else {
                lastClickTime = time;
                return false;
            }
        }
    }
}
