package app.messages

import app.util.parseJson
import inappmessage.MessagesJsonParser
import xa.u_2
import ya.c_2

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
    val parser = u_2.a_2()
    parser.e(null, url)
    val urlBuilder = parser.a().f()
    // Push each segment, splitting on '/' or '\'
    var start = 0
    // A do-while, so an empty pathSegments still pushes one piece.
    do {
        val end = c_2.g(pathSegments, "/\\", start, pathSegments.length)
        // The fourth argument is true for every piece that has more text after it.
        urlBuilder.f(pathSegments, start, end, end < pathSegments.length, false)
        start = end + 1
    } while (start <= pathSegments.length)
    return urlBuilder.a().j
}
