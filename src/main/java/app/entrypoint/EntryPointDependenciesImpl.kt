/*
 * Creates and wires the app's shared object graph for one application instance. Most members are
 * lazy properties that build a component on first read, handing it other members and small
 * callback objects that keep a reference back to this instance. Creation order therefore follows
 * first use rather than declaration order. Construction reuses or creates the process-wide
 * monitoring state, registers the monitor provider and CoreServices callbacks, and starts
 * plugin-result collection. TordelorApplication then calls initialize() and later startServices(),
 * and other code reaches components through the interface overrides and accessors near the end.
 * createContentPipeline builds a new chain of request handlers for each content stack it is given.
 */
package app.entrypoint

import app.activity.ActivityResult as ActivityEvent
import app.activity.ActivityResultDispatcher
import app.content.AppLinkHandler
import app.content.BackHandler
import app.content.ConnectivitySnackbarViewModel
import app.content.ContentController
import app.content.viewmodel.ScreenViewModel
import diagnostics.DeviceMetadataRepository
import kotlinx.coroutines.flow.FlowCollector
import app.activity.ActivityLifecycleMonitor
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import api.ApiCache
import api.ApiRequestRunner
import api.AppDataRepository
import app.lock.AppLockRepository as AppLock
import app.lock.AppLockTimeout as AppLockActivityObserver
import app.lock.AppLockUi as AppLockMonitor
import app.lock.SharedPrefsAppLockRepository as DefaultAppLock
import app.snackbar.TransientMessageHelper as BottomNavigationController
import content.CompositeContentRequestProcessor
import app.content.ContentDownloader
import content.ContentEventHandler
import app.content.RequestHandlerInterceptPair as ContentPipeline
import content.ContentRequestDispatcher
import app.content.ContentPipelineController as ContentRequestLoader
import content.ContentRequestProcessor
import app.content.ContentRequestRunner
import app.content.WebRequestObserver as ContentStackTracker
import content.DialogPresenter
import content.MainContentCoordinator
import app.content.WebContentRequest as NavigationRequest
import app.content.ConnectivitySnackbarViewModel as NetworkStatusPresenter
import core.ApiRequestQueue
import app.auth.LaunchUrlStore as AppSettings
import core.AuthenticationCallbacks
import core.CoreServices
import app.communicate.CommunicateTokenProvider
import app.communicate.feedMessagingRegistration
import app.messages.CommunicateRepository
import app.messages.CommunicateRequestFilter
import kotlinx.coroutines.flow.take
import core.UrlRequest
import device.DeviceInfo
import app.modal.ModalContentPresenter as ContentDisplay
import download.DownloadNotifier
import download.DownloadStorage
import edu.sfsu.m.R
import login.renvitro.ExternalLoginContentPresenter
import externallogin.ExternalLoginKgoUrlHandler
import app.routing.ChainRouter as CompositeRequestHandler
import app.routing.Route as RequestHandler
import holders.MonitoringStateHolder
import app.auth.HttpRequestFactory
import app.auth.HttpRequester
import app.auth.RefreshHeaderCallbacks
import app.garlelix.ConsoleGarleLixHandler as BasicGarleLixHandler
import app.garlelix.NavigationGarleLixHandler as CallbackGarleLixHandler
import app.garlelix.JavaScriptGarleLixHandler as LocationGarleLixHandler
import app.garlelix.PageStateChangeGarleLixHandler
import app.renvitro.MutableRenviTro
import app.garlelix.PageReadyGarleLixHandler as SimpleGarleLixHandler
import app.renvitro.handler.ActivityRetriever as ActivityGetter
import app.renvitro.handler.ExternalBrowserRenviTroContentRequestHandler as ActivityRenviTroHandler
import app.renvitro.handler.ContactRenviTroContentRequestHandler as ContextRenviTroHandler
import app.renvitro.handler.DownloadRenviTroContentRequestHandler as DownloadRenviTroHandler
import app.renvitro.handler.StartDownloadFunction as DownloadStart
import app.renvitro.handler.BiometricChallengeFunction as ExternalLoginHandlerFactory
import app.renvitro.handler.RenviTroContentRequestHandlerDefaultFactory as RenviTroHandlerFactory
import app.renvitro.handler.InternalBrowserRenviTroContentRequestHandler as NavigationRenviTroHandler
import app.renvitro.handler.ActivityGetter as NestedHandlerFactory
import app.renvitro.handler.NativeRenviTroContentRequestHandler as NestedRenviTroHandler
import app.renvitro.handler.SiteSwitchRenviTroContentRequestHandler as SessionRenviTroHandler
import app.renvitro.handler.AppSwitchRenviTroContentRequestHandler as SettingsRenviTroHandler
import app.renvitro.handler.IntentRenviTroContentRequestHandler as SystemRenviTroHandler
import app.renvitro.handler.ActivityRetrieverAlt as TabActivityGetter
import app.renvitro.handler.PluginRenviTroContentRequestHandler as TabRenviTroHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import launchers.ActivityUrlLauncher
import launchers.ChooserUrlLauncher
import launchers.CompositeUrlLauncher
import launchers.DefaultUrlLauncher
import launchers.FallbackUrlLauncher
import launchers.UrlLauncher
import links.Link
import links.url
import core.toRenviTro
import api.clear
import session.enabled
import session.globalPreferencesProvider
import session.appLockProvider
import app.api.sequencer.LocateSiteApiRequestBase
import biometric.LoginUrlWithOptionalOverriddenReturnUrl
import app.api.sequencer.ApiRequests
import app.auth.PageRefreshOptions
import app.auth.UpdatedContentMessageRequest
import location.BestServiceLocationProvider as DeviceLocationProvider
import location.LocationSwitchDialogHandler as LocationPromptHandler
import location.LocationProvider
import location.PermissionLocationProvider
import menu.MenuActions
import menu.MenuPresenter
import messages.MessagePresenter
import welbemex.tordelor.application.TordelorApplication
import monitoring.Monitor
import monitoring.MonitorProvider
import monitoring.MonitoringConfig
import monitoring.MonitoringState
import app.content.viewmodel.TabbedContentViewModel as NavigationConfig
import navigation.NavigationController
import navigation.NavigationMenu
import navigation.NavigationState
import app.network.ConnectionState
import app.network.networkStatusChanges
import notice.NoticeController
import notice.NoticeState
import plugins.PluginRequest
import plugins.PluginResultAction
import plugins.PluginResultCollector
import plugins.PluginResultsHolder
import plugins.pluginResults
import plugins.scope
import app.audit.AppSettings.getGlobalPreferences
import requestfilters.ApiRequestFilter
import requestfilters.CompositeRequestFilter
import requestfilters.DefaultRequestFilter
import app.resources.ResourceProvider as AppResources
import content.pipeline.ContentRequestPipelineCreator as ContentRouter
import session.SessionManager
import session.SessionSupport
import session.SignOutAction
import session.SignOutState
import content.stack.ContentStack
import content.stack.ContentRequestViewModelLookup as ContentStackHolder
import content.urlscheme.GetActivityFunction as ActivityRequestGetter
import content.urlscheme.PluginHttpUrlSchemeContentRequestHandler as ActivityRequestHandler
import content.urlscheme.WebContentHttpUrlSchemeContentRequestHandler as ContentStackRequestHandler
import content.urlscheme.DataUrlSchemeContentRequestHandler as DefaultRequestHandler
import content.urlscheme.WebCalUrlSchemeContentRequestHandler as DownloadRequestHandler
import content.urlscheme.StartDownloadFunction as DownloadRequestStarter
import content.urlscheme.DefaultUrlSchemeContentRequestHandler as ExternalAppRequestHandler
import content.urlscheme.KgoNativeUrlSchemeContentRequestHandler as WebRequestCallbackHandler

