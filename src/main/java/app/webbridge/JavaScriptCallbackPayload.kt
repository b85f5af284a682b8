package app.webbridge

import error.ApiError
import org.json.JSONObject

/**
 * One callback to JavaScript: its id, plus optional result params or an error.
 */
data class JavaScriptCallbackPayload @JvmOverloads constructor(
    val statusCallbackId: Int,
    val params: JSONObject? = null,
    val error: ApiError? = null
)
