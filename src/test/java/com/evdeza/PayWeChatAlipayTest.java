/*
 * Covers paying an order by WeChat and by Alipay, and the order pay-method screen that hands off
 * to both. Each test starts from a reset server with customer 1001 logged in, and setUp clears a
 * static click time on the pay screen. WeChat payment runs across three activities: the pay screen
 * starts PayActivity, PayActivity finishes at once and starts WXPayEntryActivity, and that
 * activity's result decides what follows. Alipay answers on the pay screen itself with a failure
 * toast. tearDown puts the WeChat answer back to unpaid, so a paid answer set by one test does not
 * carry into the next.
 */
package com.evdeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.pay.AliPay;
import com.evdeza.server.BackendServer;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zalreza.R;
import com.zalreza.Wait;
import com.zalreza.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Paying an order by WeChat or Alipay, whose stand-ins answer unpaid unless a test says otherwise. */
@RunWith(RobolectricTestRunner.class)
public class PayWeChatAlipayTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        server.reset();
        LoggedIn.asCustomer1001();
        // lastClickTime is static, so setLong takes a null target. Zeroing it stops a click time
        // left by an earlier test from affecting this test's pay click.
        Field lastClick = PayAccountActivity.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0);
    }

    @After
    public void tearDown() {
        WXAPIFactory.answerPaid(false);
    }

    /** Pays the order by WeChat from the pay screen and follows WeChat's answer to WXPayEntryActivity. */
    private WXPayEntryActivity payByWeChat() {
        final PayAccountActivity activity = PayAccountActivityTest.startPay(server, "15.0", "0", "0", "15.00");
        // An account balance of 50.00 on screen shows the server data has loaded before a payment
        // method is picked.
        Wait.until(() -> "50.00".equals(PayAccountActivityTest.text(activity, R.id.accountAmount_tv)));
        activity.findViewById(R.id.rl_weixin).performClick();
        activity.findViewById(R.id.accountpay_btn).performClick();
        Intent toWeChat = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), toWeChat.getComponent().getClassName());
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, toWeChat).setup().get();
        // PayActivity finishes during setup, and its next started activity carries WeChat's answer
        // to the entry activity.
        assertTrue(pay.isFinishing());
        Intent answer = shadowOf(pay).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
        return Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
    }

    @Test
    public void weChatAnswersUnpaidAndTheOrderStaysUnpaid() {
        WXPayEntryActivity entry = payByWeChat();
        assertTrue(entry.isFinishing());
        assertNull(shadowOf(entry).getNextStartedActivity());
        // The failure tip is a toast whose view is an image, so the check compares the drawable's
        // resource instead of text.
        ImageView tip = (ImageView) ShadowToast.getLatestToast().getView();
        assertEquals(R.drawable.zffails, shadowOf(tip.getDrawable()).getCreatedFromResId());
        // orderState 0 on the first order means the failed payment left the order unpaid on the
        // server.
        assertEquals("0", server.data.getAsJsonArray("orders").get(0).getAsJsonObject().get("orderState").getAsString());
    }

    @Test
    public void weChatPaidOpensThePayResult() {
        WXAPIFactory.answerPaid(true);
        WXPayEntryActivity entry = payByWeChat();
        Intent next = shadowOf(entry).getNextStartedActivity();
        assertEquals(PayResultActivity.class.getName(), next.getComponent().getClassName());
        PayResultActivity result = Robolectric.buildActivity(PayResultActivity.class, next).setup().get();
        // Order number and amount reach the result screen from the started intent, matching the
        // order passed to startPay.
        assertEquals("20261216000001", ((TextView) result.findViewById(R.id.orderNum)).getText().toString());
        assertEquals("15.0", ((TextView) result.findViewById(R.id.indentSumNum)).getText().toString());
    }

    @Test
    public void alipayAnswersUnpaidAndTheOrderStaysUnpaid() {
        final PayAccountActivity activity = PayAccountActivityTest.startPay(server, "15.0", "0", "0", "15.00");
        Wait.until(() -> "50.00".equals(PayAccountActivityTest.text(activity, R.id.accountAmount_tv)));
        activity.findViewById(R.id.rl_zfb).performClick();
        activity.findViewById(R.id.accountpay_btn).performClick();
        // The Alipay failure toast is checked right after the click, with no wait, and no activity
        // is started.
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("0", server.data.getAsJsonArray("orders").get(0).getAsJsonObject().get("orderState").getAsString());
    }

    @Test
    public void indentPayMethodHandsOnToAlipayAndWeChat() {
        Bundle bundle = new Bundle();
        bundle.putString("orderNum", "20261216000001");
        bundle.putString("totalAmount", "15.0");
        bundle.putString("discountMoney", "3.0");
        bundle.putString("takenEndTime", "2099-01-01 00:00:00");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IndentPayMethodActivity.class).putExtras(bundle);
        IndentPayMethodActivity activity = Robolectric.buildActivity(IndentPayMethodActivity.class, intent).setup().get();
        // The amount shown is the total less the discount: 15.0 minus 3.0 gives 12.0.
        assertEquals("12.0", ((TextView) activity.findViewById(R.id.indentAmount_tv)).getText().toString());
        activity.findViewById(R.id.pay_btn).performClick();
        // With no method picked, the pay button gives the same failure toast as the Alipay path
        // above.
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());

        // A fresh activity is built from the same intent so that the WeChat run starts clean.
        activity = Robolectric.buildActivity(IndentPayMethodActivity.class, intent).setup().get();
        activity.findViewById(R.id.wxPay_rb).performClick();
        activity.findViewById(R.id.pay_btn).performClick();
        Intent toWeChat = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PayActivity.class.getName(), toWeChat.getComponent().getClassName());
        // Sending result code 100 back from PayActivity makes the pay-method screen finish.
        shadowOf(activity).receiveResult(toWeChat, 100, null);
        assertTrue(activity.isFinishing());
    }
}
