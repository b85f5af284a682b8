package app.messages

import app.util.parseJson
import inappmessage.MessagesJsonParser
import okhttp3.HttpUrl.Companion.toHttpUrl

suspend fun messagesForDevice(
    connection: CommunicateConnection,
    fetcher: suspend (request: CommunicateRequest) -> Result<String>
): Result<MessagesResponse> {
    val messagesUrl = appendPathSegments(
        connection.url, "devices/android/${connection.deviceId}/messages"
    )
    val request = CommunicateRequest(messagesUrl, connection.token)

    val result = fetcher(request)
    // A failed fetch passes through unchanged; parse errors become a failure too.
    return result.mapCatching { body ->
        val json = parseJson(body)
        val messages = MessagesJsonParser.parseMessages(json)
        MessagesResponse(messages)
    }
}

fun appendPathSegments(url: String, pathSegments: String): String {
    // Push each segment, splitting on '/' or '\'; an empty pathSegments still pushes one piece,
    // and every piece that has more text after it ends with a slash.
    return url.toHttpUrl().newBuilder().addPathSegments(pathSegments).build().toString()
}
