/*
 * Sealed choice of registration kind, each carrying a Product; Ongoing and OpenProduct also carry
 * an application id, and Ongoing names which operation is under way.
 */
package com.yandex.bank.sdk.api.pro.entities

import com.yandex.bank.core.common.domain.entities.Product

sealed interface RegistrationType {

    data class Ongoing(
        val product: Product,
        val applicationId: String,
        val operation: OngoingOperation
    ) : RegistrationType

    data class OpenProduct(val product: Product, val applicationId: String) : RegistrationType

    data class Bank(val product: Product) : RegistrationType

    enum class OngoingOperation {
        REGISTRATION,
        PRODUCT_OPENING
    }
}
