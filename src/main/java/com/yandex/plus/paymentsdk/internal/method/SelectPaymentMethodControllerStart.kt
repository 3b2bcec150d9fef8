/*
 * Launches payment method selection through the controller's result helper and stores the outcome
 * in the controller's selection state. The request carries a localized title, the payment kit and
 * the controller's mapper. The function suspends until the helper's flow emits its first result,
 * and a null result is stored as Cancel.
 */
package com.yandex.plus.paymentsdk.internal.method

import com.yandex.payment.sdk.PaymentKit
import com.yandex.plus.core.data.pay.PlusSelectPaymentMethodState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import ru.yandex.mobile.gasstations.R
import selection.PaymentMethodSelectionRequest

@Suppress("TooGenericExceptionCaught")
internal suspend fun CoroutineScope.startSelectPaymentMethod(
    selectPaymentMethodController: SelectPaymentMethodController,
    paymentKit: PaymentKit
) {
    // Any failure while reading the string gives an empty title instead of stopping the selection.
    var title = try {
        selectPaymentMethodController.context.getString(R.string.paymentsdk_select_method_button)
    } catch (e: Throwable) {
        ""
    }

    selectPaymentMethodController.selectionState.value = selectPaymentMethodController.startForResultHelper
        .startActivityForResult(
            activityResultContract = PaymentMethodSelectionRequest(
                title = title,
                paymentKit = paymentKit,
                paymentMethodsMapper = selectPaymentMethodController.paymentMethodsMapper
            ),
            input = Unit
        )
        .first()
        ?: PlusSelectPaymentMethodState.Cancel
}
