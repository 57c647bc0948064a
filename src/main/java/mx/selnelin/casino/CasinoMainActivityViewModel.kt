/*
 * Declares a view model class whose constructor takes a string provider, analytics, in-app update
 * manager and URL navigator.
 */
package mx.selnelin.casino

import mx.selnelin.common.data.StringProvider
import mx.selnelin.common.screens.webview.URLNavigator
import mx.selnelin.common.services.Analytics
import mx.selnelin.common.services.InAppUpdateManager

class CasinoMainActivityViewModel(
    stringProvider: StringProvider,
    analytics: Analytics,
    inAppUpdateManager: InAppUpdateManager,
    urlNavigator: URLNavigator
)
