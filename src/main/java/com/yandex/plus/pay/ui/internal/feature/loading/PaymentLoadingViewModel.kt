/*
 * Maps the payment coordinator's state to what the loading screen shows. Only Loading states pass
 * through. Initial loading maps to Hidden, while synchronization, receipt sending and payment
 * submit all map to one Visible state with the processing-order title and subtitle. The state
 * starts as Hidden and is collected eagerly in viewModelScope, so it holds a value before any
 * screen observes it.
 */
package com.yandex.plus.pay.ui.internal.feature.loading

import androidx.lifecycle.viewModelScope
import base.BaseViewModel
import com.yandex.plus.pay.ui.core.api.feature.payment.PlusPayLoadingType
import com.yandex.plus.pay.ui.core.api.feature.payment.option.PlusPayPaymentState
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.stateIn
import payment.PlusPayPaymentCoordinator
import resources.Strings
import ru.yandex.mobile.gasstations.R

internal class PaymentLoadingViewModel(
    coordinator: PlusPayPaymentCoordinator,
    private val strings: Strings
) : BaseViewModel() {

    /**
     * States other than Loading are dropped, so the last loading value stays in place. For
     * example, PaymentSubmit followed by a non-loading state leaves this at Visible.
     */
    val state = coordinator.state
        .filterIsInstance<PlusPayPaymentState.Loading>()
        .mapLatest { loading ->
            when (loading.loadingType) {
                is PlusPayLoadingType.Initial -> PaymentLoadingState.Hidden
                is PlusPayLoadingType.Synchronization,
                is PlusPayLoadingType.SendingReceipt,
                is PlusPayLoadingType.PaymentSubmit -> {
                    // Both strings are looked up again on every matching emission.
                    PaymentLoadingState.Visible(
                        title = strings.get(R.string.PlusPay_Payment_Loader_ProcessingOrder_Title),
                        description = strings.get(R.string.PlusPay_Payment_Loader_ProcessingOrder_Subtitle)
                    )
                }
            }
        }
        .stateIn(viewModelScope, SharingStarted.Eagerly, PaymentLoadingState.Hidden)
}
