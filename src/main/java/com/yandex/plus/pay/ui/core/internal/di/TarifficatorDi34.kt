/*
 * Assembles a FamilyInteractor from Koin scope bindings. Two of them are picked by name
 * qualifiers. The experiments listener is not bound directly and is reached through the
 * PlusPayInternal SDK component.
 */
package com.yandex.plus.pay.ui.core.internal.di

import com.yandex.plus.pay.ui.core.internal.tarifficator.domain.family.FamilyInteractor
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import com.yandex.plus.pay.internal.PlusPayInternal

/**
 * If either named key or any typed dependency has no binding, resolution throws when this
 * definition runs.
 */
internal val TarifficatorDi34: Function2<Scope, ParametersHolder, FamilyInteractor> = { scope, _ ->
    FamilyInteractor(
        versionName = scope.get(named("VERSION_NAME_KEY")),
        serviceName = scope.get(named("SERVICE_NAME_KEY")),
        activityBinder = scope.get(),
        plusPayConfig = scope.get(),
        plusPurchaseStateProvider = scope.get(),
        productInfoHolder = scope.get(),
        experimentsListener = scope.get<PlusPayInternal>().sdkComponent().experimentsListener()
    )
}
