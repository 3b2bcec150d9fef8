/*
 * Supplies the checkout scope's offers source by calling offers() on the internal pay SDK's
 * payment component. Nothing is built here; the result is whatever that call returns.
 */
package com.yandex.plus.pay.ui.core.internal.di

import org.koin.core.parameter.ParametersHolder
import com.yandex.plus.pay.internal.PlusPayInternal
import org.koin.core.scope.Scope

internal object TarifficatorCheckoutScopedDefinition1 : Function2<Scope, ParametersHolder, OffersSource> {
    override fun invoke(it: Scope, params: ParametersHolder): OffersSource {
        return it.get<PlusPayInternal>().paymentComponent().offers()
    }
}
