package app.api.sequencer

import android.content.Context
import android.location.Location
import androidx.core.content.edit
import app.auth.LaunchUrlStore
import app.device.DeviceIdentity
import app.renvitro.RenviTro
import app.resources.ResourceProvider
import app.util.fieldsToMap
import app.util.getTextOrNull
import app.util.parseJson
import biometric.LoginResponseJsonWithOptionalOverriddenReturnUrl
import biometric.LoginState
import biometric.LoginUrlWithOptionalOverriddenReturnUrl
import com.fasterxml.jackson.databind.ObjectMapper
import errors.ErrorHandler
import error.ServerError
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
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
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.scan
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import location.LocationProvider
import location.LocationProviderLocationRepository
import location.LocationRequestConfig
import location.LocationResult
import timber.log.Timber
import java.util.concurrent.TimeUnit

/**
 * Runs the site API: hello, then site config, menus, sites, locate site and messaging
 * registration, each cached under its key and fetched again when the hash that names it changes.
 */
class ApiSequencer(
    context: Context,
    private val coroutineScope: CoroutineScope,
    val resourceProvider: ResourceProvider,
    private val apiRequestRunner: ApiRequestRunner,
    private val locationProviderForLocateSite: LocationProvider,
    private val siteRequestRepository: LaunchUrlStore,
    private val loginUrlWithOptionalOverriddenReturnUrl: Flow<LoginUrlWithOptionalOverriddenReturnUrl?>,
    private val newRequests: Flow<LocateSiteApiRequestBase>,
    private val pageStateChangeGarleLixRenviTro: Flow<RenviTro>,
    private val locationWithTimeout: (LocationRequestConfig, Long) -> LocationProviderLocationRepository,
    val contentRequestErrorHandler: ErrorHandler,
    private val locationProvider: () -> SharedPreferencesStore,
    private val messagingRegistrationParams: Flow<ApiRequests.MessagingRequestParams>,
) {
    /**
     * Read and then cleared by loginWhenNoHelloChange.
     */
    var pendingLogin: LoginApiResponse? = null

    // The hello request currently running; callers asking for the same path share its result
    private var activeRequest: InFlightRequest? = null

    private class InFlightRequest(val path: String, val result: CompletableDeferred<String?>)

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
        LocationRequestConfig(LocationRequestConfig.LocationPriority.MEDIUM, 500f, 10000L)
    }

    private val locationProviderForLocateSiteLazy = lazy {
        // 5 minutes is 300,000 ms.
        locationWithTimeout(locationRequest.value, TimeUnit.MINUTES.toMillis(5))
    }

    /**
     * Seeded from the cached general response. Every later parseResponse call replaces it,
     * whatever endpoint the JSON came from.
     */
    private val _helloState = MutableStateFlow<GeneralApiResult?>(
        getSettings().getDeserialized("generalApiResponseKey", ApiResultParser)
    )

    // Only successes carry hashes; an error result leaves the hash-keyed fetches as they are.
    private val generalApiResponses =
        _helloState.map { it as? GeneralApiResult.SuccessResult }.filterNotNull()

    val generalApiResponse: MutableStateFlow<GeneralApiResult?> = _helloState

    // Asks the hello flow for a new hello for the current site.
    internal val refreshRequests = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    init {
        // Persists the latest API hashes.
        coroutineScope.launch {
            generalApiResponses.collectLatest { hashes ->
                val editor = getSettings()
                val objectMapper = ObjectMapper()
                val objectNode = objectMapper.createObjectNode()
                // These key names make up the stored format; renaming them changes what gets
                // saved under generalApiResponseKey.
                objectNode.put("stateHash", hashes.stateHash)
                objectNode.put("deployHash", hashes.deployHash)
                objectNode.put("navigationMenuAPIHash", hashes.navigationMenuApiHash)
                objectNode.put("userMenuAPIHash", hashes.userMenuApiHash)
                objectNode.put("siteConfigAPIHash", hashes.siteConfigApiHash)
                editor.putSerialized("generalApiResponseKey", objectNode) { objectMapper.writeValueAsString(it) }
            }
        }
        // Page state changes carry new hashes as query parameters; missing ones keep the current value.
        coroutineScope.launch {
            pageStateChangeGarleLixRenviTro.collect { url ->
                val current = _helloState.value as? GeneralApiResult.SuccessResult
                // The deploy hash is always carried over from the current value, never read from
                // the URL, so page state changes alone never trigger a sites JSON reload.
                val updated = GeneralApiResult.SuccessResult(
                    url.getParameter("statehash") ?: current?.stateHash,
                    current?.deployHash,
                    url.getParameter("navigationMenuAPIState") ?: current?.navigationMenuApiHash,
                    url.getParameter("userMenuAPIState") ?: current?.userMenuApiHash,
                    url.getParameter("siteConfigAPIState") ?: current?.siteConfigApiHash
                )
                _helloState.value = updated
                // A new state hash means the site state changed: hello is asked again.
                if (updated.stateHash != current?.stateHash) {
                    refreshRequests.tryEmit(Unit)
                }
            }
        }
    }

    val pageStateChanges = pageStateChangeGarleLixRenviTro.map { it.externalUrl }

    private val _helloInProgress = MutableStateFlow(false)
    val helloInProgress: MutableStateFlow<Boolean> = _helloInProgress

    // Emits the cached hello response first, then repeats the hello request
    // whenever a request event, a site state change or a new site arrives.
    private val _helloRequestStatus: Flow<ApiResult<HelloApiResponse>> = channelFlow<ApiResult<HelloApiResponse>> {

        suspend fun doHelloRequest(
            requestUrl: String,
            headers: Map<String, List<String>> = emptyMap()
        ) {
            send(LoadingResult())
            val loadedJson = executeRequest(requestUrl, headers)
            if (loadedJson == null) {
                send(FailedResult())
                return
            }
            // The raw JSON goes out before parsing, so observers get it even when parsing fails.
            send(LoadedJson(loadedJson))
            val parsed = try {
                parseResponse(loadedJson, HelloApiResponseParser).endpointDataResponse
            } catch (e: Exception) {
                Timber.e(e, "Unable to parse hello response")
                null
            }
            if (parsed != null)
                send(DoneResult(parsed))
            else
                send(FailedResult())
        }

        getSettings().getDeserialized("helloResponseJson", HelloResponseParser)?.let { cached ->
            send(DoneResult(cached))
        }

        launch {
            refreshRequests.collect {
                doHelloRequest(siteRequestRepository.readOnlyUrlEvents.first().baseUrl)
            }
        }

        launch {
            newRequests.filterIsInstance<HelloApiRequest>().collect { request ->
                doHelloRequest(siteRequestRepository.readOnlyUrlEvents.first().baseUrl, request.params ?: emptyMap())
            }
        }

        // This collection suspends the flow body for as long as the site events flow emits, which
        // keeps the flow open; a new site cancels the hello request still running.
        siteRequestRepository.readOnlyUrlEvents.collectLatest { site ->
            _helloInProgress.value = true
            doHelloRequest(site.baseUrl)
        }
    }.onEach { status ->
        if (status is DoneResult<HelloApiResponse>) {
            _helloInProgress.value = false
            // Only successful statuses are cached, and each one also clears the in-progress flag.
            getSettings().putSerialized("helloResponseJson", status.endpointData, SiteConfigSerializer)
        } else if (status is FailedResult<*>) {
            _helloInProgress.value = false
        }
    }

    val helloRequestStatus: SharedFlow<ApiResult<HelloApiResponse>> =
        _helloRequestStatus.shareIn(coroutineScope, SharingStarted.Eagerly, 1)

    private val _hello: SharedFlow<HelloApiResponse?> = helloRequestStatus
        .filterIsInstance<DoneResult<HelloApiResponse>>()
        .map { it.endpointData }
        .onEach { hello ->
            val siteUrl = hello.baseUrl
            // A missing site URL leaves the previously stored "TordelorURL" as it is.
            if (siteUrl != null) {
                siteRequestRepository.prefs.edit {
                    putString("TordelorURL", siteUrl)
                }
            }
        }
        .shareIn(coroutineScope, SharingStarted.Eagerly, 1)

    val hello: StateFlow<HelloApiResponse?> = stateOf(_hello, SharingStarted.Eagerly)

    private val _menusJson: Flow<String?> = channelFlow<String?> {
        // A change to either the navigation-menu hash or the user-menu hash refetches the menus,
        // as does a new hello.
        combine(
            hello.filterNotNull(),
            generalApiResponses.distinctUntilChangedBy { Pair(it.navigationMenuApiHash, it.userMenuApiHash) }
        ) { session, _ -> session }
            .collectLatest { session -> menusJsonFetcher(this@channelFlow, session) }
    }

    /**
     * The cached copy gives subscribers a value before any network response arrives. Fresh menus
     * are written back under the same key.
     */
    private val _menus: Flow<MenusApiResponse> = merge(
        flow<MenusApiResponse> {
            val cachedMenus = getSettings().getDeserialized("menusResponseJson", JsonTextParser)
            if (cachedMenus != null) {
                emit(cachedMenus)
            }
        },
        _menusJson.filterNotNull()
            .map { json -> runRequest(json, MenusJsonParser) }
            .filterNotNull()
            .onEach { menus ->
                getSettings().putSerialized("menusResponseJson", menus, PageJsonWriter)
            }
    )

    val menus: StateFlow<MenusApiResponse?> = stateOf(_menus, SharingStarted.Eagerly)

    val navigationMenu = menus.map { it?.navigationMenu }

    val userMenu = menus.map { it?.userMenu }

    private val _siteConfigJson: Flow<String?> = channelFlow<String?> {
        combine(
            hello.filterNotNull(),
            generalApiResponses.distinctUntilChangedBy { it.siteConfigApiHash }
        ) { session, _ -> session }
            .collectLatest { session ->
                send(getRequester().siteConfigRequest(session.baseUrl, session.apiEndpoints?.siteConfig, getLocationParams(getLocationProvider().getCachedResult())))
            }
    }

    private val _siteConfig: Flow<SiteConfigApiResponse> = _siteConfigJson.filterNotNull()
        .map { json -> runRequest(json, SiteConfigParser(this)) }
        .filterNotNull()

    val siteConfig: StateFlow<SiteConfigApiResponse?> = stateOf(_siteConfig, SharingStarted.Eagerly)

    // Reloads the sites JSON whenever the deploy hash changes, for the latest hello session URL.
    private val _sitesJson: Flow<String?> = channelFlow<String?> {
        // collectLatest: a new deploy hash or a new hello cancels any fetch still in flight and
        // restarts with the latest URL.
        combine(
            hello.map { it?.baseUrl }.filterNotNull().distinctUntilChanged(),
            generalApiResponses.distinctUntilChangedBy { it.deployHash }
        ) { url, _ -> url }
            .collectLatest { url ->
                val location = getLocationProvider().getCachedResult()
                send(getRequester().sitesRequest(url, getLocationParams(location)))
            }
    }

    private val _sites: Flow<SitesApiResponse> = merge(
        flow<SitesApiResponse> {
            val cachedSites = getSettings().getDeserialized("sitesResponseJson", SitesResponseParser.cached)
            if (cachedSites != null) {
                emit(cachedSites)
            }
        },
        _sitesJson.filterNotNull()
            .map { json -> runRequest(json, SitesResponseParser) }
            .filterNotNull()
            .onEach { sites ->
                getSettings().putSerialized("sitesResponseJson", sites, SitesConfigSerializer)
            }
    )

    /**
     * Eager sharing keeps the sites cache loading and refreshing from construction onward, not
     * only while something observes it.
     */
    val sites: StateFlow<SitesApiResponse?> = stateOf(_sites, SharingStarted.Eagerly)

    private val _locateSiteJson: Flow<String?> = channelFlow<String?> {
        suspend fun send(session: HelloApiResponse, params: Map<String, List<String>>) {
            send(getRequester().locateSiteRequest(session.baseUrl, session.apiEndpoints?.locateSite, params))
        }

        // Follows location updates only when the server enables continuous geolocation
        suspend fun HelloApiResponse.watchLocation(params: Map<String, List<String>>) {
            // Location is followed only while the server reports this capability as enabled.
            if (capabilities.any { it.capabilityName == "continuous-geolocation" && it.isEnabled }) {
                locationProviderForLocateSite.getLocationUpdates(locationRequest.value)
                    .filterNotNull()
                    .collect { location -> send(this, getLocationParams(location) + params) }
            }
        }

        // A locate site request event asks again with its parameters, for the current hello.
        launch {
            newRequests.filterIsInstance<LocateSiteApiRequest>().collect { request ->
                hello.value?.let { send(it, getLocationParams(getLocationProvider().getCachedResult()) + (request.params ?: emptyMap())) }
            }
        }
        // A session change triggers a fetch with the last known location.
        hello.filterNotNull().collectLatest { helloResponse ->
            send(helloResponse, getLocationParams(getLocationProvider().getCachedResult()))
            helloResponse.watchLocation(emptyMap())
        }
    }

    private val _locateSite: Flow<LocateSiteApiResponse> = merge(
        flow<LocateSiteApiResponse> {
            val cachedLocateSite = getSettings().getDeserialized("locateSiteResponseJson", PromptResponseParser)
            if (cachedLocateSite != null) {
                emit(cachedLocateSite)
            }
        },
        _locateSiteJson.filterNotNull()
            .map { json -> runRequest(json, LocateSiteParser) }
            .filterNotNull()
            .onEach { locateSite ->
                getSettings().putSerialized("locateSiteResponseJson", locateSite, LocateSiteJsonWriter)
            }
    )

    val locateSite: StateFlow<LocateSiteApiResponse?> = stateOf(_locateSite)

    // Each registration request (for example a new push token) registers the device for the
    // current hello session.
    private val _messagingRegistrationJson: Flow<String?> = channelFlow<String?> {
        messagingRegistrationParams.collectLatest { params ->
            // Without a hello session, nothing is registered for this request.
            val session = hello.value ?: return@collectLatest
            send(getRequester().registerRequest(session.baseUrl, session.apiEndpoints?.registerDevice, params))
        }
    }

    private val _messagingRegistration: Flow<MessagingRegistrationResponse> = merge(
        flow<MessagingRegistrationResponse> {
            val cachedRegistration = getSettings().getDeserialized(
                "messagingRegistrationResponseJson",
                RegistrationResponseParser
            )
            if (cachedRegistration != null) {
                emit(cachedRegistration)
            }
        },
        _messagingRegistrationJson.filterNotNull()
            .map { json -> runRequest(json, MessagingRegistrationResponseParser) }
            .filterNotNull()
            .onEach { registration ->
                getSettings().putSerialized(
                    "messagingRegistrationResponseJson",
                    registration,
                    DeviceRegistrationJsonWriter
                )
            }
    )

    val messagingRegistration: StateFlow<MessagingRegistrationResponse?> =
        stateOf(_messagingRegistration, SharingStarted.Eagerly)

    val loginState: StateFlow<LoginState> = channelFlow<LoginState> {
        loginUrlWithOptionalOverriddenReturnUrl.filterNotNull().distinctUntilChanged().collectLatest {
            loginStateEmitter(this, it)
        }
    }.stateIn(coroutineScope, SharingStarted.Lazily, LoginState.Idle)

    val loggedInUser = stateOf(loginState.filterIsInstance<LoginState.Finished>().map { it.loginApiResponse?.userId })

    /**
     * Pairs each hello with the one before it. A pending login is released only when the hello has
     * not changed.
     */
    val loginWhenNoHelloChange: Flow<LoginApiResponse> = _hello.filterNotNull()
        .scan(OldAndNewHello(null, null)) { hellos, newHello -> OldAndNewHello(hellos.new, newHello) }
        .map { hellos -> if (hellos.old == hellos.new) pendingLogin else null }
        .onEach { pendingLogin = null }
        .filterNotNull()
        // Shared, so the login taken from pendingLogin reaches every collector, not only the first.
        .shareIn(coroutineScope, SharingStarted.Eagerly)

    suspend fun loginStateEmitter(
        loginChannel: ProducerScope<LoginState>,
        pendingLoginState: LoginUrlWithOptionalOverriddenReturnUrl,
    ) {
        // Started is sent before the network call, so collectors see it before any request runs.
        loginChannel.send(LoginState.Started(pendingLoginState))

        val responseJson = apiRequestRunner.run(pendingLoginState.loginUrl)
        val json = responseJson?.responseJson?.let {
            LoginResponseJsonWithOptionalOverriddenReturnUrl(pendingLoginState, it)
        }
        loginChannel.send(LoginState.FetchedJson(pendingLoginState, json))

        val returnUrl = pendingLoginState.overriddenReturnUrl
        // This is null when the request returned no body or the body is no login response.
        // Finished is still sent in that case, carrying the null.
        val state = json?.loginJson?.let { loginJson ->
            try {
                ActionTypeMapper(loginJson, returnUrl).map(loginJson)
            } catch (e: Exception) {
                Timber.e(e, "Unable to parse login response")
                null
            }
        }
        // The login is handed on once the hello that follows it leaves the site state as it was.
        pendingLogin = state
        if (state != null) {
            refreshRequests.tryEmit(Unit)
        }

        loginChannel.send(LoginState.Finished(pendingLoginState, state))
    }

    private class ActionTypeMapper(private val json: String, private val returnUrl: String?) {

        fun map(it: String): LoginApiResponse {
            val logInResponse = LoginApiResponse.parse(json)
            // An explicit returnUrl takes precedence over the parsed one.
            val r = returnUrl ?: logInResponse.returnUrl
            return LoginApiResponse(
                logInResponse.actionType,
                logInResponse.isSuccessful,
                logInResponse.userId,
                logInResponse.authority,
                logInResponse.userAttributes,
                r,
                logInResponse.loginToken,
                logInResponse.loginOptions,
                logInResponse.logoutApiUrl,
                logInResponse.appLockTimeoutSeconds,
                logInResponse.refreshUserStateApiUrl
            )
        }
    }

    private suspend fun menusJsonFetcher(channel: ProducerScope<String?>, session: HelloApiResponse) {
        val t = getRequester().menusRequest(session.baseUrl, session.apiEndpoints?.menus)
        channel.send(t)
    }

    //region Callbacks

    internal object HelloApiResponseParser : (String) -> HelloApiResponse {
        override fun invoke(s: String): HelloApiResponse {
            val json = s.parseJson()
            UnexpectedCommandException.validator.checkCommand(json, "hello")

            return HelloApiResponse.PARSER.parse(json["response"])
        }
    }

    internal object LocateSiteParser : (String) -> LocateSiteApiResponse {
        override fun invoke(json: String): LocateSiteApiResponse {
            val original = json.parseJson()
            UnexpectedCommandException.validator.checkCommand(original, "locatesite")
            val response = original["response"]
            // A missing prompt becomes an empty map; every prompt value is read as text.
            val prompt = response["prompt"]?.fields()?.asSequence()?.associate { it.key to it.value.asText() }
            return LocateSiteApiResponse(
                promptData = prompt ?: emptyMap(),
                summary = response.getTextOrNull("summary")
            )
        }
    }

    internal object MenusJsonParser : (String) -> MenusApiResponse {
        override fun invoke(json: String): MenusApiResponse {
            val root = json.parseJson()
            UnexpectedCommandException.validator.checkCommand(root, "menus")
            // A missing "response" yields an empty result instead of being parsed.
            return when (val response = root["response"]) {
                null -> MenusApiResponse(null, null)
                else -> MenusApiResponse.parse(response)
            }
        }
    }

    //endregion

    data class LatLong(
        val latitude: String,
        val longitude: String
    )

    private data class OldAndNewHello(
        val old: HelloApiResponse?,
        val new: HelloApiResponse?
    )

    fun getRequester(): ApiRequests = settingsHolder.value

    fun getLocationProvider(): LocationProviderLocationRepository {
        return locationProviderForLocateSiteLazy.value
    }

    private fun getSettings(): SharedPreferencesStore {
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
    internal fun <T> parseResponse(json: String, parser: (String) -> T): ApiResponse<T?> {
        val parsed = getRequester().parseResponse(json, parser)
        _helloState.value = parsed.generalApiResponse
        return parsed
    }

    /**
     * Parses one endpoint's JSON. An error response, or a body its parser rejects, is reported
     * to the error handler and gives null.
     */
    fun <T> runRequest(json: String, parser: (String) -> T): T? {
        return try {
            val parsed = parseResponse(json, parser)
            (parsed.generalApiResponse as? GeneralApiResult.ErrorResult)?.let {
                Timber.w("API error response: %s", it.tordelorError)
            }
            parsed.endpointDataResponse
        } catch (e: Exception) {
            reportHelloRequestError(e)
            null
        }
    }

    fun reportHelloRequestError(error: Throwable) {
        // Runs in the sequencer's scope so the caller never suspends on the handler.
        coroutineScope.launch {
            contentRequestErrorHandler.handle(error, null)
        }
    }

    internal suspend fun executeRequest(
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
            try {
                // The first attempt uses the last known location. Only the error-code-9 retry asks for
                // a fresh fix.
                val location = getLocationProvider().getCachedResult()
                val locationParams = getLocationParams(location)
                val responseJson = try {
                    // Map `plus` lets the right-hand map win on duplicate keys. Caller params override
                    // location params, which override the defaults. For example, params holding
                    // "_renvitro_lat" replace the device latitude.
                    val response = getRequester().helloRequest(path, defaultQueryParams + locationParams + params)
                    if (response != null) {
                        saveDeviceHeader(response.headers)
                        response.responseJson
                    } else {
                        null
                    }
                } catch (e: Throwable) {
                    // Only this caller's own cancellation goes on; a request replaced by a newer
                    // one for another URL still completes with null.
                    currentCoroutineContext().ensureActive()
                    // The error handler runs in its own coroutine so a slow handler never delays
                    // callers. The failed request still completes with null.
                    reportHelloRequestError(e)
                    null
                }
                if (responseJson == null) {
                    result.complete(null)
                } else {
                    // Only a parse that yields an error response with code 9 triggers the retry. Any
                    // other error is returned to callers unchanged.
                    val apiResponse = getRequester().parseResponse(responseJson) { }.generalApiResponse
                    // Error code 9: repeat the request with a fresh device location
                    if (apiResponse is GeneralApiResult.ErrorResult && (apiResponse.tordelorError as? ServerError)?.code == 9) {
                        result.complete(doHelloRequestWithLocation(path, params))
                    } else {
                        result.complete(responseJson)
                    }
                }
            } finally {
                result.complete(null)
                // Cleared once the result is complete, so a later call for the same path makes a new
                // request instead of reusing this result.
                activeRequest = null
            }
        }
        return request.result.await()
    }

    suspend fun doHelloRequestWithLocation(
        path: String,
        params: Map<String, List<String>>
    ): String? {
        val location = getLocationProvider().getLocationResult()
        val queryParams = getLocationParams(location)
        try {
            val responseJson = getRequester().helloRequest(
                path,
                defaultQueryParams + queryParams + params
            )
            if (responseJson != null) {
                saveDeviceHeader(responseJson.headers)
                return responseJson.responseJson
            }
            return null
        } catch (e: Throwable) {
            currentCoroutineContext().ensureActive()
            reportHelloRequestError(e)
            return null
        }
    }

    fun getLocationParams(locationResult: LocationResult?): Map<String, List<String>> {
        // Both a null result and any non-Success result fall through to the "@" values. The two
        // query keys are therefore always present.
        val latLong = if (locationResult is LocationResult.Success) {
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
        // unchanged. OkHttp's multimap has lower-case names.
        val deviceId = (headers?.get("X-Tordelor-Device") ?: headers?.get("x-tordelor-device"))?.firstOrNull()
        if (deviceId != null) {
            DeviceIdentity.deviceId = deviceId
        }
    }

    /** The sites list for the site-switch links, empty until the first one arrives. */
    val session: StateFlow<SitesApiResponse> = sites.map { it ?: SitesApiResponse(emptyList(), emptyList()) }
        .stateIn(coroutineScope, SharingStarted.Eagerly, SitesApiResponse(emptyList(), emptyList()))

    /** The hello the content was last built from; cleared so nothing from before a sign-out shows while a reload runs. */
    val currentContent = MutableStateFlow<HelloApiResponse?>(null)

    /** Set to ask for a new hello; cleared as soon as the request is made. */
    val reloadRequested = MutableStateFlow(false).also { flag ->
        coroutineScope.launch {
            flag.collect { requested ->
                if (requested) {
                    flag.value = false
                    refreshRequests.tryEmit(Unit)
                }
            }
        }
    }
}
