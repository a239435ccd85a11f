package com.evdeza;

import android.content.Context;

import com.evdeza.server.BackendServer;
import com.zalreza.R;
import com.zalreza.Wait;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The start of the tests that go through the mine tab. */
final class MineTab {

    private MineTab() {
    }

    /** The stand-in server in its seed state, a location fix, and no start-up tips. */
    static BackendServer prepare() throws Exception {
        BackendServer server = BackendServer.start();
        server.reset();
        System.setProperty("location.longitude", "113.3245");
        System.setProperty("location.latitude", "23.1065");
        System.setProperty("location.district", "天河区");
        System.setProperty("location.street", "中山大道");
        RuntimeEnvironment.getApplication().getSharedPreferences("regist_tip", Context.MODE_PRIVATE).edit()
                .putBoolean("showRegistTip", false).putBoolean("showEditTipForNewCustom", false)
                .putBoolean("showEditTipForOldCustom", false).commit();
        return server;
    }

    /** HomeActivity started, with its mine tab tapped and shown. */
    static HomeActivity open() {
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.minePageRb).performClick();
        Wait.until(() -> home.findViewById(R.id.login) != null);
        return home;
    }
}
