package inputlisteners

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import com.yandex.payment.sdk.ui.logic.CardInputViewController

/** Once the number field has shrunk beside expiry and code, the form's error line is brought up to date. */
internal class CollapseEndListener(private val controller: CardInputViewController) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        controller.showError()
    }
}
