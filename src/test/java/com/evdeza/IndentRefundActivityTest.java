/*
 * Tests the refund list screen with orders seeded through MyOrderPageTest.order. The list shows
 * only the refund orders (states 5 and 9 here, not 3), and clicking a row opens the detail screen
 * for that order. The action-bar delete button turns on a tick mode: ticked rows are removed from
 * the list at once, and the server later marks them deleted. A second test passes a row view back
 * as convertView to check that each order keeps its own tick.
 */
package com.evdeza;

import static com.evdeza.MyOrderPageTest.order;
import static com.evdeza.MyOrderPageTest.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.evdeza.server.BackendServer;
import com.zalreza.R;
import com.zalreza.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IndentRefundActivityTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        server.reset();
        LoggedIn.asCustomer1001();
    }

    @Test
    public void listsTheRefundOrdersAndDeletesTheTickedRefundedOne() {
        // Of the three seeded orders, S3 in state "3" is left out, so the list settles at two
        // rows, with S9 first.
        order(server, "S5", "5", 2000);
        order(server, "S9", "9", 1000);
        order(server, "S3", "3", 500);
        final IndentRefundActivity refunds = Robolectric.buildActivity(IndentRefundActivity.class).setup().get();
        final ListView list = (ListView) refunds.findViewById(R.id.refund_lv);
        Wait.until(() -> list.getAdapter().getCount() == 2);
        View refunded = list.getAdapter().getView(0, null, list);
        // State "9" is shown as refund successful ("退款成功"), state "5" as refund in progress.
        assertEquals("退款成功", ((TextView) refunded.findViewById(R.id.orderState)).getText().toString());
        assertEquals("退款中", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.orderState)).getText().toString());

        list.performItemClick(refunded, 0, 0);
        Intent detail = shadowOf(refunds).getNextStartedActivity();
        assertEquals("S9", detail.getStringExtra("orderNum"));

        // The delete action is found by its "delete" tag inside the action bar; it reveals the
        // delete bar.
        refunds.findViewById(R.id.actionbar_base).findViewWithTag("delete").performClick();
        assertEquals(View.VISIBLE, refunds.findViewById(R.id.delete_refund_rl).getVisibility());
        // Fetched again after delete mode is turned on, so the row has its checkbox in the current
        // mode.
        refunded = list.getAdapter().getView(0, null, list);
        refunded.findViewById(R.id.indent_cb).performClick();
        refunds.findViewById(R.id.delete_refund_btn).performClick();
        // The row leaves the list before the server answers; the server's "deleted" mark comes
        // later, and S5 stays unchanged.
        assertEquals(1, list.getAdapter().getCount());
        Wait.until(() -> "deleted".equals(state(server, "S9")));
        assertEquals("5", state(server, "S5"));
    }

    @Test
    public void aReusedRowShowsTheTickOfItsOwnOrder() {
        order(server, "A9", "9", 2000);
        order(server, "B9", "9", 1000);
        final IndentRefundActivity refunds = Robolectric.buildActivity(IndentRefundActivity.class).setup().get();
        final ListView list = (ListView) refunds.findViewById(R.id.refund_lv);
        Wait.until(() -> list.getAdapter().getCount() == 2);
        refunds.findViewById(R.id.actionbar_base).findViewWithTag("delete").performClick();
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.indent_cb).performClick();
        // The list hands the scrolled-off row's view to the next order.
        row = list.getAdapter().getView(1, row, list);
        assertFalse("the other order shows the tick", ((CheckBox) row.findViewById(R.id.indent_cb)).isChecked());
        row = list.getAdapter().getView(0, row, list);
        assertTrue(((CheckBox) row.findViewById(R.id.indent_cb)).isChecked());
    }
}
