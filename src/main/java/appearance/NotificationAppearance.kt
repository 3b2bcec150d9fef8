package appearance

import androidx.core.app.NotificationCompat

/** How a message notification looks: its style, icons and ticker, set on its builder. */
interface NotificationAppearance {
    suspend fun applyAppearance(builder: NotificationCompat.Builder)
}
