/*
 * Wraps ConnectivityManager for a one-off check of internet access on the active network, and for
 * one default-network callback that forwards availability and loss to a listener. The callback is
 * kept in a shared field so the stop call can unregister it.
 */
package mx.selnelin.common.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

object NetworkConnectivityHelper {

    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    private fun connectivityManager(context: Context) =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    fun isNetworkConnectionAvailable(context: Context): Boolean {
        val manager = connectivityManager(context)
        // No active network, or no capabilities known for it, counts as offline.
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return false
        // Only the declared internet capability is checked; validation is not required.
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    /**
     * Calls [listener] whenever the default network becomes available or is lost, until
     * [stopMonitoringNetworkConnectivity].
     */
    fun monitorNetworkConnectivity(context: Context, listener: NetworkConnectionListener) {
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) = listener.onNetworkConnectionAvailable()
            override fun onLost(network: Network) = listener.onNetworkConnectionLost()
        }
        connectivityManager(context).registerDefaultNetworkCallback(callback)
        // Kept so stopMonitoringNetworkConnectivity can unregister this exact object.
        networkCallback = callback
    }

    fun stopMonitoringNetworkConnectivity(context: Context) {
        networkCallback?.let { connectivityManager(context).unregisterNetworkCallback(it) }
        // Cleared so a later stop without a new start does nothing.
        networkCallback = null
    }
}
