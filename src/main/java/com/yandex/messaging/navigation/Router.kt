package com.yandex.messaging.navigation

import android.app.Activity
import android.content.Intent
import android.net.Uri

/** Opens the messenger's screens and links from [activity]. */
class Router(private val activity: Activity) {

    /** Hands [uri] to whichever app views it. */
    fun openUri(uri: String) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
    }
}
