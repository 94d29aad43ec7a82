/*
 * Fetches a JSON list of themes from a fixed server on a background thread and caches the last
 * downloaded body in the app cache directory. When the device is offline or the download fails, it
 * falls back to that cached body. The text is then parsed into ThemeItem objects, and the result
 * is reported on the main thread through ThemeLoadListener. Parsing also stores a launcher package
 * and action in static fields, which gotoLauncher uses later. Each load gets its own single-thread
 * executor; a new load or cancelLoading shuts the previous one down, and posted callbacks check
 * their own executor, so only the latest uncancelled load reports. Static helpers open store
 * pages, the policy page, the uninstall screen, a share chooser and the clipboard.
 */
package com.example.theme4;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

class ThemeFactory {
    /**
     * Null until a response with a "main" entry has been parsed; gotoLauncher reads whatever value
     * it holds at that moment.
     */
    static String _PACKAGENAME = null;
    static String _THEMEACTION = null;
    // The theme server's address: the system property "theme.server" points it at another host.
    private static final String _HOST = System.getProperty("theme.server", "http://203.0.113.10");
    private static final String _URL = _HOST + "/ss.json";
    private static final String _URL_POLICY = _HOST + "/privacypolicy.html";
    /**
     * The only instance; the static load and cancel entry points share its mExecutorService
     * through it.
     */
    private static ThemeFactory _instance = new ThemeFactory();
    /**
     * Executor of the most recent load, replaced on each load; shutting it down is what marks that
     * load as cancelled.
     */
    private ExecutorService mExecutorService;
    /**
     * Bound to the main looper, so listener callbacks run on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Fields start as empty strings and the current time, and parseTheme overwrites them from the
     * JSON entry.
     */
    static class ThemeItem {
        String name;
        String packageName;
        long time;
        String thumb;

        ThemeItem() {
            this.packageName = "";
            this.time = System.currentTimeMillis();
            this.name = "";
            this.thumb = "";
        }
    }

    interface ThemeLoadListener {
        void onError();

        void onSuccess(List<ThemeItem> list);
    }

    private ThemeFactory() {
    }

