/*
 * Runs one payment method selection and streams its states. Each collection of states launches
 * startSelectPaymentMethod with this controller and the payment kit in the flow's scope, so it is
 * cancelled when the collector stops. Meanwhile the shared selectionState is relayed, starting
 * from Started.
 */
package com.yandex.plus.paymentsdk.internal.method

import android.content.Context
import com.yandex.payment.sdk.PaymentKit
import com.yandex.plus.core.data.pay.PlusSelectPaymentMethodState
import com.yandex.plus.home.common.utils.StartForResultHelper
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.launch
import methods.PaymentMethodsMapper
import paymentmethods.PaymentMethodsController

/** One card choice through [paymentKit]'s method list, opened over the open activity once its states are collected. */
internal class SelectPaymentMethodController(
    val context: Context,
    val startForResultHelper: StartForResultHelper,
    val paymentMethodsMapper: PaymentMethodsMapper,
    private val paymentKit: PaymentKit,
) : PaymentMethodsController {

    val selectionState = MutableStateFlow<PlusSelectPaymentMethodState>(PlusSelectPaymentMethodState.Started)

    override val states: Flow<PlusSelectPaymentMethodState> = channelFlow {
        launch { startSelectPaymentMethod(this@SelectPaymentMethodController, paymentKit) }
        // selectionState never completes, so the flow ends only when its collector is cancelled.
        selectionState.collect { send(it) }
    }
}
