/*
 * Koin definition that builds OfferDetailsInteractorImpl with PlusPayInternal, resolved from the
 * scope, as its only dependency.
 */
package com.yandex.plus.pay.ui.core.internal.di

import com.yandex.plus.pay.ui.core.internal.tarifficator.domain.common.OfferDetailsInteractorImpl
import org.koin.core.definition.Definition
import com.yandex.plus.pay.internal.PlusPayInternal

internal val OfferDetailsInteractorDefinition: Definition<OfferDetailsInteractorImpl> = {
    OfferDetailsInteractorImpl(
        get<PlusPayInternal>()
    )
}
