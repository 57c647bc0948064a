/*
 * Drives the web view screen of CasinoMainActivity under Robolectric and checks where it
 * navigates, what it stores and what it starts. Every test runs startOnHome first: it launches for
 * country MX, keeps the activity and the fragment's WebView, and waits until home has loaded. The
 * client, chrome and lastLoaded getters read the WebView's shadow on each use, so they follow
 * webView when a test looks it up again after the fragment changes. Page events reach the app
 * through event(), which Base64-encodes a query-style payload into a resource load. Results are
 * read from LocalDataBase, PushConnector, the Firebase Analytics event list and the intents the
 * activity starts.
 */
package mx.selnelin.casino

import android.Manifest.permission.CAMERA
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.webkit.PermissionRequest
import android.webkit.RenderProcessGoneDetail
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.FrameLayout
import com.google.firebase.analytics.FirebaseAnalytics
import ie.imobile.extremepush.PushConnector
import java.io.File
import java.lang.ref.WeakReference
import java.util.Base64
import mx.selnelin.common.data.LocalDataBase
import mx.selnelin.common.screens.webview.CommonWebChromeClient
import mx.selnelin.common.screens.webview.CommonWebViewClient
import mx.selnelin.common.screens.webview.JavascriptEventMapper
import mx.selnelin.common.screens.webview.JavascriptInterface
import mx.selnelin.common.screens.webview.WebViewFragmentViewModel
import mx.selnelin.common.utils.WebViewUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The web view fragment of CasinoMainActivity, with the host's part played by calling what the real
 * WebView calls: its clients' callbacks, the page's `Android` object and the activity results.
 */
class WebViewTest : AppTest() {
    /**
     * Expected as the first URL loaded after launch and as the page several flows return to; the
     * app=true query is part of every comparison.
     */
    private val home = "https://casino.example.com/home?app=true"
    /**
     * Set by startOnHome; a test that skips it fails with UninitializedPropertyAccessException on
     * first use.
     */
    private lateinit var activity: CasinoMainActivity
    /**
     * Reassigned whenever a test looks the view up again from the fragment now shown.
     */
    private lateinit var webView: WebView
    /**
     * Cast on every read, so a client of another type shows up at once as a ClassCastException.
     */
    private val client get() = shadowOf(webView).webViewClient as CommonWebViewClient
    private val chrome get() = shadowOf(webView).webChromeClient as CommonWebChromeClient
    /**
     * The last URL given to loadUrl on this WebView, by the app or by the test; tests use their
     * own loads to move it off home, so a later wait for home proves a new load.
     */
    private val lastLoaded get() = shadowOf(webView).lastLoadedUrl

    private fun startOnHome() {
        ipCountry("MX")
        activity = launch().get()
        // The double !! makes a missing fragment or view fail here rather than in a later step.
        webView = shownFragment(activity)!!.requireView().findViewById(R.id.webview)!!
        idleUntil { lastLoaded == home }
    }

    /**
     * Loading first moves lastLoaded to the URL, so a redirect the app makes from onPageStarted
     * shows up as a change of lastLoaded.
     */
    private fun pageStarted(url: String) {
        webView.loadUrl(url)
        client.onPageStarted(webView, url, null)
    }

    /**
     * A main-frame GET with a user gesture and no redirect; only the URL differs between calls.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /**
     * Sends a page event as an events.html resource load, with the name in the query and the
     * payload, such as username=ana&userId=42, Base64-encoded into cid. The looper is then run so
     * that whatever the client posts to the main thread is done before the caller asserts.
     */
    private fun event(name: String, payload: String) {
        val cid = Base64.getEncoder().encodeToString(payload.toByteArray())
        client.onLoadResource(webView, "https://casino.example.com/events.html?event=$name&cid=$cid")
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun splashGivesWayToTheWebViewOnceThePageFinishes() {
        startOnHome()
        val view = shownFragment(activity)!!.requireView()
        val logo = view.findViewById<android.view.View>(R.id.lottieAnimationView)!!
        logo.onVisibilityAggregated(true) // the window showing it, which Robolectric does not pass on to the view
        // Each round advances the main looper's clock by 100 ms, so timed steps of the logo can
        // run; the loop ends once the logo is GONE.
        idleUntil { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); logo.visibility == android.view.View.GONE }
        assertEquals(android.view.View.GONE, view.findViewById<android.view.View>(R.id.lottieAnimationView)!!.visibility)
        // Between the logo and the page finishing, the progress spinner is what shows.
        assertEquals(android.view.View.VISIBLE, view.findViewById<android.view.View>(R.id.circularProgressBar)!!.visibility)
        client.onPageFinished(webView, home)
        // Half a second after onPageFinished is given for the switch to the WebView and the hiding
        // of the splash video.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500))
        assertEquals(android.view.View.VISIBLE, webView.visibility)
        assertEquals(android.view.View.GONE, view.findViewById<android.view.View>(R.id.splashVideo)!!.visibility)
    }

