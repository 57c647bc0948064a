/*
 * Data field names paired with string values. from matches the value exactly, and is
 * case-sensitive; no match throws NoSuchElementException.
 */
package mx.selnelin.common.data

enum class GTMDataFields(val value: String) {
    USER_NAME("username"),
    AMOUNT("amount"),
    CURRENCY("currency"),
    USER_ID("userId"),
    ;

    companion object {
        fun from(type: String): GTMDataFields {
            return values().first { type == it.value }
        }
    }
}
