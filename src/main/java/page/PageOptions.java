/*
 * Turns response headers into per-page settings, keeps them in a static map keyed by the page URL,
 * and lets them travel in a Parcel. fromHeaders reads the header multimap, using getHeaderValue
 * and getHeaderFlag to take the first value of each header. cacheOptions links a network response
 * to its URL and stores the result. equals, hashCode and the parcel methods all cover the same
 * fields. writeToParcel and the Parcel constructor must stay in the same order.
 */
package page;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;


import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.renvitro.RenviTroCreator;
import app.renvitro.RenviTroImpl;
import app.renvitro.MutableRenviTro;

import logging.Log2;

import okhttp3.Response;

/**
 * Per-page settings read from X-Tordelor response headers. Parcelable so they can be passed between
 * components.
 */
public final class PageOptions implements Parcelable
{
    public volatile String pageTitle;
    public volatile String stateHash;
    public volatile String device;
    public volatile String version;
    public volatile String module;
    public volatile String command;
    public volatile String navigationMenuHash;
    public volatile String userMenuHash;
    public volatile String siteConfigHash;
    public volatile String navigationGroup;
    /**
     * Kept as the raw header string; it is not parsed as a number.
     */
    public volatile String unreadMessageCount;
    public volatile boolean pullToRefresh;
    public volatile boolean refreshOnReturn;
    /**
     * The page asks to be told, with the "updated content" prompt, when a background refresh
     * brings new content, instead of having the new content replace it at once.
     */
    public volatile boolean showUpdateMessage;

    /**
     * Static and shared by every caller. cacheOptions only adds entries or replaces them, so a
     * later response for the same URL overwrites the earlier options.
     */
    public static final HashMap<String, PageOptions> cache = new HashMap<>();

    public PageOptions() {}

    /**
     * Only the first value counts. A missing key or an empty list gives null. Example: ["a","b"]
     * gives "a".
     */
    public static String getHeaderValue(Map<String, List<String>> headers, String key)
    {
        List<String> values = headers.get(key);

        if (values != null && values.size() > 0) {
            return values.get(0);
        }

        return null;
    }

    /**
     * True only when the first value is exactly "1" or "true", case-sensitive. "TRUE", "yes", "0",
     * an empty list and a missing header all give false.
     */
    public static boolean getHeaderFlag(Map<String, List<String>> headers, String key)
    {
        boolean flag = false;
        List<String> values = headers.get(key);

        if (values != null && values.size() > 0) {
            String value = values.get(0);
            if (value.equals("1") || value.equals("true")) {
                flag = true;
            }
        }

        return flag;
    }

    public static PageOptions fromHeaders(Map<String, List<String>> headers)
    {
        PageOptions options = new PageOptions();

        // Only the title is URL-decoded: "My%20Page" becomes "My Page". The containsKey check
        // leaves the title null when the header is absent instead of decoding a null.
        options.pageTitle = headers.containsKey("X-Tordelor-Page-Title") ? Uri.decode(getHeaderValue(headers, "X-Tordelor-Page-Title")) : null;
        options.device = getHeaderValue(headers, "X-Tordelor-Device");
        options.version = getHeaderValue(headers, "X-Tordelor-Version");
        options.module = getHeaderValue(headers, "X-Tordelor-Page-Module");
        options.command = getHeaderValue(headers, "X-Tordelor-Page-Command");
        options.navigationGroup = getHeaderValue(headers, "X-Tordelor-Page-NavigationGroup");
        options.stateHash = getHeaderValue(headers, "X-Tordelor-Page-StateHash");
        options.navigationMenuHash = getHeaderValue(headers, "X-Tordelor-Page-NavigationMenuAPIHash");
        options.userMenuHash = getHeaderValue(headers, "X-Tordelor-Page-UserMenuAPIHash");
        options.siteConfigHash = getHeaderValue(headers, "X-Tordelor-Page-SiteConfigAPIHash");
        options.unreadMessageCount = getHeaderValue(headers, "X-Tordelor-Page-UnreadMessageCount");
        options.pullToRefresh = headers.containsKey("X-Tordelor-Page-PullToRefresh") ? getHeaderFlag(headers, "X-Tordelor-Page-PullToRefresh") : false;
        options.refreshOnReturn = headers.containsKey("X-Tordelor-Page-RefreshOnReturn") ? getHeaderFlag(headers, "X-Tordelor-Page-RefreshOnReturn") : false;
        options.showUpdateMessage = getHeaderFlag(headers, "X-Tordelor-Page-ShowUpdateMessage");

        return options;
    }

