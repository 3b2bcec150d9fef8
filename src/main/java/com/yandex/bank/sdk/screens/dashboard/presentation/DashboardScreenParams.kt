/*
 * Parameters for opening the dashboard, in one of two shapes: a product-based screen or a legacy
 * screen with a scroll target.
 */
package com.yandex.bank.sdk.screens.dashboard.presentation

import com.yandex.bank.core.navigation.ScreenParams
import com.yandex.bank.sdk.common.entities.ProductId
import kotlinx.parcelize.Parcelize

sealed interface DashboardScreenParams : ScreenParams {

    /**
     * With no arguments it opens the wallet product with no agreement.
     */
    @Parcelize
    data class CommonDashboardScreenParams(
        val productId: ProductId = ProductId.WALLET,
        val agreementId: String? = null
    ) : DashboardScreenParams

    @Parcelize
    data class LegacyDashboardScreenParams(
        val scrollAnchor: ScrollAnchor = ScrollAnchor.NONE
    ) : DashboardScreenParams

    enum class ScrollAnchor {
        NONE, TRANSACTIONS
    }
}
