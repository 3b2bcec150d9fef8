/*
 * Koin factory that builds PlusPayUIImpl from PlusPay, its composite offers provider, logging,
 * payment methods, activity-result handling, account state, user state and the internal pay API.
 */
package com.yandex.plus.pay.ui.core.internal.di

import account.AccountFlowHolder
import com.yandex.plus.core.analytics.logging.Logger
import com.yandex.plus.core.dispatchers.PlusDispatchersProvider
import com.yandex.plus.core.paytrace.PaymentTrace
import com.yandex.plus.pay.ui.core.internal.PlusPayUIImpl
import com.yandex.plus.pay.ui.core.internal.common.PlusPayUserStateProviderImpl
import com.yandex.plus.pay.ui.core.internal.utils.PaymentActivityResultManager
import com.yandex.plus.pay.internal.PlusPayInternal
import kotlinx.coroutines.Dispatchers
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import paymentmethods.PaymentMethodsFacade
import com.yandex.plus.pay.PlusPay

internal object PlusPayUIDefinition : Function2<Scope, ParametersHolder, PlusPayUIImpl> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): PlusPayUIImpl {
        // Arguments are positional, so this order must match the constructor. Every dependency
        // fails resolution when missing.
        val accounts = scope.get<AccountFlowHolder>()
        // PlusPay is resolved twice, once as itself and once for compositeOffersProvider(). The
        // trace argument is a lambda, so each time it is invoked it creates a new PaymentTrace on
        // Dispatchers.Default. A new PlusDispatchersProvider is built on every call to this
        // factory.
        return PlusPayUIImpl(
            scope.get<PlusPay>(),
            scope.get<PlusPay>().compositeOffersProvider(),
            scope.get<Logger>(),
            scope.get<PaymentMethodsFacade>(),
            scope.get<PaymentActivityResultManager>(),
            accounts,
            scope.get<PlusPayUserStateProviderImpl>(),
            scope.get<PlusPayInternal>(),
            { PaymentTrace.create(Dispatchers.Default) },
            PlusDispatchersProvider(),
        )
    }
}
