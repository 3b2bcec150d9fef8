// Stand-in for the host's card choice (paymentmethods.PaymentMethodsFacade) that the app builds from
// the plus pay SDK's payment module while that module (its PaymentMethodsFacadeImpl) is not in the
// build: the choice starts and ends cancelled, so no card is ever chosen or charged through it.
package pluspay

import android.content.Context
import com.yandex.plus.core.data.pay.PlusSelectPaymentMethodState
import kotlinx.coroutines.flow.flowOf
import paymentmethods.PaymentMethodsController
import paymentmethods.PaymentMethodsFacade
import paymentmethods.PaymentMethodsOptions

class UnpaidPaymentMethodsFacade : PaymentMethodsFacade {
    override fun createController(context: Context, currency: String, options: PaymentMethodsOptions) = object : PaymentMethodsController {
        override val states = flowOf(PlusSelectPaymentMethodState.Started, PlusSelectPaymentMethodState.Cancel)
    }
}
