/*
 * String and Boolean store over a SharedPreferences injected lazily by Koin on first access, so
 * any call made before startKoin fails. Writes use apply(), so they are visible in memory at once
 * and reach disk asynchronously.
 */
package mx.selnelin.common.data

import android.content.SharedPreferences
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

object LocalDataBase : KoinComponent {

    private val sharedPreferences : SharedPreferences by inject()

    private fun getString(key: String): String {
        // A missing key returns "", and so does a null stored value.
        return sharedPreferences.getString(key, "") ?: ""
    }

    private fun saveString(key: String, value: String) {
        sharedPreferences.edit().putString(key, value).apply()
    }

    fun getBoolean(key: String): Boolean {
        // A key that is absent reads as false.
        return sharedPreferences.getBoolean(key, false)
    }

    fun saveBoolean(key: String, value: Boolean) {
        sharedPreferences.edit().putBoolean(key, value).apply()
    }

    fun get(key: String) = getString(key)

    fun set(key: String, value: String) = saveString(key, value)
}
