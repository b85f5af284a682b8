package app.api.sequencer

import app.util.parseJson
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import location.LocationRequestConfig

class ApiSequencer {

    // Emits the cached hello response first, then repeats the hello request
    // whenever a request event, a site state change, new headers or a new site arrives.
    private val _helloRequestStatus = channelFlow<ApiResult<HelloApiResponse>> {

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
            val parsed = runRequest(loadedJson) { s ->
                val json = parseJson(s)
                ResponseValidator.validate(json, "hello")

                HelloApiResponse.PARSER.parse(json["response"])
            }.second
            if (parsed != null)
                send(SuccessResult(parsed))
            else
                send(FailedResult())
        }

        // The cached response is emitted only after initialization.
        awaitInitialization()
        settings.loadCached("helloResponseJson", HelloResponseParser)?.let { cached ->
            send(SuccessResult(cached))
        }

        coroutineScope.launch {
            refreshRequests.collect {
                doHelloRequest(siteRequestRepository.currentSite.first().url)
            }
        }

        coroutineScope.launch {
            newRequests.filterIsInstance<SiteState>().collect {
                doHelloRequest(siteRequestRepository.currentSite.first().url)
            }
        }

        coroutineScope.launch {
            siteStates
                .distinctUntilChangedBy { Pair(it.deployHash, it.stateHash) }
                .filterNotNull()
                .collectLatest {
                    doHelloRequest(siteRequestRepository.currentSite.first().url)
                }
        }

        coroutineScope.launch {
            generalApiFlow.filterIsInstance<HeaderUpdate>().collect { update ->
                val headers = update.headers?.let { dropNullValues(it) } ?: emptyMap()
                // Every header update restarts collection of currentSite with those headers, and
                // the next update is handled only after this collection ends.
                siteRequestRepository.currentSite.collectLatest { site ->
                    doHelloRequest(site.url, headers)
                }
            }
        }

        // This collection suspends the flow body for as long as currentSite emits, which keeps the
        // flow open; a new site cancels the hello request still running.
        siteRequestRepository.currentSite.collectLatest { site ->
            helloInProgress.value = true
            doHelloRequest(site.url)
        }
    }

    private val defaultPolicy by lazy {
        LocationRequestConfig(LocationRequestConfig.Priority.MEDIUM, 500f, 10000L)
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
}
