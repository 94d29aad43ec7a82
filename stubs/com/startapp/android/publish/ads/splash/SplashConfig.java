package com.startapp.android.publish.ads.splash;

/**
 * Stand-in for the ad SDK's splash settings (no registry serves the SDK): only what the app calls,
 * and the getters that StartAppAd reads.
 */
public class SplashConfig {

    public enum Theme {
        USER_DEFINED
    }

    private Theme theme;
    private int customScreen;

    public static SplashConfig getDefaultSplashConfig() {
        return new SplashConfig();
    }

    public SplashConfig setTheme(Theme theme) {
        this.theme = theme;
        return this;
    }

    public SplashConfig setCustomScreen(int layout) {
        this.customScreen = layout;
        return this;
    }

    public Theme getTheme() {
        return theme;
    }

    public int getCustomScreen() {
        return customScreen;
    }
}
