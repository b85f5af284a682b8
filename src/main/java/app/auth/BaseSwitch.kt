/*
 * Declares the common base URL shared by both switch target types.
 */
package app.auth

abstract class BaseSwitch(open val baseUrl: String)
