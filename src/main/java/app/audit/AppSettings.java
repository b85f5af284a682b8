/*
 * Gives process-wide access to app values and SharedPreferences files. Most values are cached in
 * static fields on first read, so later calls skip the lookup. Every preference file name starts
 * with the package name: '.GlobalPrefs' for shared settings such as LastAppUrl, '.AppPrefs.' plus
 * the app ID for per-app settings such as LastRootServer, and '.SitePrefs.' plus a caller's id.
 * The app ID comes from the app URL, which is read from the global file, so getAppUrl runs before
 * any per-app file can be named. Every lookup goes through TordelorApplication.instance, which
 * must be set before the first call.
 */
package app.audit;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import edu.sfsu.m.R;

import welbemex.tordelor.application.TordelorApplication;

import app.utils.UrlUtils;

import logging.Log2;

public final class AppSettings {
    /**
     * Lazy caches: null means not loaded yet, and once set, no method here clears them.
     */
    public static volatile String packageName = null;
    public static volatile String rootServer = null;
    public static volatile String appUrl = null;
    /**
     * Holds "small" or "large" once getUserAgent has run.
     */
    public static String deviceSize = null;
    public static volatile String userAgent = null;
    public static volatile String appName = null;
    public static volatile String useLegacyNavigation = null;