    /**
     * Returns true only when an active network exists and reports itself connected; any exception
     * thrown while querying yields false.
     */
    static boolean isNetworkAvailable(Context context) {
        boolean isAvailable = false;
        try {
            ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = mgr.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                isAvailable = true;
            }
        } catch (Exception e) {
        }
        return isAvailable;
    }

    static void cancelLoading() {
        _instance.cancel();
    }

    static void loadOtherTheme(Context c, ThemeLoadListener callback) {
        _instance.load(c, callback);
    }

    /**
     * Uses shutdown rather than shutdownNow, so a running download is not interrupted; its result
     * is dropped later because the callbacks see isShutdown.
     */
    private void cancel() {
        // Also after the task has ended: its result may still wait on the main thread.
        if (this.mExecutorService != null) {
            this.mExecutorService.shutdown();
        }
    }

    private void load(final Context c, final ThemeLoadListener callback) {
        cancel();
        // Held in a local as well, so that the task's callbacks test the executor they ran on
        // rather than whatever mExecutorService points to after a later load.
        final ExecutorService executor = this.mExecutorService = Executors.newSingleThreadExecutor();
        this.mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                String response = null;
                // Only a downloaded body is written to the cache, so a cached response is never
                // written back over itself.
                if (ThemeFactory.isNetworkAvailable(c) && (response = loadFromWeb(ThemeFactory._URL)) != null) {
                    cacheThemesJson(c, response);
                }
                // Fall back to the last cached response when offline or the download failed
                if (response == null) {
                    response = readCacheThemesJson(c);
                }
                // No response, or one that doesn't parse, is an error
                final List<ThemeItem> items = response == null ? null : parseTheme(c, response);
                if (items == null) {
                    showError(executor, callback);
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A cancelled load hands nothing on.
                            if (!executor.isShutdown()) callback.onSuccess(items);
                        }
                    });
                }
            }
        });
    }

    /**
     * Posts onError to the main thread, and skips it if that executor has since been shut down.
     */
    void showError(final ExecutorService executor, final ThemeLoadListener callback) {
        this.mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!executor.isShutdown()) callback.onError();
            }
        });
    }

    /**
     * The "themes" array is required: a missing key or any malformed entry throws, and the whole
     * result becomes null. A missing "main" leaves the static fields unchanged. Entries whose
     * "pack" is installed and enabled are skipped, and absent fields become "" or 0 through the
     * opt getters. An empty array yields an empty list, not null, so onSuccess still fires.
     */
    private List<ThemeItem> parseTheme(Context c, String response) {
        List<ThemeItem> themeItems = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(response);
            if (json.has("main")) {
                // "main" holds a Base64-encoded JSON object with the launcher's package and action
                String main = json.getString("main");
                // Decoded with Android's Base64 DEFAULT flags; the bytes become a String in the
                // platform default charset.
                String themeMainMessage = new String(Base64.decode(main.getBytes(), Base64.DEFAULT));
                JSONObject jsonLauncherObj = new JSONObject(themeMainMessage);
                _PACKAGENAME = jsonLauncherObj.getString("package");
                _THEMEACTION = jsonLauncherObj.getString("action");
            }
            JSONArray jarr = json.getJSONArray("themes");
            int count = jarr.length();
            for (int i = 0; i < count; i++) {
                JSONObject obj = jarr.getJSONObject(i);
                String packageName = obj.optString("pack");
                if (!isInstalled(c, packageName)) {
                    ThemeItem item = new ThemeItem();
                    item.packageName = packageName;
                    item.name = obj.optString("title");
                    item.thumb = obj.optString("thumb");
                    item.time = obj.optLong("time");
                    themeItems.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // Reverses the file order: entries A, B and C, none installed, come back as C, B, A.
        if (themeItems.size() > 1) {
            Collections.reverse(themeItems);
        }
        return themeItems;
    }

    /**
     * A null context or name gives false. For an unknown package getPackageInfo throws, the
     * exception is swallowed and the result is false. An installed but disabled app also counts as
     * absent, so its theme stays in the list.
     */
    static boolean isInstalled(Context c, String pname) {
        PackageInfo packageInfo = null;
        if (c == null || pname == null) {
            return false;
        }
        try {
            PackageManager pm = c.getPackageManager();
            packageInfo = pm.getPackageInfo(pname, PackageManager.GET_META_DATA);
        } catch (Exception e) {
        }
        return packageInfo != null && packageInfo.applicationInfo != null && packageInfo.applicationInfo.enabled;
    }

    /**
     * Returns the body only on HTTP 200; any other status or any exception returns null. Lines are
     * joined with their terminators dropped, so the body comes back as one line, and the
     * connection is disconnected in every case.
     */
    private String loadFromWeb(String webAddress) {
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(webAddress);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("Content-length", "0");
            urlConnection.setUseCaches(true);
            urlConnection.setAllowUserInteraction(false);
            // 100000 ms, that is 100 seconds each for connecting and for reading.
            urlConnection.setConnectTimeout(100000);
            urlConnection.setReadTimeout(100000);
            urlConnection.connect();
            int responseCode = urlConnection.getResponseCode();
            if (responseCode == 200) {
                InputStream is = urlConnection.getInputStream();
                BufferedReader reader = null;
                StringBuffer builder = new StringBuffer();
                try {
                    reader = new BufferedReader(new InputStreamReader(is));
                    while (true) {
                        String s = reader.readLine();
                        if (s == null) {
                            break;
                        }
                        builder.append(s);
                    }
                } catch (IOException e) {
                    // A read error returns nothing, so a cut-off response neither reaches the cache
                    // nor passes for the list
                    e.printStackTrace();
                    return null;
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e2) {
                            e2.printStackTrace();
                        }
                    }
                }
                return builder.toString();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return null;
    }

    /**
     * Tries the store app's details URI with request code 12. If no activity handles it, the
     * thrown exception opens the web details page instead, without a result. A null item does
     * nothing.
     */
    static void gotoTheme(Activity ac, ThemeItem item) {
        if (item != null) {
            try {
                ac.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + item.packageName)), 12);
            } catch (Exception e) {
                ac.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + item.packageName)));
            }
        }
    }

    /**
     * Same flow, but request code 11 lets onActivityResult tell this path apart from the ThemeItem
     * one.
     */
    static void gotoTheme(Activity ac, String packageName) {
        if (packageName != null) {
            try {
                ac.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)), 11);
            } catch (Exception e) {
                ac.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            }
        }
    }

    /**
     * The clipboard copy happens only when the store intent starts, because an exception skips it.
     * Before any parse has set _PACKAGENAME, string concatenation puts the text "null" into both
     * URIs.
     */
    static void gotoLauncher(Activity ac) {
        if (ac != null) {
            try {
                ac.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + _PACKAGENAME)));
                copyThemeToClipboard(ac);
            } catch (Exception e) {
                ac.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + _PACKAGENAME)));
            }
        }
    }

    /**
     * Any failure to start the viewer is ignored.
     */
    static void privacyPolicy(Activity ac) {
        if (ac != null) {
            try {
                ac.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(_URL_POLICY)));
            } catch (Exception e) {
            }
        }
    }

    /**
     * Opens the system uninstall screen for this app's own package; failures are ignored.
     */
    static void uninstall(Activity ac) {
        if (ac != null) {
            try {
                ac.startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + ac.getPackageName())));
            } catch (Exception e) {
            }
        }
    }

    /**
     * The shared text is the sns_share_theme string formatted with this app's package name;
     * failures are ignored.
     */
    static void shareTheme(Activity ac) {
        if (ac != null) {
            try {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, ac.getString(R.string.sns_share_theme, ac.getPackageName()));
                ac.startActivity(Intent.createChooser(share, "Via"));
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns file names, not paths, under the asset folder "screen"; there is an empty list when
     * none exist or listing fails. The non-empty list from Arrays.asList is fixed-size.
     */
    static List<String> getScreenShots(Context c) {
        try {
            String[] list = c.getAssets().list("screen");
            if (list != null && list.length > 0) {
                return Arrays.asList(list);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Creates the cache folder as a side effect; returns null when there is no cached file or the
     * read throws.
     */
    private String readCacheThemesJson(Context c) {
        File cacheDir = new File(c.getCacheDir(), ".cache");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        File myFile = new File(cacheDir, ".response.json");
        if (myFile.exists()) {
            try {
                return readFromFile(myFile);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    private void cacheThemesJson(Context c, String response) {
        File cacheDir = new File(c.getCacheDir(), ".cache");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        File myFile = new File(cacheDir, ".response.json");
        writeToFile(myFile, response);
    }

    /**
     * On API 26 and later, CREATE plus TRUNCATE_EXISTING makes a shorter body replace an old one
     * completely. If that throws, or on older versions, the stream copy below runs;
     * FileOutputStream also truncates.
     */
    @SuppressLint({"NewApi"})
    private void writeToFile(File file, String data) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                Files.write(Paths.get(file.getAbsolutePath()), data.getBytes("UTF-8"), StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
                return;
            } catch (Exception e) {
            }
        }
        try {
            InputStream in = new ByteArrayInputStream(data.getBytes("UTF-8"));
            OutputStream out = new FileOutputStream(file);
            // For a ByteArrayInputStream, available() is the whole remaining length, so the single
            // read copies all of the data.
            byte[] buffer = new byte[in.available()];
            in.read(buffer);
            out.write(buffer);
            in.close();
            out.close();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * On API 26 and later the whole file is read in the platform charset. An empty result falls
     * through to the line reader, which appends '\n' after each line; the cached body is a single
     * line, so both paths give the same JSON.
     */
    @SuppressLint({"NewApi"})
    private String readFromFile(File file) throws IOException {
        if (!file.exists()) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String data = new String(Files.readAllBytes(Paths.get(file.getAbsolutePath())));
            if (data != null && !data.isEmpty()) {
                return data;
            }
        }
        StringBuilder text = new StringBuilder();
        BufferedReader br = new BufferedReader(new FileReader(file));
        while (true) {
            String line = br.readLine();
            if (line != null) {
                text.append(line);
                text.append('\n');
            } else {
                br.close();
                return text.toString();
            }
        }
    }

    /**
     * Puts this app's own package name on the clipboard under the label "package"; errors are
     * ignored.
     */
    static void copyThemeToClipboard(Context context) {
        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("package", context.getPackageName());
            clipboard.setPrimaryClip(clip);
        } catch (Exception e) {
        }
    }
}
