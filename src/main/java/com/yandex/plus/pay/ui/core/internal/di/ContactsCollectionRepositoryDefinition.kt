/*
 * Koin definition that builds ContactsCollectionRepositoryImpl from PlusPayInternal, the
 * ActivityBinder, a support email and a Logger, all resolved from the current scope.
 */
package com.yandex.plus.pay.ui.core.internal.di

import activitybinding.ActivityBinder
import com.yandex.plus.pay.ui.core.internal.tarifficator.data.contacts.ContactsCollectionRepositoryImpl
import com.yandex.plus.core.analytics.logging.Logger
import org.koin.core.definition.Definition
import payconfig.PlusPayConfig
import com.yandex.plus.pay.internal.PlusPayInternal

/**
 * Only the supportEmail value of PlusPayConfig is handed to the constructor, and it is read each
 * time this definition runs.
 */
internal val ContactsCollectionRepositoryDefinition: Definition<ContactsCollectionRepositoryImpl> = {
    ContactsCollectionRepositoryImpl(
        get<PlusPayInternal>(),
        get<ActivityBinder>(),
        get<PlusPayConfig>().supportEmail,
        get<Logger>()
    )
}
