/*
 * Koin factory function that builds a PaymentErrorContentFactory around the DeviceResolver found
 * in the calling scope; parameters are ignored, and creation fails if no DeviceResolver is
 * resolvable.
 */
package com.yandex.plus.pay.ui.core.internal.di

import com.yandex.plus.pay.ui.common.internal.error.content.PaymentErrorContentFactory

import device.DeviceResolver

import org.koin.core.scope.Scope

import org.koin.core.parameter.ParametersHolder

internal object PaymentErrorContentFactoryDefinition : Function2<Scope, ParametersHolder, PaymentErrorContentFactory> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): PaymentErrorContentFactory {
        return PaymentErrorContentFactory(
            deviceResolver = scope.get<DeviceResolver>()
        )
    }
}
