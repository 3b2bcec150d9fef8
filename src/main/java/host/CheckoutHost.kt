package host

import com.yandex.plus.pay.ui.core.internal.feature.checkout.composite.KoinTarifficatorCheckoutDependencies

/** The checkout activity, which hands its screens their dependencies. */
internal fun interface CheckoutHost {
    fun getCheckoutDependencies(): KoinTarifficatorCheckoutDependencies
}
