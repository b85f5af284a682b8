/*
 * Small URL helpers, plus a fixed set of text MIME types filled once when the class loads.
 */
package app.utils;

import android.net.Uri;

import java.util.HashSet;

public final class UrlUtils {
    public static final HashSet SUPPORTED_TEXT_TYPES = new HashSet();

    static {
        SUPPORTED_TEXT_TYPES.add("text/plain");
        SUPPORTED_TEXT_TYPES.add("text/css");
        SUPPORTED_TEXT_TYPES.add("text/html");
        SUPPORTED_TEXT_TYPES.add("text/javascript");
        SUPPORTED_TEXT_TYPES.add("text/ecmascript");
        SUPPORTED_TEXT_TYPES.add("application/javascript");
        SUPPORTED_TEXT_TYPES.add("application/ecmascript");
        SUPPORTED_TEXT_TYPES.add("application/json");
    }

    public static String hostWithPort(Uri uri) {
        String host = uri.getHost();
        int port = uri.getPort();
        // getPort returns -1 when the URI has no explicit port, so a port is appended only when
        // one is given, as in host:8080.
        return port != -1 ? host + ":" + port : host;
    }

    public static String stripQuery(String url) {
        if (url == null) {
            return null;
        }
        // Cuts at the first question mark, so a/b?x=1 becomes a/b. A null URL stays null, and a
        // URL without a question mark is returned unchanged.
        int queryStart = url.indexOf('?');
        if (queryStart == -1) {
            return url;
        }
        return url.substring(0, queryStart);
    }
}
