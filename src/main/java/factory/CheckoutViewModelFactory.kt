/*
 * Adapts a lambda from checkout dependencies to a view model into a ViewModelProvider factory.
 */
package factory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.yandex.plus.pay.ui.core.internal.feature.checkout.composite.KoinTarifficatorCheckoutDependencies

/** Makes a checkout screen's view model from the checkout's dependencies. */
internal class CheckoutViewModelFactory(
    private val dependencies: KoinTarifficatorCheckoutDependencies,
    private val factory: (KoinTarifficatorCheckoutDependencies) -> ViewModel,
) : ViewModelProvider.Factory {
    /**
     * modelClass is not consulted: every request gets the lambda's view model, cast to the type
     * the caller asked for.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = factory(dependencies) as T
}
