/*
 * Koin factory that builds PlusPayUserStateProviderImpl from the account holder, avatar provider
 * and PlusPay; PlusPayUIDefinition resolves this type from the scope, so it must be registered for
 * the UI to resolve.
 */
package com.yandex.plus.pay.ui.core.internal.di

import account.AccountFlowHolder
import com.yandex.plus.pay.ui.core.internal.common.PlusPayUserStateProviderImpl
import uiproviders.AvatarProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import com.yandex.plus.pay.PlusPay

internal object PlusPayUserStateProviderDefinition : Function2<Scope, ParametersHolder, PlusPayUserStateProviderImpl> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): PlusPayUserStateProviderImpl {
        return PlusPayUserStateProviderImpl(
            scope.get<AccountFlowHolder>(),
            scope.get<AvatarProvider>(),
            scope.get<PlusPay>(),
        )
    }
}
