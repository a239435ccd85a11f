/*
 * Tests the phone login screen against the backend, reading the verification codes it stores in
 * server.data. The first test asks for a code for a new number, tries a wrong code, then the
 * stored one. It checks the result code, the user preferences the login writes and the customer
 * added on the server. The second test checks that malformed numbers are refused on the spot and
 * that no code is stored for them. Success and failure are shown by toasts whose view is an image,
 * so imageOfLatestToast reads the drawable resource behind it.
 */
package com.evdeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ImageView;

import com.evdeza.login.LoginUserUtils;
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginRegisterActivityTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        server.reset();
    }

    /**
     * Returns the code stored for this number, or null if the verifyCodes array is missing or
     * holds no entry for it.
     */
    private String sentCode(String mobile) {
        if (server.data.has("verifyCodes")) {
            for (JsonElement e : server.data.getAsJsonArray("verifyCodes")) {
                if (e.getAsJsonObject().get("mobileNum").getAsString().equals(mobile)) {
                    return e.getAsJsonObject().get("code").getAsString();
                }
            }
        }
        return null;
    }

    /**
     * Works only when the latest toast's view is an ImageView; it returns the drawable resource it
     * was created from.
     */
    private static int imageOfLatestToast() {
        ImageView image = (ImageView) ShadowToast.getLatestToast().getView();
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aNewNumberGetsACodeThatLogsItInAndAWrongCodeIsRefused() {
        // The result code set on success is the requestCode passed here (10).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginRegisterActivity.class)
                .putExtra("requestCode", 10);
        final LoginRegisterActivity activity = Robolectric.buildActivity(LoginRegisterActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.logPhoneNumEt)).setText("13912345678");
        activity.findViewById(R.id.btnVerifyCode).performClick();
        Wait.until(() -> "发送验证码成功".equals(ShadowToast.getTextOfLatestToast()));
        String code = sentCode("13912345678");

        ((EditText) activity.findViewById(R.id.logPwdEt)).setText(code.equals("000000") ? "111111" : "000000");
        activity.findViewById(R.id.btnCompleteVerify).performClick();
        Wait.until(() -> ShadowToast.getLatestToast().getView() instanceof ImageView);
        // A wrong code shows the failure image and keeps the screen open.
        assertEquals(R.drawable.login_verify_fail, imageOfLatestToast());
        assertFalse(activity.isFinishing());

        ((EditText) activity.findViewById(R.id.logPwdEt)).setText(code);
        activity.findViewById(R.id.btnCompleteVerify).performClick();
        Wait.until(() -> activity.isFinishing());
        assertEquals(10, shadowOf(activity).getResultCode());
        SharedPreferences user = LoginUserUtils.getUserSharedPreferences(activity);
        assertEquals("13912345678", user.getString("userPhoneNumber", ""));
        // The new number becomes customer 1002, added as customers[1] after the seeded customer.
        assertEquals("1002", user.getString("customerId", ""));
        assertEquals("13912345678", server.data.getAsJsonArray("customers").get(1).getAsJsonObject().get("mobileNum").getAsString());
        Wait.until(() -> imageOfLatestToast() == R.drawable.login_verify_sucess);
    }

    @Test
    public void aShortOrForeignNumberIsRefusedWithoutARequest() {
        LoginRegisterActivity activity = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.logPhoneNumEt)).setText("1391234567");
        activity.findViewById(R.id.btnVerifyCode).performClick();
        assertEquals("请输入正确的电话号码", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.logPhoneNumEt)).setText("15412345678");
        activity.findViewById(R.id.btnVerifyCode).performClick();
        // Both refusals show a toast right away, without waiting, and the code button stays
        // enabled.
        assertEquals("请输入正确的电话号码", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.btnVerifyCode).isEnabled());
        Wait.idle(300);
        // After a short idle, no code is stored for either number, so no request reached the
        // server.
        assertNull(sentCode("1391234567"));
        assertNull(sentCode("15412345678"));
    }
}
