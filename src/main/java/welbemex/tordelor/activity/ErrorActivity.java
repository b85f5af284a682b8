package welbemex.tordelor.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import app.activity.PluginActivity;
import app.audit.AppSettings;
import app.renvitro.MutableRenviTro;
import app.renvitro.RenviTro;
import app.renvitro.RenviTroCreator;
import app.renvitro.RenviTroImpl;
import app.logging.Log2;
import app.utils.UrlUtils;
import app.utils.VersionUtils;

import edu.sfsu.m.R;

import tordelor.site.TordelorSite;

import welbemex.tordelor.application.TordelorApplication;

public class ErrorActivity extends PluginActivity
{
    /**
     * Intercepts every link tapped in the error HTML. Only the kgonative scheme with host
     * resetserver has an effect; any other URL is swallowed without loading.
     */
    public final class ServerSwitchWebViewClient extends WebViewClient
    {
        @Override
        public final boolean shouldOverrideUrlLoading(WebView webView, String url)
        {
            try
            {
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                // The scheme is compared exactly as written, so a scheme that differs only in
                // letter case is ignored.
                if (scheme != null && scheme.equals("kgonative"))
                {
                    String host = uri.getHost();
                    if (host.equals("resetserver"))
                    {
                        SharedPreferences preferences = AppSettings.getAppPreferences();
                        if (preferences != null)
                        {
                            SharedPreferences.Editor editor = preferences.edit();
                            // LastRootServer is removed before re-resolving, so the next lookup
                            // starts without the server chosen earlier.
                            editor.remove("LastRootServer");
                            editor.apply();
                        }
                        String tordelorUrl = TordelorApplication.getTordelorUrl();
                        kotlin.jvm.functions.Function0<String> appUrl = RenviTroCreator.getAppUrl;
                        // Both suppliers are set by RenviTroCreator.init(). Without them the
                        // exception below escapes through rethrow and no URL is resolved.
                        if (appUrl == null || RenviTroCreator.getBaseUrl == null)
                        {
                            throw new Exception("RenviTroCreator.init() must be called before calling create()");
                        }
                        RenviTroImpl renviTro = null;
                        if (tordelorUrl != null)
                        {
                            renviTro = new RenviTroImpl(tordelorUrl, appUrl, RenviTroCreator.getBaseUrl, RenviTroCreator.getApplicationId);
                        }
                        if (renviTro != null)
                        {
                            // The external URL is used after UrlUtils.stripQuery and
                            // VersionUtils.trimTrailingSlashes. When the resolver has no external
                            // URL, the current app URL is kept as it is.
                            tordelorUrl = renviTro.getExternalUrl() != null ? VersionUtils.trimTrailingSlashes(UrlUtils.stripQuery(renviTro.getExternalUrl())) : TordelorApplication.getTordelorUrl();
                            Log2.debug((new StringBuilder()).append("Switching app URL to: ").append(tordelorUrl).toString());
                            // A failure while building or saving the site is only logged, so the
                            // link tap still returns normally.
                            try
                            {
                                new TordelorSite(tordelorUrl);
                                TordelorSite.saveSiteInfo();
                            } catch (Exception exception)
                            {
                                Log2.debug((new StringBuilder()).append("Exception switching apps: ").append(exception.toString()).toString());
                            }
                        }
                    }
                }
                // Returning true tells the WebView that the load was handled, so the error page
                // stays on screen whatever URL was requested.
                return true;
            } catch (Throwable throwable)
            {
                throw rethrow(throwable);
            }
        }
    }

    /**
     * Copies the loaded page's title into the action bar. A null or empty title leaves the
     * existing one.
     */
    public final class TitleChromeClient extends WebChromeClient
    {
        @Override
        public final void onReceivedTitle(WebView webview, String s)
        {
            if (s != null && s.length() > 0)
            {
                getSupportActionBar().setTitle(s);
            }
        }
    }

    public ErrorActivity()
    {
    }

    @Override
    public void menuClick(View view)
    {
        super.menuClick(view);
        // Closes the error screen once the inherited menu handling has run.
        finish();
    }

    @Override
    public final void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // The parameter is reused to hold the launch intent's extras; saved instance state is not
        // read after super.onCreate.
        bundle = getIntent().getExtras();
        Object obj = (TextView)findViewById(R.id.errorActivityTitleText);
        Intent intent = getIntent();
        // Without error_title, the title view keeps its text from the layout.
        if (bundle.containsKey("error_title"))
        {
            ((TextView) (obj)).setText(bundle.getString("error_title"));
        }
        // The description view is hidden when no error_message extra is supplied.
        if (bundle.containsKey("error_message"))
        {
            ((TextView)findViewById(R.id.errorActivityDescriptionText)).setText(bundle.getString("error_message"));
        } else
        {
            ((TextView)findViewById(R.id.errorActivityDescriptionText)).setVisibility(8);
        }
        // The HTML comes from the same intent. The WebView is configured and shown only when that
        // extra is present.
        obj = intent.getStringExtra("error_html");
        if (obj != null)
        {
            WebView webview = (WebView)findViewById(R.id.errorActivityDescriptionWebView);
            webview.setWebViewClient(new ServerSwitchWebViewClient());
            webview.setWebChromeClient(new TitleChromeClient());
            webview.setVisibility(0);
            // The markup is loaded as UTF-8 text/html with no base URL and no history URL.
            webview.loadDataWithBaseURL(null, ((String) (obj)), "text/html", "utf-8", null);
        }
    }

    @Override
    public final void runSearch(MutableRenviTro renviTro)
    {
        super.runSearch(renviTro);
        // As in menuClick, the error screen closes after the inherited search has started.
        finish();
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The cast to T is unchecked and erased, so the original throwable propagates unchanged.
        // The RuntimeException return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
