// Stand-in for Firebase Remote Config's Kotlin extensions (see ../FirebaseRemoteConfig.kt).
package com.google.firebase.remoteconfig.ktx

import com.google.firebase.ktx.Firebase
import com.google.firebase.ktx.app
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

private var instance: FirebaseRemoteConfig? = null

val Firebase.remoteConfig: FirebaseRemoteConfig
    @Synchronized get() = instance ?: FirebaseRemoteConfig(Firebase.app.applicationContext).also { instance = it }

/**
 * Settings built here drop what init sets; Firebase's keep them.
 */
fun remoteConfigSettings(init: FirebaseRemoteConfigSettings.Builder.() -> Unit): FirebaseRemoteConfigSettings =
    FirebaseRemoteConfigSettings.Builder().apply(init).build()
