/*
 * Prepares a station's title, subtitle and price list for display from the shared order builder,
 * and starts payment for the user. The constructor fills the LiveData fields once. For car washes
 * only, onCreated then listens on the order event bus for this order and moves to the order screen
 * when the order is created. Payment goes through the interactor, and when no account is signed in
 * it waits for authorisation before trying again.
 */
package ru.elranor.android.sdk.navigator.view.views.fueloffers

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach

import events.OrderEvent
import events.OrderEventBus
import routing.DialogState
import ru.elranor.android.sdk.navigator.data.local.auth.AuthProviderImpl

import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.models.order.OrderBuilder
import ru.elranor.viewmodel.ViewScreenViewModel
import ru.yandex.mobile.gasstations.R

import ru.elranor.android.sdk.navigator.view.views.fuel.FuelFlowRouter as CardStateInteractorImpl

import providers.ContextProvider

import items.CarWashItem as CarWashPriceListItem
import items.FuelOfferItem as FuelPriceListItem

import recycler.ListItem

import screens.OrderScreen

import screens.ViewState as ViewModelSavedState

internal class ProductOffersViewModel(
    savedState: ViewModelSavedState,
    private val orderBuilder: OrderBuilder,
    val paymentInteractor: CardStateInteractorImpl,
    contextProvider: ContextProvider
) : ViewScreenViewModel() {

    private val events = OrderEventBus

    private val sdk = TankerSdk

    val title = MutableLiveData<String?>()

    /**
     * Starts as the station name; init keeps it when the station has two or more columns and
     * otherwise replaces it with the address.
     */
    val subtitle = MutableLiveData<String?>().apply { value = orderBuilder.stationName }

    val priceItems = MutableLiveData<List<ListItem>?>()


    init {
        // A missing station or column list counts as zero, so it takes at least two columns to
        // show a box or column label instead of the station name; with one column the header is
        // name over address.
        val isColumnsNeeded = (orderBuilder.station?.columns?.size ?: 0) >= 2
        if (!isColumnsNeeded) {
            title.value = orderBuilder.stationName
            subtitle.value = orderBuilder.station?.address
        } else {
            if (orderBuilder.isCarWash) {
                title.value = contextProvider.getString(
                    R.string.tanker_box,
                    orderBuilder.column
                )
            } else {
                title.value = contextProvider.getString(
                    R.string.column_format_v2,
                    orderBuilder.column
                )
            }
        }
        val fuelPriceList = if (orderBuilder.isCarWash) {
            // Any null along this chain leaves priceItems null rather than an empty list.
            orderBuilder.carWash?.prices?.values?.map {
                CarWashPriceListItem(
                    price = it,
                    showCurrency = orderBuilder.currencySymbol,
                )
            }
        } else {
            orderBuilder.fuelPriceList.map {
                FuelPriceListItem(
                    priceItem = it,
                    showCurrency = orderBuilder.currencySymbol
                )
            }
        }
        priceItems.value = fuelPriceList
    }

    override fun onCreated() {
        if (orderBuilder.isCarWash) {
            viewModelScope.launch {
                try {
                    // Only events for this builder's order id pass; the collection keeps running
                    // until viewModelScope is cancelled, and errors are swallowed by both catch
                    // and the surrounding try.
                    events.events
                        .filter { it.orderId == orderBuilder.orderId }
                        .onEach { event ->
                            if (event is OrderEvent.OrderCreated) {
                                // The dialog state is replaced before navigation, and the builder
                                // is passed along so the order screen gets the same one.
                                paymentInteractor.showDialog(DialogState(null))
                                paymentInteractor.navigateTo(
                                    OrderScreen(
                                        event.order,
                                        event.json,
                                        event.orderId,
                                        orderBuilder
                                    )
                                )
                            }
                        }
                        .onCompletion { }
                        .catch { }
                        .collect()
                } catch (e: Throwable) {
                    // Failures of the observation are ignored.
                }
            }
        }
    }

    fun toPayment() {
        val user = AuthProviderImpl.account
        if (user != null) {
            paymentInteractor.openPayment(orderBuilder, user, sdk.environment)
        } else {
            // Ask for authorisation first and retry the payment once it succeeds.
            viewModelScope.launch {
                val authResult = AuthProviderImpl.requestAuth()
                if (authResult.isSuccess) {
                    // Calls itself again to re-read the account; a failed authorisation ends here
                    // with nothing opened.
                    toPayment()
                }
            }
        }
    }

}
