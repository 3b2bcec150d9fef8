package methodselector

import android.content.Context
import com.yandex.plus.core.data.pay.PlusSelectPaymentMethodState
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import paymentmethods.PaymentMethodsFacade
import paymentmethods.PaymentMethodsOptions

/** Lets the user choose the card to pay in [details] (a currency) with. */
internal interface PaymentMethodSelector {
    suspend fun select(context: Context, details: String?): PlusSelectPaymentMethodState.Result
}

/** The card choice through the host's payment methods facade, in the offer's currency. */
internal class PaymentMethodsFacadeSelector(private val facade: PaymentMethodsFacade) : PaymentMethodSelector {
    override suspend fun select(context: Context, details: String?): PlusSelectPaymentMethodState.Result =
        facade.createController(context, details.orEmpty(), PaymentMethodsOptions(canAddCard = true)).states
            .filterIsInstance<PlusSelectPaymentMethodState.Result>().first()
}
