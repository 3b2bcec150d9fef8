/*
 * Builds an ActivityTarifficatorUpsaleUIInteractor from PlusPay, the payment activity result
 * manager and a logger, all resolved from the Koin scope.
 */
package com.yandex.plus.pay.ui.core.internal.di

import com.yandex.plus.pay.PlusPay
import com.yandex.plus.pay.ui.core.internal.feature.upsale.composite.ActivityTarifficatorUpsaleUIInteractor
import com.yandex.plus.pay.ui.core.internal.utils.PaymentActivityResultManager
import org.koin.core.parameter.ParametersHolder
import com.yandex.plus.core.analytics.logging.Logger
import org.koin.core.scope.Scope

/**
 * The parameters holder is ignored. Each scope.get throws if no matching definition is registered,
 * so all three types must be reachable from this scope.
 */
internal val ActivityTarifficatorUpsaleUIInteractorDefinition = { scope: Scope, _: ParametersHolder ->
    ActivityTarifficatorUpsaleUIInteractor(
        plusPay = scope.get<PlusPay>(),
        activityResultManager = scope.get<PaymentActivityResultManager>(),
        logger = scope.get<Logger>()
    )
}
