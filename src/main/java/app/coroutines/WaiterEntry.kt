/*
 * Wraps one library-internal Waiter, reachable here only because visibility checks are suppressed.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutines

import kotlinx.coroutines.Waiter

internal class WaiterEntry(
    @JvmField val waiter: Waiter
) {
    override fun toString(): String =
        "WaiterEB($waiter)"
}
