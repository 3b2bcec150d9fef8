/*
 * Builds a ScreenRouter whose prefix is read from ScreenConfigSource and whose initial step comes
 * from the caller.
 */
package com.yandex.plus.pay.ui.core.internal.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import router.ScreenRouter
import screenconfig.ScreenConfigSource

/**
 * The caller must pass the initial step at index 0, or resolution throws.
 */
internal val TarifficatorDi41: Function2<Scope, ParametersHolder, ScreenRouter> = { scope, params ->
    ScreenRouter(
        prefix = scope.get<ScreenConfigSource>().prefix,
        logger = scope.get(),
        initialStep = params.get(0)
    )
}
