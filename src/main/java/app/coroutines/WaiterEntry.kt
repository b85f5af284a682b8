package app.coroutines

import g8.g2_2

/**
 * Wraps one waiter; toString prefixes WaiterEB to the waiter's own text.
 */
internal class WaiterEntry(
    @JvmField val waiter: g2_2
) {
    override fun toString(): String =
        "WaiterEB($waiter)"
}
