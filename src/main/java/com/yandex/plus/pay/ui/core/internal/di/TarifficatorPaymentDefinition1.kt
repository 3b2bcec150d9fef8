/*
 * Koin definition that takes the payment provider from the internal component of the scope's
 * PlusPayInternal instead of constructing one.
 */
package com.yandex.plus.pay.ui.core.internal.di

import org.koin.core.parameter.ParametersHolder
import com.yandex.plus.pay.internal.PlusPayInternal
import org.koin.core.scope.Scope

private val TarifficatorPaymentDefinition1: Scope.(ParametersHolder) -> Any = {
    get<PlusPayInternal>().internalComponent().paymentProvider()
}
