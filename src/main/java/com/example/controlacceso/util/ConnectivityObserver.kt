/*
 * Keeps an ONLINE or OFFLINE connection mode in CAPreferences, tracking internet-capable Wi-Fi or
 * cellular networks. ConnectivityManager calls onAvailable and onLost, which add and remove
 * networks in a set. init registers the callback and stop unregisters it.
 */
package com.example.controlacceso.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import com.example.controlacceso.remote.response.ConnectionMode

class ConnectivityObserver(ctx: Context, private val preferences: CAPreferences) : ConnectivityManager.NetworkCallback() {
    private val cm: ConnectivityManager =
        ctx.getSystemService(ConnectivityManager::class.java)
    /**
     * Networks currently available; OFFLINE is written only once this set is empty.
     */
    private val networks = HashSet<Network>()

    override fun onAvailable(network: Network) {
        super.onAvailable(network)
        networks += network
        // Written on each new network, even when the mode is already ONLINE.
        preferences.setConnectionMode(ConnectionMode.ONLINE.name)
    }

    /**
     * Set on losing the last matching network; a handover keeps ONLINE.
     */
    override fun onLost(network: Network) {
        super.onLost(network)
        networks -= network
        if (networks.isEmpty()) preferences.setConnectionMode(ConnectionMode.OFFLINE.name)
    }

    fun init() {
        cm.registerNetworkCallback(buildRequest(), this)
    }

    fun stop() {
        cm.unregisterNetworkCallback(this)
    }

    private fun buildRequest(): NetworkRequest {
        // The transport types are alternatives, so a network matches if it has internet capability
        // and uses either Wi-Fi or cellular.
        return NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            .build()
    }

}
