package api

/*
 * The composition root's names for the site API: the sequencer that fetches and caches hello,
 * site config, menus and sites, the cache of their responses, and the runner of API requests.
 */
typealias AppDataRepository = app.api.sequencer.ApiSequencer
typealias ApiCache = app.api.sequencer.SharedPreferencesStore
typealias ApiRequestRunner = app.api.sequencer.ApiRequestRunner

/** Empties the cached responses. */
fun ApiCache.clear() = clearCachedResponses()

/** The sequencer with the graph's arguments; the device details are read by the diagnostics, not here. */
@Suppress("UNUSED_PARAMETER")
fun AppDataRepository(
    context: android.content.Context,
    coroutineScope: kotlinx.coroutines.CoroutineScope,
    resourceProvider: app.resources.ResourceProvider,
    apiRequestRunner: ApiRequestRunner,
    locationProvider: location.LocationProvider,
    siteRequestRepository: app.auth.LaunchUrlStore,
    loginUrls: kotlinx.coroutines.flow.Flow<biometric.LoginUrlWithOptionalOverriddenReturnUrl?>,
    newRequests: kotlinx.coroutines.flow.Flow<app.api.sequencer.LocateSiteApiRequestBase>,
    pageStateChanges: kotlinx.coroutines.flow.Flow<app.renvitro.RenviTro>,
    locationWithTimeout: (location.LocationRequestConfig, Long) -> location.LocationProviderLocationRepository,
    errorHandler: errors.ErrorHandler,
    responseStore: () -> ApiCache,
    messagingRegistrationParams: kotlinx.coroutines.flow.Flow<app.api.sequencer.ApiRequests.MessagingRequestParams>,
    deviceInformation: app.content.DeviceInformationProvider,
): AppDataRepository = AppDataRepository(
    context, coroutineScope, resourceProvider, apiRequestRunner, locationProvider, siteRequestRepository, loginUrls,
    newRequests, pageStateChanges, locationWithTimeout, errorHandler, responseStore, messagingRegistrationParams
)
