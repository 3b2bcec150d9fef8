package com.yandex.plus.pay.ui.core.internal.di

import d61.ParametersHolder
import jw0.PaymentFlowCoordinator
import org.koin.core.scope.Scope
import rv0.ActivityBinder
import xv0.PaymentConfigSource

/**
 * Depends on the ActivityBinder definition, so ActivityBinder's Context requirement applies here
 * too.
 */
private val PaymentFlowCoordinatorDefinition: Scope.(ParametersHolder) -> Any = {
    PaymentFlowCoordinator(activityBinder = get<ActivityBinder>(), paymentConfigSource = get<PaymentConfigSource>())
}
