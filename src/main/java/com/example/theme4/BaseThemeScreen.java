/*
 * Runs the theme picker screen. It starts the ad SDK and a splash, fills a three-column grid from
 * PreviewAdapter, and loads the other themes through ThemeFactory. The adapter's buttons call back
 * into onApply, showMoreOption and showRateAlert. Shared preferences "_theme" carry state across
 * launches: onApply writes "applied" and "_apply_time", onCreate reads them together with
 * "_rate_count" to decide whether to offer a rate prompt, and showRateAlert clears the flag and
 * counts ratings. Subclasses supply only the id passed to the SDK, through initId.
 */
package com.example.theme4;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.startapp.android.publish.ads.splash.SplashConfig;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.util.List;
import java.util.Random;

public abstract class BaseThemeScreen extends Activity {


    /**
     * Set in onCreate; the span lookup and the load callback both read it.
     */
    private PreviewAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Uses the id from the subclass and runs ahead of the splash call further down.
        StartAppSDK.init(this, initId(), true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_screen);

        SplashConfig config = SplashConfig.getDefaultSplashConfig()
                .setTheme(SplashConfig.Theme.USER_DEFINED)
                .setCustomScreen(R.layout.layout_loadingview);

        StartAppAd.showSplash(this, savedInstanceState, config);

        RecyclerView recyclerView = findViewById(R.id.rv_themes);
        mAdapter = new PreviewAdapter(this);

