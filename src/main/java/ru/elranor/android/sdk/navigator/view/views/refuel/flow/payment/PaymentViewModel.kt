/*
 * Turns the screen params into one router navigation when the view model is created, and
 * disconnects the Xiva websocket client when the view model is cleared. A flag in the
 * SavedStateHandle limits the navigation to once per saved state, so a view model rebuilt from
 * that state does not push the screen again. The nested factory supplies the handle together with
 * the router, params and client.
 */
package ru.elranor.android.sdk.navigator.view.views.refuel.flow.payment

import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner
import router.PayingRouter
import ru.elranor.android.sdk.navigator.data.xiva.XivaWebSocketClient
import ru.elranor.viewmodel.BaseViewModel

class PaymentViewModel(
        params: PaymentScreenParams,
        handle: SavedStateHandle,
        val router: PayingRouter,
        val xivaWebSocketClient: XivaWebSocketClient
) : BaseViewModel() {

    init {
        // Navigate only on the first attach; later recreations keep the current screen.
        if (handle.get<Boolean>("KEY_FIRST_ATTACH") ?: true) {
            // A new OrderPay goes to the master mass billing screen when the order has that
            // billing type, and to the regular payment screen otherwise; a restored one is handed
            // back with its redirect flag.
            when (params) {
                is PaymentScreenParams.OrderPay -> {
                    if (params.didRestore) {
                        router.restorePayment(params.orderBuilder, params.fromRedirectUrl)
                    } else {

                        if (params.orderBuilder.isMasterMassBillingType()) {
                            router.openMasterMassBilling(params.orderBuilder)

                        } else {
                            router.openPayment(params.orderBuilder)
                        }
                    }
                }

                is PaymentScreenParams.GooglePay -> {
                    router.openGooglePay(params.amount, params.googlePayResponse)
                }

                is PaymentScreenParams.SelectPayment -> {
                    router.openSelectPayment(params.orderBuilder)
                }
            }
            // The flag is written only after navigating, and a missing key reads as null and so
            // counts as a first attach.
            handle["KEY_FIRST_ATTACH"] = false
        }
    }

    /**
     * The socket is disconnected before super.onCleared, so it is closed as the view model goes
     * away.
     */
    override fun onCleared() {
        xivaWebSocketClient.disconnect()
        super.onCleared()
    }

    class Factory(
            owner: SavedStateRegistryOwner,
            val router: PayingRouter,
            val params: PaymentScreenParams,
            val xivaWebSocketClient: XivaWebSocketClient
    ) : AbstractSavedStateViewModelFactory(owner, null) {
        /**
         * key and modelClass are ignored, and each request builds a PaymentViewModel from the
         * factory's own fields and the given handle.
         */
        override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
            return PaymentViewModel(params, handle, router, xivaWebSocketClient) as T
        }
    }

}
