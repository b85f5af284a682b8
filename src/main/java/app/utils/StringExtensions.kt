@file:JvmName("StringExtensions")

package app.utils

/**
 * Null when the string is null, empty or only whitespace; otherwise the string itself, untrimmed.
 */
fun String?.nullIfBlank(): String? = if (isNullOrBlank()) null else this
