/*
 * Builds AboutUsActivity with Robolectric's full setup and checks that its action bar title shows
 * the aboutUsActivity_title string. It then clicks the bar's back view and expects the activity to
 * be finishing.
 */
package com.zalreza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.evdeza.AboutUsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {

    @Test
    public void showsTheAboutPageUnderItsBarAndBackFinishesIt() {
        // setup() runs create, start and resume, so the layout is inflated before findViewById is
        // called.
        ActivityController<AboutUsActivity> controller = Robolectric.buildActivity(AboutUsActivity.class).setup();
        AboutUsActivity activity = controller.get();
        TextView title = (TextView) activity.findViewById(R.id.actionbar_title);
        assertEquals(activity.getString(R.string.aboutUsActivity_title), title.getText().toString());
        activity.findViewById(R.id.actionbar_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
