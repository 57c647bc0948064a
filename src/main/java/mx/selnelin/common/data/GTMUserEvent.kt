/*
 * User event names mapped to their string values. from("FTD") gives FIRST_DEPOSIT, while
 * from("ftd") throws NoSuchElementException.
 */
package mx.selnelin.common.data

enum class GTMUserEvent(val value: String) {
    LOGIN("Login"),
    FIRST_DEPOSIT("FTD"),
    DEPOSIT("SDeposit"),
    REGISTER("Signup"),
    ;

    companion object {
        fun from(type: String): GTMUserEvent {
            return values().first { type == it.value }
        }
    }
}