    public static String getUserAgent() {
        if (userAgent == null) {
            TordelorApplication app = TordelorApplication.instance;
            if (deviceSize == null) {
                // Bit 4 of the screen layout decides between the small and the large variant
                int size = (app.getResources().getConfiguration().screenLayout & 4) > 0 ? 1 : 0;
                if (size != 0) {
                    if (size == 1) {
                        deviceSize = "large";
                    }
                } else {
                    deviceSize = "small";
                }
            }
            // Only the exact text "large" selects the tablet label.
            String deviceName = deviceSize.equals("large") ? "Tordelor Android Tablet" : "Tordelor Android";
            // Built once and cached, e.g. "<base agent> TordelorVersion/2.11 (Tordelor Android)
            // TordelorOSVersion/<release> TordelorAppVersion/<version> (<package>)".
            String prefix = app.getUserAgent() + " TordelorVersion/" + "2.11" +
                        " (" + deviceName + ")" +
                        " TordelorOSVersion/" + Build.VERSION.RELEASE +
                        " TordelorAppVersion/";
            PackageManager packageManager = TordelorApplication.instance.getPackageManager();
            String appVersion = "Unknown";
            try {
                appVersion = packageManager.getPackageInfo(TordelorApplication.instance.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                // the version stays "Unknown"
            }
            userAgent = prefix + appVersion + " (" + getPackageName() + ")";
        }
        return userAgent;
    }

    /**
     * Read from the string resource on each call rather than from the appName field.
     */
    public static String getAppName() {
        return TordelorApplication.instance.getResources().getString(R.string.app_name);
    }

    /**
     * Derives an ID from the app URL's host and port with each ':' replaced by '-', so a host-port
     * text of "h:8443" becomes "h-8443". Returns null when there is no app URL, or when parsing
     * throws, after logging the error.
     */
    public static String getAppId() {
        try {
            if (getAppUrl() != null) {
                Uri uri = Uri.parse(getAppUrl());
                String baseURI = UrlUtils.hostWithPort(uri);
                return baseURI.replace(':', '-');
            }
        } catch (Exception e) {
            Log2.debug("Error getting ID for app: " + e.toString());
        }
        return null;
    }

    public static String getAppUrl() {
        // The saved LastAppUrl from the global preferences wins over the built-in Tordelor URL. Once
        // set, later preference changes are not re-read.
        if (appUrl == null) {
            // Reads the same global file that saveGlobalPreference writes.
            SharedPreferences savedPrefs = TordelorApplication.instance.getSharedPreferences(AppSettings.getPackageName() + ".GlobalPrefs", 0);
            if (savedPrefs != null) {
                appUrl = savedPrefs.getString("LastAppUrl", null);
                if (appUrl != null) {
                    Log2.debug("Load from persistent global storage: | Key: LastAppUrl | Value: " + appUrl);
                }
            }

            if (appUrl == null) {
                appUrl = TordelorApplication.getTordelorUrl();
            }
            Log2.debug("Set mAppURL to: " + appUrl);
        }
        return appUrl;
    }

    /**
     * The app URL last used: the saved LastAppUrl, else the built-in Tordelor URL (see getAppUrl).
     */
    public static String getLastUsedUrl() {
        return getAppUrl();
    }

    /**
     * Cached after the first call, since the application's package name does not change while the
     * process runs.
     */
    public static String getPackageName() {
        if (AppSettings.packageName == null) {
            AppSettings.packageName = TordelorApplication.instance.getPackageName();
        }
        return AppSettings.packageName;
    }

    /**
     * Returns null when no app ID can be derived, so callers must handle a missing file.
     */
    public static SharedPreferences getAppPreferences() {
        if (AppSettings.getAppId() != null) {
            String pr = AppSettings.getPackageName() + ".AppPrefs." + AppSettings.getAppId();
            return TordelorApplication.instance.getSharedPreferences(pr, 0);
        }
        return null;
    }

    public static SharedPreferences getGlobalPreferences() {
        String pr = AppSettings.getPackageName() + ".GlobalPrefs";
        return TordelorApplication.instance.getSharedPreferences(pr, 0);
    }

    /**
     * Each id gets its own file, and the id is appended as given, without encoding.
     */
    public static SharedPreferences getSitePreferences(String id) {
        String pr = AppSettings.getPackageName() + ".SitePrefs." + id;
        return TordelorApplication.instance.getSharedPreferences(pr, 0);
    }

    /**
     * Reads a string from the per-app file named with the current app ID and logs the value read.
     * defaultVal is returned when the key is absent.
     */
    public static String loadAppPreference(String key, String defaultVal) {
        SharedPreferences savedPrefs = null;
        String pr = getPackageName() + ".AppPrefs." + getAppId();
        savedPrefs = TordelorApplication.instance.getSharedPreferences(pr, 0);

        if (savedPrefs != null) {
            String val = savedPrefs.getString(key, defaultVal);
            Log2.debug("Load from persistent app-wide storage: | Key: " + key + " | Value: " + val);
            return val;
        }
        return defaultVal;
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so
     * no result or error comes back.
     */
    public static void saveGlobalPreference(String key, String val) {
        SharedPreferences savedPrefs = null;
        String pr = getPackageName() + ".GlobalPrefs";
        savedPrefs = TordelorApplication.instance.getSharedPreferences(pr, 0);

        if (savedPrefs != null) {
            SharedPreferences.Editor editor = savedPrefs.edit();
            editor.putString(key, val);
            editor.apply();
            Log2.debug("Saved to persistent global storage: | Key: " + key + " | Value: " + val);
        }
    }

    /**
     * Cached on first call. With no saved LastRootServer, it falls back to getTordelorUrl().
     */
    public static String getRootServer() {
        if (rootServer == null) {
            rootServer = loadAppPreference("LastRootServer", TordelorApplication.getTordelorUrl());
        }
        return rootServer;
    }

    /**
     * Writes to the same per-app file that getRootServer reads, but leaves the cached rootServer
     * as it is, so getRootServer keeps returning its earlier value in this process. Nothing is
     * written when no app ID exists.
     */
    public static void saveRootServer(String serverURL) {
        SharedPreferences savedPrefs = AppSettings.getAppPreferences();
        if (savedPrefs != null) {
            String key = "LastRootServer";
            SharedPreferences.Editor editor = savedPrefs.edit();
            editor.putString(key, serverURL);
            editor.apply();
            Log2.debug("Saved to persistent app-wide storage: | Key: " + key + " | Value: " + serverURL);
        }
    }

    public static boolean isLegacyNavigationEnabled() {
        // A missing or "true" preference returns true and is not cached. Any other text is cached,
        // and the result is its boolean value, so a cached "false" gives false.
        if (useLegacyNavigation == null) {
            String modelFromServer = loadAppPreference("UseLegacyNavigation", null);

            // Boolean.valueOf ignores case, so "TRUE" also counts as true here.
            if (modelFromServer == null || Boolean.valueOf(modelFromServer)) {
                return true;
            }

            Log2.debug("mUseLegacyNavigationAPI is null, using saved preference: " + modelFromServer);
            useLegacyNavigation = modelFromServer;
        }

        return Boolean.valueOf(useLegacyNavigation);
    }
}
