/*
 * Koin definition that builds StartPaymentInteractorImpl from both PlusPay and PlusPayInternal,
 * plus FlowContextRepository and PayUIEvgenAnalytics, all resolved from the same scope in
 * constructor order.
 */
package com.yandex.plus.pay.ui.core.internal.di

import com.yandex.plus.pay.PlusPay
import com.yandex.plus.pay.ui.core.internal.tarifficator.domain.payment.StartPaymentInteractorImpl
import flowcontext.FlowContextRepository
import org.koin.core.definition.Definition
import com.yandex.plus.pay.internal.PlusPayInternal
import unnamed.PayUIEvgenAnalytics

internal val StartPaymentInteractorDefinition: Definition<StartPaymentInteractorImpl> = {
    StartPaymentInteractorImpl(
        get<PlusPay>(),
        get<PlusPayInternal>(),
        get<FlowContextRepository>(),
        get<PayUIEvgenAnalytics>()
    )
}
