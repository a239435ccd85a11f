/*
 * Hosts three tab pages in main_content, swapped by the navBarRg radio group, and records the
 * visible tab as currentPage 1, 2 or 3 in the application_user preferences so onResume can jump
 * back to the home tab when GotoHomePage is set. A stored customerId means logged in. On start, or
 * after login or registration results, a background thread posts it to the firstOrderDiscount
 * endpoint and parses the JSON reply. It hands the reply to a main-thread Handler that saves
 * discountSymbol and may open a tip screen. Public click handlers open pages, showing the login
 * dialog first when a page needs login, and pressing back twice closes every activity in
 * ActivityCollector.
 */
package com.evdeza;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.evdeza.util.ActivityCollector;
import com.evdeza.util.Constant;
import com.evdeza.util.CustomAlertDialog;
import com.zalreza.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页界面 contains three fragment page
 *
 */
public class HomeActivity extends FragmentActivity {
    private final String TAG = this.getClass().getName();
    public static final boolean DEBUG = false;
    public static boolean erase_all_records = true;
    private final int REQUEST_CODE = 0;
    /**
     * Result code that onActivityResult treats as a returned address; it is matched regardless of
     * the request code.
     */
    private final int RESULT_CODE = 1;

    private RadioGroup navBarRg;// 主导航的单选按钮组

    private HomePage homePage;//首页
    private DiscoverPage discoverPage;//发现页面
    private MinePage minePage;//我的页面
    private CustomAlertDialog dialogLoginRegister;
    /**
     * Set only from an address result and read through getResultBundle; null until then.
     */
    private Bundle bundle;//经过处理后的intent,带有定位改变之后的详细信息

    // 定义一个变量用于返回，则连续两次就退出程序
    private boolean backPressedOnce = false;


    /**
     * Chooses which discount tip screen the handler opens; set false on start when a customerId is
     * stored, and back to true after login or registration results.
     */
    private boolean isNewCustomer = true;//该值用于标记用户是否已经成为新用户，true表示新用户，false表示就用户

