/*
 * Gives checkout and payment screens two ways to reach their dependencies. One is read from the
 * hosting activity, and the other is built from the fragment's scope.
 */
package fragments

import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import com.yandex.plus.pay.ui.internal.di.PaymentScreensDependencies
import com.yandex.plus.pay.ui.internal.di.ScopePaymentScreensDependencies
import com.yandex.plus.pay.ui.core.internal.feature.checkout.composite.KoinTarifficatorCheckoutDependencies
import host.CheckoutHost
import scopes.requireScope

/** A checkout or payment screen: its dependencies come from its activity. */
internal abstract class BaseTarifficatorFragment(@LayoutRes layoutId: Int) : Fragment(layoutId) {
    /**
     * This is read again on each access. It throws if the fragment is detached or if its activity
     * does not implement CheckoutHost.
     */
    val dependencies: KoinTarifficatorCheckoutDependencies
        get() = (requireActivity() as CheckoutHost).getCheckoutDependencies()

    /**
     * Each call builds a new wrapper over requireScope().
     */
    fun paymentScreensDependencies(): PaymentScreensDependencies = ScopePaymentScreensDependencies(requireScope())
}
