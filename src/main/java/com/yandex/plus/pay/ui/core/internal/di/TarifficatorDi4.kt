/*
 * Returns the events flow obtained through the events component of PlusPayInternal.
 */
package com.yandex.plus.pay.ui.core.internal.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import com.yandex.plus.pay.internal.PlusPayInternal

/**
 * The declared result type is Any, so consumers see no concrete flow type.
 */
internal val TarifficatorDi4: Function2<Scope, ParametersHolder, Any> = { scope, _ ->
    scope.get<PlusPayInternal>().eventsComponent().eventsFlow()
}
