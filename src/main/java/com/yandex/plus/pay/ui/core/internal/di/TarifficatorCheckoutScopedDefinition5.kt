/*
 * Assembles the card state store from three things resolved in the scope: the d_2 config, the
 * logger and CardStateInteractorImpl.
 */
package com.yandex.plus.pay.ui.core.internal.di

import org.koin.core.parameter.ParametersHolder
import dx0.CardStateStore
import e9.d_2
import e9.k_2
import com.yandex.plus.core.analytics.logging.Logger
import org.koin.core.scope.Scope
import pw0.CardStateInteractorImpl

internal object TarifficatorCheckoutScopedDefinition5 : Function2<Scope, ParametersHolder, CardStateStore> {
    override fun invoke(
        it: Scope,
        params: ParametersHolder
    ): CardStateStore = CardStateStore(
        config = it.get<d_2>().a as k_2,
        logger = it.get<Logger>(),
        cardStateInteractor = it.get<CardStateInteractorImpl>(),
    )
}
