/*
 * Holds the current site's state in static volatile fields and keeps it in step with per-site
 * SharedPreferences. setBaseUrl normalises the URL, derives siteId and resets cached hashes, menus
 * and theme. siteId then selects the preference set that getPreference, savePreference and
 * removePreference use. The getters restore menus, state hash and theme lazily from preferences
 * stored as a JSON object keyed by a hash, and accept the data only when that hash fits. The hash
 * setters drop stored copies that a new hash makes stale. Theme changes are published through
 * themeLiveData and a ThemeUpdateNotifier posted to SiteTheme.handler.
 */
package tordelor.site;

import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import app.audit.AppSettings;
import app.auth.HttpRequestFactory;
import app.utils.UrlUtils;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import logging.Log2;

import welbemex.tordelor.application.TordelorApplication;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

import org.json.JSONObject;

import page.Labeled;
import page.PageInfo;

public final class TordelorSite {
    /**
     * Built by setBaseUrl from the host part and the path; every preference helper passes it to
     * AppSettings.getSitePreferences.
     */
    public static volatile String siteId;
    public static volatile String baseUrl;
    public static volatile String homeUrl;
    /**
     * Starts empty, but setBaseUrl sets it to null when given an empty URL.
     */
    public static volatile String title = "";
    public static volatile String authFailedUrl = "";
    /**
     * In the hash fields below, null means unknown, and their setters treat a null current value
     * as a change.
     */
    public static volatile String deployHash = null;
    public static volatile String stateHash = null;
    public static volatile String navigationMenuHash = null;
    public static volatile String userMenuHash = null;
    public static volatile String siteConfigHash = null;
    /**
     * Kept as the string that was received; setUnreadMessageCount only stores non-negative
     * integers.
     */
    public static volatile String unreadMessageCount = null;
    public static volatile Labeled navigationMenu = null;
    public static volatile Labeled userMenu = null;
    public static volatile SiteTheme siteTheme = null;
    /**
     * Fields initialise in order, so this flow starts with a null theme; setSiteTheme and
     * setBaseUrl update it whenever siteTheme changes.
     */
    public static volatile MutableStateFlow<SiteTheme> themeLiveData = StateFlowKt.MutableStateFlow(siteTheme);
    public static volatile String pendingSite;
    /**
     * setBaseUrl empties this list when given an empty URL.
     */
    public static final ArrayList<SiteMenuListener> menuListeners = new ArrayList<>();

    /**
     * Callbacks for menu changes, registered through menuListeners.
     */
    public interface SiteMenuListener {
        void navigationMenuUpdate(Labeled navigationMenu);

        void userMenuUpdate(Labeled userMenu);
    }

    /**
     * The instance holds no fields; construction acts on the static state. A null baseURL returns
     * at once and leaves all state as it was.
     */
    public TordelorSite(String baseURL) throws MalformedURLException {
        if (baseURL == null) {
            return;
        }

        // Runs first so siteId names the new site's preferences before SiteInfo is read.
        setBaseUrl(baseURL);

        Log2.info("site constructor running " + baseURL);

        String si = getPreference("SiteInfo");

        if (si != null) {
            try {
                JSONObject SiteInfo = new JSONObject(si);
                // getString throws when title is absent; the catch logs it and homeUrl is then
                // left as it was.
                title = SiteInfo.getString("title");

                if (SiteInfo.has("homeURL")) {
                    homeUrl = SiteInfo.getString("homeURL");
                } else {
                    Log2.warning("no home url in saved JSON");
                    homeUrl = TordelorApplication.getDefaultHomeUrl();
                }
            } catch (Exception e) {
                Log2.warning("Error parsing saved site: " + e.toString());
            }
        }
    }

