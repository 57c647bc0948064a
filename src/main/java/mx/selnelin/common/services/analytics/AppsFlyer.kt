/*
 * Wraps the AppsFlyer SDK singleton to handle deep links and install attribution. Both listeners
 * are built inside initAppsFlyer and registered before the SDK starts. They store the af_sub5
 * value and a non-organic flag in LocalDataBase, and they send install events through the injected
 * Analytics. A found deep link is turned into a URL and passed to the callback given to
 * setDeepLinkListener, but only once remote config is ready. That callback must be set before any
 * deep link resolves.
 */
package mx.selnelin.common.services.analytics

import android.content.Context
import android.os.Bundle
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.appsflyer.attribution.AppsFlyerRequestListener
import com.appsflyer.deeplink.DeepLink
import com.appsflyer.deeplink.DeepLinkListener
import com.appsflyer.deeplink.DeepLinkResult
import mx.selnelin.common.data.Constants.DataBase.KEYS.AF_SUB5_DATA
import mx.selnelin.common.data.Constants.DataBase.KEYS.IS_NON_ORGANIC_INSTALL
import mx.selnelin.common.data.LocalDataBase
import mx.selnelin.common.services.Analytics
import mx.selnelin.common.services.remoteconfig.RemoteConfig
import mx.selnelin.common.utils.DeepLinks
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

// FIREBASE EVENTS
private const val FIRST_TIME_LAUNCH = "af_first_launch"

object AppsFlyer : KoinComponent {

    /**
     * Koin resolves this lazily on first use, which happens inside the conversion callback.
     */
    val analytics: Analytics by inject()

    /**
     * Each access asks the SDK for its shared instance, so no reference is held here.
     */
    val appsflyerInstance: AppsFlyerLib
        get() = AppsFlyerLib.getInstance()

    lateinit var onUrlDeepLink: (String) -> Unit

    /**
     * Deep link subscription comes before init and start, so a link resolved during startup
     * already has a listener.
     */
    fun initAppsFlyer(context: Context, appsFlyerKey: String) {
        appsflyerInstance.subscribeForDeepLink(initDeepLinkListener(), 20000)
        appsflyerInstance.init(appsFlyerKey, initConversionListener(context), context)
        appsflyerInstance.start(context)
    }

    fun setDeepLinkListener(onUrlDeepLink: (String) -> Unit) {
        this.onUrlDeepLink = onUrlDeepLink
    }

    private fun initDeepLinkListener(): DeepLinkListener = object : DeepLinkListener {
        override fun onDeepLinking(deepLinkResult: DeepLinkResult) {
            when (deepLinkResult.status) {
                DeepLinkResult.Status.FOUND -> {
                    Timber.i("Deep link found")

                    val deepLinkObj: DeepLink = deepLinkResult.deepLink

                    // A missing deep link value skips the URL callback, but the rest of the
                    // logging and af_sub5 handling still runs.
                    deepLinkObj.deepLinkValue?.also { deepLinkValue ->
                        RemoteConfig.doWhenConfigIsReady {
                        onUrlDeepLink(DeepLinks.getUrl(deepLinkValue))
                    }}

                    try {
                        Timber.i("The DeepLink data is: $deepLinkObj")
                    } catch (e: Exception) {
                        Timber.i("DeepLink data came back null")
                        return
                    }

                    if (deepLinkObj.isDeferred!!) {
                        Timber.i("This is a deferred deep link")
                    } else {
                        Timber.i("This is a direct deep link")
                    }

                    try {
                        val deepLinkValue: String? = deepLinkObj.deepLinkValue
                        val afSub5: String? = deepLinkObj.afSub5

                        // Only a non-null, non-blank value is stored. For example, "abc" is saved
                        // but "  " is not. The conversion listener writes the same key, so
                        // whichever callback runs last wins.
                        if (afSub5 != null) {
                            Timber.i("deepLinkObj.af_sub5: $afSub5")
                            if (afSub5.isNotBlank()) {
                                Timber.i("af_sub5 value was saved into LocalDataBase[AF_SUB5_DATA]")
                                LocalDataBase.set(AF_SUB5_DATA, afSub5)
                            }
                        }
                        Timber.i("The DeepLink will route to: $deepLinkValue")
                    } catch (e: Exception) {
                        Timber.i("deepLinkValue was not found in DeepLink data")
                    }
                }
                DeepLinkResult.Status.NOT_FOUND -> Timber.i("Deep link not found")
                else -> {
                    // deepLinkResult is an error
                    val dlError: DeepLinkResult.Error = deepLinkResult.error
                    Timber.i("There was an error getting Deep Link data: $dlError")
                }
            }
        }
    }

