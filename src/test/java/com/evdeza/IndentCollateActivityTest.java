/*
 * Tests the order confirmation screen under Robolectric against a local backend whose JSON `data`
 * the tests read and edit directly. Each test resets that data, writes customer 1001 into the user
 * preferences and turns off the new-customer tip flag. It then builds the screen through
 * confirm(), which picks goods on the goods screen and starts the next screen from the intent that
 * screen sent. The tests click the red-packet row and the submit button, then check the shown pay
 * amount and the order, red-packet and stock records left in `server.data`.
 */
package com.evdeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evdeza.server.BackendServer;
import com.google.gson.JsonElement;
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
public class IndentCollateActivityTest {

    /**
     * Set in setUp from BackendServer.start(); its `data` object holds the orders, customers,
     * stock and luckyMoney arrays that the helpers and assertions read.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        // Starts each test from the same data, so index-based reads such as stock[0], stock[2] and
        // customers[0] point at the same records, and the orders array starts out empty.
        server.reset();
        LoggedIn.asCustomer1001();
        // commit() writes synchronously, so the false flag is stored before any activity is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("regist_tip", 0).edit()
                .putBoolean("showEditTipForNewCustom", false).commit();
    }

    /** 鸡腿饭 x2 and 矿泉水 x1 (27.00) chosen at machine 101, then settled: the confirmation screen. */
    private IndentCollateActivity confirm() {
        // The item positions clicked below follow the Javadoc: position 0 is the chicken rice and
        // position 2 is the water.
        GoodsSelectActivity goods = GoodsSelectActivityTest.open("101", "A-101", 3);
        GoodsSelectActivityTest.click(goods, 0, R.id.plus_sell_rb, 2);
        GoodsSelectActivityTest.click(goods, 2, R.id.plus_sell_rb, 1);
        goods.findViewById(R.id.action_next_pay_btn).performClick();
        // getNextStartedActivity consumes the intent, so the confirmation screen is built with
        // exactly the extras the goods screen sent.
        Intent intent = shadowOf(goods).getNextStartedActivity();
        final IndentCollateActivity activity = Robolectric.buildActivity(IndentCollateActivity.class, intent).setup().get();
        // The coupon count fills in only after the backend answers, so the checks on the screen
        // wait for it first.
        Wait.until(() -> text(activity, R.id.coupon_num).length() > 0);
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the last element of the orders array. With an empty array `last` stays null and
     * getAsJsonObject throws, so call it only after an order has been submitted.
     */
    private JsonObject order() {
        JsonElement last = null;
        for (JsonElement e : server.data.getAsJsonArray("orders")) {
            last = e;
        }
        return last.getAsJsonObject();
    }

    /**
     * Writes "x" into six profile fields of customers[0] directly in the backend data; the
     * first-order-discount test calls this before confirm().
     */
    private void completeProfile() {
        JsonObject customer = server.data.getAsJsonArray("customers").get(0).getAsJsonObject();
        for (String field : new String[] {"sex", "place", "universityName", "grade", "dormitory", "studentCard"}) {
            customer.addProperty(field, "x");
        }
    }

    @Test
    public void confirmsTheOrderWithARedPacketAndOpensThePayment() {
        IndentCollateActivity activity = confirm();
        ListView lines = (ListView) activity.findViewById(R.id.indentDetaiLv);
        // Two chosen goods give four adapter rows; the shortage test shows the goods at positions
        // 1 and 2.
        assertEquals(2 + 2, lines.getAdapter().getCount());
        assertEquals("东区食堂一楼", text(activity, R.id.tvAdress));
        assertTrue(text(activity, R.id.get_goods_time_tv).contains(" - "));
        // The phone number 13800138000 set at login is shown with its middle four digits masked.
        assertEquals("138****8000", text(activity, R.id.phone_num_tv));
        assertEquals("1个可用", text(activity, R.id.coupon_num));

        activity.findViewById(R.id.red_packet_relativeLayout).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(RedBagList.class.getName(), pick.getComponent().getClassName());
        // Feeds back the result that the red-packet list would return: result code 1000, a 3.00
        // packet with id 1.
        shadowOf(activity).receiveResult(pick, 1000, new Intent().putExtra("luckMoney", "3.00").putExtra("luckMoneyId", "1"));
        Wait.idle(100);
        // 27.00 minus 3.00 gives 24, shown with one decimal as "24.0", while the order stores
        // "24.00".
        assertEquals("24.0", text(activity, R.id.payNum));

        activity.findViewById(R.id.btnComitIndent).performClick();
        // Submitting is asynchronous. peek does not consume the intent, so the next line can still
        // take it.
        Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayAccountActivity.class.getName(), pay.getComponent().getClassName());
        JsonObject order = order();
        assertEquals(order.get("orderNum").getAsString(), pay.getStringExtra("orderNum"));
        assertEquals("IndentCollateActivity", pay.getStringExtra("fromWhere"));
        assertEquals("0", order.get("orderState").getAsString());
        assertEquals("27.00", order.get("totalFee").getAsString());
        assertEquals("24.00", order.get("realMoney").getAsString());
        // Submitting with a chosen packet sets its status to "1"; the cleared-packet test shows it
        // staying "0".
        assertEquals("1", server.data.getAsJsonArray("luckyMoney").get(0).getAsJsonObject().get("status").getAsString());
        // With no order placed, the shortage test finds stock[0] at 5, so the two chicken portions
        // bring it to 3.
        assertEquals(3, server.data.getAsJsonArray("stock").get(0).getAsJsonObject().get("count").getAsInt());
    }

