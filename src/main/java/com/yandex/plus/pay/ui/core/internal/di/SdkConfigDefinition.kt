/*
 * Koin factory that reads the current config from SdkConfigSource and wraps it in a new
 * PlusPayConfig on each call.
 */
package com.yandex.plus.pay.ui.core.internal.di

import config.SdkConfigSource
import localization.PlusPayConfig
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SdkConfigDefinition : Function2<Scope, ParametersHolder, PlusPayConfig> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): PlusPayConfig {
        return PlusPayConfig(
            scope.get<SdkConfigSource>().config
        )
    }
}
