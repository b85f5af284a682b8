package cookies

import android.webkit.ValueCallback
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class ClearAllCookiesCallback(private val continuation: Continuation<Unit>) : ValueCallback<Boolean> {

    /**
     * Runs once the WebView has removed its cookies; the success flag is ignored and the coroutine
     * always resumes.
     */
    override fun onReceiveValue(value: Boolean?) {
        CookieJarAdapter.webViewCookieManager.flush()
        // If we don't do this, we might have old, expired
        // cookies hanging around in our values map.
        val cookieItems = CookieJarAdapter.repository
        // Same monitor that the repository's synchronized add uses.
        synchronized(cookieItems) {
            cookieItems.repository.items.clear()
            cookieItems.save()
        }

        continuation.resume(Unit)
    }
}
