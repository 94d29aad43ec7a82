package com.startapp.android.publish.adsCommon;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.startapp.android.publish.ads.splash.SplashConfig;

/**
 * Stand-in for the ad SDK's ads (no registry serves the SDK). It shows no ads: showSplash shows the
 * config's user-defined screen over the activity for a moment, showAd only logs the call.
 */
public class StartAppAd {

    private static final String TAG = "StartAppAd";
    private static final long SPLASH_MILLIS = 2000L;

    public static void showSplash(Activity activity, Bundle savedInstanceState, SplashConfig config) {
        if (savedInstanceState != null || config.getTheme() != SplashConfig.Theme.USER_DEFINED) {
            return;
        }
        final View splash = activity.getLayoutInflater().inflate(config.getCustomScreen(), null);
        // Clickable, so that the screen below takes no touches while the splash covers it.
        splash.setClickable(true);
        activity.addContentView(splash, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        Log.i(TAG, "showSplash");
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                ((ViewGroup) splash.getParent()).removeView(splash);
            }
        }, SPLASH_MILLIS);
    }

    /**
     * Only logs, unlike the ad SDK, whose showAd displays an interstitial ad.
     */
    public static void showAd(Context context) {
        Log.i(TAG, "showAd: no ad is shown");
    }
}
