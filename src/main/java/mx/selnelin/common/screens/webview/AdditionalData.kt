/*
 * Data holder wrapping a single splash path string.
 */
package mx.selnelin.common.screens.webview

data class AdditionalData(val splashPath: String)
