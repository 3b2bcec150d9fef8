package navigation

import ru.elranor.android.sdk.navigator.TankerSdkEnvironment
import ru.elranor.android.sdk.navigator.data.local.auth.TankerSdkAccount
import ru.elranor.android.sdk.navigator.models.order.OrderBuilder
import ru.elranor.android.sdk.navigator.view.views.fueling.dto.FuelingOrder

/** Where the screen of a pump paid after fuelling goes: to payment, then to the paid order. */
internal interface OrderActions {
    fun openPayment(orderBuilder: OrderBuilder, account: TankerSdkAccount, environment: TankerSdkEnvironment)

    fun onPaymentOrdered(orderBuilder: OrderBuilder, order: FuelingOrder, json: String?)

    fun onPaymentCompleted(order: FuelingOrder, json: String?, orderId: String, orderBuilder: OrderBuilder)
}
