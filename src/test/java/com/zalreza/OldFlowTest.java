/*
 * Drives the app's older screens end to end under Robolectric against a BackendServer that is
 * started and reset before each test. The JSON in server.data is both the seeded input and the
 * place where assertions read orders and stock back. Most tests begin with enter() and then move
 * between screens with next(), which takes the intent the current activity started and builds its
 * target. State crosses screens through statics (BaseActivity.sqLiteDatabase,
 * BaseActivity.orderNum, ViewPagerActivity.flag_back) and the phone number that login() writes to
 * shared preferences. Tests that redirect server.address or leave orderNum set put them back in
 * finally blocks.
 */
package com.zalreza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Calendar;
import java.util.Map;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.evdeza.PayActivity;
import com.evdeza.server.BackendServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valvatec.viewpage.ViewPagerActivity;
import com.zalreza.util.MyListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The older flow, started as the README starts it: ViewPagerActivity, then BaseActivity's tabs. */
@RunWith(RobolectricTestRunner.class)
public class OldFlowTest {

    /**
     * Tests seed and inspect its data JSON (goods, stock, oldOrders) directly instead of going
     * through the app.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        server.reset();
    }

    @Test
    public void guideEntersTheTabsAfterTheSplashMakesTheDatabaseAndDoubleBackExits() {
        BaseActivity base = enter();
        // enter() asserted the splash child 0 before its 3000 ms idle, so child 1 here shows the
        // splash has ended.
        assertEquals(1, ((ViewFlipper) base.findViewById(R.id.allFlipper)).getDisplayedChild());
        assertTrue(base.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof Zalreza);
        base.findViewById(R.id.indentRb).performClick();
        // idle(0) runs the fragment transaction queued by the click, so the lookup below sees the
        // swapped fragment.
        idle(0);
        assertTrue(base.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof IndentList);
        // The boxTB table is expected to exist by now; sqlite_master lists it once if it does.
        Cursor tables = BaseActivity.sqLiteDatabase.rawQuery("select name from sqlite_master where name = ?", new String[] {"boxTB"});
        assertEquals(1, tables.getCount());
        tables.close();

        // The first back only shows the exit_app toast. The second one finishes BaseActivity and
        // is expected to set ViewPagerActivity.flag_back.
        pressBack(base);
        assertEquals(base.getString(R.string.exit_app), ShadowToast.getTextOfLatestToast());
        assertFalse(base.isFinishing());
        pressBack(base);
        assertTrue(base.isFinishing());
        assertTrue(ViewPagerActivity.flag_back);
    }

    @Test
    public void machinesAreListedUnderTheBannerPullRefreshesAndARowOpensItsDishes() {
        BaseActivity base = enter();
        final MyListView machines = (MyListView) base.findViewById(R.id.lv_box);
        // The machine list loads asynchronously, so the test waits on the adapter count instead of
        // asserting right after enter().
        Wait.until(() -> machines.getAdapter().getCount() == 4);
        assertNotNull(base.findViewById(R.id.viewflow));
        assertEquals("剩余：28/60", text(row(machines, 1), R.id.number));

        // The stock entry returned by stock() is the live object in server.data, so changing it
        // alters what the server serves. The new count is only visible if the pull fetches again.
        stock("101", "3").addProperty("count", 27);
        pull(machines);
        Wait.until(() -> text(row(machines, 1), R.id.number).equals("剩余：35/60"));

        // The row at position 2 is expected to start SelectFood with that machine's id and code,
        // 102 and A-102, as extras.
        machines.performItemClick(row(machines, 2), 2, machines.getAdapter().getItemId(2));
        Intent dishes = shadowOf(base).getNextStartedActivity();
        assertEquals(SelectFood.class.getName(), dishes.getComponent().getClassName());
        assertEquals("102", dishes.getStringExtra("deviceId"));
        assertEquals("A-102", dishes.getStringExtra("deviceCode"));
    }

    @Test
    public void leavingDuringTheSplashOrPullingWithoutTheServerLeavesNothingHanging() {
        String address = System.getProperty("server.address");
        // Points the app at port 1 on the loopback, where its requests are expected to fail. The
        // old value is restored in finally.
        System.setProperty("server.address", "http://127.0.0.1:1");
        try {
            ViewPagerActivity guide = Robolectric.buildActivity(ViewPagerActivity.class).setup().get();
            guide.findViewById(R.id.tvInNew).performClick();
            Intent intent = shadowOf(guide).getNextStartedActivity();
            ActivityController<BaseActivity> left = Robolectric.buildActivity(BaseActivity.class, intent).setup();
            // Two backs finish this BaseActivity before its 3000 ms splash has run out.
            pressBack(left.get());
            pressBack(left.get());
            assertTrue(left.get().isFinishing());
            left.pause().stop().destroy();
            // Once the activity is destroyed, letting 3000 ms pass must leave allFlipper on child
            // 0. The delayed splash step is expected not to act on a destroyed activity.
            idle(3000);
            assertEquals(0, ((ViewFlipper) left.get().findViewById(R.id.allFlipper)).getDisplayedChild());

            // A second BaseActivity is allowed to pass its splash, so that a pull can be tried
            // while the server is still unreachable.
            BaseActivity base = start(BaseActivity.class, intent);
            idle(3000);
            final MyListView machines = (MyListView) base.findViewById(R.id.lv_box);
            // Child 0 of the MyListView is taken to be its pull header TextView.
            final TextView header = (TextView) machines.getChildAt(0);
            pull(machines);
            // Right after the pull the header shows header_refreshing. It must return to
            // header_pull once the failed request ends, rather than stay stuck refreshing.
            assertEquals(base.getString(R.string.header_refreshing), header.getText().toString());
            Wait.until(() -> header.getText().toString().equals(base.getString(R.string.header_pull)));
        } finally {
            System.setProperty("server.address", address);
        }
    }

    @Test
    public void dishesChosenAreStoredConfirmedWithAVerifiedPhoneAndHandedToPayment() {
        BaseActivity base = enter();
        // SelectFood is opened directly with machine 101 instead of through a machine row.
        SelectFood select = start(SelectFood.class, new Intent(base, SelectFood.class).putExtra("deviceId", "101"));
        final ListView dishes = (ListView) select.findViewById(R.id.foodLv);
        Wait.until(() -> dishes.getChildCount() == 3);
        // Two of the first dish at 12.5 each (the 25.0 stored below) plus one of the third dish
        // make the 27.0 total, so the third dish costs 2.0.
        dishes.getChildAt(0).findViewById(R.id.plus).performClick();
        dishes.getChildAt(0).findViewById(R.id.plus).performClick();
        dishes.getChildAt(2).findViewById(R.id.plus).performClick();
        assertEquals("￥27.0", text(select, R.id.countFaTv));
        select.findViewById(R.id.selectedFaBtn).performClick();
        // Ordering by goodsId puts the first dish first. Columns 1, 2, 3 and 5 are read as name,
        // count, line price and device id, and the price is stored as the line total, 2 × 12.5.
        Cursor rows = BaseActivity.sqLiteDatabase.query("boxTB", null, null, null, null, null, "goodsId");
        assertEquals(2, rows.getCount());
        rows.moveToFirst();
        assertEquals("鸡腿饭 2 25.0 101", rows.getString(1) + " " + rows.getString(2) + " " + rows.getString(3) + " " + rows.getString(5));
        rows.close();

        IndentConfirm confirm = next(select, IndentConfirm.class);
        // confirmBtn stays disabled until a phone number has been verified.
        assertFalse(confirm.findViewById(R.id.confirmBtn).isEnabled());
        confirm.findViewById(R.id.verifyPhone).performClick();
        VerifyPhoneNum verify = next(confirm, VerifyPhoneNum.class);
        ((TextView) verify.findViewById(R.id.logPhoneNumEt)).setText("13800138000");
        verify.findViewById(R.id.btnCompleteVerify).performClick();
        // VerifyPhoneNum starts a new IndentConfirm rather than returning to the first one, so the
        // test follows that started intent.
        confirm = next(verify, IndentConfirm.class);
        assertEquals("13800138000", text(confirm, R.id.phoneInputEt));
        ListView lines = (ListView) confirm.findViewById(R.id.indentLv);
        // Position 2, after the two dish lines, holds the summary entry with the 3 portions and
        // the 27.0 total.
        assertEquals("共3份　￥27.0", ((Map<?, ?>) lines.getAdapter().getItem(2)).get("priceOfDish"));
        // The double click is deliberate. Since oldOrders starts with one entry, a size of 2 below
        // shows that only one order was created and no second screen was started.
        confirm.findViewById(R.id.confirmBtn).performClick();
        confirm.findViewById(R.id.confirmBtn).performClick();

        PayMethod pay = next(confirm, PayMethod.class);
        // This real-time wait lets the order request reach the server before its data is read.
        Wait.idle(500);
        assertEquals(2, server.data.getAsJsonArray("oldOrders").size());
        assertNull(shadowOf(confirm).getNextStartedActivity());
        assertEquals("￥27.00", text(pay, R.id.oweValueTv));
        // Ordering two portions of goods 1 at machine 101 is expected to leave 3 in stock.
        assertEquals(3, stock("101", "1").get("count").getAsInt());
        ListView methods = (ListView) pay.findViewById(R.id.payMethodLv);
        // Method 0 must hand the newest order's number (oldOrders index 1) to PayActivity, and
        // method 1 must end in the failure toast.
        methods.performItemClick(methods.getChildAt(0), 0, 0);
        pay.findViewById(R.id.confirmPayBtn).performClick();
        Intent wechat = shadowOf(pay).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), wechat.getComponent().getClassName());
        assertEquals(server.data.getAsJsonArray("oldOrders").get(1).getAsJsonObject().get("orderNum").getAsString(),
                wechat.getStringExtra("orderNum"));
        methods.performItemClick(methods.getChildAt(1), 1, 1);
        pay.findViewById(R.id.confirmPayBtn).performClick();
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void plusStopsAtTheStockAndMinusGoesBackToNothing() {
        enter();
        // Machine 102 offers a single dish with only two portions in stock, as the assertions
        // below expect.
        SelectFood select = start(SelectFood.class, new Intent().putExtra("deviceId", "102"));
        final ListView dishes = (ListView) select.findViewById(R.id.foodLv);
        Wait.until(() -> dishes.getChildCount() == 1);
        View row = dishes.getChildAt(0);
        // Three clicks are attempted, but plus disables itself once the count reaches the stock of
        // 2, so the third click is skipped.
        for (int i = 0; i < 3; i++) {
            if (row.findViewById(R.id.plus).isEnabled()) {
                row.findViewById(R.id.plus).performClick();
            }
        }
        assertEquals("2", text(row, R.id.num));
        assertFalse(row.findViewById(R.id.plus).isEnabled());
        row.findViewById(R.id.minus).performClick();
        row.findViewById(R.id.minus).performClick();
        // At zero portions, num shows empty text rather than 0, minus becomes INVISIBLE, plus
        // enables again and the order button is disabled.
        assertEquals("", text(row, R.id.num));
        assertTrue(row.findViewById(R.id.plus).isEnabled());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.minus).getVisibility());
        assertFalse(select.findViewById(R.id.selectedFaBtn).isEnabled());
    }

    @Test
    public void everyDishOfALongListIsShownAndCounted() {
        enter();
        // Adds ten dishes, ids 10 to 19, to machine 301 with 5 in stock each. Goods 10 costs 10.00
        // and the others cost 3.00.
        for (int i = 10; i <= 19; i++) {
            JsonObject goods = new JsonObject();
            goods.addProperty("goodsId", "" + i);
            goods.addProperty("goodsName", "菜" + i);
            goods.addProperty("price", i == 10 ? "10.00" : "3.00");
            goods.addProperty("icon", "/images/goods" + i + ".png");
            server.data.getAsJsonArray("goods").add(goods);
            JsonObject stock = new JsonObject();
            stock.addProperty("machineId", "301");
            stock.addProperty("goodsId", "" + i);
            stock.addProperty("count", 5);
            server.data.getAsJsonArray("stock").add(stock);
        }
        SelectFood select = start(SelectFood.class, new Intent().putExtra("deviceId", "301"));
        final ListView dishes = (ListView) select.findViewById(R.id.foodLv);
        Wait.until(() -> dishes.getAdapter() != null && dishes.getAdapter().getCount() == 10);
        idle(100);
        // All ten rows must be laid out as children, not only a first screenful, so that child 9
        // can be clicked.
        assertEquals(10, dishes.getChildCount());
        dishes.getChildAt(0).findViewById(R.id.plus).performClick();
        dishes.getChildAt(9).findViewById(R.id.plus).performClick();
        dishes.getChildAt(9).findViewById(R.id.plus).performClick();
        assertEquals("2", text(dishes.getChildAt(9), R.id.num));
        // Minus then plus on row 9 checks that its count comes back to 2, neither doubled nor
        // lost.
        dishes.getChildAt(9).findViewById(R.id.minus).performClick();
        dishes.getChildAt(9).findViewById(R.id.plus).performClick();
        assertEquals("1", text(dishes.getChildAt(0), R.id.num));
        assertEquals("2", text(dishes.getChildAt(9), R.id.num));
        // One of goods 10 at 10.00 plus two of goods 19 at 3.00 gives 16.0. The badge next to
        // shopping_count shows the 3 portions.
        assertEquals("￥16.0", text(select, R.id.countFaTv));
        TextView badge = (TextView) ((ViewGroup) select.findViewById(R.id.shopping_count).getParent()).getChildAt(1);
        assertEquals("3 " + View.VISIBLE, badge.getText() + " " + badge.getVisibility());

        select.findViewById(R.id.selectedFaBtn).performClick();
        Cursor rows = BaseActivity.sqLiteDatabase.query("boxTB", null, null, null, null, null, "goodsId");
        assertEquals(2, rows.getCount());
        rows.moveToLast();
        // The last row by goodsId is goods 19, stored with its line price 2 × 3.00 = 6.0.
        assertEquals("菜19 2 6.0", rows.getString(1) + " " + rows.getString(2) + " " + rows.getString(3));
        rows.close();
    }

    @Test
    public void aPickUpTimeMustBeLaterThanNow() {
        enter();
        SelectFood select = start(SelectFood.class, new Intent().putExtra("deviceId", "101"));
        Calendar now = Calendar.getInstance();
        // A pick-up time equal to the current hour and minute is not later than now, so it must be
        // refused with time_tip.
        pickTime(select, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        assertEquals(select.getString(R.string.time_tip), ShadowToast.getTextOfLatestToast());
        // 23:59 is accepted and shown with the seconds appended.
        pickTime(select, 23, 59);
        assertEquals(select.getString(R.string.time_tm) + "23:59:00", text(select, R.id.time_tmVal));
    }

    @Test
    public void aShortDishIsMarkedAndNoOrderIsMade() {
        enter();
        login();
        // The cart is written straight into boxTB. It holds three of goods 2, whose stock is cut
        // to 1 below, then eleven one-portion lines of goods 3, so the confirm list has to scroll.
        ContentValues row = new ContentValues();
        row.put("name", "牛肉面");
        row.put("count", "3");
        row.put("price", "45.0");
        row.put("goodsId", "2");
        row.put("deviceId", "101");
        row.put("userTime", "23:59:00");
        BaseActivity.sqLiteDatabase.insert("boxTB", null, row);
        stock("101", "2").addProperty("count", 1);
        for (int i = 1; i <= 11; i++) {
            row.put("name", "矿泉水" + i);
            row.put("count", "1");
            row.put("price", "2.0");
            row.put("goodsId", "3");
            BaseActivity.sqLiteDatabase.insert("boxTB", null, row);
        }

        IndentConfirm confirm = start(IndentConfirm.class, new Intent());
        // Confirming checks the cart against stock. The short line gets the warning, and oldOrders
        // keeps its single seeded entry, so no order was placed.
        confirm.findViewById(R.id.confirmBtn).performClick();
        final ListView lines = (ListView) confirm.findViewById(R.id.indentLv);
        Wait.until(() -> ((Map<?, ?>) lines.getAdapter().getItem(0)).get("warnTv") != null);
        idle(100);
        assertEquals("库存不足，仅剩1份", text(lines.getChildAt(0), R.id.warnTv));
        assertFalse(confirm.findViewById(R.id.confirmBtn).isEnabled());
        assertEquals(1, server.data.getAsJsonArray("oldOrders").size());
        // Scrolls in 30 px steps until position 12 is visible, failing after 50 steps. After every
        // step it checks that only position 0 carries warnTv text, so recycled row views keep no
        // stale warning.
        for (int scrolled = 0; lines.getLastVisiblePosition() < 12; scrolled++) {
            assertTrue(scrolled < 50);
            lines.scrollListBy(30);
            idle(0);
            for (int i = 0; i < lines.getChildCount(); i++) {
                int position = lines.getFirstVisiblePosition() + i;
                assertEquals("row " + position, position == 0 ? "库存不足，仅剩1份" : "", text(lines.getChildAt(i), R.id.warnTv));
            }
        }
    }

    @Test
    public void ordersShowTheirStateAndAnUnpaidOneCountsDownThenIsCancelled() {
        // The unpaid order is placed before enter(), so it is already on the server when the order
        // list loads.
        JsonObject order = unpaidOrder();
        BaseActivity base = enter();
        base.findViewById(R.id.indentRb).performClick();
        idle(0);
        final ListView orders = (ListView) base.findViewById(R.id.lv_indent);
        // The two rows are this unpaid order and order 261201120000000001, which is expected to
        // show as already picked up.
        Wait.until(() -> orders.getChildCount() == 2);
        // Rows are found by orderNum rather than by position, and they are looked up again after
        // each wait because the list may rebuild its views.
        View unpaid = rowOf(orders, order.get("orderNum").getAsString());
        assertEquals("待支付", text(unpaid, R.id.state));
        assertEquals(View.VISIBLE, unpaid.findViewById(R.id.payBtn).getVisibility());
        // After 2 s the unpaid row's prompt shows a countdown in seconds before the automatic
        // cancel.
        idle(2000);
        assertTrue(text(rowOf(orders, order.get("orderNum").getAsString()), R.id.prompt).endsWith("秒后未支付将自动取消"));
        assertEquals("已取走", text(rowOf(orders, "261201120000000001"), R.id.state));

        // 181000 ms moves past the countdown. The order is then expected to reach orderState 5 on
        // the server and its one portion to return to stock, leaving 5.
        idle(181000);
        Wait.until(() -> order.get("orderState").getAsString().equals("5"));
        assertEquals(5, stock("101", "1").get("count").getAsInt());
        Wait.until(() -> text(rowOf(orders, order.get("orderNum").getAsString()), R.id.state).equals("已取消"));
        assertEquals(View.INVISIBLE, rowOf(orders, order.get("orderNum").getAsString()).findViewById(R.id.payBtn).getVisibility());
    }

    @Test
    public void anOrderRowOpensItsDetailWithGoodsTotalAndState() {
        // The phone number is stored before any screen starts; with it, the order list holds
        // exactly one order.
        login();
        BaseActivity base = enter();
        base.findViewById(R.id.indentRb).performClick();
        idle(0);
        final ListView orders = (ListView) base.findViewById(R.id.lv_indent);
        Wait.until(() -> orders.getChildCount() == 1);
        orders.performItemClick(orders.getChildAt(0), 0, 0);
        IndentDetail detail = next(base, IndentDetail.class);
        final ListView lines = (ListView) detail.findViewById(R.id.setMealLv);
        // The detail list is expected to hold four entries. The phone number appears masked, and
        // the finished state uses the indentok drawable.
        Wait.until(() -> lines.getAdapter().getCount() == 4);
        idle(100);
        assertEquals("A-101", text(detail, R.id.box));
        assertEquals("鸡腿饭", text(lines.getChildAt(1), R.id.nameOfDish_detail));
        assertEquals("￥25.0", text(lines.getChildAt(2), R.id.priceOfDish_detail));
        assertEquals("138****8000", text(detail, R.id.indentPhoneNumVal));
        assertEquals(R.drawable.indentok, shadowOf(((ImageView) detail.findViewById(R.id.state_img)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void anUnpaidOrdersDetailPaysWithItsOrderTime() {
        JsonObject order = unpaidOrder();
        // The detail screen is opened directly with the deviceId and orderNum extras.
        IndentDetail detail = start(IndentDetail.class, new Intent().putExtra("deviceId", "101")
                .putExtra("orderNum", order.get("orderNum").getAsString()));
        Wait.until(() -> detail.findViewById(R.id.payBtn).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.payBtn).performClick();
        Intent pay = shadowOf(detail).getNextStartedActivity();
        assertEquals(PayMethod.class.getName(), pay.getComponent().getClassName());
        // The payment screen gets the order's own placeOrderTime and a two-decimal total, 12.50
        // for one portion.
        assertEquals(order.get("placeOrderTime").getAsString(), pay.getStringExtra("placeOrderTime"));
        assertEquals("12.50", pay.getStringExtra("totalPrice"));
    }

    @Test
    public void anOrderTheServerDoesNotKnowLeavesItsDetailEmpty() {
        // This order number is not in the server data.
        IndentDetail detail = start(IndentDetail.class, new Intent().putExtra("deviceId", "101")
                .putExtra("orderNum", "261201120000000099"));
        final ListView lines = (ListView) detail.findViewById(R.id.setMealLv);
        Wait.until(() -> lines.getAdapter() != null);
        // Two adapter entries remain even with no goods found, and pay stays hidden.
        assertEquals(2, lines.getAdapter().getCount());
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.payBtn).getVisibility());
    }

    @Test
    public void anOrderToSupplementIsKeptUntilTheOrderListArrives() {
        login();
        String address = System.getProperty("server.address");
        System.setProperty("server.address", "http://127.0.0.1:1");
        try {
            // tagFragment 2 with an orderNum starts BaseActivity on an order to supplement. With
            // the server unreachable, the number is expected to stay in the static
            // BaseActivity.orderNum.
            start(BaseActivity.class, new Intent().putExtra("tagFragment", 2).putExtra("orderNum", "261201120000000001"));
            idle(3000);
            Wait.until(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertEquals("261201120000000001", BaseActivity.orderNum);

            // Once the address is restored, loading the order list in a fresh flow is expected to
            // use the kept number and clear BaseActivity.orderNum.
            System.setProperty("server.address", address);
            BaseActivity again = enter();
            again.findViewById(R.id.indentRb).performClick();
            idle(0);
            final ListView orders = (ListView) again.findViewById(R.id.lv_indent);
            Wait.until(() -> orders.getChildCount() == 1);
            assertEquals("", BaseActivity.orderNum);
        } finally {
            System.setProperty("server.address", address);
            // Cleared here too, so a failed assertion above cannot leave the static set for later
            // tests.
            BaseActivity.orderNum = "";
        }
    }

    @Test
    public void mineShowsItsList() {
        // Mine is built on its own, without enter(). Its list is expected to have four entries,
        // the last one carrying a price text.
        Mine mine = Robolectric.buildActivity(Mine.class).setup().get();
        ListView list = (ListView) mine.findViewById(R.id.serviceDataLv);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("126元", ((Map<?, ?>) list.getAdapter().getItem(3)).get("priceOfDish"));
    }

    /** ViewPagerActivity's enter button, then BaseActivity past its 3 s splash. */
    private BaseActivity enter() {
        ViewPagerActivity guide = Robolectric.buildActivity(ViewPagerActivity.class).setup().get();
        guide.findViewById(R.id.tvInNew).performClick();
        // The guide finishes itself as it hands over to BaseActivity.
        assertTrue(guide.isFinishing());
        BaseActivity base = next(guide, BaseActivity.class);
        assertEquals(0, ((ViewFlipper) base.findViewById(R.id.allFlipper)).getDisplayedChild());
        idle(3000);
        return base;
    }

