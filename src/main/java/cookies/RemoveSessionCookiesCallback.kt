/*
 * Flushes the WebView store once session cookies are removed, then resumes the waiting coroutine
 * without touching the repository.
 */
package cookies

import android.webkit.ValueCallback
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class RemoveSessionCookiesCallback(private val continuation: Continuation<Unit>) : ValueCallback<Boolean> {

    override fun onReceiveValue(value: Boolean?) {
        CookieJarAdapter.webViewCookieManager.flush()

        continuation.resume(Unit)
    }
}
