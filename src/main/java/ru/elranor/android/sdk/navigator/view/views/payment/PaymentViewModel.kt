/*
 * Opens the first payment route once per screen through the router, choosing it from the screen
 * params, and disconnects the Xiva web socket client when the view model is cleared. A flag in the
 * SavedStateHandle records that the route was opened, so a view model recreated with the same
 * saved state does not open it again. The nested factory hands the same params, router and client
 * provider to each view model it creates.
 */
package ru.elranor.android.sdk.navigator.view.views.payment

import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner
import javax.inject.Provider as InstanceProvider
import paymentrouting.Router
import ru.elranor.android.sdk.navigator.data.xiva.XivaWebSocketClient
import ru.elranor.viewmodel.BaseViewModel

internal class PaymentViewModel(
    params: PaymentScreenParams,
    handle: SavedStateHandle,
    private val router: Router,
    private val xivaClientProvider: InstanceProvider<XivaWebSocketClient>
) : BaseViewModel() {

    init {
        // A missing flag counts as the first attach, so a fresh handle always routes.
        val firstAttach = handle.get<Boolean>("KEY_FIRST_ATTACH") ?: true
        if (firstAttach) {
            // For OrderPay, a restored payment is checked before the master mass billing type, so
            // a restored order never takes the master mass route.
            when (params) {
                is PaymentScreenParams.OrderPay -> {
                    if (params.didRestore) {
                        router.restorePayment(params.orderBuilder, params.fromRedirectUrl)
                    } else if (params.orderBuilder.isMasterMassBillingType) {
                        router.openMasterMassPayment(params.orderBuilder)
                    } else {
                        router.openPayment(params.orderBuilder)
                    }
                }
                is PaymentScreenParams.GooglePay -> {
                    router.openGooglePay(params.amount, params.googlePayResponse)
                }
                is PaymentScreenParams.SelectPayment -> {
                    router.openSelectPayment(params.orderBuilder)
                }
            }
            // Set only after routing, so any later instance with this handle skips the whole
            // block.
            handle["KEY_FIRST_ATTACH"] = false
        }
    }

    override fun onCleared() {
        // The client is fetched from the provider at clearing time rather than kept as a field of
        // the view model.
        xivaClientProvider.get().disconnect()
        super.onCleared()
    }

    class PaymentViewModelFactory(
        owner: SavedStateRegistryOwner,
        private val router: Router,
        private val params: PaymentScreenParams,
        private val xivaClientProvider: InstanceProvider<XivaWebSocketClient>
    ) : AbstractSavedStateViewModelFactory(owner, null) {

        override fun <T : ViewModel> create(
            key: String, modelClass: Class<T>,
            handle: SavedStateHandle
        ): T {
            return PaymentViewModel(params, handle, router, xivaClientProvider) as T
        }
    }
}
