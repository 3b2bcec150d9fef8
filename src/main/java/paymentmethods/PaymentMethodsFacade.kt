package paymentmethods

import android.content.Context
import com.yandex.plus.core.data.pay.PlusSelectPaymentMethodState
import kotlinx.coroutines.flow.Flow

/** The host's card choice for the SDK's card payments. */
interface PaymentMethodsFacade {
    fun createController(context: Context, currency: String, options: PaymentMethodsOptions): PaymentMethodsController

    /** Starts a card choice in [currency]. */
    fun selectPaymentMethod(context: Context, currency: String, params: PaymentMethodParams) =
        createController(context, currency, params.options)
}

/** One card choice: its states, ending with a chosen card, a cancel or an error. */
interface PaymentMethodsController {
    val states: Flow<PlusSelectPaymentMethodState>
}

/** How the card choice is shown; [canAddCard] lets the user add a new card. */
class PaymentMethodsOptions(val canAddCard: Boolean)

/** The card choice's settings as the pay UI's flags give them. */
class PaymentMethodParams(val options: PaymentMethodsOptions)
