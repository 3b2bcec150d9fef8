package com.yandex.plus.pay.ui.core.internal.di

import account.AccountFlowHolder
import com.yandex.plus.pay.ui.core.internal.PlusPayUIImpl
import com.yandex.plus.pay.ui.core.internal.utils.PaymentActivityResultManager
import customization.PaymentCustomizer
import features.PlusPayFeatures
import interactor.PaymentInteractor
import navigation.PlusPayNavigator
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import com.yandex.plus.pay.PlusPay

/**
 * Builds PlusPayUIImpl from scope dependencies in constructor order.
 */
internal object PlusPayUIDefinition : Function2<Scope, ParametersHolder, PlusPayUIImpl> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): PlusPayUIImpl {
        // Arguments are positional, so this order must match the constructor. PaymentCustomizer is
        // optional and becomes null when not registered. Every other dependency fails resolution
        // when missing.
        return PlusPayUIImpl(
            scope.get<PaymentInteractor>(),
            // Function-typed dependency, resolved from the expected parameter type
            scope.get(),
            scope.get<PaymentActivityResultManager>(),
            scope.get<AccountFlowHolder>(),
            scope.get<PlusPayNavigator>(),
            scope.get<PlusPay>(),
            scope.getOrNull<PaymentCustomizer>(),
            scope.get<PlusPayFeatures>(),
        )
    }
}
