package com.yandex.plus.pay.ui.core.internal.di

import d61.a_2
import iu0.PlusPayInternal
import org.koin.core.scope.Scope

internal object TarifficatorCheckoutScopedDefinition1 : Function2<Scope, a_2, OffersSource> {
    override fun invoke(it: Scope, params: a_2): OffersSource {
        // Offers come from the payment component of PlusPayInternal rather than being built here.
        return it.get<PlusPayInternal>().paymentComponent().offers()
    }
}
