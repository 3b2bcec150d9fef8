package navigation

import ru.elranor.android.sdk.navigator.models.data.Offer
import ru.elranor.android.sdk.navigator.models.data.StatusOrder
import ru.elranor.android.sdk.navigator.models.data.Order
import ru.elranor.android.sdk.navigator.view.views.fueling.dto.FuelingOrder

/**
 * What the paying screen shows for its order: the view model's states, grouped as the screen draws
 * them (Loading, Success, Failure, Error, Completed).
 */
sealed class PayingViewState {
    abstract val orderId: String

    sealed class Loading : PayingViewState() {
        abstract val message: String?
    }

    /** The order is being made or paid; description is the server's latest word on it. */
    data class Pending(override val orderId: String, val description: String? = null) : Loading() {
        override val message: String? get() = description
    }

    sealed class Success : PayingViewState()

    /** Paid: the station pours the fuel. */
    data class Fueling(val order: FuelingOrder, val offer: Offer?) : Success() {
        override val orderId: String get() = order.orderId
    }

    sealed class Failure : PayingViewState()

    /** The order was canceled or could not be made. */
    data class Canceled(override val orderId: String, val description: String?) : Failure()

    /** The order ended with an error status (e.g. expired); message is the server's. */
    data class Error(override val orderId: String, val status: StatusOrder, val description: String?) : PayingViewState() {
        val message: String? get() = description
    }

    /** The order was paid after fueling (post-pay) and is done. */
    data class Completed(override val orderId: String, val order: Order, val stationId: String, val offer: Offer?) : PayingViewState()
}
