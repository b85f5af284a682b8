/*
 * Passes login launches through: it turns the launch extras into LoginParams and hands them to the
 * app's URL launcher when the launcher accepts them. Each resume shows the loader, converts every
 * extra to a string, dispatches the params, then always starts TordelorContentActivity and
 * finishes. onNewIntent merges later extras into the stored intent so that the following resume
 * sees them.
 */
package welbemex.tordelor.activity;

import android.content.Intent;
import android.os.BaseBundle;
import android.os.Bundle;

import app.activity.HostActivity;
import app.activity.NonMonitoredActivity;
import app.audit.AppSettings;
import app.dependencies.RenviTroLog;
import app.entrypoint.EntryPointDependencies;
import app.entrypoint.EntryPointDependenciesImpl;
import app.logging.Log2;
import auth.login.LoginParams;
import auth.login.LoginParamsHandler;

import edu.sfsu.m.R;

import java.util.Iterator;
import java.util.LinkedHashMap;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import welbemex.tordelor.application.TordelorApplication;
import welbemex.tordelor.content.TordelorContentActivity;

public class LoginActivity extends HostActivity
    implements NonMonitoredActivity
{

    public LoginActivity()
    {
        // Dependencies are fetched from the application singleton at construction, before onCreate
        // runs.
        appStore = RenviTroLog.INSTANCE.getDependencies(TordelorApplication.instance);
    }

    @Override
    public final void finish()
    {
        super.finish();
        // Applies a fixed pair of animation resources to the closing transition.
        overridePendingTransition(0x10a0000, 0x10a0001);
    }

    @Override
    public final void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.activity_login);
    }

    @Override
    public final void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        Bundle extras = intent.getExtras();
        if (extras != null)
        {
            // getIntent() keeps returning the original intent, so new extras are merged into it.
            // An existing key with the same name is replaced.
            getIntent().putExtras(extras);
        }
        Log2.debug("new intent");
    }

    @Override
    public final void onResume()
    {
        AppSettings.getGlobalPreferences();
        super.onResume();
        Log2.debug("resume login activity");
        if (findViewById(R.id.loginLoader) != null)
        {
            findViewById(R.id.loginLoader).setVisibility(0);
        }
        BaseBundle extras = getIntent().getExtras();
        LoginParams.Factory factory = LoginParams.Companion.getFactory();
        Iterable iterable = extras.keySet();
        // The map capacity never drops below 16, whatever the number of extras.
        int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(iterable, 10));
        // Copies every extra into the map as its string value.
        LinkedHashMap linkedhashmap = new LinkedHashMap(capacity < 16 ? 16 : capacity);
        for (Iterator iterator = iterable.iterator(); iterator.hasNext();)
        {
            Object key = iterator.next();
            Object value = extras.get((String) key);
            // Non-string extras, such as numbers, are stored in their toString() form; null values
            // stay null.
            linkedhashmap.put(key, value != null ? value.toString() : null);
        }

        LoginParams loginParams = factory.fromParams(linkedhashmap, null);
        // The dependencies are cast to EntryPointDependenciesImpl to reach getUrlLauncher.
        LoginParamsHandler loginparamshandler = ((EntryPointDependenciesImpl)RenviTroLog.INSTANCE.getDependencies((TordelorApplication)getApplication())).getUrlLauncher();
        if (loginparamshandler.canHandle(loginParams))
        {
            loginparamshandler.handle(loginParams);
        }
        // The content activity starts whether or not the params were handled.
        startActivity(new Intent(this, TordelorContentActivity.class));
        finish();
    }

    public static final int defaultResult;
    public final EntryPointDependencies appStore;

    static 
    {
        defaultResult = 0;
    }
}
