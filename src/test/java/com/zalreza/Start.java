package com.zalreza;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * The start command: java -cp ... com.zalreza.Start [activity class] [id to click ...]
 * Runs the app under Robolectric, its host here, and prints what each screen shows.
 */
public class Start {

    public static void main(String[] args) {
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        if (args.length > 0) {
            System.setProperty("start.activity", args[0]);
        }
        // The device's location fix (see stubs/com/baidu/location): by default next to the seed's company 1.
        if (System.getProperty("location.longitude") == null && System.getProperty("location.latitude") == null) {
            System.setProperty("location.longitude", "113.3245");
            System.setProperty("location.latitude", "23.1065");
            System.setProperty("location.district", System.getProperty("location.district", "天河区"));
            System.setProperty("location.street", System.getProperty("location.street", "东区食堂"));
        }
        StringBuilder clicks = new StringBuilder();
        for (int i = 1; i < args.length; i++) {
            clicks.append(args[i]).append(',');
        }
        System.setProperty("start.clicks", clicks.toString());
        Result result = new JUnitCore().run(StartScreen.class);
        if (!result.wasSuccessful()) {
            System.err.println(result.getFailures().get(0).getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
