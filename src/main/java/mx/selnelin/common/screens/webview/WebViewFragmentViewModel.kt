/*
 * A base view model for a web view screen that turns navigator URLs, resource loads, contact links
 * and mail links into MainEvents on the shared events flow, which the screen collects to load a
 * URL, stop loading, go back or start an activity. Navigation starts with initUrlNavigator, which
 * collects the URLNavigator state and emits StopLoading then LoadUrl for each non-null URL.
 * Resource URLs containing "events.html?" carry an event name and a Base64 cid payload, which are
 * parsed into user fields and passed to Analytics. Subclasses supply the home page URL, redirect
 * handling and page-start handling, and can use urlNotInLoopLoading to throttle repeated loads.
 */
package mx.selnelin.common.screens.webview

import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.util.Log

import androidx.lifecycle.ViewModel

import java.net.URI
import java.net.URLDecoder
import java.util.Base64

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow

import mx.selnelin.common.data.Constants
import mx.selnelin.common.data.GTMDataFields
import mx.selnelin.common.data.GTMUserEvent
import mx.selnelin.common.data.JsonUserDataFields
import mx.selnelin.common.data.LocalDataBase
import mx.selnelin.common.data.StringProvider
import mx.selnelin.common.services.Analytics
import mx.selnelin.common.utils.MexosBridge
import mx.selnelin.common.utils.WebViewUtils
import mx.selnelin.common.utils.launchOnIo

import timber.log.Timber

