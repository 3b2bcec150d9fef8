package fragments

import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import com.yandex.plus.pay.ui.core.internal.feature.checkout.composite.KoinTarifficatorCheckoutDependencies
import host.CheckoutHost

/** A checkout screen: its dependencies come from the checkout activity. */
internal abstract class BaseTarifficatorFragment(@LayoutRes layoutId: Int) : Fragment(layoutId) {
    val dependencies: KoinTarifficatorCheckoutDependencies
        get() = (requireActivity() as CheckoutHost).getCheckoutDependencies()
}
