package app.utils

import java.util.concurrent.atomic.AtomicBoolean

/**
 * Only the first take() across all threads returns content; later calls return null.
 */
class OnceValue<T>(private val content: T) {

    //Atomic guard for get function to prevent use multiple use
    private val consumed = AtomicBoolean(false)

    //Get value content
    fun take(): T? {
        //Only get if value has not been retrieved yet
        return if (consumed.compareAndSet(false, true)) content else null
    }
}
