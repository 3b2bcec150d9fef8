package logging

import android.view.View
import com.yandex.messaging.Analytics

/** Reports that a screen was shown, with the id of what it shows. */
class ViewShownLogger(private val analytics: Analytics) {
    fun log(view: View, screen: String, id: String?) =
        analytics.reportEvent("view_shown", mapOf("screen" to screen, "id" to id))
}
