// Stand-in for the host's card choice (paymentmethods.PaymentMethodsFacade) on the plus home page's
// native pay button (the home screen's and the main screen's SDK components) until that button's
// card choice runs through the payment SDK's method list as the pay UI's does
// (paymentfacade.PaymentMethodsFacadeImpl): the choice starts and ends cancelled, so no card is
// ever chosen or charged through it.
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
