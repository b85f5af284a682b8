/*
 * Opens a login URL in a Custom Tab, or in the system browser when no Custom Tabs provider is
 * found, and closes itself when the user comes back. The first resume with a LoginActivity extra
 * resolves that value to an absolute URL through RenviTroImpl and launches the tab. After that,
 * tabOpened makes the next resume set result code 0 and finish. A ServiceConnector is bound from
 * onStart until onStop.
 */
package welbemex.tordelor.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.core.app.BundleCompat;
import androidx.core.content.ContextCompat;

import app.activity.NonMonitoredActivity;
import app.renvitro.RenviTroCreator;
import app.renvitro.RenviTroImpl;
import app.logging.Log2;
import app.utils.IntentLauncher;

import biometric.ServiceConnector;

import edu.sfsu.m.R;

public class TabLoginActivity extends AppCompatActivity
    implements NonMonitoredActivity
{

    public TabLoginActivity()
    {
        tabOpened = false;
    }

    @Override
    public final void finish()
    {
        super.finish();
        overridePendingTransition(0x10a0000, 0x10a0001);
    }

    @Override
    public final void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.activity_login);
        serviceConnector = new ServiceConnector();
    }

    @Override
    public final void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        if (intent.getExtras() != null)
        {
            getIntent().putExtras(intent.getExtras());
        }
        Log2.debug("new tab activity intent");
    }

    @Override
    public final void onResume()
    {
        try
        {
            super.onResume();
            if (findViewById(R.id.loginLoader) != null)
            {
                findViewById(R.id.loginLoader).setVisibility(0);
            }
            Bundle bundle = getIntent().getExtras();
            // The tabOpened check stops a second tab from opening when this screen resumes after
            // the tab is closed or covered.
            if (bundle != null && bundle.containsKey("LoginActivity") && !tabOpened)
            {
                Integer toolbarColor;
                // The toolbar colour extra is looked up under a key read from a string resource.
                // If the extra is absent, the default navbar colour resource is used.
                if (bundle.containsKey(getString(R.string.top_navigation_bar_theme_background_color)))
                {
                    toolbarColor = bundle.getInt(getString(R.string.top_navigation_bar_theme_background_color));
                } else
                {
                    toolbarColor = null;
                }
                String s = bundle.getString("LoginActivity");
                kotlin.jvm.functions.Function0<String> appUrl = RenviTroCreator.getAppUrl;
                // Same guard as in the error screen: without RenviTroCreator.init() the exception
                // escapes through rethrow and no tab opens.
                if (appUrl == null || RenviTroCreator.getBaseUrl == null)
                {
                    throw new Exception("RenviTroCreator.init() must be called before calling create()");
                }
                RenviTroImpl renviTro;
                if (s == null)
                {
                    renviTro = null;
                } else
                {
                    renviTro = new RenviTroImpl(s, appUrl, RenviTroCreator.getBaseUrl, RenviTroCreator.getApplicationId);
                }
                if (renviTro != null)
                {
                    // The raw extra is replaced by RenviTroImpl's absolute URL before the tab is
                    // launched.
                    s = renviTro.getAbsoluteUrl();
                }
                Intent intent = new Intent("android.intent.action.VIEW");
                Bundle session = new Bundle();
                // Putting the session key with a null binder marks the intent as a Custom Tabs
                // request even though it has no session.
                BundleCompat.putBinder(session, "android.support.customtabs.extra.SESSION", null);
                intent.putExtras(session);
                int i;
                if (toolbarColor != null)
                {
                    i = toolbarColor.intValue();
                } else
                {
                    i = getResources().getColor(R.color.defaultNavbarBackgroundColor);
                }
                intent.putExtra("android.support.customtabs.extra.TOOLBAR_COLOR", i);
                intent.putExtra("android.support.customtabs.extra.TITLE_VISIBILITY", 1);
                intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true);
                Log2.debug("open tab");
                Uri uri = Uri.parse(s);
                // getPackageName returns a browser package that supports Custom Tabs, or null when
                // none is available.
                String packageName = CustomTabsClient.getPackageName(this, null);
                if (packageName == null)
                {
                    IntentLauncher.openUrl(this, s);
                    Log2.debug("fallback to system browser for login!");
                } else
                {
                    intent.setPackage(packageName);
                    intent.setData(uri);
                    ContextCompat.startActivity(this, intent, null);
                }
                // Set on both branches, so the browser fallback also counts as opened.
                tabOpened = true;
                return;
            }
            // Reached when there is no LoginActivity extra, or when the tab has already been
            // opened.
            setResult(0, getIntent());
            finish();
        } catch (Throwable throwable)
        {
            throw rethrow(throwable);
        }
    }

    @Override
    public final void onStart()
    {
        super.onStart();
        // Binding here is paired with the unbind in onStop.
        serviceConnector.bind(this);
    }

    @Override
    public final void onStop()
    {
        super.onStop();
        ServiceConnector serviceconnector = serviceConnector;
        Object obj = serviceconnector.connection;
        // Unbinds only when a connection exists, then clears both fields so that a second stop
        // does nothing.
        if (obj != null)
        {
            unbindService(((android.content.ServiceConnection) (obj)));
            serviceconnector.boundService = null;
            serviceconnector.connection = null;
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }

    public static final int defaultResult;
    public ServiceConnector serviceConnector;
    /**
     * Held only in this instance and reset to false by the constructor.
     */
    public boolean tabOpened;

    static 
    {
        defaultResult = 0;
    }
}
