package inputlisteners

import com.yandex.payment.sdk.ui.CardInput
import com.yandex.payment.sdk.ui.logic.CardInputViewController
import com.yandex.payment.sdk.ui.view.card.CardNumberInput

/**
 * The payer went back to the number field: the form returns to the number alone. Run after the
 * focus event, and only if the field still holds the focus then (the form moves it on its own).
 */
internal class FocusRunnable(
    private val someInput: CardNumberInput,
    private val controller: CardInputViewController,
) : Runnable {
    override fun run() {
        if (!someInput.hasFocus()) return
        controller.setState(if (someInput.isValid) CardInput.State.CARD_NUMBER_VALID else CardInput.State.CARD_NUMBER)
    }
}
