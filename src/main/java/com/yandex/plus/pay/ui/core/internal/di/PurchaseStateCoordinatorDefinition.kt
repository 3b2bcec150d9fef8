/*
 * Koin factory function that builds a PurchaseStateCoordinator from a GetInvoiceStatusUseCase and
 * a DeviceResolver, both taken from the calling scope by type; parameters are ignored, and
 * creation fails if either binding cannot be resolved.
 */
package com.yandex.plus.pay.ui.core.internal.di

import device.DeviceResolver

import invoice.GetInvoiceStatusUseCase

import org.koin.core.scope.Scope

import purchasestate.PurchaseStateCoordinator

import org.koin.core.parameter.ParametersHolder

internal object PurchaseStateCoordinatorDefinition : Function2<Scope, ParametersHolder, PurchaseStateCoordinator> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): PurchaseStateCoordinator {
        return PurchaseStateCoordinator(
            getInvoiceStatusUseCase = scope.get<GetInvoiceStatusUseCase>(),
            deviceResolver = scope.get<DeviceResolver>()
        )
    }
}
