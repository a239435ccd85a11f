/*
 * Tests of MyBalance, its help page, RechargeMoneyActivity and the pay-password prompt, run
 * against a BackendServer reset for each test with customer 1001 logged in. Activities are
 * chained: each next screen is built from the intent the previous one started, which next() waits
 * for. A recharge is checked through the server's data: one recharge order holding the chosen
 * offer and pay mode, while the customer's balance stays at 50.00 because no payment completes.
 * setUp zeroes RechargeMoneyActivity's static lastClickTime by reflection, so the first click in
 * each test is compared against 0.
 */
package com.evdeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.evdeza.login.LoginUserUtils;
import com.evdeza.server.BackendServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalreza.R;
import com.zalreza.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The balance from the mine tab, its help page, and a recharge handed on to WeChat or Alipay. */
@RunWith(RobolectricTestRunner.class)
public class MyBalanceTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = MineTab.prepare();
        LoggedIn.asCustomer1001();
        // setLong with a null target works only because lastClickTime is a static field.
        Field lastClick = RechargeMoneyActivity.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(android.app.Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Peeking waits without consuming the intent, because screens may start the next activity only
     * after an asynchronous load; getNextStartedActivity then takes it off the queue.
     */
    private static Intent next(android.app.Activity activity) {
        Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void clickQuestion(android.app.Activity activity) {
        ViewGroup bar = (ViewGroup) activity.findViewById(R.id.actionbar_base);
        // The question button is taken to be the action bar's last child, so adding a view after
        // it would change what gets clicked.
        bar.getChildAt(bar.getChildCount() - 1).performClick();
    }

    /**
     * Starts MyBalance directly rather than through the mine tab, then builds the recharge screen
     * from the intent its recharge button started.
     */
    private RechargeMoneyActivity openRecharge() {
        MyBalance balance = Robolectric.buildActivity(MyBalance.class).setup().get();
        balance.findViewById(R.id.btn_recharge).performClick();
        return Robolectric.buildActivity(RechargeMoneyActivity.class, next(balance)).setup().get();
    }

    private static int offers(RechargeMoneyActivity recharge) {
        return ((GridView) recharge.findViewById(R.id.gridView1)).getAdapter().getCount();
    }

    /**
     * Fails unless exactly one recharge order exists, so a duplicate submit or a missing order
     * both show up.
     */
    private JsonObject rechargeOrder() {
        JsonArray orders = server.data.getAsJsonArray("rechargeOrders");
        assertEquals(1, orders.size());
        return orders.get(0).getAsJsonObject();
    }

    private String balance() {
        // Reads the first customer, the one the tests log in as.
        return server.data.getAsJsonArray("customers").get(0).getAsJsonObject().get("balance").getAsString();
    }

    @Test
    public void showsTheBalanceAndRechargesTheFirstOfferThroughWeChat() {
        HomeActivity home = MineTab.open();
        home.findViewById(R.id.textMyBalance).performClick();
        MyBalance balance = Robolectric.buildActivity(MyBalance.class, next(home)).setup().get();
        Wait.until(() -> "50.00".equals(text(balance, R.id.currentBalanceNumber)));

        clickQuestion(balance);
        BalanceInstruction help = Robolectric.buildActivity(BalanceInstruction.class, next(balance)).setup().get();
        WebView page = (WebView) help.findViewById(R.id.webView);
        assertEquals(server.address() + "/moblieHTML5/ss.html", shadowOf(page).getLastLoadedUrl());

        balance.findViewById(R.id.btn_recharge).performClick();
        RechargeMoneyActivity recharge = Robolectric.buildActivity(RechargeMoneyActivity.class, next(balance)).setup().get();
        // The server's seed data holds three recharge offers; the grid fills only after they load.
        Wait.until(() -> offers(recharge) == 3);
        assertEquals(View.VISIBLE, recharge.findViewById(R.id.gridViewLinearLayout).getVisibility());
        // Nothing is picked, so the first offer and WeChat pay mode "2" are used; the order is
        // left in state "0" and the intent passes the offer's price "50".
        recharge.findViewById(R.id.accountpay_btn).performClick();

        Intent toWeChat = next(recharge);
        assertEquals(PayActivity.class.getName(), toWeChat.getComponent().getClassName());
        JsonObject order = rechargeOrder();
        assertEquals("1", order.get("activityId").getAsString());
        assertEquals("2", order.get("payMode").getAsString());
        assertEquals("0", order.get("state").getAsString());
        assertEquals(order.get("orderNum").getAsString(), toWeChat.getStringExtra("orderNum"));
        assertEquals("50", toWeChat.getStringExtra("payAmount"));
        assertEquals("recharge", toWeChat.getStringExtra("recharge"));
        assertEquals("50.00", balance());
    }

    @Test
    public void anotherOfferPaidByAlipayStaysUnpaid() {
        RechargeMoneyActivity recharge = openRecharge();
        Wait.until(() -> offers(recharge) == 3);
        GridView grid = (GridView) recharge.findViewById(R.id.gridView1);
        // Item position 1 picks the second offer, and rl_zfb switches to Alipay, pay mode "1"; the
        // order records that offer's money, "100".
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        recharge.findViewById(R.id.rl_zfb).performClick();
        recharge.findViewById(R.id.accountpay_btn).performClick();

        // The toast reads "payment failed"; the order stays recorded but the balance does not
        // change.
        Wait.until(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject order = rechargeOrder();
        assertEquals("2", order.get("activityId").getAsString());
        assertEquals("1", order.get("payMode").getAsString());
        assertEquals("100", order.get("money").getAsString());
        assertEquals("50.00", balance());
    }

    @Test
    public void anOfferWithoutBonusShowsOnlyItsPrice() {
        RechargeMoneyActivity recharge = openRecharge();
        Wait.until(() -> offers(recharge) == 3);
        GridView grid = (GridView) recharge.findViewById(R.id.gridView1);
        View bonus = grid.getAdapter().getView(1, null, grid);
        assertEquals("120", ((TextView) bonus.findViewById(R.id.textView1)).getText().toString());
        assertEquals("100", ((TextView) bonus.findViewById(R.id.textView2)).getText().toString());
        // Passing the bonus row as convertView checks that a recycled row hides textView1 instead
        // of keeping the 120 from the previous offer.
        View plain = grid.getAdapter().getView(2, bonus, grid);
        assertEquals(View.GONE, plain.findViewById(R.id.textView1).getVisibility());
        assertEquals("20", ((TextView) plain.findViewById(R.id.textView2)).getText().toString());
    }

    @Test
    public void noOffersShowTheRetryPanelWhichLoadsThemAgain() {
        // The original offers are kept so they can be put back for the retry.
        JsonArray offers = server.data.getAsJsonArray("rechargeActivities");
        server.data.add("rechargeActivities", new JsonArray());
        RechargeMoneyActivity recharge = openRecharge();
        Wait.until(() -> recharge.findViewById(R.id.noNetworkLinearLayout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, recharge.findViewById(R.id.gridViewLinearLayout).getVisibility());

        server.data.add("rechargeActivities", offers);
        // The retry button requests the offers again, now served from the restored array.
        recharge.findViewById(R.id.reRunThread).performClick();
        Wait.until(() -> offers(recharge) == 3);
        assertEquals(View.GONE, recharge.findViewById(R.id.noNetworkLinearLayout).getVisibility());
    }

    @Test
    public void afterARechargeWithoutPayPasswordItAsksToSetOne() {
        server.data.getAsJsonArray("customers").get(0).getAsJsonObject().addProperty("payPassword", "");
        // The mybalance_rechage flag makes MyBalance check the pay password on opening, which with
        // an empty password raises the prompt.
        LoginUserUtils.getUserSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("mybalance_rechage", true).commit();
        MyBalance balance = Robolectric.buildActivity(MyBalance.class).setup().get();
        Wait.until(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(balance.getString(R.string.pleasesetpwd), text(ShadowDialog.getLatestDialog(), R.id.alertDialog_subTitle));
        ShadowDialog.getLatestDialog().findViewById(R.id.alertDialog_cancel_btn).performClick();

        assertEquals(ForgetSetPassword.class.getName(), next(balance).getComponent().getClassName());
        assertTrue(balance.isFinishing());
        // getBoolean's default is true, so false means the flag was written false, not just
        // removed.
        assertFalse(LoginUserUtils.getUserSharedPreferences(balance).getBoolean("mybalance_rechage", true));
    }
}
