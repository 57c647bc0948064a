/*
 * Holds the shared string constants: URI scheme prefixes, SharedPreferences keys and the values
 * stored under them through LocalDataBase, build type names, and a saved-state key.
 */
package mx.selnelin.common.data

object Constants {

    const val COUNTRY_CODE_MX = "MX"

    /**
     * Scheme prefixes that are joined with an address or number to form a redirect URI, e.g.
     * "tel:" followed by the number.
     */
    object Redirects {
        const val MAIL_TO = "mailto:"
        const val TEL = "tel:"
        const val WHATSAPP = "whatsapp:"
    }

    object DataBase {
        object KEYS {
            const val GPS_FIRST_TIME = "gpsFirstTIme"
            const val LOCATION_PERMISSION_REQUESTED = "locationPermissionsRequested"
            const val CAMERA_PERMISSION_REQUESTED = "cameraPermissionsRequested"
            const val FROM_ACTION = "fromAction"
            const val AF_SUB5_DATA = "af_sub5_data"
            /**
             * CommonApp writes "false" under this key on startup whenever it reads as empty.
             */
            const val IS_NON_ORGANIC_INSTALL = "is_non_organic_install"
            const val FROM_URL = "from_url"
        }
        object VALUES {
            const val FROM_LOGIN = "fromLogin"
            const val FROM_REGISTER = "fromRegister"
            const val FROM_DEPOSIT = "fromDeposit"
            const val FROM_CASINO = "fromCasino"
            const val FROM_CASINO_NO_DELIVERY = "fromCasinoNoDelivery"
            /**
             * This is the literal text "null", not a Kotlin null. An absent key reads back from
             * LocalDataBase as "" instead, so the two do not match.
             */
            const val NULL = "null"
            const val RESET = "reset"
            const val SPORTS = "sports"
            const val CASINO = "casino"
        }
    }

    object BUILD_TYPES {
        const val DEBUG = "debug"
        const val QA = "qa"
        const val RELEASE = "release"
    }

    object SavedStateKeys {
        const val VALIDATION_COMPLETE = "ValidationComplete"
    }
}
