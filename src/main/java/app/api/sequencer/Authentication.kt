/*
 * Carries whether authentication is required and done, with optional authority and URLs.
 */
package app.api.sequencer

data class Authentication(
    val isRequired: Boolean,
    val isAuthenticated: Boolean,
    val authority: String?,
    val authUrl: String?,
    val authFailureUrl: String?,
)
