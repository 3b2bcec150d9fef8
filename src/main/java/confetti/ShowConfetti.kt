package confetti

import android.animation.ValueAnimator
import android.content.Context
import androidx.core.view.isVisible
import com.yandex.plus.pay.ui.api.confetti.ConfettiView

/**
 * Runs the emitter's confetti animation over its view once (a running one is restarted): the view is shown and
 * redrawn on every frame until the animation ends.
 */
internal fun ConfettiView.Emitter.showConfetti(context: Context) {
    val view = confettiView ?: return
    animator?.cancel()
    view.isVisible = true
    state.running = true
    animator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = context.resources.getInteger(android.R.integer.config_longAnimTime) * 4L
        addUpdateListener { confettiView?.invalidate() }
        start()
    }
}
