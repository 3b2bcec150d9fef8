/*
 * Creates a new CheckoutViewModelFactory on every call, reading the host's checkout dependencies
 * at call time rather than at construction, and pairs them with the given view model builder.
 */
package com.yandex.plus.pay.ui.core.internal.feature.checkout.composite.utils

import androidx.lifecycle.ViewModel

import com.yandex.plus.pay.ui.core.internal.feature.checkout.composite.KoinTarifficatorCheckoutDependencies

import host.CheckoutHost

import factory.CheckoutViewModelFactory

internal class CheckoutViewModelFactoryProducer(
    private val checkoutViewModels: CheckoutHost,
    private val factory: (KoinTarifficatorCheckoutDependencies) -> ViewModel,
) : () -> Any {
    override fun invoke(): Any {
        return CheckoutViewModelFactory(
            checkoutViewModels.getCheckoutDependencies(),
            factory
        )
    }
}
