package converters

import amountstate.QrPaymentsAmountState
import amountstate.ValidationState
import com.yandex.bank.feature.qr.payments.internal.screens.amount.presentation.AmountStatus
import com.yandex.bank.core.common.domain.entities.MoneyEntity
import java.math.BigDecimal
import qrpaymentinfo.PaymentInfoData

private fun state(scanId: String, link: String, title: String, description: String?, money: MoneyEntity?) = QrPaymentsAmountState(
    scanId, link, title, description, money?.amount ?: BigDecimal.ZERO, money?.currency ?: "RUB",
    isAmountFixed = money != null, amountStatus = AmountStatus.DEFAULT, validationState = ValidationState.Idle
)

/** A merchant's payment read without the payer's accounts: shown, not checked. */
internal fun toAmountState(data: PaymentInfoData.Payment, scanId: String) =
    state(scanId, data.qrcLink, data.title, data.description, data.totalAmount)

/** A C2B payment from one of the payer's accounts (the first is offered), whose amount the server checks. */
internal fun toAmountStateTopup(data: PaymentInfoData.Qr, scanId: String) =
    state(scanId, data.qrcLink, data.title, data.description, data.totalAmount)
        .copy(agreement = data.agreements.firstOrNull(), c2bInfo = data.agreements)