/**
 * Holds no state of its own beyond its properties; every component built here uses the same scope,
 * context and shared flows.
 */
internal class EntryPointDependenciesImpl(application: TordelorApplication) : EntryPointDependencies {

    // One state object is shared by every instance.
    val monitoringState: MonitoringState = synchronized(MonitoringStateHolder.lock) {
        // The check and the assignment happen while holding MonitoringStateHolder.lock. Any other
        // code that creates the holder's instance under the same lock therefore never ends up with
        // a second MonitoringState.
        var state = MonitoringStateHolder.instance
        if (state == null) {
            state = MonitoringState()
            MonitoringStateHolder.instance = state
        }
        state
    }

    init {
        // The factory lambda reads context and monitoringConfig only when it is invoked. context
        // is assigned by an initializer further down, so MonitorProvider must not call the lambda
        // while this constructor is still running.
        CoreServices.monitorProvider = MonitorProvider({ Monitor.create(context, monitoringConfig) }, monitoringState)
    }

    /**
     * Uses the application context rather than an activity, because the components built from it
     * live as long as this object.
     */
    val context: Context = application.applicationContext

    val activityLifecycleMonitor: ActivityLifecycleMonitor by lazy { ActivityLifecycleMonitor() }

    /**
     * Every coroutine launched by the components built here runs in GlobalScope, so none is
     * cancelled when an activity goes away.
     */
    val coroutineScope = GlobalScope

    val appResources by lazy { AppResources(context) }

    /**
     * With an unlimited extra buffer, tryEmit always succeeds and emit never suspends; events are
     * buffered for slow collectors instead of being dropped.
     */
    val activityEvents: MutableSharedFlow<ActivityEvent> =
        MutableSharedFlow(extraBufferCapacity = Int.MAX_VALUE)

    val sharedEvents = MutableSharedFlow<Any>()

    /**
     * The device provider is wrapped by the permission-aware provider. It also gets
     * activityEvents, so it sees the activity results posted to that flow.
     */
    val locationProvider: LocationProvider by lazy {
        PermissionLocationProvider(
            DeviceLocationProvider(context, activityLifecycleMonitor, activityEvents),
            LocationActivityProvider(activityLifecycleMonitor)
        )
    }

