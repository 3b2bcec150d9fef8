/*
 * Registers the notification channel for the SDK's message notifications, named from the host's
 * strings.
 */
package messenger

import android.content.Context
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationManagerCompat
import ru.yandex.mobile.gasstations.R

/** The SDK's one-time setup in the host process: the notification channel of its messages. */
class AppInitializer(private val configuration: MessengerSdkConfiguration) {
    fun initialize(context: Context) {
        // Android keeps a channel's importance fixed once created, so changing IMPORTANCE_HIGH
        // here does not alter an existing channel.
        val channel = NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_HIGH)
            .setName(configuration.hostResources.string(R.string.messenger_notification_channel))
            .build()
        NotificationManagerCompat.from(context).createNotificationChannel(channel)
    }

    companion object {
        const val CHANNEL_ID = "messenger_messages"
    }
}
