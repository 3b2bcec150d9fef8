package com.yandex.bank.feature.autotopup.api.domain

import com.yandex.bank.feature.transfer.internal.network.dto.transfer.AutoTopupWidgetDto

/** The server's offer to set up auto top-up, shown on a transfer's result. */
data class AutoTopupWidgetEntity(val title: String, val description: String?, val action: String?)

object AutoTopupWidgetMapper {
    fun map(dto: AutoTopupWidgetDto) = AutoTopupWidgetEntity(dto.title, dto.description, dto.action)
}
