package common

import com.github.terrakok.cicerone.ResultListener
import ru.elranor.android.sdk.navigator.view.views.debtoff.orders.list.DebtOrdersListViewModel

/** The payment screen's answer (paid or not) for the debt orders list: a payment that did not go through drops the selection. */
class PaymentResultObserver(private val viewModel: DebtOrdersListViewModel) : ResultListener {
    override fun onResult(data: Any) {
        if (data != true) viewModel.clearSelection()
    }
}
