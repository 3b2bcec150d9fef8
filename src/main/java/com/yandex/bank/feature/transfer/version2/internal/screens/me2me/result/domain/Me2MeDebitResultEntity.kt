/*
 * Describes the result of a debit transfer between the user's own accounts: a status, an optional
 * title and description, and an optional widget whose theme values are nullable.
 */
package com.yandex.bank.feature.transfer.version2.internal.screens.me2me.result.domain

import com.yandex.bank.core.common.data.network.dto.Themes
import com.yandex.bank.core.common.domain.entities.WidgetEntity

data class Me2MeDebitResultEntity(
    val status: Status,
    val title: String?,
    val description: String?,
    val widget: Widget?,
) {
    data class Widget(
        val title: String,
        val description: String,
        val themes: Themes<WidgetEntity.Theme?>,
    )

    /**
     * The four states a debit result can report.
     */
    enum class Status {
        PROCESSING,
        FAILED,
        SUCCESS,
        TIMEOUT,
    }
}
