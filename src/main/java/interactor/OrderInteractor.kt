package interactor

import ru.elranor.android.sdk.navigator.models.data.Order
import ru.elranor.android.sdk.navigator.models.data.StatusOrder
import ru.elranor.android.sdk.navigator.models.order.OrderBuilder
import ru.elranor.android.sdk.navigator.view.views.fuel.FuelFlowRouter
import screens.RefuelCompletedScreen
import screens.RefuelErrorScreen

/** Ends the order sheet's fuelling: a completed order opens its summary, any other final status its error. */
internal class OrderInteractor(private val router: FuelFlowRouter) {

    fun handleOrder(order: Order, stationId: String?, orderId: String, orderBuilder: OrderBuilder) =
        router.newRootScreen(RefuelCompletedScreen(order, orderId, stationId.orEmpty(), orderBuilder))

    fun updateStatus(orderBuilder: OrderBuilder, status: StatusOrder, message: String?) =
        router.newRootScreen(RefuelErrorScreen(orderBuilder, status, message))
}
