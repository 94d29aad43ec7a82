package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the ad SDK's entry point (no registry serves the SDK): it only logs the init.
 */
public class StartAppSDK {

    /**
     * Only logs; the real SDK initialises itself for ads here.
     */
    public static void init(Context context, String appId, boolean returnAds) {
        Log.i("StartAppSDK", "init " + appId + " returnAds=" + returnAds);
    }
}
