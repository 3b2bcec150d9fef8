/*
 * Registers the pay UI's Koin bindings. Each entry maps a type to one of the numbered definition
 * objects, which gets the resolving scope and the call's parameters and builds the instance.
 * Bindings declared with single are built once and then reused. Bindings declared with factory
 * build a new instance on every lookup. A single that resolves a factory binding keeps the
 * instance it got at its own first resolution.
 */
package com.yandex.plus.pay.ui.core.internal.di

import c61.a_2
import im0.PaymentOptionsSource
import kotlinx.coroutines.CoroutineDispatcher
import lw0.KoinModules
import nw0.ToolbarStateInteractor
import unnamed.PaymentEventStore
import unnamed.PayUIEvgenAnalytics
import yv0.PayUiUserService
import zx0.PlusSdkBrandHolder
import fw0.PayToolbarRouter
import ao0.PlusHomeBridge
import ov0.PayUiBridge
import com.yandex.plus.pay.ui.core.PlusPayUiFacade
import bx0.PlusPayUiFlagsProvider
import nv0.PayUiConfigProvider
import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.domain.LinkPartnerAccountInteractor
import dn0.PlusPayAnalyticsProvider
import com.yandex.plus.pay.ui.core.internal.analytics.PlusPayUiAnalytics

@Suppress("LongMethod")
internal object PlusPayUiKoinModule : (a_2) -> Unit {

    override fun invoke(module: a_2) {
        with(module) {
            factory<PlusPayAnalyticsProvider> { PlusPayUiModuleDefinition1.invoke(this, it) }

            single<PlusPayUiAnalytics> { PlusPayUiModuleDefinition2.invoke(this, it) }
            factory<PayUIEvgenAnalytics> { PlusPayUiModuleDefinition3.invoke(this, it) }
            factory<PaymentEventStore> { PlusPayUiModuleDefinition4.invoke(this, it) }
            factory<PaymentOptionsSource> { PlusPayUiModuleDefinition5.invoke(this, it) }
            single<PayUiUserService> { PlusPayUiModuleDefinition6.invoke(this, it) }
            factory<ToolbarStateInteractor> { PlusPayUiModuleDefinition7.invoke(this, it) }
            factory<PlusSdkBrandHolder> { PlusPayUiModuleDefinition8.invoke(this, it) }
            // Kept as single, so the router chosen from the brand holder's brand type is built
            // once and cached. Later lookups reuse it and do not read the brand again.
            single<PayToolbarRouter> { PlusPayUiModuleDefinition9.invoke(this, it) }

            factory<PlusHomeBridge> { PlusPayUiModuleDefinition10.invoke(this, it) }
            factory<PayUiBridge> { PlusPayUiModuleDefinition11.invoke(this, it) }
            // The facade is a single, so every consumer of PlusPayUiFacade shares one instance for
            // the module's lifetime.
            single<PlusPayUiFacade> { PlusPayUiModuleDefinition12.invoke(this, it) }

            single<PlusPayUiFlagsProvider> { PlusPayUiModuleDefinition13.invoke(this, it) }
            single<PayUiConfigProvider> { PlusPayUiModuleDefinition14.invoke(this, it) }
            factory<LinkPartnerAccountInteractor> { PlusPayUiModuleDefinition15.invoke(this, it) }
            // Bound under dispatcherQualifier, so it does not clash with other CoroutineDispatcher
            // bindings. A lookup has to pass the same qualifier to get this dispatcher.
            factory<CoroutineDispatcher>(KoinModules.dispatcherQualifier) { PlusPayUiModuleDefinition16.invoke(this, it) }
        }
    }

}