    /**
     * The context is captured so that the first-launch event can later be logged through
     * sendEvent.
     */
    private fun initConversionListener(context: Context): AppsFlyerConversionListener =
        object : AppsFlyerConversionListener {
            //Handle conversion data (Deferred Deep linking)
            override fun onConversionDataSuccess(conversionDataMap: Map<String, Any>) {

                //Print conversion data to logcat
                for (attribute in conversionDataMap.keys) {
                    Timber.i(
                        "Conversion attribute: " + attribute + " = " + conversionDataMap[attribute]
                    )
                }
                // Values in the map are untyped, so af_sub5 is stringified before the blank check.
                val afSub5: Any? = conversionDataMap["af_sub5"]
                if (afSub5 != null) {
                    val afSub5Value = afSub5.toString()
                    Timber.i("conversionDataMap.af_sub5: $afSub5Value")
                    if (afSub5Value.isNotBlank()) {
                        Timber.i("af_sub5 value was saved into LocalDataBase[AF_SUB5_DATA]")
                        LocalDataBase.set(AF_SUB5_DATA, afSub5Value)
                    }
                }

                // The map must contain af_status and is_first_launch. Both are compared as text,
                // so a Boolean true or the string "true" both count as a first launch.
                val afStatus: String = conversionDataMap["af_status"]!!.toString()

                val isFirstLaunch: Boolean =
                    conversionDataMap["is_first_launch"]!!.toString() == "true"

                // The install event goes out on every first launch, organic or not.
                if (isFirstLaunch) {
                    // Send event App install to XPush
                    analytics.sendXPushEvent(Analytics.EventName.APP_INSTALL)
                }

                // Only the exact text "Organic" takes this branch. Any other status, including a
                // differently cased one, marks the install as non-organic.
                if (afStatus == "Organic") {
                    if (isFirstLaunch) {
                        // AppsFlyer receives the whole conversion map nested under the event name
                        // as a single key.
                        sendEvent(
                            context, FIRST_TIME_LAUNCH, hashMapOf(
                                FIRST_TIME_LAUNCH to conversionDataMap
                            )
                        )

                        // For Firebase, each attribute becomes its own string entry. For example,
                        // is_first_launch=true is stored as "true".
                        val bundle = Bundle()
                        conversionDataMap.forEach { (k, v) ->
                            bundle.putString(
                                k,
                                v.toString()
                            )
                        }
                        analytics.firebaseEvent(FIRST_TIME_LAUNCH, bundle)

                        Timber.i("Conversion: First Launch")

                    } else {
                        Timber.i("Conversion: Not First Launch")
                    }
                } else {
                    // The flag is stored as the string "true" and is never cleared in this object.
                    LocalDataBase.set(IS_NON_ORGANIC_INSTALL, "true")
                    Timber.i("Conversion: This is an non-organic install.")
                }
            }

            override fun onConversionDataFail(errorMessage: String) {
                Timber.i("error getting conversion data: $errorMessage")
            }

            override fun onAppOpenAttribution(attributionData: Map<String, String>) {
                Timber.i("EventSentSuccessfully $attributionData")
                Timber.i("onAppOpenAttribution: This is fake call.")
            }

            override fun onAttributionFailure(errorMessage: String) {
                Timber.i("error onAttributionFailure : $errorMessage")
            }
        }

    fun setCUID(context: Context, cuid: String) {
        appsflyerInstance.setCustomerIdAndLogSession(cuid, context);
    }

    /**
     * The application context is used so the call does not hold on to the caller's context.
     * Success or failure is only logged.
     */
    fun sendEvent(context: Context, eventKey: String, value: Map<String, Any>) {
        appsflyerInstance.logEvent(
            context.applicationContext, eventKey, value,
            object : AppsFlyerRequestListener {
                override fun onSuccess() {
                    Timber.i(" $eventKey Event sent successfully with values: $value")
                }

                override fun onError(errorCode: Int, errorDesc: String) {
                    Timber.i("$eventKey Event failed to be sent:\n" + "Error code: $errorCode" + "\n" + "Error description: $errorDesc")
                }
            })
    }
}
