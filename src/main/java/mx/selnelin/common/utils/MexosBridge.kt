/*
 * Builds a query string to append to a registration url from stored install attribution. For
 * non-organic installs it uses a Base64-decoded af_sub5 value when that value has non-blank
 * advertiser, profileid and creferer parameters. Organic installs, a missing af_sub5 and invalid
 * data each get a fixed string resource instead.
 */
package mx.selnelin.common.utils

import java.util.Base64

import mx.selnelin.common.R
import mx.selnelin.common.data.Constants
import mx.selnelin.common.data.Constants.DataBase.KEYS.AF_SUB5_DATA
import mx.selnelin.common.data.Constants.DataBase.KEYS.IS_NON_ORGANIC_INSTALL
import mx.selnelin.common.data.LocalDataBase
import mx.selnelin.common.data.StringProvider
import mx.selnelin.common.services.Analytics

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import timber.log.Timber

object MexosBridge : KoinComponent {
    private val stringProvider: StringProvider by inject()
    private val analytics: Analytics by inject()
    private val neededParamKeys = listOf("advertiser", "profileid", "creferer")

    fun appendRegisterCookieData(url: String?): String? {
        url ?: return null
        // Picks "&" when the url already has a query, so "a.com?x=1" becomes "a.com?x=1&" followed
        // by the data.
        val separator = if (url.contains("?")) "&" else "?"
        val finalUrl = "$url$separator${getRegisterCookieData()}"
        Timber.i("Mexos bridge full url to load: $finalUrl")
        return finalUrl
    }

    private fun getRegisterCookieData(): String {
        // Any stored value other than "true", ignoring case, counts as an organic install.
        val isNonOrganicInstall = LocalDataBase.get(IS_NON_ORGANIC_INSTALL).toBoolean()
        if (!isNonOrganicInstall) {
            Timber.i("mexos bridge: organic install")
            return stringProvider.get(R.string.register_cookie_data_if_organic_install)
        }

        val afSub5Data = LocalDataBase.get(AF_SUB5_DATA)
        Timber.i("mexos bridge af_sub5 data: $afSub5Data")
        if (afSub5Data.isEmpty() || afSub5Data == Constants.DataBase.VALUES.NULL) {
            Timber.i("mexos bridge: af_sub5 is null or empty")
            return stringProvider.get(R.string.register_cookie_data_if_mexos_data_is_null)
        }

        val sb5ParamDecoded = try {
            // Malformed Base64 throws IllegalArgumentException, and the catch returns the
            // invalid-data string directly from the function.
            String(Base64.getDecoder().decode(afSub5Data))
        } catch (e: Exception) {
            return stringProvider.get(R.string.register_cookie_data_if_mexos_data_invalid)
        }

        Timber.i("mexos bridge af_sub5 decoded data: $sb5ParamDecoded")
        if (!dataIsValid(sb5ParamDecoded)) {
            Timber.i("mexos bridge: af_sub5 decoded data is not valid")
            return stringProvider.get(R.string.register_cookie_data_if_mexos_data_invalid)
        }

        return sb5ParamDecoded
    }

    private fun dataIsValid(decodedData: String): Boolean {
        val map = decodedData.split("&").map {
            val pairList = it.split("=")
            // Because map is inline, this returns false from dataIsValid itself, so one pair
            // without "=" rejects the whole string.
            if(pairList.size < 2) return false
            Pair(pairList[0], pairList[1])
        }

        return neededParamKeys.all { neededParam ->
            map.any { it.first.lowercase() == neededParam && it.second.isNotBlank() }
        }
    }
}
