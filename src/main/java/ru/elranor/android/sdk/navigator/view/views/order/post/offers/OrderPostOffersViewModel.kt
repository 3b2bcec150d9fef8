/*
 * Holds the offers shown by the post-order offers sheet and closes the screen when the payment
 * state changes. The offers list is mapped to display items once, at construction. The factory
 * builds each instance from the router, the offers and the currency symbol, plus the shared
 * PaymentFlows object.
 */
package ru.elranor.android.sdk.navigator.view.views.order.post.offers

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import navigation.Router
import items.FuelOfferItem
import payment.PaymentFlows
import ru.elranor.android.sdk.navigator.models.data.FuelPriceItem
import ru.elranor.android.sdk.navigator.models.response.ColumnStatus
import ru.elranor.viewmodel.BaseViewModel

class OrderPostOffersViewModel(
    offers: List<FuelPriceItem>,
    currencySymbol: String?,
    paymentFlows: PaymentFlows,
    private val router: Router,
) : BaseViewModel() {

    /**
     * Each offer is paired with the same currency symbol, which may be null. Nothing in this class
     * emits a new value after construction.
     */
    val offersFlow = MutableStateFlow(offers.map { FuelOfferItem(it, currencySymbol) })

    init {
        // Every emission other than ColumnStatus.Free calls router.exit(), so two non-Free
        // statuses in a row call it twice. The collection runs in the view model's own scope.
        paymentFlows.flow
            .filter { it != ColumnStatus.Free }
            .onEach { router.exit() }
            .launchIn(this)
    }

    class Factory(
        private val router: Router,
        private val offers: List<FuelPriceItem>,
        private val currencySymbol: String?,
    ) : ViewModelProvider.Factory {

        private val paymentFlows = PaymentFlows

        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return OrderPostOffersViewModel(
                offers,
                currencySymbol,
                paymentFlows,
                router
            ) as T
        }
    }
}
