package app.messages

import bb.e_2
import g8.q0_2
import kotlinx.coroutines.withContext
import xa.t_2
import xa.x_2
import xa.z_2

suspend fun communicateGetRequest(client: x_2, request: CommunicateRequest): Result<String> {
    // Any exception thrown inside, including the empty-body check, comes back as a failed Result
    // instead of being thrown.
    return runCatching {
        withContext(q0_2.b) {
            val url = request.requestUrl
            val bearerToken = request.token
            val builder = z_2.a_2()
            builder.g(url)
            builder.e("GET", null)
            val headersBuilder = t_2.a_2()
            headersBuilder.a("Authorization", "Bearer $bearerToken")
            headersBuilder.a("accept", "application/vnd.example.communicate.v3")
            headersBuilder.a("Content-Type", "application/json")
            builder.d(headersBuilder.d())
            val request = builder.a()
            val response = (client.a(request) as e_2).f()
            // use closes the response even when the empty-body check throws.
            response.use { response ->
                val responseBody = response.o?.l()
                // A null body and a zero-length body are both treated as failure.
                if (responseBody == null || responseBody.isEmpty()) {
                    throw IllegalArgumentException("Body of response was empty")
                }
                responseBody
            }
        }
    }
}
