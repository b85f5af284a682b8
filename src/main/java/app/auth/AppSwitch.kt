/*
 * Holds an application switch target pairing a base URL with its full URL.
 */
package app.auth

data class AppSwitch(override val baseUrl: String, val fullUrl: String) : BaseSwitch(baseUrl)
