package screens

import android.content.Context
import android.os.Bundle
import android.view.View
import ru.elranor.android.sdk.navigator.api.TankerOrderScreenConfig
import ru.elranor.android.sdk.navigator.models.data.Order
import ru.elranor.android.sdk.navigator.models.data.StatusOrder
import ru.elranor.android.sdk.navigator.models.order.OrderBuilder
import ru.elranor.android.sdk.navigator.view.views.refuelcompleted.RefuelCompletedView
import ru.elranor.android.sdk.navigator.view.views.refuelcompleted.RefuelDoneParams
import ru.elranor.android.sdk.navigator.view.views.refuelerror.RefuelErrorView
import ru.elranor.android.sdk.navigator.view.views.columnselector.ColumnSelectorView
import ru.elranor.android.sdk.navigator.view.views.fueling.FuelingView
import ru.elranor.android.sdk.navigator.view.views.fueling.dto.FuelingOrder
import ru.elranor.android.sdk.navigator.view.views.fueloffers.ProductOffersView
import ru.elranor.android.sdk.navigator.view.views.order.guide.GuideView
import ru.elranor.android.sdk.navigator.view.views.order.pre.OrderPreView
import ru.elranor.android.sdk.navigator.view.views.order.post.OrderPostView

/** The order sheet's first screen: the station's pumps (or car wash boxes) to choose from. */
class ColumnSelectorScreen(
    private val config: TankerOrderScreenConfig.Columns,
    private val canClose: Boolean,
) : ViewScreen {
    override fun createView(context: Context): View = ColumnSelectorView(context).apply {
        arguments = Bundle().apply {
            putSerializable("KEY_COLUMNS_CONFIG", config)
            putBoolean("KEY_CAN_CLOSE", canClose)
        }
    }
}

/** The station's fuels (or car wash prices) at the chosen column; [canGoBack] offers a way back to the columns. */
class ProductOffersScreen(private val canGoBack: Boolean) : ViewScreen {
    override fun createView(context: Context): View = ProductOffersView(context).apply {
        arguments = Bundle().apply { putBoolean(ProductOffersView.KEY_CAN_GO_BACK, canGoBack) }
    }
}

/** The amount (pre-order) screen for the chosen fuel, with a way back to the fuels. */
class Cancellable : ViewScreen {
    override fun createView(context: Context): View = OrderPreView(context).apply {
        arguments = Bundle().apply { putBoolean("KEY_CAN_GO_BACK", true) }
    }
}

/** The chosen pump of a station paid after fuelling: its fuelling, polled from the server, then its payment. */
class OrderPostScreen : ViewScreen {
    override fun createView(context: Context): View = OrderPostView(context)
}

/** The guide to paying before fuelling, shown over the amount screen until the user has read it. */
class PreOrderPaymentSystemScreen : ViewScreen {
    override fun createView(context: Context): View = GuideView(context)
}

/** The fuelling of the order just created ([order]), polled from the server until it ends. */
class OrderScreen(
    private val order: FuelingOrder,
    json: String?,
    orderId: String,
    orderBuilder: OrderBuilder,
) : ViewScreen {
    override fun createView(context: Context): View = FuelingView(context).apply {
        arguments = Bundle().apply { putSerializable(FuelingView.KEY_FUELING_ORDER, order) }
    }
}

/** The summary of a completed order (bill, tips, feedback). */
class RefuelCompletedScreen(
    private val order: Order,
    private val orderId: String,
    private val stationId: String,
    private val orderBuilder: OrderBuilder,
) : ViewScreen {
    override fun createView(context: Context): View = RefuelCompletedView(context).apply {
        arguments = Bundle().apply { putSerializable("KEY_PARAMS", RefuelDoneParams(order, orderId, stationId, orderBuilder)) }
    }
}

/** An order that ended without fuel: its [status] or the server's [description], with retry and support. */
class RefuelErrorScreen(
    private val orderBuilder: OrderBuilder,
    private val status: StatusOrder,
    private val description: String?,
) : ViewScreen {
    override fun createView(context: Context): View = RefuelErrorView(context).apply {
        arguments = Bundle().apply {
            putSerializable("KEY_ORDER_ID", orderBuilder)
            putSerializable("KEY_STATUS_ORDER", status)
            putString("KEY_DESCRIPTION", description)
        }
    }
}
