/*
 * Turns a flow of messaging registration responses into a flow of message lists. ConnectionFlow
 * maps each response to a CommunicateConnection, and MessagesFlow fetches messages for each
 * connection through the injected fetcher. Both flows are cold, so each collection re-collects
 * settingsFlow and fetches anew for every emitted connection.
 */
package app.messages

import app.api.sequencer.MessagingRegistrationResponse
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CommunicateRepository(
    private val settingsFlow: Flow<MessagingRegistrationResponse>,
    private val fetcher: suspend (request: CommunicateRequest) -> Result<String>
) {
    val connectionFlow = ConnectionFlow(settingsFlow)
    val messagesFlow = MessagesFlow(connectionFlow, this)
    val messageCenterKeys = listOf("tordelor_message_center", "tordelor_messaging")

    suspend fun isNativeMessageCenterUrl() : Boolean  {
        return false
    }

    class ConnectionFlow(private val source: Flow<MessagingRegistrationResponse>) :
        Flow<CommunicateConnection> {
        override suspend fun collect(collector: FlowCollector<CommunicateConnection>) {
            source.collect { response ->
                val deviceId = response.deviceId
                val messagingUrl = response.messagingUrl
                val appId = response.appId
                val targetType = response.targetType
                val token = response.token

                // The server base URL is the messaging URL without its trailing slashes.
                val baseUrl = messagingUrl?.dropLastWhile { it == '/' } ?: return@collect

                // Then we construct the API base URL using the values from the messagingUrl as well as the appId and
                // targetType.
                val url = "$baseUrl/api/applications/$appId/$targetType"
                // A null token or deviceId becomes an empty string instead of dropping the
                // emission.
                collector.emit(CommunicateConnection(url, token ?: "", deviceId ?: ""))
            }
        }
    }

    class MessagesFlow(
        private val source: Flow<CommunicateConnection>, private val repository: CommunicateRepository
    ) : Flow<List<CommunicateMessage>> {
        override suspend fun collect(collector: FlowCollector<List<CommunicateMessage>>) {
            source.collect { connection ->
                val result = messagesForDevice(connection, repository.fetcher)
                // A failed fetch or parse emits an empty list, so collectors never see the error.
                val messages = result.getOrNull()?.messages ?: listOf()
                collector.emit(messages)
            }
        }
    }
}
