/*
 * Parses JSON messages posted from page JavaScript and dispatches them to the login, register or
 * deposit callbacks. The top-level url field selects the event through UserEvent.from. The nested
 * data object supplies the username and the deposit fields.
 */
package mx.selnelin.common.screens.webview

import mx.selnelin.common.data.JsonUserDataFields
import org.json.JSONObject
import timber.log.Timber

class JavascriptEventMapper(
    val login: (username: String) -> Unit,
    val register: (username: String) -> Unit,
    val deposit: (userName: String, type: String, amount: Int, currency: String) -> Unit,
) {
    @android.webkit.JavascriptInterface
    fun receiveMessage(data: String): Boolean {
        val jsonObject = JSONObject(data)
        val dataObj = jsonObject.getJSONObject(JsonUserDataFields.DATA.value)
        Timber.i("Data from postMessage is: ${data}")
        Timber.i("dataObj from Data: ${dataObj}")

        val username = dataObj.getString(JsonUserDataFields.USERNAME_USER_DATA.value)
        val status = dataObj.getString(JsonUserDataFields.STATUS_USER_DATA.value)
        val url = jsonObject.getString(JsonUserDataFields.URL.value)

        // A url equal to none of login, register or deposits makes from throw
        // NoSuchElementException. A missing key makes getString or getInt throw JSONException.
        // Either way, no callback runs.
        val eventType = UserEvent.from(url)

        when (eventType) {
            UserEvent.LOGIN -> {
                val userId = dataObj.getString(JsonUserDataFields.USER_ID_USER_DATA.value)
                login.invoke(username)
            }
            UserEvent.REGISTER -> {
                register.invoke(username)
            }
            UserEvent.DEPOSIT -> {
                val type: String = dataObj.getString(JsonUserDataFields.DEPOSIT_TYPE_USER_DATA.value)
                val amount = dataObj.getInt(JsonUserDataFields.AMOUNT_USER_DATA.value)
                val currency = dataObj.getString(JsonUserDataFields.CURRENCY_USER_DATA.value)

                deposit.invoke(username, type, amount, currency)
            }
        }

        // True is returned for every message that parses; any other message throws instead.
        return true
    }
}
