/*
 * Koin definition that builds SuccessFlowInteractorImpl from six scope dependencies, among them
 * the upsale, contacts and family repositories, a Router and a Logger.
 */
package com.yandex.plus.pay.ui.core.internal.di

import com.yandex.plus.pay.ui.core.internal.tarifficator.domain.success.SuccessFlowInteractorImpl
import contacts.ContactsCollectionRepository
import family.FamilyInvitationRepository
import flowcontext.FlowContextRepository
import com.yandex.plus.core.analytics.logging.Logger
import org.koin.core.definition.Definition
import routing.Router
import upsale.UpsaleRepository

/**
 * ContactsCollectionRepository and FamilyInvitationRepository are requested by their interface
 * types, while the definitions in this package declare the Impl types, so resolution needs those
 * interfaces bound in the scope.
 */
internal val SuccessFlowInteractorDefinition: Definition<SuccessFlowInteractorImpl> = {
    SuccessFlowInteractorImpl(
        get<FlowContextRepository>(),
        get<UpsaleRepository>(),
        get<ContactsCollectionRepository>(),
        get<FamilyInvitationRepository>(),
        get<Router>(),
        get<Logger>(),
    )
}
