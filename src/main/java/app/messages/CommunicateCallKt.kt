/*
 * Performs an authenticated GET on the request's URL on the IO dispatcher and returns the response
 * body text. Any thrown error, including a non-2xx status or an empty body, comes back as a Result
 * failure.
 */
package app.messages

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Headers
import okhttp3.OkHttpClient
import okhttp3.Request

suspend fun communicateGetRequest(client: OkHttpClient, request: CommunicateRequest): Result<String> {
    return runCatching {
        withContext(Dispatchers.IO) {
            val url = request.requestUrl
            val bearerToken = request.token
            val builder = Request.Builder()
            builder.url(url)
            builder.method("GET", null)
            val headersBuilder = Headers.Builder()
            headersBuilder.add("Authorization", "Bearer $bearerToken")
            headersBuilder.add("accept", "application/vnd.example.communicate.v3")
            headersBuilder.add("Content-Type", "application/json")
            builder.headers(headersBuilder.build())
            val request = builder.build()
            // execute() blocks the calling thread, which is why it runs inside
            // withContext(Dispatchers.IO).
            val response = client.newCall(request).execute()
            response.use { response ->
                if (!response.isSuccessful) {
                    throw IllegalStateException("Request failed with status ${response.code}")
                }
                val responseBody = response.body?.string()
                // A null body and a zero-length string both fail, so a successful Result always
                // holds non-empty text.
                if (responseBody == null || responseBody.isEmpty()) {
                    throw IllegalArgumentException("Body of response was empty")
                }
                responseBody
            }
        }
    }
}
