/*
 * Koin factory that ignores scope and parameters and builds a PaymentActivityResultManager around
 * a fresh StartForResultHelperImpl, so every call to this function makes a new helper instance.
 */
package com.yandex.plus.pay.ui.core.internal.di

import com.yandex.plus.home.common.utils.StartForResultHelperImpl
import com.yandex.plus.pay.ui.core.internal.utils.PaymentActivityResultManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object PaymentActivityResultManagerDefinition : Function2<Scope, ParametersHolder, PaymentActivityResultManager> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): PaymentActivityResultManager {
        return PaymentActivityResultManager(StartForResultHelperImpl())
    }
}
