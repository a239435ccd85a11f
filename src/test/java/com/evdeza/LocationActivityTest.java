/*
 * Tests the place picker, which returns the chosen place as a result with code 1. setUp resets the
 * backend and supplies a fixed location through location.* system properties, and tearDown removes
 * every key with that prefix. A chosen place comes from three sources: the located position, a
 * search result, or the history. Each pick finishes the screen, so the helpers build a new
 * activity for every step. The history built by earlier picks is shared through the
 * location_history preferences, which the clear-history footer empties.
 */
package com.evdeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evdeza.entity.PositionModel;
import com.evdeza.server.BackendServer;
import com.google.gson.JsonElement;
import com.zalreza.R;
import com.zalreza.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LocationActivityTest {

    @Before
    public void setUp() throws Exception {
        BackendServer.start().reset();
        // The located result returns these values: longitude 113.3245, and district plus street
        // joined as 天河区东区食堂.
        System.setProperty("location.longitude", "113.3245");
        System.setProperty("location.latitude", "23.1065");
        System.setProperty("location.district", "天河区");
        System.setProperty("location.street", "东区食堂");
    }

    @After
    public void tearDown() {
        System.getProperties().keySet().removeIf(key -> key.toString().startsWith("location."));
    }

    @Test
    public void choosesThePlaceByLocatingBySearchAndFromTheHistory() {
        LocationActivity activity = start();
        activity.findViewById(R.id.location_rl).performClick();
        Wait.until(activity::isFinishing);
        // A located place has no addressId, so the extra is null.
        assertResult(activity, null, "天河区东区食堂");
        assertEquals("113.3245", shadowOf(activity).getResultIntent().getStringExtra("longitude"));

        search("东区", "1", "东区食堂");
        search("西区", "2", "西区宿舍");
        // Picking 东区食堂 a second time does not add a second entry; the history holds two places,
        // with the latest pick first.
        search("东区", "1", "东区食堂");

        activity = start();
        ListView history = (ListView) activity.findViewById(R.id.record_lv);
        // The clear-history row is a list footer, so it is subtracted to count only places.
        assertEquals(2, history.getAdapter().getCount() - history.getFooterViewsCount());
        assertEquals("东区食堂", ((PositionModel) history.getAdapter().getItem(0)).getCompanyName());
        assertEquals("西区宿舍", ((PositionModel) history.getAdapter().getItem(1)).getCompanyName());
        tap(history, 1);
        assertResult(activity, "2", "西区宿舍");

        activity = start();
        history = (ListView) activity.findViewById(R.id.record_lv);
        View footer = activity.findViewById(R.id.clear_historyRecord_tv);
        assertEquals(View.VISIBLE, footer.getVisibility());
        // With two places in the list, position 2 is the footer; tapping it asks for confirmation
        // in a dialog.
        tap(history, 2);
        TextView question = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertDialog_subTitle);
        assertEquals(activity.getString(R.string.alertDialog_subtitle), question.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.alertDialog_ok_btn).performClick();
        assertEquals(0, history.getAdapter().getCount() - history.getFooterViewsCount());
        assertEquals(View.GONE, footer.getVisibility());
        // Confirming empties the list, hides the footer and removes the "history" key from the
        // stored preferences.
        assertFalse(activity.getSharedPreferences("location_history", Context.MODE_PRIVATE).contains("history"));
    }

    @Test
    public void aSearchWithoutMatchShowsNoResult() throws Exception {
        LocationActivity activity = start();
        ((EditText) activity.findViewById(R.id.search_et)).setText("北区");
        Wait.until(() -> activity.findViewById(R.id.no_search_result_rl) != null
                && activity.findViewById(R.id.no_search_result_rl).getVisibility() == View.VISIBLE);
        assertEquals(0, ((ListView) activity.findViewById(R.id.position_lv)).getAdapter().getCount());

        // a later search that finds nothing lists none of the places found before
        ((EditText) activity.findViewById(R.id.search_et)).setText("西区");
        Wait.until(() -> ((ListView) activity.findViewById(R.id.position_lv)).getAdapter().getCount() == 1);
        // Renames company 2 in the backend data, so searching "西区" again from the search button
        // finds nothing.
        for (JsonElement company : BackendServer.start().data.getAsJsonArray("companies")) {
            if ("2".equals(company.getAsJsonObject().get("companyId").getAsString())) {
                company.getAsJsonObject().addProperty("companyName", "西门宿舍");
            }
        }
        activity.findViewById(R.id.position_search_btn).performClick();
        Wait.until(() -> activity.findViewById(R.id.no_search_result_rl).getVisibility() == View.VISIBLE);
        // The place found by the earlier search is not kept in the list once a new search comes
        // back empty.
        assertEquals(0, ((ListView) activity.findViewById(R.id.position_lv)).getAdapter().getCount());
    }

    private static LocationActivity start() {
        return Robolectric.buildActivity(LocationActivity.class).setup().get();
    }

    /**
     * Each call starts a new picker, types the text, waits for exactly one match, taps it and
     * checks the returned id and name.
     */
    private static void search(String text, String companyId, String companyName) {
        LocationActivity activity = start();
        ((EditText) activity.findViewById(R.id.search_et)).setText(text);
        Wait.until(() -> activity.findViewById(R.id.position_lv) != null
                && ((ListView) activity.findViewById(R.id.position_lv)).getAdapter().getCount() == 1);
        tap((ListView) activity.findViewById(R.id.position_lv), 0);
        assertResult(activity, companyId, companyName);
    }

    private static void tap(ListView list, int position) {
        // Passes the row view with position and id both set to the position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * A pick must finish the screen with result code 1 and the chosen id and name as extras.
     */
    private static void assertResult(Activity activity, String addressId, String address) {
        assertTrue(activity.isFinishing());
        assertEquals(1, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(addressId, result.getStringExtra("addressId"));
        assertEquals(address, result.getStringExtra("address"));
    }
}