    @Test
    fun casinoPageLoadsAppHomeAndMarksTheOrigin() {
        startOnHome()
        // Starting the bare casino root makes the app load home instead and mark the origin
        // casino.
        pageStarted("https://casino.example.com/")
        idleUntil { lastLoaded == home }
        assertEquals("casino", LocalDataBase.get("fromAction"))
    }

    @Test
    fun sportsLoginAndRegisterPagesRedirect() {
        startOnHome()
        // A sports path only marks the origin; no redirect is waited for.
        pageStarted("https://casino.example.com/apuestas/futbol")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("sports", LocalDataBase.get("fromAction"))

        // The acceso path is replaced by the login URL with app=true.
        pageStarted("https://casino.example.com/acceso")
        idleUntil { lastLoaded == "https://casino.example.com/login?app=true" }
        webView.loadUrl("https://casino.example.com/promo?openlogin=true")
        // A page whose query has openlogin=true is sent to login as well.
        pageStarted("https://casino.example.com/promo?openlogin=true")
        idleUntil { lastLoaded == "https://casino.example.com/login?app=true" }

        // Registration goes to registro with creferer=organic_install after app=true, and marks
        // the origin fromRegister.
        pageStarted("https://casino.example.com/registrate")
        idleUntil { lastLoaded == "https://casino.example.com/registro?app=true&creferer=organic_install" }
        assertEquals("fromRegister", LocalDataBase.get("fromAction"))
    }

    @Test
    fun loginEventReachesAnalyticsAndFromCasinoLoadsHome() {
        startOnHome()
        pageStarted("https://casino.example.com/")
        idleUntil { lastLoaded == home }
        // Moves lastLoaded off home, so the wait below passes only once the login event loads home
        // again.
        webView.loadUrl("https://casino.example.com/cuenta")

        // With the origin still casino, a Login event must store the user, hand PushConnector the
        // user id and a Login event with only userId, load home and set the origin to reset.
        event("Login", "username=ana&userId=42")
        idleUntil { lastLoaded == home }
        assertEquals("ana", LocalDataBase.get("username"))
        assertEquals("42", LocalDataBase.get("userId"))
        assertEquals("42", PushConnector.mPushConnector.user)
        assertEquals("Login" to mapOf("userId" to "42"), PushConnector.mPushConnector.events.last())
        assertEquals("reset", LocalDataBase.get("fromAction"))

        // The origin was reset: a second login stays on its page.
        webView.loadUrl("https://casino.example.com/cuenta")
        event("Login", "username=ana&userId=42")
        // No wait is needed here: event() has already run the looper, so a load of home would show
        // by now.
        assertEquals("https://casino.example.com/cuenta", lastLoaded)

        // A cid that is not Base64 is skipped; a pair without "=" reads as empty.
        client.onLoadResource(webView, "https://casino.example.com/events.html?event=Login&cid=no-base64!")
        shadowOf(Looper.getMainLooper()).idle()
        event("Login", "username=eva&userId=7&remember")
        // The wait proves the event after the bad cid is still handled and that the extra remember
        // pair leaves userId intact.
        idleUntil { LocalDataBase.get("userId") == "7" }
    }

    @Test
    fun signupAndDepositEventsReachAnalyticsWithTruncatedAmounts() {
        startOnHome()
        // getInstance gives one shared object that keeps every logged event in order; counting
        // before each event picks out the new one.
        val analytics = FirebaseAnalytics.getInstance(app).loggedEvents
        // Sends a page event and waits for the Firebase event it leads to.
        fun firebaseEventFor(name: String, payload: String): Pair<String, android.os.Bundle> {
            val before = analytics.size
            event(name, payload)
            idleUntil { analytics.size == before + 1 }
            return analytics.last()
        }

        val signup = firebaseEventFor("Signup", "username=ana&userId=42")
        // A Signup page event is logged to Firebase as Registration, with the user name under
        // userName.
        assertEquals("Registration", signup.first)
        assertEquals("ana", signup.second.getString("userName"))

        firebaseEventFor("FTD", "username=ana&userId=42&amount=12.75&currency=MXN")
        // 12.75 becomes 12: the amount is cut to its integer part rather than rounded, which would
        // give 13.
        assertEquals("FirstTimeDeposit" to mapOf("userId" to "42", "amount" to "12"), PushConnector.mPushConnector.events.last())

        val deposit = firebaseEventFor("SDeposit", "username=ana&userId=42&amount=-3.9&currency=MXN")
        assertEquals("SecondDeposit", deposit.first)
        // -3.9 becomes -3, cut toward zero; rounding down would give -4.
        assertEquals("-3", deposit.second.getString("amount"))

        // An amount in exponent form comes out as 0, not 1000; this payload also has no currency.
        assertEquals("0", firebaseEventFor("SDeposit", "username=ana&userId=42&amount=1e3").second.getString("amount"))
    }

