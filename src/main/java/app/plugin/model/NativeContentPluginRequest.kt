package app.plugin.model

import androidx.lifecycle.j0_2

/**
 * Carries only the URL and no other request data.
 */
data class NativeContentPluginRequest(
    val url: j0_2,
)
