package app.api.sequencer

import app.auth.AppSwitch
import app.util.fieldsToMap
import app.util.getTextOrNull
import app.util.parseJson
import biometric.LoginResponseJson
import biometric.LoginState
import biometric.LoginUrl
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class ApiSequencer(
    private val apiRequestRunner: ApiRequestRunner,
    val siteRequestRepository: SiteRequestRepository,
) {

    private val helloStateFlow = MutableStateFlow<ApiResult>(ApiResult.Loading)
    private val sessionFlow = MutableStateFlow<ApiSession?>(null)
    private val headerUpdates = MutableSharedFlow<HeaderUpdate>()
    private val sessionChanges = MutableSharedFlow<ApiSession>()

    private var pendingLogin: HelloResponse? = null

    suspend fun loginStateEmitter(
        loginChannel: ProducerScope<LoginState>,
        pendingLoginState: LoginUrl,
    ) {
        // Pending is sent before the network call, so collectors see it before any request runs.
        loginChannel.send(LoginState.Pending(pendingLoginState))

        val responseJson = apiRequestRunner.run(pendingLoginState.loginUrl)
        val json = responseJson?.body?.let {
            LoginState.FetchedJson(pendingLoginState, LoginResponseJson(pendingLoginState, it))
        }

        val returnUrl = pendingLoginState.returnUrl
        // This is null when the request returned no body or the response has no login JSON.
        // Finished is still sent in that case, carrying the null.
        val state = json?.response?.loginJson?.let { location ->
            val oldHash = (helloStateFlow.value as? ApiResult.SuccessResult)
                ?.let { it.stateHash to it.deployHash }

            val result =
                doHelloRequestWithLocation(location) { location to returnUrl }

            val newHash = (result.state as? ApiResult.SuccessResult)
                ?.let { it.stateHash to it.deployHash }
            // Only remember the login when the hello request actually changed the site state
            if (oldHash != newHash) {
                pendingLogin = result.response
            }
            result.response
        }

        loginChannel.send(LoginState.Finished(pendingLoginState, state))
    }

    private fun doHelloRequestWithLocation(
        location: String,
        loginTarget: () -> Pair<String, String>,
    ): HelloRequestResult = apiRequestRunner.helloRequest(location, loginTarget)

    private class OldAndNewHello(
        val previousSession: ApiSession?,
        val session: ApiSession?,
    )

    /**
     * Keys whose value is null are removed entirely, so the non-null assertion cannot fail.
     */
    private fun dropNullValues(map: Map<String, List<String>?>): Map<String, List<String>> =
        map.filterValues { it != null }
            .mapValues { it.value!! }

    private suspend fun loginWhenNoHelloChange(
        state: OldAndNewHello,
        session: ApiSession,
    ): OldAndNewHello {
        // The session that was current becomes the previous one, and the given session becomes
        // current.
        return OldAndNewHello(state.session, session)
    }

    private suspend fun locateSiteJsonFetcher(channel: ProducerScope<String>) {
        suspend fun send(session: ApiSession, headers: Map<String, List<String>>) {
            channel.send(siteRequestRepository.locateSiteJson(session, headers))
        }

        // Header updates are collected in a child coroutine so that collecting session changes
        // below is not blocked. Both run until the producer scope ends. Updates arriving while no
        // session is set are dropped, and null headers become an empty map.
        channel.launch {
            headerUpdates.collect(CollectorWrapper(FlowCollector { update ->
                sessionFlow.value?.let { session ->
                    send(session, update.headers?.let { dropNullValues(it) } ?: emptyMap())
                }
            }))
        }
        // A session change triggers a fetch with no headers.
        sessionChanges.collect { send(it, emptyMap()) }
    }

    private suspend fun menusJsonFetcher(channel: ProducerScope<String>, session: ApiSession) {
        val t = siteRequestRepository.menusJson(session.clientId, session.menusUrl?.baseUrl)
        channel.send(t)
    }

    //region Callbacks

    private object LocateSiteParser : (String) -> LocateSiteApiResponse {
        override fun invoke(json: String): LocateSiteApiResponse {
            val original = json.parseJson()
            ApiResponseValidator.validate(original, "locatesite")
            val response = original["response"]
            // A missing prompt becomes an empty map.
            val prompt = response["prompt"]?.fieldsToMap()
            return LocateSiteApiResponse(
                prompt = prompt ?: emptyMap(),
                summary = response.getTextOrNull("summary")
            )
        }
    }

    private object MenusJsonParser : (String) -> MenusApiResponse {
        override fun invoke(json: String): MenusApiResponse {
            val root = json.parseJson()
            ApiResponseValidator.validate(root, "menus")
            // A missing "response" yields an empty result instead of being parsed.
            return when (val response = root["response"]) {
                null -> MenusApiResponse(null, null)
                else -> MenusApiResponse.parse(response)
            }
        }
    }

    private object ProjectDataMapper : (ApiResult.SuccessResult) -> Any? {
        override fun invoke(state: ApiResult.SuccessResult): Any? {
            return state.menuApiHash
        }
    }

    private object ProjectErrorMapper : (ApiResult.SuccessResult) -> Any? {
        override fun invoke(state: ApiResult.SuccessResult): Any? {
            return state.userMenuApiHash
        }
    }

    private fun Flow<Update<ApiSession>>.filterSiteEvents(): Flow<Update<ApiSession>> {
        // Only added and changed sessions pass. Other updates are dropped.
        return filter { it is UpdateAdded || it is UpdateChanged }
    }

    private fun Flow<Any>.filterInstances(): Flow<AppSwitch> {
        return filterIsInstance<AppSwitch>()
    }

    private fun Flow<Any>.filterLoginEvents(): Flow<LoginState.Finished> {
        return filterIsInstance<LoginState.Finished>()
    }

    private fun Flow<ApiResult>.mapHeaders(): Flow<ApiResult.SuccessResult?> {
        return map { it as? ApiResult.SuccessResult }
    }
}