    @Test
    fun contactLinksStartTheirActivities() {
        startOnHome()
        // true means the app handles the link and the WebView does not load it. The mail intent
        // holds the address as a one-item EXTRA_EMAIL array and the decoded subject and body from
        // the query.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("mailto:a@b.mx?subject=Hola%20equipo&body=Ayuda")))
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val mail = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertArrayEquals(arrayOf("a@b.mx"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL))
        assertEquals("Hola equipo", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals("Ayuda", mail.getStringExtra(Intent.EXTRA_TEXT))

        // Encoded "&", "?" and "%" are text, decoded once.
        client.shouldOverrideUrlLoading(webView, request("mailto:a@b.mx?subject=Dudas%20%26%20pagos%3F&body=Bono%20del%2050%25"))
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val encoded = shadowOf(activity).nextStartedActivity
        // Splitting the query on & before decoding is what keeps %26 inside the subject; decoded
        // first, Dudas & pagos? would break at the & into another pair.
        assertEquals("Dudas & pagos?", encoded.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals("Bono del 50%", encoded.getStringExtra(Intent.EXTRA_TEXT))

        assertTrue(client.shouldOverrideUrlLoading(webView, request("tel:8000000000")))
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        // Phone links open the dialer with ACTION_DIAL.
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).nextStartedActivity.action)

        // handleContacto is called directly with a wa.me link, which must open as an ACTION_VIEW
        // of the same URL.
        client.handleContacto("https://wa.me/10000000000")
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val whatsapp = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, whatsapp.action)
        assertEquals("https://wa.me/10000000000", whatsapp.dataString)

