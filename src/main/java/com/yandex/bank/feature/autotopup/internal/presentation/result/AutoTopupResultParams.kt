/*
 * Parcelable parameters for the auto-topup result screen, split into two cases that share a title,
 * an optional description and an optional themed image. NoPolling adds a required primary and an
 * optional secondary button, while Polling carries a request id and no buttons.
 */
package com.yandex.bank.feature.autotopup.internal.presentation.result

import com.yandex.bank.core.common.domain.entities.ActionButtonEntity
import com.yandex.bank.core.common.domain.entities.ThemedImageUrlEntity
import com.yandex.bank.core.navigation.ScreenParams
import kotlinx.parcelize.Parcelize

internal sealed interface AutoTopupResultParams : ScreenParams {

    /**
     * Required in both cases, while description and image may be null.
     */
    val title: String

    val description: String?

    val imageUrl: ThemedImageUrlEntity?

    @Parcelize
    data class NoPolling(
        val primaryButton: ActionButtonEntity,
        val secondaryButton: ActionButtonEntity?,
        override val imageUrl: ThemedImageUrlEntity?,
        override val title: String,
        override val description: String?
    ) : AutoTopupResultParams

    /**
     * Unlike NoPolling, this case declares no buttons.
     */
    @Parcelize
    data class Polling(
        val requestId: String,
        override val imageUrl: ThemedImageUrlEntity?,
        override val title: String,
        override val description: String?
    ) : AutoTopupResultParams
}
