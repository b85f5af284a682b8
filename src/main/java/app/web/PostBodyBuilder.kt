/*
 * Turns the JSON body of a staged POST into a WebContentRequest with a form-encoded or multipart
 * body. createPostRequest creates the base request from the URL, builds the body by feeding each
 * JSON entry to an appender chosen by content type, switches the request to POST with the page's
 * headers, and links a referring request created from the Referer header. Failures are logged and
 * rethrown to the caller.
 */
package app.web

import app.content.WebContentRequest
import app.logging.Log2
import org.json.JSONObject
import java.util.Locale

/**
 * Helpers to convert JSON into appropriately formatted data to send to
 * ContentRequests using HTTP POST requests.
 */
object PostBodyBuilder {
    data class PostData(
        val url: String,
        val contentType: String,
        val json: String,
        val headers: MutableMap<String, String>
    )

    class UnsupportedContentTypeException : Exception("Unhandled content type")
    class MissingBoundaryException : Exception("Form boundary from Content-Type header is null")
    class ContentRequestException(message: String) : Exception(message)

    /**
     * Throws ContentRequestException when the factory returns null for the URL. When the Referer
     * header is missing, or the factory returns null for it, referringContentRequest is null.
     */
    fun createPostRequest(data: PostData): WebContentRequest {
        return try {
            val factory = WebContentRequest.Factory
            val contentRequest = factory.create(data.url)
                ?: throw (ContentRequestException("Unable to create ContentRequest with URL ${data.url}"))
            val body = buildPostBody(data)
            val requestParams = contentRequest
                .requestParams
                .copy(
                    method = "POST",
                    postBody = body,
                    headers = data.headers
                )

            val referer = getHeaderIgnoreCase(data.headers, "Referer")
            contentRequest.copy(
                requestParams = requestParams,
                referringContentRequest = referer?.let {
                    factory.create(it)
                }
            )
        } catch (e: Throwable) {
            Log2.error(e, "Error creating POST body for content type: ${data.contentType}, URL ${data.url}")
            throw e
        }
    }

    private fun buildPostBody(data: PostData): String {
        // Throws JSONException when the json string is not a JSON object.
        val json = JSONObject(data.json)
        // Matching is on the exact string, so a value such as "application/x-www-form-urlencoded;
        // charset=utf-8" goes to the else branch and throws UnsupportedContentTypeException.
        return when (data.contentType) {
            "application/x-www-form-urlencoded" -> {
                buildString {
                    forEachJsonEntry(json, FormUrlEncodedAppender(this))
                }
            }
            "multipart/form-data" -> {
                // With the header "multipart/form-data; boundary=XyZ", splitting on ";" gives "
                // boundary=XyZ", and splitting that on "=" gives "XyZ" at index 1.
                var boundary: String? =
                    getHeaderIgnoreCase(data.headers, "Content-Type")
                        ?.split(";")
                        ?.find { it.contains("boundary") }
                        ?.split("=")
                        ?.get(1)
                if (boundary == null) {
                    boundary = throw MissingBoundaryException()
                }
                buildString {
                    forEachJsonEntry(json, MultipartFormAppender(this, boundary))
                    // Ends the body with the closing delimiter "--XyZ--" after the last part.
                    append("--${boundary}--")
                }
            }
            else -> throw UnsupportedContentTypeException()
        }
    }

    private fun forEachJsonEntry(json: JSONObject, callback: (Int, String, String) -> Unit) {
        // The index lets the appender put separators only between entries. getString turns numbers
        // and booleans into text.
        json.keys().asSequence().toList().forEachIndexed { index, key ->
            callback(index, key, json.getString(key))
        }
    }

    private fun getHeaderIgnoreCase(
        headers: MutableMap<String, String>,
        headerName: String
    ): String? {
        // Tries the exact name first, then its all-lowercase form; other casings are not looked
        // up.
        return headers[headerName] ?: headers[headerName.lowercase(Locale.ENGLISH)]
    }
}
