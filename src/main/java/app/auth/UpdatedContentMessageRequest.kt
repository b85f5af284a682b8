/*
 * Names the base URL whose content update should be announced.
 */
package app.auth

data class UpdatedContentMessageRequest(val baseUrl: String)
