/*
 * Tests of PayAccountActivity paying an order from the customer's 50.00 balance with a pay
 * password typed on a keyboard dialog, against a BackendServer reset for each test. startPay seeds
 * an unpaid order and starts the screen with the extras it expects. setUp sets
 * Constant.inputpasswords_time to 3 and zeroes the static lastClickTime; because clicks within a
 * second are ignored, tests wait with aSecondLater before pressing the pay button again. Results
 * are checked both on screen and in the server's data.
 */
package com.evdeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evdeza.login.LoginUserUtils;
import com.evdeza.server.BackendServer;
import com.evdeza.util.Constant;
import com.evdeza.util.Utility;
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

/** Paying an order from the balance with the pay password. */
@RunWith(RobolectricTestRunner.class)
public class PayAccountActivityTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        server.reset();
        LoggedIn.asCustomer1001();
        // The wrong-password test expects three tries: two left, one left, then the lock.
        Constant.inputpasswords_time = 3;
        Field lastClick = PayAccountActivity.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0);
    }

    /** An unpaid order of customer 1001 as commitOrder leaves it, and PayAccountActivity started as IndentCollateActivity starts it. */
    static PayAccountActivity startPay(BackendServer server, String total, String discount, String lucky, String real) {
        // The server's order holds only total and real amounts; discount and lucky money reach the
        // screen through the extras.
        JsonObject order = new JsonObject();
        order.addProperty("orderNum", "20261216000001");
        order.addProperty("customerId", "1001");
        order.addProperty("orderState", "0");
        order.addProperty("totalFee", total);
        order.addProperty("realMoney", real);
        order.addProperty("totalNum", "2");
        server.data.getAsJsonArray("orders").add(order);
        Bundle bundle = new Bundle();
        bundle.putString("totalAmount", total);
        bundle.putString("discountMoney", discount);
        bundle.putString("luckyMoney", lucky);
        bundle.putString("totalNum", "2");
        bundle.putString("mobileNum", "13800138000");
        bundle.putString("orderNum", "20261216000001");
        // The order is placed now, so the countdown starts near its full length and shows "04:5x".
        bundle.putString("placeOrderTime", Utility.DATE_FORMAT.format(System.currentTimeMillis()));
        bundle.putString("fromWhere", "IndentCollateActivity");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayAccountActivity.class).putExtras(bundle);
        return Robolectric.buildActivity(PayAccountActivity.class, intent).setup().get();
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The screen ignores a click within a second of the one before (PayAccountActivity.Utils.isFastClick). */
    private static void aSecondLater() {
        Wait.idle(1100);
    }

    /**
     * Each digit selects its key by index, so c - '0' turns '3' into index 3, pay_keyboard_three;
     * a non-digit character would fall outside the array.
     */
    private static void type(String pin) {
        Dialog keyboard = ShadowDialog.getLatestDialog();
        int[] keys = {R.id.pay_keyboard_zero, R.id.pay_keyboard_one, R.id.pay_keyboard_two, R.id.pay_keyboard_three,
            R.id.pay_keyboard_four, R.id.pay_keyboard_five, R.id.pay_keyboard_sex, R.id.pay_keyboard_seven,
            R.id.pay_keyboard_eight, R.id.pay_keyboard_nine};
        for (char c : pin.toCharArray()) {
            keyboard.findViewById(keys[c - '0']).performClick();
        }
    }

    private JsonObject customer() {
        return server.data.getAsJsonArray("customers").get(0).getAsJsonObject();
    }

    @Test
    public void paysFromTheBalanceAndShowsTheResultAndTheRedPacket() {
        // A total of 15.0 less 2.5 lucky money is due as 12.5, and paying it leaves 50.00 - 12.50
        // = 37.50 on the server.
        final PayAccountActivity activity = startPay(server, "15.0", "0", "2.5", "12.50");
        Wait.until(() -> "50.00".equals(text(activity, R.id.accountAmount_tv)));
        assertEquals("12.5", text(activity, R.id.indentAmount_tv));
        assertTrue(((CheckBox) activity.findViewById(R.id.acpay_cb)).isChecked());
        String shown = text(activity, R.id.tvTime);
        assertTrue(shown, shown.startsWith("04:5"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The "mm:ss" strings compare in time order, so a smaller string after two seconds means
        // the countdown is running.
        assertTrue(text(activity, R.id.tvTime).compareTo(shown) < 0);

        activity.findViewById(R.id.accountpay_btn).performClick();
        type("123456");
        // The screen finishes once payment succeeds; the server then holds the order in state "1".
        Wait.until(() -> activity.isFinishing());
        assertEquals("37.50", customer().get("balance").getAsString());
        assertEquals("1", server.data.getAsJsonArray("orders").get(0).getAsJsonObject().get("orderState").getAsString());

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayResultActivity.class.getName(), next.getComponent().getClassName());
        final PayResultActivity result = Robolectric.buildActivity(PayResultActivity.class, next).setup().get();
        assertEquals("20261216000001", text(result, R.id.orderNum));
        assertEquals("13800138000", text(result, R.id.phoneNum));
        // The item count comes from the totalNum extra "2".
        assertEquals("2件", text(result, R.id.takeIndentNum));
        assertEquals("15.0", text(result, R.id.indentSumNum));
        Wait.until(() -> shadowOf(result).peekNextStartedActivity() != null);
        assertEquals(RedPacketPopActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, server.data.getAsJsonArray("luckyMoney").size());
    }

    @Test
    public void wrongPasswordsCountDownTheTriesThenLock() {
        final PayAccountActivity activity = startPay(server, "15.0", "0", "0", "15.00");
        Wait.until(() -> "50.00".equals(text(activity, R.id.accountAmount_tv)));
        activity.findViewById(R.id.accountpay_btn).performClick();
        // Opening the keyboard and backing out makes no try and leaves the pay button enabled.
        ShadowDialog.getLatestDialog().findViewById(R.id.payback_ibtn).performClick();
        assertTrue(activity.findViewById(R.id.accountpay_btn).isEnabled());

        for (int left = 2; left >= 1; left--) {
            aSecondLater();
            activity.findViewById(R.id.accountpay_btn).performClick();
            type("000000");
            // Each wrong password lowers the tries left: 2, then 1.
            final String expected = "输入密码错误，还剩" + left + "次！";
            Wait.until(() -> expected.equals(told()));
            ShadowDialog.getLatestDialog().findViewById(R.id.alertDialog_cancel_btn).performClick(); // 忘记密码
            assertEquals(ForgetSetPassword.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        aSecondLater();
        activity.findViewById(R.id.accountpay_btn).performClick();
        type("000000");
        Wait.until(() -> activity.getString(R.string.keyboardlock).equals(told()));
        // The default is true, so false means the lock flag was written.
        assertFalse(LoginUserUtils.getUserSharedPreferences(activity).getBoolean("keyboardflag", true));
        assertEquals("50.00", customer().get("balance").getAsString());

        ShadowDialog.getLatestDialog().findViewById(R.id.alertDialog_ok_btn).performClick();
        aSecondLater();
        activity.findViewById(R.id.accountpay_btn).performClick();
        // Pressing pay while locked shows the wait message at once; the server records a lockTime,
        // the order stays "0" and the balance stays untouched.
        Wait.until(() -> "三次输入错误，请30分钟后再试！".equals(told()));
        assertTrue(customer().has("lockTime"));
        assertEquals("0", server.data.getAsJsonArray("orders").get(0).getAsJsonObject().get("orderState").getAsString());
    }

    /** The message of the alert dialog shown last; "" while the keyboard is the last dialog. */
    private static String told() {
        // The keyboard dialog has no subtitle view, so findViewById returns null and "" is
        // returned.
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertDialog_subTitle);
        return message == null ? "" : message.getText().toString();
    }

    @Test
    public void withoutAPayPasswordOffersToSetOne() {
        customer().addProperty("payPassword", "");
        final PayAccountActivity activity = startPay(server, "15.0", "0", "0", "15.00");
        Wait.until(() -> "50.00".equals(text(activity, R.id.accountAmount_tv)));
        activity.findViewById(R.id.accountpay_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.pleasesetpwd), told());
        dialog.findViewById(R.id.alertDialog_cancel_btn).performClick();
        assertEquals(ForgetSetPassword.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aBalanceTooSmallCannotBeUsedAndWeChatIsChosen() {
        // A 5.00 balance cannot cover 15.00, so the balance box is unchecked and unclickable,
        // WeChat is chosen, and the whole 15.0 is owed; nothing is started until pay is pressed.
        customer().addProperty("balance", "5.00");
        final PayAccountActivity activity = startPay(server, "15.0", "0", "0", "15.00");
        Wait.until(() -> "5.00".equals(text(activity, R.id.accountAmount_tv)));
        CheckBox balance = (CheckBox) activity.findViewById(R.id.acpay_cb);
        assertFalse(balance.isChecked());
        assertFalse(balance.isClickable());
        assertTrue(((RadioButton) activity.findViewById(R.id.wxPay_rb)).isChecked());
        assertEquals("15.0", text(activity, R.id.oweMoney_tv));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theAmountDueIsRoundedToCentsAndNeverBelowZero() {
        // 10.3 - 0.1 - 0.1 is shown as 10.1 after rounding to cents, and 5.0 - 3.0 - 3.0 = -1.0 is
        // clamped to 0.0.
        assertEquals("10.1", text(startPay(server, "10.3", "0.1", "0.1", "10.10"), R.id.indentAmount_tv));
        assertEquals("0.0", text(startPay(server, "5.0", "3.0", "3.0", "0.00"), R.id.indentAmount_tv));
    }
}
