/*
 * Builds the web contacts-collection interactor from PlusPayInternal, an ActivityBinder, the
 * configured scopes, a logger and a coroutine scope.
 */
package com.yandex.plus.pay.ui.core.internal.di

import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.domain.WebCollectContactsInteractorImpl
import org.koin.core.parameter.ParametersHolder
import com.yandex.plus.core.dispatchers.DispatchersProvider
import com.yandex.plus.pay.internal.PlusPayInternal
import com.yandex.plus.core.analytics.logging.Logger
import org.koin.core.scope.Scope
import rv0.ActivityBinder
import zv0.PlusPayConfig

/**
 * baseScopes reads PlusPayConfig.scopes once, when this lambda runs. The coroutine scope is the
 * one returned by DispatchersProvider.coroutineScope().
 */
internal val WebCollectContactsInteractorDefinition: (Scope, ParametersHolder) -> WebCollectContactsInteractorImpl =
    { scope, _ ->
        WebCollectContactsInteractorImpl(
            plusPayInternal = scope.get<PlusPayInternal>(),
            activityBinder = scope.get<ActivityBinder>(),
            baseScopes = scope.get<PlusPayConfig>().scopes,
            logger = scope.get<Logger>(),
            scope = scope.get<DispatchersProvider>().coroutineScope(),
        )
    }
