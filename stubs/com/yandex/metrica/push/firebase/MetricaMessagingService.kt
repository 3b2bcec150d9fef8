// Stand-in for AppMetrica Push's Firebase hook (com.yandex.metrica.push.firebase): records the pushes
// and tokens it is handed in the stand-in AppMetrica's ReportLog.
package com.yandex.metrica.push.firebase

import android.content.Context
import com.google.firebase.messaging.RemoteMessage
import io.appmetrica.analytics.ReportLog

class MetricaMessagingService {
    fun processPush(context: Context, message: RemoteMessage) =
        ReportLog.add(null, "push_message", message.messageId, message.data)

    fun processToken(context: Context, token: String) = ReportLog.add(null, "push_token", token)
}
