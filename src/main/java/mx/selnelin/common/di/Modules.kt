/*
 * Declares the app's Koin dependency definitions in three modules. The android module wraps
 * platform services taken from the application context and builds app services from their
 * constructors, network shares one HTTP client, and viewModels builds screen models. Each get()
 * resolves by the expected parameter type, so it works only if some loaded module declares that
 * type.
 */
package mx.selnelin.common.di

import android.content.Context
import android.content.SharedPreferences
import android.location.Geocoder
import android.location.LocationManager
import android.preference.PreferenceManager
import com.google.android.gms.location.LocationServices
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import mx.selnelin.common.CommonMainActivityViewModel
import mx.selnelin.common.data.StringProvider
import mx.selnelin.common.network.NetworkClient
import mx.selnelin.common.screens.location.GPSManager
import mx.selnelin.common.screens.location.LocationViewModel
import mx.selnelin.common.screens.webview.URLNavigator
import mx.selnelin.common.services.Analytics
import mx.selnelin.common.services.InAppUpdateManager
import mx.selnelin.common.services.LocationValidator
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.dsl.singleOf
import org.koin.dsl.module

/**
 * Details about some Android dependencies.
 */
val android = module {
  // The explicit type argument registers this under the SharedPreferences interface so that get()
  // calls asking for it can resolve it.
  single<SharedPreferences> { PreferenceManager.getDefaultSharedPreferences(androidContext()) }
  single { LocationServices.getFusedLocationProviderClient(androidContext()) }
  single { AppUpdateManagerFactory.create(androidContext()) }
  single { Geocoder(androidContext()) }
  // getSystemService returns a nullable Any, so the cast is needed to register it as
  // LocationManager.
  single { androidContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager }
  // singleOf fills every constructor parameter through get() when the first instance is requested.
  singleOf(::StringProvider)
  singleOf(::Analytics)
  singleOf(::InAppUpdateManager)
  singleOf(::LocationValidator)
  singleOf(::GPSManager)
  singleOf(::URLNavigator)
}

/**
 * Details about how to compose the network stuff.
 */
val network = module {
  // One instance means all consumers share its connection and thread pools.
  single { OkHttpClient() }
  single { NetworkClient(get()) }
}

/**
 * Details about all the view-models that should be added as definitions to the app's DI module.
 */
val viewModels = module {
  // viewModel definitions give each ViewModelStoreOwner its own instance rather than one app-wide
  // singleton.
  viewModel { LocationViewModel(get(), get(), get()) }
  viewModel { CommonMainActivityViewModel(get(), get(), get(), get()) }
}
