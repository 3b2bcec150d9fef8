/*
 * Creates a FamilyInvitationUseCase from a repository, the family invitation interactor and a flow
 * context delegate, all resolved by type from the scope.
 */
package com.yandex.plus.pay.ui.core.internal.di

import com.yandex.plus.pay.ui.core.internal.tarifficator.domain.family.FamilyInvitationUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val TarifficatorDi35: Function2<Scope, ParametersHolder, FamilyInvitationUseCase> = { scope, _ ->
    FamilyInvitationUseCase(
        repository = scope.get(),
        familyInvitationInteractor = scope.get(),
        flowContextDelegate = scope.get()
    )
}
