/*
 * Runs a phone-number sign-in screen. The user enters a mobile number and requests an SMS code,
 * then submits the code. On success the server's customer id and the number are saved and the
 * screen finishes with a result. Button clicks check the input on the UI thread and start worker
 * threads; these post JSON to two server endpoints through sendMobileNum, parse the reply into a
 * one-element list of maps and report back by sending Message codes to a Handler that updates the
 * widgets. A chain of one-second Timers, restarted from that Handler, counts the resend button
 * down from 60, while the preferences and editor set up in initView are written from the worker
 * threads.
 */
package com.evdeza;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evdeza.login.LoginUserUtils;
import com.evdeza.util.Constant;
import com.evdeza.util.FadingActionBarHelper;
import com.evdeza.util.Utility;
import com.zalreza.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginRegisterActivity extends BaseActivity
{

    /**
     * Log tag taken from the runtime class name; only some log calls use it, the rest log under
     * the literal "tag".
     */
    private final String tag = getClass().getName();

    /**
     * Values for Message.what, dispatched in handleMessage; CHANGE_COUNT also carries the
     * remaining seconds in arg1.
     */
    private static final int CHANGE_COUNT = 0;
    private static final int CHANGE_CODE = 1;
    private static final int CHANGE_COMPLETE = 2;
    private static final int CHANGE_COMPLETE_SCUESS = 3;
    private static final int CHANGE_COMPLETE_FAILE = 4;
    private static final int CHANGE_noNETWORK = 5;// 无网络

    private EditText etMobileNum, etVerifyCode;
    private Button btnGetVerifyCode, btnCompleteVerify;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Seconds left before the get-code button is enabled again; decremented on the Timer thread
     * and reset to 60 on the UI thread once the count reaches zero.
     */
    private int SECOND = 60;
    /**
     * The worker runnables commit nickName, customerId and userPhoneNumber through this editor.
     */
    private SharedPreferences share;
    private SharedPreferences.Editor editor;


    /**
     * Endpoint asked for an SMS code; sendMobileNum posts only mobileNum while the code field is
     * empty.
     */
    private String url_verifyCode = Constant.getBaseUrl()
            + "/api/app/sendVerifyCodeMessage";
    /**
     * Endpoint that checks number and code together and answers with a customerId when returnCode
     * is "1".
     */
    private String url_verityMobile = Constant.getBaseUrl()
            + "/api/app/registLoginCodeVerify";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_register_layout);
        initView();
    }

    private void initView()
    {
        // The preferences and editor are set before setListener wires the buttons, since both
        // click paths end in threads that write through editor.
        share = LoginUserUtils.getUserSharedPreferences(getApplicationContext());
        editor = share.edit();
        etMobileNum = (EditText) findViewById(R.id.logPhoneNumEt);
        etVerifyCode = (EditText) findViewById(R.id.logPwdEt);
        btnGetVerifyCode = (Button) findViewById(R.id.btnVerifyCode);
        btnCompleteVerify = (Button) findViewById(R.id.btnCompleteVerify);
        setListener();

    }

    private void setListener()
    {
        // A single listener class serves both buttons and branches on the view id.
        btnGetVerifyCode.setOnClickListener(new MyClick());
        btnCompleteVerify.setOnClickListener(new MyClick());
    }

    class MyClick implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // Read once for both branches; only the get-code branch checks it, and the verify
            // branch sends whatever the field holds.
            String mobileNum = etMobileNum.getText().toString();

            switch (v.getId())
            {

                case R.id.btnVerifyCode:

                    // An empty field gets an inline error on the field, while a non-empty one that
                    // fails the pattern gets a toast instead.
                    if (TextUtils.isEmpty(mobileNum))
                    {
                        etMobileNum.setError("电话号码不能为空！");
                    } else if (isMobileNO(mobileNum) && mobileNum.length() == 11)
                    {
                        // The verify button is enabled, the countdown started, focus moved to the
                        // code field and the get-code button disabled before the request thread
                        // starts, so repeat taps cannot fire during the countdown.
                        btnCompleteVerify.setEnabled(true);
                        startTime();
                        etVerifyCode.setFocusable(true);
                        etVerifyCode.setFocusableInTouchMode(true);
                        etVerifyCode.requestFocus();
                        btnGetVerifyCode.setEnabled(false);
                        // 传送电话号码的跳到子线程
                        new Thread(runnable_code).start();
                    } else
                    {
                        Toast.makeText(LoginRegisterActivity.this, "请输入正确的电话号码",
                                Toast.LENGTH_LONG).show();
                    }

                    break;

                case R.id.btnCompleteVerify:
                    String verifyCode = etVerifyCode.getText().toString();
                    Log.e("tag", "verifyCode");
                    // Only emptiness is checked here; the server decides whether the code is
                    // right, and its answer is handled in runnable_complete.
                    if (TextUtils.isEmpty(verifyCode))
                    {
                        Toast.makeText(LoginRegisterActivity.this, "请输入验证码！",
                                Toast.LENGTH_LONG).show();
                    } else
                    {
                        new Thread(runnable_complete).start();
                    }

                    break;

                default:
                    break;
            }

        }
    }

    // 验证电话号码
    public boolean isMobileNO(String mobiles)
    {
        // Accepts exactly 11 digits: a three-digit prefix from the listed groups, then eight
        // digits. For example 13812345678 matches through 13[0-9]; 15412345678 fails because
        // [^4,\D] rejects a 4 after 15; a ten-digit number fails at the $ anchor.
        Pattern p = Pattern
                .compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(17[0-9])|(18[0,0-9]))\\d{8}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    /**
     * Created while the activity object is built on the main thread, so its messages run on the UI
     * thread; the Timer thread and the worker runnables reach the widgets only by posting to it.
     */
    private Handler handler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {

            if (msg.what == CHANGE_COUNT)
            {
                // An arg1 of 0 means the countdown ended, so the label is restored, the button
                // enabled and SECOND reset so the next request counts from 60 again.
                if (msg.arg1 == 0)
                {
                    btnGetVerifyCode.setText("发送验证码");
                    btnGetVerifyCode.setEnabled(true);
                    SECOND = 60;
                } else
                {
                    // Each tick shows the seconds left and calls startTime again, so the countdown
                    // is a chain of single one-second timers rather than one repeating timer. With
                    // SECOND at 60 the first tick shows 59, and the sixtieth tick posts 0, which
                    // ends the chain.
                    btnGetVerifyCode.setText("(" + msg.arg1 + " )");
                    startTime();
                    btnGetVerifyCode.setEnabled(false);

                }
            } else if (msg.what == CHANGE_CODE)
            {
                Toast.makeText(LoginRegisterActivity.this, "发送验证码成功",
                        Toast.LENGTH_SHORT).show();
            } else if (msg.what == CHANGE_COMPLETE_SCUESS)
            {
                Utility.toastImageTipShow(getApplicationContext(),
                        R.drawable.login_verify_sucess);
            } else if (msg.what == CHANGE_COMPLETE_FAILE)
            {
                // This message code expects a String in msg.obj.
                Toast.makeText(getApplicationContext(), (String) msg.obj,
                        Toast.LENGTH_SHORT).show();
            } else if (msg.what == CHANGE_COMPLETE)
            {
                // Shows only the failure image; the returnContent string that runnable_complete
                // puts in obj is not displayed.
                Utility.toastImageTipShow(getApplicationContext(),
                        R.drawable.login_verify_fail);
            } else if (msg.what == CHANGE_noNETWORK)
            {
                Toast.makeText(LoginRegisterActivity.this, "无网络。。。",
                        Toast.LENGTH_LONG).show();
            }

        }
    };

    /**
     * Schedules one run after 1000 ms. Any earlier Timer is cancelled first so at most one tick is
     * pending, and a new Timer is made each time because a cancelled Timer cannot schedule again.
     */
    private void startTime()
    {
        if (timer != null)
        {
            timer.cancel();
        }
        timer = new Timer();
        timerTask = new TimerTask()
        {
            @Override
            public void run()
            {
                // Covers SECOND already being 0: nothing is posted and the timer stops, so the
                // handler never receives a negative count.
                if (SECOND > 0)
                {
                    SECOND--;
                    Message msg = handler.obtainMessage();
                    msg.what = CHANGE_COUNT;
                    msg.arg1 = SECOND;
                    handler.sendMessage(msg);
                } else
                {
                    timerTask.cancel();
                    timer.cancel();
                }

            }
        };
        timer.schedule(timerTask, 1000);
    }

    /**
     * Worker for the get-code button: posts the number, and on returnCode "1" stores the server's
     * nickName and posts CHANGE_CODE.
     */
    Runnable runnable_code = new Runnable()
    {

        @Override
        public void run()
        {
            String resultString = "";
            resultString = sendMobileNum(url_verifyCode);
            Log.e("tag", "取得了后台的json值,里面有验证码");
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            // sendMobileNum returns "" on a non-200 status or an I/O failure, and "" fails JSON
            // parsing, so those cases arrive here as null and are reported as CHANGE_noNETWORK.
            list = parseJsonData(resultString);
            // 离线或者网络没有时的处理方法：
            if (list != null)
            {
                // The parse methods return either null or a list holding exactly one map, so index
                // 0 always exists here.
                Map<String, Object> map = list.get(0);
                String returnCode = (String) map.get("returnCode");
                // Return codes other than "1" fall through without posting any message.
                if (returnCode.equals("1"))
                {
                    String nickName = (String) map.get("nickName");
                    // commit writes synchronously, which runs off the UI thread here.
                    editor.putString("nickName", nickName);
                    editor.commit();
                    handler.sendEmptyMessage(CHANGE_CODE);

                }
            } else
            {
                handler.sendEmptyMessage(CHANGE_noNETWORK);
            }
        }

        private void sleep(int i)
        {

        }
    };


    /**
     * Worker for the verify button: posts number and code, and on success saves the login and
     * finishes the activity.
     */
    Runnable runnable_complete = new Runnable()
    {

        @Override
        public void run()
        {
            String resultString = "";

            // sendMobileNum includes verifyCode on this path because the click handler starts this
            // thread only when the code field is non-empty.
            resultString = sendMobileNum(url_verityMobile);

            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            list = parseJsonCustomerID(resultString);
            if (list != null)
            {
                Map<String, Object> map = list.get(0);
                String returnCode = (String) map.get("returnCode");
                if (returnCode.equals("1"))
                {
                    String customerId = (String) map.get("customerId");
                    String phoneNum = etMobileNum.getText().toString();
                    Log.e("complete", "returnCode =" + returnCode + ";"
                            + "customerId=" + customerId);

                    // The success toast uses the application context, so it can stay on screen
                    // after this activity finishes a few lines below.
                    handler.sendEmptyMessage(CHANGE_COMPLETE_SCUESS);
                    editor.putString("userPhoneNumber", phoneNum);
                    editor.putString("customerId", customerId);

                    editor.commit();// 将他提交到偏好设置的文件里
                    Intent intent = new Intent();
                    intent.putExtra("phoneNum", phoneNum);
                    // A caller that passed extra requestCode 10 gets result code 10 with no data.
                    // Any other caller, including one with no extra (default -1), gets RESULT_OK
                    // with the number under "phoneNum".
                    int requestCode = getIntent().getIntExtra("requestCode", -1);
                    if (requestCode == 10)
                    {
                        setResult(10);
                    } else
                    {
                        setResult(RESULT_OK, intent);
                    }

                    finish();

                } else
                {
                    // For a refusal the parser stored the server's message under returnContent
                    // instead of customerId.
                    String returnContent = (String) map.get("returnContent");
                    Message msg = new Message();
                    msg.what = CHANGE_COMPLETE;
                    msg.obj = returnContent;
                    handler.sendMessage(msg);
                }
            }
        }
    };


    /**
     * Shared by both workers: it builds a JSON body from the two fields, posts it and returns the
     * response text only for HTTP 200, otherwise "". Which fields are sent depends on whether the
     * code field is empty, not on the url; with the code empty the body is just
     * {"mobileNum":"..."}.
     */
    private String sendMobileNum(String url)
    {
        String resultString = "";

        HttpPost httpPost = new HttpPost(url);
        httpPost.setHeader("Content-Type",
                "application/x-www-form-urlencoded; charset=utf-8");

        JSONObject postData = new JSONObject();
        try
        {
            if (!etVerifyCode.getText().toString().equals(""))
            {
                postData.put("mobileNum", etMobileNum.getText().toString());
                postData.put("verifyCode", etVerifyCode.getText().toString());
                Log.e("tag", "上传电话号码成功和验证码成功");
            } else
            {
                postData.put("mobileNum", etMobileNum.getText().toString());
                Log.e(tag, postData.toString() + "上传电话号码成功，即将得到短信验证码");
            }
        } catch (JSONException e1)
        {
            e1.printStackTrace();
        }
        StringEntity se;
        try
        {
            // The JSON text itself becomes the request body.
            se = new StringEntity(postData.toString());
            httpPost.setEntity(se);



            HttpClient httpClient = new DefaultHttpClient();
            HttpResponse httpResponse;
            httpResponse = httpClient.execute(httpPost);


            // Any other status leaves resultString as "", which the parsers turn into null.
            if (httpResponse.getStatusLine().getStatusCode() == 200)
            {
                resultString = EntityUtils.toString(httpResponse.getEntity(),
                        "utf-8");
            }

        } catch (ClientProtocolException e)
        {
            // Network failures are logged and returned as "" instead of being thrown, so callers
            // only ever see a string.
            e.printStackTrace();
            return resultString;
        } catch (IOException e)
        {
            e.printStackTrace();
            return resultString;
        }


        return resultString;
    }

    /**
     * Parses the send-code reply into one map. On returnCode "1" it reads verifyCode and nickName
     * from the nested returnContent object; otherwise returnContent is read as a plain message
     * string. A missing key, a wrong type or unparsable text makes the whole result null.
     */
    private List<Map<String, Object>> parseJsonData(String jsonStr)
    {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        JSONObject myJsonStr;
        JSONObject myJsonStrChild;
        try
        {
            // An empty or non-JSON string throws here and leads to the null result.
            myJsonStr = new JSONObject(jsonStr);
            String returnCode = myJsonStr.getString("returnCode");
            if (returnCode.equals("1"))
            {
                myJsonStrChild = myJsonStr.getJSONObject("returnContent");
                String verifyCode = myJsonStrChild.getString("verifyCode");
                String nickName = myJsonStrChild.getString("nickName");

                Map<String, Object> map = new HashMap<String, Object>();
                map.put("returnCode", returnCode);
                map.put("verifyCode", verifyCode);
                map.put("nickName", nickName);
                list.add(map);

            } else
            {
                String returnContent = myJsonStr.getString("returnContent");
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("returnCode", returnCode);
                map.put("returnContent", returnContent);
                list.add(map);

            }
        } catch (JSONException e)
        {
            list = null;
            e.printStackTrace();
        }
        return list;

    }

    /**
     * 解析注册登陆时的customID;
     */
    private List<Map<String, Object>> parseJsonCustomerID(String jsonStr)
    {
        // Same shape as parseJsonData, but the success branch reads only customerId from the
        // nested returnContent object.
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        JSONObject myJsonStr;
        JSONObject myJsonStrChild;
        try
        {
            myJsonStr = new JSONObject(jsonStr);
            String returnCode = myJsonStr.getString("returnCode");
            if (returnCode.equals("1"))
            {
                myJsonStrChild = myJsonStr.getJSONObject("returnContent");
                String customerId = myJsonStrChild.getString("customerId");

                Map<String, Object> map = new HashMap<String, Object>();
                map.put("returnCode", returnCode);
                map.put("customerId", customerId);
                list.add(map);
            } else
            {
                String returnContent = myJsonStr.getString("returnContent");
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("returnCode", returnCode);
                map.put("returnContent", returnContent);
                list.add(map);
            }
        } catch (JSONException e)
        {
            list = null;
            e.printStackTrace();
        }
        return list;

    }

    /**
     * 上传customerID获得个人信息Info
     */
    private String sendCustomerID(String url)
    {
        // Posts the stored customerId to the given url and returns the response text on HTTP 200,
        // otherwise "".
        String resultString = "";

        HttpPost httpPost = new HttpPost(url);
        JSONObject postData = new JSONObject();
        try
        {
            // With no stored id the body sent is an empty JSON object, {}.
            if (share.getString("customerId", "").length() != 0)
            {
                postData.put("customerId", share.getString("customerId", ""));
                Log.e("tag", share.getString("customerId", "") + "上传customer id成功");
            }
        } catch (JSONException e1)
        {
            e1.printStackTrace();
        }
        StringEntity se;
        try
        {
            se = new StringEntity(postData.toString());
            httpPost.setEntity(se);

            HttpClient httpClient = new DefaultHttpClient();
            HttpResponse httpResponse;
            httpResponse = httpClient.execute(httpPost);


            // As in sendMobileNum, a non-200 status or a caught exception leaves the result as "".
            if (httpResponse.getStatusLine().getStatusCode() == 200)
            {
                resultString = EntityUtils.toString(httpResponse.getEntity(),
                        "utf-8");
            }

        } catch (ClientProtocolException e)
        {
            e.printStackTrace();
            return resultString;
        } catch (IOException e)
        {
            e.printStackTrace();
            return resultString;
        }


        return resultString;
    }

    /**
     * 解析customerId得到的Info
     */
    private List<Map<String, Object>> parseJsonDataFromCustomID(String jsonStr)
    {
        // Parses a profile reply. On returnCode "1" ten fields are read from the nested
        // returnContent object into one map together with returnCode; otherwise only the message
        // is kept. getString throws when a key is absent, so a profile lacking any one of the ten
        // fields yields null.
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        JSONObject myJsonStr;
        JSONObject myJsonStrChild;
        try
        {
            myJsonStr = new JSONObject(jsonStr);
            String returnCode = myJsonStr.getString("returnCode");
            Log.e("tag", "returnCode" + returnCode);
            if (returnCode.equals("1"))
            {
                myJsonStrChild = myJsonStr.getJSONObject("returnContent");
                String customerId = myJsonStrChild.getString("customerId");
                String nickName = myJsonStrChild.getString("nickName");
                String mobileNum = myJsonStrChild.getString("mobileNum");
                String integral = myJsonStrChild.getString("integral");
                String sex = myJsonStrChild.getString("sex");
                String place = myJsonStrChild.getString("place");
                String universityName = myJsonStrChild
                        .getString("universityName");
                String grade = myJsonStrChild.getString("grade");
                String dormitory = myJsonStrChild.getString("dormitory");
                String studentCard = myJsonStrChild.getString("studentCard");

                Map<String, Object> map = new HashMap<String, Object>();
                map.put("returnCode", returnCode);
                map.put("customerId", customerId);
                map.put("nickName", nickName);
                map.put("mobileNum", mobileNum);
                map.put("integral", integral);
                map.put("sex", sex);
                map.put("place", place);
                map.put("universityName", universityName);
                map.put("grade", grade);
                map.put("dormitory", dormitory);
                map.put("studentCard", studentCard);
                list.add(map);
            } else
            {
                String returnContent = myJsonStr.getString("returnContent");
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("returnCode", returnCode);
                map.put("returnContent", returnContent);
                list.add(map);
            }
        } catch (JSONException e)
        {
            list = null;
            e.printStackTrace();
        }
        return list;

    }

    /**
     * Built in setCustomActionBar; holds the helper that controls the action bar background's
     * transparency.
     */
    protected FadingActionBarHelper mFadingActionBarHelper;

    /**
     * Runs the base action bar setup first, because mActionBar must exist before it is wrapped
     * with the actionbar_bg drawable.
     */
    @Override
    protected void setCustomActionBar() {
        super.setCustomActionBar();
        mFadingActionBarHelper = new FadingActionBarHelper(mActionBar,
                getResources().getDrawable(R.drawable.actionbar_bg));
        // Alpha 0 starts the bar fully transparent, and the base bar's bottom divider line is
        // hidden as well.
        mFadingActionBarHelper.setActionBarAlpha(0);
        mbase_bar_bottom_line.setVisibility(View.GONE);
    }
}
