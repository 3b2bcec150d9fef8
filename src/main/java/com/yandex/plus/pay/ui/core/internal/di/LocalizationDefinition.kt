/*
 * Koin factory that wraps the registered LocalizationType in a LocalizationStrategy;
 * LocalizationStrategyDefinition later reads that strategy's type to pick a concrete localization.
 */
package com.yandex.plus.pay.ui.core.internal.di

import com.yandex.plus.core.strings.LocalizationType
import localization.LocalizationStrategy
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object LocalizationDefinition : Function2<Scope, ParametersHolder, LocalizationStrategy> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): LocalizationStrategy {
        return LocalizationStrategy(scope.get<LocalizationType>())
    }
}
