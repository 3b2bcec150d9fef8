package com.yandex.plus.pay.ui.core.internal.di

import com.yandex.plus.core.strings.PlusSdkBrandType
import d61.a_2
import org.koin.core.scope.Scope
import zx0.PlusSdkBrandHolder

internal object PlusPayUiModuleDefinition8 : Function2<Scope, a_2, PlusSdkBrandHolder> {
    /**
     * The brand comes only from the PlusSdkBrandType bound in the resolving scope.
     */
    override fun invoke(it: Scope, params: a_2): PlusSdkBrandHolder = PlusSdkBrandHolder(
        brandType = it.get<PlusSdkBrandType>(),
    )
}
