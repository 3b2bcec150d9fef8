/*
 * Picks the toolbar router implementation from the brand type held by the scope's
 * PlusSdkBrandHolder.
 */
package com.yandex.plus.pay.ui.core.internal.di

import com.yandex.plus.core.strings.PlusSdkBrandType
import org.koin.core.parameter.ParametersHolder
import fw0.PayToolbarRouter
import org.koin.core.scope.Scope
import zx0.SecondaryBrandPayToolbarRouter
import zx0.DefaultUiCameraModeViewImpl
import zx0.PlusSdkBrandHolder

internal object PlusPayUiModuleDefinition9 : Function2<Scope, ParametersHolder, PayToolbarRouter> {
    override fun invoke(it: Scope, params: ParametersHolder): PayToolbarRouter {
        // The when is used as an expression with no else branch, so it has to cover every brand
        // value. YANDEX gets DefaultUiCameraModeViewImpl and YANGO gets
        // SecondaryBrandPayToolbarRouter.
        return when (it.get<PlusSdkBrandHolder>().brandType) {
            PlusSdkBrandType.YANDEX -> DefaultUiCameraModeViewImpl()
            PlusSdkBrandType.YANGO -> SecondaryBrandPayToolbarRouter()
        }
    }
}
