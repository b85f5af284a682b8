/*
 * Prepares login URLs by editing a MutableRenviTro's query parameters and copying some of them
 * into the global SharedPreferences. prepareLoginUrl records the from-URL, works out a referer
 * when the caller gives none, adds the referer and a native return URL if they are missing, and
 * returns the absolute URL. The referer comes from the navigation-parent parameter or an existing
 * referer parameter. It is rebuilt as a RenviTroImpl from RenviTroCreator's static fields, so
 * RenviTroCreator must be initialised first. The other helpers decode values and test parameters.
 */
package app.utils;

import android.content.SharedPreferences;
import android.text.TextUtils;

import app.audit.AppSettings;
import app.audit.LoginConstants;

import app.renvitro.RenviTroCreator;
import app.renvitro.RenviTroImpl;
import app.renvitro.MutableRenviTro;

import app.log.Log2;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import tordelor.site.TordelorSite;

public final class LoginUrlHelper {
    /**
     * Fills in the login parameters of mutableRenviTro in place and returns its absolute form. It
     * also updates global preferences: _kgologin_from_url is stored or cleared to match the URL,
     * and a derived non-empty referer is stored.
     */
    public static String prepareLoginUrl(MutableRenviTro mutableRenviTro, String refererUrl) {
        try {
            // This editor is used only further down, to clear the stored referer when the URL
            // already has a referer parameter but the computed referer is empty.
            SharedPreferences.Editor editor = AppSettings.getGlobalPreferences().edit();
            String fromUrl = mutableRenviTro.getParameter("_kgologin_from_url");
            SharedPreferences.Editor fromUrlEditor = AppSettings.getGlobalPreferences().edit();
            // apply writes asynchronously. An empty or missing from-URL clears any value stored by
            // an earlier login.
            if (!TextUtils.isEmpty(fromUrl)) {
                fromUrlEditor.putString("_kgologin_from_url", fromUrl).apply();
            } else {
                fromUrlEditor.remove("_kgologin_from_url").apply();
            }
            // A non-null refererUrl from the caller skips this derivation and is used as given
            // below.
            if (refererUrl == null) {
                SharedPreferences.Editor refererEditor = AppSettings.getGlobalPreferences().edit();
                String parentUrl;
                if (mutableRenviTro.hasParameter("_renvitro_navigationparent")) {
                    RenviTroImpl parentRenviTro = null;
                    if (!TextUtils.isEmpty(mutableRenviTro.getNavigationParent())) {
                        String navigationParent = mutableRenviTro.getNavigationParent();
                        // current, none and module give no parent, so the referer ends up empty.
                        // site uses the site home URL. Any other value is treated as a URL-encoded
                        // parent URL.
                        if (!"current".equals(navigationParent) && !"none".equals(navigationParent) && !"module".equals(navigationParent)) {
                            if ("site".equals(navigationParent)) {
                                String homeUrl = TordelorSite.homeUrl;
                                // Building a RenviTroImpl needs both creator fields. The checked
                                // exception leaves this method through sneakyThrow.
                                if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
                                    throw new Exception("RenviTroCreator.init() must be called before calling create()");
                                }
                                if (homeUrl != null) {
                                    // Only getAppUrl and getBaseUrl are checked above;
                                    // getApplicationId is passed as it is.
                                    parentRenviTro = new RenviTroImpl(homeUrl, RenviTroCreator.getAppUrl, RenviTroCreator.getBaseUrl, RenviTroCreator.getApplicationId);
                                }
                            } else {
                                try {
                                    String decodedParent = URLDecoder.decode(mutableRenviTro.getNavigationParent(), "utf-8");
                                    if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
                                        throw new Exception("RenviTroCreator.init() must be called before calling create()");
                                    }
                                    if (decodedParent != null) {
                                        parentRenviTro = new RenviTroImpl(decodedParent, RenviTroCreator.getAppUrl, RenviTroCreator.getBaseUrl, RenviTroCreator.getApplicationId);
                                    }
                                }
                                catch (UnsupportedEncodingException unsupportedEncodingException) {
                                    // A decoding failure leaves parentRenviTro null, so the
                                    // referer becomes empty and the method carries on.
                                    unsupportedEncodingException.printStackTrace();
                                    Log2.e("error with Nav parent decoding for Auth API " + unsupportedEncodingException.getMessage());
                                }
                            }
                        }
                    } else if (mutableRenviTro.hasParameter("_kgologin_referer_url")) {
                        // Reached only when the navigation-parent parameter exists but is empty.
                        // In that case the existing referer parameter is decoded and rebuilt as an
                        // absolute URL.
                        String decodedReferer = mutableRenviTro.hasParameter("_kgologin_referer_url") ? LoginUrlHelper.urlDecode(mutableRenviTro.getParameter("_kgologin_referer_url")) : null;
                        if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
                            throw new Exception("RenviTroCreator.init() must be called before calling create()");
                        }
                        if (decodedReferer != null) {
                            parentRenviTro = new RenviTroImpl(decodedReferer, RenviTroCreator.getAppUrl, RenviTroCreator.getBaseUrl, RenviTroCreator.getApplicationId);
                        }
                    }
                    if (parentRenviTro != null) {
                        parentUrl = parentRenviTro.getAbsoluteUrl();
                    } else {
                        parentUrl = "";
                    }
                } else {
                    parentUrl = "";
                }
                // Only a non-empty referer is stored; an empty one leaves any value stored earlier
                // in place.
                if (!TextUtils.isEmpty(parentUrl)) {
                    refererEditor.putString("_kgologin_referer_url", parentUrl).apply();
                }
                Log2.d("refer is: " + parentUrl);
                refererUrl = parentUrl;
            }
            // Example: with no navigation-parent parameter, no referer parameter and a null
            // refererUrl, the derived referer is the empty string, and that empty value is put
            // into the URL.
            if (!mutableRenviTro.hasParameter("_kgologin_referer_url")) {
                mutableRenviTro.putParameter("_kgologin_referer_url", refererUrl);
                Log2.d("refer url " + refererUrl);
            } else if (refererUrl == null || refererUrl.isEmpty()) {
                editor.remove("_kgologin_referer_url").apply();
                Log2.w("refer url empty");
            }
            if (!mutableRenviTro.hasParameter("_kgologin_native_return_url")) {
                // An internal browser context returns to LoginConstants.loginReturnUrl. Any other
                // context gets an intent URI with scheme tordelor aimed at this app's package.
                if (LoginUrlHelper.isInternalBrowser(mutableRenviTro)) {
                    mutableRenviTro.putParameter("_kgologin_native_return_url", LoginConstants.loginReturnUrl);
                } else {
                    mutableRenviTro.putParameter("_kgologin_native_return_url",
                            new StringBuilder("intent://auth/#Intent;scheme=tordelor;package=").append(AppSettings.getPackageName())
                            .append(";").toString());
                }
            }
            return mutableRenviTro.getAbsoluteUrl();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Decodes percent escapes and plus signs as UTF-8; for example, a%20b+c becomes a b c. Returns
     * null only if UTF-8 is reported as unsupported.
     */
    public static String urlDecode(String value) {
        try {
            return URLDecoder.decode(value, "utf-8");
        }
        catch (UnsupportedEncodingException unsupportedEncodingException) {
            unsupportedEncodingException.printStackTrace();
            Log2.e("error decoding " + value);
            return null;
        }
    }

    /**
     * A null URL counts as having no login action.
     */
    public static boolean hasLoginAction(MutableRenviTro mutableRenviTro) {
        return mutableRenviTro != null && mutableRenviTro.hasParameter("_kgologin_action");
    }

    /**
     * Returns true only when the browser-context parameter is present and equals internal,
     * ignoring case. A missing parameter, any other value or a null URL gives false.
     */
    public static boolean isInternalBrowser(MutableRenviTro mutableRenviTro) {
        String browserContext = "";
        if (mutableRenviTro != null && mutableRenviTro.hasParameter("_kgologin_native_browser_context")) {
            if (mutableRenviTro.hasParameter("_kgologin_native_browser_context")) {
                browserContext = mutableRenviTro.getParameter("_kgologin_native_browser_context");
            }
            if (browserContext.equalsIgnoreCase("internal")) {
                return true;
            }
        }
        return false;
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased at runtime, so the original throwable is thrown as it is.
        // At the call site T is inferred as an unchecked type, so no throws clause is needed.
        throw (T) thrown;
    }
}
