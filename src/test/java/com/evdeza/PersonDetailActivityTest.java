/*
 * Checks the profile screen and its edit form against a seeded server record for customer 1001.
 * setUp fills sex, place, school, grade and dormitory, so the profile lacks only a student card.
 * openEditForm loads the profile, checks the fields shown and moves to the edit form. It returns
 * only after the user preferences hold discountSymbol, and the next screen after saving depends on
 * that value. Saving opens the gift package when the first-order discount applies and reopens the
 * profile when an order already exists.
 */
package com.evdeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PersonDetailActivityTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        server.reset();
        JsonObject c = customer();
        c.addProperty("sex", "女");
        c.addProperty("place", "广东");
        c.addProperty("universityName", "中山大学");
        c.addProperty("grade", "大二");
        c.addProperty("dormitory", "3栋");
        LoggedIn.asCustomer1001();
    }

    private JsonObject customer() {
        return server.data.getAsJsonArray("customers").get(0).getAsJsonObject();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the profile, waits for the server's copy, and goes on to the edit form. */
    private PersonDetailEditActivity openEditForm() {
        final PersonDetailActivity detail = Robolectric.buildActivity(PersonDetailActivity.class).setup().get();
        // The school appears only after the server's copy arrives, so waiting on it means every
        // other field has loaded too.
        Wait.until(() -> text(detail, R.id.getSchool).equals("中山大学"));
        assertEquals("小明", text(detail, R.id.mineDetailUsername));
        assertEquals("138****8000", text(detail, R.id.loginPhoneNum));
        assertEquals("女", text(detail, R.id.getSex));
        assertEquals("3栋", text(detail, R.id.getDormitory));
        assertEquals("修改密码", text(detail, R.id.pswdMsgLbl));
        detail.findViewById(R.id.rl_set_password).performClick();
        // Taking this started intent off the queue leaves the edit form's intent as the next one
        // read below.
        assertEquals(SetUserPassword.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        detail.findViewById(R.id.editDetail).performClick();
        assertTrue(detail.isFinishing());
        Intent edit = shadowOf(detail).getNextStartedActivity();
        final PersonDetailEditActivity form = Robolectric.buildActivity(PersonDetailEditActivity.class, edit).setup().get();
        assertEquals("中山大学", text(form, R.id.etSchoolName));
        // Callers save only after this flag is stored, since what opens after saving depends on
        // it.
        Wait.until(() -> LoginUserUtils.getUserSharedPreferences(form).contains("discountSymbol"));
        return form;
    }

    @Test
    public void completingTheProfileSavesItAndShowsTheGiftPackage() {
        final PersonDetailEditActivity form = openEditForm();
        // The first save has no student card, so the incomplete-profile dialog appears and
        // confirming it leaves the form open.
        form.findViewById(R.id.actionbar_right).performClick();
        TextView message = (TextView) ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.alertDialog_subTitle);
        assertEquals("个人信息资料不完整！", message.getText().toString());
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.alertDialog_ok_btn).performClick();
        Wait.idle(300);
        assertFalse(form.isFinishing());

        ((EditText) form.findViewById(R.id.etStudntCardID)).setText("2024 001");
        form.findViewById(R.id.rbMale).performClick();
        form.findViewById(R.id.actionbar_right).performClick();
        Wait.until(() -> form.isFinishing());
        Intent next = shadowOf(form).getNextStartedActivity();
        assertEquals(GiftPackageActivity.class.getName(), next.getComponent().getClassName());
        // The form ends with result code 100 as well as starting the gift package screen.
        assertEquals(100, shadowOf(form).getResultCode());
        GiftPackageActivity gift = Robolectric.buildActivity(GiftPackageActivity.class, next).setup().get();
        ((ViewGroup) gift.findViewById(R.id.allKnown)).getChildAt(1).performClick();
        assertTrue(gift.isFinishing());
        assertEquals("2024 001", customer().get("studentCard").getAsString());
        assertEquals("男", customer().get("sex").getAsString());
        assertEquals("中山大学", customer().get("universityName").getAsString());
    }

    @Test
    public void withoutTheFirstOrderDiscountSavingShowsTheProfile() {
        // An existing order for customer 1001, in state 7, means the first-order discount no
        // longer applies, so saving goes back to the profile instead of the gift package.
        JsonObject order = new JsonObject();
        order.addProperty("customerId", "1001");
        order.addProperty("orderState", "7");
        server.data.getAsJsonArray("orders").add(order);
        final PersonDetailEditActivity form = openEditForm();
        ((EditText) form.findViewById(R.id.etStudntCardID)).setText("2024001");
        form.findViewById(R.id.actionbar_right).performClick();
        Wait.until(() -> form.isFinishing());
        assertEquals(PersonDetailActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        assertEquals("2024001", customer().get("studentCard").getAsString());
    }
}
