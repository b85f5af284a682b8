/*
 * Process-wide application object whose onCreate runs start-up in a fixed order: manifest
 * meta-data into static fields, the dependency component, installation and session ids, the
 * logger, activity-lifecycle monitors, manifest-declared plugins, a one-time preference migration
 * and services. It also receives activity lifecycle callbacks, records the last resumed
 * AppCompatActivity and, while any ActivityLifecycleListener is registered, posts a matching task
 * to the main-thread handler that fans the event out. Static getters fall back from cached fields
 * to the manifest through the static instance, which is set only in onCreate.
 */
package welbemex.tordelor.application;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import app.activity.ActivityLifecycleMonitor;
import app.activity.ActivityWebViewPauseResume;
import app.activity.ErrorReporter;
import app.activity.OrientationLocker;
import app.activity.PauseTimersInitCoroutine;
import app.activity.ResumeTimersInitCoroutine;
import app.audit.AppInfoProvider;
import app.audit.AppSettings;
import app.audit.DataAccessAuditor;
import app.audit.ErrorLogger;
import app.audit.PluginRegistry;
import app.audit.VersionProvider;
import app.auth.HttpClientFactory;
import app.auth.HttpRequestFactory;
import app.entrypoint.EntryPointDependencies;
import app.entrypoint.EntryPointDependenciesImpl;
import app.plugin.model.ActivityPlugin;
import app.plugin.model.PluginInfo;
import app.plugin.model.PluginServiceConnection;
import app.plugin.model.ServicePlugin;
import app.plugin.model.ServicePluginMarker;
import app.plugin.model.Startable;
import app.renvitro.RenviTroCreator;

import com.parse.Parse;

import cookies.CookieJarAdapter;

import diagnostics.ConsoleLogger;
import diagnostics.DeviceMetadataRepository;
import diagnostics.EventLogger;
import diagnostics.ParseEventReporter;
import diagnostics.SessionRefresher;

import androidx.appcompat.app.AppCompatActivity;
import androidx.work.Configuration;

import kotlinx.coroutines.flow.FlowKt;

import com.squareup.picasso.Picasso;

import kotlinx.coroutines.flow.SharedFlow;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.UUID;

import jsonmap.StringMapHolder;

import tordelor.site.TordelorSite;

import com.google.firebase.FirebaseApp;
import platform.KgoUrlConfig;

import logging.Log2;

import app.network.NetworkMonitor;

import observable.ObservableValue;
import observable.ObserverList;

/**
 * Acts as both the Application and its own ActivityLifecycleCallbacks, registered in onCreate
 * after the injected monitor, and supplies WorkManager's configuration on demand.
 */
public class TordelorApplication extends Application implements Application.ActivityLifecycleCallbacks, Configuration.Provider {
    /**
     * Bound to the main looper, so every lifecycle task posted here runs on the main thread on a
     * later loop turn, after the platform callback that posted it has returned.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static String gcmSenderId;
    @SuppressLint({"StaticFieldLeak"})
    public static TordelorApplication instance;
    /**
     * Filled from the TordelorURL manifest key in onCreate; getTordelorUrl trims it or, when it is
     * null or empty, reads the manifest again.
     */
    public static String tordelorUrl;
    /**
     * Not synchronized; the lifecycle callbacks read its size on their calling thread and the
     * posted tasks iterate it on the main thread, skipping null entries.
     */
    public static final ArrayList<ActivityLifecycleListener> listeners = new ArrayList();
    public static String userAgent;
    public static String appVersionName;
    /**
     * Injected lifecycle monitor taken from the component; registered with the platform before
     * this application and passed to OrientationLocker, ActivityWebViewPauseResume and
     * SessionRefresher.
     */
    public ActivityLifecycleMonitor activityCallbacks;
    /** The tag the app's classes log under. */
    public static final String TAG = "TordelorApplication";

