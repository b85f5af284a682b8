@file:JvmName("LogWarning")

package app.logging

import timber.log.Timber

/** Logs a warning about [value]. */
fun logWarning(value: Any?, message: String) = Timber.w("%s: %s", message, value)
