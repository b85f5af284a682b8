/*
 * Holds a request URL and a token as an immutable value pair.
 */
package app.messages

data class CommunicateRequest(
    val requestUrl: String,
    val token: String
)
