/*
 * Exercises the red-packet list in its two modes: browsing from the mine tab and picking a packet
 * for an order. setUp adds to the prepared data a used packet, one ending tomorrow and one already
 * ended. In pick mode the list receives the current packet's id, hides packets that cannot be used
 * and marks the current one. Tapping a row or the back button finishes the list with result code
 * 1000, an amount and a packet id. row() builds the view of a single adapter item, and the tests
 * pass the same index plus one to performItemClick.
 */
package com.evdeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdeza.server.BackendServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalreza.R;
import com.zalreza.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The red packets, browsed from the mine tab or picked for an order. */
@RunWith(RobolectricTestRunner.class)
public class RedBagListTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = MineTab.prepare();
        LoggedIn.asCustomer1001();
        // Computed from the current time, so the packet ends within a day whenever the test runs;
        // the date is formatted in the default time zone.
        String tomorrow = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(System.currentTimeMillis() + 24L * 3600 * 1000));
        packet("2", "5.00", "1", "2027-12-31"); // used by an order
        packet("3", "2.50", "0", tomorrow); // ends soon
        packet("4", "8.00", "0", "2020-12-31"); // ended
    }

    private void packet(String id, String amount, String status, String end) {
        JsonObject p = new JsonObject();
        p.addProperty("luckyMoneyId", id);
        p.addProperty("customerId", "1001");
        p.addProperty("amount", amount);
        p.addProperty("status", status);
        p.addProperty("startTime", "2020-01-01");
        p.addProperty("endTime", end);
        server.data.getAsJsonArray("luckyMoney").add(p);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(RedBagList list, int id) {
        return ((TextView) list.findViewById(id)).getText().toString();
    }

    private static ListView rows(RedBagList list) {
        // The pull-to-refresh wrapper holds the real ListView, whose adapter and item clicks the
        // tests use.
        return ((PullToRefreshListView) list.findViewById(R.id.redbagListView)).getRefreshableView();
    }

    /** The row of the list's data item i (the list's first row is the pull header). */
    private static View row(RedBagList list, int i) {
        ListView rows = rows(list);
        return rows.getAdapter().getView(i + 1, null, rows);
    }

    private static RedBagList pick(String luckyMoneyId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RedBagList.class).putExtra("luckyMoneyId", luckyMoneyId);
        final RedBagList list = Robolectric.buildActivity(RedBagList.class, intent).setup().get();
        // The rlfrompay panel turns visible only in pick mode once data has loaded.
        Wait.until(() -> list.findViewById(R.id.rlfrompay).getVisibility() == View.VISIBLE);
        return list;
    }

    @Test
    public void theMineTabListsThePacketsAndAPullReloadsThem() {
        HomeActivity home = MineTab.open();
        home.findViewById(R.id.tvfavourable).performClick();
        Intent browse = shadowOf(home).getNextStartedActivity();
        RedBagList list = Robolectric.buildActivity(RedBagList.class, browse).setup().get();
        // In browse mode the count label reads 3 with this data, and 4 after one more usable
        // packet is added and the list is pulled to refresh.
        Wait.until(() -> "3".equals(text(list, R.id.tvRedBagCount2)));
        assertEquals(View.VISIBLE, list.findViewById(R.id.llfrommine).getVisibility());
        assertEquals("3", text(row(list, 0), R.id.tvprice));
        assertEquals("2026-01-01至2027-12-31", text(row(list, 0), R.id.tvexpiretime));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.imgexpire).getVisibility());
        assertEquals("2.50", text(row(list, 2), R.id.tvprice));
        // The packet ending tomorrow shows the expire mark, while the packet in row 0 does not.
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.imgexpire).getVisibility());

        packet("5", "1.00", "0", "2027-12-31");
        ((PullToRefreshListView) list.findViewById(R.id.redbagListView)).setRefreshing();
        Wait.until(() -> "4".equals(text(list, R.id.tvRedBagCount2)));

        ViewGroup bar = (ViewGroup) list.findViewById(R.id.actionbar_base);
        // The help button is the last child of the action bar, and it opens a web page served by
        // the backend.
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        Intent toHelp = shadowOf(list).getNextStartedActivity();
        RedBagUse help = Robolectric.buildActivity(RedBagUse.class, toHelp).setup().get();
        WebView page = (WebView) help.findViewById(R.id.webView);
        assertEquals(server.address() + "/moblieHTML5/LuckyMoney/red.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void pickingForAnOrderHidesUsedPacketsAndReturnsTheTappedOne() {
        RedBagList list = pick("3");
        // Only two packets are usable here: the one in row 0 and the 2.50 packet that ends
        // tomorrow. The used and ended ones are hidden.
        assertEquals("可使用的红包(2个)", text(list, R.id.tvRedBagCount));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.imgcheck).getVisibility());
        assertEquals("2.50", text(row(list, 1), R.id.tvprice));
        // The packet whose id was passed in, 3, is the one shown checked.
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.imgcheck).getVisibility());

        ListView rows = rows(list);
        // Position 1 is data item 0 because of the header row; tapping it returns that packet's
        // amount, 3.00, and id 1.
        rows.performItemClick(row(list, 0), 1, 1);
        ShadowActivity shadow = shadowOf(list);
        assertTrue(list.isFinishing());
        assertEquals(1000, shadow.getResultCode());
        assertEquals("3.00", shadow.getResultIntent().getStringExtra("luckMoney"));
        assertEquals("1", shadow.getResultIntent().getStringExtra("luckMoneyId"));
    }

    @Test
    public void tappingTheBlankLastRowPicksNothing() {
        RedBagList list = pick("0");
        // With two usable packets, data item 2 is the blank row after them, so tapping position 3
        // leaves the list open.
        rows(list).performItemClick(row(list, 2), 3, 3);
        assertFalse(list.isFinishing());
    }

    @Test
    public void theBarsBackTellsTheOrderNoPacketWasPicked() {
        RedBagList list = pick("3");
        list.findViewById(R.id.actionbar_back).performClick();
        assertEquals(1000, shadowOf(list).getResultCode());
        // Back still answers with result code 1000, but with amount 0 and the fixed id 1008611 in
        // place of a packet.
        assertEquals("0", shadowOf(list).getResultIntent().getStringExtra("luckMoney"));
        assertEquals("1008611", shadowOf(list).getResultIntent().getStringExtra("luckMoneyId"));
    }

    @Test
    public void noPacketsShowTheNonePanel() {
        // Replacing the array with an empty one removes every packet, including those added in
        // setUp.
        server.data.add("luckyMoney", new JsonArray());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RedBagList.class).putExtra("luckyMoneyId", "-1");
        final RedBagList list = Robolectric.buildActivity(RedBagList.class, intent).setup().get();
        Wait.until(() -> list.findViewById(R.id.redbagnodata).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.findViewById(R.id.redbagListView).getVisibility());
    }
}
