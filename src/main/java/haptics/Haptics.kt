package haptics

import android.view.HapticFeedbackConstants
import android.view.View

/** The kinds of touch feedback a screen gives. */
sealed interface HapticFeedback {
    enum class Error : HapticFeedback { DEFAULT }
}

/** Gives the touch feedback [feedback] on this view. */
fun View.performHaptic(feedback: HapticFeedback) {
    performHapticFeedback(if (feedback is HapticFeedback.Error) HapticFeedbackConstants.REJECT else HapticFeedbackConstants.VIRTUAL_KEY)
}
