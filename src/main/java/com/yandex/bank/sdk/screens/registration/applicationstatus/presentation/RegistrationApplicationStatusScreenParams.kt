package com.yandex.bank.sdk.screens.registration.applicationstatus.presentation

import com.yandex.bank.core.common.domain.entities.Product
import com.yandex.bank.core.navigation.ScreenParams
import com.yandex.bank.sdk.api.pro.entities.RegistrationType
import kotlinx.parcelize.Parcelize

/** What the status screen follows: a product to open, or an application already under way. */
internal sealed interface RegistrationApplicationStatusScreenParams : ScreenParams {

    val product: Product?

    /** Whether the screen closes itself when done instead of starting the SDK again. */
    val closeOnFinish: Boolean

    @Parcelize
    data class OpenProduct(
        override val product: Product,
        val extras: Map<String, String>,
        override val closeOnFinish: Boolean = false
    ) : RegistrationApplicationStatusScreenParams

    @Parcelize
    data class StatusPolling(
        val applicationId: String,
        val type: RegistrationType.OngoingOperation,
        override val product: Product? = null,
        override val closeOnFinish: Boolean = false
    ) : RegistrationApplicationStatusScreenParams

    fun toProduct(): Product = product ?: Product.WALLET

    fun shouldCloseOnFinish() = closeOnFinish
}
