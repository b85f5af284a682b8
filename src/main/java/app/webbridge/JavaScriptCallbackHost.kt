/*
 * Contract for a host that sends payloads to JavaScript, starts result intents and supplies a
 * coroutine scope.
 */
package app.webbridge

import android.content.Intent
import kotlinx.coroutines.CoroutineScope

interface JavaScriptCallbackHost {
    val scope: CoroutineScope

    fun sendPayload(payload: JavaScriptCallbackPayload)
    fun startForResult(intent: Intent, plugin: WebBridgePlugin, requestCode: Int)
}
