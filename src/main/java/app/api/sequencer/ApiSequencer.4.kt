package app.api.sequencer

import android.content.Context
import android.location.Location
import androidx.core.content.edit
import app.auth.LaunchUrlStore
import biometric.LoginState
import biometric.LoginUrl
import app.device.DeviceIdentity
import app.flow.ErrorHandler
import app.flow.ResourceProvider
import app.renvitro.RenviTro
import location.LocationProvider
import location.LocationRepository
import location.LocationRequestConfig
import location.LocationResult2
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.scan
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus

class ApiSequencer(
    context: Context,
    private val coroutineScope: CoroutineScope,
    private val resourceProvider: ResourceProvider,
    private val apiRequestRunner: ApiRequestRunner,
    private val locationProviderForLocateSite: LocationProvider,
    private val siteRequestRepository: LaunchUrlStore,
    private val loginUrlWithOptionalOverriddenReturnUrl: Flow<LoginUrl?>,
    private val newRequests: Flow<SequencerRequest>,
    private val pageStateChangeGarleLixRenviTro: Flow<RenviTro>,
    private val locationWithTimeout: (LocationRequestConfig, Long) -> LocationRepository,
    private val contentRequestErrorHandler: ErrorHandler,
    private val locationProvider: () -> ResponseCache,
    private val kTimeout: suspend () -> Unit,
    private val stringSupplier: suspend () -> String
) {
    /**
     * Read and then cleared by loginWhenNoHelloChange.
     */
    var pendingLogin: PendingLogin? = null

    // The hello request currently running; callers asking for the same path share its result
    private var activeRequest: InFlightRequest? = null

    private val appContext = context.applicationContext

    private val settingsHolder = lazy {
        ApiRequests(
            apiRequestRunner,
            coroutineScope + Dispatchers.IO
        )
    }

    /**
     * Must be declared before _helloState, because its initializer reads the cache while the
     * object is still being constructed.
     */
    private val requestRunner = lazy {
        locationProvider()
    }

    private val defaultQueryParams = mapOf("_renvitro_capabilities" to listOf("tab_bar"))

    private val locationRequest = lazy {
        LocationRequestConfig.DEFAULT
    }

    private val locationProviderForLocateSiteLazy = lazy {
        // 5 minutes is 300,000 ms.
        locationWithTimeout(locationRequest.value, TimeUnit.MINUTES.toMillis(5))
    }

    /**
     * Seeded from the cached general response. Every later parseResponse call replaces it,
     * whatever endpoint the JSON came from.
     */
    private val _helloState = MutableStateFlow<ApiResponse?>(
        getSettings().read("generalApiResponseKey", GeneralApiResponseDeserializer)
    )

    private val generalApiResponses = _helloState.map { it?.metadata }.filterNotNull()

    val generalApiResponse: StateFlow<ApiResponse?> =
        _helloState.stateIn(coroutineScope, SharingStarted.Eagerly, _helloState.value)

    init {
        coroutineScope.launch {
            generalApiResponses.collectLatest { }
        }
        coroutineScope.launch {
            pageStateChangeGarleLixRenviTro.collect { }
        }
    }

    val pageStateChanges = pageStateChangeGarleLixRenviTro.map { it.url }

    private val _helloInProgress = MutableStateFlow(false)

    private val _helloRequestStatus: Flow<RequestStatus> = channelFlow<RequestStatus> {
        newRequests.collect { }
    }.onEach { status ->
        if (status is RequestSucceeded<*>) {
            _helloInProgress.value = false
            // Only successful statuses are cached, and each one also clears the in-progress flag.
            getSettings().write("helloResponseJson", status.value as HelloResponse, HelloResponseSerializer)
        }
    }

    private val _hello: SharedFlow<HelloResponse?> = _helloRequestStatus
        .filterIsInstance<RequestSucceeded<*>>()
        .map { it.value as HelloResponse? }
        .onEach { hello ->
            val siteUrl = hello?.siteUrl
            // A missing site URL leaves the previously stored "TordelorURL" as it is.
            if (siteUrl != null) {
                siteRequestRepository.preferences.edit {
                    putString("TordelorURL", siteUrl)
                }
            }
        }
        .shareIn(coroutineScope, SharingStarted.Lazily, 1)

    val hello: StateFlow<HelloResponse?> = stateOf(_hello)

    private val _menusJson: Flow<String?> = channelFlow<String?> {
        // A change to either the navigation-menu hash or the user-menu hash refetches the menus.
        // The value passed on comes from the user-menu stream.
        combine(
            generalApiResponses.distinctUntilChangedBy { it.navigationMenuHash },
            generalApiResponses.distinctUntilChangedBy { it.userMenuHash }
        ) { responses -> responses.last() }
            .collectLatest { }
    }

    /**
     * The cached copy gives subscribers a value before any network response arrives. Fresh menus
     * are written back under the same key.
     */
    private val _menus: Flow<MenusResponse> = merge(
        flow<MenusResponse> {
            val cachedMenus = getSettings().read("menusResponseJson", MenusResponseDeserializer)
            if (cachedMenus != null) {
                emit(cachedMenus)
            }
        },
        _menusJson.filterNotNull()
            .map { json -> parseResponse(json, MenusResponseDeserializer).data }
            .filterNotNull()
            .onEach { menus ->
                getSettings().write("menusResponseJson", menus, MenusResponseSerializer)
            }
    )

    val menus: StateFlow<MenusResponse?> = stateOf(_menus)

    val navigationMenu = menus.map { it?.navigation }

    val userMenu = menus.map { it?.user }

    private val _siteConfigJson: Flow<String?> = channelFlow<String?> {
        generalApiResponses.distinctUntilChangedBy { it.siteConfigHash }.collectLatest { }
    }

    private val _siteConfig = merge(
        _siteConfigJson.filterNotNull()
            .map { json -> parseResponse(json, SiteConfigDeserializer).data }
            .filterNotNull()
            .onEach { }
    )

    val siteConfig = stateOf(_siteConfig)

    private val _sitesJson: Flow<String?> = channelFlow<String?> {
        generalApiResponses.distinctUntilChangedBy { it.sitesHash }.collectLatest { }
    }

    private val _sites: Flow<SitesResponse> = merge(
        flow<SitesResponse> {
            val cachedSites = getSettings().read("sitesResponseJson", SitesResponseDeserializer)
            if (cachedSites != null) {
                emit(cachedSites)
            }
        },
        _sitesJson.filterNotNull()
            .map { json -> parseResponse(json, SitesResponseDeserializer).data }
            .filterNotNull()
            .onEach { sites ->
                getSettings().write("sitesResponseJson", sites, SitesResponseSerializer)
            }
    )

    /**
     * Eager sharing keeps the sites cache loading and refreshing from construction onward, not
     * only while something observes it.
     */
    val sites: StateFlow<SitesResponse?> = stateOf(_sites, SharingStarted.Eagerly)

    private val _locateSiteJson: Flow<String?> = channelFlow<String?> {
        // Follows location updates only when the server enables continuous geolocation
        suspend fun HelloResponse.watchLocation(params: Map<String, List<String>>) {
            // Location is followed only while the server reports this capability as enabled.
            if (capabilities.any { it.name == "continuous-geolocation" && it.enabled }) {
                locationProviderForLocateSite.locationUpdates(locationRequest.value)
                    .filterNotNull()
                    .collect { }
            }
        }

        coroutineScope.launch { }
        hello.filterNotNull().collect { helloResponse ->
            helloResponse.watchLocation(emptyMap())
        }
    }

    private val _locateSite: Flow<LocateSiteResponse> = merge(
        flow<LocateSiteResponse> {
            val cachedLocateSite = getSettings().read("locateSiteResponseJson", LocateSiteResponseDeserializer)
            if (cachedLocateSite != null) {
                emit(cachedLocateSite)
            }
        },
        _locateSiteJson.filterNotNull()
            .map { json -> parseResponse(json, LocateSiteResponseDeserializer).data }
            .filterNotNull()
            .onEach { locateSite ->
                getSettings().write("locateSiteResponseJson", locateSite, LocateSiteResponseSerializer)
            }
    )

    val locateSite: StateFlow<LocateSiteResponse?> = stateOf(_locateSite)

    private val _messagingRegistrationJson: Flow<String?> = channelFlow<String?> {
        generalApiResponses.distinctUntilChangedBy { it.messagingRegistrationHash }.collectLatest { }
    }

    private val _messagingRegistration: Flow<MessagingRegistrationResponse> = merge(
        flow<MessagingRegistrationResponse> {
            val cachedRegistration = getSettings().read(
                "messagingRegistrationResponseJson",
                MessagingRegistrationResponseDeserializer
            )
            if (cachedRegistration != null) {
                emit(cachedRegistration)
            }
        },
        _messagingRegistrationJson.filterNotNull()
            .map { json -> parseResponse(json, MessagingRegistrationResponseDeserializer).data }
            .filterNotNull()
            .onEach { registration ->
                getSettings().write(
                    "messagingRegistrationResponseJson",
                    registration,
                    MessagingRegistrationResponseSerializer
                )
            }
    )

    val messagingRegistration: StateFlow<MessagingRegistrationResponse?> =
        stateOf(_messagingRegistration, SharingStarted.Eagerly)

    val siteRequestResponses: Flow<String?> = siteRequestRepository.siteRequests
        .map { it.path }
        .map { path -> path?.let { executeRequest(it, emptyMap()) } }

    private val siteRequestHellos = siteRequestResponses
        .map { json -> json?.let { parseResponse(it, HelloApiResponseParser).data } }
        .filterNotNull()

    val siteRequestHello = stateOf(siteRequestHellos, SharingStarted.Eagerly)

    val loginState: StateFlow<LoginState> = channelFlow<LoginState> {
        loginUrlWithOptionalOverriddenReturnUrl.filterNotNull().distinctUntilChanged().collectLatest { }
    }.stateIn(coroutineScope, SharingStarted.Lazily, LoginState.Idle)

    val loggedInUser = stateOf(loginState.filterIsInstance<LoginState.LoggedIn>().map { it.user })

    /**
     * Pairs each hello with the one before it. A pending login is released only when the hello has
     * not changed.
     */
    val loginWhenNoHelloChange: Flow<PendingLogin> = _hello.filterNotNull()
        .scan(OldAndNewHello(null, null)) { hellos, newHello -> OldAndNewHello(hellos.new, newHello) }
        .map { hellos -> if (hellos.old == hellos.new) pendingLogin else null }
        .onEach { pendingLogin = null }
        .filterNotNull()

    data class LatLong(
        val latitude: String,
        val longitude: String
    )

    private data class OldAndNewHello(
        val old: HelloResponse?,
        val new: HelloResponse?
    )

    private fun getRequester(): ApiRequests = settingsHolder.value

    private fun getLocationProvider(): LocationRepository {
        return locationProviderForLocateSiteLazy.value
    }

    private fun getSettings(): ResponseCache {
        return requestRunner.value
    }

    /**
     * Starts at null. Lazily waits for the first subscriber unless the caller passes another start
     * mode.
     */
    private fun <T> stateOf(flow: Flow<T>, started: SharingStarted = SharingStarted.Lazily): StateFlow<T?> {
        return flow.stateIn(coroutineScope, started, null)
    }

    /**
     * Besides returning the parsed data, this publishes the response to _helloState, which drives
     * every hash-keyed refetch.
     */
    private fun <T> parseResponse(json: String, parser: (String) -> T): ParsedResponse<T> {
        val parsed = getRequester().parse(json, parser)
        _helloState.value = parsed.response
        return parsed
    }

    /**
     * Drops null entries but keeps their keys. For example, {"a" to [null, "x"], "b" to [null]}
     * becomes {"a" to ["x"], "b" to []}.
     */
    private fun <K, V : Any> withoutNullValues(map: Map<K, Iterable<V?>>): Map<K, List<V>> {
        return map.mapValues { it.value.filterNotNull() }
    }

    private suspend fun executeRequest(
        path: String,
        params: Map<String, List<String>>
    ): String? {
        // Concurrent calls for the same path share one in-flight result instead of issuing
        // duplicate requests. A call for a different path replaces the shared entry and starts its
        // own request.
        var request = activeRequest
        if (request == null || request.path != path) {
            request = InFlightRequest(path, CompletableDeferred())
            activeRequest = request
            val result = request.result
            // The first attempt uses the last known location. Only the error-code-9 retry asks for
            // a fresh fix.
            val location = getLocationProvider().lastKnown()
            val locationParams = if (location != null) getLocationParams(location) else emptyMap()
            val responseJson = try {
                // Map `plus` lets the right-hand map win on duplicate keys. Caller params override
                // location params, which override the defaults. For example, params holding
                // "_renvitro_lat" replace the device latitude.
                val response = getRequester().run(path, defaultQueryParams + locationParams + params)
                if (response != null) {
                    saveDeviceHeader(response.headers)
                    response.responseJson
                } else {
                    null
                }
            } catch (e: Throwable) {
                // The error handler runs in its own coroutine so a slow handler never delays
                // callers. The failed request still completes with null.
                coroutineScope.launch { contentRequestErrorHandler.handle(e) }
                null
            }
            if (responseJson == null) {
                result.complete(null)
            } else {
                // Only a parse that yields an error response with code 9 triggers the retry. Any
                // other error is returned to callers unchanged.
                val apiResponse = getRequester().parse(responseJson, HelloApiResponseParser).response
                // Error code 9: repeat the request with a fresh device location
                if (apiResponse is ApiResponse.Error && apiResponse.error.code == 9) {
                    result.complete(doHelloRequestWithLocation(path, params))
                } else {
                    result.complete(responseJson)
                }
            }
            // Cleared once the result is complete, so a later call for the same path makes a new
            // request instead of reusing this result.
            activeRequest = null
        }
        return request.result.await()
    }

    suspend fun doHelloRequestWithLocation(
        path: String,
        params: Map<String, List<String>>
    ): String? {
        val location = getLocationProvider().get()
        val queryParams = getLocationParams(location)
        try {
            val responseJson = getRequester().run(
                path,
                defaultQueryParams + queryParams + params
            )
            if (responseJson != null) {
                saveDeviceHeader(responseJson.headers)
                return responseJson.responseJson
            }
            return null
        } catch (e: Throwable) {
            coroutineScope.launch { contentRequestErrorHandler.handle(e) }
            return null
        }
    }

    fun getLocationParams(locationResult: LocationResult2?): Map<String, List<String>> {
        // Both a null result and any non-Success result fall through to the "@" values. The two
        // query keys are therefore always present.
        val latLong = if (locationResult is LocationResult2.Success) {
            val location: Location = locationResult.location
            LatLong(location.latitude.toString(), location.longitude.toString())
        } else {
            LatLong("@", "@")
        }
        return mapOf(
            "_renvitro_lat" to listOf(latLong.latitude),
            "_renvitro_lon" to listOf(latLong.longitude)
        )
    }

    fun saveDeviceHeader(headers: Map<String, List<String>>?) {
        // Only the first header value is used. A missing header leaves the stored device id
        // unchanged.
        val deviceId = headers?.get("X-Tordelor-Device")?.firstOrNull()
        if (deviceId != null) {
            DeviceIdentity.deviceId = deviceId
        }
    }
}