    /**
     * Returns the cached menu when both it and its hash are set; otherwise it parses the
     * NavigationMenu preference, stored as {hash: menuData}. With legacy navigation off, the field
     * is returned without any loading.
     */
    public static Labeled getNavigationMenu() {
        if (AppSettings.isLegacyNavigationEnabled()) {
            if (navigationMenuHash == null || navigationMenu == null) {
                String nm = getPreference("NavigationMenu");

                if (nm != null) {
                    try {
                        JsonFactory factory = new JsonFactory();
                        ObjectMapper mapper = new ObjectMapper(factory);
                        factory.setCodec(mapper);
                        JsonParser parser = factory.createParser(nm);
                        JsonNode rootNode = parser.readValueAsTree();

                        if (rootNode != null && !rootNode.isNull()) {
                            Iterator<String> fields = rootNode.fieldNames();
                            // Only the first key is used. An empty object makes next() throw, and
                            // the catch below logs that.
                            String hash = fields.next();

                            if (hash != null) {
                                JsonNode menuParsedData = rootNode.get(hash);

                                if (menuParsedData != null && !menuParsedData.isNull()) {
                                    Labeled mu = PageInfo.parse(menuParsedData);
                                    // Hash and menu are set together, so the next call returns the
                                    // cache without reparsing.
                                    navigationMenuHash = hash;
                                    navigationMenu = mu;
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log2.error("Error loading navigation menu data from persistent storage: " + e.toString() + " | " + Arrays.toString(e.getStackTrace()));
                    }
                }
            }
        }

        return navigationMenu;
    }

    /**
     * Returns null both when no preference set exists for siteId and when the key is absent.
     */
    public static String getPreference(String key) {
        SharedPreferences prefs = AppSettings.getSitePreferences(siteId);

        if (prefs != null) {
            return prefs.getString(key, null);
        }

        return null;
    }

    /**
     * Loads LastKnownStateHash from preferences only while the field is null and legacy navigation
     * is on; otherwise it returns the field as it is.
     */
    public static String getStateHash() {
        if (AppSettings.isLegacyNavigationEnabled()) {
            if (stateHash == null) {
                String hash = getPreference("LastKnownStateHash");

                if (hash != null) {
                    stateHash = hash;
                }
            }
        }

        return stateHash;
    }

    /**
     * Restores the theme once, when none is held. With legacy navigation on, the SiteTheme entry
     * must be keyed by siteConfigHash; otherwise the LegacySiteTheme entry must be keyed by
     * stateHash. For example, a stored {"abc": {...}} is restored when the current hash is "abc"
     * or null, and deleted when the current hash is "xyz".
     */
    public static SiteTheme getSiteTheme() {
        if (siteTheme == null) {
            if (AppSettings.isLegacyNavigationEnabled()) {
                String savedLegacyTheme = getPreference("SiteTheme");

                if (savedLegacyTheme != null) {
                    try {
                        SiteTheme st = new SiteTheme();

                        JsonFactory factory = new JsonFactory();
                        ObjectMapper mapper = new ObjectMapper(factory);
                        factory.setCodec(mapper);
                        JsonParser parser = factory.createParser(savedLegacyTheme);
                        JsonNode rootNode = parser.readValueAsTree();

                        if (rootNode != null && !rootNode.isNull()) {
                            Iterator<String> fields = rootNode.fieldNames();
                            String hash = fields.next();

                            // A null current hash accepts whatever hash was stored.
                            if (hash != null && (siteConfigHash == null || siteConfigHash != null && siteConfigHash.equals(hash))) {
                                JsonNode themeParsedData = rootNode.get(hash);

                                if (themeParsedData != null && !themeParsedData.isNull()) {
                                    st.restore(themeParsedData);
                                    // setSiteTheme publishes the theme to themeLiveData;
                                    // saveSiteTheme then rewrites the entry under the current
                                    // hash, which can be null here, so nothing may be written.
                                    setSiteTheme(st);
                                    saveSiteTheme(themeParsedData);

                                    // Listener callbacks run via SiteTheme.handler rather than on
                                    // the calling thread, and no post is made when no listener is
                                    // registered.
                                    if (SiteTheme.listeners.size() > 0) {
                                        SiteTheme.handler.post(new ThemeUpdateNotifier());
                                    }

                                    Log2.info("Successfully restored theme from persistent storage");
                                }
                            } else {
                                Log2.info("Theme site config API hash did not match current site config API hash, theme not restored");
                                removePreference("SiteTheme");
                            }
                        }
                    } catch (Exception e) {
                        Log2.error("Error loading theme data from persistent storage: " + e.toString() + " | " + Arrays.toString(e.getStackTrace()));
                    }
                }
            } else {
                // Branch used when legacy navigation is off: it reads the stateHash field
                // directly, and getStateHash would not load it from preferences in this mode
                // anyway.
                String savedTheme = getPreference("LegacySiteTheme");

                if (savedTheme != null) {
                    try {
                        SiteTheme st = new SiteTheme();

                        JsonFactory factory = new JsonFactory();
                        ObjectMapper mapper = new ObjectMapper(factory);
                        factory.setCodec(mapper);
                        JsonParser parser = factory.createParser(savedTheme);
                        JsonNode rootNode = parser.readValueAsTree();

                        if (rootNode != null && !rootNode.isNull()) {
                            Iterator<String> fields = rootNode.fieldNames();
                            String hash = fields.next();

                            // As above, a null stateHash accepts any stored key.
                            if (hash != null && (stateHash == null || stateHash != null && stateHash.equals(hash))) {
                                JsonNode themeParsedData = rootNode.get(hash);

                                if (themeParsedData != null && !themeParsedData.isNull()) {
                                    st.restore(themeParsedData);
                                    setSiteTheme(st);
                                    saveSiteTheme(themeParsedData);

                                    if (SiteTheme.listeners.size() > 0) {
                                        SiteTheme.handler.post(new ThemeUpdateNotifier());
                                    }

                                    Log2.info("Successfully restored theme from persistent storage");
                                }
                            } else {
                                Log2.info("Theme statehash did not match current statehash, theme not restored");
                                removePreference("LegacySiteTheme");
                            }
                        }
                    } catch (Exception e) {
                        Log2.error("Error loading theme data from persistent storage: " + e.toString() + " | " + Arrays.toString(e.getStackTrace()));
                    }
                }
            }
        }

        return siteTheme;
    }

    /**
     * Same lazy restore as getNavigationMenu, using the UserMenu preference and the userMenuHash
     * field.
     */
    public static Labeled getUserMenu() {
        if (AppSettings.isLegacyNavigationEnabled()) {
            if (userMenuHash == null || userMenu == null) {
                String um = getPreference("UserMenu");

                if (um != null) {
                    try {
                        JsonFactory factory = new JsonFactory();
                        ObjectMapper mapper = new ObjectMapper(factory);
                        factory.setCodec(mapper);
                        JsonParser parser = factory.createParser(um);
                        JsonNode rootNode = parser.readValueAsTree();

                        if (rootNode != null && !rootNode.isNull()) {
                            Iterator<String> fields = rootNode.fieldNames();
                            String hash = fields.next();

                            if (hash != null) {
                                JsonNode menuParsedData = rootNode.get(hash);

                                if (menuParsedData != null && !menuParsedData.isNull()) {
                                    Labeled mu = PageInfo.parse(menuParsedData);
                                    userMenuHash = hash;
                                    userMenu = mu;
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log2.error("Error loading user menu data from persistent storage: " + e.toString() + " | " + Arrays.toString(e.getStackTrace()));
                    }
                }
            }
        }

        return userMenu;
    }

    /**
     * apply() commits asynchronously; when no preference set exists for siteId nothing is removed
     * and nothing is logged.
     */
    public static void removePreference(String key) {
        SharedPreferences prefs = AppSettings.getSitePreferences(siteId);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(key);
            editor.apply();

            Log2.info("Removed preference '" + key + "' from persistent storage for site ID: " + siteId);
        }
    }

    /**
     * Writes the JSON that the constructor reads back from SiteInfo; deployHash appears only when
     * it is known, and any failure is only logged as a warning.
     */
    public static void saveSiteInfo() {
        try {
            JSONObject json = new JSONObject();
            json.put("baseURL", baseUrl);
            json.put("title", title);
            json.put("homeURL", homeUrl);
            json.put("authority", null);
            json.put("authfailedURL", authFailedUrl);

            if (deployHash != null) {
                json.put("deployHash", deployHash);
            }

            savePreference("SiteInfo", json.toString());
        } catch (Exception e) {
            Log2.warning("Error saving site info: " + e.getMessage());
        }
    }

    /**
     * Wraps themeData as {hash: themeData} under the current hash, so getSiteTheme can later check
     * it. When no hash is known, nothing is saved. A JSON null themeData is ignored.
     */
    public static void saveSiteTheme(JsonNode themeData) {
        if (!themeData.isNull()) {
            try {
                JsonFactory factory = new JsonFactory();
                ObjectMapper mapper = new ObjectMapper(factory);
                ObjectNode fullJson = mapper.createObjectNode();

                if (AppSettings.isLegacyNavigationEnabled()) {
                    // Falls back to the value setSiteConfigHash saved under
                    // LastKnownSiteConfigAPIHash.
                    if (siteConfigHash == null) {
                        String hash = getPreference("LastKnownSiteConfigAPIHash");

                        if (hash != null) {
                            siteConfigHash = hash;
                        }
                    }

                    if (siteConfigHash != null) {
                        if (siteConfigHash == null) {
                            String hash = getPreference("LastKnownSiteConfigAPIHash");

                            if (hash != null) {
                                siteConfigHash = hash;
                            }
                        }

                        fullJson.set(siteConfigHash, themeData);
                        savePreference("SiteTheme", fullJson.toString());
                    }
                } else {
                    // With legacy navigation off, getStateHash reads no preferences, so only an
                    // in-memory stateHash lets the theme be saved.
                    if (getStateHash() != null) {
                        fullJson.set(getStateHash(), themeData);
                        savePreference("LegacySiteTheme", fullJson.toString());
                    }
                }
            } catch (Exception e) {
                Log2.error("Error saving theme data: " + e.toString());
            }
        }
    }

    /**
     * Normalises and applies a new base URL. Trailing slashes are removed, so a path of /app/ adds
     * _-app after the host part of siteId, and any colon in the host part becomes a dash. A
     * changed URL resets every per-site cache so that the getters reload from the new site's
     * preferences.
     */
    public static void setBaseUrl(String url) throws MalformedURLException {
        Log2.info("Set mBaseURL to: " + (url == null ? "" : url));

        // An empty or null URL wipes all state and listeners first; the URL check below then
        // throws, so the caller gets a MalformedURLException with the state already cleared.
        if (TextUtils.isEmpty(url)) {
            siteId = null;
            baseUrl = null;
            homeUrl = null;
            deployHash = null;
            stateHash = null;
            siteConfigHash = null;
            userMenuHash = null;
            navigationMenuHash = null;
            unreadMessageCount = null;
            title = null;
            navigationMenu = null;
            siteTheme = null;
            themeLiveData.setValue(null);
            userMenu = null;
            authFailedUrl = "";
            pendingSite = null;
            menuListeners.clear();

            Log2.error("Empty base URL cleared site state");
        }

        // Validates the URL; a null, empty or malformed value throws here
        new URL(url);

        if (url != null) {
            // Stripping trailing slashes makes "x/" and "x" give the same baseUrl and siteId.
            url = url.replaceFirst("[/]+$", "");

            // Setting the same URL again keeps all hashes and cached data.
            if (!url.equals(baseUrl)) {
                if (!TextUtils.isEmpty(url)) {
                    AppSettings.rootServer = url;
                    AppSettings.saveRootServer(url);
                }

                baseUrl = url;
                // This local shadows the field; it parses the trimmed URL to get host, port and
                // path.
                Uri baseUrl = Uri.parse(url);
                StringBuilder sb = new StringBuilder();
                sb.append(UrlUtils.hostWithPort(baseUrl).replace(':', '-'));
                String path = baseUrl.getPath();

                if (path != null && !TextUtils.isEmpty(path)) {
                    sb.append("_");
                    sb.append(path.replaceFirst("[/]+$", "").replace("/", "-"));
                }

                siteId = sb.toString();

                Log2.info("Site ID has changed to: " + siteId);
                Log2.info("Clearing site state hashes and data");
                // Cached data belonged to the previous siteId, so it is dropped and reloaded
                // lazily from the new site's preferences.
                stateHash = null;
                deployHash = null;
                siteConfigHash = null;
                userMenuHash = null;
                navigationMenuHash = null;
                unreadMessageCount = null;
                siteTheme = null;
                themeLiveData.setValue(null);
                userMenu = null;
                navigationMenu = null;
            }
        }
    }

    /**
     * A null current hash counts as a change even when newHash is null. Each change triggers
     * HttpRequestFactory.reload, and the hash is persisted only with legacy navigation on.
     */
    public static void setDeployHash(String newHash) {
        if (deployHash == null || deployHash != null && !deployHash.equals(newHash)) {
            Log2.info("Deploy hash has changed from " + deployHash + " to " + newHash);

            deployHash = newHash;

            if (AppSettings.isLegacyNavigationEnabled()) {
                savePreference("LastKnownDeployHash", deployHash);
            }

            HttpRequestFactory.reload(TordelorApplication.instance, null);
        }
    }

    /**
     * When a menu is cached, the stored copy is removed, but the in-memory navigationMenu object
     * is kept.
     */
    public static void setNavigationMenuHash(String newHash) {
        if (AppSettings.isLegacyNavigationEnabled()) {
            if (navigationMenuHash == null || navigationMenuHash != null && !navigationMenuHash.equals(newHash)) {
                Log2.info("Navigation Menu API Hash has changed from '" + navigationMenuHash + "' to '" + newHash + "'");

                navigationMenuHash = newHash;

                if (navigationMenu != null) {
                    removePreference("NavigationMenu");
                }
            }
        }
    }

    /**
     * Null hashes are ignored. A new hash is persisted for saveSiteTheme, and while a theme is
     * held the stored SiteTheme entry keyed by the old hash is removed.
     */
    public static void setSiteConfigHash(String newHash) {
        if (AppSettings.isLegacyNavigationEnabled()) {
            if (newHash != null && (siteConfigHash == null || siteConfigHash != null && !newHash.equals(siteConfigHash))) {
                Log2.info("Site Config API State Hash has changed from '" + siteConfigHash + "' to '" + newHash + "'");

                siteConfigHash = newHash;
                savePreference("LastKnownSiteConfigAPIHash", siteConfigHash);

                if (siteTheme != null) {
                    removePreference("SiteTheme");
                }
            }
        }
    }

    /**
     * apply() writes asynchronously, and the key and value are logged in full.
     */
    public static void savePreference(String key, String value) {
        SharedPreferences prefs = AppSettings.getSitePreferences(siteId);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, value);
            editor.apply();

            Log2.info("Saved to persistent storage for site ID: " + siteId + " | Key: " + key + " | Value: " + value);
        }
    }

    /**
     * The hash is persisted under LastKnownStateHash only with legacy navigation on; otherwise it
     * lives in memory only.
     */
    public static void setStateHash(String newHash) {
        if (stateHash == null || stateHash != null && !stateHash.equals(newHash)) {
            if (AppSettings.isLegacyNavigationEnabled()) {
                Log2.info("State hash has changed from " + stateHash + " to " + newHash);

                stateHash = newHash;

                savePreference("LastKnownStateHash", stateHash);
            } else {
                Log2.info("Legacy State hash has changed from " + stateHash + " to " + newHash);

                stateHash = newHash;
            }
        }
    }

    /**
     * The field and the flow are updated together so observers see the same theme; null is
     * accepted.
     */
    public static void setSiteTheme(SiteTheme theme) {
        if (AppSettings.isLegacyNavigationEnabled()) {
            Log2.info("Set theme data in TordelorSite");
        } else {
            Log2.info("Set legacy theme data in TordelorSite");
        }

        siteTheme = theme;

        themeLiveData.setValue(siteTheme);
    }

    /**
     * With legacy navigation on, only non-empty strings that parse to a non-negative int are kept.
     * For example, "3" is stored, while "abc" stays at -1 and "-2" fails the check, so both are
     * ignored. The comparison is on the string, so "03" after "3" counts as a change.
     */
    public static void setUnreadMessageCount(String newCount) {
        if (AppSettings.isLegacyNavigationEnabled()) {
            if (newCount != null && !newCount.isEmpty()) {
                int updatedUnreadCount = -1;

                try {
                    updatedUnreadCount = Integer.parseInt(newCount);
                } catch (Exception e) {
                    Log2.info("Exception in setUnreadMessageCount: " + e.toString());
                }

                if (updatedUnreadCount >= 0) {
                    if (!newCount.equals(unreadMessageCount)) {
                        Log2.info("Unread message count change (" + unreadMessageCount + " to " + newCount + ") triggering User Menu update");
                        unreadMessageCount = newCount;
                        savePreference("LastKnownUnreadMessageCount", unreadMessageCount);
                    }
                }
            }
        }
    }

    /**
     * Mirrors setNavigationMenuHash for the user menu: a changed hash removes the stored UserMenu
     * entry when a menu is cached.
     */
    public static void setUserMenuHash(String newHash) {
        if (AppSettings.isLegacyNavigationEnabled()) {
            if (userMenuHash == null || userMenuHash != null && !userMenuHash.equals(newHash)) {
                Log2.info("User Menu API Hash has changed from '" + userMenuHash + "' to '" + newHash + "'");

                userMenuHash = newHash;

                if (userMenu != null) {
                    removePreference("UserMenu");
                }
            }
        }
    }

    @Override
    public final String toString() {
        // Shows the static base URL, so every instance prints the same URL followed by its own
        // Object identity.
        return (baseUrl != null ? baseUrl : "NO BASE URL") + " (" + super.toString() + ")";
    }

    /** Sets the home page of the site; null clears it. */
    public static void setHomeUrl(String url) {
        // This updates memory only; saveSiteInfo is what persists homeUrl.
        homeUrl = url;
    }
}