    /**
     * Built in onCreate and cast there to EntryPointDependenciesImpl, so the factory must return
     * that class; initialize and startServices are called on it later in the same method.
     */
    public EntryPointDependencies appComponent;
    /**
     * Last resumed AppCompatActivity, or null before the first one resumes and after onTerminate.
     */
    public AppCompatActivity currentActivity;
    public FirebaseApp firebaseApp;
    public ObserverList liveData;
    public StringMapHolder sharedState;
    public static String telcharBuildIdentifier;
    /**
     * Preference store holding installation_id and session_id; onCreate seeds each only when it is
     * absent.
     */
    public DeviceMetadataRepository sessionManager;

    /**
     * Callbacks take no arguments and arrive on the main thread after the platform event, because
     * each is delivered by a task posted to mainHandler.
     */
    public interface ActivityLifecycleListener {
        void onCreated();

        void onDestroyed();

        void onPaused();

        void onResumed();

        void onSaveState();

        void onStarted();

        void onStopped();
    }

    /**
     * liveData and sharedState exist from construction, before onCreate runs; sharedState wraps a
     * fresh ObservableValue of string maps.
     */
    public TordelorApplication() {
        new LinkedHashSet<>();
        this.liveData = new ObserverList<>();
        ObservableValue<Map<String, String>> observableValue = new ObservableValue<>();
        this.sharedState = new StringMapHolder(observableValue);
    }

    /**
     * Returns true only when a ConnectivityManager is available and reports an active network that
     * is connected; a missing service or no active network gives false.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Builds a WebView once, only to read its default user agent string, then serves the static
     * cache; creating a WebView requires the main thread.
     */
    public final String getUserAgent() {
        if (userAgent == null) {
            userAgent = new WebView(this).getSettings().getUserAgentString();
        }
        return userAgent;
    }

