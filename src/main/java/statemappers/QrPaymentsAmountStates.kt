package statemappers

import amountstate.QrPaymentsAmountState
import amountstate.ValidationState
import com.yandex.bank.feature.qr.payments.internal.screens.amount.presentation.AmountStatus
import com.yandex.bank.feature.qr.payments.internal.screens.amount.presentation.QrPaymentsAmountScreenParams
import com.yandex.bank.feature.qr.payments.internal.screens.result.presentation.QrPaymentsResultScreenParams
import java.math.BigDecimal

/** The screen before the code is read again: loading, no amount. */
internal fun createInitialState(params: QrPaymentsAmountScreenParams, validation: ValidationState) = QrPaymentsAmountState(
    params.scanId, params.qrcLink, null, null, BigDecimal.ZERO, "RUB", false, AmountStatus.LOADING, validation
)

/** The code's [state] as read, shown with [validation]. */
internal fun createInitialState(state: QrPaymentsAmountState, validation: ValidationState) =
    state.copy(amountStatus = AmountStatus.DEFAULT, validationState = validation)

/** The payment [paymentId] (the server's check of the amount) that the result screen confirms. */
internal fun toResultScreenParams(state: QrPaymentsAmountState, qrcLink: String, scanId: String, paymentId: String?) =
    QrPaymentsResultScreenParams(
        qrcScanId = scanId, qrcLink = qrcLink, amount = state.amount, currency = state.currency,
        title = state.title, subtitle = state.description, paymentId = paymentId
    )
