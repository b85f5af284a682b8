/*
 * Registers one system network callback at construction and turns its events into ConnectionState
 * values. Each value goes to data-binding listeners through notifyPropertyChanged and to
 * subscribers of statusFlow. The callback keeps the set of currently available networks, so losing
 * one network while another remains does not report a disconnect. Every callback method is
 * synchronized on the callback, so set updates and the notify-then-publish sequence never
 * interleave.
 */
package app.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import androidx.core.content.ContextCompat
import androidx.databinding.BaseObservable
import logging.Log2
import observable.ObserverList

/**
 * This class provides an observable list that publishes any network status changes to consumers.
 *
 * @param context a context whose application context is used to register the network callback.
 */
class NetworkMonitor(context: Context) : BaseObservable() {

    /**
     * The network callback, created when it is first registered.
     */
    private val callbackLazy = lazy { MonitorCallback() }

    /**
     * The observer list for network status changes.
     */
    internal val statusFlow = ObserverList<ConnectionState>()

    init {

        val applicationContext = context.applicationContext

        // When the ConnectivityManager service is unavailable, nothing is registered and
        // statusFlow never publishes.
        ContextCompat.getSystemService(applicationContext, ConnectivityManager::class.java)?.let { connectivityManager ->

            val networkRequest = NetworkRequest.Builder().build()

            // The request has no added capabilities. Reading callbackLazy.value here is what
            // creates the callback.
            connectivityManager.registerNetworkCallback(
                networkRequest,
                callbackLazy.value
            )
        }
    }

    private inner class MonitorCallback : ConnectivityManager.NetworkCallback() {

        private val availableNetworks = mutableSetOf<Network>()

        @Synchronized
        override fun onAvailable(network: Network) {

            Log2.log("onAvailable()")

            availableNetworks.add(network)

            val connected = ConnectionState.Connected(2)

            notifyPropertyChanged(5)

            statusFlow.publish(connected)
        }

        @Synchronized
        override fun onBlockedStatusChanged(network: Network, blocked: Boolean) {

            Log2.log("onBlockedStatusChanged(), blocked: $blocked")

            // Blocked status is reported for the given network without consulting
            // availableNetworks.
            val connectionState = if (blocked.not()) {
                ConnectionState.Connected(1)
            } else {
                ConnectionState.Disconnected(1)
            }

            notifyPropertyChanged(5)

            statusFlow.publish(connectionState)
        }

        @Synchronized
        override fun onLost(network: Network) {

            Log2.log("onLost()")

            availableNetworks.remove(network)
            // Example: with networks A and B available, losing A leaves B in the set and returns
            // without publishing. Losing B empties the set and publishes Disconnected(2).
            if (availableNetworks.isNotEmpty()) return

            val disconnected = ConnectionState.Disconnected(2)

            notifyPropertyChanged(5)

            statusFlow.publish(disconnected)
        }

        @Synchronized
        override fun onUnavailable() {

            Log2.log("onUnavailable()")

            val disconnected = ConnectionState.Disconnected(3)

            notifyPropertyChanged(5)

            statusFlow.publish(disconnected)
        }
    }
}