    /**
     * The key comes from the URL of the request that produced the response, falling back to
     * requestedURL only when that URL cannot be turned into a RenviTroImpl. If neither can,
     * nothing is cached.
     */
    public static void cacheOptions(Response response, String requestedURL) {
        PageOptions options = fromHeaders(response.headers().toMultimap());

        // In OkHttp, response.request() is the request that produced this response, after any
        // redirects, so the key can differ from requestedURL.
        MutableRenviTro responseRenviTro = RenviTroCreator.create(response.request().url().toString());
        // the requested URL is only parsed when the response URL gives none
        MutableRenviTro requestRenviTro = responseRenviTro == null ? RenviTroCreator.create(requestedURL) : null;

        MutableRenviTro url = responseRenviTro != null ? responseRenviTro : requestRenviTro;
        if (url != null) {
            // The cast assumes the created URL is a RenviTroImpl. The cache key is its external
            // form, not the raw request string.
            cache.put(((RenviTroImpl) url).getExternalUrl(), options);

            Log2.log("Set options in cache for URL: " + ((RenviTroImpl) url).getExternalUrl());
        }
    }

    @Override
    public final boolean equals(Object o)
    {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PageOptions that = (PageOptions) o;
        // Compares all fourteen fields. Any field added here must also go into hashCode and the
        // parcel methods.
        return pullToRefresh == that.pullToRefresh &&
                refreshOnReturn == that.refreshOnReturn &&
                showUpdateMessage == that.showUpdateMessage &&
                Objects.equals(pageTitle, that.pageTitle) &&
                Objects.equals(stateHash, that.stateHash) && Objects.equals(device, that.device) &&
                Objects.equals(version, that.version) && Objects.equals(module, that.module) &&
                Objects.equals(command, that.command) && Objects.equals(navigationMenuHash, that.navigationMenuHash) &&
                Objects.equals(userMenuHash, that.userMenuHash) && Objects.equals(siteConfigHash, that.siteConfigHash) &&
                Objects.equals(navigationGroup, that.navigationGroup) && Objects.equals(unreadMessageCount, that.unreadMessageCount);
    }

    @Override
    public final int hashCode()
    {
        return Objects.hash(pageTitle, stateHash, device, version, module, command, navigationMenuHash, userMenuHash, siteConfigHash, navigationGroup, unreadMessageCount, pullToRefresh, refreshOnReturn,
                showUpdateMessage);
    }

    /**
     * Android's Parcelable contract looks for a public static field named CREATOR to rebuild
     * instances from a Parcel.
     */
    public static final Creator<PageOptions> CREATOR = new Creator() {
        @Override public PageOptions createFromParcel(Parcel parcel) { return new PageOptions(parcel); }
        @Override public PageOptions[] newArray(int size) { return new PageOptions[size]; }
    };

    /**
     * 0 means the parcel holds no file descriptors.
     */
    @Override public final int describeContents() { return 0; }

    @Override
    public final void writeToParcel(Parcel out, int flags)
    {
        // The eleven strings are written first, then the three flags as bytes of 1 or 0. Swapping
        // two writes here without matching the reader would silently exchange values, for example
        // device and version.
        out.writeString(pageTitle);
        out.writeString(device);
        out.writeString(version);
        out.writeString(module);
        out.writeString(command);
        out.writeString(navigationGroup);
        out.writeString(stateHash);
        out.writeString(navigationMenuHash);
        out.writeString(userMenuHash);
        out.writeString(siteConfigHash);
        out.writeString(unreadMessageCount);
        out.writeByte((byte) (pullToRefresh ? 1 : 0));
        out.writeByte((byte) (refreshOnReturn ? 1 : 0));
        out.writeByte((byte) (showUpdateMessage ? 1 : 0));
    }

    /**
     * Reads in exactly the order writeToParcel wrote; any nonzero flag byte reads as true.
     */
    public PageOptions(Parcel in)
    {
        pageTitle = in.readString();
        device = in.readString();
        version = in.readString();
        module = in.readString();
        command = in.readString();
        navigationGroup = in.readString();
        stateHash = in.readString();
        navigationMenuHash = in.readString();
        userMenuHash = in.readString();
        siteConfigHash = in.readString();
        unreadMessageCount = in.readString();
        pullToRefresh = in.readByte() != 0;
        refreshOnReturn = in.readByte() != 0;
        showUpdateMessage = in.readByte() != 0;
    }
}