    val appSettings: AppSettings by lazy {
        // Reads the manifest meta-data through PackageManager on this first access only, because
        // the result is kept in the lazy value.
        val bundle = getMetaData()
        // The cast picks the String-name overload of getSharedPreferences, since a bare null would
        // be ambiguous.
        val sharedPreferences = context.getSharedPreferences(null as String?, Context.MODE_PRIVATE)
        AppSettings(bundle, sharedPreferences)
    }

    val deviceInfo by lazy { DeviceInfo(DeviceInfoApplicationRef(application), DeviceInfoDefaults) }

    /**
     * Holds null until a value is set. The same flow is handed to AppDataRepository and, wrapped
     * in CurrentStateFlow, to MainContentCoordinator, so both see the same current value.
     */
    val currentRequestState = MutableStateFlow<LoginUrlWithOptionalOverriddenReturnUrl?>(null)

    /**
     * Has no replay or buffer, so an emit with no collector completes without the value reaching
     * anyone.
     */
    val renviTroEvents = MutableSharedFlow<LocateSiteApiRequestBase>()

    val pageStateChangeGarleLixKgoUrls = MutableSharedFlow<MutableRenviTro>()

    /** Parameters of the device's registration with the messaging server, from the push token. */
    val messagingRegistrationParams = MutableSharedFlow<ApiRequests.MessagingRequestParams>(replay = 1)

    /** The push token: the one cached under its key, or Firebase's when the app has a Firebase app. */
    val communicateTokenProvider by lazy { CommunicateTokenProvider(ApplicationGetter(application)::invoke, DefaultPreferencesProvider(this)) }

    /** The in-app messages the messaging server has for the registration kept when they are asked for. */
    val communicateRepository by lazy {
        // Only the first registration value is used. If that value is null, filterNotNull drops it
        // and the source flow completes empty; a later non-null registration is never seen. The
        // HTTP client is read from HttpRequestFactory when this lazy is first built, not on each
        // request.
        CommunicateRepository(appDataRepository.messagingRegistration.take(1).filterNotNull(), CommunicateGetFunctionRef(app.auth.HttpRequestFactory.client))
    }

    val messagePresenter by lazy {
        // The activity provider wraps the lifecycle monitor, so messages are shown on whichever
        // activity the monitor currently holds.
        MessagePresenter(appResources, MessagesActivityProvider(activityLifecycleMonitor))
    }

    val appDataRepository: AppDataRepository by lazy {
        // Building the repository forces apiRequestRunner, locationProvider, appSettings,
        // messagePresenter and deviceInfo. The handler objects get this instance, so they can
        // reach other members when called.
        AppDataRepository(
            context, coroutineScope, appResources, apiRequestRunner, locationProvider,
            appSettings, currentRequestState, renviTroEvents, pageStateChangeGarleLixKgoUrls,
            ApiContentRequestHandler(this), messagePresenter, ApiLoginHandler(this),
            ApiLogoutHandler(this), DeviceInfoSupplier(deviceInfo)
        )
    }

    /**
     * Also cleared by loadAppContentAfterSignOut and read by the messaging registration started in
     * startServices.
     */
    val apiCache by lazy { ApiCache(ApiCacheDefaults) }

    /**
     * Wraps the repository's config once; the notice, navigation, display and pipeline components
     * all share this one wrapper.
     */
    val appConfigFlow by lazy { AppConfigFlow(appDataRepository.config) }

    val noticeState by lazy {
        // noticeVisible is declared further down but is lazy, so it is created here on first use
        // and starts at false.
        val noticeConfigFlow = NoticeConfigFlow(appConfigFlow)
        NoticeState(noticeConfigFlow, noticeVisible)
    }

    val noticeController by lazy { NoticeController(noticeState, NoticeActionHandler(this)) }

    val navigationMenu by lazy {
        // The menu combines the repository's menu state with the navigation part of the shared
        // config flow.
        val menuState = appDataRepository.menuState
        val navigationConfigFlow = NavigationConfigFlow(appConfigFlow)
        NavigationMenu(menuState, navigationConfigFlow, NavigationItemHandler(this))
    }

    val navigationConfig by lazy { NavigationConfig(appConfigFlow) }

    val navigationState: NavigationState by lazy { NavigationState() }

    /**
     * This one queue is shared by apiRequestRunner and contentRequestRunner, so API calls and
     * content requests go through the same instance.
     */
    val apiRequestQueue by lazy { ApiRequestQueue() }

    val apiRequestRunner by lazy { ApiRequestRunner(apiRequestQueue, messagePresenter) }

    val downloadNotifier by lazy { DownloadNotifier(context, appResources) }

    val downloadStorage by lazy { DownloadStorage(context, appResources) }

    /**
     * Builds bottomNavigationController as well if it does not exist yet.
     */
    val contentDownloader: ContentDownloader by lazy {
        ContentDownloader(context, coroutineScope, downloadNotifier, downloadStorage, bottomNavigationController)
    }

