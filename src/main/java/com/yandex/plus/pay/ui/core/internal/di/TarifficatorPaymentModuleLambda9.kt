/*
 * Builds a DefaultUiCameraModeViewImpl from three scope lookups: the host dependencies of
 * PlusPayDependencies, a Logger, and the analytics reporter of PlusPayConfig.
 */
package com.yandex.plus.pay.ui.core.internal.di

import cameramode.DefaultUiCameraModeViewImpl
import dependencies.PlusPayDependencies
import dependencies.PlusPayHostDependencies
import com.yandex.plus.core.analytics.logging.Logger
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import payconfig.PlusPayConfig

/**
 * This factory's return type is the concrete view class.
 */
internal object TarifficatorPaymentModuleLambda9 : (Scope, ParametersHolder) -> DefaultUiCameraModeViewImpl {
    override fun invoke(scope: Scope, params: ParametersHolder): DefaultUiCameraModeViewImpl {
        // The cast throws ClassCastException when hostDependencies is not a
        // PlusPayHostDependencies, and every lookup needs its binding in the scope.
        return DefaultUiCameraModeViewImpl(
            scope.get<PlusPayDependencies>().hostDependencies as PlusPayHostDependencies,
            scope.get<Logger>(),
            scope.get<PlusPayConfig>().analyticsReporter
        )
    }
}
