/*
 * Chooses the launch URL from app metadata and saved preferences, then publishes it as a replayed
 * switch event. Initialization order matters: the first switch is computed before the current
 * metadata URL is written to "launch_url", so that comparison uses the previous launch's value.
 */
package app.auth

import android.content.SharedPreferences
import android.os.Bundle
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

class LaunchUrlStore(metaData: Bundle, val prefs: SharedPreferences) {
    /**
     * A missing metadata entry becomes an empty string.
     */
    private val url: String = (metaData.getString("TordelorURL") ?: "").trim()

    private val switchLazy = lazy { LocationSwitch(launchUrl, launchUrl) }
    /**
     * Replay of one lets late collectors still receive the initial switch, and the unbounded
     * buffer keeps tryEmit from failing.
     */
    val urlEvents = MutableSharedFlow<BaseSwitch>(replay = 1, extraBufferCapacity = Int.MAX_VALUE).apply {
        val switch = switchLazy.value
        tryEmit(switch)
        val editor = prefs.edit()
        editor.putString("launch_url", url)
        editor.apply()
    }
    val readOnlyUrlEvents = urlEvents.asSharedFlow()

    // While the configured URL matches the one saved at the last launch, a stored override takes precedence
    val launchUrl: String
        get() {
            // Example: metadata "x" and saved "x" with stored override "y" give "y"; metadata "z"
            // with saved "x" gives "z".
            var tempUrl: String? = url
            val savedUrl = prefs.getString("launch_url", null)?.trim()
            if (tempUrl == savedUrl)
                tempUrl = null

            if (tempUrl == null) {
                // The configured URL is the fallback when there is no stored override.
                tempUrl = prefs.getString("TordelorURL", null)?.trim() ?: url
            }
            return tempUrl
        }
}
