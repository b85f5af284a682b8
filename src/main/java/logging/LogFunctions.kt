/*
 * Gives Kotlin callers a log function that writes at Timber's info priority.
 */
@file:JvmName("LogFunctions")

package logging

import timber.log.Timber

fun log(message: String) = Timber.i(message)
