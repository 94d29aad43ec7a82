/*
 * Prints a snapshot of the launched screen instead of asserting anything: the server address, the
 * class of the topmost content view, the preview pager's page count beside the screen assets and
 * its current page, the grid's theme names and any alert title. It first waits until names appear
 * or an alert shows, so it reports a failed load as well as a good one.
 */
package com.example.theme4;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/**
 * The README's start, not a test: runs the launcher activity under Robolectric, the host here,
 * against the theme server that the setting "theme.server" names (else the stand-in in stubs/),
 * and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ThemeActivity activity = Screens.start().get();
        System.out.println("Theme server: " + System.getProperty("theme.server"));
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The last child of android.R.id.content is the view added most recently, so while the
        // splash covers the screen it is the one named.
        System.out.println("Splash: " + content.getChildAt(content.getChildCount() - 1).getClass().getSimpleName());

        Screens.idleUntil(() -> !Screens.names(activity).isEmpty() || ShadowAlertDialog.getLatestAlertDialog() != null);
        ViewPager pager = activity.findViewById(R.id.pr_priview);
        System.out.println("Preview: " + pager.getAdapter().getCount() + " pages "
                + Arrays.toString(activity.getAssets().list("screen")) + ", showing page " + (pager.getCurrentItem() + 1));
        System.out.println("Themes: " + Screens.names(activity));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        if (alert != null) {
            System.out.println("Alert: " + shadowOf(alert).getTitle());
        }
    }
}
