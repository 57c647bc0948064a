// Stand-in for the XtremePush SDK, which no registry here serves (see PushConnector.kt).
package ie.imobile.extremepush

import android.content.Context
import java.lang.ref.WeakReference

interface DeeplinkListener {
    fun deeplinkReceived(link: String, uiReference: WeakReference<Context>)
}
