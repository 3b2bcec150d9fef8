/*
 * Starts a Google Pay payment and forwards each result to the payment event bus, then to the
 * router. On creation it sets paymentBlocked from whether card binding has finished. It subscribes
 * to googlePayRequestManager.paymentResults for the life of viewModelScope. On the first attach
 * only, it calls requestPayment. Results are always published before router.route() runs, both for
 * streamed results and for a failed request.
 */
package ru.elranor.android.sdk.navigator.view.views.refuel.flow.payment.google

import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import paymentflow.PayingRouter
import paymentflow.PaymentEventBus
import ru.elranor.android.sdk.navigator.models.response.GooglePayResponse
import ru.elranor.android.sdk.navigator.utils.payment.PaymentException
import ru.elranor.android.sdk.navigator.view.views.refuel.flow.payment.GooglePayRequestManager
import ru.elranor.viewmodel.BaseViewModel

internal class GooglePayViewModel(
    handle: SavedStateHandle,
    private val router: PayingRouter,
    private val googlePayRequestManager: GooglePayRequestManager,
    private val totalPrice: Double,
    private val settings: GooglePayResponse,
    private val paymentFlow: PaymentEventBus
) : BaseViewModel() {

    /**
     * True means card binding has not finished. The fragment shows contentView while this is true.
     */
    val paymentBlocked = MutableLiveData<Boolean>()

    init {
        // A null googlePay counts as not bound, so paymentBlocked starts as true.
        paymentBlocked.value = !(googlePayRequestManager.googlePay?.isFinishCreditCardBind ?: false)
        // The subscription is launched before the request, so a result that the manager emits
        // after requestPayment is already being collected.
        viewModelScope.launch {
            try {
                googlePayRequestManager.paymentResults
                    .onEach { result ->
                        paymentFlow.publishPaymentState(result)
                        // Routing follows every emitted result, successes and failures alike.
                        router.route()
                    }
                    .onCompletion { }
                    .catch { }
                    .collect()
            } catch (t: Throwable) {
                // failures of the results subscription are ignored
            }
        }
        // The key is null for a brand-new handle, so the request runs then. It also runs if the
        // key is true. Once it has been set to false, a view model restored from saved state does
        // not ask for payment again.
        if (handle.get<Boolean?>("KEY_FIRST_ATTACH") != false) {
            viewModelScope.launch {
                try {
                    // Any exception other than cancellation becomes a GooglePayException failure
                    // on the bus and is followed by routing.
                    googlePayRequestManager.requestPayment(totalPrice, settings)
                } catch (ce: CancellationException) {
                    // cancellation is not reported as a payment error
                } catch (t: Throwable) {
                    paymentFlow.publishPaymentState(Result.failure(PaymentException.GooglePayException))
                    router.route()
                }
            }
            // The flag is set right after the launch, not after the payment completes.
            handle["KEY_FIRST_ATTACH"] = false
        }
    }

    /**
     * Passes the fragment's saved state to each view model it creates as a SavedStateHandle. The
     * null default arguments mean a fresh handle starts empty.
     */
    class GooglePayViewModelFactory(
        owner: GooglePayFragment,
        private val router: PayingRouter,
        private val googlePayRequestManager: GooglePayRequestManager,
        private val totalPrice: Double,
        private val settings: GooglePayResponse,
        private val paymentFlow: PaymentEventBus
    ) : AbstractSavedStateViewModelFactory(owner, null) {
        /**
         * The key and modelClass are ignored: every call returns a new GooglePayViewModel, cast
         * unchecked to T.
         */
        override fun <T : ViewModel?> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
            @Suppress("UNCHECKED_CAST")
            return GooglePayViewModel(
                handle = handle,
                router = router,
                googlePayRequestManager = googlePayRequestManager,
                totalPrice = totalPrice,
                settings = settings,
                paymentFlow = paymentFlow,
            ) as T
        }
    }
}
