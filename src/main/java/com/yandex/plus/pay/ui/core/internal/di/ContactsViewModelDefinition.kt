/*
 * Koin definition that builds a ContactsViewModel from a state holder, two repositories, a logger
 * and a coroutine dispatcher, all taken from the calling scope.
 */
package com.yandex.plus.pay.ui.core.internal.di

import com.yandex.plus.pay.ui.core.internal.tarifficator.ui.contacts.ContactsViewModel
import org.koin.core.parameter.ParametersHolder
import kotlinx.coroutines.CoroutineDispatcher
import kx0.ContactsRepository
import kx0.ContactsStateHolder
import lw0.KoinModules
import com.yandex.plus.core.analytics.logging.Logger
import nx0.PlusPayUiRepository
import org.koin.core.scope.Scope

/**
 * The dispatcher is looked up under KoinModules.dispatcherQualifier, so it must be bound with that
 * qualifier; an unqualified dispatcher binding is not used here.
 */
internal val ContactsViewModelDefinition: Scope.(ParametersHolder) -> Any = {
    ContactsViewModel(
        contactsStateHolder = get<ContactsStateHolder>(),
        contactsRepository = get<ContactsRepository>(),
        plusPayUiRepository = get<PlusPayUiRepository>(),
        logger = get<Logger>(),
        dispatcher = get<CoroutineDispatcher>(KoinModules.dispatcherQualifier)
    )
}
