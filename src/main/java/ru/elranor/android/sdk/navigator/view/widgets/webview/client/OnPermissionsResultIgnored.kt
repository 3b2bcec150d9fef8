package ru.elranor.android.sdk.navigator.view.widgets.webview.client

/**
 * Default "Permissions Result Listener" implementation that returns false always.
 * */
internal object OnPermissionsResultIgnored : (Array<String>, Int) -> Boolean {
    /**
     * Every permission result is reported unhandled, whatever the permissions or code.
     */
    override fun invoke(permissions: Array<String>, resultCode: Int): Boolean {
        return false
    }
}
