/*
 * Koin definition whose resulting class depends on a UI flag that is read each time the definition
 * runs, so its declared type is Any and a consumer has to check or cast the value it gets.
 */
package com.yandex.plus.pay.ui.core.internal.di

import cardstate.CardStateInteractorImpl
import com.yandex.plus.pay.ui.core.internal.tarifficator.domain.checkout.StartOldCheckoutFlowInteractor
import com.yandex.plus.pay.ui.core.internal.utils.PaymentActivityResultManager
import conditions.isTrue
import flowcontext.FlowContextRepository
import org.koin.core.definition.Definition
import routing.Router
import uiflags.PlusPayUiFlagsProvider

// The flag picks the new checkout flow; otherwise the old checkout flow is started.
internal val StartOldCheckoutFlowDefinition: Definition<Any> = {
    if (isTrue(get<PlusPayUiFlagsProvider>().flags().useNewCheckout())) {
        // Only the Router is needed on this branch; FlowContextRepository and
        // PaymentActivityResultManager are not resolved here, so they are requested only when the
        // other branch is taken.
        CardStateInteractorImpl(
            get<Router>()
        )
    } else {
        StartOldCheckoutFlowInteractor(
            get<FlowContextRepository>(),
            get<PaymentActivityResultManager>(),
            get<Router>()
        )
    }
}
