/*
 * Exposes the current state of PlusPayInternal's internal component as a Koin definition.
 */
package com.yandex.plus.pay.ui.core.internal.di

import org.koin.core.parameter.ParametersHolder
import com.yandex.plus.pay.internal.PlusPayInternal
import org.koin.core.scope.Scope

/**
 * The declared type is Any?, so consumers must cast the result.
 */
internal val PlusPayInternalStateDefinition: (Scope, ParametersHolder) -> Any? = { scope, _ ->
    scope.get<PlusPayInternal>()
        .internalComponent()
        .state()
}
