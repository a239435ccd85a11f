/*
 * Tests of MyOrderPage, whose strLBL extra picks the tab: "00" all orders, "11" wait pay, "22"
 * wait take, "33" wait evaluate. order() puts orders straight into the server's data with times
 * relative to now, so sort order and pay countdowns follow from placedAgoMs; state() reads an
 * order's state back. Lists are reached through list(), which unwraps a PullToRefreshListView, and
 * labels() skips header rows. Most checks poll with Wait.until, because lists fill only after the
 * page's requests return.
 */
package com.evdeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evdeza.server.BackendServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalreza.R;
import com.zalreza.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MyOrderPageTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Started without MineTab.prepare, so no location properties or tip preferences are set
        // for these tests.
        server = BackendServer.start();
        server.reset();
        LoggedIn.asCustomer1001();
    }

    /** Puts an order of customer 1001 (two 鸡腿饭 at machine 101) into the server's orders, as commitOrder makes them. */
    static JsonObject order(BackendServer server, String orderNum, String state, long placedAgoMs) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        // Placed, taken-start and taken-end times are all relative to now; the taken window ends
        // 7200000 ms (two hours) after placing.
        long placed = System.currentTimeMillis() - placedAgoMs;
        JsonObject item = new JsonObject();
        item.addProperty("goodsId", "1");
        item.addProperty("goodsName", "鸡腿饭");
        item.addProperty("price", "12.50");
        item.addProperty("count", "2");
        JsonObject o = new JsonObject();
        o.addProperty("orderNum", orderNum);
        o.addProperty("customerId", "1001");
        o.addProperty("machineId", "101");
        o.addProperty("deviceCode", "A-101");
        o.addProperty("address", "东区食堂一楼");
        o.addProperty("machineIcon", "/images/machine101.png");
        o.addProperty("orderState", state);
        o.addProperty("totalFee", "25.00");
        o.addProperty("discountMoney", "0.00");
        o.addProperty("luckyMoney", "0.00");
        o.addProperty("realMoney", "25.00");
        o.addProperty("totalNum", "2");
        o.addProperty("mobileNum", "13800138000");
        o.addProperty("placeOrderTime", format.format(new Date(placed)));
        o.addProperty("takenStartTime", format.format(new Date(placed)));
        o.addProperty("takenEndTime", format.format(new Date(placed + 7200000)));
        o.add("itemList", new JsonArray());
        o.getAsJsonArray("itemList").add(item);
        // Added to the live array, so the server returns it on its next request; orders must be
        // added before the page opens.
        server.data.getAsJsonArray("orders").add(o);
        return o;
    }

    /**
     * Returns the first match's state, or "deleted" when no order has that number, which the
     * delete tests rely on.
     */
    static String state(BackendServer server, String orderNum) {
        for (JsonElement e : server.data.getAsJsonArray("orders")) {
            if (e.getAsJsonObject().get("orderNum").getAsString().equals(orderNum)) {
                return e.getAsJsonObject().get("orderState").getAsString();
            }
        }
        return "deleted";
    }

    private static MyOrderPage open(String strLBL) {
        return Robolectric.buildActivity(MyOrderPage.class, new Intent().putExtra("strLBL", strLBL)).setup().get();
    }

    /** The state labels of a list's order rows (a pull-to-refresh list's header row left out). */
    private static List<String> labels(ListView list) {
        List<String> labels = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        // Starts after the header rows: a pull list with one header and two orders has count 3, so
        // i runs 1 and 2. A null convertView makes each row freshly inflated.
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount(); i++) {
            labels.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.orderState)).getText().toString());
        }
        return labels;
    }

    private static ListView list(MyOrderPage page, int id) {
        View list = page.findViewById(id);
        return list instanceof PullToRefreshListView ? ((PullToRefreshListView) list).getRefreshableView() : (ListView) list;
    }

    @Test
    public void eachTabListsTheOrdersOfItsStateWithItsLabel() {
        // Order N placed 60 s plus N s ago, so N0 is the newest and lists first; the seven
        // expected labels belong, in order, to states 0, 1, 2, 3, 4, 6 and 7.
        for (int state = 0; state <= 10; state++) {
            order(server, "N" + state, String.valueOf(state), 60000 + state * 1000);
        }
        final MyOrderPage all = open("00");
        Wait.until(() -> list(all, R.id.lvAll).getAdapter().getCount() > 0);
        // Newest first; the refund states 5, 8, 9 and 10 have their own screen.
        assertEquals(java.util.Arrays.asList("待支付", "待取餐", "已取消", "待评价", "取餐超时", "交易关闭", "已完成"),
                labels(list(all, R.id.lvAll)));

        final MyOrderPage pay = open("11");
        Wait.until(() -> labels(list(pay, R.id.waitPay_lv)).size() > 0);
        assertEquals(java.util.Arrays.asList("待支付"), labels(list(pay, R.id.waitPay_lv)));
        final MyOrderPage take = open("22");
        Wait.until(() -> labels(list(take, R.id.waitTake_lv)).size() > 0);
        assertEquals(java.util.Arrays.asList("待取餐"), labels(list(take, R.id.waitTake_lv)));
        final MyOrderPage evaluate = open("33");
        Wait.until(() -> list(evaluate, R.id.lvWaitEvaluate).getAdapter().getCount() > 0);
        assertEquals(java.util.Arrays.asList("待评价"), labels(list(evaluate, R.id.lvWaitEvaluate)));
    }

    @Test
    public void waitPayRowCountsDownPaysAndOpensTheDetail() {
        // Placed four minutes ago; after three more seconds of looper time the remaining pay time
        // falls in the 50s of its last minute.
        order(server, "P1", "0", 4 * 60000);
        final MyOrderPage page = open("11");
        final ListView list = list(page, R.id.waitPay_lv);
        // Count 2 is the pull-to-refresh header plus the one order row.
        Wait.until(() -> list.getAdapter().getCount() == 2);
        assertEquals(View.GONE, page.findViewById(R.id.indent_no_one_rl).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Child 0 is the header, so child 1 is the order row.
        TextView tip = (TextView) list.getChildAt(1).findViewById(R.id.stateMsg);
        assertTrue(tip.getText().toString(), tip.getText().toString().startsWith("剩余支付时间 00:5"));

        list.getChildAt(1).findViewById(R.id.btn).performClick();
        Intent pay = shadowOf(page).getNextStartedActivity();
        assertEquals(PayAccountActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("P1", pay.getStringExtra("orderNum"));
        assertEquals("25.00", pay.getStringExtra("totalAmount"));
        assertEquals("13800138000", pay.getStringExtra("mobileNum"));

        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(IndentDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("P1", detail.getStringExtra("orderNum"));
    }

    @Test
    public void deleteModeRemovesTheTickedOrdersOnTheServer() {
        // Placed 3, 2 and 1 s ago, so the list reads D3, D2, D0; row 1 is D2, and row 2 is the
        // unpaid D0, whose checkbox is hidden.
        order(server, "D0", "0", 3000);
        order(server, "D2", "2", 2000);
        order(server, "D3", "3", 1000);
        final MyOrderPage page = open("00");
        final ListView list = list(page, R.id.lvAll);
        Wait.until(() -> list.getAdapter().getCount() == 3);
        page.del_IBtn.performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.delete_indent_rl).getVisibility());
        View cancelled = list.getAdapter().getView(1, null, list);
        assertEquals(View.GONE, list.getAdapter().getView(2, null, list).findViewById(R.id.indent_cb).getVisibility());
        cancelled.findViewById(R.id.indent_cb).performClick();
        // The button label counts the ticked orders, here one.
        assertEquals("删除(1)", page.delete_indent_btn.getText().toString());

        page.delete_indent_btn.performClick();
        // The row disappears only after the server answers, and only D2 is removed there.
        Wait.until(() -> list.getAdapter().getCount() == 2);
        assertEquals("deleted", state(server, "D2"));
        assertEquals("3", state(server, "D3"));
        assertEquals(View.GONE, page.findViewById(R.id.delete_indent_rl).getVisibility());
    }

    @Test
    public void anEmptyTabShowsItsEmptyViewAndNoOrdersAtAllShowTheWayHome() {
        // With no orders at all, the whole-page empty panel shows, and its button leads back to
        // HomeActivity.
        final MyOrderPage none = open("22");
        Wait.until(() -> none.findViewById(R.id.indent_no_one_rl).getVisibility() == View.VISIBLE);
        none.findViewById(R.id.indent_will_btn).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(none).getNextStartedActivity().getComponent().getClassName());

        order(server, "T1", "1", 1000);
        final MyOrderPage page = open("33");
        // The per-list empty view is found as a sibling of the wait-evaluate list, through the
        // list's parent.
        final View empty = ((View) page.findViewById(R.id.lvWaitEvaluate).getParent()).findViewById(R.id.no_order_item);
        Wait.until(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, page.findViewById(R.id.indent_more_than_one_ll).getVisibility());
    }

    @Test
    public void thePageOpensWhileTheOrderCountIsStillOnItsWay() throws Exception {
        order(server, "W1", "1", 1000);
        final CountDownLatch held = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        final AtomicBoolean heldToTheEnd = new AtomicBoolean();
        // A slow network: the server answers nothing until the page is up (or 10 s have passed).
        Thread slow = new Thread(() -> {
            // Holding the server's monitor stalls its answers; held.await below makes sure the
            // lock is taken before the page is built.
            synchronized (server) {
                held.countDown();
                try {
                    // True only when the 10 s wait timed out, that is, when open() did not return
                    // within 10 s.
                    heldToTheEnd.set(!release.await(10, TimeUnit.SECONDS));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        });
        slow.start();
        held.await();
        final MyOrderPage page = open("00");
        // Read before release, so it reflects whether the page was shown while the server was
        // still held.
        boolean waited = heldToTheEnd.get();
        release.countDown();
        // join makes sure the lock is released before the page's requests are polled for.
        slow.join();
        assertFalse("the page waited for the order count before it was shown", waited);
        Wait.until(() -> page.findViewById(R.id.indent_more_than_one_ll).getVisibility() == View.VISIBLE);
        Wait.until(() -> list(page, R.id.lvAll).getAdapter().getCount() == 1);
    }

    @Test
    public void aSecondDeleteSendsOnlyTheOrdersTickedForIt() {
        order(server, "D2", "2", 2000);
        order(server, "D3", "3", 1000);
        final MyOrderPage page = open("00");
        final ListView list = list(page, R.id.lvAll);
        Wait.until(() -> list.getAdapter().getCount() == 2);
        page.del_IBtn.performClick();
        list.getAdapter().getView(1, null, list).findViewById(R.id.indent_cb).performClick();
        page.delete_indent_btn.performClick();
        Wait.until(() -> list.getAdapter().getCount() == 1);

        // Clearing the log limits the search below to what the second delete writes.
        ShadowLog.clear();
        page.del_IBtn.performClick();
        // After the first delete only D3 is left, at position 0.
        list.getAdapter().getView(0, null, list).findViewById(R.id.indent_cb).performClick();
        page.delete_indent_btn.performClick();
        Wait.until(() -> list.getAdapter().getCount() == 0);
        assertEquals("deleted", state(server, "D3"));
        String sent = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(MyOrderPage.class.getName())) {
            if (item.msg.contains("orderNumList")) {
                sent = item.msg;
            }
        }
        // The last log entry holding orderNumList is the one checked; if none was logged, sent
        // stays null and the contains call fails the test.
        assertTrue(sent, sent.contains("D3") && !sent.contains("D2"));
    }

    @Test
    public void theWaitEvaluateTitleKeepsTheDeleteButton() {
        order(server, "E3", "3", 1000);
        final MyOrderPage page = open("00");
        Wait.until(() -> list(page, R.id.lvAll).getAdapter().getCount() == 1);
        // The tab is switched through its title, not the strLBL extra.
        page.findViewById(R.id.tvWaitEvaluate).performClick();
        Wait.until(() -> list(page, R.id.lvWaitEvaluate).getAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, page.del_IBtn.getVisibility());
        page.del_IBtn.performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.delete_indent_rl).getVisibility());
    }

    @Test
    public void aScrolledWaitPayListCountsDownTheRowsInView() {
        // Fifteen unpaid orders, placed 60 to 74 s ago; with the header the list has 16 entries.
        for (int i = 0; i < 15; i++) {
            order(server, "S" + i, "0", 60000 + i * 1000);
        }
        ActivityController<MyOrderPage> controller = Robolectric.buildActivity(MyOrderPage.class,
                new Intent().putExtra("strLBL", "11")).setup();
        final ListView list = list(controller.get(), R.id.waitPay_lv);
        Wait.until(() -> list.getAdapter().getCount() == 16);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        list.setSelection(10);
        // The short idle lets the list lay out at its new position before getFirstVisiblePosition
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(10, list.getFirstVisiblePosition());
        // Back from an order's detail, the tab reloads and starts the countdowns of the rows in view.
        controller.pause().resume();
        // Gives the reload after resume time to finish before the looper clock moves on.
        Wait.idle(1500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Position 10 is first visible, so the header is scrolled out and every child is an order
        // row.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tip = (TextView) list.getChildAt(i).findViewById(R.id.stateMsg);
            assertTrue(i + ": " + tip.getText(), tip.getText().toString().startsWith("剩余支付时间 0"));
        }
    }
}
