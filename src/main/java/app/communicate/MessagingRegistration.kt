package app.communicate

import app.api.sequencer.ApiRequests
import app.api.sequencer.HelloApiResponse
import app.api.sequencer.MessagingRegistrationResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import timber.log.Timber

/** The module the site serves register.json and unregister.json under when hello names no endpoint. */
const val MESSAGING_MODULE_ID = "messaging"

/**
 * The device's registration parameters: the push token, with the device id, pass key and app id of
 * the registration kept from before (none the first time).
 */
fun messagingRequestParams(token: String?, kept: MessagingRegistrationResponse?) =
    ApiRequests.MessagingRequestParams(MESSAGING_MODULE_ID, token, kept?.appId, kept?.deviceId, kept?.passKey)

/** Asks for the device's registration with each new hello session; without a push token nothing is asked. */
fun CoroutineScope.feedMessagingRegistration(
    hello: Flow<HelloApiResponse?>,
    token: suspend () -> String?,
    kept: () -> MessagingRegistrationResponse?,
    params: MutableSharedFlow<ApiRequests.MessagingRequestParams>,
) = launch {
    hello.filterNotNull().collect {
        token()?.let { params.emit(messagingRequestParams(it, kept())) }
    }
}

/** Drops the device's registration with the site of [hello]: the kept registration's values and the push token. */
fun CoroutineScope.unregisterDevice(
    requests: ApiRequests,
    hello: HelloApiResponse?,
    kept: MessagingRegistrationResponse?,
    token: suspend () -> String?,
) = launch {
    if (hello == null || kept == null) return@launch
    runCatching {
        requests.unregisterRequest(hello.baseUrl, hello.apiEndpoints?.unregisterDevice, messagingRequestParams(token(), kept))
    }.onFailure { Timber.w(it, "unregistering the device failed") }
}
