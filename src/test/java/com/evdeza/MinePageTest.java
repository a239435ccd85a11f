/*
 * Robolectric tests of the mine tab in HomeActivity, run against a BackendServer that
 * MineTab.prepare resets before each test. Each test seeds the server's JSON data and the user's
 * shared preferences, opens the tab, and polls with Wait.until until the asynchronous loads reach
 * the views. Row clicks are checked through the shadow activity's queue of started intents. One
 * test points the server.address system property at an unreachable port and restores it in a
 * finally block, so later tests reach the server again.
 */
package com.evdeza;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdeza.login.LoginUserUtils;
import com.evdeza.server.BackendServer;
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

@RunWith(RobolectricTestRunner.class)
public class MinePageTest {

    /**
     * Set fresh in setUp; tests change its data JSON directly and use its address to restore the
     * system property.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = MineTab.prepare();
    }

    private static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /**
     * Returns the child at index 1 of the target's parent, which these tests treat as the count
     * badge, so the layout must keep the badge in that position.
     */
    private static TextView badge(HomeActivity home, int target) {
        return (TextView) ((ViewGroup) home.findViewById(target).getParent()).getChildAt(1);
    }

    /**
     * getNextStartedActivity consumes the intent, so each call sees the activity started by its
     * own click; a click that starts nothing gives a NullPointerException. Stripping the package
     * turns "com.evdeza.MyBalance" into "MyBalance".
     */
    private static String startedBy(HomeActivity home, int id) {
        home.findViewById(id).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        return next.getComponent().getShortClassName().replace("com.evdeza.", "");
    }

    @Test
    public void showsTheAccountFromTheServerAndItsRowsLeadOn() {
        // Four orders of customer 1001: the two in state 1 make the wait-take badge "2", the one
        // in state 0 makes the wait-pay badge "1", and none counts toward wait-evaluate, so that
        // badge stays GONE.
        for (String state : new String[] {"0", "1", "1", "7"}) {
            JsonObject order = new JsonObject();
            order.addProperty("customerId", "1001");
            order.addProperty("orderState", state);
            server.data.getAsJsonArray("orders").add(order);
        }
        // commit writes synchronously, so the login is in place before the activity starts; the
        // stored phone number is shown with its middle four digits masked.
        LoginUserUtils.getUserSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("customerId", "1001")
                .putString("userPhoneNumber", "13800138000").putString("nickName", "小明").commit();
        final HomeActivity home = MineTab.open();
        assertEquals("小明", text(home, R.id.login));
        assertEquals("138****8000", text(home, R.id.phoneNumber));
        // Balance and red-packet count come from the server after the tab is shown, so they are
        // polled, not asserted at once.
        Wait.until(() -> "50.00".equals(text(home, R.id.surplusMoney)) && "1".equals(text(home, R.id.tvfavourablenum)));
        Wait.until(() -> badge(home, R.id.tvWaitTakeNum).getVisibility() == View.VISIBLE);
        assertEquals("2", badge(home, R.id.tvWaitTakeNum).getText().toString());
        assertEquals("1", badge(home, R.id.tvWaitPayNum).getText().toString());
        assertEquals(View.GONE, badge(home, R.id.tvWaitEvaluateNum).getVisibility());

        assertEquals("PersonDetailActivity", startedBy(home, R.id.mineInfo_rl));
        assertEquals("MyBalance", startedBy(home, R.id.surplusMoney));
        assertEquals("RedBagList", startedBy(home, R.id.tvfavourablenum));
        assertEquals("MyOrderPage", startedBy(home, R.id.imgBtnWaitPay));
        assertEquals("FeedbackActivity", startedBy(home, R.id.feedback_rl));
        assertEquals("AboutUsActivity", startedBy(home, R.id.aboutUs_rl));
    }

    @Test
    public void leftWhileTheAccountLoadsAndNoServerAnswersItClearsTheCachedBalance() {
        // The cached balance starts at 50.00, so reaching "0.00" proves the tab overwrote it even
        // though its request failed.
        final SharedPreferences user = LoginUserUtils.getUserSharedPreferences(RuntimeEnvironment.getApplication());
        user.edit().putString("customerId", "1001").putString("userPhoneNumber", "13800138000")
                .putString("customer_balance", "50.00").commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The address changes only after the activity is set up and before the tab is tapped, so
        // the tab's account request is the one that fails.
        System.setProperty("server.address", "http://127.0.0.1:1"); // nothing listens there
        try {
            home.findViewById(R.id.minePageRb).performClick();
            // Runs the fragment transaction now, so the mine fragment is attached before the home
            // tab replaces it.
            home.getSupportFragmentManager().executePendingTransactions();
            home.findViewById(R.id.homePageRb).performClick(); // left before the answer is handled
            home.getSupportFragmentManager().executePendingTransactions();
            Wait.until(() -> "0.00".equals(user.getString("customer_balance", "")));
        } finally {
            System.setProperty("server.address", server.address());
        }
    }

    @Test
    public void loggedOutItOffersTheLoginForResult10() {
        // No customerId is stored in this test, so the tab shows the logged-out state.
        HomeActivity home = MineTab.open();
        assertEquals("登录/注册", text(home, R.id.login));
        home.findViewById(R.id.mineInfo_rl).performClick();
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginRegisterActivity.class.getName(), login.getComponent().getClassName());
        // The -1 default separates a missing extra from a wrong request code.
        assertEquals(10, login.getIntExtra("requestCode", -1));

        // The balance needs a login: the prompt's OK asks for the same result.
        home.findViewById(R.id.surplusMoney).performClick();
        // The click on the balance opens a login prompt dialog instead of MyBalance; its OK button
        // leads to the login screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.alertDialog_ok_btn).performClick();
        login = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginRegisterActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(10, login.getIntExtra("requestCode", -1));
    }
}
