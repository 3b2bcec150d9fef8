/*
 * Keeps a context, a clock, an AlarmManager fetched on first use, and a flag that is true on
 * Android O or newer.
 */
package com.yandex.messaging.internal.authorized.chat.notifications.autocancel

import android.app.AlarmManager
import android.content.Context
import android.os.Build

import time.Clock

internal class NotificationTimeoutAfterCompat(private val context: Context, private val clock: Clock) {

    private val alarmManager by lazy {
        context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    }

    private val isOreo = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
}
