/*
 * Groups seven views, a web view, a circular progress bar, a video view, a Lottie animation view
 * and three text views, into one value so they can be passed around together.
 */
package mx.selnelin.common.screens.webview

import android.webkit.WebView
import android.widget.TextView
import android.widget.VideoView

import com.airbnb.lottie.LottieAnimationView
import com.mikhaellopez.circularprogressbar.CircularProgressBar

data class CommonBinding(
    val webView: WebView,
    val progressBar: CircularProgressBar,
    val urlTextView: TextView,
    val splashVideoView: VideoView,
    val lottieAnimationView: LottieAnimationView,
    val slowInternetMessage: TextView,
    val slowInternetAbout: TextView
)
