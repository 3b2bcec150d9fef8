/*
 * Holds the debt orders for the list screen and turns them into HistoryItem rows for orderItems.
 * It also keeps the current payment selection that the fragment's click handler writes. It listens
 * on the router for payment results through a PaymentResultObserver bound to this instance and
 * disposes that listener in onCleared.
 */
package ru.elranor.android.sdk.navigator.view.views.debtoff.orders.list

import com.github.terrakok.cicerone.ResultListenerHandler
import androidx.lifecycle.MutableLiveData
import common.PaymentResultObserver
import debtoff.DebtOffManager
import debtoff.DebtRouter as Router
import formatting.sumFormat as formatPrice
import items.HistoryItem
import recycler.ListItem
import ru.elranor.android.sdk.navigator.data.repository.DebtOffRepository
import ru.elranor.android.sdk.navigator.models.data.Debt
import ru.elranor.android.sdk.navigator.utils.DateFormatter
import ru.elranor.viewmodel.BaseViewModel

class DebtOrdersListViewModel(
    val router: Router,
    val orders: List<Debt.OrderItem>,
    val dateFormatter: DateFormatter,
    val debtOffRepository: DebtOffRepository,
    val debtOffManager: DebtOffManager
) : BaseViewModel() {

    val orderItems = MutableLiveData<List<ListItem>>()

    private var paymentResultSubscription: ResultListenerHandler? = null
    var selectedPaymentId: String? = null
    var selectedOrderId: String? = null


    init {
        // Rows are built once, at construction, in the order of orders, and a dateCreate that
        // DateFormatter.dateFormat cannot parse makes getOrNull return null and the !! throw, so
        // one bad date fails the whole view model.
        orderItems.value = orders.map {
            HistoryItem(
                id = it.order.id,
                date = runCatching {
                    DateFormatter.dateFormat.parse(it.order.dateCreate)
                }.getOrNull()!!,
                title = it.fuel.marka,
                price = it.order.debtSumPaidCard.formatPrice(true, it.currencySymbol),
                subtitle = it.station.brandName,
                brandImageUrl = it.station.iconUrl,
                debtMode = true,
                orderItem = it
            )
        }

        paymentResultSubscription?.dispose()
        paymentResultSubscription =
            router.listen(
                "KEY_PAYMENT_RESULT",
                PaymentResultObserver(this)
            )
    }

    override fun onCleared() {
        paymentResultSubscription?.dispose()
        super.onCleared()
    }

    /**
     * Called after a failed token request so that the manager and both selected ids return to the
     * unselected state.
     */
    fun clearSelection() {
        debtOffManager.reset()
        selectedOrderId = null
        selectedPaymentId = null
    }
}