    /**
     * Reads one string from the application's manifest meta-data through instance; returns null
     * when the package lookup fails, there is no meta-data, or the key is missing or not a string.
     */
    public final String getMetaDataString(String str) {
        Bundle bundle;
        try {
            // 128 is PackageManager.GET_META_DATA, without which metaData would be null.
            bundle = instance.getPackageManager().getApplicationInfo(getPackageName(), 128).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            bundle = null;
        }
        if (bundle != null) {
            return bundle.getString(str);
        }
        return null;
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {
        // Example: with two listeners registered, one ActivityCreatedTask is posted and each
        // listener's onCreated runs once on a later main-loop turn; with none registered, nothing
        // is posted.
        if (listeners.size() > 0) {
            mainHandler.post(new ActivityCreatedTask(activity, bundle));
        }
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        if (listeners.size() > 0) {
            mainHandler.post(new ActivityDestroyedTask(activity));
        }
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        if (listeners.size() > 0) {
            mainHandler.post(new ActivityPausedTask(activity));
        }
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        // Only AppCompatActivity instances become currentActivity. Other activities leave the
        // previous value in place, and nothing here clears it on pause or destroy.
        if (activity instanceof AppCompatActivity) {
            AppCompatActivity activity2 = (AppCompatActivity) activity;
            this.currentActivity = activity2;
        } else {
            Log2.debug("Failed to set current activity, current activity is not an instance of AppCompatActivity.");
        }
        if (listeners.size() > 0) {
            mainHandler.post(new ActivityResumedTask(activity));
        }
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        if (listeners.size() > 0) {
            mainHandler.post(new ActivitySaveStateTask(activity, bundle));
        }
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        if (listeners.size() > 0) {
            mainHandler.post(new ActivityStartedTask(activity));
        }
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        if (listeners.size() > 0) {
            mainHandler.post(new ActivityStoppedTask(activity));
        }
    }

    /**
     * Runs once per process on the main thread before any activity; each step below reads state
     * that an earlier step set, so reordering them can break start-up.
     */
    @Override
    public final void onCreate() {
        super.onCreate();
        error.NativeError.resources = getResources();
        new DataAccessAuditor(this).startAuditing();
        // instance must be set before getTordelorUrl and the plugin loader below, which read it;
        // DataAccessAuditor above starts before it is set.
        instance = this;
        CookieJarAdapter lock = CookieJarAdapter.INSTANCE;
        // Clears WebView session cookies left from an earlier process while holding the adapter's
        // lock, so the clear cannot interleave with other code synchronized on it.
        synchronized (lock) {
            lock.getWebViewCookieManager().removeSessionCookie();
        }
        PackageInfo packageInfo = null;
        Bundle metaData;
        try {
            // Same GET_META_DATA (128) lookup as getMetaDataString; a failed lookup leaves the
            // static fields unassigned and the three Parse values null.
            metaData = getPackageManager().getApplicationInfo(getPackageName(), 128).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            metaData = null;
        }
        String parseApplicationId;
        String parseClientKey;
        String parseServerUrl;
        if (metaData != null) {
            tordelorUrl = metaData.getString("TordelorURL");
            gcmSenderId = metaData.getString("GCMSenderId");
            metaData.getString("NativeAppSlug");
            appVersionName = metaData.getString("AppVersionName");
            telcharBuildIdentifier = metaData.getString("TelcharBuildIdentifier");
            parseApplicationId = metaData.getString("ParseApplicationId");
            parseClientKey = metaData.getString("ParseClientKey");
            parseServerUrl = metaData.getString("ParseServerUrl");
        } else {
            parseServerUrl = null;
            parseApplicationId = null;
            parseClientKey = null;
        }
        // Warms the user agent cache while still on the main thread, before the graph's first requests read it.
        getUserAgent();
        // Links are parsed from the graph's first requests on, so the URL providers are set before it is built.
        RenviTroCreator.errorHandler = ErrorLogger.INSTANCE;
        AppInfoProvider urlProvider = AppInfoProvider.URL_PROVIDER;
        VersionProvider versionProvider = VersionProvider.VERSION_PROVIDER;
        AppInfoProvider packageProvider = AppInfoProvider.PACKAGE_PROVIDER;
        RenviTroCreator.getAppUrl = urlProvider;
        RenviTroCreator.getBaseUrl = versionProvider;
        RenviTroCreator.getApplicationId = packageProvider;
        this.appComponent = KgoUrlConfig.COMPONENT_FACTORY.create(this);
        this.activityCallbacks = ((EntryPointDependenciesImpl) this.appComponent).getActivityHolder();
        this.sessionManager = this.appComponent.getCacheService();
        // installation_id is generated only on first launch and kept on later ones; apply updates
        // memory at once and writes to disk asynchronously.
        if (this.sessionManager.getPreferences().getString("installation_id", null) == null) {
            DeviceMetadataRepository repository = this.sessionManager;
            String installationId = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = repository.getPreferences().edit();
            if (installationId != null) {
                editor.putString("installation_id", installationId);
            } else {
                editor.remove("installation_id");
            }
            editor.apply();
        }
        // Unlike installation_id, the session id is stored through saveSessionId, again only when
        // none exists.
        if (this.sessionManager.getPreferences().getString("session_id", null) == null) {
            this.sessionManager.saveSessionId(UUID.randomUUID().toString());
        }
        // Lazily create the shared event reporter
        ParseEventReporter eventReporter;
        // Reuses the event reporter if one was already created; the check and the assignment share
        // the lock, so concurrent callers of this block cannot both store one.
        synchronized (KgoUrlConfig.EVENT_REPORTER_LOCK) {
            eventReporter = KgoUrlConfig.eventReporter;
            if (eventReporter == null) {
                eventReporter = new ParseEventReporter();
                KgoUrlConfig.eventReporter = eventReporter;
            }
        }
        // Parse starts only when the application id and server URL are non-blank and the client
        // key is non-null; an empty client key still passes. Example: a ParseServerUrl of three
        // spaces trims to empty, so Parse is skipped and Log2 writes to ConsoleLogger instead of
        // EventLogger.
        if (parseApplicationId != null && !parseApplicationId.trim().isEmpty() && parseClientKey != null
                && parseServerUrl != null && !parseServerUrl.trim().isEmpty()) {
            Parse.initialize(new Parse.Configuration.Builder(this).applicationId(parseApplicationId)
                    .clientKey(parseClientKey).server(parseServerUrl).build());
            Log2.setLogger(new EventLogger(this, new ErrorReporter(this, 1), eventReporter));
        } else {
            Log2.setLogger(new ConsoleLogger());
        }
        new NetworkMonitor(this);
        // The monitor is registered before this application, so for each activity event it is
        // called first and its flows see the event before any listener task is posted.
        registerActivityLifecycleCallbacks(this.activityCallbacks);
        new OrientationLocker(this.activityCallbacks);
        ActivityWebViewPauseResume activityWebViewPauseResume = new ActivityWebViewPauseResume(this.activityCallbacks);
        SharedFlow<AppCompatActivity> resumedEvents = activityWebViewPauseResume.getActivityLifecycleMonitor().getResumedEvents();
        ResumeTimersInitCoroutine resumeTimersInitCoroutine = new ResumeTimersInitCoroutine(activityWebViewPauseResume);
        // Each resumed event from the monitor runs ResumeTimersInitCoroutine and each stopped
        // event runs PauseTimersInitCoroutine; both collectors run in the helper's scope.
        FlowKt.launchIn(FlowKt.onEach(resumedEvents, resumeTimersInitCoroutine), activityWebViewPauseResume.getScope());
        SharedFlow<AppCompatActivity> stoppedEvents = activityWebViewPauseResume.getActivityLifecycleMonitor().getStoppedEvents();
        PauseTimersInitCoroutine pauseTimersInitCoroutine = new PauseTimersInitCoroutine(activityWebViewPauseResume);
        FlowKt.launchIn(FlowKt.onEach(stoppedEvents, pauseTimersInitCoroutine), activityWebViewPauseResume.getScope());
        this.appComponent.initialize();
        registerActivityLifecycleCallbacks(this);
        // Register plugin activities, services and sync start classes declared in the manifest
        Log2.debug("Loading plugins...");
        HashMap<String, ActivityPlugin> activityPlugins = PluginRegistry.plugins;
        Context context = instance;
        try {
            // 133 is GET_ACTIVITIES (1) + GET_SERVICES (4) + GET_META_DATA (128), so the activity
            // and service arrays and their meta-data are filled in.
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 133);
        } catch (PackageManager.NameNotFoundException e) {
            Log2.error(e.getMessage());
        }
        // If the package lookup failed, all plugin registration and the sync start classes below
        // are skipped.
        if (packageInfo != null) {
            // Each activity with com.welbemex.PluginName meta-data becomes an ActivityPlugin keyed
            // by that name, and a later duplicate name replaces an earlier one. get().toString()
            // also accepts a version declared as a number.
            for (ActivityInfo activityInfo : packageInfo.activities) {
                Bundle activityMetaData = activityInfo.metaData;
                PluginInfo plugin;
                if (activityMetaData != null) {
                    String pluginName = activityMetaData.getString("com.welbemex.PluginName");
                    if (pluginName != null) {
                        String pluginVersion = activityInfo.metaData.get("com.welbemex.PluginVersion").toString();
                        try {
                            // A class named in the manifest but absent at run time is logged, and
                            // that entry is skipped.
                            plugin = new ActivityPlugin(pluginName, pluginVersion, (Class) Class.forName(activityInfo.name));
                        } catch (ClassNotFoundException e) {
                            Log2.warn("Could not initialize plugin for component: " + activityInfo.name);
                            plugin = null;
                        }
                    } else {
                        plugin = null;
                    }
                } else {
                    plugin = null;
                }
                if (plugin != null) {
                    ((HashMap) activityPlugins).put(plugin.name, plugin);
                    Log2.debug("Plugin mgr: Plugin activity: " + plugin.name + " " + plugin.componentClass.getName());
                }
            }
            ServiceInfo[] services = packageInfo.services;
            if (services != null) {
                for (ServiceInfo serviceInfo : services) {
                    Bundle serviceMetaData = serviceInfo.metaData;
                    ServicePlugin servicePlugin;
                    if (serviceMetaData != null) {
                        String pluginName = serviceMetaData.getString("com.welbemex.PluginName");
                        if (pluginName != null) {
                            Object pluginVersionValue = serviceInfo.metaData.get("com.welbemex.PluginVersion");
                            // Unlike activities, a service plugin may omit its version, which is
                            // then null.
                            String pluginVersion = pluginVersionValue != null ? pluginVersionValue.toString() : null;
                            try {
                                servicePlugin = new ServicePlugin(pluginName, pluginVersion,
                                        Class.forName(serviceInfo.name).asSubclass(Service.class));
                            } catch (ClassNotFoundException e) {
                                Log2.warn("Could not initialize plugin for component: " + serviceInfo.name);
                                servicePlugin = null;
                            }
                        } else {
                            servicePlugin = null;
                        }
                    } else {
                        servicePlugin = null;
                    }
                    if (servicePlugin instanceof ServicePlugin) {
                        // The connection is created once per plugin object and reused for the
                        // bind.
                        if (servicePlugin.connection == null) {
                            servicePlugin.connection = new PluginServiceConnection(servicePlugin);
                        }
                        // Flag 1 is Context.BIND_AUTO_CREATE, so binding also creates the service
                        // if it is not running.
                        context.bindService(new Intent(context, servicePlugin.componentClass), servicePlugin.connection, 1);
                        if (ServicePluginMarker.class.isAssignableFrom(servicePlugin.componentClass)) {
                            // Only services whose class implements or extends ServicePluginMarker
                            // are queued in pendingPlugins.
                            PluginRegistry.pendingPlugins.add(servicePlugin);
                        }
                        // Keyed by simple class name, so two services with the same simple name in
                        // different packages leave only the later one in the map.
                        PluginRegistry.pluginsByUrl.put(servicePlugin.componentClass.getSimpleName(), servicePlugin);
                        Log2.debug("Plugin svc: " + servicePlugin.name + " " + servicePlugin.componentClass.getName());
                    }
                }
            }
            // The catch wraps the whole loop, so one failing class stops the remaining keys from
            // being tried.
            try {
                Bundle appMetaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), 128).metaData;
                if (appMetaData != null) {
                    // Any meta-data key containing SYNC_START_CLASS counts, for example
                    // MY_SYNC_START_CLASS_2; its string value names a Startable class, built
                    // through the first entry of getConstructors() with no arguments and started
                    // synchronously on this thread.
                    for (String key : appMetaData.keySet()) {
                        if (key.contains("SYNC_START_CLASS")) {
                            String className = appMetaData.getString(key);
                            Log2.debug("Found entry for SyncStartPlugin: " + className);
                            if (className != null) {
                                Startable syncStartPlugin = (Startable) Class.forName(className).getConstructors()[0].newInstance();
                                Log2.debug("Created SyncStartPlugin: " + syncStartPlugin);
                                syncStartPlugin.start();
                                Log2.debug("Starting SyncStartPlugin is complete: " + syncStartPlugin);
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                Log2.exception(e, "Error creating SyncStartPlugin");
            }
        }
        Log2.debug("Finished loading plugins");
        try {
            // Remote WebView debugging is switched off for the process; a RuntimeException from
            // the call is only printed.
            WebView.setWebContentsDebuggingEnabled(false);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        Log2.debug("Checking if legacy preference migrations need to run.");
        // The migration runs once per install: a true RanLegacyPreferenceMigrations flag in the
        // GlobalPrefs file skips it. Mode 0 is MODE_PRIVATE.
        String globalPrefsName = AppSettings.getPackageName() + ".GlobalPrefs";
        SharedPreferences globalPreferences = instance.getSharedPreferences(globalPrefsName, 0);
        boolean ranMigrations;
        if (globalPreferences != null) {
            ranMigrations = globalPreferences.getBoolean("RanLegacyPreferenceMigrations", false);
            Log2.debug("Load from persistent global storage: | Key: RanLegacyPreferenceMigrations | Value: " + ranMigrations);
        } else {
            ranMigrations = false;
        }
        if (!ranMigrations) {
            Log2.debug("Legacy preference migrations have not run yet, running now.");
            String appPrefsName = AppSettings.getPackageName() + ".AppPrefs";
            SharedPreferences appPreferences = instance.getSharedPreferences(appPrefsName, 0);
            if (appPreferences != null && appPreferences.contains("LastRootServer")) {
                Log2.debug("Migrating 'LastRootServer' (" + appPreferences.getString("LastRootServer", null)
                        + ") to new app preferences.");
                AppSettings.saveRootServer(appPreferences.getString("LastRootServer", null));
            }
            // The flag is written even when there was nothing to migrate, so the next launch skips
            // the migration.
            String migratedPrefsName = AppSettings.getPackageName() + ".GlobalPrefs";
            SharedPreferences migratedPreferences = instance.getSharedPreferences(migratedPrefsName, 0);
            if (migratedPreferences != null) {
                SharedPreferences.Editor edit = migratedPreferences.edit();
                edit.putBoolean("RanLegacyPreferenceMigrations", true);
                edit.apply();
                Log2.debug("Saved to persistent global storage: | Key: RanLegacyPreferenceMigrations | Value: true");
            }
        }
        try {
            // A stored root server takes precedence over the manifest TordelorURL. A malformed URL
            // is printed and ignored.
            if (AppSettings.getRootServer() != null) {
                new TordelorSite(AppSettings.getRootServer());
            } else {
                new TordelorSite(getTordelorUrl());
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // FirebaseApp.initializeApp returns null when no default options can be read from
        // resources; start-up continues without it.
        this.firebaseApp = FirebaseApp.initializeApp(this);
        if (this.firebaseApp == null) {
            Log2.debug("Could not initialize FirebaseApp.");
        }
        try {
            // Picasso lets its singleton be set only once and throws otherwise, so a second
            // setting is logged instead of aborting start-up.
            Picasso.setSingletonInstance(new HttpClientFactory().createRequestClient());
        } catch (Exception e) {
            Log2.debug("Exception calling Picasso.setSingletonInstance: " + e.toString());
        }
        this.appComponent.startServices();
        new SessionRefresher(this.activityCallbacks, this.sessionManager);
        AppSettings.getGlobalPreferences();
        Log2.debug("end app create, site object set");
    }

    /**
     * WorkManager is set up on first use (the settings screen's logging timeout) with the default
     * configuration, as no start-up provider initializes it.
     */
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    /**
     * Android calls onTerminate only in emulated processes, not on production devices, so this
     * reset and the clearing of currentActivity do not run on ordinary process death.
     */
    @Override
    public final void onTerminate() {
        super.onTerminate();
        HttpRequestFactory.reset(this, null);
        this.currentActivity = null;
    }

    /**
     * Trims the cached value; when it is null or empty, the manifest value is returned untrimmed.
     * Example: a cached " 42 " gives "42", while an empty cache reads GCMSenderId through
     * instance.
     */
    public static String getGcmSenderId() {
        if (TextUtils.isEmpty(gcmSenderId)) {
            return instance.getMetaDataString("GCMSenderId");
        }
        return gcmSenderId.trim();
    }

    /**
     * Same fallback as getGcmSenderId, for TordelorURL; onCreate uses it when no root server is
     * stored.
     */
    public static String getTordelorUrl() {
        if (TextUtils.isEmpty(tordelorUrl)) {
            return instance.getMetaDataString("TordelorURL");
        }
        return tordelorUrl.trim();
    }

    /**
     * The home URL of a site whose saved info names none: the Tordelor URL the app is built for.
     */
    public static String getDefaultHomeUrl() {
        return getTordelorUrl();
    }
}