    val dialogPresenter by lazy {
        // Dialogs are launched in GlobalScope against the activity the lifecycle monitor holds at
        // the time.
        DialogPresenter(coroutineScope, DialogActivityProvider(activityLifecycleMonitor))
    }

    // Follows the network state of the current activity; a state is sent on only after it held for a second.
    val networkStatus: Flow<ConnectionState> = channelFlow {
        // The flow is cold, so each collector reads the monitor's activity when its collection
        // starts and listens to that activity's network changes.
        val activityContext: Context = activityLifecycleMonitor.getActivity()
        // collectLatest cancels the pending delay whenever a newer status arrives. For example,
        // connected at 0 s, disconnected at 0.4 s and connected again at 0.9 s sends only the last
        // state, at 1.9 s.
        networkStatusChanges(activityContext).collectLatest { status ->
            delay(1000L)
            send(status)
        }
    }

    val networkStatusPresenter: NetworkStatusPresenter by lazy {
        // Adding Dispatchers.Main makes the presenter's coroutines run on the main thread while
        // still living in GlobalScope.
        NetworkStatusPresenter(networkStatus, appResources, coroutineScope + Dispatchers.Main)
    }

    /**
     * NavigationController receives this flow; it is also exposed as launchItemFlow, and with no
     * replay only active collectors get its values.
     */
    val contentEvents = MutableSharedFlow<PageRefreshOptions>()

    /**
     * Also exposed as forwardItemFlow, so NavigationController and outside code share the same
     * instance.
     */
    val navigationEvents = MutableSharedFlow<UpdatedContentMessageRequest>()

    val contentRouter by lazy {
        // The router gets two separate stack holders: one for modal content and one for the main
        // content stack.
        ContentRouter(
            coroutineScope, RouterContentCallback(this), RouterStackCallback(this),
            RouterDismissCallback(this), modalStackHolder, contentStackHolder
        )
    }

    val contentRequestDispatcher: ContentRequestDispatcher by lazy {
        // The dispatcher's pendingRequests feed contentRequestLoader, and its manager is what
        // contentProcessor and contentPipeline() return.
        ContentRequestDispatcher(coroutineScope, contentRouter)
    }

    val bottomNavigationController by lazy {
        // The helper looks up the view with this id in the activity its provider returns.
        BottomNavigationController(BottomNavigationActivityProvider(activityLifecycleMonitor), R.id.bottom_navigation)
    }

    val navigationController by lazy {
        // Building the controller forces dialogPresenter and bottomNavigationController. It also
        // gets the shared contentEvents and navigationEvents flows.
        NavigationController(
            coroutineScope, appResources, activityLifecycleMonitor, activityEvents,
            bottomNavigationController, appConfigFlow, contentEvents, navigationEvents,
            DialogLauncher(dialogPresenter), NavigationRequestHandler(this),
            NavigationRefreshAction(this, null)
        )
    }

    val httpRequester by lazy {
        // Null HTTP settings are skipped, so the requester only ever sees a non-null value.
        val httpSettings = appDataRepository.httpSettings.filterNotNull()
        // The client is read once, when httpRequester is first built; assigning a new client later
        // does not reach this requester.
        val client = CoreServices.getClient()
        HttpRequester(httpSettings, HttpCallFactory(client))
    }

    val requestFilter by lazy {
        // The filters are passed in this fixed order: the default filter object first, then the
        // API filter and the messaging filter.
        val filters = arrayOf(DefaultRequestFilter, ApiRequestFilter(httpRequester, appResources), CommunicateRequestFilter(communicateRepository, appResources))
        CompositeRequestFilter(filters, null)
    }

    val contentRequestRunner by lazy {
        // Content downloads reach the downloader through ContentDownloadStarter rather than a
        // direct reference.
        ContentRequestRunner(
            coroutineScope, appResources, apiRequestQueue, bottomNavigationController,
            navigationController, messagePresenter, ContentDownloadStarter(contentDownloader), requestFilter
        )
    }

    val contentRequestLoader by lazy {
        // Takes requests from the dispatcher's pending flow and runs them through
        // contentRequestRunner. It also gets the network state, the navigation config and the
        // modal stack holder.
        ContentRequestLoader(
            coroutineScope, contentRequestDispatcher.pendingRequests, navigationConfig,
            PresenterContentHandler(this), networkStatusPresenter.networkState,
            activityLifecycleMonitor, contentRequestRunner, messagePresenter, modalStackHolder
        )
    }

    /**
     * modalStackHolder and contentStackHolder are separate instances of the same type; which one a
     * component gets decides which stack it reads.
     */
    val modalStackHolder by lazy { ContentStackHolder(coroutineScope) }

    val contentStackHolder by lazy { ContentStackHolder(coroutineScope) }

    val contentRequestProcessor: ContentRequestProcessor by lazy {
        // The loader comes before the dispatcher in the array handed to the composite processor.
        val processors = arrayOf<ContentRequestProcessor>(contentRequestLoader, contentRequestDispatcher)
        CompositeContentRequestProcessor(processors)
    }

