/*
 * Callbacks for a network connection becoming available or being lost.
 */
package mx.selnelin.common.utils

interface NetworkConnectionListener {
    fun onNetworkConnectionAvailable()
    fun onNetworkConnectionLost()
}