abstract class WebViewFragmentViewModel(
    val stringProvider: StringProvider,
    val analytics: Analytics,
    val urlNavigator: URLNavigator
) : ViewModel() {

    abstract fun handleRedirects(url: String)

    /**
     * Created with no replay and no buffer, so emit suspends until every current subscriber has
     * received the value, and a value emitted while nothing collects is dropped.
     */
    val events = MutableSharedFlow<MainEvents>()
    /**
     * Maps a key to the elapsedRealtime milliseconds of its last accepted load; only
     * urlNotInLoopLoading reads or writes it.
     */
    private var lastLoadings: HashMap<String, Long> = hashMapOf()
    /**
     * Holds the collector started by loadInitUrlByNavigator so that the next call can cancel it.
     */
    private var urlNavigatorJob: Job? = null

    abstract val homePageUrl: String

    abstract fun onPageStarted(url: String)

    /**
     * The base only routes URLs containing "events.html?" to handleGTMEvent; overrides should call
     * super to keep that.
     */
    open fun onLoadResource(url: String) {
        if (url.contains("events.html?")) {
            handleGTMEvent(url)
        }
    }

    fun initUrlNavigator() {
        launchOnIo {
            Timber.d("initUrlNavigator")
            loadInitUrlByNavigator(homePageUrl)
        }
    }

    private suspend fun loadInitUrlByNavigator(url: String) {
        // A new view starts the navigator again; the earlier collector stops, so each URL is
        // emitted once.
        urlNavigatorJob?.cancel()
        urlNavigatorJob = launchOnIo {
            // A URL already handed to the navigator (the last URL of a crashed web view, a deep link)
            // is loaded instead of the home page.
            if (urlNavigator.stateFlow.value == null) urlNavigator.loadUrl(url)
            urlNavigator.stateFlow.collect { currentUrl ->
                Timber.d("collect: $currentUrl")
                // Null states are skipped. StopLoading goes out before LoadUrl so the view halts
                // the current page before starting the new one.
                currentUrl?.let {
                    Timber.d("Common WebViewFragmentViewModel urlNavigator.stateFlow.collect   events.emit(MainEvents.LoadUrl(it)")
                    events.emit(MainEvents.StopLoading)
                    events.emit(MainEvents.LoadUrl(it))
                }
            }
        }
    }


    /**
     * Unlike registerEvent and depositEvent, this runs on the caller's thread and returns no Job.
     */
    open fun loginEvent(username: String, userId: String) {
        LocalDataBase.set(JsonUserDataFields.USERNAME_USER_DATA.value, username)
        LocalDataBase.set(JsonUserDataFields.USER_ID_USER_DATA.value, userId)
        analytics.loginEvent(username, userId)
    }

    open fun registerEvent(username: String, userId: String): Job {
        return launchOnIo {
            LocalDataBase.set(JsonUserDataFields.USERNAME_USER_DATA.value, username)
            LocalDataBase.set(JsonUserDataFields.USER_ID_USER_DATA.value, userId)
            analytics.registerEvent(username, userId)
        }
    }

    open fun depositEvent(
        username: String,
        depositType: String,
        amount: Int,
        currency: String,
        userId: String
    ): Job {
        return launchOnIo {
            analytics.depositEvent(username, depositType, amount, currency, userId)
        }
    }

    fun openAppOnStore() = launchOnIo {
        events.emit(
            MainEvents.StartActivity(
                Intent(
                    Intent.ACTION_VIEW, Uri.parse(
                        "https://play.google.com/store/apps/details?id=mx.selnelin.apuestas&gl=mx"
                    )
                )
            )
        )
    }

    /**
     * Only these two exact URLs are handled; any other URL emits nothing. ACTION_DIAL opens the
     * dialer with the number filled in and does not place the call.
     */
    fun handleContacto(url: String) = launchOnIo {
        when (url) {
            "tel:8000000000" -> {
                val intent = Intent(Intent.ACTION_DIAL)
                intent.data = Uri.parse("tel:8000000000")
                events.emit(MainEvents.StopLoading)
                events.emit(MainEvents.StartActivity(intent))
            }

            "https://wa.me/10000000000" -> {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(url)
                events.emit(MainEvents.StopLoading)
                events.emit(MainEvents.StartActivity(intent))
            }

        }
    }

    fun handleMailToRedirect(url: String) = launchOnIo {
        var toEmail: String?
        var subject: String? = null
        var body: String? = null

        // URI.create throws IllegalArgumentException for a string that is not a valid URI, ending
        // this coroutine before any event is emitted.
        val mailUri = URI.create(url)
        // Split while still encoded, so an encoded "&", "?" or "=" stays text; each part is
        // decoded once.
        val to = mailUri.rawSchemeSpecificPart.split("?");
        // With no "?", the list has one element and the whole part is the address.
        toEmail = Uri.decode(to[0])

        if (to.size > 1) {
            val queryFields = to[1].split("&")

            queryFields.forEach {
                // A field without "=" has an empty value. Keys other than subject and body are
                // ignored.
                val (key, value) = it.substringBefore("=") to it.substringAfter("=", "")
                when (key) {
                    "subject" -> {
                        // A malformed percent escape makes URLDecoder throw, so no StopLoading and
                        // no intent are emitted.
                        subject = URLDecoder.decode(value, "UTF-8")
                    }
                    "body" -> {
                        body = URLDecoder.decode(value, "UTF-8")
                    }
                }
            }
        }

        events.emit(MainEvents.StopLoading)
        Intent(Intent.ACTION_SENDTO).also { intent ->
            intent.data = Uri.parse(Constants.Redirects.MAIL_TO)
            // The recipient goes in as a one-element array; subject and body extras are added only
            // when the URL had those keys.
            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(toEmail))

            subject?.let {
                intent.putExtra(Intent.EXTRA_SUBJECT, it)
            }

            body?.let {
                intent.putExtra(Intent.EXTRA_TEXT, it)
            }

            events.emit(MainEvents.StartActivity(intent))
        }
    }

    /**
     * A null URL does nothing. Asking for the URL that WebViewUtils.currentUrl already holds emits
     * GoBack and clears it. Example: with currentUrl "a", loadUrl("a") goes back, and a second
     * loadUrl("a") then loads "a".
     */
    fun loadUrl(url: String?) {
        launchOnIo {
            url?.let {
                events.emit(MainEvents.StopLoading)
                if (WebViewUtils.currentUrl != it) {
                    events.emit(MainEvents.LoadUrl(it))
                } else {
                    events.emit(MainEvents.GoBack)
                    WebViewUtils.currentUrl = null
                }
            }
        }
    }

    fun onGoToRegister(registerUrl: String) {
        loadUrl(MexosBridge.appendRegisterCookieData(registerUrl))
    }

    /**
     * Returns true and records the time only when more than 10000 ms have passed since the last
     * accepted call for the key. A missing key counts as time 0. Example: accepted at 50000, then
     * a call at 55000 returns false without updating the time, and a call at 60001 returns true.
     */
    protected fun urlNotInLoopLoading(key: String): Boolean {
        val currentTime = SystemClock.elapsedRealtime()
        val lastLoad = lastLoadings[key]
        var result = (currentTime - (lastLoad ?: 0L)) > 10000L

        if (result) {
            lastLoadings[key] = SystemClock.elapsedRealtime()
        }

        return result
    }

    private fun handleGTMEvent(url: String) {
        Log.i("handleGTMEvent", url)

        var userName: String
        var userId: String
        val eventUri = Uri.parse(url)
        // Both the event and cid parameters must be present; otherwise the URL is ignored.
        val event = eventUri.getQueryParameter("event")
        val cid = eventUri.getQueryParameter("cid")

        if (event != null && cid != null) {
            // cid is Base64 text of "key=value&key=value". Invalid Base64 skips the event.
            val payload = try {
                Base64.getDecoder().decode(cid).toString(Charsets.UTF_8)
            } catch (e: IllegalArgumentException) {
                Timber.e(e)
                return
            }

            val payloadMap = payload.split("&")
                .associate {
                    // A pair without "=" has an empty value. A later duplicate key overwrites an
                    // earlier one.
                    it.substringBefore("=") to it.substringAfter("=", "")
                }

            payloadMap.forEach { (key, value) ->
                Log.i("payloadMap", "Key:$key" + "Value:$value")
            }

            // Missing fields become empty strings rather than skipping the event.
            userName = payloadMap[GTMDataFields.USER_NAME.value] ?: ""
            userId = payloadMap[GTMDataFields.USER_ID.value] ?: ""

            // Event names that match no handled case fall to else. Both deposit kinds pass the raw
            // event text as the deposit type.
            when (GTMUserEvent.from(event)) {
                GTMUserEvent.LOGIN -> loginEvent(userName, userId)
                GTMUserEvent.REGISTER -> registerEvent(userName, userId)
                GTMUserEvent.FIRST_DEPOSIT, GTMUserEvent.DEPOSIT -> {
                    val amount = getAmountFromPayload(payloadMap)
                    val currency = payloadMap[GTMDataFields.CURRENCY.value] ?: ""

                    depositEvent(userName, event, amount, currency, userId)
                }
                else -> { /* do nothing */
                }
            }
        }
    }

    /**
     * Only plain decimals are accepted, and the fraction is truncated toward zero: "12.99" gives
     * 12 and "-3.5" gives -3, while "1e3", "12,5" or a missing amount gives 0. A digit string
     * beyond Int range is clamped to Int.MAX_VALUE or Int.MIN_VALUE by toInt.
     */
    private fun getAmountFromPayload(payloadMap: Map<String, String>): Int {
        return payloadMap[GTMDataFields.AMOUNT.value]?.let {
            "-?[0-9]+(\\.[0-9]+)?".toRegex()
                .matches(it).let { matches ->
                    if (matches)
                        it.toDouble().toInt()
                    else
                        0
                }
        } ?: 0
    }

    // String utils
    protected fun String.containsNonNull(other: String?) =
        other?.let(this::contains) ?: false

    /**
     * Calls onTrue with the receiver only when it is neither null nor empty.
     */
    protected fun String?.ifShouldBeLoaded(onTrue: (url: String) -> Unit) {
        if (!isNullOrEmpty()) {
            onTrue(this)
        }
    }

    companion object {
        const val DEPOSIT_KEY = "deposit"
    }

    /**
     * The screen's collector acts on these: GoBack and StopLoading are singletons, and LoadUrl and
     * StartActivity carry their payload.
     */
    sealed class MainEvents() {
        object GoBack : MainEvents()
        object StopLoading : MainEvents()
        class LoadUrl(val url: String) : MainEvents()
        class StartActivity(val intent: Intent) : MainEvents()
    }


}
