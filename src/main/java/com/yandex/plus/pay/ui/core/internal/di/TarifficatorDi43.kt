/*
 * Provides a FamilyToolbarViewModel driven by a single interactor resolved from the scope by its
 * type.
 */
package com.yandex.plus.pay.ui.core.internal.di

import viewmodels.FamilyToolbarViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val TarifficatorDi43: Function2<Scope, ParametersHolder, FamilyToolbarViewModel> = { scope, _ ->
    FamilyToolbarViewModel(interactor = scope.get())
}