    val pluginResultsHolder by lazy { PluginResultsHolder(coroutineScope) }

    val contentEventHandler: ContentEventHandler by lazy {
        // Consumes the repository's alerts and events; it is first created in startServices unless
        // something reads it earlier.
        ContentEventHandler(
            coroutineScope, appDataRepository.alerts, appDataRepository.events,
            ContentEventCallback(this), ContentEventDispatcherRef(contentRequestDispatcher)
        )
    }

    val monitoringConfig: MonitoringConfig by lazy {
        // Built on first invocation of the monitor factory registered in the first init block, and
        // it reads the manifest meta-data at that time.
        MonitoringConfig(MonitoringValueProvider(this), getMetaData())
    }

    val menuPresenter by lazy {
        // Reading menuActions here builds both content displays, since MenuActions takes both of
        // them.
        val menuActionsRef = SettingsLinkRef(context, MenuActionsRef(menuActions))
        MenuPresenter(
            coroutineScope, appResources, MenuActivityProvider(activityLifecycleMonitor),
            menuActionsRef, MenuLinkHandler(this), MenuSignOutHandler(this)
        )
    }

    val menuActions by lazy {
        MenuActions(
            MenuPrimaryDisplayRef(primaryContentDisplay),
            MenuSecondaryDisplayRef(secondaryContentDisplay),
            MenuDispatcherRef(contentRequestDispatcher)
        )
    }

    val urlLauncher: UrlLauncher by lazy {
        // Launchers are listed from the default one to FallbackUrlLauncher, and the composite gets
        // them in that order.
        val launchers = listOf(
            DefaultUrlLauncher(),
            ActivityUrlLauncher(context, ActivityLauncherCallback(this)),
            ChooserUrlLauncher(context, ChooserLauncherCallback(this)),
            FallbackUrlLauncher()
        )
        CompositeUrlLauncher(launchers)
    }

    /**
     * Starts false; the same flow backs noticeState.
     */
    val noticeVisible: MutableStateFlow<Boolean> by lazy { MutableStateFlow(false) }

    /**
     * With no replay or buffer, emitPluginRequest suspends until every current subscriber has
     * received the request.
     */
    val pluginRequests = MutableSharedFlow<PluginRequest>()

    /**
     * Read-only view of pluginRequests, so holders can collect but not emit.
     */
    val pluginRequestFlow = pluginRequests.asSharedFlow()

    val primaryContentDisplay: ContentDisplay by lazy {
        // Differs from secondaryContentDisplay only in its activity provider. Both share the
        // router, the request runner and the main contentStackHolder.
        ContentDisplay(
            coroutineScope, appConfigFlow, messagePresenter,
            PrimaryDisplayActivityProvider(activityLifecycleMonitor),
            contentRouter, contentRequestRunner, contentStackHolder
        )
    }

    val secondaryContentDisplay: ContentDisplay by lazy {
        ContentDisplay(
            coroutineScope, appConfigFlow, messagePresenter,
            SecondaryDisplayActivityProvider(activityLifecycleMonitor),
            contentRouter, contentRequestRunner, contentStackHolder
        )
    }

    init {
        // This init block reads appDataRepository and primaryContentDisplay, so the repository,
        // the display and everything they depend on are built during construction. The handler
        // instance is not kept. Each prompt launches a new coroutine in GlobalScope that runs
        // LocationPromptAction with this instance.
        LocationPromptHandler(
            appDataRepository.locationPrompts,
            activityLifecycleMonitor::getActivity,
            primaryContentDisplay::show
        ) { prompt ->
            coroutineScope.launch(block = LocationPromptAction(this@EntryPointDependenciesImpl, prompt, null))
        }
    }

    val externalLoginContentPresenter by lazy {
        // Shared by every pipeline that createContentPipeline builds, so external login state is
        // not tied to one content stack.
        ExternalLoginContentPresenter(
            coroutineScope, activityLifecycleMonitor, appDataRepository.externalLoginState, activityEvents
        )
    }

    val sessionManager by lazy {
        // The global preferences are fetched once, when the session manager is first built.
        val preferences = getGlobalPreferences()
        SessionManager(context, coroutineScope, preferences, SessionActivityProvider(activityLifecycleMonitor))
    }

    val mainContentCoordinator: MainContentCoordinator by lazy {
        // Building the coordinator forces most of the graph, including the repository, both
        // displays, the menu presenter, the notice components and the session manager.
        MainContentCoordinator(
            coroutineScope, appDataRepository, contentRequestDispatcher, contentRequestLoader,
            activityEvents, primaryContentDisplay, secondaryContentDisplay,
            CurrentStateFlow(currentRequestState), sessionManager, appSettings, appConfigFlow,
            menuPresenter, navigationState, navigationConfig, noticeState, noticeController,
            navigationMenu, monitoringState, MainContentCallback(this)
        )
    }

    /**
     * Also created lazily through SessionSupport.appLockProvider and initAppLock, so every user
     * gets this same instance.
     */
    val appLock: AppLock by lazy { DefaultAppLock() }

