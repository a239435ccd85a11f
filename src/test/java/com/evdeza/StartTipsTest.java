/*
 * Follows the tips that HomeActivity opens at launch, using real activity starts and results fed
 * back through Robolectric shadows. Logged out, the register tip opens; after a login it returns
 * 1000, and HomeActivity then opens the new-customer tip. Logged in, the old-customer tip opens
 * with the first-order discount. Each not-remind button stores a choice in shared preferences so
 * that a later HomeActivity starts no tip. setUp sets location system properties, and tearDown
 * removes every property whose key starts with location.
 */
package com.evdeza;

import static com.evdeza.HomeActivityTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.evdeza.server.BackendServer;
import com.zalreza.R;
import com.zalreza.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The tips HomeActivity opens at the start. */
@RunWith(RobolectricTestRunner.class)
public class StartTipsTest {

    @Before
    public void setUp() throws Exception {
        BackendServer.start().reset();
        System.setProperty("location.longitude", "113.3245");
        System.setProperty("location.latitude", "23.1065");
    }

    @After
    public void tearDown() {
        // Removes every location property, since system properties would otherwise carry over to
        // later tests in the same JVM.
        System.getProperties().keySet().removeIf(key -> key.toString().startsWith("location."));
    }

    @Test
    public void loggedOutTheRegisterTipOpensAndAfterRegistrationTheNewCustomerTip() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        IntentForResult tip = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(RegistTipActivity.class.getName(), tip.intent.getComponent().getClassName());
        // A start for result also shows up as an ordinary start, and taking it off the queue here
        // leaves later reads free of it.
        assertTrue(tip.intent.filterEquals(shadowOf(home).getNextStartedActivity()));

        RegistTipActivity regist = Robolectric.buildActivity(RegistTipActivity.class, tip.intent).setup().get();
        regist.findViewById(R.id.finishBtn).performClick();
        assertTrue(regist.isFinishing());

        // The previous instance has finished, so a new one is built from the same intent for each
        // button under test.
        regist = Robolectric.buildActivity(RegistTipActivity.class, tip.intent).setup().get();
        regist.findViewById(R.id.quickRegisterBtn).performClick();
        Intent login = shadowOf(regist).getNextStartedActivity();
        assertEquals(LoginRegisterActivity.class.getName(), login.getComponent().getClassName());
        // Logging in before the login screen's result is fed back lets the tip treat RESULT_OK as
        // a completed registration and finish with 1000.
        LoggedIn.asCustomer1001();
        shadowOf(regist).receiveResult(login, Activity.RESULT_OK, null);
        assertTrue(regist.isFinishing());
        assertEquals(1000, shadowOf(regist).getResultCode());

        shadowOf(home).receiveResult(tip.intent, 1000, null);
        // HomeActivity opens the next tip only after async work, so the test waits until a started
        // activity appears.
        Wait.until(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent edit = shadowOf(home).getNextStartedActivity();
        assertEquals(EditNewCustomInfoTip.class.getName(), edit.getComponent().getClassName());
        EditNewCustomInfoTip newCustom = Robolectric.buildActivity(EditNewCustomInfoTip.class, edit).setup().get();
        newCustom.findViewById(R.id.quickRegisterBtn).performClick(); // 完善信息
        IntentForResult editor = shadowOf(newCustom).getNextStartedActivityForResult();
        assertEquals(PersonDetailEditActivity.class.getName(), editor.intent.getComponent().getClassName());
        assertTrue(editor.intent.filterEquals(shadowOf(newCustom).getNextStartedActivity()));
        assertFalse(newCustom.isFinishing());
        // The editor's result code 100 is passed on as the tip's own result when it finishes.
        shadowOf(newCustom).receiveResult(editor.intent, 100, null);
        assertTrue(newCustom.isFinishing());
        assertEquals(100, shadowOf(newCustom).getResultCode());
        newCustom = Robolectric.buildActivity(EditNewCustomInfoTip.class, edit).setup().get();
        newCustom.findViewById(R.id.notRemindBtn).performClick();
        assertTrue(newCustom.isFinishing());
        assertFalse(prefs("regist_tip").getBoolean("showEditTipForNewCustom", true));

        // Clearing the user preferences logs the customer out again, so the next HomeActivity
        // would show the register tip.
        prefs("application_user").edit().clear().commit();
        regist = Robolectric.buildActivity(RegistTipActivity.class, tip.intent).setup().get();
        regist.findViewById(R.id.notRemindBtn).performClick();
        assertTrue(regist.isFinishing());
        // After not-remind on the register tip, a logged-out HomeActivity starts nothing.
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void loggedInTheOldCustomerTipShowsTheFirstOrderDiscount() {
        LoggedIn.asCustomer1001();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Wait.until(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent edit = shadowOf(home).getNextStartedActivity();
        assertEquals(EditOldCustomInfoTip.class.getName(), edit.getComponent().getClassName());
        EditOldCustomInfoTip oldCustom = Robolectric.buildActivity(EditOldCustomInfoTip.class, edit).setup().get();
        // The discount value comes from the server for customer 1001.
        assertEquals("5.00", ((TextView) oldCustom.findViewById(R.id.discountValue)).getText().toString());
        oldCustom.findViewById(R.id.notRemindBtn).performClick();
        assertTrue(oldCustom.isFinishing());

        // Removing the stored flag makes a new HomeActivity fetch it again. The wait and the idle
        // period let that work finish before the test checks that no tip started, since not-remind
        // was chosen above.
        prefs("regist_tip").edit().remove("discountSymbol").commit();
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Wait.until(() -> prefs("regist_tip").contains("discountSymbol"));
        Wait.idle(200);
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
