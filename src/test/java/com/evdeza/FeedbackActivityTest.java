/*
 * Robolectric tests of the feedback screen against a local BackendServer that is reset before each
 * test, with a customer logged in. The first test checks three things: the phone field is
 * prefilled from the login, submit enables only once opinion text exists, and the text lands in
 * the server's "feedback" array. The second test checks that an empty or malformed phone is
 * refused with a toast and nothing is posted. The last test checks the favourites screen title.
 */
package com.evdeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.evdeza.server.BackendServer;
import com.zalreza.R;
import com.zalreza.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        server.reset();
        LoggedIn.asCustomer1001();
    }

    @Test
    public void submitsTheOpinionWithTheStoredPhoneAndCloses() {
        final FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        assertEquals("13800138000", ((EditText) activity.findViewById(R.id.etOpinionTel)).getText().toString());
        // Submit starts disabled while the opinion field is empty.
        assertFalse(activity.findViewById(R.id.btnSubmitOpinion).isEnabled());
        ((EditText) activity.findViewById(R.id.etOpinionTxt)).setText("多放些饮料 & 零食");
        assertTrue(activity.findViewById(R.id.btnSubmitOpinion).isEnabled());
        activity.findViewById(R.id.btnSubmitOpinion).performClick();
        // The post is asynchronous, so the test polls for the finish and the toast instead of
        // asserting right after the click.
        Wait.until(() -> activity.isFinishing());
        Wait.until(() -> "意见提交成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("多放些饮料 & 零食",
                server.data.getAsJsonArray("feedback").get(0).getAsJsonObject().get("content").getAsString());
    }

    @Test
    public void refusesAnEmptyOrWrongPhoneWithoutSending() {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.etOpinionTxt)).setText("好");
        ((EditText) activity.findViewById(R.id.etOpinionTel)).setText("");
        activity.findViewById(R.id.btnSubmitOpinion).performClick();
        assertEquals("电话号码不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.etOpinionTel)).setText("12800138000");
        activity.findViewById(R.id.btnSubmitOpinion).performClick();
        assertEquals("请输入正确的电话号码", ShadowToast.getTextOfLatestToast());
        // The pause gives any stray asynchronous post time to reach the server before the test
        // checks that no "feedback" key was ever created.
        Wait.idle(300);
        assertFalse(activity.isFinishing());
        assertFalse(server.data.has("feedback"));
    }

    @Test
    public void myFavouriteOpensUnderItsTitle() {
        MyFavouriteActivity activity = Robolectric.buildActivity(MyFavouriteActivity.class).setup().get();
        assertEquals("我的收藏", ((TextView) activity.findViewById(R.id.actionbar_title)).getText().toString());
    }
}
