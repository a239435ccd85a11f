/*
 * Robolectric tests of the goods screen against a reset BackendServer, started with the extras
 * HomePage passes for one machine. The helpers open the screen, wait until the goods rows are
 * built, and click row buttons by index. The rows are children of a LinearLayout. The tests follow
 * one shared cart through the order tab, the goods detail, the cart popup and the settle button.
 * Other tests cover the merchant and grade tabs, replies that arrive after the screen is gone, the
 * pick-up time dialogs, cent rounding and stock limits.
 */
package com.evdeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Calendar;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evdeza.entity.GoodsModel;
import com.evdeza.login.LoginUserUtils;
import com.evdeza.server.BackendServer;
import com.google.gson.Gson;
import com.zalreza.R;
import com.zalreza.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GoodsSelectActivityTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        server.reset();
    }

    /** Starts the goods screen with the extras HomePage hands over for one machine, goods loaded. */
    static GoodsSelectActivity open(String machineId, String deviceCode, int rows) {
        // Goods load asynchronously, so the row count is the sign that the screen is ready.
        final GoodsSelectActivity activity = Robolectric.buildActivity(GoodsSelectActivity.class,
                extras(machineId, deviceCode)).setup().get();
        Wait.until(() -> rows(activity).getChildCount() == rows);
        return activity;
    }

    /** The extras HomePage hands over for one machine. */
    static Intent extras(String machineId, String deviceCode) {
        // The distance extra is in metres: "1234" is shown as "1.23km" below.
        Intent intent = new Intent();
        intent.putExtra("deviceCode", deviceCode);
        intent.putExtra("machineId", machineId);
        intent.putExtra("machineIcon", "/images/machine" + machineId + ".png");
        intent.putExtra("address", "东区食堂一楼");
        intent.putExtra("effectCapacity", "28");
        intent.putExtra("distance", "1234");
        intent.putExtra("grade", "4");
        return intent;
    }

    static LinearLayout rows(GoodsSelectActivity activity) {
        return (LinearLayout) activity.findViewById(R.id.goods_lv);
    }

    /**
     * Each click acts synchronously on the shared cart, so counts can be asserted right after it.
     */
    static void click(GoodsSelectActivity activity, int row, int button, int times) {
        for (int i = 0; i < times; i++) {
            rows(activity).getChildAt(row).findViewById(button).performClick();
        }
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    @Test
    public void choosesGoodsThroughTheOrderTabTheDetailAndTheCartThenSettles() {
        // The merchant tab reads the machine id from these user preferences, not from the extras.
        // The next test relies on that split.
        LoginUserUtils.getUserSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("machineId", "101").commit();
        GoodsSelectActivity activity = open("101", "A-101", 3);
        assertEquals("东区食堂一楼", text(activity, R.id.location_title_tv));
        assertEquals("可放28格", text(activity, R.id.surplus_num_tv));
        assertEquals("距离：1.23km", text(activity, R.id.distance_tv));
        assertTrue(text(activity, R.id.takefood_time_tv).contains(" - "));

        // 鸡腿饭 12.50 x2 and 矿泉水 2.00 x1 on the order tab; the bar shows 3 and 27.0
        click(activity, 0, R.id.plus_sell_rb, 2);
        click(activity, 2, R.id.plus_sell_rb, 1);
        assertEquals("3", text(activity, R.id.goods_num_tv));
        assertEquals("¥27.0", text(activity, R.id.shopping_goods_amount_tv));

        // the row opens the detail, whose + works on the same cart
        rows(activity).getChildAt(0).performClick();
        Wait.idle(200);
        assertEquals("2", text(activity, R.id.d_num_sell_tv));
        // Chicken rises to 3, so the bar shows 3 + 1 water = 4, and the row under the detail shows
        // 3.
        activity.findViewById(R.id.d_plus_sell_rb).performClick();
        assertEquals("4", text(activity, R.id.goods_num_tv));
        assertEquals("3", text(rows(activity).getChildAt(0), R.id.num_sell_tv));
        // the row's + and − under the open detail show the new count there too
        click(activity, 0, R.id.plus_sell_rb, 1);
        assertEquals("4", text(activity, R.id.d_num_sell_tv));
        // The row's + and − move chicken to 4 and back to 3. The bar is 4 again.
        click(activity, 0, R.id.minus_sell_rb, 1);
        assertEquals("3", text(activity, R.id.d_num_sell_tv));
        // The detail's grade list fills asynchronously with three entries.
        Wait.until(() -> ((ListView) activity.findViewById(R.id.d_grade_lv)).getAdapter().getCount() == 3);
        // Back closes only the detail. Its views disappear, but the activity stays.
        activity.onBackPressed();
        Wait.idle(200);
        assertNull(activity.findViewById(R.id.d_num_sell_tv));

        // the cart lists the two goods; - lowers a count; clearing empties the cart
        activity.findViewById(R.id.shopping_cart_iv).performClick();
        Wait.until(() -> activity.findViewById(R.id.cart_goods_lv) != null
                && ((ListView) activity.findViewById(R.id.cart_goods_lv)).getAdapter().getCount() == 2);
        ListView cart = (ListView) activity.findViewById(R.id.cart_goods_lv);
        // A fresh row view for position 1 (water) still acts on the shared cart. Its minus takes
        // water to 0 and the bar from 4 to 3.
        View water = cart.getAdapter().getView(1, null, cart);
        water.findViewById(R.id.minus_cart_rb).performClick();
        assertEquals("3", text(activity, R.id.goods_num_tv));
        // Clearing empties the bag, and an empty bag disables the settle button.
        activity.findViewById(R.id.cart_delete_ib).performClick();
        Wait.idle(200);
        assertTrue(activity.getGoodsBag().isEmpty());
        assertFalse(activity.findViewById(R.id.action_next_pay_btn).isEnabled());

        // merchant and grade tabs
        ViewPager pager = (ViewPager) activity.findViewById(R.id.goods_vp);
        pager.setCurrentItem(2);
        Wait.until(() -> activity.findViewById(R.id.tvcompanyName) != null
                && "东区食堂".equals(text(activity, R.id.tvcompanyName)));
        assertEquals("020-88886666", text(activity, R.id.tvCompanyPhone));
        assertEquals(View.GONE, activity.findViewById(R.id.goods_cart_rl).getVisibility());
        // Page 1 is the grade tab, which also loads three entries.
        pager.setCurrentItem(1);
        Wait.until(() -> ((ListView) activity.findViewById(R.id.grade_lv)).getAdapter().getCount() == 3);

        // settling: logged out opens the login, logged in the confirmation
        pager.setCurrentItem(0);
        // One unit of row 1 makes the settle totals below "15.0" and "1".
        click(activity, 1, R.id.plus_sell_rb, 1);
        activity.findViewById(R.id.action_next_pay_btn).performClick();
        // With no user stored, settling starts the login screen.
        assertEquals(LoginRegisterActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // a phone number without a customer id: told so, and nothing opens
        LoginUserUtils.getUserSharedPreferences(activity).edit()
                .putString("userPhoneNumber", "13800138000").commit();
        activity.findViewById(R.id.action_next_pay_btn).performClick();
        assertEquals(activity.getString(R.string.customId_is_null), ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity consumes the queue, so null here means this click started
        // nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        LoggedIn.asCustomer1001();
        activity.findViewById(R.id.action_next_pay_btn).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Once logged in, settling opens the confirmation with the total and count as string
        // extras.
        assertEquals(IndentCollateActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("15.0", next.getStringExtra("totalAmount"));
        assertEquals("1", next.getStringExtra("totalNum"));
    }

    @Test
    public void theMerchantTabKeepsTheLastFetchedValuesWhenTheFetchFails() {
        // Machine 999 is unknown to the server, so the merchant fetch fails. The cached merchant
        // fields in the same preferences must stay on screen.
        LoginUserUtils.getUserSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("machineId", "999").putString("merchant_name", "西区食堂")
                .putString("business_hour", "08:00-20:00").putString("merchant_address", "西区一楼")
                .putString("merchant_tel", "020-12345678").commit();
        final GoodsSelectActivity activity = open("101", "A-101", 3);
        ((ViewPager) activity.findViewById(R.id.goods_vp)).setCurrentItem(2);
        Wait.until(() -> "没有这台机器".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("西区食堂", text(activity, R.id.tvcompanyName));
        assertEquals("08:00-20:00", text(activity, R.id.tvbusinessHours));
        assertEquals("西区一楼", text(activity, R.id.tvMachineaddress));
        assertEquals("020-12345678", text(activity, R.id.tvCompanyPhone));
        activity.findViewById(R.id.merchant_phone_tv).performClick();
        // The phone row asks for confirmation with the cached number before calling.
        assertEquals("呼叫020-12345678", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void leavingBeforeTheRepliesArriveIsQuiet() {
        // Machine 999 again makes the merchant tab's fetch fail, which would show a toast if its
        // reply were handled.
        LoginUserUtils.getUserSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("machineId", "999").commit();
        // the server answers nothing until the screen is gone: the goods list, then the merchant
        // tab's failed fetch reach fragments no longer attached
        synchronized (server) {
            // While this block holds the server's monitor, the server replies nothing. The screen
            // is built, switched to the merchant tab and fully destroyed before any reply comes.
            ActivityController<GoodsSelectActivity> controller =
                    Robolectric.buildActivity(GoodsSelectActivity.class, extras("101", "A-101")).setup();
            ((ViewPager) controller.get().findViewById(R.id.goods_vp)).setCurrentItem(2);
            Wait.idle(50);
            controller.pause().stop().destroy();
        }
        // Once the monitor is released, the delayed replies have 500 ms to land on the detached
        // fragments. Zero toasts shows they are dropped.
        Wait.idle(500);
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void thePickUpTimeCanBeChosen() {
        // the app's clock (device time less HomePage.difference) stands at 12:00 today
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 0);
        // The screen's clock is device time minus HomePage.difference. Setting difference to now −
        // noon makes it read 12:00.
        HomePage.difference = System.currentTimeMillis() - noon.getTimeInMillis();
        GoodsSelectActivity activity = open("101", "A-101", 3);
        activity.findViewById(R.id.takefood_time_tv).performClick();
        Dialog date = ShadowDialog.getLatestDialog();
        assertTrue(date instanceof DatePickerDialog);
        ((DatePickerDialog) date).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.idle(50);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The picked time is 12:11, but the label is expected to end in 12:55:00, not the picked
        // time.
        time.updateTime(12, 11);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.idle(50);
        String label = text(activity, R.id.takefood_time_tv);
        assertTrue(label, label.startsWith(activity.getString(R.string.takefood_time)));
        assertTrue(label, label.endsWith(" 12:55:00"));

        // tomorrow at 11:00 is later than now, yesterday at 13:00 is not
        Calendar tomorrow = (Calendar) noon.clone();
        tomorrow.add(Calendar.DATE, 1);
        // Tomorrow at 11:00 is accepted. The label shows the date as year-month-day without zero
        // padding, with the month taken +1 from Calendar's 0-based value.
        pick(activity, tomorrow, 11);
        label = text(activity, R.id.takefood_time_tv);
        assertTrue(label, label.endsWith(tomorrow.get(Calendar.YEAR) + "-" + (tomorrow.get(Calendar.MONTH) + 1) + "-"
                + tomorrow.get(Calendar.DATE) + " 11:00:00"));
        Calendar yesterday = (Calendar) noon.clone();
        yesterday.add(Calendar.DATE, -1);
        // A day before now is refused: the label keeps its previous text and the time tip toast
        // appears.
        pick(activity, yesterday, 13);
        assertEquals(label, text(activity, R.id.takefood_time_tv));
        assertEquals(activity.getString(R.string.time_tip), ShadowToast.getTextOfLatestToast());
        // The shared static is put back so later tests see the real clock.
        HomePage.difference = 0;
    }

    /**
     * The time dialog appears only after the date dialog's OK, so each confirm is followed by a
     * short idle.
     */
    private static void pick(GoodsSelectActivity activity, Calendar day, int hour) {
        activity.findViewById(R.id.takefood_time_tv).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.idle(50);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, 0);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.idle(50);
    }

    @Test
    public void totalsAreRoundedToCents() {
        GoodsSelectActivity activity = open("101", "A-101", 3);
        Gson gson = new Gson();
        // Each add pairs a goods model with a count: here 0.10 × 3, then 1.005 × 1.
        activity.goodsList.add(gson.fromJson("{goodsId:'a',goodsPrice:'0.10',goodsCount:'9'}", GoodsModel.class), 3);
        activity.goodsList.add(gson.fromJson("{goodsId:'b',goodsPrice:'1.005',goodsCount:'9'}", GoodsModel.class), 1);
        // The raw sum is 1.305. With zero tolerance, 1.31 shows it is rounded up to whole cents.
        // The count is 3 + 1 = 4.
        assertEquals(1.31, activity.getTotalPrice(), 0);
        assertEquals(4, activity.getTotalNumber());
    }

    @Test
    public void countsStopAtTheStock() {
        // machine 102 holds two 鸡腿饭
        GoodsSelectActivity activity = open("102", "A-102", 1);
        // The row's stock label reads from the server's 2 for machine 102.
        assertEquals("剩余：2份", text(rows(activity).getChildAt(0), R.id.surplus_num_tv));
        click(activity, 0, R.id.plus_sell_rb, 2);
        // Two clicks reach the stock of 2, so + turns off in the row and again in the detail.
        assertFalse(rows(activity).getChildAt(0).findViewById(R.id.plus_sell_rb).isEnabled());
        rows(activity).getChildAt(0).performClick();
        Wait.idle(200);
        assertFalse(activity.findViewById(R.id.d_plus_sell_rb).isEnabled());
        activity.findViewById(R.id.d_minus_sell_rb).performClick();
        // One minus drops below the stock, re-enabling +, and leaves 1 in the cart.
        assertTrue(activity.findViewById(R.id.d_plus_sell_rb).isEnabled());
        assertEquals("1", text(activity, R.id.goods_num_tv));
    }
}