    val pluginResultCollector by lazy {
        // Plugin results are handed to the content handler or the error handler, both holding this
        // instance.
        PluginResultCollector(coroutineScope, PluginResultContentHandler(this), PluginResultErrorHandler(this))
    }

    init {
        // Each assignment replaces whatever handler CoreServices held before, so the last instance
        // constructed owns these callbacks.
        val callbacks = CoreServices.callbacks
        callbacks.sessionExpiredHandler = SessionExpiredHandler(this)
        callbacks.loginRequiredHandler = LoginRequiredHandler(this)
        callbacks.authenticationHandlers =
            AuthenticationCallbacks(AuthenticationStartHandler(this), AuthenticationEndHandler(this))
        callbacks.signOutHandler = SignOutHandler(this)
        val collector = pluginResultCollector
        val pluginResults = pluginResultsHolder.pluginResults
        // Every value from the results holder runs PluginResultAction in the collector's own
        // scope. The collection lasts as long as that scope does.
        pluginResults.onEach(PluginResultAction(collector, null)).launchIn(collector.scope)
        // Creates the API request runner right away.
        apiRequestRunner
    }

    /**
     * Each call builds a new chain. One ContentStackTracker is shared by the factory's handler
     * provider and the content-stack request handler, and it is also returned with the handler.
     * The first group of handlers comes before the web handlers in the outer composite.
     */
    fun createContentPipeline(
        contentStack: ContentStack,
        onNavigationRequest: ((NavigationRequest) -> Unit)?
    ): ContentPipeline {
        val stackTracker = ContentStackTracker()
        // The factory only bundles values. Each handler below reads the fields it needs back from
        // it, so they all share one scope, launcher and tab-index flow.
        val factory = RenviTroHandlerFactory(
            coroutineScope, context, urlLauncher, appSettings, appDataRepository.session,
            activityLifecycleMonitor, contentDownloader,
            ContentStackHandlerProvider(contentStack, stackTracker), onNavigationRequest,
            ConfigIntFlow(appConfigFlow), RenviTroNavigationFunction(this)
        )
        val externalLoginPresenter = externalLoginContentPresenter
        // listOfNotNull leaves out the navigation handler when onNavigationRequest is null, so the
        // list then has nine handlers instead of ten.
        val renviTroHandlers = listOfNotNull<RequestHandler>(
            SettingsRenviTroHandler(factory.appSettings, factory.scope),
            SessionRenviTroHandler(factory.appSettings, factory.sessionState, factory.scope),
            ContextRenviTroHandler(factory.context),
            NestedRenviTroHandler(NestedHandlerFactory(factory)),
            ExternalLoginKgoUrlHandler(
                factory.context, factory.scope, factory.handlerProvider, factory.urlLauncher,
                externalLoginPresenter, ExternalLoginHandlerFactory(factory), factory.tabIndexFlow
            ),
            SystemRenviTroHandler(factory.context),
            DownloadRenviTroHandler(DownloadStart(factory.contentDownloader)),
            ActivityRenviTroHandler(factory.scope, ActivityGetter(factory.activityLifecycleMonitor), factory.tabIndexFlow),
            factory.onNavigationRequest?.let { NavigationRenviTroHandler(it) },
            TabRenviTroHandler(factory.scope, TabActivityGetter(factory.activityLifecycleMonitor), factory.navigate)
        )

        val pipelineContext = context
        val scope = coroutineScope
        val pageStateChanges = pageStateChangeGarleLixKgoUrls
        val bridgeLocationProvider = locationProvider
        val bridgeActivityProvider = LocationBridgeActivityProvider(activityLifecycleMonitor)
        val bridgeCallback = BridgeCallback(this)
        val monitor = activityLifecycleMonitor
        val downloader = contentDownloader
        val webActivityCallback = WebActivityCallback(this)
        // context is already the application context, so this resolves to the same
        // application-level context.
        val applicationContext = pipelineContext.applicationContext
        val webRequestCallback = WebRequestCallback(this)
        // These five handlers are wrapped in one composite that sits in the web list after the
        // content-stack handler.
        val garleLixHandlers = listOf<RequestHandler>(
            BasicGarleLixHandler(),
            CallbackGarleLixHandler(bridgeCallback),
            SimpleGarleLixHandler(),
            PageStateChangeGarleLixHandler(scope, pageStateChanges),
            LocationGarleLixHandler(scope, bridgeLocationProvider, bridgeActivityProvider)
        )
        // DataUrl handling and the external-app handler come last in this list.
        val webHandlers = listOf<RequestHandler>(
            DownloadRequestHandler(DownloadRequestStarter(downloader)),
            ActivityRequestHandler(scope, ActivityRequestGetter(monitor), webActivityCallback),
            ContentStackRequestHandler(contentStack, stackTracker),
            CompositeRequestHandler(garleLixHandlers),
            WebRequestCallbackHandler(webRequestCallback),
            DefaultRequestHandler(),
            ExternalAppRequestHandler(applicationContext)
        )
        // The outer composite gets exactly two entries: the first group of handlers, then the web
        // handlers.
        val handler = CompositeRequestHandler(
            listOf<RequestHandler>(CompositeRequestHandler(renviTroHandlers), CompositeRequestHandler(webHandlers))
        )
        // The caller must use this same tracker together with the handler, because the handler
        // updates it.
        return ContentPipeline(handler, stackTracker)
    }

