/*
 * Shows the Google Pay step of a payment flow and starts the payment request once per saved state,
 * so the request does not repeat when the view model is created again. Every result from the
 * request manager is published to the shared PaymentFlow results and the router then leaves the
 * screen. A failed request is reported the same way as a Google Pay failure, unless the failure
 * was a cancellation. The nested factory builds the view model with the fragment's
 * SavedStateHandle.
 */
package ru.elranor.android.sdk.navigator.view.views.payment.google

import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException
import navigation.PaymentFlow
import navigation.Router
import ru.elranor.android.sdk.navigator.domain.payment.PaymentException
import ru.elranor.android.sdk.navigator.models.response.GooglePayResponse
import ru.elranor.viewmodel.BaseViewModel

class GooglePayViewModel(
    handle: SavedStateHandle,
    private val router: Router,
    private val googlePayRequestManager: GooglePayRequestManager,
    private val amount: Double,
    private val settings: GooglePayResponse,
    private val paymentFlow: PaymentFlow,
) : BaseViewModel() {

    val enabled = MutableLiveData<Boolean>()

    init {
        // A missing googlePay counts as not processing, so the view starts enabled.
        enabled.value = !(googlePayRequestManager.googlePay?.isProcessing ?: false)
        viewModelScope.launch {
            // Failures of the subscription are swallowed
            runCatching {
                // Each result closes the screen after it is published, so the flow gets exactly
                // one exit per result.
                googlePayRequestManager.paymentResults.onEach { result ->
                    PaymentFlow.results.publish(result)
                    router.exit()
                }.onCompletion {

                }.catch {

                }.collect()
            }
        }

        val firstAttach = handle.get<Boolean>("KEY_FIRST_ATTACH")
        // A missing key means this is the first creation, so the payment is requested.
        if (firstAttach ?: true) {
            viewModelScope.launch {
                runCatching {
                    googlePayRequestManager.requestPayment(amount, settings)
                }.onFailure { error ->
                    if (error !is CancellationException) {
                        PaymentFlow.results.publish(Result.failure(PaymentException.GooglePayException))
                        router.exit()
                    }
                }
            }
            // The flag is written right after the launch and before the request finishes, so a
            // later recreation skips the request even if it is still running.
            handle["KEY_FIRST_ATTACH"] = false
        }
    }

    class GooglePayViewModelFactory(
        owner: GooglePayFragment,
        private val router: Router,
        private val googlePayRequestManager: GooglePayRequestManager,
        private val amount: Double,
        private val settings: GooglePayResponse,
        private val paymentFlow: PaymentFlow,
    ) : AbstractSavedStateViewModelFactory(owner, null) {
        /**
         * The handle comes from the fragment's saved state, so the first-attach flag survives
         * recreation.
         */
        override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T =
            GooglePayViewModel(handle, router, googlePayRequestManager, amount, settings, paymentFlow) as T
    }
}
