/*
 * A Timber tree that writes messages to Android's logcat. Debug, info and verbose lines are
 * printed only when `enabled` is true. Messages of 4000 characters or more are split at newlines,
 * and any line still too long is cut into chunks of at most 4000 characters. Subclasses can
 * override `enabled` and reuse `priorityToLetter`.
 */
package diagnostics

import android.util.Log
import kotlin.math.min
import timber.log.Timber

/**
 * Upper bound on each printed chunk; messages shorter than this are printed in one call.
 */
private const val MAX_LOG_LINE_LEN = 4000

open class ConsoleLogger : Timber.Tree() {
    protected open val enabled = false

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        val priorityLetter = priorityToLetter(priority)

        // Unless enabled, only warnings, errors and asserts are printed
        if (enabled || priorityLetter != 'D' && (priorityLetter == 'E' || priorityLetter != 'I' && priorityLetter != 'V')) {
            if (message.length < MAX_LOG_LINE_LEN) {
                if (priority == Log.ASSERT) {
                    Log.wtf(tag, message)
                } else {
                    Log.println(priority, tag, message)
                }
                return
            }

            // Split by line, then ensure each line can fit into log buffer.
            val len = message.length
            var i = 0
            // Each outer pass handles one line of the message. For example, a 9000-character
            // message with no newline prints 0–4000, 4000–8000 and 8000–9000, then ends with i at
            // 9001.
            while (i < len) {
                var newline = message.indexOf('\n', i)
                // When no newline is left, the rest of the message is treated as the final line.
                newline = if (newline != -1) newline else len

                var end: Int
                do {
                    val start = i
                    // An empty line (two adjacent newlines) gives end == start, so an empty part
                    // is printed once.
                    end = min(newline, start + MAX_LOG_LINE_LEN)
                    var part = message.substring(start, end)

                    if (priority == Log.ASSERT) {
                        Log.wtf(tag, part)
                    } else {
                        Log.println(priority, tag, part)
                    }

                    i = end
                } while (end < newline)

                // Skips past the newline character itself so it isn't printed at the start of the
                // next line.
                i = end + 1
            }
        }
    }

    /**
     * Any priority outside the five listed, including Log.ASSERT, maps to 'A'.
     */
    protected fun priorityToLetter(priority: Int): Char {
        return when (priority) {
            Log.VERBOSE -> 'V'
            Log.DEBUG -> 'D'
            Log.INFO -> 'I'
            Log.WARN -> 'W'
            Log.ERROR -> 'E'
            else -> 'A'
        }
    }
}
