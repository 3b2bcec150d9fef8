/*
 * Shares one payment screens component among a screen's fragments by keeping a holder in the
 * activity's view model store, and the holder passes every component call to the component it
 * wraps.
 */
package com.yandex.plus.pay.ui.internal.di

import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModel
import fragments.BaseTarifficatorFragment
import org.koin.core.component.KoinComponent

/**
 * The check runs on the first read of the returned Lazy and throws IllegalStateException when the
 * host activity is not a KoinComponent.
 */
internal fun BaseTarifficatorFragment.sharedScreensComponent(): Lazy<PaymentScreensComponentHolder> = activityViewModels(
    factoryProducer = {
        val activity = requireActivity()
        check(activity is KoinComponent) { "KoinApplication has not been started" }
        val koinApplication = activity.getKoin()
        PaymentScreensComponentHolderFactory(koinApplication, paymentScreensDependencies())
    }
)

/** The payment screens' component, kept in the activity's view model store for its fragments. */
internal class PaymentScreensComponentHolder(component: PaymentScreensComponent) : ViewModel(), PaymentScreensComponent by component
