/*
 * Provides a ContactsCollectionUseCase built on a repository resolved by type from the current
 * Koin scope.
 */
package com.yandex.plus.pay.ui.core.internal.di

import contacts.ContactsCollectionUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val TarifficatorDi39: Function2<Scope, ParametersHolder, ContactsCollectionUseCase> = { scope, _ ->
    ContactsCollectionUseCase(repository = scope.get())
}