    private SharedPreferences preferences;//用于保存优惠标识

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.homeactivity);
        setUpViewComponent();//初始化控件
        /**
         * 进入首页，已登录用户向服务器传送用户id以获取优惠金额
         *
         *需采用多线程
         */

        SharedPreferences preference_user = getSharedPreferences("application_user", Context.MODE_PRIVATE);
        // A missing customerId marks a new user; the registration tip opens unless showRegistTip
        // in regist_tip has been set to false.
        String customerid = preference_user.getString("customerId", null);
        if (customerid == null) {
            //新用户，启动提醒绑定手机号
            boolean isShow = getSharedPreferences("regist_tip", 0).getBoolean("showRegistTip", true);
            if (isShow) {
                Intent intent = new Intent(HomeActivity.this, RegistTipActivity.class);
                // Request code 1000, but onActivityResult branches on the result code, so the
                // discount fetch follows only if that screen returns 1000.
                startActivityForResult(intent, 1000);
            }
        } else {
            //老用户
            isNewCustomer = false;
            //获取优惠金额
            new Thread(runnable_firstOrderDiscount).start();
        }
        // Registered here so the second back press, which calls ActivityCollector.finishAll,
        // covers this activity too.
        ActivityCollector.addActivity(this);
    }

    //商城用户未登陆时弹出的提示
    private void customAlertDialogMethod() {
        // A new dialog is built on each call and held in dialogLoginRegister, which both buttons
        // dismiss.
        dialogLoginRegister = new CustomAlertDialog(this, R.layout.alertdialog);
        dialogLoginRegister.setSubTitle("您还未登录,请先登录");
        dialogLoginRegister.getPositivityButton().setText("确定");
        dialogLoginRegister.getNegativityButton().setText("取消");
        dialogLoginRegister.getPositivityButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getApplication(), LoginRegisterActivity.class);
                // Opens login with request code 10; a result code of 10 later restarts the
                // discount fetch as a new customer.
                intent.putExtra("requestCode", 10);
                startActivityForResult(intent, 10);
                dialogLoginRegister.dismiss();
            }
        });
        dialogLoginRegister.getNegativityButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogLoginRegister.dismiss();
            }
        });
    }

    @Override
    @SuppressLint("NewApi")
    protected void onResume() {
        super.onResume();
        SharedPreferences preferences = getSharedPreferences("application_user", Context.MODE_PRIVATE);
        // currentPage defaults to 1, so the jump runs only when another tab was last recorded and
        // GotoHomePage is true.
        boolean goHome = preferences.getBoolean("GotoHomePage", false);
        int currentPage = preferences.getInt("currentPage", 1);
        if (currentPage != 1 && goHome) {
            // 判断是否为空
            if (homePage == null) {
                homePage = new HomePage();
                replaceFragment(homePage);
            } else {
                replaceFragment(homePage);
            }
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("currentPage", 1);
            editor.commit();
            RadioButton homeButton = (RadioButton) this.findViewById(R.id.homePageRb);
            // Checking the home button also fires checkedChangeListener when it was not already
            // checked, which replaces the fragment and writes currentPage again.
            homeButton.setChecked(true);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    public void homeClick(View view) {

        // Entries that need login go through isLoggedIn and otherwise get
        // the login dialog. Favourites open without a check.
        switch (view.getId()) {
            case R.id.h_balance_ib: {
                if (isLoggedIn()) {
                    Intent intent = new Intent(getApplication(), MyBalance.class);
                    startActivity(intent);
                } else {
                    customAlertDialogMethod();
                }
                break;
            }
            case R.id.h_collection_ib: {
                Intent intent = new Intent(getApplication(), MyFavouriteActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.h_order_ib: {
                /**
                 * 判断用户是否登录，登录后进入“我的订单”
                 *否则，弹出提醒框
                 */
                if (isLoggedIn()) {
                    Intent intent = new Intent(getApplication(), MyOrderPage.class);
                    startActivityForResult(intent, 0);
                } else {
                    customAlertDialogMethod();
                }
                break;
            }
            default:
                break;
        }
    }

    public void showMyBlance(View view) {
        Intent i;
        Bundle b;
        switch (view.getId()) {
            case R.id.surplusMoney:
            case R.id.textMyBalance:
            case R.id.Yuan: {

                if (isLoggedIn()) {
                    Intent intent = new Intent(getApplication(), MyBalance.class);
                    startActivity(intent);
                } else {
                    customAlertDialogMethod();
                }
                break;

            }
            case R.id.tvfavourablenum: {
                //红包数量
                if (isLoggedIn()) {
                    i = new Intent(getApplication(), RedBagList.class);
                    b = new Bundle();
                    b.putString("luckyMoneyId", "-1");
                    i.putExtras(b);
                    startActivity(i);
                } else {
                    customAlertDialogMethod();
                }
                break;
            }
            // The count and the label open the same list with the same luckyMoneyId extra of "-1".
            case R.id.tvfavourable: {
                if (isLoggedIn()) {
                    i = new Intent(getApplication(), RedBagList.class);
                    b = new Bundle();
                    b.putString("luckyMoneyId", "-1");
                    i.putExtras(b);
                    startActivity(i);
                } else {
                    customAlertDialogMethod();
                }
                break;

            }
            default:
                break;
        }

    }

    /**
     * 判断用户是否已登录
     *
     * @return customerId不为空时返回true
     */
    private boolean isLoggedIn() {
        SharedPreferences preference_user = getSharedPreferences("application_user", Context.MODE_PRIVATE);
        String customerid = preference_user.getString("customerId", "");
        Log.e("tag", customerid);
        String phonenum = preference_user.getString("userPhoneNumber", "defValue");
        Log.e("tag", phonenum + "------" + customerid +
                "$$$$$$$$$");
        // Only customerId decides: the "" default makes a missing or empty id count as logged out;
        // the phone number is read only for logging.
        return customerid.length() == 0 ? false : true;
    }

    public void mineClick(View v) {
        switch (v.getId()) {
            case R.id.feedback_rl:
            case R.id.opinionArrow: {
                /*
                 * 意见反馈
				 */
                Intent intent = new Intent(getApplication(), FeedbackActivity.class);
                startActivityForResult(intent, 0);
                break;
            }
            case R.id.aboutUs_rl:
            case R.id.aboutUsArrow: {
                /*
                 * 关于我们
				 */
                Intent intent = new Intent(getApplication(), AboutUsActivity.class);
                startActivityForResult(intent, 0);
                break;
            }
            case R.id.mineInfo_rl:
            case R.id.headPortraitImage:
            case R.id.detailArrow: {
            /*
             * 个人资料
			 */
                if (isLoggedIn()) {
                    Intent intent = new Intent();
                    intent.setClass(getApplication(), PersonDetailActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(this.getApplication(), LoginRegisterActivity.class);//启动登录注册
                    intent.putExtra("requestCode", 10);
                    startActivityForResult(intent, 10);
                }
                break;
            }
            default:
                break;

        }

    }

    // 两次后退键程序退出
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        super.onKeyDown(keyCode, event);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The first press only shows the exit toast and returns false; the second calls
            // finishAll and returns true, while other keys fall through to super.
            if (!backPressedOnce) {
                backPressedOnce = true;
                Toast.makeText(this, this.getString(R.string.tip_exit_app), Toast.LENGTH_SHORT).show();
                return false;
            } else {
                backPressedOnce = false;
                ActivityCollector.finishAll();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    // 初始化首页
    private void setUpViewComponent() {
        // 判断是否为空
        if (homePage == null) {
            homePage = new HomePage();
            replaceFragment(homePage);
        } else {
            replaceFragment(homePage);
        }
        // 记录当前页为首页
        SharedPreferences preference_user = getSharedPreferences("application_user",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference_user.edit();
        editor.putInt("currentPage", 1);
        editor.commit();
        navBarRg = (RadioGroup) this.findViewById(R.id.navBarRg);
        navBarRg.setOnCheckedChangeListener(checkedChangeListener);
    }

    // 定义监听对象
    private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            SharedPreferences preference_user = getSharedPreferences("application_user",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preference_user.edit();
            // Each page is created on first selection and the same instance reused afterwards;
            // currentPage stores 1, 2 or 3 for home, discover and mine.
            switch (checkedId) {
                case R.id.homePageRb:
                    if (homePage == null) {
                        homePage = new HomePage();
                    }
                    replaceFragment(homePage);
                    editor.putInt("currentPage", 1);
                    editor.commit();
                    break;
                case R.id.discoverPageRb:
                    if (discoverPage == null) {
                        discoverPage = new DiscoverPage();
                    }
                    replaceFragment(discoverPage);
                    editor.putInt("currentPage", 2);
                    editor.commit();
                    break;
                case R.id.minePageRb:
                    if (minePage == null) {
                        minePage = new MinePage();
                    }
                    replaceFragment(minePage);
                    editor.putInt("currentPage", 3);
                    editor.commit();
                    break;
                default:
                    break;
            }
        }
    };

    public void replaceFragment(Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.main_content, fragment);
        ft.commitAllowingStateLoss(); // also from onActivityResult, which comes before onStart
    }

    public Bundle getResultBundle() {
        return bundle;
    }

    /*
     * 从定位界面返回时，填充homepage时需要的bundle数据,包括经度,纬度,地址和地址id
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any activity returning result code 1 is taken as an address result, and data must then
        // be non-null; addressId is copied only when present, the other three strings always.
        if (resultCode == RESULT_CODE) {
            Bundle bundle = new Bundle();
            if (data.getStringExtra("addressId") != null) {
                bundle.putString("addressId", data.getStringExtra("addressId"));
            }
            bundle.putString("address", data.getStringExtra("address"));
            bundle.putString("longitude", data.getStringExtra("longitude"));
            bundle.putString("latitude", data.getStringExtra("latitude"));
            this.bundle = bundle;
            Log.e(TAG, data.getStringExtra("address") + "&"
                    + data.getStringExtra("addressId"));
            // A new page: replacing the page shown by itself would drop it from main_content.
            homePage = new HomePage();
            // 设置参数
            homePage.setArguments(bundle);
            replaceFragment(homePage);
            // 设置ＲＢ默认为首页选中
            SharedPreferences preference_user = getSharedPreferences(
                    "application_user", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preference_user.edit();
            editor.putInt("currentPage", 1);
            editor.commit();
            RadioButton homeButton = (RadioButton) this
                    .findViewById(R.id.homePageRb);
            homeButton.setChecked(true);
        }
        /**
         * 返回值为1000，表示从“选择登陆方式”activity返回
         */
        else if (resultCode == 1000) {
            isNewCustomer = true;
            new Thread(runnable_firstOrderDiscount).start();
        }
        /**
         * 返回值为10，表示从“登陆”activity返回
         */
        else if (resultCode == 10) {
            isNewCustomer = true;
            new Thread(runnable_firstOrderDiscount).start();
        }

    }

    /**
     * Message what values passed from the fetch thread to handler.
     */
    private static final int DISCOUNT_SYMBOL = 10;
    private static final int GET_DATA_FAILED = 0;
    // 获取优惠金额
    Runnable runnable_firstOrderDiscount = new Runnable() {
        @Override
        public void run() {
            String url = Constant.getBaseUrl()+"/api/app/firstOrderDiscount";
            // sendCustomerID returns "" on a non-200 reply or an I/O error; parseJsonData then
            // fails on "" and returns null, which ends in GET_DATA_FAILED.
            String jsonString = sendCustomerID(url);
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            list = parseJsonData(jsonString);
            if (list != null) {
                // A non-null list from parseJsonData always holds exactly one map.
                Map<String, Object> returnContent = list.get(0);
                String returnCode = (String) returnContent.get("returnCode");
                // Success sends the whole map; any other returnCode sends the server's
                // returnContent text instead.
                if (returnCode.equals("1")) {
                    Message msg = new Message();
                    msg.what = DISCOUNT_SYMBOL;
                    msg.obj = returnContent;
                    handler.sendMessage(msg);
                } else {
                    String returnContentStr = (String) returnContent.get("returnContent");
                    Message msg = new Message();
                    msg.what = GET_DATA_FAILED;
                    msg.obj = returnContentStr;
                    handler.sendMessage(msg);
                }
            } else {
                handler.sendEmptyMessage(GET_DATA_FAILED);
            }
        }
    };

    /*  优惠金额标识 */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Failures are ignored, whether or not they carry a message text.
                case GET_DATA_FAILED:
				/*
				 * 获取优惠金额失败
				 */
                    break;
                case DISCOUNT_SYMBOL:
                    // 获取优惠金额成功
                    Map<String, Object> discount = (Map<String, Object>) msg.obj;
                    String discountSymbol = (String) discount.get("discountSymbol");
                    String discountValue = (String) discount.get("deductibleAmount");
                    Log.e("tag", "tag---收单优惠弹窗优惠金额--discount" + discount);
                    preferences = getSharedPreferences("regist_tip", 0);
                    SharedPreferences.Editor editor = preferences.edit();
                    // discountSymbol is saved for every successful reply, before any tip screen is
                    // chosen.
                    editor.putString("discountSymbol", discountSymbol);
                    editor.commit();
                    // A tip opens only for discountSymbol "1": new users get EditNewCustomInfoTip,
                    // existing users EditOldCustomInfoTip with the deductible amount, each unless
                    // its regist_tip flag has been set to false.
                    if (discountSymbol.equals("1")) {
                        if (isNewCustomer) {//新用户
                            boolean isShow = HomeActivity.this.getSharedPreferences("regist_tip", 0).getBoolean("showEditTipForNewCustom", true);
                            if (isShow) {
                                Intent intent = new Intent(HomeActivity.this, EditNewCustomInfoTip.class);
                                startActivity(intent);
                            }
                        } else {
                            boolean isShow = HomeActivity.this.getSharedPreferences("regist_tip", 0).getBoolean("showEditTipForOldCustom", true);
                            if (isShow) {
                                Intent intent = new Intent(HomeActivity.this, EditOldCustomInfoTip.class);
                                intent.putExtra("discountValue", discountValue);
                                startActivity(intent);
                            }
                        }

                    }
                    break;
                default:
                    break;

            }

        }
    };

    //向服务器传送customerid,获取优惠金额的方法接口。
    private String sendCustomerID(String url) {
        String jsonData = "";
        SharedPreferences preference_user = getSharedPreferences("application_user",
                Context.MODE_PRIVATE);
        // Posts a JSON body such as {"customerId":"42"} built from the stored id, or an empty id
        // when none is stored.
        HttpPost httpPost = new HttpPost(url);
        JSONObject obj = new JSONObject();
        try {
            obj.put("customerId", preference_user.getString("customerId", ""));
            Log.e("tag", preference_user.getString("customerId", "") + "上传customer id成功,即将得到优惠金额");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        try {
            StringEntity se = new StringEntity(obj.toString());
            httpPost.setEntity(se);
            HttpClient httpClient = new DefaultHttpClient();
            HttpResponse response = httpClient.execute(httpPost);
            // Only status 200 fills jsonData; any other status leaves "" to be returned.
            if (response.getStatusLine().getStatusCode() == 200) {
                jsonData = EntityUtils.toString(response.getEntity(), "utf-8");
            }
            // Each call creates its own client and shuts its connection manager down afterwards.
            httpClient.getConnectionManager().shutdown();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return jsonData;
    }

    //接收服务器返回的优惠金额的json数据，并进行解析
    private List<Map<String, Object>> parseJsonData(String jsonStr) {
        // Example:
        // {"returnCode":"1","returnContent":{"discountSymbol":"1","deductibleAmount":"5"}} gives
        // one map with returnCode "1", discountSymbol "1" and deductibleAmount "5";
        // {"returnCode":"0","returnContent":"error"} gives returnCode "0" and returnContent
        // "error".
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonStr);


            String returnCode = jsonObject.getString("returnCode");
            Log.e("tag", "returnCode" + returnCode);
            if (returnCode.equals("1")) {
                JSONObject contentObject = jsonObject.getJSONObject("returnContent");
                String discountSymbol = contentObject.getString("discountSymbol");
                String deductibleAmount = contentObject.getString("deductibleAmount");
                Map<String, Object> returnContent = new HashMap<String, Object>();
                returnContent.put("returnCode", returnCode);
                returnContent.put("discountSymbol", discountSymbol);
                returnContent.put("deductibleAmount", deductibleAmount);
                list.add(returnContent);
            } else {
                String message = jsonObject.getString("returnContent");
                Map<String, Object> returnContent = new HashMap<String, Object>();
                returnContent.put("returnCode", returnCode);
                returnContent.put("returnContent", message);
                list.add(returnContent);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed JSON, an empty string or a missing key all end here, and the caller treats
            // null as failure.
            list = null;
        }

        return list;

    }

    //点击“全部订单”，“待支付”，“待取货”，“待评价”，“退款”，跳转到相应的页面，未登陆时弹出提醒框
    public void showList(View v) {
        // One intent serves every branch; the four order entries open MyOrderPage with strLBL
        // "00", "11", "22" or "33", while refund opens IndentRefundActivity without an extra.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.imgshowAllOrder:
                if (isLoggedIn()) {
                    intent.setClass(getApplicationContext(), MyOrderPage.class);
                    intent.putExtra("strLBL", "00");
                    this.startActivity(intent);
                } else {
                    customAlertDialogMethod();
                }
                break;
            case R.id.imgBtnWaitPay:
                if (isLoggedIn()) {
                    intent.setClass(getApplicationContext(), MyOrderPage.class);
                    intent.putExtra("strLBL", "11");
                    this.startActivity(intent);
                } else {
                    customAlertDialogMethod();
                }
                break;
            case R.id.imgBtnWaitTake:
                if (isLoggedIn()) {
                    intent.setClass(getApplicationContext(), MyOrderPage.class);
                    intent.putExtra("strLBL", "22");
                    this.startActivity(intent);
                } else {
                    customAlertDialogMethod();
                }
                break;
            case R.id.imgBtnWaitEvaluate:
                if (isLoggedIn()) {
                    intent.setClass(getApplicationContext(), MyOrderPage.class);
                    intent.putExtra("strLBL", "33");
                    this.startActivity(intent);
                } else {
                    customAlertDialogMethod();
                }
                break;
            case R.id.imgBtnRefund:
                if (isLoggedIn()) {
                    intent.setClass(getApplication(), IndentRefundActivity.class);
                    startActivity(intent);
                } else {
                    customAlertDialogMethod();
                }
                break;
            default:
                break;
        }
    }
}
