/*
 * Holds the API base URL, bearer token and device id for a messages fetch.
 */
package app.messages

data class CommunicateConnection(val url: String, val token: String, val deviceId: String)
