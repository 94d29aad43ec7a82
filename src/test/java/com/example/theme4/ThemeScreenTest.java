/*
 * Tests the visible parts of ThemeActivity. Robolectric's main looper is paused, so idleFor moves
 * its clock to step animations and timed posts. The splash from StartAppAd.showSplash covers
 * theme_screen and then goes. The grid uses three spans with a full-width first row, and the
 * preview pager sizes itself from the display and turns on a timer. The rate button, the more menu
 * and the ads are checked through alerts, started intents and the log lines that StartAppSDK and
 * StartAppAd write.
 */
package com.example.theme4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;

/** The start, the preview header, the rate button, the more menu and the ads. */
@RunWith(RobolectricTestRunner.class)
public class ThemeScreenTest {

    /**
     * Counts the log lines under the tag whose message starts with the given prefix, which is how
     * the ad calls are counted.
     */
    private static int logged(String tag, String message) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            count += item.msg.startsWith(message) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void startShowsTheSplashThenTheGrid() throws Exception {
        ThemeActivity activity = Screens.start().get();
        // StartAppSDK.init logs "init <id> returnAds=...", so this prefix matches the id from
        // initId exactly once.
        assertEquals(1, logged("StartAppSDK", "init 200000004"));

        // The user-defined splash lies over theme_screen, draws the icon and grows its circle.
        ViewGroup content = activity.findViewById(android.R.id.content);
        // addContentView appended the splash after theme_screen, which is why the splash is child
        // 1.
        assertEquals(2, content.getChildCount());
        SplashView splash = (SplashView) content.getChildAt(1);
        Bitmap frame = Bitmap.createBitmap(splash.getWidth(), splash.getHeight(), Bitmap.Config.ARGB_8888);
        // The first frame makes the icon's bitmap and starts the circle, the next shows them.
        splash.draw(new Canvas(frame));
        splash.draw(new Canvas(frame));
        int cx = frame.getWidth() / 2, cy = frame.getHeight() / 2;
        int icon = frame.getPixel(cx, cy);
        int color = activity.getResources().getColor(R.color.button_color);
        // 100 px below the centre lies outside the icon and outside the circle as first drawn, so
        // it is white.
        assertEquals(0xFFFFFFFF, frame.getPixel(cx, cy + 100));
        // 1.7 s on the looper clock lets the circle grow past that point, while the icon pixel at
        // the centre must stay the same.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1700));
        splash.draw(new Canvas(frame));
        assertEquals(color, frame.getPixel(cx, cy + 100));
        assertEquals(icon, frame.getPixel(cx, cy));
        // Then it is taken away.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(1, content.getChildCount());

        RecyclerView grid = activity.findViewById(R.id.rv_themes);
        GridLayoutManager manager = (GridLayoutManager) grid.getLayoutManager();
        assertEquals(3, manager.getSpanCount());
        // The span lookup is read only once items exist beyond the first row.
        Screens.idleUntil(() -> grid.getAdapter().getItemCount() > 1);
        // Span 3 of 3 puts position 0 on a row of its own; each theme takes one column.
        assertEquals(3, manager.getSpanSizeLookup().getSpanSize(0));
        assertEquals(1, manager.getSpanSizeLookup().getSpanSize(1));
    }

    @Test
    public void previewHeaderPagesTheScreenshotsAndScrollsByItself() throws Exception {
        ActivityController<ThemeActivity> controller = Screens.start();
        ThemeActivity activity = controller.get();
        ViewPager pager = activity.findViewById(R.id.pr_priview);
        // The page count follows the files in the screen asset folder, while the pager holds only
        // three page views at this point.
        assertEquals(activity.getAssets().list("screen").length, pager.getAdapter().getCount());
        assertEquals(3, pager.getChildCount());

        // Sized from the display: the pager and each phone frame take 60% of its height.
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        int height = (int) (dm.heightPixels * 0.6f);
        assertEquals(height, pager.getLayoutParams().height);
        // The pager is truncated to 60% of the display height, and its width is that height times
        // 0.5924051: 800 px gives 480, and (int) 284.35 gives 284.
        assertEquals((int) (height * 0.5924051f), pager.getLayoutParams().width);
        assertEquals(height, pager.getChildAt(0).findViewById(R.id.im_mobile).getLayoutParams().height);

        // The transformer lifts the centred page and fades the overlay of the others.
        assertEquals(1f, pager.getChildAt(0).findViewById(R.id.layer).getAlpha(), 0.01f);
        // The lift is 20 dp converted with the display density, so it is -20 px at density 1.
        assertEquals(-20f * dm.density, pager.getChildAt(0).getTranslationY(), 0.5f);
        assertEquals(0.4f, pager.getChildAt(1).findViewById(R.id.layer).getAlpha(), 0.01f);

        // Ping-pong every 2.5 s.
        for (int page : new int[]{1, 2, 1, 0, 1}) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
            assertEquals(page, pager.getCurrentItem());
        }
        ImageView screenshot = pager.getChildAt(2).findViewById(R.id.im_screen);
        // The screenshot in the third page loads asynchronously, so it is polled.
        assertTrue(Screens.idleUntil(() -> screenshot.getDrawable() != null));

        // Closed, the screen scrolls no more.
        controller.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        // Another 2.5 s would have moved the pager to page 2, so staying on page 1 shows that
        // destroy stopped the timer.
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void rateButtonRatesOnlyOnRate() throws Exception {
        ThemeActivity activity = Screens.start().get();
        SharedPreferences prefs = activity.getSharedPreferences("_theme", 0);

        activity.findViewById(R.id.btn_rate).performClick();
        Screens.click(Screens.alert(R.string.alert_title_rate), DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.example.theme4", shadowOf(activity).getNextStartedActivity().getDataString());
        // Positive opens this app's store page and counts one rating; the negative answer below
        // leaves the count at 1.
        assertEquals(1, prefs.getInt("_rate_count", 0));

        activity.findViewById(R.id.btn_rate).performClick();
        Screens.click(Screens.alert(R.string.alert_title_rate), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, prefs.getInt("_rate_count", 0));
    }

    @Test
    public void moreMenuSharesUninstallsAndOpensThePolicy() throws Exception {
        ThemeActivity activity = Screens.start().get();
        activity.findViewById(R.id.btn_more).performClick();
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        assertEquals(3, menu.size());

        // performIdentifierAction runs the item's handler as a tap on it would.
        menu.performIdentifierAction(R.id.action_share, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual share intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.sns_share_theme, "com.example.theme4"), share.getStringExtra(Intent.EXTRA_TEXT));

        menu.performIdentifierAction(R.id.action_uninstall, 0);
        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.theme4", uninstall.getDataString());

        menu.performIdentifierAction(R.id.action_policy, 0);
        // The policy page comes from the same server as the theme list.
        assertEquals(System.getProperty("theme.server") + "/privacypolicy.html",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void anAdFollowsAboutHalfOfTheReturnedResults() throws Exception {
        ThemeActivity activity = Screens.start().get();
        // showSplash is logged once, during setup.
        assertEquals(1, logged("StartAppAd", "showSplash"));
        for (int i = 0; i < 40; i++) {
            // Forty returns with request code 11. The ad count is random at about half, so the
            // bounds of 5 to 35 leave room for chance.
            activity.onActivityResult(11, 0, null);
        }
        int ads = logged("StartAppAd", "showAd");
        assertTrue(ads > 4 && ads < 36);
    }
}
