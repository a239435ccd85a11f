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
