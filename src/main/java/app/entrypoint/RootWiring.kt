package app.entrypoint

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import app.activity.ActivityLifecycleMonitor
import app.api.sequencer.ApiResult
import app.api.sequencer.ApiSequencer
import app.api.sequencer.FailedResult
import app.content.ContentDownloader
import app.content.ScopedBlock
import app.content.WebContentRequest
import app.navigation.NavigationViewModel
import app.routing.Route
import content.ContentRequestDispatcher
import content.stack.ContentStack
import app.content.WebRequestObserver
import kotlinx.coroutines.CoroutineScope
import app.communicate.unregisterDevice
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import theme.NavigationMenuTheme
import theme.SiteTheme
import theme.UserMenuTheme
import welbemex.tordelor.application.TordelorApplication

/*
 * The composition root's names for the small functions it hands the graph's classes, each pointed
 * at the app/entrypoint helper that does that job.
 */

/** The current activity, waited for when there is none yet; every activity getter of the graph is one. */
internal fun LocationActivityProvider(monitor: ActivityLifecycleMonitor): suspend () -> AppCompatActivity = ActivityGetterRef1(monitor)::invoke
internal fun MessagesActivityProvider(monitor: ActivityLifecycleMonitor): suspend () -> AppCompatActivity = ActivityGetterRef2(monitor)::invoke
internal fun DialogActivityProvider(monitor: ActivityLifecycleMonitor): suspend () -> AppCompatActivity = ActivityGetterRef3(monitor)::invoke
internal fun BottomNavigationActivityProvider(monitor: ActivityLifecycleMonitor): suspend () -> AppCompatActivity = ActivityGetterRef4(monitor)::invoke
internal fun MenuActivityProvider(monitor: ActivityLifecycleMonitor): suspend () -> AppCompatActivity = ActivityGetterRef5(monitor)::invoke
internal fun PrimaryDisplayActivityProvider(monitor: ActivityLifecycleMonitor): suspend () -> AppCompatActivity = ActivityGetterRef1(monitor)::invoke
internal fun SecondaryDisplayActivityProvider(monitor: ActivityLifecycleMonitor): suspend () -> AppCompatActivity = ActivityGetterRef2(monitor)::invoke
internal fun SessionActivityProvider(monitor: ActivityLifecycleMonitor): suspend () -> AppCompatActivity = ActivityGetterRef3(monitor)::invoke
internal fun LocationBridgeActivityProvider(monitor: ActivityLifecycleMonitor): suspend () -> AppCompatActivity = ActivityGetterRef4(monitor)::invoke

/** The sequencer's location lookups with a time limit, its response cache, and its registration parameters. */
internal typealias ApiContentRequestHandler = LocationRepositoryFactory
internal typealias ApiLoginHandler = SharedPreferencesStoreProvider
internal fun ApiLogoutHandler(dependencies: EntryPointDependenciesImpl) = dependencies.messagingRegistrationParams
internal val ApiCacheDefaults = SharedPreferencesProvider

/** Device details for diagnostic events. */
internal fun DeviceInfoApplicationRef(application: TordelorApplication): () -> TordelorApplication = { application }
internal val DeviceInfoDefaults = diagnostics.DeviceInformation.DeviceInformationCreator::create
internal fun DeviceInfoSupplier(info: device.DeviceInfo) = app.content.DeviceInformationProvider { info.current() }

/** The site theme from the site config, and the parts of it the menus, bars and tabs are drawn with. */
internal fun AppConfigFlow(config: Flow<app.api.sequencer.SiteConfigApiResponse?>): Flow<SiteTheme> = ThemeFlow(config).filterNotNull()
internal fun NavigationConfigFlow(theme: Flow<SiteTheme?>): Flow<NavigationMenuTheme> = FlowMapper(theme).filterNotNull()
internal fun ConfigIntFlow(theme: Flow<SiteTheme?>): Flow<Int> = MappedIntegerFlow(theme).filterNotNull()
internal fun NoticeConfigFlow(theme: Flow<SiteTheme?>): Flow<SiteTheme?> = theme

/** A link of the navigation menu: shown over the content, in the login flow, or loaded in the tab. */
internal fun NavigationItemHandler(dependencies: EntryPointDependenciesImpl): (app.renvitro.RenviTro) -> Unit =
    { link -> link.externalUrl?.let { WebContentRequest.FACTORY.create(it) }?.let { dependencies.contentRequestDispatcher.dispatch(it) } }
internal fun NoticeActionHandler(dependencies: EntryPointDependenciesImpl): (WebContentRequest) -> Unit =
    { dependencies.contentRequestDispatcher.dispatch(it) }

/** What the web content view models are built with. */
internal fun DialogLauncher(presenter: ScopedBlock): (String) -> Unit = OpenUrlRef(presenter)::invoke
internal fun NavigationRequestHandler(dependencies: EntryPointDependenciesImpl) = WebViewModelFactory(dependencies)::invoke

