/*
 * Application subclass that supplies the casino build's settings to CommonApp: its main activity,
 * remote-config defaults, push and attribution keys read from string resources, and a Koin module.
 */
package mx.selnelin.casino

import mx.selnelin.common.CommonApp
import org.koin.androidx.viewmodel.dsl.viewModelOf
import org.koin.core.module.Module
import org.koin.dsl.module

class CasinoApp : CommonApp() {

    override val mainActivity = CasinoMainActivity::class.java

    override val remoteConfigDefaultsXml = R.xml.remote_config_defaults

    override val fcmSenderId: String
        get() = getString(R.string.fcm_sender_id)

    override val xtremePushKey: String
        get() = getString(R.string.xtreme_push_api_key)

    override val appsFlyerKey: String
        get() = getString(mx.selnelin.common.R.string.appsflyer_api_key)

    /**
     * Lets the fragment's by viewModel() build CasinoWebViewFragmentViewModel, with its three
     * constructor arguments resolved by Koin.
     */
    override fun koinModule(): Module = module {
        viewModelOf(::CasinoWebViewFragmentViewModel)
    }
}
