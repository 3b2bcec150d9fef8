package com.yandex.bank.core.common.domain.entities

import com.yandex.bank.sdk.screens.replenish.data.network.PaymentMethodsResponse
import paymentmethods.PaymentMethodEntity
import paymentmethods.PaymentMethods

/**
 * The server's cards as top-up methods, then its banks as SBP methods. Every card here is paid by its id, so
 * [payWithIdEnabled] keeps them all either way.
 */
internal fun PaymentMethodsResponse.toPaymentMethods(payWithIdEnabled: Boolean): PaymentMethods {
    val sbp = banks.orEmpty().map { PaymentMethodEntity.SbpBank(it.bankId, it.bankId, it.title, null, it.title) }
    return PaymentMethods(methods.map { PaymentMethodEntity.Card(it.id, it.cardId, it.title, it.issuerId) } + sbp, sbp)
}