/** A page the web content asks for: loaded in the active tab. */
internal class NavigationRefreshAction(private val dependencies: EntryPointDependenciesImpl, continuation: Any?) : suspend (String) -> Unit {
    override suspend fun invoke(url: String) {
        WebContentRequest.FACTORY.create(url)?.let { dependencies.contentRequestDispatcher.dispatch(it) }
    }
}

/** The content stacks the router builds, and the handler chains it puts in front of them. */
internal fun RouterContentCallback(dependencies: EntryPointDependenciesImpl): (Boolean) -> ContentStack = ContentStackCreatorRef(dependencies)::invoke
internal fun RouterStackCallback(dependencies: EntryPointDependenciesImpl): (ContentStack) -> app.content.RequestHandlerInterceptPair = ContentViewLauncher(dependencies)::invoke
internal fun RouterDismissCallback(dependencies: EntryPointDependenciesImpl): (ContentStack) -> app.content.RequestHandlerInterceptPair = ContentDismissLauncher(dependencies)::invoke
internal fun ContentStackHandlerProvider(stack: ContentStack, observer: WebRequestObserver): () -> Route = ContentViewModelProvider(stack, observer)::invoke

/** Downloads, the toolbar the pipelines show their pages under, and the plugin content of a tab. */
internal fun ContentDownloadStarter(downloader: ContentDownloader): (WebContentRequest) -> Unit = DownloadStartRef(downloader)::invoke
internal fun PresenterContentHandler(dependencies: EntryPointDependenciesImpl): () -> NavigationViewModel =
    { checkNotNull(dependencies.mainContentCoordinator.contentController.navigationViewModel) }
internal fun RenviTroNavigationFunction(dependencies: EntryPointDependenciesImpl): suspend (WebContentRequest) -> Unit = { dependencies.emitPluginRequest(it) }
internal fun WebActivityCallback(dependencies: EntryPointDependenciesImpl): suspend (WebContentRequest) -> Unit = { dependencies.emitPluginRequest(it) }

/** The bridge's navigation/back: a back press; kgonative://resetserver: the app's state is reset. */
internal fun BridgeCallback(dependencies: EntryPointDependenciesImpl): () -> Unit = { dependencies.backHandler().handleBack() }
internal fun WebRequestCallback(dependencies: EntryPointDependenciesImpl): () -> Unit = ResetAppStateAction(dependencies).let { reset ->
    {
        // The site is forgotten: the device's registration with it is dropped first.
        dependencies.appDataRepository.run {
            dependencies.coroutineScope.unregisterDevice(getRequester(), hello.value, messagingRegistration.value, TokenFunctionRef(dependencies.communicateTokenProvider))
        }
        reset()
    }
}

/** API results and page state changes while the app runs. */
internal val ApiSequencer.alerts: Flow<ApiResult<*>> get() = helloRequestStatus
internal val ApiSequencer.events: Flow<String?> get() = pageStateChanges
internal fun ContentEventCallback(dependencies: EntryPointDependenciesImpl): suspend (ApiResult<*>) -> Unit = {
    if (it is FailedResult<*>) dependencies.messagePresenter.handleError()
}
internal fun ContentEventDispatcherRef(dispatcher: ContentRequestDispatcher): suspend (String?) -> Unit = {
    timber.log.Timber.d("page state changed: %s", it)
}
/** The user menu's settings link opens the settings screen; other links go on to next. */
internal fun SettingsLinkRef(context: android.content.Context, next: (app.api.sequencer.MenuLink) -> Unit): (app.api.sequencer.MenuLink) -> Unit = { link ->
    if (link.id == "__tordelor_settings") {
        context.startActivity(android.content.Intent(context, welbemex.tordelor.activity.SettingsActivity::class.java).addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK))
    } else next(link)
}

/** The user menu: its links, its theme, and a site chosen in it. */
internal fun MenuActionsRef(actions: usermenu.UserMenuLinkHandler): (app.api.sequencer.MenuLink) -> Unit =
    { link -> MenuLinkClickRef(actions)(link) }
internal fun MenuLinkHandler(dependencies: EntryPointDependenciesImpl): () -> UserMenuTheme? =
    { dependencies.appDataRepository.siteConfig.value?.siteTheme?.userMenuTheme }
internal fun MenuSignOutHandler(dependencies: EntryPointDependenciesImpl): (app.renvitro.MutableRenviTro) -> Unit = SiteSelectHandler(dependencies)
internal fun MenuPrimaryDisplayRef(display: app.modal.ModalContentPresenter): (WebContentRequest) -> Unit = ContentShowRef1(display)::invoke
internal fun MenuSecondaryDisplayRef(display: app.modal.ModalContentPresenter): (WebContentRequest) -> Unit = ContentShowRef2(display)::invoke
internal fun MenuDispatcherRef(dispatcher: ContentRequestDispatcher): (WebContentRequest) -> Unit = { dispatcher.dispatch(it) }

/** Login results: a login URL loads in the tab; a web login's return API is fetched as the login URL (its answer's return URL overridden by the success or failure URL). */
internal fun ChooserLauncherCallback(dependencies: EntryPointDependenciesImpl): (WebContentRequest) -> Unit = { ContentRequestEnqueuer(dependencies)(it) }
internal fun ActivityLauncherCallback(dependencies: EntryPointDependenciesImpl): (String, String?) -> Unit = LoginUrlSetter(dependencies)::invoke

