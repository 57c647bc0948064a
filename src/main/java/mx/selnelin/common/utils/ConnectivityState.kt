/*
 * Two states for whether a network connection can be used.
 */
package mx.selnelin.common.utils

enum class ConnectivityState {
  AVAILABLE, NOT_AVAILABLE
}
