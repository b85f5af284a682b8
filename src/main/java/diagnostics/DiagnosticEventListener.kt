/*
 * Receives diagnostic events together with the current logging flag; each implementation decides
 * whether to record them.
 */
package diagnostics

interface DiagnosticEventListener {
    fun onEvent(event: DiagnosticEvent, isLoggingEnabled: Boolean)
}
