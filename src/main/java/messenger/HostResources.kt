package messenger

import android.content.Context
import androidx.annotation.StringRes

/** The host's resources, read by the SDK's screens and notifications. */
class HostResources(private val context: Context) {
    fun string(@StringRes id: Int): String = context.getString(id)
}
