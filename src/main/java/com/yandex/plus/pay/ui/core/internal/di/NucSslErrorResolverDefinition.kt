/*
 * Koin factory that builds a NucSslErrorResolver from the Android context and a config id supplied
 * by the caller at injection time.
 */
package com.yandex.plus.pay.ui.core.internal.di

import com.yandex.plus.core.utils.NucSslErrorResolver
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object NucSslErrorResolverDefinition : Function2<Scope, ParametersHolder, NucSslErrorResolver> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): NucSslErrorResolver {
        // First injected parameter
        val configId: String = parameters.component1()
        return NucSslErrorResolver(
            scope.androidContext(),
            configId
        )
    }
}
