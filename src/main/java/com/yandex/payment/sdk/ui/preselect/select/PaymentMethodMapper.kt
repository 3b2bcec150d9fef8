package com.yandex.payment.sdk.ui.preselect.select

import com.yandex.payment.sdk.core.data.PaymentMethod

/** Orders the payer's stored methods as the screens list them: cards, then SBP tokens, then bank accounts. */
object PaymentMethodMapper {
    fun map(methods: List<PaymentMethod>): List<PaymentMethod> = methods.distinct().sortedBy {
        when (it) {
            is PaymentMethod.Card -> 0
            is PaymentMethod.SbpToken -> 1
            else -> 2
        }
    }
}
