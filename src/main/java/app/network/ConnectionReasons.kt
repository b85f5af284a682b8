package app.network

/**
 * Names of the reasons NetworkMonitor gives a connection state: 1 a change of the blocked status,
 * 2 the network became available or was lost, 3 no network could be had.
 */
internal object ConnectionReasons {
    fun connectedName(reason: Int): String = when (reason) {
        1 -> "BLOCKED_STATUS_CHANGED"
        2 -> "AVAILABLE"
        else -> "null"
    }

    fun disconnectedName(reason: Int): String = when (reason) {
        1 -> "BLOCKED_STATUS_CHANGED"
        2 -> "LOST"
        3 -> "UNAVAILABLE"
        else -> "null"
    }
}
