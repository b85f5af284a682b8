/*
 * Models the shared part of an API response as either a SuccessResult of hashes or an ErrorResult
 * holding an ApiError. The companion's parseResult looks only for an error object and returns null
 * when there is none, so a caller can fall back to parseSuccess. Each parser catches its own
 * exceptions and returns an ErrorResult wrapping a NativeError instead of throwing.
 */
package app.api.sequencer

import app.util.getIntOrNull
import app.util.getTextOrNull
import app.utils.nullIfBlank
import com.fasterxml.jackson.databind.JsonNode
import error.ApiError
import error.NativeError
import error.ServerError

sealed class GeneralApiResult {

    /**
     * Each hash may be null, since parseSuccess reads every field with getTextOrNull.
     */
    data class SuccessResult(
        val stateHash: String?,
        val deployHash: String?,
        val navigationMenuApiHash: String?,
        val userMenuApiHash: String?,
        val siteConfigApiHash: String?,
    ) : GeneralApiResult() {
        override fun toString(): String =
            "Success(stateHash=$stateHash, deployHash=$deployHash, navigationMenuApiHash=$navigationMenuApiHash, userMenuApiHash=$userMenuApiHash, siteConfigApiHash=$siteConfigApiHash)"
    }

    data class ErrorResult(
        val tordelorError: ApiError
    ): GeneralApiResult() {
        override fun toString(): String = "Error(tordelorError=$tordelorError)"
    }

    companion object {
        // ErrorResult when the response reports an error, else null
        fun parseResult(json: JsonNode): GeneralApiResult? = try {
            // An "error" field that is absent, JSON null or not an object gives null here, so the
            // response counts as error-free. A missing code becomes 0, and a missing title or
            // message becomes an empty string.
            val errorNode = json.get("error")
                ?.takeIf { !it.isNull && it.isObject }
                ?.let { errorDataNode ->
                    // Report backend error
                    ServerError(
                        errorDataNode.getIntOrNull("code") ?: 0,
                        errorDataNode.getTextOrNull("title") ?: "",
                        errorDataNode.getTextOrNull("message") ?: ""
                    ).also {
                        // The error's "data" field is read but its value is not kept
                        errorDataNode.getTextOrNull("data").nullIfBlank()
                    }
                }
            if (errorNode != null) {
                ErrorResult(errorNode)
            } else {
                null
            }
        } catch (ex: Exception) {
            ErrorResult(NativeError.fromException(ex))
        }

        /**
         * The JSON keys spell API in upper case, such as navigationMenuAPIHash, unlike the Kotlin
         * property names.
         */
        fun parseSuccess(json: JsonNode): GeneralApiResult = try {
            SuccessResult(
                json.getTextOrNull("stateHash"),
                json.getTextOrNull("deployHash"),
                json.getTextOrNull("navigationMenuAPIHash"),
                json.getTextOrNull("userMenuAPIHash"),
                json.getTextOrNull("siteConfigAPIHash")
            )
        } catch (ex: Exception) {
            ErrorResult(NativeError.fromException(ex))
        }
    }
}
