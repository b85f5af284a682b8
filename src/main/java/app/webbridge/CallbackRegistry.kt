/*
 * Provides one shared, process-wide mutable map keyed and valued by Any.
 */
package app.webbridge

object CallbackRegistry {
    @JvmField
    val pendingCallbacks = mutableMapOf<Any, Any>()
}
