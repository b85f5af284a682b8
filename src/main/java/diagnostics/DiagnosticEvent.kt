/*
 * The closed set of events that listeners receive, each carrying the DeviceInformation snapshot
 * taken when it was built. Because the hierarchy is sealed, `when` over events can be exhaustive
 * without an else branch. Each subclass redeclares deviceInformation as a constructor property, so
 * it takes part in equals and copy.
 */
package diagnostics

sealed class DiagnosticEvent(
    open val deviceInformation: DeviceInformation
) {
    data class HttpRequest(
        val requestTimeRoundTripMilliseconds: Long,
        val internalUrl: String?,
        val statusCode: Int,
        override val deviceInformation: DeviceInformation,
    ) : DiagnosticEvent(deviceInformation)

    data class Login(
        val authority: String?,
        val context: String?,
        override val deviceInformation: DeviceInformation
    ) : DiagnosticEvent(deviceInformation)

    data class Logout(
        val authority: String?,
        val context: String?,
        override val deviceInformation: DeviceInformation,
    ) : DiagnosticEvent(deviceInformation)

    data class Log(
        val message: String,
        val pid: Int,
        val tid: Int,
        val priorityLetter: Char,
        override val deviceInformation: DeviceInformation
    ) : DiagnosticEvent(deviceInformation)
}
