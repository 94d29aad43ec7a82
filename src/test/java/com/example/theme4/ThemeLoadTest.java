/*
 * Tests the theme list end to end. ThemeActivity fetches the list from the server that
 * theme.server names, caches the response in its cache dir, fills the grid and reacts through
 * alerts and started intents. Connectivity is switched by swapping the shadow's active
 * NetworkInfo. ThemeFactory's static _PACKAGENAME and _THEMEACTION are cleared before each test,
 * because a load sets them once it has parsed "main". The "_theme" preferences hold the applied
 * flag, the apply time and the rate count that decide the rate prompt.
 */
package com.example.theme4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;

import themeserver.ThemeServer;

/** The theme list, its cache, the load's errors and cancel, apply, and the rate prompt, against the stand-in theme server. */
@RunWith(RobolectricTestRunner.class)
public class ThemeLoadTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    /**
     * The network info present at construction, kept so that network(true) can restore it after
     * network(false) has set null.
     */
    private final NetworkInfo connected = connectivity.getActiveNetworkInfo();

    @Before
    public void forgetTheLoadedData() throws Exception {
        Screens.useThemeServer();
        // Statics could carry over from an earlier test, so a non-null value later shows that this
        // test's own load parsed the response.
        ThemeFactory._PACKAGENAME = null;
        ThemeFactory._THEMEACTION = null;
    }

    private void network(boolean up) {
        shadowOf(connectivity).setActiveNetworkInfo(up ? connected : null);
    }

    private static ThemeActivity loaded() throws Exception {
        ThemeActivity activity = Screens.start().get();
        // Three names: the server lists four themes, and this app's own package is left out.
        assertTrue(Screens.idleUntil(() -> Screens.names(activity).size() == 3));
        return activity;
    }

    @Test
    public void listsTheThemesNotInstalledWithThumbnailsAndCachesThem() throws Exception {
        ThemeActivity activity = loaded();
        // Reversed, and without this app's own package, which is installed.
        assertEquals(Arrays.asList("Forest", "Ocean Blue", "Neon Night"), Screens.names(activity));
        assertEquals(ThemeServer.LAUNCHER_PACKAGE, ThemeFactory._PACKAGENAME);
        assertEquals(ThemeServer.LAUNCHER_ACTION, ThemeFactory._THEMEACTION);

        // Thumbnails with rounded corners: the corner is cut away, the middle is not.
        RecyclerView grid = activity.findViewById(R.id.rv_themes);
        // Child 0 spans the whole row and has no name; child 1 is the first theme, Forest.
        ImageView thumb = grid.getChildAt(1).findViewById(R.id.im_thumb);
        assertTrue(Screens.idleUntil(() -> thumb.getDrawable() instanceof BitmapDrawable));
        Bitmap bitmap = ((BitmapDrawable) thumb.getDrawable()).getBitmap();
        // getPixel packs alpha into the top byte, so >>> 24 gives 0 for a transparent pixel and
        // 0xFF for an opaque one.
        assertEquals(0, bitmap.getPixel(0, 0) >>> 24);
        assertEquals(0xFF, bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) >>> 24);

        // The raw response is written to .cache/.response.json in the cache dir, which is what
        // offline starts read back.
        String cached = new String(Files.readAllBytes(new File(activity.getCacheDir(), ".cache/.response.json").toPath()));
        assertTrue(cached.contains("Neon Night"));

        // Recreated with saved state, as after a rotation, the screen lists them again.
        ThemeActivity rotated = Screens.start().recreate().get();
        assertTrue(Screens.idleUntil(() -> Screens.names(rotated).size() == 3));
    }

    @Test
    public void offlineTheCacheFillsTheGridElseTheNetworkAlertRetries() throws Exception {
        SharedPreferences prefs = app.getSharedPreferences("_theme", 0);
        // Applied with an apply time of 0 and no ratings makes the rate prompt due. This shows
        // that a failed load raises the error alert instead, and that the retried load adds no
        // prompt.
        prefs.edit().putBoolean("applied", true).putLong("_apply_time", 0L).commit();
        network(false);
        ThemeActivity activity = Screens.start().get();
        // With no network and nothing cached yet, the load fails.
        AlertDialog error = Screens.alert(R.string.alert_title_error);

        // Retry loads again, without the rate prompt.
        network(true);
        Screens.click(error, DialogInterface.BUTTON_POSITIVE);
        assertTrue(Screens.idleUntil(() -> Screens.names(activity).size() == 3));
        // assertEquals here matches the same dialog object, so any dialog shown after the retry
        // would fail the test.
        assertEquals(error, ShadowAlertDialog.getLatestAlertDialog());

        // Cached now: offline, the next start fills the grid from the cache.
        network(false);
        // A fresh activity in the same test reads the file that the retried load wrote.
        ThemeActivity offline = Screens.start().get();
        assertTrue(Screens.idleUntil(() -> Screens.names(offline).size() == 3));
    }

    @Test
    public void anEmptyListLeavesTheGridAsItIs() throws Exception {
        File cache = new File(app.getCacheDir(), ".cache/.response.json");
        cache.getParentFile().mkdirs();
        String main = Base64.getEncoder().encodeToString("{\"package\":\"p\",\"action\":\"a\"}".getBytes());
        // The cache is written by hand: "main" is Base64 of a JSON object with package and action,
        // and "themes" is an empty array.
        Files.write(cache.toPath(), ("{\"main\":\"" + main + "\",\"themes\":[]}").getBytes());
        app.getSharedPreferences("_theme", 0).edit().putBoolean("applied", true).putLong("_apply_time", 0L).commit();
        network(false);
        ThemeActivity activity = Screens.start().get();
        RecyclerView grid = activity.findViewById(R.id.rv_themes);
        // The response is read once "main" is taken from it; the result follows on the main looper.
        assertTrue(Screens.idleUntil(() -> ThemeFactory._PACKAGENAME != null));
        // Nothing signals the post itself, so a fixed 200 ms of real time gives the loader a
        // chance to post before idle runs what it posted.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // No items, and neither the network alert nor the rate prompt.
        assertEquals(1, grid.getAdapter().getItemCount());
        // The rate prompt was due here as well (applied, apply time 0), yet none shows.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void tappingAThemeOpensItsStorePage() throws Exception {
        ThemeActivity activity = loaded();
        RecyclerView grid = activity.findViewById(R.id.rv_themes);
        // Child 1 is Forest, whose package is com.example.theme3.
        grid.getChildAt(1).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.example.theme3", store.getDataString());
    }

    @Test
    public void applyNeedsTheDataAndTheLauncher() throws Exception {
        // Theme data not loaded: the network alert.
        network(false);
        ThemeActivity offline = Screens.start().get();
        AlertDialog failed = Screens.alert(R.string.alert_title_error);
        offline.findViewById(R.id.btn_apply).performClick();
        // Apply with no data opens a new error alert, a different object from the one the failed
        // load showed.
        assertNotSame(failed, Screens.alert(R.string.alert_title_error));

        // Launcher not installed: the install alert, whose Yes opens its store page and copies this package.
        network(true);
        ThemeActivity activity = loaded();
        activity.findViewById(R.id.btn_apply).performClick();
        // The launcher package is not installed in Robolectric's package manager yet, so apply
        // asks for it.
        Screens.click(Screens.alert(R.string.alert_title_launcher), DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=" + ThemeServer.LAUNCHER_PACKAGE,
                shadowOf(activity).getNextStartedActivity().getDataString());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("com.example.theme4", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Launcher installed: its theme action with this package, the apply stored, the screen closed.
        PackageInfo launcher = new PackageInfo();
        launcher.packageName = ThemeServer.LAUNCHER_PACKAGE;
        launcher.applicationInfo = new ApplicationInfo();
        launcher.applicationInfo.packageName = ThemeServer.LAUNCHER_PACKAGE;
        // Registering the launcher with the shadow package manager makes the next apply find it
        // installed.
        shadowOf(app.getPackageManager()).installPackage(launcher);
        activity.findViewById(R.id.btn_apply).performClick();
        Intent apply = shadowOf(activity).getNextStartedActivity();
        assertEquals(ThemeServer.LAUNCHER_ACTION, apply.getAction());
        assertEquals(ThemeServer.LAUNCHER_PACKAGE, apply.getPackage());
        assertEquals("com.example.theme4", apply.getStringExtra("package"));
        SharedPreferences prefs = app.getSharedPreferences("_theme", 0);
        assertTrue(prefs.getBoolean("applied", false));
        // Any positive time shows that the apply was stamped with the clock rather than left at
        // the default 0.
        assertTrue(prefs.getLong("_apply_time", 0L) > 0L);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theRatePromptComesAfterAnOldApplyWithFewRatings() throws Exception {
        SharedPreferences prefs = app.getSharedPreferences("_theme", 0);
        long now = System.currentTimeMillis();
        // Three starts bracket the prompt: 4 minutes ago with 0 ratings, and 6 minutes ago with 5
        // ratings, show nothing; 6 minutes ago with 4 ratings shows it. The prompt therefore needs
        // an apply older than some point between 4 and 6 minutes and a count under 5.
        prefs.edit().putBoolean("applied", true).putLong("_apply_time", now - 4 * 60 * 1000L).commit();
        loaded();
        prefs.edit().putLong("_apply_time", now - 6 * 60 * 1000L).putInt("_rate_count", 5).commit();
        loaded();
        // The latest alert spans every start in this test, so null proves neither of the first two
        // starts prompted.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        prefs.edit().putInt("_rate_count", 4).commit();
        loaded();
        Screens.alert(R.string.alert_title_rate);
        // Showing the prompt resets applied to false.
        assertFalse(prefs.getBoolean("applied", true));
    }

    @Test
    public void leavingTheScreenCancelsTheLoad() throws Exception {
        // create alone starts the load without resuming the activity, and destroy follows at once,
        // while the load is still running.
        ActivityController<ThemeActivity> controller = Robolectric.buildActivity(ThemeActivity.class).create();
        RecyclerView grid = controller.get().findViewById(R.id.rv_themes);
        controller.destroy();
        // Wait off the main looper until the load has parsed the response and handed it on.
        for (int i = 0; i < 100 && ThemeFactory._PACKAGENAME == null; i++) {
            Thread.sleep(20);
        }
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, grid.getAdapter().getItemCount());
    }
}
