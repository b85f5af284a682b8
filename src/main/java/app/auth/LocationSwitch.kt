/*
 * Holds a location switch target pairing a base URL with its full URL.
 */
package app.auth

data class LocationSwitch(override val baseUrl: String, val fullUrl: String) : BaseSwitch(baseUrl)
