package ru.elranor.android.sdk.navigator.view.widgets.webview.client

import android.content.Context
import android.content.Intent

/**
 * The action web page's chrome client: a page's file input (an attachment) opens the chooser through
 * [activityStarter], and the screen hands the picked files back through [onActivityResult].
 */
class AttachmentChromeClient(context: Context) : TankerChromeClient(context) {

    var activityStarter: (Intent, Int) -> Boolean
        get() = activityResultCallback
        set(value) {
            activityResultCallback = value
        }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) = handleActivityResult(requestCode, resultCode, data)
}
