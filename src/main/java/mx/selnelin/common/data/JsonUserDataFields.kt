/*
 * Field names used in user-data JSON, each paired with its key string.
 */
package mx.selnelin.common.data

enum class JsonUserDataFields(val value: String) {
    DEPOSIT_TYPE_USER_DATA("depositType"),
    STATUS_USER_DATA("status"),
    USER_ID_USER_DATA("userId"),
    AMOUNT_USER_DATA("amount"),
    CURRENCY_USER_DATA("currency"),
    USERNAME_USER_DATA("username"),
    URL("url"),
    DATA("data"),
    ;

    companion object {
        /**
         * from scans values() in order and returns the first exact match, so "depositType" gives
         * DEPOSIT_TYPE_USER_DATA. Any unknown key throws NoSuchElementException.
         */
        fun from(type: String): JsonUserDataFields {
            return values().first { type == it.value }
        }
    }
}
