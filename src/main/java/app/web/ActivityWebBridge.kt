/*
 * Connects web bridge plugins to the host activity. Payloads are handed to the given callback.
 * startForResult launches the intent from the activity that resultProvider supplies. It then waits
 * on the shared result flow for the first non-null result with the same request code and passes
 * that result's code and data to the plugin.
 */
package app.web

import android.content.Intent
import app.activity.ActivityResult
import app.webbridge.JavaScriptCallbackHost
import app.webbridge.JavaScriptCallbackPayload
import app.webbridge.WebBridgePlugin
import androidx.appcompat.app.AppCompatActivity as HostActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import app.utils.IntentHelper

class ActivityWebBridge(
    private val coroutineScope: CoroutineScope,
    private val activityResult: Flow<ActivityResult>,
    private val onNewJavaScriptCallbackPayload: ((payload: JavaScriptCallbackPayload) -> Unit),
    private val resultProvider: suspend () -> HostActivity
) : JavaScriptCallbackHost {

    override val scope: CoroutineScope get() = coroutineScope

    override fun sendPayload(payload: JavaScriptCallbackPayload) {
        onNewJavaScriptCallbackPayload(payload)
    }

    override fun startForResult(intent: Intent, plugin: WebBridgePlugin, requestCode: Int) {
        coroutineScope.launch {
            val result = resultProvider()
            IntentHelper.startForResult(result, intent, requestCode)

            // Wait for the first result that carries this request code.
            val wrapper = activityResult.filterNotNull()
            val filtered = ActivityResultFilter(wrapper, requestCode)
            // first() suspends until a matching result arrives and then stops collecting. If the
            // scope is cancelled before then, the plugin is never called.
            val finalResult = filtered.first()
            plugin?.onActivityResult(finalResult.resultCode, finalResult.data)
        }
    }
}
