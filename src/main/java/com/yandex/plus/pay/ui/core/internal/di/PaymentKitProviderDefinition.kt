/*
 * Koin factory that passes the SDK config source and the current environment to
 * PlusPayKoinModules.getPaymentKitProvider and returns its result typed only as Any.
 */
package com.yandex.plus.pay.ui.core.internal.di

import config.SdkConfigSource
import environment.PlusEnvironmentSource
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object PaymentKitProviderDefinition : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): Any {
        return PlusPayKoinModules.getPaymentKitProvider(
            scope.get<SdkConfigSource>(),
            scope.get<PlusEnvironmentSource>().environment,
        )
    }
}
