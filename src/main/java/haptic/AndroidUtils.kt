package haptic

import android.view.HapticFeedbackConstants
import android.view.View

/** The haptic signals the bank's screens give. */
object HapticFeedback {
    enum class Type(val constant: Int) { CONTEXTUAL_RESTRICTED(HapticFeedbackConstants.REJECT) }
}

object AndroidUtils {
    /** Gives [feedback] through [view]. */
    fun performHapticFeedback(view: View, feedback: HapticFeedback.Type) = view.performHapticFeedback(feedback.constant)
}
