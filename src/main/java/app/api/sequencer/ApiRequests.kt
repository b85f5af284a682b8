/*
 * Sends the app's API requests (hello, menus, site config, sites, locate site, register,
 * unregister). Each one resolves a URL, wraps it in a RenviTroImpl with its parameters, and passes
 * the external URL to executeRequest. executeRequest keeps one pending-request set per endpoint. A
 * repeat call for the same URL that arrives while the first is still active awaits the same
 * deferred instead of starting another run, and entries for any other URL are cancelled and
 * dropped. Network work runs in coroutines launched on the injected scope, and parseResponse turns
 * the returned JSON into an ApiResponse.
 */
package app.api.sequencer

import app.renvitro.RenviTroCreator
import app.api.sequencer.ApiRequestRunner.RawResponse
import app.api.sequencer.ApiRequests.MessagingRequestParams.Companion.toFormMap
import app.renvitro.RenviTroImpl
import app.renvitro.MutableRenviTro
import app.util.parseJson
import error.NativeError
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ApiRequests(
    private val apiRequestRunner: ApiRequestRunner,
    private val scope: CoroutineScope,
) {
    /**
     * One set per endpoint, created only on first use. After each executeRequest a set holds
     * exactly one entry, because it is cleared before the new entry is added.
     */
    private val helloRequests = lazy { mutableSetOf<RequestUrlAndRequestDeferred>() }
    private val menusRequests = lazy { mutableSetOf<RequestUrlAndRequestDeferred>() }
    private val siteConfigRequests = lazy { mutableSetOf<RequestUrlAndRequestDeferred>() }
    private val sitesRequests = lazy { mutableSetOf<RequestUrlAndRequestDeferred>() }
    private val locateSiteRequests = lazy { mutableSetOf<RequestUrlAndRequestDeferred>() }
    private val registerRequests = lazy { mutableSetOf<RequestUrlAndRequestDeferred>() }
    private val unregisterRequests = lazy { mutableSetOf<RequestUrlAndRequestDeferred>() }

    /** The runner every request of this class goes through. */
    val requestRunner: ApiRequestRunner get() = apiRequestRunner

    /**
     * An empty value list records the name once with a null value; otherwise each value is put in
     * order. For example {"a": ["1","2"], "b": []} gives putParameter("a","1"), ("a","2"), ("b",
     * null).
     */
    fun addParameters(renviTro: RenviTroImpl, params: Map<String, List<String>>) {
        for (param in params) {
            val name = param.key
            val values = param.value
            if (values.isEmpty()) renviTro.putParameter(name, null)
            else {
                for (value in values) {
                    renviTro.putParameter(name, value)
                }
            }
        }
    }

    // Builds the url the way RenviTroCreator.create() does; RenviTroCreator.init() must have set the url providers.
    private fun createRenviTro(url: String): RenviTroImpl {
        val getAppUrl = RenviTroCreator.getAppUrl
        // Both the app url and base url providers must be set, or creation fails with a plain
        // Exception.
        if (!(getAppUrl != null && RenviTroCreator.getBaseUrl != null)) {
            throw Exception("RenviTroCreator.init() must be called before calling create()")
        }
        val getBaseUrl = RenviTroCreator.getBaseUrl
            ?: throw UninitializedPropertyAccessException("lateinit property getBaseUrl has not been initialized")
        // The application id provider is required too; if it is null, an
        // UninitializedPropertyAccessException is thrown.
        val getApplicationId = RenviTroCreator.getApplicationId
            ?: throw UninitializedPropertyAccessException("lateinit property getApplicationId has not been initialized")
        return RenviTroImpl(url, getAppUrl, getBaseUrl, getApplicationId)
    }

    suspend fun helloRequest(
        baseUrl: String,
        parameters: Map<String, List<String>>,
    ): RawResponse? {
        // One trailing slash is removed first, so "base/" and "base" both give
        // "base/tordelor/hello.json".
        val helloUrl = baseUrl.removeSuffix("/") + "/tordelor/hello.json"
        val renviTro = createRenviTro(helloUrl)
        addParameters(renviTro, parameters)
        // externalUrl must be non-null after creation; otherwise the !! throws a
        // NullPointerException.
        return executeRequest(renviTro.externalUrl!!, helloRequests.value)
    }

    data class MessagingRequestParams(
        val messagingModuleId: String,
        val deviceToken: String?,
        val appId: String?,
        val deviceId: String?,
        val passKey: String?,
    ) {
        companion object {
            /**
             * Null fields are left out of the map, and "platform" is always set to "android".
             * messagingModuleId is not sent as a parameter; the register and unregister methods
             * put it in the URL path instead.
             */
            fun MessagingRequestParams.toFormMap(): Map<String, List<String>> {
                return mutableMapOf<String, List<String>>().apply {
                    deviceToken?.run { put("device_token", listOf(this)) }
                    appId?.run { put("app_id", listOf(this)) }
                    deviceId?.run { put("device_id", listOf(this)) }
                    passKey?.run { put("pass_key", listOf(this)) }
                    put("platform", listOf("android"))
                }
            }
        }
    }

    suspend fun registerRequest(
        baseUrl: String?,
        registrationUrl: String?,
        params: MessagingRequestParams,
    ): String? {
        // An explicit registrationUrl wins. Otherwise baseUrl "base" with module "m1" gives
        // "base/m1/register.json". If both are null, an IllegalArgumentException is thrown.
        val registerUrl = registrationUrl ?: (baseUrl?.run { "$this/${params.messagingModuleId}/register.json" }
        ?: throw IllegalArgumentException())
        val renviTro = createRenviTro(registerUrl)
        addParameters(renviTro, params.toFormMap())
        val apiResponse = executeRequest(renviTro.externalUrl!!, registerRequests.value)
        return apiResponse?.responseJson
    }

    suspend fun unregisterRequest(
        baseUrl: String?,
        unregistrationUrl: String?,
        params: MessagingRequestParams,
    ): String? {
        // Same rule as register: unregistrationUrl first, then "base/m1/unregister.json", and
        // otherwise IllegalArgumentException.
        val registerUrl = unregistrationUrl ?: (baseUrl?.run { "$this/${params.messagingModuleId}/unregister.json" }
        ?: throw IllegalArgumentException())
        val renviTro = createRenviTro(registerUrl)
        addParameters(renviTro, params.toFormMap())
        val apiResponse = executeRequest(renviTro.externalUrl!!, unregisterRequests.value)
        return apiResponse?.responseJson
    }

    data class RequestUrlAndRequestDeferred(
        val requestUrl: String,
        val deferred: CompletableDeferred<RawResponse?>,
    )

    suspend fun executeRequest(
        requestUrl: String,
        pendingRequests: MutableCollection<RequestUrlAndRequestDeferred>,
    ): RawResponse? {
        /**
         * The lock only guards picking or creating the deferred. await runs after the lock is
         * released, so other callers can register while this one suspends.
         */
        return synchronized(pendingRequests) {
            val pendingRequest = findPendingRequest(requestUrl, pendingRequests)
                ?: CompletableDeferred<RawResponse?>().also { pending ->
                    scope.launch {
                        try {
                            // A null result from the runner is passed through as a null response.
                            // A thrown error fails the deferred, so every caller awaiting it
                            // rethrows that error.
                            pending.complete(apiRequestRunner.run(requestUrl))
                        } catch (e: Throwable) {
                            pending.completeExceptionally(e)
                        }
                    }
                }
            // Keeps only the latest URL. If call A is pending and call B for another URL arrives,
            // A's deferred was already cancelled in findPendingRequest, and A's callers get a
            // CancellationException from await.
            pendingRequests.clear()
            pendingRequests += RequestUrlAndRequestDeferred(requestUrl, pendingRequest)
            pendingRequest
        }.await()
    }

    // Choose the still-running request for the given url that was already added to pendingRequests.
    // Cancel all other pending requests since they will not be used.
    fun findPendingRequest(
        requestUrl: String,
        pendingRequests: MutableCollection<RequestUrlAndRequestDeferred>,
    ): CompletableDeferred<RawResponse?>? {
        return synchronized(pendingRequests) {
            // A finished or cancelled entry for the same URL is not reused, so each completed
            // response is fetched again on the next call.
            val pendingRequest = pendingRequests.find { it.requestUrl == requestUrl }
                ?.takeIf { it.deferred.isActive }
            // Entries are compared by data-class equality. When nothing active matched, every
            // entry is selected for cancelling.
            val callbacksToCancel = pendingRequests.filter { it != pendingRequest }

            callbacksToCancel.forEach { it.deferred.cancel() }

            return pendingRequest?.deferred
        }
    }

    suspend fun siteConfigRequest(
        baseUrl: String?,
        siteConfigUrl: String?,
        parameters: Map<String, List<String>>,
    ): String? {
        // siteConfigUrl takes precedence. Without it, baseUrl plus "/tordelor/siteconfig.json" is
        // used, and with neither an IllegalArgumentException is thrown.
        val apiUrl = siteConfigUrl
            ?: (baseUrl?.run { "$this/tordelor/siteconfig.json" }
                ?: throw IllegalArgumentException())
        val renviTro = createRenviTro(apiUrl)
        addParameters(renviTro, parameters)
        val apiResponse = executeRequest(renviTro.externalUrl!!, siteConfigRequests.value)
        return apiResponse?.responseJson
    }

    suspend fun sitesRequest(
        baseUrl: String,
        parameters: Map<String, List<String>>,
    ): String? {
        // baseUrl is required here and is joined without removing a trailing slash.
        val apiUrl = "$baseUrl/tordelor/sites.json"
        val renviTro = createRenviTro(apiUrl)
        addParameters(renviTro, parameters)
        val apiResponse = executeRequest(renviTro.externalUrl!!, sitesRequests.value)
        return apiResponse?.responseJson
    }

    suspend fun locateSiteRequest(
        baseUrl: String?,
        locateSiteUrl: String?,
        parameters: Map<String, List<String>>,
    ): String? {
        // locateSiteUrl takes precedence. Without it, baseUrl plus "/tordelor/locatesite.json" is
        // used, and with neither an IllegalArgumentException is thrown.
        val apiUrl = locateSiteUrl
            ?: (baseUrl?.run { "$this/tordelor/locatesite.json" }
                ?: throw IllegalArgumentException())
        val renviTro = createRenviTro(apiUrl)
        addParameters(renviTro, parameters)
        val apiResponse = executeRequest(renviTro.externalUrl!!, locateSiteRequests.value)
        return apiResponse?.responseJson
    }

    suspend fun menusRequest(
        baseUrl: String?,
        menusUrl: String?,
    ): String? {
        val apiUrl = menusUrl
            ?: (baseUrl?.run { "$this/tordelor/menus.json" }
                ?: throw IllegalArgumentException())
        // Menus are requested without any parameters.
        val renviTro = createRenviTro(apiUrl)
        val apiResponse = executeRequest(renviTro.externalUrl!!, menusRequests.value)
        return apiResponse?.responseJson
    }

    fun <EndpointApiResponseType> parseResponse(
        responseJson: String,
        getEndpointApiResponse: (String) -> EndpointApiResponseType,
    ): ApiResponse<EndpointApiResponseType?> {
        val apiResult = try {
            responseJson.parseJson().run {
                // The specific result parser is tried first. Only when it returns null is the body
                // read as a general success.
                GeneralApiResult.parseResult(this) ?: GeneralApiResult.parseSuccess(this)
            }
        } catch (e: Exception) {
            // Any exception from JSON parsing or from either result parser becomes an ErrorResult,
            // so this step never throws.
            GeneralApiResult.ErrorResult(NativeError.fromException(e))
        }
        // The endpoint parser runs only for a SuccessResult and gets the raw JSON string again. It
        // runs outside the try, so its exceptions reach the caller.
        val endpointApiResponse = apiResult
            .takeIf { it is GeneralApiResult.SuccessResult }
            ?.let { getEndpointApiResponse(responseJson) }

        // For a non-success result the endpoint part is null, and only the general result
        // describes the response.
        return ApiResponse(apiResult, endpointApiResponse)
    }
}
