package haptic

import android.app.Activity
import android.content.Context
import feedback.FeedbackEvent
import haptics.HapticFeedback
import haptics.performHaptic

/** Gives the haptic signal of [event] through the activity's window (no other context has one). */
fun Context.performFeedback(event: FeedbackEvent) {
    val feedback = when (event) {
        FeedbackEvent.Error -> HapticFeedback.Error.DEFAULT
    }
    (this as? Activity)?.window?.decorView?.performHaptic(feedback)
}
