/*
 * Koin factory that maps the scope's LocalizationStrategy to a concrete localization object, so a
 * LocalizationStrategy must be resolvable in the same scope.
 */
package com.yandex.plus.pay.ui.core.internal.di

import com.yandex.plus.core.strings.LocalizationType
import localization.CommonLocalization
import localization.InternationalLocalization
import localization.LocalizationStrategy
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object LocalizationStrategyDefinition : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): Any {
        // The when is exhaustive over both enum values; adding a LocalizationType constant stops
        // this from compiling until it gets a branch.
        return when (scope.get<LocalizationStrategy>().type) {
            LocalizationType.INTERNATIONAL -> InternationalLocalization()
            LocalizationType.COMMON -> CommonLocalization()
        }
    }
}
