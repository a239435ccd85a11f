/*
 * Robolectric tests of the home screen against a reset BackendServer. The device position comes
 * from "location.*" system properties, which are cleared after each test. The tests change the
 * server's data in place, then pull to refresh or resume the screen, and check that the machine
 * list, banner, place label and icons follow. Other tests cover the place chooser started for a
 * result, the shortcut buttons and the bottom tabs. The helpers climb from a list to its
 * RefreshScrollView to simulate a pull, and send key down and up to simulate Back.
 */
package com.evdeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evdeza.entity.DeviceModel;
import com.evdeza.layout.RefreshScrollView;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.taptwo.android.widget.ViewFlow;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Before
    public void setUp() throws Exception {
        // The position, district and street feed the fake location fix. The registration tip flag
        // is off, so no dialog covers the screen.
        BackendServer.start().reset();
        locate("113.3245", "23.1065");
        System.setProperty("location.district", "天河区");
        System.setProperty("location.street", "东区食堂");
        prefs("regist_tip").edit().putBoolean("showRegistTip", false).commit();
    }

    @After
    public void tearDown() {
        // All "location." keys are removed, so no test inherits another's fix.
        System.getProperties().keySet().removeIf(key -> key.toString().startsWith("location."));
    }

    @Test
    public void startShowsTheBannerThePlaceAndTheNearestMachinesFirst() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView machines = (ListView) home.findViewById(R.id.device_h_lv);
        Wait.until(() -> machines.getAdapter().getCount() == 3);
        // The place label joins district and street.
        assertEquals("天河区东区食堂", text(home.findViewById(R.id.location_tv)));
        ViewFlow banner = (ViewFlow) home.findViewById(R.id.viewflow);
        Wait.until(() -> banner.getAdapter().getItem(0) != null);
        // Banner image paths from the server are prefixed with the server address.
        assertEquals(System.getProperty("server.address") + "/images/ad1.png", banner.getAdapter().getItem(0));
        // Rows are ordered nearest first. Under 100 m reads "<100m". Farther rows read kilometres
        // with two decimals.
        assertRow(machines, 0, "东区食堂一楼", "<100m");
        assertRow(machines, 1, "东区食堂二楼", "0.23km");
        assertRow(machines, 2, "西区宿舍门口", "1.64km");

        // After the fix moves and the page is pulled, machine 201 becomes the nearest and comes
        // first.
        locate("113.3100", "23.1000");
        pull(machines);
        Wait.until(() -> "西区宿舍门口".equals(((DeviceModel) machines.getAdapter().getItem(0)).getAddress()));

        // A click hands the row's fields to the goods screen as string extras. The distance stays
        // in raw metres ("15"), not the shown label.
        machines.performItemClick(machines.getAdapter().getView(0, null, machines), 0, 0);
        Intent goods = shadowOf(home).getNextStartedActivity();
        assertEquals(GoodsSelectActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals("201", goods.getStringExtra("machineId"));
        assertEquals("B-201", goods.getStringExtra("deviceCode"));
        assertEquals("/images/machine201.png", goods.getStringExtra("machineIcon"));
        assertEquals("西区宿舍门口", goods.getStringExtra("address"));
        assertEquals("10", goods.getStringExtra("effectCapacity"));
        assertEquals("15", goods.getStringExtra("distance"));
        assertEquals("3", goods.getStringExtra("grade"));

        // a fix that fails keeps the place last found for the machines
        System.clearProperty("location.longitude");
        System.clearProperty("location.latitude");
        stock("201", 15);
        // Waiting for the idle header text makes sure the previous refresh has ended before the
        // next pull.
        Wait.until(() -> "下拉刷新".equals(text(home.findViewById(R.id.head_tipsTextView))));
        pull(machines);
        Wait.until(() -> hasCapacity(machines, "15"));
        assertRow(machines, 0, "西区宿舍门口", "<100m");
        Wait.until(() -> "下拉刷新".equals(text(home.findViewById(R.id.head_tipsTextView))));

        // Another activity is open, so the test can check that leaving the app finishes it too.
        LocationActivity other = Robolectric.buildActivity(LocationActivity.class).setup().get();
        // The first Back only shows the exit tip. The second finishes home and the other activity.
        back(home);
        assertEquals(home.getString(R.string.tip_exit_app), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        back(home);
        assertTrue(home.isFinishing());
        assertTrue(other.isFinishing());
    }

    @Test
    public void theTitleChoosesThePlaceWhoseMachinesHomeThenLists() throws Exception {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        ListView machines = (ListView) home.findViewById(R.id.device_h_lv);
        Wait.until(() -> machines.getAdapter().getCount() == 3);
        home.findViewById(R.id.actionbar_title_rl).performClick();
        // The title starts the place chooser for a result. Pausing and stopping home mimics it
        // going to the background.
        IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        controller.pause().stop();
        LocationActivity location = Robolectric.buildActivity(LocationActivity.class, pick.intent).setup().get();
        ((EditText) location.findViewById(R.id.search_et)).setText("西区");
        Wait.until(() -> location.findViewById(R.id.position_lv) != null
                && ((ListView) location.findViewById(R.id.position_lv)).getAdapter().getCount() == 1);
        ListView places = (ListView) location.findViewById(R.id.position_lv);
        places.performItemClick(places.getAdapter().getView(0, null, places), 0, 0);
        assertTrue(location.isFinishing());

        // The result is delivered by hand before restart and resume. Home then lists only the
        // chosen place's machine and shows the place name instead of district plus street.
        shadowOf(home).receiveResult(pick.intent, shadowOf(location).getResultCode(), shadowOf(location).getResultIntent());
        controller.restart().resume();
        Wait.until(() -> home.findViewById(R.id.device_h_lv) != null
                && ((ListView) home.findViewById(R.id.device_h_lv)).getAdapter().getCount() == 1);
        assertRow((ListView) home.findViewById(R.id.device_h_lv), 0, "西区宿舍门口", "1.64km");
        assertEquals("西区宿舍", text(home.findViewById(R.id.location_tv)));

        stock("201", 15);
        // A pull after choosing a place still shows the chosen name.
        pull(home.findViewById(R.id.device_h_lv));
        Wait.until(() -> hasCapacity((ListView) home.findViewById(R.id.device_h_lv), "15"));
        assertEquals("西区宿舍", text(home.findViewById(R.id.location_tv)));

        // 西区 has no machine any more: back on home, none of the machines listed before stay
        for (JsonElement machine : BackendServer.start().data.getAsJsonArray("machines")) {
            if ("201".equals(machine.getAsJsonObject().get("machineId").getAsString())) {
                // Changing companyId moves machine 201 out of the chosen place. The resume below
                // refetches without any pull.
                machine.getAsJsonObject().addProperty("companyId", "1");
            }
        }
        controller.pause().stop();
        controller.restart().resume();
        Wait.until(() -> ((ListView) home.findViewById(R.id.device_h_lv)).getAdapter().getCount() == 0);
        assertEquals("西区宿舍", text(home.findViewById(R.id.location_tv)));
        Wait.until(() -> "下拉刷新".equals(text(home.findViewById(R.id.head_tipsTextView))));
    }

    @Test
    public void aReusedRowShowsOnlyTheIconOfItsMachine() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView machines = (ListView) home.findViewById(R.id.device_h_lv);
        Wait.until(() -> machines.getAdapter().getCount() == 3);
        ListAdapter rows = machines.getAdapter();
        // The placeholder bitmap comes from the drawable resource. Icons are compared by reference
        // against it and against each other.
        Bitmap none = ((BitmapDrawable) home.getResources().getDrawable(R.drawable.cabinetdefault)).getBitmap();
        Wait.until(() -> icon(rows.getView(0, null, machines)) != none);
        Bitmap first = icon(rows.getView(0, null, machines));
        for (JsonElement machine : BackendServer.start().data.getAsJsonArray("machines")) {
            if ("102".equals(machine.getAsJsonObject().get("machineId").getAsString())) {
                // Giving machine 102 a new icon makes its loaded bitmap differ from machine 101's.
                machine.getAsJsonObject().addProperty("icon", "/images/machine102b.png");
            }
        }
        // the refresh holds the icon loads behind it for 2 s
        pull(machines);
        Wait.until(() -> "/images/machine102b.png".equals(((DeviceModel) rows.getItem(1)).getMachineIcon()));

        View row = rows.getView(0, null, machines);
        // The view bound to position 0 is reused for position 1, so it must drop the first icon.
        rows.getView(1, row, machines);
        assertNotSame(first, icon(row));
        // After rebinding to 0, the still-pending load for position 1 must not overwrite this row.
        rows.getView(0, row, machines);
        // The test waits until machine 102's icon has loaded, then idles a little more, so a late
        // load would have had time to land.
        Wait.until(() -> icon(rows.getView(1, null, machines)) != none);
        Wait.idle(300);
        assertSame(first, icon(row));
    }

    @Test
    public void theShortcutsOpenTheirScreensOrAskForTheLogin() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.h_collection_ib).performClick();
        assertEquals(MyFavouriteActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.h_order_ib).performClick();
        // The orders shortcut without a login shows a dialog. Its OK opens the login with
        // requestCode extra 10.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.alertDialog_ok_btn).performClick();
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginRegisterActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(10, login.getIntExtra("requestCode", -1));
        // Any stored customerId is enough for the balance shortcut to open its screen directly.
        prefs("application_user").edit().putString("customerId", "1001").commit();
        home.findViewById(R.id.h_balance_ib).performClick();
        assertEquals(MyBalance.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theDiscoverAndMineTabsOpen() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.discoverPageRb).performClick();
        Wait.idle(100);
        // Each tab swaps the fragment in main_content.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof DiscoverPage);
        assertEquals(home.getString(R.string.discoverPage_title), text(home.findViewById(R.id.actionbar_title)));
        home.findViewById(R.id.minePageRb).performClick();
        Wait.idle(100);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof MinePage);
        // The mine tab records page 3 in the user preferences.
        assertEquals(3, prefs("application_user").getInt("currentPage", 0));
        home.findViewById(R.id.homePageRb).performClick();
        Wait.idle(100);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof HomePage);
    }

    /**
     * Edits the server's stock entries in place, so the next fetch returns the new count.
     */
    private static void stock(String machineId, int count) throws Exception {
        for (JsonElement stock : BackendServer.start().data.getAsJsonArray("stock")) {
            if (machineId.equals(stock.getAsJsonObject().get("machineId").getAsString())) {
                stock.getAsJsonObject().addProperty("count", count);
            }
        }
    }

    /**
     * Scans every row, because a refresh may reorder the machines.
     */
    private static boolean hasCapacity(ListView machines, String capacity) {
        for (int i = 0; i < machines.getAdapter().getCount(); i++) {
            if (capacity.equals(((DeviceModel) machines.getAdapter().getItem(i)).getEffectCapacity())) {
                return true;
            }
        }
        return false;
    }

    private static Bitmap icon(View row) {
        // Assumes the row's image holds a BitmapDrawable, as both the placeholder and loaded icons
        // are.
        return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.device_default_iv)).getDrawable()).getBitmap();
    }

    private static void locate(String longitude, String latitude) {
        System.setProperty("location.longitude", longitude);
        System.setProperty("location.latitude", latitude);
    }

    static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static void assertRow(ListView machines, int position, String name, String distance) {
        View row = machines.getAdapter().getView(position, null, machines);
        assertEquals(name, text(row.findViewById(R.id.device_name_tv)));
        assertEquals(distance, text(row.findViewById(R.id.distance_h_tv)));
    }

    /** A finger pulls the page down from its top and lets go. */
    private static void pull(View content) {
        // Climbs parents from the list to the RefreshScrollView and scrolls it to the top, so the
        // pull starts there.
        View scroll = content;
        while (!(scroll instanceof RefreshScrollView)) {
            scroll = (View) scroll.getParent();
        }
        scroll.scrollTo(0, 0);
        View.OnTouchListener listener = shadowOf(scroll).getOnTouchListener();
        // Feeds down at y=10, a move to y=1000 and a lift at y=1000, all at x=100, straight into
        // the view's touch listener: a 990 px drag.
        for (int[] move : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 1000}, {MotionEvent.ACTION_UP, 1000}}) {
            listener.onTouch(scroll, MotionEvent.obtain(0, 0, move[0], 100, move[1], 0));
        }
    }

    private static void back(HomeActivity home) {
        // A down and an up are sent together, so a handler acting on either key action sees one
        // full Back press.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
