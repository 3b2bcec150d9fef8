/*
 * Two factories for camera-mode view implementations: a Koin definition that builds the default UI
 * one from flow context and analytics, and one that builds the aliased PlusPay one from PlusPay
 * alone.
 */
package com.yandex.plus.pay.ui.core.internal.di

import cameramode.DefaultUiCameraModeViewImpl
import flowcontext.FlowContextRepository
import com.yandex.plus.pay.PlusPay
import org.koin.core.definition.Definition
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import unnamed.PayUIEvgenAnalytics
import ww0.DefaultUiCameraModeViewImpl as PlusPayCameraModeViewImpl

internal val DefaultUiCameraModeViewDefinition: Definition<DefaultUiCameraModeViewImpl> = {
    DefaultUiCameraModeViewImpl(
        get<FlowContextRepository>(),
        get<PayUIEvgenAnalytics>()
    )
}

/**
 * This is a plain two-argument lambda rather than a Definition, but Kotlin treats it as the same
 * function type as Scope.(ParametersHolder) -> T; the parameters are ignored.
 */
internal val PlusPayCameraModeViewDefinition: (Scope, ParametersHolder) -> PlusPayCameraModeViewImpl =
    { scope, _ ->
        PlusPayCameraModeViewImpl(
            plusPay = scope.get<PlusPay>()
        )
    }
