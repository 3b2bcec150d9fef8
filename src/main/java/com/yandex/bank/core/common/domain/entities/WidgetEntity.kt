package com.yandex.bank.core.common.domain.entities

import java.math.BigDecimal

/** A server widget on the top-up screen: a notice, or a limit that an amount above [limit] exceeds. */
data class WidgetEntity(
    val title: String,
    val description: String?,
    val actionType: String,
    val action: String?,
    val buttonStyle: ButtonStyle?,
    val limit: BigDecimal?,
) {
    data class ButtonStyle(val backgroundColor: String?)

    fun isLimitExceeded(amount: BigDecimal) = limit != null && amount > limit
}
