/*
 * Builds a new toolbar state interactor on each lookup. It wraps the single PayUiUserService
 * instance and the mapper returned by the internal pay SDK's mapper().
 */
package com.yandex.plus.pay.ui.core.internal.di

import com.yandex.plus.pay.ui.core.internal.feature.avatar.ToolbarStateInteractorImpl
import org.koin.core.parameter.ParametersHolder
import com.yandex.plus.pay.internal.PlusPayInternal
import nw0.ToolbarStateInteractor
import org.koin.core.scope.Scope
import yv0.PayUiUserService

internal object PlusPayUiModuleDefinition7 : Function2<Scope, ParametersHolder, ToolbarStateInteractor> {
    override fun invoke(it: Scope, params: ParametersHolder): ToolbarStateInteractor = ToolbarStateInteractorImpl(
        userService = it.get<PayUiUserService>(),
        mapper = it.get<PlusPayInternal>().mapper(),
    )
}