/** A location switch the user chose in the locate-site prompt. */
internal fun LocationPromptAction(dependencies: EntryPointDependenciesImpl, prompt: app.api.sequencer.LocateSiteApiRequestBase, continuation: Any?): suspend CoroutineScope.() -> Unit =
    { LocationSwitchDialogCoroutine(dependencies, prompt)() }

/** Plugin results: native content is loaded in the tab. */
internal fun PluginResultContentHandler(dependencies: EntryPointDependenciesImpl): (app.content.ContentConfigHolder) -> Unit =
    { dependencies.contentRequestDispatcher.manager.loadContent(it) }
internal fun PluginResultErrorHandler(dependencies: EntryPointDependenciesImpl): (app.content.ContentConfigHolder) -> Unit =
    { timber.log.Timber.w("plugin failed: %s", it) }

/** What the session and sign-in callbacks do. */
internal fun SessionExpiredHandler(dependencies: EntryPointDependenciesImpl): () -> Unit = dependencies::loadAppContentAfterSignOut
internal fun LoginRequiredHandler(dependencies: EntryPointDependenciesImpl): () -> Unit = dependencies::loadAppContentAfterSignOut
internal fun AuthenticationStartHandler(dependencies: EntryPointDependenciesImpl): () -> Unit = { dependencies.noticeVisible.value = false }
internal fun AuthenticationEndHandler(dependencies: EntryPointDependenciesImpl): () -> Unit = dependencies::loadAppContentAfterSignOut
internal fun SignOutHandler(dependencies: EntryPointDependenciesImpl): () -> Unit = dependencies::loadAppContentAfterSignOut

/** What reports of the monitor carry. */
internal fun MonitoringValueProvider(dependencies: EntryPointDependenciesImpl): () -> Map<String, String> =
    { mapOf("package" to dependencies.context.packageName) }

/** The login URL state as the coordinator reads it. */
internal fun CurrentStateFlow(state: Flow<*>): Flow<*> = state

/** What the main content coordinator takes from the graph. */
internal fun MainContentCallback(dependencies: EntryPointDependenciesImpl) = object : content.MainContentCoordinator.Host {
    override val tabLookup get() = dependencies.modalStackHolder
    override val bottomNavigation by lazy {
        app.bottomnavigation.MenuViewModel(
            app.bottomnavigation.BottomNavigationViewModel(MappedFlow(dependencies.appConfigFlow), dependencies.keyboardVisible),
        ) { name -> DrawableIdResolver(dependencies)(name) ?: 0 }
    }
    override val deviceInformation = DeviceInfoSupplier(dependencies.deviceInfo)
    override val logger = object : diagnostics.DiagnosticEventListener {
        override fun onEvent(event: diagnostics.DiagnosticEvent, isLoggingEnabled: Boolean) {
            if (isLoggingEnabled) timber.log.Timber.i("%s", event)
        }
    }
}

/** The launch URL store and the secondary viewer as a reset of the app reads and clears them. */
internal val app.auth.LaunchUrlStore.preferences get() = prefs
internal val app.auth.LaunchUrlStore.urlChanges get() = urlEvents
internal fun app.auth.LaunchUrlStore.currentUrl() = launchUrl
internal fun <T> kotlinx.coroutines.flow.MutableSharedFlow<T>.publish(value: T) = tryEmit(value)
internal fun app.modal.ModalContentPresenter.reset() = dismiss()

/** The sequencer's flows under the names the graph reads them by. */
internal val ApiSequencer.helloState get() = generalApiResponse
internal val ApiSequencer.siteConfigState get() = siteConfig
internal val ApiSequencer.sitesState get() = siteConfig
internal val SiteTheme.navigationBarTheme get() = topNavigationBarTheme
internal val ApiSequencer.config get() = siteConfig
internal val ApiSequencer.menuState get() = navigationMenu.filterNotNull()
internal val ApiSequencer.locationPrompts get() = locateSite.filterNotNull()
internal val ApiSequencer.httpSettings get() = hello
internal val ApiSequencer.externalLoginState get() = loginWhenNoHelloChange

/** An API request runner over the app's HTTP client, which HttpRequestFactory configures. */
internal fun HttpCallFactory(client: okhttp3.OkHttpClient): okhttp3.Call.Factory = client
internal fun HttpRequester(settings: Flow<*>, callFactory: okhttp3.Call.Factory) = app.auth.HttpRequester()

/** The preferences a location lookup caches its result in. */
internal val LocationRepositoryCallback: () -> android.content.SharedPreferences = GlobalPreferencesProvider

/** The connectivity bar's retry requests, which reload the content. */
internal val app.content.ConnectivitySnackbarViewModel.networkState get() = retryChannel

/** The site config that the navigation resolvers read the navigation groups from. */
internal fun ContentResolverProvider(dependencies: EntryPointDependenciesImpl): () -> app.api.sequencer.SiteConfigApiResponse? =
    { dependencies.appDataRepository.siteConfig.value }
