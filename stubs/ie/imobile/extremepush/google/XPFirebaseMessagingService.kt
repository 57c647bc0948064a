// Stand-in for the XtremePush SDK, which no registry here serves: the messaging service that the app's
// own service extends (the app overrides both of its callbacks).
package ie.imobile.extremepush.google

import com.google.firebase.messaging.FirebaseMessagingService

open class XPFirebaseMessagingService : FirebaseMessagingService()
