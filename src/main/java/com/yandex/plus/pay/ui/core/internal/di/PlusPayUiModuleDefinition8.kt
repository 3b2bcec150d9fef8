/*
 * Wraps the PlusSdkBrandType bound in the scope in a new PlusSdkBrandHolder. If no brand type is
 * bound, the lookup throws.
 */
package com.yandex.plus.pay.ui.core.internal.di

import com.yandex.plus.core.strings.PlusSdkBrandType
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import zx0.PlusSdkBrandHolder

internal object PlusPayUiModuleDefinition8 : Function2<Scope, ParametersHolder, PlusSdkBrandHolder> {
    override fun invoke(it: Scope, params: ParametersHolder): PlusSdkBrandHolder = PlusSdkBrandHolder(
        brandType = it.get<PlusSdkBrandType>(),
    )
}
