package com.yandex.messaging.profile

import android.content.Context
import android.content.Intent

/** Starts the services that the messenger's notifications hand their intents to. */
class ServiceStarter(private val context: Context) {
    fun startService(intent: Intent) {
        context.startService(intent)
    }
}
