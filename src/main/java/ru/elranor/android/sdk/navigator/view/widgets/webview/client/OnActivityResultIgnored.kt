package ru.elranor.android.sdk.navigator.view.widgets.webview.client

import android.content.Intent

/**
 * Default "Activity Result Listener" implementation that returns false always.
 * */
internal object OnActivityResultIgnored : (Intent, Int) -> Boolean {
    /**
     * Every result is reported unhandled, whatever the intent or code.
     */
    override fun invoke(intent: Intent, resultCode: Int): Boolean {
        return false
    }
}
