package com.yandex.messaging.navigation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.yandex.messaging.navigation.lib.Screen

/** The intent that brings the messenger activity back to the screens it shows now, as a link opened elsewhere returns. */
class ReturnIntentProvider(private val activity: Activity, private val navigator: TaskExecutor) {
    fun get(): Intent = intent(activity, activity.javaClass, navigator.backStack())

    companion object {
        /** The intent that opens the messenger activity [activityClass] on [screens], the last one shown over the others. */
        fun intent(context: Context, activityClass: Class<*>, screens: List<Screen>): Intent = Intent(context, activityClass)
            .setAction("Messenger.ReturnIntent")
            .putParcelableArrayListExtra("Messenger.ReturnIntent.Data.Screens", ArrayList(screens))
            .putParcelableArrayListExtra("Messenger.ReturnIntent.Data.Screen.Args", ArrayList(screens.map { it.arguments ?: Bundle() }))
    }
}
