/*
 * Test helpers: useThemeServer sets the process-wide property theme.server once, start builds
 * ThemeActivity through its whole lifecycle, and the rest wait on or read the screen. Work runs
 * both on Robolectric's paused main looper and on background threads. idleUntil therefore drives
 * the looper while real time passes, and alert and names read results only after such waits.
 */
package com.example.theme4;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import themeserver.ThemeServer;

/** Starts the launcher activity as Robolectric hosts it, against the stand-in theme server. */
final class Screens {

    private Screens() {
    }

    /** Points ThemeFactory at the stand-in theme server, unless the setting "theme.server" names one. */
    static void useThemeServer() throws Exception {
        if (System.getProperty("theme.server") == null) {
            System.setProperty("theme.server", ThemeServer.start());
        }
    }

    static ActivityController<ThemeActivity> start() throws Exception {
        useThemeServer();
        // setup runs create, start, postCreate, resume and visible, so the load has already begun
        // when this returns.
        return Robolectric.buildActivity(ThemeActivity.class).setup();
    }

    /** Runs the main looper, 100 ms at a time, until the condition holds or 10 s have really passed. */
    static boolean idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + 10_000_000_000L;
        while (!condition.call() && System.nanoTime() < end) {
            // idleFor moves the looper's clock and runs the posts due in that span; the short real
            // sleep gives background threads time to post theirs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        // The condition is checked once more after the loop, so a timeout yields false instead of
        // throwing.
        return condition.call();
    }

    /** The latest alert, once one shows, with the given title. */
    static AlertDialog alert(int title) throws Exception {
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // The title is compared with the string resource, so an alert with a different title fails
        // here.
        assertEquals(RuntimeEnvironment.getApplication().getString(title), shadowOf(alert).getTitle());
        return alert;
    }

    /** Clicks an alert's button; the dialog hands the click on through the main looper. */
    static void click(AlertDialog alert, int button) {
        alert.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The theme names that the grid shows, in its order. */
    static List<String> names(ThemeActivity activity) {
        RecyclerView grid = activity.findViewById(R.id.rv_themes);
        List<String> names = new ArrayList<>();
        // Only attached children are read, and those without a tv_name view are skipped.
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView name = grid.getChildAt(i).findViewById(R.id.tv_name);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }
}
