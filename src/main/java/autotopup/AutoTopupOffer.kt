package autotopup

import com.yandex.bank.core.utils.IdempotencyTokenProvider
import com.yandex.bank.widgets.common.WidgetWithButtonView
import com.yandex.bank.widgets.common.WidgetWithSwitchView

/** The offer, after a top-up, to top the account up on its own: a button that opens the setup, or a switch. */
sealed class AutoTopupOffer {
    abstract val isEnabled: Boolean

    data class Button(val state: WidgetWithButtonView.State?, override val isEnabled: Boolean = false) : AutoTopupOffer()

    data class Switch(val state: WidgetWithSwitchView.State?, override val isEnabled: Boolean) : AutoTopupOffer()
}

/** Turns the offered auto top-up on or off; answers the offer as it now stands. */
fun interface AutoTopupInteractor {
    suspend fun switchAutoTopup(offer: AutoTopupOffer, idempotencyTokenProvider: IdempotencyTokenProvider): Result<AutoTopupOffer>
}
