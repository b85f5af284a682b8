package app.api.sequencer

import app.auth.AppSwitch
import com.fasterxml.jackson.databind.ObjectMapper
import errors.ErrorHandler
import app.renvitro.MutableRenviTro
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.launch
import location.LocationProvider
import location.LocationResult

class ApiSequencer(
    private val scope: CoroutineScope,
    private val settings: Settings,
    val locationProvider: LocationProvider,
    val apiRequests: ApiRequests,
    val contentRequestErrorHandler: ErrorHandler,
    pageStateChangeGarleLixRenviTro: Flow<MutableRenviTro>,
    loginResultSource: Flow<AppSwitch>,
    val helloInProgress: StateFlow<Boolean>,
    val messagingRegistrationState: StateFlow<MessagingRegistrationResponse?>
) {

    val helloStateFlow = MutableStateFlow<ApiSession?>(null)

    private val _generalApiResponse = MutableStateFlow<GeneralApiResponse?>(null)
    val generalApiResponse: StateFlow<GeneralApiResponse?> = _generalApiResponse

    // Each login result triggers a messaging registration for the current hello session.
    val messagingRegistration: Flow<String> = loginResultSource.mapNotNull {
        // Without a hello session, nothing is registered for this login result; mapNotNull drops
        // the null.
        val session = helloStateFlow.value ?: return@mapNotNull null
        val sessionUrl = session.sessionUrl
        val registrationId = messagingRegistrationState.value?.registrationId
        val registrationToken = messagingRegistrationState.value?.registrationToken
        // Registration is skipped when no session URL can be derived.
        val params = if (sessionUrl != null) {
            ApiRequests.RegistrationParams(sessionUrl, null, null, registrationId, registrationToken)
        } else {
            null
        }
        val apiUrl = session.apiUrl
        if (apiUrl != null && params != null) {
            apiRequests.registerForMessaging(apiUrl, session.messagingConfig?.serviceId, params)
        } else {
            null
        }
    }

    // Reloads the sites JSON whenever the deploy hash changes, for the latest hello session URL.
    private val _sitesJson: Flow<String> = channelFlow {
        // Both levels use collectLatest: a new deploy hash or a new API URL cancels any fetch
        // still in flight and restarts with the latest URL.
        generalApiResponse
            .filterIsInstance<GeneralApiResponse.SuccessResult>()
            .distinctUntilChangedBy { it.deployHash }
            .collectLatest { _ ->
                helloStateFlow
                    .map { it?.apiUrl }
                    .filterNotNull()
                    .collectLatest { url ->
                        val location = locationProvider.lastResult()
                        // With no last known location the request still goes out, just with no
                        // location parameters.
                        val params = location?.let { buildLocationParams(it) } ?: emptyMap()
                        send(apiRequests.fetchSitesJson(url, params))
                    }
            }
    }

    private val _helloRequestStatus: Flow<ApiResult<ApiSession>> = channelFlow {
        launch {
            // Only true values emit a loading result; a false value emits nothing here.
            helloInProgress.filter { it }.collectLatest {
                send(LoadingResult())
            }
        }
    }

    init {
        // Persists the latest API hashes.
        scope.launch {
            generalApiResponse.collect { response ->
                val editor = settings.storage.sharedPreferences().edit()
                // Non-success responses write nothing, so the previously stored hashes stay in
                // place.
                val hashes = response as? GeneralApiResponse.SuccessResult
                if (hashes != null) {
                    val objectMapper = ObjectMapper()
                    val objectNode = objectMapper.createObjectNode()
                    // These key names make up the stored format; renaming them changes what gets
                    // saved under generalApiResponseKey.
                    objectNode.put("stateHash", hashes.stateHash)
                    objectNode.put("deployHash", hashes.deployHash)
                    objectNode.put("navigationMenuAPIHash", hashes.navigationMenuApiHash)
                    objectNode.put("userMenuAPIHash", hashes.userMenuApiHash)
                    objectNode.put("siteConfigAPIHash", hashes.siteConfigApiHash)
                    editor.putString("generalApiResponseKey", objectMapper.writeValueAsString(objectNode))
                }
                editor.apply()
            }
        }
        // Page state changes carry new hashes as query parameters; missing ones keep the current value.
        scope.launch {
            pageStateChangeGarleLixRenviTro.collect { url ->
                val current = generalApiResponse.value as? GeneralApiResponse.SuccessResult
                // The deploy hash is always carried over from the current value, never read from
                // the URL, so page state changes alone never trigger a sites JSON reload.
                _generalApiResponse.value = GeneralApiResponse.SuccessResult(
                    url.queryParameter("statehash") ?: current?.stateHash,
                    current?.deployHash,
                    url.queryParameter("navigationMenuAPIState") ?: current?.navigationMenuApiHash,
                    url.queryParameter("userMenuAPIState") ?: current?.userMenuApiHash,
                    url.queryParameter("siteConfigAPIState") ?: current?.siteConfigApiHash
                )
            }
        }
    }

    fun buildLocationParams(location: LocationResult): Map<String, List<String>> {
        return location.toQueryParameters()
    }

    fun reportHelloRequestError(error: Throwable) {
        // Runs in the sequencer's scope so the caller never suspends on the handler.
        scope.launch {
            contentRequestErrorHandler.handle(error, null)
        }
    }
}
