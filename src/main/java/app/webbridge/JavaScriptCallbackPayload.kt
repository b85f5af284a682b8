/*
 * Carries a callback id to JavaScript with optional JSON params or an error, both defaulting to
 * null.
 */
package app.webbridge

import error.ApiError
import org.json.JSONObject

data class JavaScriptCallbackPayload @JvmOverloads constructor(
    @JvmField
    val statusCallbackId: Int,
    @JvmField
    val params: JSONObject? = null,
    @JvmField
    val error: ApiError? = null
)
