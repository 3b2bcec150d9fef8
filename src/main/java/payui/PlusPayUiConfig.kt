package payui

import com.yandex.plus.ui.core.theme.PlusTheme
import kotlinx.coroutines.flow.StateFlow
import paymentmethods.PaymentMethodsFacade
import com.yandex.plus.home.api.IconLoader
import tarifficator.TarifficatorPaymentFragmentFactoryImpl
import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.contract

/** The host's settings of the pay UI's screens: their theme, card choice, screen maker, images and listener. */
class PlusPayUiConfig(
    val themeStateFlow: StateFlow<PlusTheme>,
    val paymentMethodsFacade: PaymentMethodsFacade,
    val tarifficatorPaymentFragmentFactory: TarifficatorPaymentFragmentFactoryImpl,
    val imageLoader: IconLoader,
    val listener: Listener?,
) {
    /** The host's listener of the pay UI. */
    interface Listener

    class Builder {
        var themeStateFlow: StateFlow<PlusTheme>? = null
        var paymentMethodsFacade: PaymentMethodsFacade? = null
        var tarifficatorPaymentFragmentFactory: TarifficatorPaymentFragmentFactoryImpl? = null
        var imageLoader: IconLoader? = null
        var listener: Listener? = null

        companion object {
            /** Fails naming the setting [name] when its [value] is not set. */
            @OptIn(ExperimentalContracts::class)
            fun checkRequired(value: Any?, name: String) {
                contract { returns() implies (value != null) }
                requireNotNull(value) { "$name is required" }
            }
        }
    }
}
