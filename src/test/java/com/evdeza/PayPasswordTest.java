/*
 * Drives the pay-password screens through the emulated backend and checks what the server stores.
 * Each test starts from a reset server and customer 1001 logged in. The first test runs the
 * forgotten-password path: request an SMS code, enter a wrong and then the right code, and set a
 * new password. The others cover opening the SMS check with no stored phone number, changing the
 * password with the old one, and the lock after three wrong old passwords. A small helper reads
 * the message of the newest dialog.
 */
package com.evdeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.evdeza.login.LoginUserUtils;
import com.evdeza.server.BackendServer;
import com.evdeza.util.Constant;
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

/** The pay password: set after the SMS check, changed with the old one, locked after three wrong tries. */
@RunWith(RobolectricTestRunner.class)
public class PayPasswordTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        server.reset();
        Constant.COUNT_TIME = "0";
        // The lock test expects two warnings, with 2 and then 1 tries left, and then the lock on
        // the third wrong try, so it depends on this count being 3.
        Constant.inputpasswords_time = 3;
        LoggedIn.asCustomer1001();
    }

    /**
     * The first customer in the reset data; the tests read it as the logged-in customer's server
     * record.
     */
    private JsonObject customer() {
        return server.data.getAsJsonArray("customers").get(0).getAsJsonObject();
    }

    private static void type(SetUserPassword activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Reads the subtitle of the newest dialog and throws if no dialog has been shown yet, so
     * polling callers check for null first.
     */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = (TextView) dialog.getWindow().findViewById(R.id.alertDialog_subTitle);
        return text.getText().toString();
    }

    @Test
    public void aForgottenPasswordIsSetAfterTheSmsCheck() {
        customer().addProperty("payPassword", "");
        final ForgetSetPassword check = Robolectric.buildActivity(ForgetSetPassword.class).setup().get();
        // The masked number comes from the logged-in customer's stored phone number; the next test
        // removes it and gets an empty label.
        assertEquals("发送验证码至:138****8000",
                ((TextView) check.findViewById(R.id.tv_send_state_code)).getText().toString());
        check.findViewById(R.id.bt_time).performClick();
        // The code is read from the server record, so the test can type the real code and also a
        // code that is sure to be wrong.
        Wait.until(() -> customer().has("forgetCode"));
        assertFalse(check.findViewById(R.id.bt_time).isEnabled());
        String code = customer().get("forgetCode").getAsString();

        ((EditText) check.findViewById(R.id.et_message_code)).setText(code.equals("000000") ? "111111" : "000000");
        check.findViewById(R.id.bt_confirm).performClick();
        Wait.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) check.findViewById(R.id.et_message_code)).setText(code);
        check.findViewById(R.id.bt_confirm).performClick();
        Wait.until(() -> check.isFinishing());
        Intent next = shadowOf(check).getNextStartedActivity();
        assertEquals(SetUserPassword.class.getName(), next.getComponent().getClassName());

        final SetUserPassword set = Robolectric.buildActivity(SetUserPassword.class, next).setup().get();
        type(set, R.id.pswd1, "654321");
        // With only the first field filled the submit button stays disabled; it is clicked only
        // after the confirmation matches.
        assertFalse(set.findViewById(R.id.submitPasswordBtn).isEnabled());
        type(set, R.id.pswd2, "654321");
        set.findViewById(R.id.submitPasswordBtn).performClick();
        Wait.until(() -> set.isFinishing());
        // The server keeps the MD5 of the password, not the digits typed.
        assertEquals(MD5Util.getMD5String("654321"), customer().get("payPassword").getAsString());
        assertTrue(LoginUserUtils.getUserSharedPreferences(set).getBoolean("ispasswordset", false));
    }

    @Test
    public void withoutAStoredPhoneNumberTheSmsCheckStillOpens() {
        LoginUserUtils.getUserSharedPreferences(RuntimeEnvironment.getApplication()).edit().remove("userPhoneNumber").commit();
        ForgetSetPassword check = Robolectric.buildActivity(ForgetSetPassword.class).setup().get();
        assertEquals("", ((TextView) check.findViewById(R.id.tv_send_state_code)).getText().toString());
        assertTrue(check.findViewById(R.id.bt_time).isEnabled());
    }

    @Test
    public void theOldPasswordChangesIt() {
        // Started with no intent, the screen is in change mode and takes the old, new and
        // confirmation passwords in pswd1, pswd2 and pswd3.
        final SetUserPassword activity = Robolectric.buildActivity(SetUserPassword.class).setup().get();
        assertEquals("修改密码", ((TextView) activity.findViewById(R.id.actionbar_title)).getText().toString());
        // 123456 matches the stored password, whose MD5 is checked again in the lock test.
        type(activity, R.id.pswd1, "123456");
        type(activity, R.id.pswd2, "222222");
        type(activity, R.id.pswd3, "222222");
        activity.findViewById(R.id.submitPasswordBtn).performClick();
        Wait.until(() -> activity.isFinishing());
        assertEquals(MD5Util.getMD5String("222222"), customer().get("payPassword").getAsString());
    }

    @Test
    public void threeWrongOldPasswordsLockItAndForgottenLeadsToTheSmsCheck() {
        final SetUserPassword activity = Robolectric.buildActivity(SetUserPassword.class).setup().get();
        type(activity, R.id.pswd1, "111111");
        type(activity, R.id.pswd2, "222222");
        type(activity, R.id.pswd3, "222222");
        // Each pass submits the same wrong old password, waits for a warning with the expected
        // count of tries left (2, then 1) and closes it with cancel.
        for (final int left : new int[] {2, 1}) {
            activity.findViewById(R.id.submitPasswordBtn).performClick();
            Wait.until(() -> ShadowDialog.getLatestDialog() != null && dialogText().equals("输入密码错误,还剩下" + left + "次!"));
            ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.alertDialog_cancel_btn).performClick();
        }
        // The third wrong try brings the 30-minute lock message. The server records a lockTime and
        // keeps the old password hash.
        activity.findViewById(R.id.submitPasswordBtn).performClick();
        Wait.until(() -> dialogText().equals("请30分钟后输入!"));
        assertTrue(customer().has("lockTime"));
        assertEquals(MD5Util.getMD5String("123456"), customer().get("payPassword").getAsString());

        // While locked even the right password is not sent.
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.alertDialog_ok_btn).performClick();
        type(activity, R.id.pswd1, "123456");
        activity.findViewById(R.id.submitPasswordBtn).performClick();
        assertEquals("请30分钟后输入!", dialogText());
        // Gives any request time to finish; the screen still not finishing shows the right
        // password was not accepted during the lock.
        Wait.idle(300);
        assertFalse(activity.isFinishing());

        // Cancel on the lock dialog leads to the forgotten-password SMS check.
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.alertDialog_cancel_btn).performClick();
        assertEquals(ForgetSetPassword.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