    /**
     * Queries PackageManager on every call instead of caching. appSettings, monitoringConfig and
     * deviceMetadataRepository each call it once, when they are built.
     */
    fun getMetaData(): Bundle =
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData

    fun openLink(link: Link) {
        // A link with no URL is still dispatched, with an empty URL string.
        val url = link.url ?: ""
        val urlRequest = UrlRequest(url)
        val request = NavigationRequest(link, urlRequest, null, null, 1)
        // Goes through the dispatcher, so the request reaches the loader through its pending flow.
        contentRequestDispatcher.dispatch(request)
    }

    suspend fun emitPluginRequest(request: NavigationRequest) {
        // Suspends until every current collector of pluginRequests has received the request.
        pluginRequests.emit(PluginRequest(request.urlRequest.toRenviTro()))
    }

    fun initAppLock() {
        // Neither object is stored. The monitor is given the sign-out and post-sign-out reload
        // functions of this instance.
        AppLockMonitor(
            context, coroutineScope, appLock, activityLifecycleMonitor,
            ::signOutAppLock, ::loadAppContentAfterSignOut
        )
        AppLockActivityObserver(activityLifecycleMonitor, appLock)
    }

    /**
     * Sets the SessionSupport globals that session code reads; initialize() runs it before
     * initAppLock.
     */
    fun initSessionSupport() {
        SessionSupport.enabled = true
        SessionSupport.coroutineScope = coroutineScope
        SessionSupport.globalPreferencesProvider = ::getGlobalPreferences
        // The provider returns the lazy appLock, so the lock is created on the first request to
        // the provider if no one has read it before.
        SessionSupport.appLockProvider = { appLock }
    }

    suspend fun signOutAppLock(list: List<*>) {
        // Each sign-out starts with a new state and an empty ordered map of values.
        val signOutState = SignOutState()
        val values = LinkedHashMap<String, String>()
        // coroutineScope suspends until SignOutAction and all its child coroutines finish, and a
        // failure in any of them propagates to the caller.
        kotlinx.coroutines.coroutineScope(SignOutAction(list, signOutState, values, null))
    }

    fun loadAppContentAfterSignOut() {
        // The API cache is cleared before the content is reset, so the reload triggered below does
        // not read cached responses.
        apiCache.clear()
        val repository = appDataRepository
        // The current content is cleared before the reload flag is set, so code reacting to the
        // flag does not see the old content.
        repository.currentContent.value = null
        repository.reloadRequested.value = true
    }

    /**
     * The monitor TordelorApplication registers for activity lifecycle callbacks.
     */
    fun getActivityHolder(): ActivityLifecycleMonitor = activityLifecycleMonitor

    val deviceMetadataRepository by lazy {
        // The manifest meta-data is read once, when this repository is first built; preferences
        // are fetched each time through the function reference.
        DeviceMetadataRepository(::getGlobalPreferences, getMetaData())
    }

    override fun getCacheService(): DeviceMetadataRepository = deviceMetadataRepository

    /**
     * Runs once from TordelorApplication.onCreate, before the application registers for lifecycle
     * callbacks.
     */
    override fun initialize() {
        // Session support is set up before the app lock, and the app lock before the HTTP
        // interceptor callbacks are set.
        initSessionSupport()
        initAppLock()
        // Sets all four interceptor callbacks. Each one holds this instance, so redirects, headers
        // and refresh headers are handled by components from this graph.
        HttpRequestFactory.pageCacheInterceptor.let {
            it.listener = RefreshHeaderCallbacks(ForwardItemLauncher(this), LaunchItemLauncher(this))
            it.onHeadersReceived = PageHeadersHandler(this)
            it.onUrlChanged = RedirectToLoginReference(this)
            it.onSiteRedirect = SiteSelectHandler(this)
        }
        // The app's requests are reported as diagnostic events; the reporter saves them only while logging is on.
        HttpRequestFactory.client = HttpRequestFactory.client.newBuilder()
            .addInterceptor(diagnostics.RequestLoggingInterceptor(deviceInfo::current, platform.KgoUrlConfig.eventReporter)).build()
    }

