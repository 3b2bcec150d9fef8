package logging

import android.view.View
import com.yandex.messaging.Analytics

/** Reports a screen's view shown to the user, under the screen's name. */
class ViewShownLogger(private val analytics: Analytics) {
    /** Reports that a screen was shown, with the id of what it shows. */
    fun log(view: View, screen: String, id: String?) =
        analytics.reportEvent("view_shown", mapOf("screen" to screen, "id" to id))
}
