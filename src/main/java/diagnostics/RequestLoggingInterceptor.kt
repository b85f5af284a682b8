/*
 * An OkHttp interceptor that reports every response with a body as an HttpRequest event. The event
 * carries the status code, the round-trip time from the response timestamps, and the internal URL
 * resolved by RenviTroImpl. RenviTroCreator must be initialised first; otherwise intercept throws
 * before the request is sent.
 */
package diagnostics

import app.renvitro.RenviTroCreator
import app.renvitro.RenviTroImpl
import okhttp3.Interceptor
import okhttp3.Response

class RequestLoggingInterceptor(
    private val deviceInformationProvider: () -> DeviceInformation,
    val eventListener: DiagnosticEventListener,
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // Rebuilds the request without changing it; this copy is what gets sent.
        val request = chain.request().newBuilder().build()
        val url: String? = request.url.toString()

        // Resolve the internal URL the same way RenviTroCreator.create() does
        val appUrlProvider = RenviTroCreator.getAppUrl
        val baseUrlProvider = RenviTroCreator.getBaseUrl
        // Throwing here means the request never goes out.
        if (appUrlProvider == null || baseUrlProvider == null) {
            throw Exception("RenviTroCreator.init() must be called before calling create()")
        }
        val x = if (url == null) {
            null
        } else {
            // A missing application ID provider also aborts the call before sending.
            val applicationIdProvider = RenviTroCreator.getApplicationId
                ?: throw UninitializedPropertyAccessException("lateinit property getApplicationId has not been initialized")
            RenviTroImpl(url, appUrlProvider, baseUrlProvider, applicationIdProvider)
        }

        // If proceed throws, no event is reported and the exception reaches the caller.
        val response = chain.proceed(request)

        // Only responses with a body produce an event.
        if (response.body != null) {
            val statusCode = response.code
            val sentAt = response.sentRequestAtMillis
            val receivedAt = response.receivedResponseAtMillis
            // The round trip is only known when both timestamps were recorded
            val roundTripMilliseconds = if (sentAt != 0L && receivedAt != 0L) receivedAt - sentAt else 0L

            val event = DiagnosticEvent.HttpRequest(
                roundTripMilliseconds,
                x?.internalUrl ?: "",
                statusCode,
                deviceInformationProvider()
            )

            // A separate provider read; a null flag is turned into false below.
            var loggingEnabled = deviceInformationProvider().loggingEnabled
            if (loggingEnabled == null) {
                loggingEnabled = false
            }

            eventListener.onEvent(event, loggingEnabled)
        }

        // The response is returned to the caller unmodified.
        return response
    }
}
