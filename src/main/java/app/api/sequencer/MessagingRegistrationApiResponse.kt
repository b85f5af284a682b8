/*
 * Holds a device registration reply; every field is nullable, with tokenExpires kept as Long.
 */
package app.api.sequencer

data class MessagingRegistrationApiResponse(
    val deviceId: String?,
    val passKey: String?,
    val messagingUrl: String?,
    val appId: String?,
    val targetType: String?,
    val token: String?,
    val tokenExpires: Long?,
)
