package com.yandex.messaging.internal.authorized

import android.app.Activity

/** Tells the user of an action of theirs that failed, while [activity] is in front. */
class UserActionFailedController(private val activity: Activity) {
    var started = false
        private set

    fun start() {
        started = true
    }

    fun stop() {
        started = false
    }
}
