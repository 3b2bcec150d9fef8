/*
 * Creates a checkout fragment's view model lazily: the fragment supplies the store, and the
 * factory passes the activity's checkout dependencies to the given lambda.
 */
package com.yandex.plus.pay.ui.core.internal.feature.checkout.composite.utils

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.yandex.plus.pay.ui.core.internal.feature.checkout.composite.KoinTarifficatorCheckoutDependencies
import host.CheckoutHost

/** A checkout screen's view model, kept in the fragment's store and made from the checkout's dependencies. */
internal inline fun <reified VM : ViewModel> Fragment.checkoutViewModels(
    noinline factory: (KoinTarifficatorCheckoutDependencies) -> VM,
): Lazy<VM> {
    // requireActivity runs only when the host is asked for dependencies. That call fails if the
    // fragment is not attached or its activity does not implement CheckoutHost.
    val host = CheckoutHost { (requireActivity() as CheckoutHost).getCheckoutDependencies() }
    // ViewModelLazy gets the store and factory only on the first read of value, so nothing is
    // created before then.
    return ViewModelLazy(
        VM::class,
        { ViewModelStoreOwnerProducer(FragmentOwnerProducer(this)).invoke() as ViewModelStore },
        { CheckoutViewModelFactoryProducer(host, factory).invoke() as ViewModelProvider.Factory },
    )
}
