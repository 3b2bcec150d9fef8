/*
 * Koin definition that builds FamilyInvitationRepositoryImpl from PlusPayInternal, the
 * PlusPayUiState and a Logger, all resolved from the current scope in constructor order.
 */
package com.yandex.plus.pay.ui.core.internal.di

import com.yandex.plus.pay.ui.core.internal.tarifficator.data.family.FamilyInvitationRepositoryImpl
import com.yandex.plus.core.analytics.logging.Logger
import org.koin.core.definition.Definition
import com.yandex.plus.pay.internal.PlusPayInternal
import uistate.PlusPayUiState

internal val FamilyInvitationRepositoryDefinition: Definition<FamilyInvitationRepositoryImpl> = {
    FamilyInvitationRepositoryImpl(
        get<PlusPayInternal>(),
        get<PlusPayUiState>(),
        get<Logger>(),
    )
}
