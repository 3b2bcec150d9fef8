/*
 * Creates the default camera mode view, giving it only the payment flow analytics found in the
 * scope.
 */
package com.yandex.plus.pay.ui.core.internal.di

import org.koin.core.parameter.ParametersHolder
import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.PaymentFlowAnalytics
import org.koin.core.scope.Scope
import xw0.DefaultUiCameraModeViewImpl

/**
 * Caller-supplied parameters are ignored.
 */
internal val DefaultUiCameraModeViewAltDefinition: (Scope, ParametersHolder) -> DefaultUiCameraModeViewImpl =
    { scope, _ ->
        DefaultUiCameraModeViewImpl(
            paymentFlowAnalytics = scope.get<PaymentFlowAnalytics>(),
        )
    }
