package com.yandex.messaging.navigation

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import ih0.TaskExecutor

/** The intent that brings the messenger activity back to the screens it shows now, as a link opened elsewhere returns. */
class ReturnIntentProvider(private val activity: Activity, private val navigator: TaskExecutor) {
    fun get(): Intent {
        val screens = navigator.backStack()
        return Intent(activity, activity.javaClass)
            .setAction("Messenger.ReturnIntent")
            .putParcelableArrayListExtra("Messenger.ReturnIntent.Data.Screens", ArrayList(screens))
            .putParcelableArrayListExtra("Messenger.ReturnIntent.Data.Screen.Args", ArrayList(screens.map { it.arguments ?: Bundle() }))
    }
}
