/*
 * Koin definition that assembles an ErrorViewModel from six scope bindings: flow context, error
 * state, error repository, error router, Router and logger.
 */
package com.yandex.plus.pay.ui.core.internal.di

import com.yandex.plus.pay.ui.core.internal.tarifficator.ui.error.ErrorViewModel
import org.koin.core.parameter.ParametersHolder
import ix0.ErrorRepository
import jx0.FlowContextInteractor
import com.yandex.plus.pay.ui.core.internal.tarifficator.ui.error.ErrorRouter
import lx0.ErrorStateHolder
import com.yandex.plus.core.analytics.logging.Logger
import org.koin.core.scope.Scope
import com.yandex.plus.pay.ui.core.internal.tarifficator.Router

/**
 * Arguments are matched by name, not position: the ErrorRepository goes to analyticsInteractor and
 * the ErrorRouter to errorAnalyticsInteractor, so changing those constructor parameters must keep
 * this mapping.
 */
private val ErrorViewModelDefinition: Scope.(ParametersHolder) -> Any = {
    ErrorViewModel(
        flowContextInteractor = get<FlowContextInteractor>(),
        stateHolder = get<ErrorStateHolder>(),
        analyticsInteractor = get<ErrorRepository>(),
        errorAnalyticsInteractor = get<ErrorRouter>(),
        router = get<Router>(),
        logger = get<Logger>(),
    )
}