        GridLayoutManager manager = new GridLayoutManager(this, 3);
        // Three columns in all: the lookup below lets the preview row span the full width while
        // each theme cell takes one column.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Position 0 is the preview, so it gets 3; with themes loaded, positions 1, 2 and
                // 3 fill the next row one cell each.
                return mAdapter.getItemViewType(position) == PreviewAdapter.TYPE_ITEMS ? 1 : 3;
            }
        });

        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(mAdapter);

        final SharedPreferences mpref = getSharedPreferences("_theme", MODE_PRIVATE);
        // True only after a successful onApply; showRateAlert sets it back to false.
        boolean applied = mpref.getBoolean("applied", false);

        if(applied){
            long time = mpref.getLong("_apply_time", 0L);
            int count = mpref.getInt("_rate_count", 0);

            // The window is five minutes in ms. With _apply_time 6 minutes ago and _rate_count 2,
            // applied stays true; 3 minutes ago, or a count of 5, turns it off.
            boolean ok = System.currentTimeMillis() - time > 5*60 * 1000L;
            applied = applied && ok && count < 5;
        }

        // The themes load on every start; the possible rate prompt comes only when there is no
        // saved instance state.
        load(savedInstanceState == null && applied);
    }

    /**
     * Id handed to StartAppSDK.init; each subclass returns its own.
     */
    protected abstract String initId() ;

    @Override
    protected void onDestroy() {
        // Cancels the ThemeFactory loading that load() starts.
        ThemeFactory.cancelLoading();
        super.onDestroy();
    }

    /**
     * Shown by onApply when the target package is not installed. Yes hands off to
     * ThemeFactory.gotoLauncher, and No only closes the dialog.
     */
    void showInstallAlert() {
        final AlertDialog alert = new AlertDialog.Builder(this)
                .setTitle(R.string.alert_title_launcher)
                .setMessage(R.string.alert_message_launcher)
                .setPositiveButton(R.string.alert_btn_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ThemeFactory.gotoLauncher(BaseThemeScreen.this);
                    }
                })
                .setNegativeButton(R.string.alert_btn_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();

        // show() is posted through runOnUiThread, so the dialog appears on the UI thread even when
        // the caller runs elsewhere; the other alerts below do the same.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alert.show();
            }
        });
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Shows an ad on about half of the results, decided by a fresh coin flip each time.
        if(new Random().nextBoolean())
            StartAppAd.showAd(this);
    }

    void onApply() {

        // No package name yet is handled like a failed load, so the user gets the retry dialog.
        if (ThemeFactory._PACKAGENAME == null) {
            showNetworkAlert();
            return;
        }

        if (ThemeFactory.isInstalled(this, ThemeFactory._PACKAGENAME)) {
            try {
                SharedPreferences mpref = getSharedPreferences("_theme", MODE_PRIVATE);
                // Targets that package with ThemeFactory._THEMEACTION and passes this app's
                // package name under "package".
                startActivity(new Intent(ThemeFactory._THEMEACTION).putExtra("package", getPackageName()).setPackage(ThemeFactory._PACKAGENAME));
                // Written only after startActivity returns, so a failed start records no apply and
                // skips finish().
                mpref.edit().putBoolean("applied", true).putLong("_apply_time", System.currentTimeMillis()).apply();
                finish();
            } catch (Exception ignored) {
            }
        } else {
            showInstallAlert();
        }
    }
    /**
     * showRate can be true only when called from onCreate; retries pass false, so a retry never
     * brings up the rate prompt.
     */
    private void load(final boolean showRate) {
        ThemeFactory.loadOtherTheme(this, new ThemeFactory.ThemeLoadListener() {
            @Override
            public void onSuccess(List<ThemeFactory.ThemeItem> theme) {
                // An empty list leaves the grid as it was and shows no prompt.
                if(theme.size() > 0){
                    mAdapter.setItems(theme);
                    if(showRate) showRateAlert();
                }
            }

            @Override
            public void onError() {
                showNetworkAlert();
            }
        });
    }

    /**
     * Popup with share, uninstall and privacy items; any other id returns false, so the menu
     * treats it as unhandled.
     */
    void showMoreOption(View anchor) {

        PopupMenu menu = new PopupMenu(this, anchor);
        menu.getMenuInflater().inflate(R.menu.menu, menu.getMenu());

        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                boolean handled;
                if (item.getItemId() == R.id.action_share)
                {
                    ThemeFactory.shareTheme(BaseThemeScreen.this);
                    handled = true;
                } else if (item.getItemId() == R.id.action_uninstall) {
                    ThemeFactory.uninstall(BaseThemeScreen.this);
                    handled = true;
                } else if (item.getItemId() == R.id.action_policy) {
                    ThemeFactory.privacyPolicy(BaseThemeScreen.this);
                    handled = true;
                } else {
                    handled = false;
                }
                return handled;
            }
        });
        menu.show();
    }


    /**
     * Retry calls load(false) again, and Later only closes the dialog.
     */
    void showNetworkAlert() {
        final AlertDialog alert = new AlertDialog.Builder(this)
                .setTitle(R.string.alert_title_error)
                .setMessage(R.string.alert_message_error)
                .setPositiveButton(R.string.alert_btn_retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        load(false);
                    }
                })
                .setNegativeButton(R.string.alert_btn_later, null)
                .create();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alert.show();
            }
        });
    }

    /**
     * Clears "applied" and restamps the time before showing, so the onCreate check fails until the
     * next apply. The preview's rate button can also open this at any time.
     */
    void showRateAlert() {
        final SharedPreferences mpref = getSharedPreferences("_theme", MODE_PRIVATE);
        mpref.edit().putBoolean("applied", false).putLong("_apply_time", System.currentTimeMillis()).apply();

        final AlertDialog alert = new AlertDialog.Builder(this)
                .setTitle(R.string.alert_title_rate)
                .setMessage(R.string.alert_message_rate)
                .setPositiveButton(R.string.alert_btn_rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ThemeFactory.gotoTheme(BaseThemeScreen.this, getPackageName());
                        // Only the rate button adds to the count; once it reaches 5, onCreate
                        // stops prompting.
                        int count = mpref.getInt("_rate_count", 0);
                        mpref.edit().putInt("_rate_count", count+1).apply();
                    }
                })
                .setNegativeButton(R.string.alert_btn_no, null)
                .create();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alert.show();
            }
        });
    }

}
