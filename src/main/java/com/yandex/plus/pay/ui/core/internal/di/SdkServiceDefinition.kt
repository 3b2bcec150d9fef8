/*
 * Koin factory that asks SdkFactory to provide an object for the Android context registered with
 * Koin, returned typed only as Any.
 */
package com.yandex.plus.pay.ui.core.internal.di

import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import sdk.SdkFactory

internal object SdkServiceDefinition : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): Any {
        return SdkFactory.provide(scope.androidContext())
    }
}