    /** An unpaid order of one 鸡腿饭 at machine 101, placed through the server just now. */
    private JsonObject unpaidOrder() {
        // The order is for one portion of goods 1 at machine 101, with a fixed phone number and a
        // 23:59:00 pick-up time.
        JsonObject body = JsonParser.parseString("{\"deviceId\":\"101\",\"mobileNum\":\"13800138000\",\"endTime\":\"23:59:00\","
                + "\"orderList\":[{\"goodsId\":\"1\",\"goodsNum\":\"1\"}]}").getAsJsonObject();
        try {
            // The request is posted straight to the server rather than through any screen.
            // setDoOutput plus writing the body makes HttpURLConnection send a POST.
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.address()
                    + "/machine-project/app/order/confirmOrder").openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(body.toString().getBytes("UTF-8"));
            // Opening and closing the response stream makes the request complete before oldOrders
            // is read.
            c.getInputStream().close();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        // Stores the same phone number the order was placed with.
        login();
        JsonArray orders = server.data.getAsJsonArray("oldOrders");
        // The newest order is the last entry of oldOrders.
        return orders.get(orders.size() - 1).getAsJsonObject();
    }

    private static void login() {
        // commit() writes synchronously, so activities started right after this already see the
        // number.
        RuntimeEnvironment.getApplication().getSharedPreferences("Zalreza_share", Context.MODE_PRIVATE).edit()
                .putString("mobileNum", "13800138000").commit();
    }

