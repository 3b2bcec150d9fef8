package di

import ru.elranor.android.sdk.navigator.di.components.payment.PaymentComponent
import ru.elranor.android.sdk.navigator.models.order.OrderBuilder
import ru.elranor.android.sdk.navigator.view.views.payment.paying.PayingFragmentDialog

/** What the paying screen's graph is built from: the flow's component, the screen and its order. */
internal class PayingComponentBuilder(val paymentComponent: PaymentComponent) {
    var fragment: PayingFragmentDialog? = null
    var orderBuilder: OrderBuilder? = null
    var fromRedirect: Boolean? = null
}
