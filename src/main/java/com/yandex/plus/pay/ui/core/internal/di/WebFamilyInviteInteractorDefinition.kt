/*
 * Builds the web family-invite interactor from PlusPayInternal, a logger, the UI state and a
 * coroutine scope.
 */
package com.yandex.plus.pay.ui.core.internal.di

import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.domain.WebFamilyInviteInteractorImpl
import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.domain.PlusPayUiState
import org.koin.core.parameter.ParametersHolder
import com.yandex.plus.core.dispatchers.DispatchersProvider
import com.yandex.plus.pay.internal.PlusPayInternal
import com.yandex.plus.core.analytics.logging.Logger
import org.koin.core.scope.Scope

/**
 * newUiState receives the PlusPayUiState resolved from this scope. As with the contacts
 * interactor, the coroutine scope comes from DispatchersProvider.coroutineScope().
 */
internal val WebFamilyInviteInteractorDefinition: (Scope, ParametersHolder) -> WebFamilyInviteInteractorImpl =
    { scope, _ ->
        WebFamilyInviteInteractorImpl(
            plusPayInternal = scope.get<PlusPayInternal>(),
            logger = scope.get<Logger>(),
            newUiState = scope.get<PlusPayUiState>(),
            scope = scope.get<DispatchersProvider>().coroutineScope()
        )
    }
