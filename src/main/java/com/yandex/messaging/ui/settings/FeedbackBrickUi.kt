/*
 * Builds a vertical column of two tappable text rows, one that opens feedback and one that opens
 * support information. UiContext pairs the activity with the messenger environment, so the
 * handlers can read values such as the feedback url from resources.
 */
package com.yandex.messaging.ui.settings

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import com.yandex.messaging.MessengerEnvironment
import com.yandex.messaging.navigation.Router
import ru.yandex.mobile.gasstations.R

/** The settings' feedback rows: write to the messenger's support, and its support pages. */
class FeedbackBrickUi(activity: Activity, val router: Router, val environment: MessengerEnvironment) {

    /** What the rows open pages with. */
    class UiContext(val context: Context, val environment: MessengerEnvironment) {
        /**
         * Read from string resources on each call rather than kept.
         */
        fun feedbackUrl(): String = context.getString(R.string.messenger_profile_feedback_team_url)
    }

    val uiContext = UiContext(activity, environment)

    val root: View = LinearLayout(activity).apply {
        orientation = LinearLayout.VERTICAL
        addView(row(activity, R.string.messenger_profile_feedback) { openFeedback() })
        addView(row(activity, R.string.messenger_profile_support_info) { openSupportInfo() })
    }

    /**
     * Each row gets the same padding on every side; setPadding takes raw pixels, not dp.
     */
    private fun row(activity: Activity, @StringRes text: Int, onClick: () -> Unit) = TextView(activity).apply {
        setText(text)
        setPadding(48, 48, 48, 48)
        setOnClickListener { onClick() }
    }
}