        // Ordinary https pages return false, so the WebView loads them itself.
        assertTrue(!client.shouldOverrideUrlLoading(webView, request("https://casino.example.com/otra")))
    }

    @Test
    fun webViewShownAgainAfterALocationScreenHandlesEachPageEventOnce() {
        startOnHome()
        // Going to the location screen and back leaves a web view fragment that has been shown
        // twice; the checks below look for events handled more than once.
        activity.navigateLocationPermissionFragment()
        shadowOf(Looper.getMainLooper()).idle()
        activity.navigateWebViewFragment()
        shadowOf(Looper.getMainLooper()).idle()
        // Looked up again so that client below is the one installed on the view now shown.
        webView = shownFragment(activity)!!.requireView().findViewById(R.id.webview)!!
        client.shouldOverrideUrlLoading(webView, request("tel:8000000000"))
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        shadowOf(activity).nextStartedActivity
        shadowOf(Looper.getMainLooper()).idle()
        // The first nextStartedActivity took the dial intent; another started activity here would
        // mean the tel link was handled twice.
        assertNull(shadowOf(activity).nextStartedActivity)

        // A deep link is handed to the web view once.
        val viewModel = (shownFragment(activity) as CasinoWebViewFragment).webViewFragmentViewModel
        val loads = mutableListOf<String>()
        // Unconfined starts collecting right away on this thread, so LoadUrl events the view model
        // emits from here on are recorded.
        CoroutineScope(Dispatchers.Unconfined).launch {
            viewModel.events.collect { if (it is WebViewFragmentViewModel.MainEvents.LoadUrl) loads += it.url }
        }
        // The deep link arrives through PushConnector's listener, with the application in a
        // WeakReference.
        PushConnector.mPushConnector.deeplinkListener!!.deeplinkReceived("https://casino.example.com/jackpots/mega", WeakReference(app))
        idleUntil { lastLoaded == "https://casino.example.com/jackpots/mega" }
        // The pause gives a repeated LoadUrl time to arrive before the list must hold the URL
        // exactly once.
        Thread.sleep(200)
        assertEquals(listOf("https://casino.example.com/jackpots/mega"), loads)
    }

    @Test
    fun backWalksTheHistoryThenLoadsHomeThenFinishes() {
        startOnHome()
        // Two history entries and canGoBack true: back must call goBack once.
        shadowOf(webView).pushEntryToHistory(home)
        webView.loadUrl("https://casino.example.com/otra")
        shadowOf(webView).pushEntryToHistory("https://casino.example.com/otra")
        shadowOf(webView).setCanGoBack(true)
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(1, shadowOf(webView).goBackInvocations)

        // No history, elsewhere: home loads with the history cleared.
        webView.loadUrl("https://casino.example.com/otra")
        shadowOf(webView).setCanGoBack(false)
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(home, lastLoaded)
        // The clearing is looked for only after home reports finished, the point this test ties it
        // to.
        client.onPageFinished(webView, home)
        assertTrue(shadowOf(webView).wasClearHistoryCalled())

        // No history, on home: the activity finishes.
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun pageJavascriptGoesToRegisterOrBackWhenAlreadyThere() {
        startOnHome()
        // The object the page's scripts reach as Android, registered on the WebView under that
        // name.
        val android = shadowOf(webView).getJavascriptInterface("Android") as JavascriptInterface
        android.goToRegister("https://casino.example.com/registro")
        // goToRegister loads the given URL with creferer=organic_install added as its query.
        idleUntil({ lastLoaded }) { lastLoaded == "https://casino.example.com/registro?creferer=organic_install" }

        shadowOf(webView).setCanGoBack(true)
        // Set by hand to the register URL goToRegister would open, the case where the page is
        // already there.
        WebViewUtils.currentUrl = "https://casino.example.com/registro?creferer=organic_install"
        android.goToRegister("https://casino.example.com/registro")
        // It goes back, and the same page may load on the next request.
        idleUntil { shadowOf(webView).goBackInvocations == 1 && WebViewUtils.currentUrl == null }
    }

    /**
     * A page permission request for one resource that records the answer: granted stays null and
     * denied false until the app replies.
     */
    private class PageRequest(private val wanted: String) : PermissionRequest() {
        var granted: List<String>? = null
        var denied = false
        override fun getOrigin(): Uri = Uri.parse("https://casino.example.com/")
        override fun getResources() = arrayOf(wanted)
        override fun grant(resources: Array<String>) { granted = resources.toList() }
        override fun deny() { denied = true }
    }

    @Test
    fun cameraRequestIsGrantedWithThePermissionAndOtherRequestsAreDenied() {
        startOnHome()
        shadowOf(app).grantPermissions(CAMERA)
        val camera = PageRequest(PermissionRequest.RESOURCE_VIDEO_CAPTURE)
        // With CAMERA granted to the app, a video capture request is granted for exactly that
        // resource.
        chrome.onPermissionRequest(camera)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE), camera.granted)

        val microphone = PageRequest(PermissionRequest.RESOURCE_AUDIO_CAPTURE)
        // An audio capture request is denied.
        chrome.onPermissionRequest(microphone)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(microphone.denied)
    }

    @Test
    fun cameraRequestWithoutThePermissionRunsTheRequestRationaleAndSettingsFlow() {
        startOnHome()
        val first = PageRequest(PermissionRequest.RESOURCE_VIDEO_CAPTURE)
        // Without CAMERA, the activity asks Android for it and stores cameraPermissionsRequested.
        // Android shows no rationale both before a first request and after a lasting refusal, so
        // that flag is what tells them apart in the last part of this test.
        chrome.onPermissionRequest(first)
        shadowOf(Looper.getMainLooper()).idle()
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(CAMERA), asked.requestedPermissions.toList())
        assertTrue(LocalDataBase.getBoolean("cameraPermissionsRequested"))
        // The result carries the request code the activity used; granting it answers the waiting
        // page request with video capture.
        activity.onRequestPermissionsResult(asked.requestCode, arrayOf(CAMERA), intArrayOf(android.content.pm.PackageManager.PERMISSION_GRANTED))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE), first.granted)

        // Asked before and Android shows a rationale: the explanation dialog, whose button asks again.
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(CAMERA, true)
        chrome.onPermissionRequest(PageRequest(PermissionRequest.RESOURCE_VIDEO_CAPTURE))
        shadowOf(Looper.getMainLooper()).idle()
        val rationale = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        rationale.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // A different request object means the rationale's button asked for the camera again.
        assertTrue(shadowOf(activity).lastRequestedPermission !== asked)

        // No rationale any more: the dialog that opens the app's settings.
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(CAMERA, false)
        val last = PageRequest(PermissionRequest.RESOURCE_VIDEO_CAPTURE)
        chrome.onPermissionRequest(last)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(last.denied) // the page is answered; it may ask again once Settings grants the camera
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        // Settings opens on this app's details through a package: URI.
        assertEquals("package:mx.selnelin.casino", settings.dataString)
    }

    @Test
    fun fileChooserHandsThePageACachedCopyOrNullOnCancel() {
        startOnHome()
        val answers = mutableListOf<Array<Uri>?>()
        val callback = ValueCallback<Array<Uri>> { answers += it }
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT)
        }
        // true tells the WebView that the app took the callback and will answer it.
        assertTrue(chrome.onShowFileChooser(webView, callback, params))
        shadowOf(Looper.getMainLooper()).idle()
        val chooser = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("image/*", (chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java))!!.type)

        val picked = File(app.filesDir, "id.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        val uri = answers.single()!!.single()
        // The page gets a content URI from the app's own provider, not the file URI that was
        // picked, and reading it gives the same three bytes.
        assertEquals("content", uri.scheme)
        assertEquals("mx.selnelin.casino.provider", uri.authority)
        assertArrayEquals(byteArrayOf(1, 2, 3), app.contentResolver.openInputStream(uri)!!.readBytes())

        chrome.onShowFileChooser(webView, callback, params)
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        // A cancelled pick answers the page with null.
        assertNull(answers.last())

        // OK without a picked item: the page is answered all the same.
        chrome.onShowFileChooser(webView, callback, params)
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        // Three choosers, three answers: each callback is answered exactly once.
        assertEquals(3, answers.size)
        assertNull(answers.last())
    }

    @Test
    fun rendererCrashReplacesTheWebViewFragmentWhichLoadsTheLastUrl() {
        startOnHome()
        val crashed = webView
        val parent = crashed.parent as FrameLayout
        // Makes the ruleta page the last URL, which the replacement fragment must load.
        crashed.loadUrl("https://casino.example.com/ruleta")
        val detail = object : RenderProcessGoneDetail() {
            override fun didCrash() = true
            override fun rendererPriorityAtExit() = 0
        }
        // Returning true tells the WebView that the app dealt with the dead renderer, so the app
        // process is not killed; the crashed view must also leave its parent and be destroyed.
        assertTrue(client.onRenderProcessGone(crashed, detail))
        assertTrue(parent.indexOfChild(crashed) < 0)
        assertTrue(shadowOf(crashed).wasDestroyCalled())

        val before = shownFragment(activity)
        // A new CasinoWebViewFragment must take the old one's place.
        idleUntil { shownFragment(activity) !== before && shownFragment(activity) is CasinoWebViewFragment }
        webView = shownFragment(activity)!!.requireView().findViewById(R.id.webview)!!
        // The new WebView loads the page open when the renderer died, not home.
        idleUntil({ lastLoaded }) { lastLoaded == "https://casino.example.com/ruleta" }
    }

    @Test
    fun storeIntentAndJavascriptMessagesWorkWhenCalled() {
        startOnHome()
        val viewModel = (shownFragment(activity) as CasinoWebViewFragment).webViewFragmentViewModel
        val events = mutableListOf<WebViewFragmentViewModel.MainEvents>()
        CoroutineScope(Dispatchers.Unconfined).launch { viewModel.events.collect { events += it } }
        // The store link is emitted as a StartActivity event, an ACTION_VIEW of the Play details
        // page for mx.selnelin.apuestas with gl=mx.
        viewModel.openAppOnStore()
        idleUntil { events.any { it is WebViewFragmentViewModel.MainEvents.StartActivity } }
        val store = (events.first { it is WebViewFragmentViewModel.MainEvents.StartActivity } as WebViewFragmentViewModel.MainEvents.StartActivity).intent
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("https://play.google.com/store/apps/details?id=mx.selnelin.apuestas&gl=mx", store.dataString)

        val calls = mutableListOf<String>()
        // Built on its own with recording lambdas: receiveMessage reads the url field to choose
        // login, register or deposits and passes on fields from data.
        val mapper = JavascriptEventMapper(
            login = { calls += "login $it" },
            register = { calls += "register $it" },
            deposit = { user, type, amount, currency -> calls += "deposit $user $type $amount $currency" },
        )
        mapper.receiveMessage("""{"url":"login","data":{"username":"ana","status":"ok","userId":"42"}}""")
        mapper.receiveMessage("""{"url":"register","data":{"username":"ana","status":"ok"}}""")
        mapper.receiveMessage("""{"url":"deposits","data":{"username":"ana","status":"ok","depositType":"FTD","amount":10.9,"currency":"MXN"}}""")
        // The deposit amount 10.9 comes through as 10, cut to its integer part.
        assertEquals(listOf("login ana", "register ana", "deposit ana FTD 10 MXN"), calls)
    }
}
