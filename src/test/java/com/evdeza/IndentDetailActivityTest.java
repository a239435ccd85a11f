/*
 * Tests the order detail screen for orders seeded through MyOrderPageTest.order, by reading status
 * texts out of the detail list rows and driving the pay, cancel, refund and reorder buttons. setUp
 * resets the backend, logs in customer 1001 and makes ActivityManager report one task whose top
 * activity is IndentDetailActivity. Each test waits for the status text that matches the seeded
 * orderState, then clicks a button, confirms its dialog through confirm() where one is needed, and
 * checks both the new text and the state or stock stored on the server.
 */
package com.evdeza;

import static com.evdeza.MyOrderPageTest.order;
import static com.evdeza.MyOrderPageTest.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Collections;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evdeza.server.BackendServer;
import com.google.gson.JsonElement;
import com.zalreza.R;
import com.zalreza.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IndentDetailActivityTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        server.reset();
        Context app = RuntimeEnvironment.getApplication();
        LoggedIn.asCustomer1001();
        // Makes a running-tasks query return a single task whose top activity is the detail
        // screen.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, IndentDetailActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /**
     * Returns the stock count for goods 1 at machine 101, or -1 if no such record exists. The
     * tests compare it before and after a cancel to see the two units come back.
     */
    private int stock() {
        for (JsonElement e : server.data.getAsJsonArray("stock")) {
            if (e.getAsJsonObject().get("machineId").getAsString().equals("101") && e.getAsJsonObject().get("goodsId").getAsString().equals("1")) {
                return e.getAsJsonObject().get("count").getAsInt();
            }
        }
        return -1;
    }

    private static IndentDetailActivity open(String orderNum) {
        return Robolectric.buildActivity(IndentDetailActivity.class, new Intent().putExtra("orderNum", orderNum)).setup().get();
    }

    /**
     * Scans the rows of the detail list and returns the text of the first row that has a view with
     * this id, or null. Callers compare with "x".equals(...), so a null while the list is still
     * empty only keeps Wait.until waiting.
     */
    private static String text(IndentDetailActivity detail, int id) {
        ListView list = (ListView) detail.findViewById(R.id.indent_detail_lv);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView view = (TextView) list.getAdapter().getView(i, null, list).findViewById(id);
            if (view != null) {
                return view.getText().toString();
            }
        }
        return null;
    }

    private static void confirm() {
        // Requires a dialog to have just been shown; it clicks OK on the latest dialog.
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.alertDialog_ok_btn).performClick();
    }

    @Test
    public void anUnpaidOrderShowsItsGoodsPaysAndIsCancelled() {
        // State "0" is shown as awaiting payment ("等待支付"). Cancelling it leads to state "2", the
        // cancelled text, and the order's two portions returned to stock.
        order(server, "U1", "0", 1000);
        final IndentDetailActivity detail = open("U1");
        Wait.until(() -> "等待支付".equals(text(detail, R.id.txt_indentState)));
        assertEquals("鸡腿饭", text(detail, R.id.dishName));
        assertEquals("x2", text(detail, R.id.dishNum));
        assertEquals("25.00", text(detail, R.id.priceOfDish));
        assertEquals("东区食堂一楼", text(detail, R.id.takePlace));

        detail.findViewById(R.id.payment).performClick();
        Intent pay = shadowOf(detail).getNextStartedActivity();
        assertEquals(PayAccountActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("U1", pay.getStringExtra("orderNum"));
        // The pay intent carries the order total 25.00 and the phone number written by LoggedIn.
        assertEquals("25.00", pay.getStringExtra("totalAmount"));
        assertEquals("13800138000", pay.getStringExtra("mobileNum"));

        int before = stock();
        detail.findViewById(R.id.cancelIndent).performClick();
        confirm();
        Wait.until(() -> "订单已取消".equals(text(detail, R.id.txt_indentState)));
        assertEquals("2", state(server, "U1"));
        assertEquals(before + 2, stock());
    }

    @Test
    public void whenPaymentTimeRunsOutOnlyAnUnpaidOrderIsCancelled() {
        // Both orders are seeded with 10 * 60000; only OLD0, in state "0", ends up cancelled.
        order(server, "OLD1", "1", 10 * 60000);
        order(server, "OLD0", "0", 10 * 60000);
        ActivityController<IndentDetailActivity> controller = Robolectric.buildActivity(IndentDetailActivity.class,
                new Intent().putExtra("orderNum", "OLD1")).setup();
        final IndentDetailActivity paid = controller.get();
        Wait.until(() -> "等待取餐".equals(text(paid, R.id.txt_indentState)));
        // On resume the server-clock offset comes back once the detail is there.
        controller.pause().resume();
        // Leaves time for any timeout handling after resume; the paid order must keep state "1"
        // and no toast may appear.
        Wait.idle(1500);
        assertEquals("1", state(server, "OLD1"));
        assertNull(ShadowToast.getLatestToast());

        int before = stock();
        final IndentDetailActivity unpaid = open("OLD0");
        Wait.until(() -> "订单已取消".equals(text(unpaid, R.id.txt_indentState)));
        assertEquals("2", state(server, "OLD0"));
        assertEquals(before + 2, stock());
        // Once the order is cancelled, the remaining-time area is hidden.
        assertEquals(View.GONE, unpaid.findViewById(R.id.surplusTime_rl).getVisibility());
    }

    @Test
    public void aTimedOutOrderAsksForARefundAndAFinishedOneOrdersAgain() {
        // State "4" shows as a late meal ("出餐超时"); asking for a refund moves it to "5", shown as
        // refund in progress ("退款中").
        order(server, "R4", "4", 60000);
        final IndentDetailActivity timedOut = open("R4");
        Wait.until(() -> "出餐超时".equals(text(timedOut, R.id.txt_indentState)));
        timedOut.findViewById(R.id.backmoney).performClick();
        confirm();
        Wait.until(() -> "退款中".equals(text(timedOut, R.id.txt_indentState)));
        assertEquals("5", state(server, "R4"));

        // State "7" is a finished order; its payment button starts HomeActivity instead of a
        // payment.
        order(server, "F7", "7", 60000);
        final IndentDetailActivity finished = open("F7");
        Wait.until(() -> "订单已完成".equals(text(finished, R.id.txt_indentState)));
        finished.findViewById(R.id.payment).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(finished).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRefusedRefundCanBeAskedAgainAndOnlyTheBackKeyLeaves() {
        order(server, "R4", "4", 60000);
        final IndentDetailActivity detail = open("R4");
        Wait.until(() -> "出餐超时".equals(text(detail, R.id.txt_indentState)));
        // The server refuses the first refund while it holds the order in another state.
        server.find("orders", "orderNum", "R4").addProperty("orderState", "6");
        detail.findViewById(R.id.backmoney).performClick();
        confirm();
        Wait.idle(1500);
        assertEquals("出餐超时", text(detail, R.id.txt_indentState));
        server.find("orders", "orderNum", "R4").addProperty("orderState", "4");
        detail.findViewById(R.id.backmoney).performClick();
        confirm();
        Wait.until(() -> "退款中".equals(text(detail, R.id.txt_indentState)));
        assertEquals("5", state(server, "R4"));

        // A volume key leaves the screen open; only the back key makes it finish.
        detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(detail.isFinishing());
        detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(detail.isFinishing());
    }
}
