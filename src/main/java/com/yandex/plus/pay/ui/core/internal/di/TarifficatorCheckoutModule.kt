/*
 * Registers the Koin bindings for the tarifficator checkout screen. The analytics binding is a
 * single, so one instance is shared across the whole Koin application. Every other binding lives
 * in the TarifficatorCheckoutActivity scope, so each is created at most once per activity scope
 * and released when that scope closes. The view model takes its coordinator, router and analytics
 * from whatever this activity scope can resolve, including singles reached through the root scope.
 */
package com.yandex.plus.pay.ui.core.internal.di

import com.yandex.plus.pay.ui.core.internal.feature.checkout.composite.TarifficatorCheckoutActivity
import com.yandex.plus.pay.ui.core.internal.feature.checkout.composite.TarifficatorCheckoutViewModel

import activitybinding.ActivityBinder

import checkoutpayment.PaymentAnalyticsTracker
import checkoutpayment.PaymentSessionRepository
import checkoutpayment.PaymentTracker

import device.DeviceResolver

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module

import payanalytics.TarifficatorCheckoutAnalytics

import paydependencies.CommunicationFullScreenInfo
import paydependencies.PlusPayDependencies

import paylogging.PlusPayLogger

internal object TarifficatorCheckoutModule : Function1<Module, Unit> {

    override fun invoke(moduleDeclaration: Module) {
        moduleDeclaration.single<TarifficatorCheckoutAnalytics> {
            TarifficatorCheckoutAnalyticsDefinition(this, it)
        }

        // Each binding here is keyed by its type argument, so a lookup for that type gets whatever
        // the named definition returns, and any scope.get() inside those definitions resolves
        // against this activity scope.
        moduleDeclaration.scope<TarifficatorCheckoutActivity> {
            scoped<PlusPayLogger> {
                CheckoutInteractorDefinition(this, it)
            }
            scoped<PlusPayDependencies> {
                PlusPayDependenciesDefinition(this, it)
            }
            scoped<CommunicationFullScreenInfo> {
                CommunicationFullScreenInfoDefinition(this, it)
            }
            scoped<PaymentTracker> {
                PaymentTrackerDefinition(this, it)
            }
            scoped<PaymentAnalyticsTracker> {
                PaymentSessionDefinition(this, it)
            }
            scoped<ActivityBinder> {
                ActivityBinderDefinition(this, it)
            }
            scoped<DeviceResolver> {
                PaymentMethodProviderDefinition(this, it)
            }
            scoped<PaymentSessionRepository> {
                PaymentConfigDefinition(this, it)
            }
            viewModel<TarifficatorCheckoutViewModel> {
                TarifficatorCheckoutViewModelDefinition(this, it)
            }
        }
    }
}