    private JsonObject stock(String machineId, String goodsId) {
        for (JsonElement e : server.data.getAsJsonArray("stock")) {
            JsonObject s = e.getAsJsonObject();
            // Returns the live JsonObject from server.data, so callers can edit stock in place. A
            // missing pair fails the test instead of returning null.
            if (s.get("machineId").getAsString().equals(machineId) && s.get("goodsId").getAsString().equals(goodsId)) {
                return s;
            }
        }
        throw new AssertionError("no stock " + machineId + "/" + goodsId);
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static <T extends Activity> T next(final Activity from, Class<T> type) {
        // peekNextStartedActivity leaves the intent queued, so waiting for it does not consume it
        // before getNextStartedActivity below.
        Wait.until(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // idle(100) lets the new screen's posted work run before the caller inspects it.
        T activity = start(type, intent);
        idle(100);
        return activity;
    }

    private static void idle(long millis) {
        // idleFor runs main-looper tasks due within millis on Robolectric's clock; Wait.idle(50)
        // follows it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Wait.idle(50);
    }

    private static void pickTime(Activity activity, int hour, int minute) {
        activity.findViewById(R.id.time_tmVal).performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void pressBack(Activity activity) {
        // Both the down and the up event are sent, so handlers acting on either one see a complete
        // press.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static void pull(View list) {
        long t = SystemClock.uptimeMillis();
        // The gesture is down, move and up, dragging 390 px downward over 200 ms, which the tests
        // treat as a pull.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10, 400, 0));
    }

    private static View row(ListView list, int position) {
        // Asks the adapter for a fresh view instead of a laid-out child, so the text reflects the
        // current data even for positions not on screen.
        return list.getAdapter().getView(position, null, list);
    }

    private static View rowOf(ListView list, String orderNum) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Pairs child i with adapter item i and matches on that item's orderNum.
            if (orderNum.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("orderNum"))) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + orderNum);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