    @Test
    public void aClearedRedPacketIsNoLongerDeducted() {
        IndentCollateActivity activity = confirm();
        activity.findViewById(R.id.red_packet_relativeLayout).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(pick, 1000, new Intent().putExtra("luckMoney", "3.00").putExtra("luckMoneyId", "1"));
        // A second result with luckMoney "0" replaces the first pick, so nothing is deducted and
        // the pay intent carries no luckyMoney extra.
        shadowOf(activity).receiveResult(pick, 1000, new Intent().putExtra("luckMoney", "0").putExtra("luckMoneyId", "1008611"));
        Wait.idle(100);
        assertEquals("27.0", text(activity, R.id.payNum));

        activity.findViewById(R.id.btnComitIndent).performClick();
        Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertFalse(pay.hasExtra("luckyMoney"));
        assertEquals("27.00", order().get("realMoney").getAsString());
        assertEquals("0", server.data.getAsJsonArray("luckyMoney").get(0).getAsJsonObject().get("status").getAsString());
    }

    @Test
    public void theFirstOrderDiscountComesOffAndLocksTheRedPacket() {
        completeProfile();
        IndentCollateActivity activity = confirm();
        // The first-order discount of 5.00 (see the order check below) takes 27.00 down to 22.0.
        assertEquals("22.0", text(activity, R.id.payNum));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtDiscountNumers).getVisibility());
        // While the discount applies, the red-packet row is disabled and no packet can be picked.
        assertFalse(activity.findViewById(R.id.red_packet_relativeLayout).isEnabled());

        activity.findViewById(R.id.btnComitIndent).performClick();
        Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("5.00", order().get("discountMoney").getAsString());
        assertEquals("22.00", order().get("realMoney").getAsString());
    }

    @Test
    public void aShortageMarksTheShortLines() {
        IndentCollateActivity activity = confirm();
        // someone else takes the water meanwhile
        server.data.getAsJsonArray("stock").get(2).getAsJsonObject().addProperty("count", 0);
        activity.findViewById(R.id.btnComitIndent).performClick();
        ListView lines = (ListView) activity.findViewById(R.id.indentDetaiLv);
        // getView with a null convertView inflates a fresh row, so the shortage tip reflects the
        // adapter's current state.
        Wait.until(() -> {
            View row = lines.getAdapter().getView(2, null, lines);
            return row.findViewById(R.id.shortage_tip_tv).getVisibility() == View.VISIBLE;
        });
        View chicken = lines.getAdapter().getView(1, null, lines);
        assertEquals(View.GONE, chicken.findViewById(R.id.shortage_tip_tv).getVisibility());
        // When submit fails, a dialog is shown, submit stays enabled, no order is stored and the
        // chicken stock stays at 5.
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(activity.findViewById(R.id.btnComitIndent).isEnabled());
        assertEquals(0, server.data.getAsJsonArray("orders").size());
        assertEquals(5, server.data.getAsJsonArray("stock").get(0).getAsJsonObject().get("count").getAsInt());
    }
}
