/*
 * Maps a url string to an event by exact match on value. from throws NoSuchElementException when
 * nothing matches.
 */
package mx.selnelin.common.screens.webview

enum class UserEvent(val value: String) {
    LOGIN("login"),
    DEPOSIT("deposits"),
    REGISTER("register");

    companion object {
        fun from(type: String): UserEvent = UserEvent.values().first { type == it.value }
    }
}
