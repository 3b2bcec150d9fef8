package com.yandex.plus.pay.ui.core.internal.di

import com.yandex.plus.pay.PlusPay
import d61.ParametersHolder
import org.koin.core.scope.Scope
import ww0.DefaultUiCameraModeViewImpl

/**
 * This builds the ww0 DefaultUiCameraModeViewImpl. The xw0 class with the same name has its own
 * definition.
 */
internal val DefaultUiCameraModeViewDefinition: (Scope, ParametersHolder) -> DefaultUiCameraModeViewImpl =
    { scope, _ ->
        DefaultUiCameraModeViewImpl(
            plusPay = scope.get<PlusPay>()
        )
    }
