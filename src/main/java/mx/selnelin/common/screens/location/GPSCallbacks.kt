/*
 * Hooks GPSManager calls when permission, location setting or a fix is missing.
 */
package mx.selnelin.common.screens.location

interface GPSCallbacks {
    fun askUserForPermission()
    fun askUserForEnableLocationSetting()
    fun locationError()
}
