/*
 * Sends user lifecycle events (login, registration, deposit) to three services: AppsFlyer,
 * Firebase Analytics and the extremepush PushConnector. Each public event method first logs
 * through Timber and then builds a separate payload for each service. XPush gets a HashMap keyed
 * by the Field constants, and Firebase gets a Bundle. AppsFlyer gets a HashMap whose keys are read
 * from string resources through StringProvider. Login and registration set the user identity
 * before sending anything: AppsFlyer gets the username as its customer ID, and PushConnector gets
 * the userId.
 */
package mx.selnelin.common.services

import android.content.Context
import android.os.Bundle
import androidx.core.os.bundleOf
import com.appsflyer.AFInAppEventType
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.firebase.analytics.FirebaseAnalytics
import ie.imobile.extremepush.PushConnector
import mx.selnelin.common.R
import mx.selnelin.common.data.StringProvider
import mx.selnelin.common.services.Analytics.EventName.DEPOSIT
import mx.selnelin.common.services.Analytics.EventName.FIRST_DEPOSIT
import mx.selnelin.common.services.Analytics.EventName.LOGIN
import mx.selnelin.common.services.Analytics.EventName.REGISTRATION
import mx.selnelin.common.services.Analytics.Field.AMOUNT
import mx.selnelin.common.services.Analytics.Field.USER_ID
import mx.selnelin.common.services.Analytics.Field.USER_NAME
import mx.selnelin.common.services.analytics.AppsFlyer
import timber.log.Timber
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class Analytics(private val context: Context, private val stringProvider: StringProvider) {

    object EventName {
        const val APP_INSTALL = "App_install"
        const val LOGIN = "Login"
        const val REGISTRATION = "Registration"
        const val FIRST_DEPOSIT = "FirstTimeDeposit"
        const val DEPOSIT = "SecondDeposit"
    }

    object Field {
        const val USER_NAME = "userName"
        const val USER_ID = "userId"
        const val AMOUNT = "amount"
    }

    /**
     * Login goes only to XPush and AppsFlyer, and no Firebase event is logged, unlike
     * registerEvent. The AppsFlyer identity is the username, while the XPush user is the userId.
     */
    fun loginEvent(username: String, userId: String) {
        Timber.tag("loginEvent").i("$username $userId")
        AppsFlyer.setCUID(context, username)
        PushConnector.mPushConnector.setUser(userId)
        sendXPushEvent(LOGIN, hashMapOf(USER_ID to userId))
        val appsFlyerValues: HashMap<String, String> = appsFlyerToStringUsername(username)
        AppsFlyer.sendEvent(context, AFInAppEventType.LOGIN, appsFlyerValues)
    }

    /**
     * Uses the same identity setup as loginEvent. It also logs a Firebase "Registration" event
     * whose only parameter is the username.
     */
    fun registerEvent(username: String, userId: String) {
        Timber.tag("registerEvent").i("$username $userId")
        AppsFlyer.setCUID(context, username)
        PushConnector.mPushConnector.setUser(userId)
        sendXPushEvent(REGISTRATION, hashMapOf(USER_ID to userId))

        val firebaseBundle = bundleOf(USER_NAME to username)
        firebaseEvent(REGISTRATION, firebaseBundle)
        val appsFlyerValues: HashMap<String, String> = appsFlyerToStringUsername(username)
        AppsFlyer.sendEvent(context, AFInAppEventType.COMPLETE_REGISTRATION, appsFlyerValues)
    }

    /**
     * The exact, case-sensitive value "FTD" picks the first-deposit path: FIRST_DEPOSIT goes to
     * XPush and Firebase, and AppsFlyer's PURCHASE goes to AppsFlyer. Any other depositType sends
     * DEPOSIT and uses depositType itself as the AppsFlyer event name. For example, ("FTD", amount
     * 500) gives XPush {userId, amount="500"}.
     */
    fun depositEvent(username: String, depositType: String, amount: Int, currency: String, userId: String) {
        Timber.tag("depositEvent").i("$username $userId")
        // Built once before the branch because both paths send the same AppsFlyer parameters.
        val appsFlyerValues: HashMap<String, String> = appsFlyerToStringDeposits(currency, amount, username)
        if (depositType == "FTD") {
            sendXPushEvent(FIRST_DEPOSIT, hashMapOf(USER_ID to userId, AMOUNT to amount.toString()))
            val firebaseBundle = bundleOf(USER_NAME to username, AMOUNT to amount.toString())
            firebaseEvent(FIRST_DEPOSIT, firebaseBundle)
            AppsFlyer.sendEvent(context, AFInAppEventType.PURCHASE, appsFlyerValues)
        } else {
            sendXPushEvent(DEPOSIT, hashMapOf(USER_ID to userId, AMOUNT to amount.toString()))

            val firebaseBundle = bundleOf(USER_NAME to username, AMOUNT to amount.toString())
            firebaseEvent(DEPOSIT, firebaseBundle)
            AppsFlyer.sendEvent(context, depositType, appsFlyerValues)
        }
    }

    /**
     * The parameter key comes from a string resource at call time, so the AppsFlyer key name is
     * defined in resources rather than in code.
     */
    private fun appsFlyerToStringUsername(username: String): HashMap<String, String> {
        val hashMap = HashMap<String, String>()
        hashMap[stringProvider.get(R.string.af_content_text)] = username
        Timber.i("LoginEvent AppsFlyer userNameToString $hashMap")
        return hashMap
    }

    private suspend fun flurryToStringUsername(username: String): String {
        val hashMap = HashMap<String, String>()
        hashMap["AdvertiserID"] = suspendCoroutine { continuation ->
            continuation.resume(AdvertisingIdClient.getAdvertisingIdInfo(context).id!!)
        }
        hashMap[stringProvider.get(R.string.af_content_text)] = username

        Timber.i("Event Flurry userNameToString $this")
        return hashMap.toString()
    }

    /**
     * Produces three entries: currency, revenue as the decimal string of the Int amount (500
     * becomes "500"), and username. All three keys come from string resources.
     */
    private fun appsFlyerToStringDeposits(currency: String, amount: Int, username: String): HashMap<String, String> {
        val hashMap = HashMap<String, String>()
        hashMap[stringProvider.get(R.string.af_currency_text)] = currency
        hashMap[stringProvider.get(R.string.af_revenue_text)] = amount.toString()
        hashMap[stringProvider.get(R.string.af_content_text)] = username
        Timber.i("LoginEvent AppsFlyer userNameToString $hashMap")
        return hashMap
    }

    /**
     * Looks up the FirebaseAnalytics instance on every call and logs the given name and bundle
     * unchanged.
     */
    fun firebaseEvent(name: String, bundle: Bundle) {
        val firebaseAnalytics = FirebaseAnalytics.getInstance(context)
        firebaseAnalytics.logEvent(name, bundle)
        Timber.i("Event sent to Firebase with event key: $name and params: ${bundle.keySet().associateWith { it to bundle.getString(it) }}")
    }

    /**
     * A null or empty map calls the title-only hitEvent overload; otherwise the map goes with the
     * event. The default of null lets callers omit the data.
     */
    fun sendXPushEvent(title: String, data: HashMap<String, String>? = null) {
        if (data == null || data.isEmpty()) {
            PushConnector.mPushConnector.hitEvent(title)
        } else {
            PushConnector.mPushConnector.hitEvent(title, data)
        }
    }
}
