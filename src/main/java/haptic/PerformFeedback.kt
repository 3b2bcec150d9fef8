package haptic

import android.app.Activity
import android.content.Context
import android.view.HapticFeedbackConstants
import feedback.FeedbackEvent

/** Gives the haptic signal of [event] through the activity's window (no other context has one). */
fun Context.performFeedback(event: FeedbackEvent) {
    val constant = when (event) {
        FeedbackEvent.Error -> HapticFeedbackConstants.LONG_PRESS
    }
    (this as? Activity)?.window?.decorView?.performHapticFeedback(constant)
}
