/*
 * Exposes connectivity as a cold Flow of ConnectionState. Each collection registers its own
 * callback for internet-capable networks, emits the current state, and then forwards callback
 * events until the collector cancels, when awaitClose unregisters the callback. Disconnect events
 * are filtered through isConnected, which checks the active network, so they are dropped while
 * some network is still connected.
 */
package app.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import androidx.core.content.ContextCompat
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * Returns false when the ConnectivityManager service is missing or there is no active network.
 * Otherwise it reports the active network's connected flag.
 */
private fun Context.isConnected(): Boolean = with(applicationContext) {
    var result = false
    ContextCompat.getSystemService(this, ConnectivityManager::class.java)?.let { cm ->
        val networkInfo = cm.activeNetworkInfo
        if (networkInfo != null && networkInfo.isConnected) {
            result = true
        }
    }
    result
}

@ExperimentalCoroutinesApi
fun networkStatusChanges(context: Context): Flow<ConnectionState> = callbackFlow {

    val applicationContext = context.applicationContext

    ContextCompat.getSystemService(applicationContext, ConnectivityManager::class.java)?.let { cm ->

        val networkCallback = object : ConnectivityManager.NetworkCallback() {

            fun hasConnection(): Boolean = context.isConnected()

            override fun onAvailable(network: Network) {
                // trySend does not suspend, so callbacks never block. Its result is ignored.
                trySend(ConnectionState.Connected(2))
            }

            // Blocked status of the network has changed
            override fun onBlockedStatusChanged(network: Network, blocked: Boolean) {
                if (!blocked) {
                    trySend(ConnectionState.Connected(1))
                } else if (!hasConnection()) {
                    trySend(ConnectionState.Disconnected(1))
                }
            }

            override fun onLost(network: Network) {
                if (!hasConnection()) {
                    trySend(ConnectionState.Disconnected(2))
                }
            }

            override fun onUnavailable() {
                super.onUnavailable()
                if (!hasConnection()) {
                    trySend(ConnectionState.Disconnected(3))
                }
            }
        }

        val networkRequest = NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()

        cm.registerNetworkCallback(networkRequest, networkCallback)

        // The current state is sent after registration, so the collector learns connectivity at
        // subscribe time. Disconnected(3) is emitted whenever isConnected returns false.
        if (context.isConnected()) {
            trySend(ConnectionState.Connected(2))
        } else {
            trySend(ConnectionState.Disconnected(3))
        }

        awaitClose {
            cm.unregisterNetworkCallback(networkCallback)
        }
    }
}
