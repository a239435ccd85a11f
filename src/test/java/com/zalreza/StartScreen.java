/*
 * Resolves each name in start.clicks with getIdentifier among this package's id resources and
 * finds it under the current activity's decor view. A name with no view prints a notice and ends
 * the loop. When a click starts an activity, that new activity becomes the current one; the old
 * one is left as built. Before every print, idle() advances the main looper by start.wait (3000 ms
 * by default), then keeps draining it in 50 ms steps until the same span of real time has passed.
 */
package com.zalreza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdeza.server.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command's screen (run by {@link Start}, not by `mvn test`): starts the stand-in server,
 * then the activity named by
 * -Dstart.activity (by default the manifest's launcher), prints what it shows, then clicks each view
 * named in -Dstart.clicks (R.id names, comma separated), following any screen that a click starts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreen {

    @Test
    public void show() throws Exception {
        BackendServer.start();
        String name = System.getProperty("start.activity", "");
        Intent intent;
        if (name.isEmpty()) {
            intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        } else {
            // With a class name given, the intent targets that component in this app's context;
            // with none, the package's launch intent is used.
            intent = new Intent().setComponent(new ComponentName(RuntimeEnvironment.getApplication(), name));
        }
        Activity activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
        print("started " + activity.getClass().getName(), activity);
        for (String click : System.getProperty("start.clicks", "").split(",")) {
            if (click.trim().isEmpty()) {
                continue;
            }
            int id = activity.getResources().getIdentifier(click.trim(), "id", activity.getPackageName());
            View view = activity.getWindow().getDecorView().findViewById(id);
            if (view == null) {
                System.out.println("=== no view " + click + " on " + activity.getClass().getSimpleName());
                break;
            }
            view.performClick();
            idle();
            // Only the newest started intent is followed, and the earlier activity is not
            // finished.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                activity = Robolectric.buildActivity(activityClass(next), next).setup().get();
            }
            print("after click on " + click, activity);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // Unchecked cast: a class that is not an Activity passes here and fails later when
            // Robolectric builds it.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("no such activity: " + intent.getComponent().getClassName(), e);
        }
    }

    private static void idle() {
        // The end time is fixed first. The first idleFor runs every looper task due within the
        // wait, and the loop then keeps draining the looper for that long in real time, so
        // callbacks posted from other threads also run.
        long end = System.currentTimeMillis() + Long.getLong("start.wait", 3000);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(Long.getLong("start.wait", 3000)));
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static void print(String what, Activity activity) {
        idle();
        System.out.println("=== " + what + " (" + activity.getClass().getSimpleName() + ")");
        printTexts(activity.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE hides its whole subtree, so the recursion stops there and its
        // children are never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
