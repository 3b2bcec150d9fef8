/*
 * Koin factory function that builds UpsaleRepositoryImpl, resolving its flow context, upsale
 * backend and logger from the calling scope by type; parameters are ignored.
 */
package com.yandex.plus.pay.ui.core.internal.di

import com.yandex.plus.pay.ui.core.internal.tarifficator.data.upsale.UpsaleRepositoryImpl

import org.koin.core.scope.Scope

import org.koin.core.parameter.ParametersHolder

internal object UpsaleRepositoryDefinition : Function2<Scope, ParametersHolder, UpsaleRepositoryImpl> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): UpsaleRepositoryImpl {
        return UpsaleRepositoryImpl(
            flowContext = scope.get(),
            upsaleBackend = scope.get(),
            logger = scope.get()
        )
    }
}
