package com.yandex.plus.pay.ui.core.internal.di

import com.yandex.plus.core.strings.PlusSdkBrandType
import d61.a_2
import fw0.PayToolbarRouter
import org.koin.core.scope.Scope
import zx0.SecondaryBrandPayToolbarRouter
import zx0.DefaultUiCameraModeViewImpl
import zx0.PlusSdkBrandHolder

internal object PlusPayUiModuleDefinition9 : Function2<Scope, a_2, PayToolbarRouter> {
    override fun invoke(it: Scope, params: a_2): PayToolbarRouter {
        // This when is exhaustive over PlusSdkBrandType, so a new brand fails compilation here
        // until it gets a router.
        return when (it.get<PlusSdkBrandHolder>().brandType) {
            PlusSdkBrandType.YANDEX -> DefaultUiCameraModeViewImpl()
            PlusSdkBrandType.YANGO -> SecondaryBrandPayToolbarRouter()
        }
    }
}
