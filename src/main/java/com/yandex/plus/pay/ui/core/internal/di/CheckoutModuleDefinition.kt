/*
 * Registers the checkout screen's Koin definitions on a module the caller passes in. One
 * coordinator lives for the whole container. Everything else lives in a scope tied to
 * TarifficatorCheckoutActivity, so each object is created once per scope instance and then shared
 * by later lookups in it.
 */
package com.yandex.plus.pay.ui.core.internal.di

import com.yandex.plus.pay.ui.core.internal.feature.checkout.composite.TarifficatorCheckoutActivity
import com.yandex.plus.pay.ui.core.internal.feature.checkout.composite.TarifficatorCheckoutViewModel
import mu0.Module
import n9.Cicerone
import n9.Router
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.dsl.bind
import org.koin.core.module.dsl.scopedOf
import org.koin.core.module.dsl.singleOf
import wn0.CheckoutCoordinator
import wn0.CheckoutDependency
import fo0.CheckoutRepository
import do0.CheckoutFeature
import do0.CheckoutAnalytics
import do0.CheckoutRouter
import xn0.ContextHolder
import xn0.ContextualInteractor
import ln0.ContextualDependency

internal object CheckoutModuleDefinition : (Module) -> Unit {
    override fun invoke(module: Module) {
        // singleOf resolves the constructor arguments by type, and bind lets that same instance
        // also answer lookups for CheckoutDependency.
        module.singleOf(::CheckoutCoordinator) { bind<CheckoutDependency>() }
        module.scope<TarifficatorCheckoutActivity> {
            scoped { Cicerone.create() }
            // Koin keys definitions by class and erases the Router type argument, so this lookup
            // returns the Cicerone that the line above creates for the same scope instance.
            scoped { get<Cicerone<Router>>().getNavigatorHolder() }
            scopedOf(::CheckoutRepository) { bind<CheckoutFeature>() }
            scoped { CheckoutAnalytics(analyticsTracker = get()) }
            scopedOf(::ContextHolder)
            scopedOf(::ContextualInteractor) { bind<ContextualDependency>() }

            scoped {
                // Each get() takes its type from the matching constructor parameter. If a type has
                // no definition in this scope or its parents, creation fails when the router is
                // first requested.
                CheckoutRouter(
                    paymentHolder = get(),
                    dependency = get(),
                    coordinator = get(),
                    analytics = get(),
                    context = get(),
                )
            }

            viewModel {
                TarifficatorCheckoutViewModel(
                    feature = get(),
                    contextual = get(),
                    analytics = get(),
                )
            }
        }
    }
}