    /**
     * Runs at the end of TordelorApplication.onCreate: starts the coordinator that loads the app's
     * content and the handler of content events.
     */
    override fun startServices() {
        // Pages are served from the HTTP cache the image loader opened, and refreshed behind it.
        HttpRequestFactory.client = HttpRequestFactory.client.newBuilder().cache(HttpRequestFactory.cache).build()
        // Reading these two lazies creates and starts them. Without these reads the coordinator
        // would only be built when one of the accessors below reads it.
        mainContentCoordinator
        // Building the event handler starts it collecting the repository's alerts and events.
        contentEventHandler
        // Each new hello session registers the device with the site, with the kept registration's values.
        coroutineScope.feedMessagingRegistration(appDataRepository.hello, TokenFunctionRef(communicateTokenProvider), {
            // The cached registration response is read from apiCache under this key and parsed
            // with RegistrationResponseParser each time the lambda is called.
            apiCache.getDeserialized("messagingRegistrationResponseJson", app.api.sequencer.RegistrationResponseParser)
        }, messagingRegistrationParams)
    }

    val connectivityViewModel by lazy {
        // This view model collects networkStatus on its own. The flow is cold, so it gets its own
        // network listener and one-second delay, separate from networkStatusPresenter.
        ConnectivitySnackbarViewModel(networkStatus, appResources, coroutineScope)
    }

    override fun connectivityViewModel(): ConnectivitySnackbarViewModel = connectivityViewModel

    /**
     * Wraps the same activityEvents flow that the location, navigation and external-login
     * components receive.
     */
    val activityResultDispatcher by lazy { ActivityResultDispatcher(activityEvents) }

    override fun activityResults(): ActivityResultDispatcher = activityResultDispatcher

    /**
     * Whether the soft keyboard is shown; the content activity feeds it.
     */
    val keyboardVisible = MutableStateFlow(false)

    /**
     * Exposed only as a FlowCollector, so callers can emit visibility values but cannot read them
     * through this method.
     */
    override fun keyboardVisible(): FlowCollector<Boolean> = keyboardVisible

    /**
     * Each of these four accessors builds the coordinator if startServices has not already done
     * so.
     */
    override fun appLinkHandler(): AppLinkHandler = mainContentCoordinator.appLinkHandler

    override fun backHandler(): BackHandler = mainContentCoordinator.backHandler

    override fun screenViewModel(): ScreenViewModel = mainContentCoordinator.screenViewModel

    override fun contentController(): ContentController = mainContentCoordinator.contentController


    val scope get() = coroutineScope
    /**
     * Each read returns a new Lazy object, but every one of them resolves to the same apiCache
     * instance.
     */
    val sessionCleaner: Lazy<api.ApiCache> get() = lazy { apiCache }
    val preferencesRepo get() = appSettings
    val eventSender: Flow<ActivityEvent> get() = activityEvents
    val eventChannelA get() = renviTroEvents
    val loginUrlState get() = currentRequestState
    /**
     * contentProcessor and contentPipeline() return the same manager object.
     */
    val contentProcessor get() = contentRequestDispatcher.manager
    /**
     * Without the JvmName, the property getter would have the same JVM signature as
     * getActivityHolder().
     */
    @get:JvmName("activityHolderOf")
    val activityHolder get() = activityLifecycleMonitor

    fun activityLifecycleMonitor() = activityLifecycleMonitor
    /**
     * Without the JvmName, this function would clash on the JVM with the getter of the
     * locationProvider property.
     */
    @JvmName("locationProviderOf")
    fun getLocationProvider() = locationProvider
    fun contentPipeline() = contentRequestDispatcher.manager
    /**
     * modalContentPresenter() and getLoginResultSource() both return the primary display.
     */
    fun modalContentPresenter() = primaryContentDisplay
    fun getSecondaryViewer() = secondaryContentDisplay
    fun getLoginResultSource() = primaryContentDisplay
    fun getOfflineNotice() = noticeController
    val apiClient get() = appDataRepository
    fun getSessionRunner() = appDataRepository
    /**
     * Exposes the repository's refresh requests directly, so emits here reach the repository.
     */
    val signalChannel get() = appDataRepository.refreshRequests
    val forwardItemFlow get() = navigationEvents
    fun getAppId() = deviceMetadataRepository
    /**
     * Builds a new SiteSelectHandler for each call and invokes it at once.
     */
    fun openPage(renviTro: MutableRenviTro) = SiteSelectHandler(this)(renviTro)
    suspend fun requestNativeContentFromPlugin(request: NavigationRequest) = emitPluginRequest(request)
    val launchItemFlow get() = contentEvents

    /**
     * Each function only forwards to the given instance, so callers need an instance but no member
     * access of their own.
     */
    companion object {
        fun createContentRequestHandler(
            dependencies: EntryPointDependenciesImpl,
            contentStack: ContentStack,
            onNavigationRequest: ((NavigationRequest) -> Unit)?,
        ) = dependencies.createContentPipeline(contentStack, onNavigationRequest)

        fun getResourceProvider(dependencies: EntryPointDependenciesImpl) = dependencies.appResources

        fun handleRenviTro(dependencies: EntryPointDependenciesImpl, renviTro: MutableRenviTro) = dependencies.openPage(renviTro)

        suspend fun requestNativeContentFromPlugin(dependencies: EntryPointDependenciesImpl, request: NavigationRequest) =
            dependencies.emitPluginRequest(request)
    }
}
