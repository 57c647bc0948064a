@file:JvmName("CommonWebViewFragmentKt")

package mx.selnelin.common.screens.webview

/**
 * Splash delay. Kept as a Long to suit delay APIs.
 */
const val SPLASH_SCREEN_DELAY_BEFORE_SHOWING = 500L
