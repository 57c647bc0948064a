/*
 * Small debugging and navigation helpers; log writes to Logcat at debug level under the "app_log"
 * tag.
 */
package mx.selnelin.common.utils

import android.util.Log
import android.webkit.WebView

import androidx.annotation.IdRes
import androidx.navigation.NavController

/**
 * getBackStackEntry throws when the destination is absent, and runCatching turns that into false.
 */
fun NavController.isInBackStack(@IdRes id: Int): Boolean = runCatching { getBackStackEntry(id) }.isSuccess

fun log(message: Any?, pointer: String = "") {
  Log.d("app_log", "$pointer ------> $message")
}

fun WebView.logWebView() {
  val list = copyBackForwardList()

  log("")
  log(list, "list")
  log(list.size, "size")
  log(list.currentItem, "current item")
  log(list.currentItem?.url, "current url")
  log(list.currentItem?.originalUrl, "original url")
  log(list.currentItem?.title, "title")
  log(list.currentItem?.favicon, "favicon")
  // Logs each history entry's url by its index.
  for (i in 0 until list.size) {
    val item = list.getItemAtIndex(i)
    log(item.url, "item [$i] ($item) url")
  }
}
