package inputlisteners

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import com.yandex.payment.sdk.ui.logic.CardInputViewController

/** Once the number field has grown back to full width, its own error, if any, shows again. */
internal class ExpandEndListener(private val controller: CardInputViewController) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        controller.showError()
    }
}
