/*
 * Supplies a MediaSession for calls by asking the call media session plugin for a component and
 * creating the session from it.
 */
package com.yandex.messaging.internal.calls

import android.content.Context
import callanalytics.CallAnalytics
import com.yandex.messaging.internal.calls.logs.CallLogsCollector
import com.yandex.messaging.plugins.MessengerPlugins
import mediasession.MediaSession

internal object CallsModule {
    fun provideMediaSessionFactory(
        context: Context,
        logsCollector: CallLogsCollector,
        callAnalytics: CallAnalytics,
    ): MediaSession? {
        // Null when the call media session plugin is not available.
        val factorySubcomponent = MessengerPlugins.CallMediaSession
            .createComponent {}
        // The ?. call returns null when there is no component, so callers must handle a null
        // MediaSession.
        return factorySubcomponent?.create()
    }
}
