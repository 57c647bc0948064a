/*
 * Base Application that subclasses configure through the abstract keys, the Koin module, the
 * Remote Config defaults resource and the main activity class. onCreate sets the static instance
 * first, then logging, Firebase and Remote Config before super.onCreate(), then AppsFlyer and
 * XtremePush, then Koin with the shared modules plus the subclass module, and finally seeds the
 * non-organic-install flag.
 */
package mx.selnelin.common

import android.app.Application
import com.google.firebase.FirebaseApp
import mx.selnelin.common.data.Constants.DataBase.KEYS.IS_NON_ORGANIC_INSTALL
import mx.selnelin.common.data.LocalDataBase
import mx.selnelin.common.di.android
import mx.selnelin.common.di.network
import mx.selnelin.common.di.viewModels
import mx.selnelin.common.services.analytics.AppsFlyer
import mx.selnelin.common.services.remoteconfig.RemoteConfig
import mx.selnelin.common.services.xtremepush.XtremePush
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.module.Module
import timber.log.Timber

abstract class CommonApp : Application() {

    companion object {
        /**
         * Assigned first thing in onCreate; reading it earlier throws
         * UninitializedPropertyAccessException. NotificationsManager reads mainActivity through
         * it.
         */
        lateinit var instance: CommonApp
    }

    override fun onCreate() {
        instance = this

        Timber.plant(Timber.DebugTree())
        // Firebase's init provider makes the default app on a device; where it has not run, this
        // makes it, before the first Firebase call.
        FirebaseApp.initializeApp(this)
        RemoteConfig.init(remoteConfigDefaultsXml)
        super.onCreate()

        AppsFlyer.initAppsFlyer(this, appsFlyerKey)
        XtremePush.initXtremePush(this, xtremePushKey, fcmSenderId)

        startKoin {
            androidContext(this@CommonApp)
            modules(android, viewModels, network, koinModule())
        }

        // LocalDataBase gets its SharedPreferences from Koin, so this check must come after
        // startKoin. An empty string means the key was never stored, so only then is it set to
        // "false"; a stored value is left as is.
        if (LocalDataBase.get(IS_NON_ORGANIC_INSTALL).isEmpty()) {
            LocalDataBase.set(IS_NON_ORGANIC_INSTALL, "false")
        }
    }

    abstract fun koinModule(): Module

    abstract val appsFlyerKey : String

    abstract val xtremePushKey : String

    abstract val fcmSenderId : String

    abstract val remoteConfigDefaultsXml : Int

    abstract val mainActivity: Class<*>
}
