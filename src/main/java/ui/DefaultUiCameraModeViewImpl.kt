package ui

/**
 * Told by UserSettingsProvider when the developer flags of the signed-in user change.
 */
interface DefaultUiCameraModeViewImpl {
    fun onSignedIn()

    fun onSignedOut()
}
